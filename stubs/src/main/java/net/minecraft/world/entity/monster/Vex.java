// Stand-in for Minecraft's Vex: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A vex. */
public class Vex extends Monster {
    public Vex(net.minecraft.world.entity.EntityType<? extends Vex> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
