/*
 * Checks the pure rules behind loadout coins, the print sequence and meals by calling
 * LoadoutRules, MealRules and MealData directly on hand-built tags and numbers, with no game
 * running. The kit helper builds the tag lists that pack, unpack and the limit checks take. The
 * timeline test follows one fixed Timeline through its phases, doors and walking path.
 */
package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

/** The kit in a coin and its limits, the print's order of refusals and timeline, and the Mess Hall's meal tiers. */
class KitchenLoadoutTest {

    /** A kit of item tags at the given slots, the rest empty. */
    private static List<CompoundTag> kit(int... filled) {
        // Every slot starts as an empty tag, so the list always has LoadoutRules.KIT entries; an
        // index in filled at or beyond KIT makes get throw.
        List<CompoundTag> tags = new ArrayList<>();
        for (int i = 0; i < LoadoutRules.KIT; i++) tags.add(new CompoundTag());
        for (int i : filled) {
            tags.get(i).m_128359_("id", "minecraft:iron_sword");
            tags.get(i).m_128344_("Count", (byte) 1);
        }
        return tags;
    }

    /** Packing keeps every slot in place; a coin without a kit (or with more slots than a kit) unpacks to exactly 14. */
    @Test
    void kitRoundTrip() {
        // Slots 0, 5 and 13 are the first, a middle and the last slot, so a round trip that
        // shifted or dropped entries would fail; kitItems counts the three filled ones.
        List<CompoundTag> tags = kit(0, 5, 13);
        CompoundTag coin = LoadoutRules.pack(tags);
        assertEquals(tags, LoadoutRules.unpack(coin));
        assertEquals(3, LoadoutRules.kitItems(coin));
        // Changing the source list after packing must not reach the coin.
        tags.get(0).m_128359_("id", "minecraft:stick");
        assertEquals("minecraft:iron_sword", LoadoutRules.unpack(coin).get(0).m_128461_("id"), "the coin keeps its own copy");
        List<CompoundTag> none = LoadoutRules.unpack(null);
        assertEquals(LoadoutRules.KIT, none.size());
        assertTrue(none.stream().allMatch(CompoundTag::m_128456_));
        // Twenty entries are more than a kit holds, yet unpack still answers KIT slots.
        ListTag long_ = new ListTag();
        for (int i = 0; i < 20; i++) long_.add(new CompoundTag());
        CompoundTag big = new CompoundTag();
        big.m_128365_(LoadoutRules.KEY, long_);
        assertEquals(LoadoutRules.KIT, LoadoutRules.unpack(big).size());
    }

    /** An empty kit and one past the byte limit are refused; shelf slots take any kit coin or exactly their kind. */
    @Test
    void kitLimits() {
        // With a limit of 65,536 bytes, the empty kit is refused for being empty, not for its
        // size.
        assertEquals("empty", LoadoutRules.kitProblem(kit(), 65_536));
        List<CompoundTag> one = kit(2);
        // The packed size is the smallest limit that passes: a limit equal to it gives null and
        // one byte less gives too_big, so the check is inclusive.
        int size = LoadoutRules.bytes(LoadoutRules.pack(one));
        assertNull(LoadoutRules.kitProblem(one, size));
        assertEquals("too_big", LoadoutRules.kitProblem(one, size - 1));
        assertEquals(0, LoadoutRules.bytes(null));
        CompoundTag coin = LoadoutRules.pack(one);
        // A null first argument takes any coin that packs a kit.
        assertTrue(LoadoutRules.accepts(null, coin));
        assertFalse(LoadoutRules.accepts(null, new CompoundTag()), "a blank coin holds no kit");
        // Kits filled at different slots differ, so a slot packed from kit(2) refuses the coin
        // made from kit(3).
        assertTrue(LoadoutRules.accepts(LoadoutRules.pack(kit(2)), coin));
        assertFalse(LoadoutRules.accepts(LoadoutRules.pack(kit(3)), coin));
    }

    /** The coin comes from the slot, then the hand, then a hub; the machine is asked before the player; swap causes in order. */
    @Test
    void printRefusalsInOrder() {
        // A first argument of 1 picks SLOT whatever the two flags say; with 0, the hand flag picks
        // HAND before the hub flag picks HUB, and with all absent the answer is NONE.
        assertEquals(LoadoutRules.CoinSource.SLOT, LoadoutRules.source(1, true, true));
        assertEquals(LoadoutRules.CoinSource.HAND, LoadoutRules.source(0, true, true));
        assertEquals(LoadoutRules.CoinSource.HUB, LoadoutRules.source(0, false, true));
        assertEquals(LoadoutRules.CoinSource.NONE, LoadoutRules.source(0, false, false));
        UUID machine = UUID.randomUUID(), player = UUID.randomUUID();
        Map<UUID, Object> byMachine = new HashMap<>(), byPlayer = new HashMap<>();
        // Empty maps mean nothing is locked, so the print may start.
        assertNull(LoadoutRules.lockProblem(byMachine, byPlayer, machine, player));
        byPlayer.put(player, 1);
        assertEquals("already", LoadoutRules.lockProblem(byMachine, byPlayer, machine, player));
        // With both the machine and the player locked, busy wins over already, so the machine's
        // map is checked first.
        byMachine.put(machine, 1);
        assertEquals("busy", LoadoutRules.lockProblem(byMachine, byPlayer, machine, player));
        // Causes come out in a fixed order as more flags are true: all false gives logout, two
        // true gives dimension, four give no_coin, five give no_room and six give null.
        assertEquals("logout", LoadoutRules.swapProblem(false, false, false, false, false, false));
        assertEquals("dimension", LoadoutRules.swapProblem(true, true, false, false, false, false));
        assertEquals("no_coin", LoadoutRules.swapProblem(true, true, true, true, false, false));
        assertEquals("no_room", LoadoutRules.swapProblem(true, true, true, true, true, false));
        assertNull(LoadoutRules.swapProblem(true, true, true, true, true, true));
        assertEquals(1, LoadoutRules.secondsLeft(101, 100), "rounded up");
        assertEquals(0, LoadoutRules.secondsLeft(100, 100));
        // readyAt(500, 120) and secondsLeft at the same tick 500 undo each other and give back
        // 120.
        assertEquals(120, LoadoutRules.secondsLeft(LoadoutRules.readyAt(500, 120), 500));
    }

    /** The print runs entry, cycle, exit, close; the player is held until the doors start to close and walks the path. */
    @Test
    void printTimeline() {
        // These arguments give a 20-tick entry, a 1-tick exit walk and the swap at tick 60; the
        // phase checks below trace the boundaries.
        LoadoutRules.Timeline tl = LoadoutRules.timeline(2.0, 0.01);
        assertEquals(20, tl.entry());
        assertEquals(1, tl.exitWalk(), "every walk takes at least a tick");
        assertEquals(60, tl.swapTick());
        assertEquals(LoadoutRules.Phase.DONE, tl.phase(-1));
        assertEquals(LoadoutRules.Phase.ENTRY, tl.phase(19));
        assertEquals(LoadoutRules.Phase.CYCLE, tl.phase(20));
        // The one-tick exit walk fills only tick 100; close runs from 101 until DONE at 113.
        assertEquals(LoadoutRules.Phase.EXIT, tl.phase(100));
        assertEquals(LoadoutRules.Phase.CLOSE, tl.phase(101));
        assertEquals(LoadoutRules.Phase.DONE, tl.phase(113));
        // Holding ends exactly where CLOSE starts: true at 100, false at 101.
        assertTrue(tl.holding(100));
        assertFalse(tl.holding(101));
        assertEquals(LoadoutModel.DOOR_OPEN, tl.door(16), "open once the first 16 ticks of the walk are past");
        assertEquals(0f, tl.door(113));
        double[] from = {0, 0, 0}, stand = {2, 0, 0}, exit = {2, 0, -1};
        // Tick 10 is half of the 20-tick entry, so the player is halfway from from to stand, at x
        // = 1.
        assertArrayEquals(new double[] {1, 0, 0}, LoadoutRules.position(tl, 10, from, stand, exit), 1e-9);
        // At the swap tick the player is on stand; at tick 200, long after DONE, the player is at
        // exit.
        assertArrayEquals(stand, LoadoutRules.position(tl, 60, from, stand, exit), 1e-9);
        assertArrayEquals(exit, LoadoutRules.position(tl, 200, from, stand, exit), 1e-9);
        // wrap maps angles into [-180, 180): 190 becomes -170, and 180 itself becomes -180.
        assertEquals(-170f, LoadoutRules.wrap(190f));
        assertEquals(-180f, LoadoutRules.wrap(180f));
        // With nothing blocked the path is clear; blocking only x above 0.95 still fails it, so
        // points near the end of the segment are tested.
        assertTrue(LoadoutRules.clear(new double[] {0, 0, 0}, new double[] {1, 0, 0}, p -> false));
        assertFalse(LoadoutRules.clear(new double[] {0, 0, 0}, new double[] {1, 0, 0}, p -> p[0] > 0.95));
    }

    /** Mess Hall Mk I..IV link 1..4 pots, stews from Mk III; a saved meal drops unknown and repeated effects and keeps to its limits. */
    @Test
    void mealTiersAndSavedMeals() {
        // Arguments 0 and 9 both give the one-pot tier without stews; 3 is the first tier asserted
        // with stews.
        assertEquals(new MealRules.Tier(1, 1, false), MealRules.tier(0));
        assertEquals(new MealRules.Tier(2, 2, false), MealRules.tier(2));
        assertEquals(new MealRules.Tier(3, 3, true), MealRules.tier(3));
        assertEquals(new MealRules.Tier(1, 1, false), MealRules.tier(9));
        // A sandwich carries two effects and a stew three, the caps load applies below.
        assertEquals(2, MealRules.effects(false));
        assertEquals(3, MealRules.effects(true));
        assertNull(MealRules.Effect.of("flying"));
        assertEquals(MealRules.Effect.STURDY, MealRules.Effect.of("sturdy"));

        // Starts from a saved one-bonus sandwich and appends four raw entries at level 9.
        CompoundTag n = new MealData(List.of(new MealData.Bonus(MealRules.Effect.MENDING, 1)), 600, false).save();
        ListTag bonuses = n.m_128437_("Bonuses", 10);
        for (String id : new String[] {"flying", "mending", "sturdy", "hearty"}) {
            CompoundTag b = new CompoundTag();
            b.m_128359_("Effect", id);
            b.m_128405_("Level", 9);
            bonuses.add(b);
        }
        // flying is unknown and dropped, the second mending repeats the first and is dropped,
        // sturdy's 9 becomes 4, and hearty is cut by the two-effect cap.
        MealData meal = MealData.load(n);
        assertEquals(List.of(new MealData.Bonus(MealRules.Effect.MENDING, 1), new MealData.Bonus(MealRules.Effect.STURDY, 4)),
                meal.bonuses(), "two effects for a sandwich, levels capped at V");
        assertEquals(600, meal.duration());
        // Marking the same tag a stew raises the cap to three, so hearty now stays, and the
        // oversized duration is clamped to MealRules.DURATION.
        n.m_128379_("Stew", true);
        n.m_128405_("Duration", 1_000_000);
        MealData stew = MealData.load(n);
        assertEquals(3, stew.bonuses().size());
        assertEquals(MealRules.DURATION, stew.duration());
        // A tag with only an empty bonus list and none of the other saved fields does not load at
        // all.
        CompoundTag unknown = new CompoundTag();
        unknown.m_128365_("Bonuses", new ListTag());
        assertNull(MealData.load(unknown));
    }
}
