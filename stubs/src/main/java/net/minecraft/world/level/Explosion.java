// Stand-in for Minecraft's Explosion: only the members this mod calls.
package net.minecraft.world.level;

/** An explosion: where, how strong, who caused it. */
public class Explosion {
    private final Level level;
    private final net.minecraft.world.entity.Entity source;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction interaction;

    public Explosion(Level level, net.minecraft.world.entity.Entity source, double x, double y, double z, float radius,
            boolean fire, BlockInteraction interaction) {
        // The fire flag is dropped here, unlike Minecraft's explosion.
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.interaction = interaction;
    }

    /** What an explosion does to blocks. */
    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }
}
