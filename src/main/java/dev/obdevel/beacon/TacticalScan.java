package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The tactical scan: the FOB console's live picture of the fobs. Its viewers are the players who
 * have a FOB console open; live updates (such as {@link SupplyCatapult.View}) go to them alone.
 */
final class TacticalScan {
    private TacticalScan() {}

    /** The players on the server of {@code level} who have a FOB console open; empty when nobody does. */
    static List<ServerPlayer> viewers(ServerLevel level) {
        // A new list on every call, so it is a snapshot of who was viewing at that moment.
        List<ServerPlayer> out = new ArrayList<>();
        // This list is the server's, so players in every dimension count, not just those in level.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // A player counts only while their open menu is a FobMenu.
            if (p.f_36096_ instanceof FobBlocks.FobMenu) out.add(p);
        }
        return out;
    }
}
