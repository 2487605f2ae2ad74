package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod's mixins as the host applies them, through the refmap, on each side. */
class MixinJobsTest {

    /** On the client every mixin target loads with its mixins (accessors through the refmap), and a frame draws both hands outside the cinematic. */
    @Test
    void clientMixinsApplyAndActOnAFrame() {
        Session s = Start.boot(true);
        assertTrue(s.bootLog().contains("mixins applied for the CLIENT side: [eternal_defense.mixins.json]"), s.bootLog().toString());
        assertEquals(List.of("every mixin target is loaded (see Mixin's log above for each)"), s.run("mixins"));
        // The camera mixin leaves the camera at the player's eyes and the hand mixin lets both hands draw.
        assertEquals(List.of("camera at (0.5, 65.52999997138977, 0.5); hands drawn: 2"), s.run("frame"));
    }

    /** On the dedicated server the server-side mixins apply; without mixins the audit is refused. */
    @Test
    void serverMixinsAndNone() {
        Session s = Start.boot(false);
        assertTrue(s.bootLog().contains("mixins applied for the SERVER side: [eternal_defense.mixins.json]"), s.bootLog().toString());
        assertEquals(List.of("every mixin target is loaded (see Mixin's log above for each)"), s.run("mixins"));
        assertEquals(List.of("no client attached (start with --client)"), s.run("frame"));
        Session none = Start.boot(false, false);
        assertEquals(List.of("mixins are not applied in this game"), none.run("mixins"));
    }
}
