// Stand-in for Minecraft's SimpleSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A plain one-shot sound. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch) {
        super(sound, source, SoundInstance.m_235150_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
    }

    /** forUI: a sound in the master source, not placed in the world. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        SimpleSoundInstance s = new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch);
        s.f_119580_ = SoundInstance.Attenuation.NONE;
        return s;
    }
}
