// Stand-in for Minecraft's ShovelItem: only the members this mod calls.
package net.minecraft.world.item;

/** A shovel. */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) {
        // The blocks tag is null, so unlike the game's shovel no block counts as mineable here.
        super(attackDamage, attackSpeed, tier, null, properties);
    }
}
