// Stand-in for Minecraft's Abilities: only the members this mod calls.
package net.minecraft.world.entity.player;

/** What a player may do; instant building is what creative mode gives. */
public class Abilities {
    /** Builds without using up items (creative mode). */
    public boolean f_35937_;

    public Abilities() { }
}
