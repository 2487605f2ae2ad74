// Stand-in for Forge's FakePlayer: a server player with no connection, used by machines.
package net.minecraftforge.common.util;

/** A ServerPlayer that no client controls. */
public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
    public FakePlayer(net.minecraft.server.level.ServerLevel level, com.mojang.authlib.GameProfile name) {
        super(level.m_7654_(), level, name);
    }
}
