// Stand-in for Minecraft's SoundType: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The volume, pitch and sounds of a block. */
public class SoundType {
    /** WOOD. */
    public static final SoundType f_56736_ = of("wood");
    /** STONE. */
    public static final SoundType f_56742_ = of("stone");
    /** METAL. */
    public static final SoundType f_56743_ = of("metal");
    /** LADDER. */
    public static final SoundType f_56748_ = of("ladder");
    /** SHROOMLIGHT. */
    public static final SoundType f_56713_ = of("shroomlight");
    /** WART_BLOCK. */
    public static final SoundType f_56719_ = of("wart_block");
    /** CHAIN. */
    public static final SoundType f_56728_ = of("chain");
    /** BAMBOO_WOOD. */
    public static final SoundType f_243772_ = of("bamboo_wood");
    /** GRASS. */
    public static final SoundType f_56740_ = of("grass");
    /** GLASS. */
    public static final SoundType f_56744_ = of("glass");
    /** WOOL. */
    public static final SoundType f_56745_ = of("wool");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
            SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /**
     * Every sound type built here gets volume 1 and pitch 1, unlike Minecraft, where METAL plays
     * at pitch 1.5.
     */
    private static SoundType of(String name) {
        return new SoundType(1f, 1f, event(name, "break"), event(name, "step"), event(name, "place"),
                event(name, "hit"), event(name, "fall"));
    }

    private static SoundEvent event(String name, String what) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + "." + what));
    }

    /** getVolume. */
    public float m_56773_() { return volume; }
    /** getPitch. */
    public float m_56774_() { return pitch; }
    /** getHitSound. */
    public SoundEvent m_56778_() { return hitSound; }
}
