package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import host.Session;
import host.Start;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/** Through the start: a zone block with no beacon, a gate with no room, and paying all or nothing. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.MethodName.class)
class ZonePaymentTest {

    /**
     * Tests run in method-name order on one shared game, so held items and placed blocks carry
     * over from earlier tests.
     */
    private Session game;
    /** What placing a zone block printed before any beacon stood. */
    private List<String> beforeBeacon;

    /** Boots with a client, tries a zone block with no beacon, then plants the beacon at 0 63 0. */
    @BeforeAll
    void boot() {
        game = Start.boot(true);
        game.run("give eternal_defense:drink_station");
        // Kept for a later test, since the beacon is planted right after.
        beforeBeacon = game.run("use 3 63 3 up");
        game.run("give eternal_defense:beacon");
        game.run("use 0 63 0 up");
        // Planting waits on a yes to the confirmation; without it later zone blocks would have no
        // beacon.
        assertTrue(String.join("\n", game.run("press gui.yes")).contains("beacon.planted"));
    }

    /** Runs lines and answers all they printed as one text. */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each printed line ends with a newline, so contains checks can match across lines.
        for (String l : lines) game.run(l).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /** A zone block is refused while no beacon stands; a gate on a rail is refused when a frame cell is taken. */
    @Test
    void zoneAndGateRefusals() {
        assertTrue(beforeBeacon.contains("[chat] gui.eternal_defense.base.zone.no_beacon"), beforeBeacon::toString);
        // Facing north, the frame reaches three cells east of the anchor, which stands one west of the rail.
        run("setblock 10 63 10 minecraft:rail", "setblock 12 63 10 minecraft:iron_block", "give eternal_defense:receiving_gate");
        assertTrue(run("use 10 63 10 up").contains("[chat] gui.eternal_defense.gate.refused.no_room"));
        // Air at the anchor shows nothing was placed.
        assertTrue(run("block 9 63 10").contains("minecraft:air"));
    }

    /** An upgrade one Ardent Energy short takes nothing and changes nothing; the full price is taken whole. */
    @Test
    void paymentAllOrNothing() {
        run("give eternal_defense:drink_station", "use 3 63 -3 up", "useblock 3 63 -3");
        // 15 is one short, so the price is 16; the block stays unupgraded and all 15 are kept.
        String shortBy1 = run("give eternal_defense:ardent_energy 15", "button 3", "block 3 63 -3", "inv");
        assertTrue(shortBy1.contains("3 63 -3: eternal_defense:drink_station with"), shortBy1);
        assertTrue(shortBy1.contains("15 eternal_defense:ardent_energy"), shortBy1);
        String paid = run("give eternal_defense:ardent_energy 3", "button 3", "block 3 63 -3", "inv");
        // 15 + 3 = 18 held, 16 taken, 2 left.
        assertTrue(paid.contains("3 63 -3: eternal_defense:drink_station_ii"), paid);
        assertTrue(paid.contains(": 2 eternal_defense:ardent_energy"), paid);
    }

    /** A short coin fee names what is missing, counting what is held, and takes nothing. */
    @Test
    void shortFeeNamesWhatIsMissing() {
        run("give eternal_defense:loadout_station", "use -4 63 -4 up", "give eternal_defense:ardent_energy 1", "useblock -4 63 -4");
        run("shift 86");
        String missing = run("give eternal_defense:reinforced_plating 3", "button 0", "inv");
        // The fee needs 4 plates and 3 are held, so 1 is named missing and all 3 stay.
        assertTrue(missing.contains("[chat] Missing: 1 item.eternal_defense.reinforced_plating"), missing);
        assertTrue(missing.contains(": 3 eternal_defense:reinforced_plating"), missing);
    }
}
