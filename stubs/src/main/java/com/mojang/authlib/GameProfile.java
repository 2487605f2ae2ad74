// Stand-in for Mojang authlib's GameProfile: only the members this mod and its players need.
package com.mojang.authlib;

/** A player's id and name. */
public class GameProfile {
    private final java.util.UUID id;
    private final String name;

    public GameProfile(java.util.UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public java.util.UUID getId() { return id; }

    public String getName() { return name; }
}
