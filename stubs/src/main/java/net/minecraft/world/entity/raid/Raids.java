// Stand-in for Minecraft's Raids: only the members this mod calls.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.Map;

/** A level's raids by id. */
public class Raids {
    private final net.minecraft.server.level.ServerLevel level;
    private final Map<Integer, Raid> raids = new HashMap<>();
    private int nextId = 1;

    public Raids(net.minecraft.server.level.ServerLevel level) {
        this.level = level;
    }

    /** The raid with the id, or null. */
    public Raid m_37958_(int id) { return raids.get(id); }

    /**
     * Starts a raid at the player's position, or returns the active one already there (within 96
     * blocks).
     */
    public Raid m_37963_(net.minecraft.server.level.ServerPlayer player) {
        // There is no Bad Omen, village or game rule check here, unlike Minecraft.
        if (player.m_5833_()) return null;
        net.minecraft.core.BlockPos at = player.m_20183_();
        for (Raid r : raids.values())
            if (r.m_37782_() && r.m_37780_().m_123331_(at) < 96.0 * 96.0) return r;
        Raid raid = new Raid(nextId++, level, at);
        raids.put(raid.m_37781_(), raid);
        return raid;
    }

    /** One tick of every raid. */
    public void tick() {
        for (Raid r : raids.values()) r.tick();
    }

    /** The active raid nearest to {@code pos} within {@code distanceSqr}, or null. */
    public Raid m_37970_(net.minecraft.core.BlockPos pos, int distanceSqr) {
        Raid best = null;
        double bestD = distanceSqr;
        for (Raid r : raids.values()) {
            double d = r.m_37780_().m_123331_(pos);
            if (r.m_37782_() && d < bestD) {
                best = r;
                bestD = d;
            }
        }
        return best;
    }
}
