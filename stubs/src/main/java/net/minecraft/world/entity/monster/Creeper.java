// Stand-in for Minecraft's Creeper: only the members this mod calls.
package net.minecraft.world.entity.monster;

/** A creeper; the mod reads its explosion radius by reflection and lights its fuse. */
public class Creeper extends Monster {
    /** Explosion radius (read by reflection under this name). */
    private int f_32272_ = 3;
    private boolean ignited;

    public Creeper(net.minecraft.world.entity.EntityType<? extends Creeper> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Lights the fuse. */
    public void m_32312_() { this.ignited = true; }
}
