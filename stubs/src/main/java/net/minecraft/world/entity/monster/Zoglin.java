// Stand-in for Minecraft's Zoglin: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A zoglin. */
public class Zoglin extends Monster {
    public Zoglin(net.minecraft.world.entity.EntityType<? extends Zoglin> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
