/*
 * Exercises InfectedRules' static rules directly, with no game booted: square indexing and packed
 * keys, the seeded infection roll, heart placement, raid scaling and boss choice, and spawn rolls.
 * Land is an (x, z) predicate for dry ground, and the tests pass constant or single-point lambdas
 * to choose which candidate spot is accepted. Fixed seeds and rolls keep every assertion
 * deterministic.
 */
package dev.obdevel.beacon;

import static dev.obdevel.beacon.InfectedRules.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.obdevel.beacon.InfectedRules.Kind;
import dev.obdevel.beacon.InfectedRules.Land;
import dev.obdevel.beacon.InfectedRules.Rank;
import org.junit.jupiter.api.Test;

/** Infection squares and hearts, raid scaling and bosses, and spawn rolls. */
class InfectedRulesTest {

    /** Squares are centred on multiples of SQUARE; keys round-trip signed pairs; spawn is never infected, about half the rest are. */
    @Test
    void squaresKeysAndInfection() {
        // Pins both edges of square 0: it covers -HALF up to HALF - 1, and one step beyond either
        // edge falls in square 1 or -1.
        assertArrayEquals(new int[]{0, 0, 1, -1}, new int[]{square(-HALF), square(HALF - 1), square(HALF), square(-HALF - 1)});
        assertEquals(SQUARE, center(1));
        assertEquals(-1L, key(-1, -1));
        // The MIN_VALUE/MAX_VALUE pair checks that the extremes survive packing and unpacking.
        int[][] pairs = {{-1, -1}, {3, -7}, {-7, 3}, {Integer.MIN_VALUE, Integer.MAX_VALUE}};
        for (int[] p : pairs) {
            assertEquals(p[0], keyX(key(p[0], p[1])));
            assertEquals(p[1], keyZ(key(p[0], p[1])));
        }
        int hit = 0;
        for (long seed = 0; seed < 50; seed++) assertFalse(infected(seed, 0, 0));
        // A 40 by 40 grid holds 1600 squares, so the 640 to 960 band checks a 40% to 60% infection
        // rate.
        for (int x = -20; x < 20; x++) for (int z = -20; z < 20; z++) if (infected(7L, x, z)) hit++;
        assertTrue(hit > 640 && hit < 960, "hit=" + hit);
        // The same seed and square must give the same answer, so the roll keeps no hidden state.
        assertEquals(infected(7L, 3, -2), infected(7L, 3, -2));
    }

    /** Candidates stay within HEART_SPREAD of the centre; a heart is the first dry one, none in open water; only squares by spawn retry wider. */
    @Test
    void heartCandidates() {
        for (int i = 0; i < 200; i++) {
            // Square x runs from -4 to 4 and square z from -1 to 5, and the try index cycles
            // through every allowed try.
            int[] c = candidate(i, i % 9 - 4, 5 - i % 7, i % HEART_TRIES);
            assertTrue(Math.abs(c[0] - center(i % 9 - 4)) <= HEART_SPREAD);
            assertTrue(Math.abs(c[1] - center(5 - i % 7)) <= HEART_SPREAD);
        }
        long seed = 3;
        int sx = 5, sz = 5;
        while (!infected(seed, sx, sz)) sx++;
        final int[] third = candidate(seed, sx, sz, 2);
        assertArrayEquals(candidate(seed, sx, sz, 0), heart(seed, sx, sz, (x, z) -> true));
        // With only try 2's spot dry, the heart is that spot, so the tries are checked in order
        // and wet ones are skipped.
        assertArrayEquals(third, heart(seed, sx, sz, (x, z) -> x == third[0] && z == third[1]));
        assertNull(heart(seed, sx, sz, (x, z) -> false));
        int cx = sx + 1;
        while (infected(seed, cx, sz)) cx++;
        assertNull(heart(seed, cx, sz, (x, z) -> true));
        // Square 0,1 borders spawn, so spot falls back to its wide candidate; square 0,2 does not,
        // so it returns null.
        int[] w = wide(seed, 0, 1, 5);
        assertArrayEquals(w, spot(seed, 0, 1, (x, z) -> x == w[0] && z == w[1]));
        int[] far = wide(seed, 0, 2, 5);
        assertNull(spot(seed, 0, 2, (x, z) -> x == far[0] && z == far[1]));
        for (int i = 0; i < 100; i++) {
            int[] c = wide(i, 0, -1, i % NEAR_TRIES);
            // Square 0,-1 has its centre at z = -SQUARE; its wide tries widen only along x.
            assertTrue(Math.abs(c[0]) <= WIDE_SPREAD && Math.abs(c[1] + SQUARE) <= HEART_SPREAD);
        }
    }

    /** Around spawn, sides are forced up to NEAR_INFECTED hearts before corners; corners step in when the sides are water. */
    @Test
    void heartsAroundSpawn() {
        Land dry = (x, z) -> true;
        // Dry only where neither coordinate lies in square 0, which leaves only the diagonal
        // squares dry.
        Land cornersOnly = (x, z) -> square(x) != 0 && square(z) != 0;
        for (long seed = 0; seed < 30; seed++) {
            int sides = 0, sideHearts = 0, corners = 0, cornerHearts = 0, forcedCorners = 0;
            for (int[] s : BESIDE) {
                if (infected(seed, s[0], s[1])) sides++;
                if (heart(seed, s[0], s[1], dry) != null) sideHearts++;
                assertNull(heart(seed, s[0], s[1], cornersOnly));
            }
            for (int[] s : CORNERS) {
                if (infected(seed, s[0], s[1])) corners++;
                if (heart(seed, s[0], s[1], dry) != null) cornerHearts++;
                if (heart(seed, s[0], s[1], cornersOnly) != null) forcedCorners++;
            }
            // Side hearts equal the naturally infected sides, topped up to NEAR_INFECTED when
            // fewer sides are infected.
            assertEquals(Math.max(NEAR_INFECTED, sides), sideHearts, "seed " + seed);
            assertEquals(corners, cornerHearts, "seed " + seed);
            // When the sides are all water, corners are forced up to the same minimum.
            assertEquals(Math.max(NEAR_INFECTED, corners), forcedCorners, "seed " + seed);
            assertFalse(forced(seed, 3, 0, dry));
            assertFalse(forced(seed, 0, 0, dry));
        }
    }

    /** Raid health and damage scale with the clamped tier; boss health, the last-wave miniboss and the titan tier follow their rules. */
    @Test
    void raidScalingAndBosses() {
        assertEquals(640, raidHealth(Kind.CARRION_BASTION, 10));
        assertEquals(48, raidHealth(Kind.BLIGHT_ZOMBIE, 25));
        // A tier below zero gives a lower health than tier 25, so the tier is clamped before
        // scaling.
        assertEquals(30, raidHealth(Kind.BLIGHT_ZOMBIE, -3));
        double base = Kind.BLIGHT_ZOMBIE.damage;
        // Damage is the base at tier 2, one more at tier 3, and three more at both 9 and 40, so it
        // stops growing at a cap.
        assertArrayEquals(new double[]{base, base + 1, base + 3, base + 3}, new double[]{
                raidDamage(Kind.BLIGHT_ZOMBIE, 2), raidDamage(Kind.BLIGHT_ZOMBIE, 3),
                raidDamage(Kind.BLIGHT_ZOMBIE, 9), raidDamage(Kind.BLIGHT_ZOMBIE, 40)});
        assertEquals(2175, raidBossHealth(Kind.GRAVE_TITAN, 0, 2));
        assertEquals(3525, raidBossHealth(Kind.GRAVE_TITAN, 0, 9));
        assertEquals(Rules.scaledBossHealth(10, 1), raidBossHealth(Kind.SLENDER_PRIEST, 10, 1));
        // A miniboss needs the tier, the flag off and the last wave, here 5 of 5; each following
        // line breaks one condition.
        assertTrue(raidMiniboss(RAID_MINIBOSS_TIER, false, 5, 5));
        assertFalse(raidMiniboss(RAID_MINIBOSS_TIER - 1, false, 5, 5));
        assertFalse(raidMiniboss(RAID_MINIBOSS_TIER, true, 5, 5));
        assertFalse(raidMiniboss(RAID_MINIBOSS_TIER, false, 4, 5));
        // At TITAN_TIER the titan wins whatever the type and roll; below it the type string
        // decides.
        assertEquals(Kind.GRAVE_TITAN, raidBoss(TITAN_TIER, "air", 0.5));
        assertEquals(Kind.SLENDER_PRIEST, raidBoss(TITAN_TIER - 1, "air", 0.0));
        assertEquals(Kind.CARRION_BASTION, raidBoss(TITAN_TIER - 1, "siege", 0.9));
        assertEquals(Kind.BROODMAW_MAGGOT, raidBoss(TITAN_TIER - 1, "ground", 0.5));
        assertEquals(Kind.GRAVE_TITAN, guardian(4, 0.0));
        assertEquals(Kind.SLENDER_PRIEST, guardian(3, 0.99));
    }

    /** Levels follow the day thresholds; rank bands put minibosses first (never underground); weighted picks clamp the roll; elites unlock by tier. */
    @Test
    void spawnRolls() {
        // Day thresholds: up to 14 gives level 1, 15 gives 2, 40 gives 3 and 800 gives 4; a
        // negative day still gives 1.
        assertArrayEquals(new int[]{1, 1, 2, 3, 4}, new int[]{level(-5), level(14), level(15), level(40), level(800)});
        // At level 4 above ground, rolls below 0.015 give a miniboss and rolls up to 0.265 give an
        // elite: bands of 0.015 and 0.25.
        assertEquals(Rank.MINIBOSS, rank(4, false, 0.0149));
        assertEquals(Rank.ELITE, rank(4, false, 0.0151));
        assertEquals(Rank.ELITE, rank(4, false, 0.2649));
        assertEquals(Rank.GRUNT, rank(4, false, 0.2651));
        // Underground the miniboss band is dropped, so the elite band starts at zero.
        assertEquals(Rank.ELITE, rank(4, true, 0.0));
        assertEquals(Rank.GRUNT, rank(4, true, 0.2501));
        assertEquals(Rank.ELITE, rank(1, false, 0.0));
        assertEquals(rank(4, false, 0.01), rank(9, false, 0.01));
        assertEquals(Kind.WHITE_SKELETON, raidGrunt(0.5));
        // Rolls outside 0 to 1 are clamped, so -1 gives the first grunt and 1.0 the last.
        assertEquals(Kind.BLIGHT_ZOMBIE, raidGrunt(-1));
        assertEquals(Kind.GIANT_RAT, raidGrunt(1.0));
        assertEquals(Kind.PALE_WEB_SPIDER, raidElite(1, 0.999));
        assertEquals(Kind.BASTION_TURTLE, raidElite(2, 0.999));
        assertEquals(Kind.CAVALRY_RIDER, raidElite(3, 0.999));
        assertEquals(Kind.BASTION_TURTLE_AT, raidElite(4, 0.999));
        assertEquals(Kind.GIANT_RAT, spawn(Rank.GRUNT, true, 0.0));
        assertEquals(Kind.BLIGHT_ZOMBIE, spawn(Rank.GRUNT, false, 0.0));
        assertEquals(Kind.GRAVE_TITAN, spawn(Rank.BOSS, true, 0.3));
    }
}
