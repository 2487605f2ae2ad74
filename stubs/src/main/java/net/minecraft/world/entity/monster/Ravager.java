// Stand-in for Minecraft's Ravager: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A ravager raider. */
public class Ravager extends net.minecraft.world.entity.raid.Raider {
    public Ravager(net.minecraft.world.entity.EntityType<? extends Ravager> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
