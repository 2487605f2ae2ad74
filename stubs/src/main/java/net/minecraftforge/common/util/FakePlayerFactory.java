// Stand-in for Forge's FakePlayerFactory: one fake player per level and profile.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.Map;

/** Keeps the fake players made, by level and profile. */
public class FakePlayerFactory {
    private static final Map<Object, FakePlayer> PLAYERS = new HashMap<>();

    public static synchronized FakePlayer get(net.minecraft.server.level.ServerLevel level, com.mojang.authlib.GameProfile username) {
        return PLAYERS.computeIfAbsent(java.util.List.of(level, username), k -> new FakePlayer(level, username));
    }

    public static synchronized void unloadLevel(net.minecraft.server.level.ServerLevel level) {
        PLAYERS.values().removeIf(p -> p.m_9236_() == level);
    }
}
