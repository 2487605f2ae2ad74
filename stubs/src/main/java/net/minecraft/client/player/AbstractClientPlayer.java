// Stand-in for Minecraft's AbstractClientPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Minecraft starts it at the level's shared spawn position and angle; here both are fixed.
        super(level, net.minecraft.core.BlockPos.f_121853_, 0f, profile);
    }
}
