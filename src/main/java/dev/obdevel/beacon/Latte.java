/*
 * Defines a drinkable latte item whose name, tint, tooltip and effect all come from a DrinkData
 * stored under the "Drink" key of the stack's tag. create writes that tag and drink reads it back.
 * Every other method calls drink first and falls back to plain item behaviour when it returns
 * null. Finishing a drink on the server passes the recipe to PlayerDrinks, plays a sound and shows
 * the drink's name and duration in minutes.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** A latte item: each stack reads its own recipe off its tag. */
final class Latte extends Item {

    Latte() {
        super(new Properties().m_41487_(16));
    }

    /** A latte brewed from these parts. */
    static ItemStack create(DrinkData drink) {
        var stack = new ItemStack(ObdeVel.LATTE.get());
        // Saved under the same "Drink" key that drink() looks up, so the stack reads back the
        // recipe it was built with.
        stack.m_41784_().m_128365_("Drink", drink.save());
        return stack;
    }

    /** The recipe a latte carries, or null if it carries none. */
    static DrinkData drink(ItemStack stack) {
        // Both checks are needed: a stack with no tag, or a tag without "Drink", yields null
        // rather than an empty recipe.
        return stack.m_41782_() && stack.m_41783_().m_128441_("Drink")
                ? DrinkData.load(stack.m_41783_().m_128469_("Drink")) : null;
    }

    static int color(ItemStack stack) {
        DrinkData d = drink(stack);
        // The alpha byte is forced opaque, so a recipe colour of 0x3A2010 becomes 0xFF3A2010; a
        // stack with no recipe is opaque white.
        return d == null ? 0xFFFFFFFF : 0xFF000000 | d.color();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        DrinkData d = drink(stack);
        return d == null ? super.m_7626_(stack) : d.name();
    }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }
    @Override public int m_8105_(ItemStack stack) { return 32; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // A stack without a recipe is handed back without starting the drinking use.
        if (drink(player.m_21120_(hand)) == null)
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        DrinkData d = drink(stack);
        if (entity instanceof ServerPlayer p && d != null) {
            PlayerDrinks.drink(p, d);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11911_,
                    SoundSource.PLAYERS, 0.6F, 1.1F);
            p.m_5661_(Component.m_237110_("gui.eternal_defense.drinks.served",
                    d.name(), DrinkRules.minutes(d.duration())), true);
        }
        // The stack shrinks by one unless the drinker is a Player whose abilities field f_35937_
        // is set.
        if (!(entity instanceof Player p) || !p.m_150110_().f_35937_)
            stack.m_41774_(1);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        DrinkData d = drink(stack);
        if (d == null) return;
        for (DrinkData.Part p : d.parts())
            lines.add(p.describe().m_6881_().m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237110_("gui.eternal_defense.drinks.duration",
                DrinkRules.minutes(d.duration())).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("gui.eternal_defense.drinks.home_hint")
                .m_130940_(ChatFormatting.GOLD));
    }
}
