package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** TaCZ's interact key on a weapon platform station: the client sends the station's interact message, which opens its screen. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class PlatformKeyJobsTest {

    /**
     * One game is shared by both tests, so each leaves slot 8 selected and no screen open.
     */
    private Session s;

    /** A client game with a planted beacon and a weapon platform at 3 63 3 in its base zone, its parts around it. */
    @BeforeAll
    void placeStation() {
        s = Start.boot(true);
        for (String line : List.of("give eternal_defense:beacon", "use 0 63 0", "press yes",
                "give eternal_defense:weapon_platform", "use 3 63 3")) {
            s.run(line);
        }
        // The station takes its base cell and a part cell above it; the key test aims at the part.
        assertEquals(List.of("3 63 3: eternal_defense:weapon_platform"), s.run("block 3 63 3"));
        assertEquals(List.of("3 64 3: eternal_defense:structure_part with PartEntity"), s.run("block 3 64 3"));
    }

    /**
     * Aimed at a cell of the station with an empty hand, the interact key sends the aimed cell to the server, and the
     * station's use opens the platform's screen.
     */
    @Test
    void interactKeySendsToServer() {
        // Slot 8 is selected so the key is pressed with an empty hand.
        s.run("select 8");
        s.run("look 3 64 3");
        assertEquals(List.of("pressed key key.tacz.interact.desc",
                "to the server: Interact[pos=BlockPos{x=3, y=64, z=3}]", "[screen PlatformScreen]"),
                s.run("key key.tacz.interact.desc").subList(0, 3));
        // Closed so the shared game has no screen open for the other test.
        s.run("close");
    }

    /** Nothing is sent when aimed at another block, or when a gun in the main hand leaves the key to TaCZ. */
    @Test
    void keyNotForwarded() {
        s.run("select 8");
        s.run("look 0 63 0");
        assertEquals(List.of("pressed key key.tacz.interact.desc"), s.run("key interact.desc"));
        // The gun goes into the selected hand, so the next press, aimed at the station itself, is
        // left to TaCZ.
        s.run("give tacz:modern_kinetic_gun");
        s.run("look 3 63 3");
        assertEquals(List.of("pressed key key.tacz.interact.desc"), s.run("key interact.desc"));
        // Back to slot 8 so the other test, run in the same game, starts with an empty hand.
        s.run("select 8");
    }
}
