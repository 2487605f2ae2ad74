// Stand-in for Minecraft's ServerBossEvent: only the members this mod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A boss bar shown to a set of players. */
public class ServerBossEvent extends net.minecraft.world.BossEvent {
    /**
     * Adding a player only records it here; Minecraft also sends that player the bar.
     */
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(net.minecraft.network.chat.Component name, BossBarColor color, BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    /** addPlayer. */
    public void m_6543_(ServerPlayer player) { players.add(player); }

    /** removePlayer. */
    public void m_6539_(ServerPlayer player) { players.remove(player); }

    /** removeAllPlayers. */
    public void m_7706_() { players.clear(); }

    /** getPlayers. */
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

}
