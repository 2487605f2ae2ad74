// Stand-in for Minecraft's Raid: only the members this mod calls.
package net.minecraft.world.entity.raid;

/**
 * A village raid: its id, centre, state and waves. Raiders are not spawned in this stand-in, so a
 * raid stays active with no raiders until it is stopped.
 */
public class Raid {
    private enum Status { ONGOING, VICTORY, LOSS, STOPPED }

    private final int id;
    private final net.minecraft.server.level.ServerLevel level;
    private final net.minecraft.core.BlockPos center;
    private Status status = Status.ONGOING;
    private int groupsSpawned;

    public Raid(int id, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos center) {
        this.id = id;
        this.level = level;
        this.center = center;
    }

    public int m_37781_() { return id; }

    public net.minecraft.core.BlockPos m_37780_() { return center; }

    public boolean m_37782_() { return status == Status.ONGOING; }

    public boolean m_37767_() { return status == Status.VICTORY; }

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

    /** Raiders alive; none are spawned here. */
    public int m_37778_() { return 0; }
}
