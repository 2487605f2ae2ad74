// Stand-in for Minecraft's AbstractSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound with its event, source, place, volume and pitch. */
public abstract class AbstractSoundInstance implements SoundInstance {
    /** The sound event played. */
    protected final SoundEvent sound;
    /** source. */
    protected final SoundSource f_119571_;
    /** volume. */
    protected float f_119573_ = 1f;
    /** pitch. */
    protected float f_119574_ = 1f;
    /** x. */
    protected double f_119575_;
    /** y. */
    protected double f_119576_;
    /** z. */
    protected double f_119577_;
    /** looping. */
    protected boolean f_119578_;
    /** delay. */
    protected int f_119579_;
    /** attenuation. */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** random. */
    protected final RandomSource f_119570_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.f_119571_ = source;
        this.f_119570_ = random;
    }

    /** The sound event played. */
    public SoundEvent event() {
        return sound;
    }
}
