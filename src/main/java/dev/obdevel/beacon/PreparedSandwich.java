package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A sandwich carrying a prepared meal in its tag; eating it hands the meal to {@link PlayerMeals}.
 */
final class PreparedSandwich extends Item {
    /**
     * Stacks to 16. The four builder calls set 8 nutrition and 0.6 saturation, and enable two
     * further food flags.
     */
    PreparedSandwich() {
        super(new Properties().m_41487_(16).m_41489_(new FoodProperties.Builder()
                .m_38760_(8)
                .m_38758_(0.6F)
                .m_38765_()
                .m_38767_()));
    }

    /** A sandwich stack holding the given meal. */
    static ItemStack create(MealData meal) {
        ItemStack stack = new ItemStack(ObdeVel.SANDWICH.get());
        stack.m_41784_().m_128365_("Meal", meal.save());
        return stack;
    }

    static MealData meal(ItemStack stack) {
        // Returns null when the stack has no tag.
        return stack.m_41782_() ? MealData.load(stack.m_41783_().m_128469_("Meal")) : null;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        MealData meal = meal(stack);
        return meal == null ? super.m_7626_(stack) : meal.name();
    }

    /** After the normal eating, a non-stew meal is applied to the player via {@link PlayerMeals#eat}. */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // The meal must be read before eating, since super may shrink or replace the stack.
        MealData meal = meal(stack);
        ItemStack left = super.m_5922_(stack, level, user);
        // Only a server player gets the meal, and a stew meal is skipped here.
        if (user instanceof ServerPlayer player && meal != null && !meal.stew())
            PlayerMeals.eat(player, meal);
        return left;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) {
        MealData meal = meal(stack);
        if (meal == null) return;
        for (MealData.Bonus bonus : meal.bonuses())
            tips.add(bonus.description(false).m_6881_().m_130940_(ChatFormatting.AQUA));
        // duration is in ticks; shown in minutes
        tips.add(Component.m_237110_("gui.eternal_defense.meal.duration", meal.duration() / 1200)
                .m_130940_(ChatFormatting.GRAY));
        tips.add(Component.m_237115_("gui.eternal_defense.meal.home_hint").m_130940_(ChatFormatting.GOLD));
    }
}
