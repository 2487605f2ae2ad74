// Stand-in for Minecraft's Spider: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A spider. */
public class Spider extends Monster {
    public Spider(net.minecraft.world.entity.EntityType<? extends Spider> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
