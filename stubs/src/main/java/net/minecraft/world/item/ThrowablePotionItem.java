// Stand-in for Minecraft's ThrowablePotionItem: only the members this mod calls.
package net.minecraft.world.item;

/** A splash or lingering potion. */
public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Item.Properties properties) { super(properties); }

    /**
     * The game's class keeps PotionItem's 32 ticks and DRINK, while both are zeroed here.
     */
    @Override
    public int m_8105_(ItemStack stack) { return 0; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
}
