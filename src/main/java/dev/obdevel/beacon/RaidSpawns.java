package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;

/**
 * Where raiders come from: the spawn points lie outside the base zone, in twelve wedges of 30°
 * around the beacon, and a raider has arrived once it stands inside the zone.
 */
final class RaidSpawns {

    private RaidSpawns() {}

    /** The number of spawn wedges around the beacon. */
    static final int WEDGES = 12;

    /**
     * The wedge, 0..11, that {@code pos} lies in as seen from the beacon. Wedge 0 spans 0° to 30°
     * measured from +X towards +Z, the way {@link AfterAction#wedgeSide} reads it back.
     */
    static int wedgeOf(BlockPos beacon, BlockPos pos) {
        // Z is the first argument, so angles turn from +X towards +Z. Example: a point at +10 X,
        // +10 Z is 45°, wedge 1. One at -10 Z is -90°, floor -3, wedge 9. The beacon's own column
        // gives wedge 0.
        double a = Math.atan2(pos.m_123343_() - beacon.m_123343_(), pos.m_123341_() - beacon.m_123341_());
        // atan2 gives -π..π; the floor mod folds the negative half onto wedges 6..11.
        return Math.floorMod((int) Math.floor(a / (Math.PI / 6)), WEDGES);
    }

    /**
     * Whether the column at {@code x}, {@code z} lies in the base zone: within the zone's radius of
     * the beacon on both horizontal axes, at any height. Nothing is inside while no beacon is planted.
     */
    static boolean insideZone(CampaignData d, int x, int z) {
        if (d.beacon == null) return false;
        // The zone is a square, not a circle: with radius 16, a column 16 off on both axes is
        // still inside.
        return Math.abs(x - d.beacon.m_123341_()) <= d.radius()
                && Math.abs(z - d.beacon.m_123343_()) <= d.radius();
    }
}
