// Stand-in for Forge's LevelEvent: a level loads, unloads or saves.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

/** Carries its level. */
public class LevelEvent extends Event {
    private final net.minecraft.world.level.LevelAccessor level;

    public LevelEvent(net.minecraft.world.level.LevelAccessor level) {
        this.level = level;
    }

    public net.minecraft.world.level.LevelAccessor getLevel() {
        return level;
    }

    /** A level was loaded. */
    public static class Load extends LevelEvent {
        public Load(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }

    /** A level is unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }

    /** A level is saved. */
    public static class Save extends LevelEvent {
        public Save(net.minecraft.world.level.LevelAccessor level) {
            super(level);
        }
    }
}
