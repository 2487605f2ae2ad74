// Stand-in for Minecraft's PotionItem: only the members this mod calls.
package net.minecraft.world.item;

/** A drinkable potion. */
public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) { super(properties); }

    @Override
    public int m_8105_(ItemStack stack) { return 32; }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }
}
