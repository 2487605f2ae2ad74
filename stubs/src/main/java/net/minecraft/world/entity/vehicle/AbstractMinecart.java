// Stand-in for Minecraft's AbstractMinecart: only the members this mod calls.
package net.minecraft.world.entity.vehicle;

/** A minecart of some kind. */
public abstract class AbstractMinecart extends net.minecraft.world.entity.Entity {
    /** The kinds of minecart. */
    public enum Type { RIDEABLE }

    protected AbstractMinecart(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public abstract Type m_6064_();
}
