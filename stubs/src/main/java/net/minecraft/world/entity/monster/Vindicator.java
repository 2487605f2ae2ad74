// Stand-in for Minecraft's Vindicator: the axe raider a village raid spawns; the mod names it only by its id.
package net.minecraft.world.entity.monster;

/** An axe raider. */
public class Vindicator extends net.minecraft.world.entity.raid.Raider {
    /**
     * Extends Raider here; Minecraft's Vindicator is an AbstractIllager.
     */
    public Vindicator(net.minecraft.world.entity.EntityType<? extends Vindicator> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
