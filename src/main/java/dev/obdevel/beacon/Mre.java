package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A packed ration box. Eating it grants the nutrition and saturation the foods
 * inside totalled when it was packed.
 *
 * <p>The box's real nutrition and saturation are stored on the stack and
 * reported through {@link #getFoodProperties}; the {@code FoodProperties} given
 * at registration — nutrition 0, modifier 0 — only apply to a box without
 * usable totals.
 */
final class Mre extends Item {

  /** Key of the packed totals in the stack's tag. */
  static final String TAG = "Mre";

  /** Food properties of a box without usable totals; such a box cannot be eaten. */
  static final FoodProperties EMPTY =
      new FoodProperties.Builder()
          .m_38760_(0)
          .m_38758_(0f)
          .m_38766_()
          .m_38767_();

  Mre() {
    super(new Item.Properties().m_41487_(MreRules.STACK).m_41489_(EMPTY));
  }

  /** A box holding these totals. */
  static ItemStack create(MreRules.Totals totals) {
    // The totals are stored as given, so an invalid Totals makes a box that totals() reports as
    // empty.
    ItemStack stack = new ItemStack(ObdeVel.MRE.get());
    CompoundTag packed = new CompoundTag();
    packed.m_128405_("Nutrition", totals.nutrition());
    packed.m_128350_("Saturation", totals.saturation());
    stack.m_41784_().m_128365_(TAG, packed);
    return stack;
  }

  /** The packed box's totals, or {@code null} when the box carries no usable rations. */
  static MreRules.Totals totals(ItemStack stack) {
    // Tag type 10 is a compound, so a stack whose "Mre" entry is missing or of another type counts
    // as empty.
    if (!stack.m_41782_() || !stack.m_41783_().m_128425_(TAG, 10)) {
      return null;
    }
    CompoundTag packed = stack.m_41783_().m_128469_(TAG);
    MreRules.Totals totals =
        new MreRules.Totals(packed.m_128451_("Nutrition"), packed.m_128457_("Saturation"));
    // Totals that were tampered with or fall out of range are treated like an empty box rather
    // than clamped.
    return totals.valid() ? totals : null;
  }

  /**
   * Report the rations, not the stub: the packed saturation converted to a
   * modifier. {@link #EMPTY} when the box is empty.
   */
  @Override
  public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) {
    MreRules.Totals totals = totals(stack);
    if (totals == null) {
      return EMPTY;
    }
    // Only nutrition and the modifier are stored; eating gives back nutrition × modifier × 2, and
    // modifier() picks it so that this does not exceed the packed saturation.
    return new FoodProperties.Builder()
        .m_38760_(totals.nutrition())
        .m_38758_(MreRules.modifier(totals.nutrition(), totals.saturation()))
        .m_38766_()
        .m_38767_();
  }

  /** An empty box is not edible; everything else takes the normal path to eating. */
  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    // Passing instead of calling super keeps an empty box from starting the eating animation,
    // since EMPTY still marks the item as food.
    if (totals(player.m_21120_(hand)) == null) {
      return InteractionResultHolder.m_19100_(player.m_21120_(hand));
    }
    return super.m_7203_(level, player, hand);
  }

  @Override
  public void m_7373_(
      ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) {
    MreRules.Totals totals = totals(stack);
    if (totals == null) {
      tips.add(
          Component.m_237115_("gui.eternal_defense.mre.tip_empty").m_130940_(ChatFormatting.GRAY));
      return;
    }
    // Example: 14 nutrition and 9.6 saturation show as 14 of 20 and "9.6".
    tips.add(
        Component.m_237110_(
                "gui.eternal_defense.mre.tip_food",
                totals.nutrition(),
                MreRules.MAX_NUTRITION,
                MreRules.number(totals.saturation()))
            .m_130940_(ChatFormatting.GOLD));
    tips.add(
        Component.m_237115_("gui.eternal_defense.mre.tip_eat")
            .m_130940_(ChatFormatting.GRAY));
  }

  /** The fuel the MRE station uses up, one per box. */
  static final class MarinesFuel extends Item {
    MarinesFuel() {
      super(new Item.Properties());
    }

    @Override
    public void m_7373_(
        ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) {
      tips.add(
          Component.m_237115_("gui.eternal_defense.mre.fuel_tip")
              .m_130940_(ChatFormatting.GRAY));
    }
  }
}
