// Stand-in for Minecraft's LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client plays. */
public class LocalPlayer extends AbstractClientPlayer {
    /** input: the movement keys as read this tick. */
    public Input f_108618_ = new Input();

    /** A local player in the level, for a host program to set on {@code Minecraft}. */
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
