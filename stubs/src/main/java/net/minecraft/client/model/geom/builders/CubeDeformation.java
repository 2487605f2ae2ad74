// Stand-in for Minecraft's CubeDeformation: only the members this mod calls.
package net.minecraft.client.model.geom.builders;

/** How far a cube's faces are pushed out (negative pulls them in), per axis. */
public final class CubeDeformation {
    /** NONE. */
    public static final CubeDeformation f_171458_ = new CubeDeformation(0f);

    final float growX;
    final float growY;
    final float growZ;

    public CubeDeformation(float grow) {
        this(grow, grow, grow);
    }

    public CubeDeformation(float growX, float growY, float growZ) {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }
}
