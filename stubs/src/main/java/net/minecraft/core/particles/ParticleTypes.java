// Stand-in for Minecraft's ParticleTypes: only the constants this mod uses, as plain objects with ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/** Particle type constants. Each id is the constant's own name, as the game's ids are not known here. */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123744_ = new SimpleParticleType(id("f_123744_"));
    public static final SimpleParticleType f_123746_ = new SimpleParticleType(id("f_123746_"));
    public static final SimpleParticleType f_123747_ = new SimpleParticleType(id("f_123747_"));
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(id("f_123748_"));
    public static final SimpleParticleType f_123750_ = new SimpleParticleType(id("f_123750_"));
    public static final SimpleParticleType f_123754_ = new SimpleParticleType(id("f_123754_"));
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(id("f_123755_"));
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(id("f_123756_"));
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(id("f_123759_"));
    public static final SimpleParticleType f_123760_ = new SimpleParticleType(id("f_123760_"));
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(id("f_123762_"));
    public static final SimpleParticleType f_123765_ = new SimpleParticleType(id("f_123765_"));
    public static final SimpleParticleType f_123771_ = new SimpleParticleType(id("f_123771_"));
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(id("f_123777_"));
    public static final SimpleParticleType f_123778_ = new SimpleParticleType(id("f_123778_"));
    public static final SimpleParticleType f_123789_ = new SimpleParticleType(id("f_123789_"));
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(id("f_123796_"));
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(id("f_123797_"));
    public static final SimpleParticleType f_123799_ = new SimpleParticleType(id("f_123799_"));
    public static final SimpleParticleType f_123806_ = new SimpleParticleType(id("f_123806_"));
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(id("f_123810_"));
    public static final SimpleParticleType f_123811_ = new SimpleParticleType(id("f_123811_"));
    public static final SimpleParticleType f_123812_ = new SimpleParticleType(id("f_123812_"));
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(id("f_123813_"));
    public static final SimpleParticleType f_123815_ = new SimpleParticleType(id("f_123815_"));
    public static final SimpleParticleType f_175821_ = new SimpleParticleType(id("f_175821_"));
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(id("f_175830_"));
    public static final SimpleParticleType f_175834_ = new SimpleParticleType(id("f_175834_"));
    public static final SimpleParticleType f_235902_ = new SimpleParticleType(id("f_235902_"));
    /** The item-showing particle type. */
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(id("f_123752_"));
    /** The block-showing particle type. */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(id("f_123794_"));
    /** dust (the type of every DustParticleOptions). */
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(id("dust"));

    /**
     * Every id is minecraft plus the given path, so only DUST carries an id the game itself uses;
     * the others name no real particle.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation("minecraft", path); }
}
