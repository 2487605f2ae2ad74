// Stand-in for Minecraft's Arrow: only the members this mod calls.
package net.minecraft.world.entity.projectile;

/** A plain arrow, as mobs shoot. */
public class Arrow extends AbstractArrow {
    /** The vanilla type of arrows. */
    static final net.minecraft.world.entity.EntityType<Arrow> TYPE = new net.minecraft.world.entity.EntityType<>(
            Arrow::new, net.minecraft.world.entity.MobCategory.MISC,
            net.minecraft.world.entity.EntityDimensions.m_20395_(0.5f, 0.5f), "minecraft:arrow");

    public Arrow(net.minecraft.world.entity.EntityType<? extends Arrow> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
