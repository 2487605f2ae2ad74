// Stand-in for Minecraft's ClientLevel: only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The level as the client sees it. */
public class ClientLevel extends Level {
    /** A client overworld. */
    public ClientLevel() {
        this(Level.f_46428_);
    }

    /** A client level of the given dimension. */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** entitiesForRendering: every entity in the level. */
    public Iterable<Entity> m_104735_() {
        return entities;
    }

    /** getSkyDarken: how much the sky darkens the light, 0 here. */
    public float m_104805_(float partial) {
        // Minecraft derives it from time and weather.
        return 0f;
    }
}
