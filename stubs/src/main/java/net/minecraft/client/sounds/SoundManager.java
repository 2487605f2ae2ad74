// Stand-in for Minecraft's SoundManager: only the members this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds: nothing is heard; each sound asked for is kept, and looping ones are ticked by {@link #m_120389_}. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<AbstractTickableSoundInstance> playing = new ArrayList<>();

    public SoundManager() {
    }

    /** play. */
    public void m_120367_(SoundInstance sound) {
        // The sound is kept and never heard; Minecraft hands it to the sound engine.
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance t) playing.add(t);
    }

    /** Every sound played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }

    /** tick: ticks the playing tickable sounds and drops the stopped ones. */
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (AbstractTickableSoundInstance t : new ArrayList<>(playing)) {
            t.m_7788_();
            if (t.m_7801_()) playing.remove(t);
        }
    }
}
