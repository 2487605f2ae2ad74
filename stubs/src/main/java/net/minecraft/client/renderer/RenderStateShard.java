// Stand-in for Minecraft's RenderStateShard: only the members this mod calls.
package net.minecraft.client.renderer;

/** A named piece of GL state (set-up does nothing here). */
public abstract class RenderStateShard {
    /** The shard's name. */
    protected final String f_110133_;
    private final Runnable setup;
    private final Runnable clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    /** lightning shader. */
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard("rendertype_lightning");
    /** position-colour shader. */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    /** lightning (additive) transparency. */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    /** translucent transparency. */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    /** colour only, no depth writes. */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write");
    /** no culling. */
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");

    /** Which shader draws. */
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            // Set-up and clear do nothing here; in Minecraft this shard binds the named shader.
            super(name, () -> {}, () -> {});
        }
    }

    /** How colours blend. */
    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** Which buffers are written. */
    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    /** Whether back faces are culled. */
    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }
}
