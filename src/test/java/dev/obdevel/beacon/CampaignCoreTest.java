/*
 * Checks the campaign core's pure rules (Rules, TacticalRules, FobRules, RaidTypes, Economy,
 * DefenseConfig, CampaignData) and the encode/decode pairs of its network messages, all without a
 * running game. Each test calls the static rules directly with chosen inputs and compares against
 * fixed expected numbers. CampaignData is built in memory, then saved to a CompoundTag and loaded
 * back. The message test writes every message into one shared FriendlyByteBuf and then reads them
 * back in the same order.
 */
package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** The campaign core's rules: raid numbers and hours, the countdown, code names, the zone, prices, config and messages. */
class CampaignCoreTest {

    /** Waves grow every second tier up to seven; enemies scale with tier, wave, defenders, veterans and hard raids. */
    @Test
    void raidNumbers() {
        assertEquals(3, Rules.waves(0));
        assertEquals(4, Rules.waves(3));
        assertEquals(7, Rules.waves(20));
        // Tier 1, wave 1, one defender, no veterans and no hard raid give the baseline 7; each
        // later case changes one argument from this baseline, so the gap from 7 is that argument's
        // share alone.
        assertEquals(7, Rules.waveEnemies(1, 1, 1, 0, false));
        assertEquals(11, Rules.waveEnemies(1, 1, 2, 0, false), "half as many again for a second defender");
        assertEquals(11, Rules.waveEnemies(1, 1, 1, 0, true));
        assertEquals(9, Rules.waveEnemies(1, 1, 1, 2, false));
        assertEquals(5, Rules.waveEnemies(-3, 0, 0, -1, false), "negative inputs count as none");
        assertEquals(0, Rules.veteranPressure(5, 6));
        assertEquals(2, Rules.veteranPressure(1, 6));
        assertEquals(4, Rules.veteranPressure(0, 40));
        assertEquals(8, Rules.concurrentAttackers(1, 0));
        assertEquals(32, Rules.concurrentAttackers(10, 10));
        assertEquals(10, Rules.raidArdent(3));
        assertEquals(290, Rules.scaledBossHealth(0, 2));
        assertEquals(470, Rules.scaledBossHealth(0, 9), "defenders beyond four add nothing");
        // Zero at 1 and 10 at 2 with the same second and third arguments; at 20 the result is held
        // to 50, half of the 100.
        assertEquals(0, Rules.deathPenalty(1, 2, 100));
        assertEquals(10, Rules.deathPenalty(2, 2, 100));
        assertEquals(50, Rules.deathPenalty(20, 2, 100), "at most half the stake");
        assertEquals(0, Rules.buildingTier(499));
        assertEquals(5, Rules.buildingTier(100_000));
    }

    /** A raid may start 13000..21000 ticks into any day; the warning shows a quarter day before it is due. */
    @Test
    void raidHourAndCountdown() {
        // Both edges, 13000 and 21000, count as raid hour; the cases just outside them pin down
        // that both bounds are inclusive.
        assertFalse(Rules.raidHour(12_999));
        assertTrue(Rules.raidHour(13_000));
        assertTrue(Rules.raidHour(21_000));
        assertFalse(Rules.raidHour(21_001));
        // Day five plus 15000 still counts, so the check works on the time within a day rather
        // than on the absolute tick.
        assertTrue(Rules.raidHour(5 * TacticalRules.DAY + 15_000), "any day, not only the first");
        long interval = Rules.INTERVAL_DAYS * TacticalRules.DAY;
        // With nothing elapsed the wait is the whole interval; with interval - 1000 elapsed only
        // 1000 remains.
        assertEquals(interval, TacticalRules.untilRaid(0, 0, 0));
        assertEquals(1_000, TacticalRules.untilRaid(0, interval - 1_000, 0));
        // Elapsed time past the interval does not produce a negative wait: the answer becomes the
        // third argument, 500.
        assertEquals(500, TacticalRules.untilRaid(2, interval + 99, 500), "overdue waits only for the respite");
        // The warning is on at exactly WARNING_TICKS and off one tick later.
        assertTrue(TacticalRules.raidWarning(TacticalRules.WARNING_TICKS));
        assertFalse(TacticalRules.raidWarning(TacticalRules.WARNING_TICKS + 1));
    }

    /** The seeded hash is stable and order-sensitive; code names come from the word lists and differ by id. */
    @Test
    void hashAndCodeNames() {
        assertEquals(TacticalRules.mix(1, 2, 3), TacticalRules.mix(1, 2, 3));
        assertNotEquals(TacticalRules.mix(1, 2), TacticalRules.mix(2, 1));
        // A trailing zero argument changes the hash, so the number of arguments counts, not just
        // their values.
        assertNotEquals(TacticalRules.mix(1), TacticalRules.mix(1, 0));
        String name = FobRules.codename(7);
        assertEquals(name, FobRules.codename(7));
        // A code name is three space-separated words: "FOB", then a word from FIRST, then one from
        // SECOND.
        String[] words = name.split(" ");
        assertEquals("FOB", words[0]);
        assertTrue(java.util.List.of(TacticalRules.FIRST).contains(words[1]), name);
        assertTrue(java.util.List.of(TacticalRules.SECOND).contains(words[2]), name);
        java.util.Set<String> names = new java.util.HashSet<>();
        // Twenty consecutive ids must yield more than ten distinct names.
        for (long id = 0; id < 20; id++) names.add(FobRules.codename(id));
        assertTrue(names.size() > 10, "code names spread over the lists: " + names);
        // A third argument of 96 stays at scale 0 and 97 moves to scale 1; a very large fourth
        // argument is held at MAX_MAP_SCALE.
        assertEquals(0, TacticalRules.mapScale(0, 0, 96, 0));
        assertEquals(1, TacticalRules.mapScale(0, 0, 97, 0));
        assertEquals(TacticalRules.MAX_MAP_SCALE, TacticalRules.mapScale(0, 0, 0, 100_000));
        // A negative input is where flooring and Java's truncating integer division part ways, so
        // this case pins the flooring.
        assertEquals(-4, TacticalRules.mapCentre(-7, 0), "rounded down, also below zero");
    }

    /** Special raids change the count and cap; anything else is the ordinary raid. */
    @Test
    void raidTypes() {
        assertTrue(RaidTypes.special("siege"));
        assertFalse(RaidTypes.special("normal"));
        assertFalse(RaidTypes.special(null));
        // From a base of 10, swarm gives 15, siege 8 and air the unchanged 10; siege on a base of
        // 0 still gives 1.
        assertEquals(15, RaidTypes.count("swarm", 10));
        assertEquals(8, RaidTypes.count("siege", 10));
        assertEquals(10, RaidTypes.count("air", 10));
        assertEquals(1, RaidTypes.count("siege", 0));
        assertEquals(12, RaidTypes.concurrent("swarm", 8));
        assertEquals(8, RaidTypes.concurrent("air", 8));
    }

    /** The zone spans the radius across, 12 below and 24 above the beacon; nothing is inside without one. */
    @Test
    void zoneBoundsAndSavedCampaign() {
        CampaignData d = new CampaignData();
        assertFalse(d.inside(new BlockPos(0, 64, 0)));
        assertFalse(RaidSpawns.insideZone(d, 0, 0));
        d.beacon = new BlockPos(100, 64, -100);
        // With the beacon at (100, 64, -100), x 132 (+32) is inside and 133 is outside, y 52 (-12)
        // is inside and 51 outside, y 88 (+24) is inside and 89 outside.
        assertTrue(d.inside(new BlockPos(132, 52, -68)));
        assertFalse(d.inside(new BlockPos(133, 64, -100)));
        assertFalse(d.inside(new BlockPos(100, 51, -100)));
        assertTrue(d.inside(new BlockPos(100, 88, -100)));
        assertFalse(d.inside(new BlockPos(100, 89, -100)));
        // The corner offset (-32, -32) is inside while x 67 (-33) is outside, so the zone is a
        // square across x and z.
        assertTrue(RaidSpawns.insideZone(d, 68, -132));
        assertFalse(RaidSpawns.insideZone(d, 67, -100));
        d.raidTier = 2;
        assertEquals(1400, d.maximumHealth());

        // Every field comes back from the saved tag: saving what was loaded gives the same tag.
        UUID raider = UUID.randomUUID();
        // Every field is set away from its default, so a field that is saved but never loaded
        // would change the second save and fail the tag comparison.
        d.phase = "raid";
        d.preparationTicks = 5;
        d.respiteTicks = 77;
        d.raidType = "swarm";
        d.hardRaid = d.introRaid = d.eliteThisWave = d.bossKilled = d.introCompleted = true;
        d.wave = 3;
        d.raidTicks = 900;
        d.health = 321;
        d.raiders.add(raider);
        d.spawnRemaining = 6;
        d.wavePlayers = 2;
        d.eliteLeft = 1;
        d.eliteWaves = 2;
        d.snapshot.put(new BlockPos(1, 2, 3).m_121878_(), net.minecraft.world.level.block.Blocks.f_50075_.m_49966_());
        d.bridges.put(new BlockPos(4, 5, 6).m_121878_(), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
        d.reports.add(new CompoundTag());
        d.chosenMods.add("fog");
        d.activeMods.add("elite");
        d.nextRaidType = "air";
        d.victories = 4;
        d.raidsStarted = 5;
        d.campaignSerial = 2;
        d.rewardTier = 1;
        d.score = 700;
        CompoundTag reward = new CompoundTag();
        reward.m_128405_("n", 1);
        d.rewards.add(reward);
        // Comparing a second save of the loaded copy with the first tag checks all fields at once,
        // without listing each one.
        CompoundTag tag = d.m_7176_(new CompoundTag());
        CampaignData back = CampaignData.load(tag);
        assertEquals(tag, back.m_7176_(new CompoundTag()));
        assertTrue(back.active());
        assertEquals(java.util.Set.of(raider), back.raiders);
        assertEquals(net.minecraft.world.level.block.Blocks.f_50075_, back.snapshot.get(new BlockPos(1, 2, 3).m_121878_()).m_60734_());
        // A string that is not a UUID is appended to the saved raiders list; loading must drop
        // only that entry and keep the valid raider.
        tag.m_128437_("raiders", 8).add(net.minecraft.nbt.StringTag.m_129297_("not-a-uuid"));
        assertEquals(java.util.Set.of(raider), CampaignData.load(tag).raiders, "a broken id is skipped alone");
        // An empty tag loads the defaults: phase "preparation", next raid type "normal", and no
        // installed beacon.
        CampaignData empty = CampaignData.load(new CompoundTag());
        assertEquals("preparation", empty.phase);
        assertEquals("normal", empty.nextRaidType);
        assertFalse(empty.installed());
    }

    /** FOB flares and upgrades have fixed prices; unknown ids are refused and the top Mk has no price. */
    @Test
    void prices() {
        assertEquals(8, Economy.fobFlare("fire"));
        assertEquals(6, Economy.fobFlare("loadout"));
        // Unknown flare and fabrication ids throw IllegalArgumentException instead of returning a
        // price.
        assertThrows(IllegalArgumentException.class, () -> Economy.fobFlare("nuke"));
        assertThrows(IllegalArgumentException.class, () -> Economy.fabrication("castle"));
        assertEquals(24, Economy.fobRepairVillager(9), "levels past the table pay master's price");
        assertEquals("minecraft:leather", Economy.armorSet(0).get(0).id());
        assertEquals("minecraft:netherite_ingot", Economy.armorSet(9).get(1).id());
    }

    /** The switches read their defaults before a config is loaded and their value after; the kit limit is 64 KB. */
    @Test
    void configDefaults() {
        assertTrue(DefenseConfig.on(DefenseConfig.GRAVE_RECOVERY));
        // The config value is static and shared by every test in the JVM, so the finally block
        // restores it even when the assertion fails.
        DefenseConfig.DISPLAY_RACKS.set(false);
        try {
            assertFalse(DefenseConfig.on(DefenseConfig.DISPLAY_RACKS));
        } finally {
            DefenseConfig.DISPLAY_RACKS.set(true);
        }
        assertEquals(64, (int) DefenseConfig.LOADOUT_KIT_LIMIT_KB.getDefault());
        assertEquals(120, (int) DefenseConfig.LOADOUT_COOLDOWN.getDefault());
        assertEquals(0.1, DefenseConfig.ENERGY_CHANCE.getDefault().doubleValue());
        // The supplier form builds the key list only when the assertion fails.
        assertTrue(DefenseConfig.SPEC.getValues().containsKey("loadout.kitLimitKb"), DefenseConfig.SPEC.getValues().keySet()::toString);
    }

    /** Each message reads back what it wrote; menu button ids beyond a byte arrive whole; extra sizes are not read. */
    @Test
    void messageRoundTrips() {
        // All messages share one buffer, so the decodes below must run in exactly the same order
        // as the encodes, each reading on from where the previous one stopped.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // 70000 does not fit in a byte or even an unsigned short, so the id's encoding must carry
        // wider values.
        BeaconNetwork.MenuButton.encode(new BeaconNetwork.MenuButton(3, 70_000), buf);
        BeaconNetwork.Open.encode(new BeaconNetwork.Open("afteraction", "2"), buf);
        CompoundTag state = new CompoundTag();
        state.m_128359_("phase", "raid");
        BeaconNetwork.Sync.encode(new BeaconNetwork.Sync(state), buf);
        BeaconActions.Prompt.encode(new BeaconActions.Prompt("remove_fob", 9L, "FOB Iron Crow"), buf);
        BeaconActions.Answer.encode(new BeaconActions.Answer("remove_fob", 9L, true), buf);
        WeaponPlatform.Interact.encode(new WeaponPlatform.Interact(new BlockPos(-5, 70, 12)), buf);
        // A null tag is written here; it must decode as an empty tag, not as null.
        Hunts.TableState.encode(new Hunts.TableState(null), buf);
        SupportHud.Sync.encode(new SupportHud.Sync(5), buf);
        // Five arrays are written, with two raiders and two scales.
        new RaidTypes.Marks(new int[] {1, 2}, new int[] {2}, new int[] {7}, new int[] {31}, new float[] {1.5f, 9f}).encode(buf);

        assertEquals(new BeaconNetwork.MenuButton(3, 70_000), BeaconNetwork.MenuButton.decode(buf));
        assertEquals(new BeaconNetwork.Open("afteraction", "2"), BeaconNetwork.Open.decode(buf));
        assertEquals("raid", BeaconNetwork.Sync.decode(buf).state().m_128461_("phase"));
        assertEquals(new BeaconActions.Prompt("remove_fob", 9L, "FOB Iron Crow"), BeaconActions.Prompt.decode(buf));
        assertEquals(new BeaconActions.Answer("remove_fob", 9L, true), BeaconActions.Answer.decode(buf));
        assertEquals(new BlockPos(-5, 70, 12), WeaponPlatform.Interact.decode(buf).pos());
        assertTrue(Hunts.TableState.decode(buf).state().m_128456_(), "a missing tag reads as an empty one");
        assertEquals(5, SupportHud.Sync.decode(buf).fire());
        RaidTypes.Marks marks = RaidTypes.Marks.decode(buf);
        assertArrayEquals(new int[] {1, 2}, marks.raiders());
        assertArrayEquals(new int[] {31}, marks.codes());
        // Although two scales were written, only one is read back.
        assertArrayEquals(new float[] {1.5f}, marks.scales(), "at most one size per elite");
    }
}
