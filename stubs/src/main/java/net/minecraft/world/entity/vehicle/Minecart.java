// Stand-in for Minecraft's Minecart: the plain rideable minecart (no rail physics; a host moves it).
package net.minecraft.world.entity.vehicle;

/** A rideable minecart. */
public class Minecart extends AbstractMinecart {
    public Minecart(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    @Override
    public Type m_6064_() { return Type.RIDEABLE; }
}
