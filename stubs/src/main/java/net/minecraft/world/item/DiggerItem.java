// Stand-in for Minecraft's DiggerItem: only the members this mod calls.
package net.minecraft.world.item;

/** A tool that digs the blocks of one tag faster. */
public class DiggerItem extends TieredItem {
    public DiggerItem(float attackDamage, float attackSpeed, Tier tier,
            net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> blocks, Item.Properties properties) {
        // Attack damage, speed and block tag are ignored; Minecraft uses them.
        super(tier, properties);
    }
}
