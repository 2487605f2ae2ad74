// Stand-in for Minecraft's Fluids: only the members this mod calls.
package net.minecraft.world.level.material;

/** The vanilla fluids. */
public final class Fluids {
    private Fluids() {}

    /** EMPTY. */
    public static final Fluid f_76191_ = new Fluid();
    /** WATER. */
    public static final Fluid f_76193_ = new Fluid();
    /** LAVA. */
    public static final Fluid f_76195_ = new Fluid();
}
