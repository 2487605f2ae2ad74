// Stand-in for Minecraft's Blaze: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A blaze. */
public class Blaze extends Monster {
    public Blaze(net.minecraft.world.entity.EntityType<? extends Blaze> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
