/*
 * Checks the support features without booting a game: cannon upgrade configs and their fact text,
 * saving and loading of support bases, and the return-zone and rail-gate cells. It also matches
 * the raid spawn wedge numbers against the after-action report's sides. The fixed cells and
 * numbers asserted here pin down the geometry and formulas any change must keep.
 */
package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** Support calls, cannon upgrades, rail-gate geometry and raid spawn wedges. */
class SupportTest {

    /** Upgrades scale damage, radius, salvo (HE one, cluster two a level) and linger (lingering types only), clamped to 0..3. */
    @Test
    void cannonUpgrades() {
        CannonUpgrades.Config he = CannonUpgrades.Config.of(new int[] {2, 1, 3, 3}, CannonUpgrades.FireType.HE);
        assertEquals(36f, he.damage());
        assertEquals(5.0, he.radius());
        assertEquals(6, he.shells());
        assertEquals(0, he.linger(), "HE does not linger");
        CannonUpgrades.Config cluster = CannonUpgrades.Config.of(new int[] {0, 0, 9}, CannonUpgrades.FireType.CLUSTER);
        // Level 9 is read as 3, so at two bomblets a level the cluster fires six more than at
        // level 0.
        assertEquals(14, cluster.shells(), "salvo clamped to 3, two bomblets a level");
        // The -4 in the first slot counts as 0, while the level 2 in the fourth slot gives napalm
        // a linger of 280.
        CannonUpgrades.Config napalm = CannonUpgrades.Config.of(new int[] {-4, 0, 3, 2}, CannonUpgrades.FireType.NAPALM);
        assertEquals(3f, napalm.damage(), "negative levels count as 0");
        assertEquals(1, napalm.shells());
        assertEquals(280, napalm.linger());
        CannonUpgrades.Config bare = CannonUpgrades.Config.of(null, CannonUpgrades.FireType.BUNKER);
        assertEquals(60f, bare.damage());
        // Ordinals out of range, above or below, fall back to HE, while 6 is a valid one naming
        // MEDIC.
        assertEquals(CannonUpgrades.FireType.HE, CannonUpgrades.FireType.of(99));
        assertEquals(CannonUpgrades.FireType.HE, CannonUpgrades.FireType.of(-1));
        assertEquals(CannonUpgrades.FireType.MEDIC, CannonUpgrades.FireType.of(6));
        Object[] args = CannonUpgrades.factArgs(CannonUpgrades.facts(
                CannonUpgrades.Config.of(new int[0], CannonUpgrades.FireType.CLUSTER)));
        assertArrayEquals(new Object[] {"9", "2.5", 8, "0"}, args);
        assertEquals("13.3", CannonUpgrades.number(13.333));
    }

    /** A base saves its positions, levels and fire type; levels saved before an upgrade was added keep their places. */
    @Test
    void supportBasesSaved() {
        SupportData data = new SupportData();
        UUID id = UUID.randomUUID();
        SupportData.Base b = data.ensure(id);
        b.platform = new BlockPos(4, 70, -9);
        b.up = new int[] {1, 2, 3, 0};
        b.fire = CannonUpgrades.FireType.CRYO.ordinal();
        // The tag written here is the one load reads below, so this is a full save-and-load round
        // trip.
        CompoundTag tag = data.m_7176_(new CompoundTag());
        // This extra Bases entry holds only a Fire value and no player id, so load must drop it.
        CompoundTag orphan = new CompoundTag();
        orphan.m_128405_("Fire", 2);
        tag.m_128437_("Bases", 10).add(orphan);
        SupportData back = SupportData.load(tag);
        assertEquals(1, back.bases.size(), "an entry without a player is dropped");
        SupportData.Base got = back.of(id);
        assertEquals(b.platform, got.platform);
        assertNull(got.cannon);
        assertArrayEquals(new int[] {1, 2, 3, 0}, got.up);
        assertEquals(CannonUpgrades.FireType.CRYO, got.fireType());
        assertSame(got, back.byPlatform(new BlockPos(4, 70, -9)));
        // An Up array with one level is padded with zeros to four, keeping 3 in the first slot.
        CompoundTag old = new CompoundTag();
        old.m_128385_("Up", new int[] {3});
        assertArrayEquals(new int[] {3, 0, 0, 0}, SupportData.Base.load(old).up);
        assertEquals(200, SupportRules.supplyTicks(true));
        assertEquals(120, SupportRules.supplyTicks(false));
    }

    /** The return zone is 3 wide, 3 deep and 3 high, starting one block in front of the platform. */
    @Test
    void returnZone() {
        BlockPos platform = new BlockPos(0, 64, 0);
        // Facing south, the zone runs from z 1 to z 3 in front of the platform and from y 64 to
        // 66; z 4 is past its depth.
        List<BlockPos> zone = SupportCalls.returnZone(platform, Direction.SOUTH);
        assertEquals(27, new HashSet<>(zone).size());
        assertEquals(new BlockPos(1, 64, 1), zone.get(0), "nearest row first, from the side's far end");
        assertFalse(zone.contains(platform));
        assertTrue(zone.contains(new BlockPos(1, 66, 3)));
        assertFalse(zone.contains(new BlockPos(0, 64, 4)));
    }

    /** A gate is eight distinct cells: anchor, column over it, a crossbar two up and the right post; lanes count from the lower corner. */
    @Test
    void railGateGeometry() {
        BlockPos a = new BlockPos(10, 64, 10);
        List<BlockPos> north = RailGates.cells(a, Direction.NORTH);
        assertEquals(8, new HashSet<>(north).size());
        assertEquals(new BlockPos(10, 65, 10), RailGates.column(a, Direction.NORTH));
        // With the anchor at x 10 facing north, the right post stands at x 13 and the crossbar at
        // y 66, so x 11 stays open at ground and rider height.
        assertTrue(north.contains(new BlockPos(13, 64, 10)), "right post three across (east of north)");
        assertTrue(north.contains(new BlockPos(12, 66, 10)));
        assertFalse(north.contains(new BlockPos(11, 64, 10)), "the lanes stay open");
        assertFalse(north.contains(new BlockPos(11, 65, 10)), "a rider passes under the bar");
        assertEquals(new BlockPos(11, 64, 10), RailGates.laneCorner(a, Direction.NORTH));
        // Facing south the right side is west, so the post is at x 7 (asserted below) and the lane
        // corner is the lower x, 8.
        assertEquals(new BlockPos(8, 64, 10), RailGates.laneCorner(a, Direction.SOUTH), "west of south: the lower x");
        assertEquals(new BlockPos(10, 64, 8), RailGates.laneCorner(a, Direction.WEST));
        assertTrue(RailGates.cells(a, Direction.SOUTH).contains(new BlockPos(7, 64, 10)));
    }

    /** Twelve 30° wedges from +X towards +Z, read back by the after-action report's side of each wedge. */
    @Test
    void spawnWedges() {
        BlockPos beacon = new BlockPos(50, 64, -20);
        for (int w = 0; w < RaidSpawns.WEDGES; w++) {
            // Wedge w spans w×30° to (w+1)×30°, so its centre is (w + 0.5)×30°; for wedge 0 that
            // is 15°, giving offsets 39 and 10 at 40 blocks.
            double angle = (w + 0.5) * Math.PI / 6;
            int dx = (int) Math.round(Math.cos(angle) * 40), dz = (int) Math.round(Math.sin(angle) * 40);
            BlockPos p = beacon.m_7918_(dx, 0, dz);
            assertEquals(w, RaidSpawns.wedgeOf(beacon, p), "wedge " + w);
            assertEquals(AfterAction.side(dx, dz), AfterAction.wedgeSide(w), "wedge " + w);
        }
        // Points on the axes, with angles running from +X towards +Z: +X is 0°, wedge 0; -X is
        // 180°, wedge 6; -Z is 270°, wedge 9.
        assertEquals(0, RaidSpawns.wedgeOf(beacon, beacon.m_7918_(30, 0, 0)));
        assertEquals(6, RaidSpawns.wedgeOf(beacon, beacon.m_7918_(-30, 0, 0)));
        assertEquals(9, RaidSpawns.wedgeOf(beacon, beacon.m_7918_(0, 0, -30)));
    }
}
