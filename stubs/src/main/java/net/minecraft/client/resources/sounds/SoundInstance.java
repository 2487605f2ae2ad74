// Stand-in for Minecraft's SoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

/** A sound to play. */
public interface SoundInstance {
    /** createUnseededRandom. */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** canStartSilent. */
    default boolean m_7784_() {
        return false;
    }

    /** How loudness falls off with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
