// Stand-in for Minecraft's Raid: only the members this mod calls.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;

/**
 * A village raid: its id, centre, state and waves. Each tick of a running raid with no raider alive
 * spawns its next wave at the centre (wave n: n pillagers and n vindicators); once its last wave is
 * dead the raid is won.
 */
public class Raid {
    private enum Status { ONGOING, VICTORY, LOSS, STOPPED }

    private final int id;
    private final net.minecraft.server.level.ServerLevel level;
    private final net.minecraft.core.BlockPos center;
    private Status status = Status.ONGOING;
    private int groupsSpawned;
    private final List<Raider> raiders = new ArrayList<>();

    public Raid(int id, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos center) {
        this.id = id;
        this.level = level;
        this.center = center;
    }

    public int m_37781_() { return id; }

    public net.minecraft.core.BlockPos m_37780_() { return center; }

    public boolean m_37782_() { return status == Status.ONGOING; }

    public boolean m_37767_() { return status == Status.VICTORY; }

    /**
     * Nothing here ever sets LOSS, unlike Minecraft.
     */
    public boolean m_37768_() { return status == Status.LOSS; }

    public boolean m_37762_() { return status == Status.STOPPED; }

    /** Ends the raid without a result. */
    public void m_37774_() { status = Status.STOPPED; }

    /** Waves spawned so far. */
    public int m_37771_() { return groupsSpawned; }

    /** Waves a raid has at the difficulty. */
    public int m_37724_(net.minecraft.world.Difficulty difficulty) {
        return switch (difficulty) {
            case PEACEFUL -> 0;
            case EASY -> 3;
            case NORMAL -> 5;
            case HARD -> 7;
        };
    }

    /** Raiders alive. */
    public int m_37778_() {
        raiders.removeIf(r -> !r.m_6084_());
        return raiders.size();
    }

    /** One tick: with no raider alive, the next wave spawns, or after the last one the raid is won. */
    public void tick() {
        if (status != Status.ONGOING || m_37778_() > 0) return;
        if (groupsSpawned >= m_37724_(level.m_46791_())) {
            status = Status.VICTORY;
            return;
        }
        groupsSpawned++;
        // Wave n brings n pillagers and n vindicators, where Minecraft draws each wave from a
        // per-wave table of raider types.
        for (int i = 0; i < groupsSpawned; i++) {
            join("minecraft:pillager");
            join("minecraft:vindicator");
        }
    }

    /** A raider of the type joins the current wave at the centre. */
    private void join(String type) {
        var made = net.minecraft.world.entity.EntityType.m_20632_(type).orElseThrow().m_20615_(level);
        if (!(made instanceof Raider raider)) return;
        raider.setWave(groupsSpawned);
        raider.m_7678_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5, 0f, 0f);
        if (level.m_7967_(raider)) raiders.add(raider);
    }
}
