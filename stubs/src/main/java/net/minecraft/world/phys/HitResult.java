// Stand-in for Minecraft's HitResult: only the members this mod calls.
package net.minecraft.world.phys;

/** What a ray hit and where. */
public abstract class HitResult {
    /** What kind of thing was hit. */
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType. */
    public abstract Type m_6662_();

    /** getType, mapped name. */
    public Type getType() { return m_6662_(); }

    /** getLocation. */
    public Vec3 m_82450_() { return location; }

    /** getLocation, mapped name. */
    public Vec3 getLocation() { return m_82450_(); }
}
