package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The client side of the mod: its registrations at boot and one rendered frame with a placement item held. */
class ClientJobsTest {

    /** The model layers and every entity and block entity renderer are made; frames aimed at nothing, and with the beacon and a FOB beacon in hand, draw without a failure. */
    @Test
    void registeredAndDrawn() {
        Session s = Start.boot(true);
        // [1-9]\d* rejects a count of zero, so booting with no layers or renderers fails.
        assertTrue(s.bootLog().stream().anyMatch(l -> l.matches("client: [1-9]\\d* model layers, [1-9]\\d* renderers")),
                s.bootLog().toString());
        assertFalse(s.bootLog().stream().anyMatch(l -> l.contains("FAILED")), s.bootLog().toString());
        // Compared as exact strings. Holding a placement item and aiming at a block must not
        // change the camera line or the two drawn hands.
        assertEquals(List.of("camera at (0.5, 65.52999997138977, 0.5); hands drawn: 2"), s.run("frame"));
        s.run("give eternal_defense:beacon");
        assertEquals(List.of("camera at (0.5, 65.52999997138977, 0.5); hands drawn: 2"), s.run("frame 2 63 2"));
        s.run("give eternal_defense:fob_beacon");
        assertEquals(List.of("camera at (0.5, 65.52999997138977, 0.5); hands drawn: 2"), s.run("frame 9 63 9"));
    }
}
