package dev.obdevel.beacon;

import host.Session;
import host.Start;

import java.util.List;

/** The FOB tests' world: a client game with the defense beacon planted, villages, planted FOBs. */
final class FobTestWorld {
    private FobTestWorld() {}

    /** A client game whose defense beacon stands at 5 63 5, confirmed on its prompt. */
    static Session withBeacon() {
        Session s = Start.boot(true);
        run(s, "give eternal_defense:beacon", "use 5 63 5", "press gui.yes");
        return s;
    }

    /** Runs the lines in order; answers what the last one printed. */
    static List<String> run(Session s, String... lines) {
        List<String> out = List.of();
        for (String line : lines) out = s.run(line);
        return out;
    }

    /** A village around x 64 z: three beds, three job sites and three villagers; the player stands at its south edge. */
    static void village(Session s, int x, int z) {
        run(s, "setblock " + (x - 2) + " 64 " + (z - 2) + " red_bed", "setblock " + x + " 64 " + (z - 2) + " red_bed",
                "setblock " + (x + 2) + " 64 " + (z - 2) + " red_bed", "setblock " + (x - 2) + " 64 " + (z + 2) + " lectern",
                "setblock " + x + " 64 " + (z + 2) + " composter", "setblock " + (x + 2) + " 64 " + (z + 2) + " barrel",
                "summon villager " + (x - 1) + " 64 " + z, "summon villager " + x + " 64 " + z,
                "summon villager " + (x + 1) + " 64 " + z, "tp " + x + " 64 " + (z - 4));
    }

    /** Plants a FOB Beacon at x 63 z in the village there; answers its codename (from the latest "planted" announcement). */
    static String plant(Session s, int x, int z) {
        village(s, x, z);
        run(s, "give eternal_defense:fob_beacon", "use " + x + " 63 " + z);
        String prefix = "[FOB] gui.eternal_defense.fob.planted Dev ";
        List<String> said = s.messages();
        for (int i = said.size() - 1; i >= 0; i--) {
            String m = said.get(i);
            if (m.startsWith(prefix) && m.endsWith(" 3")) return m.substring(prefix.length(), m.length() - 2);
        }
        throw new AssertionError("no FOB planted: " + said);
    }

    /** The shown screen's text as one string (the screen wraps long lines). */
    static String screen(Session s) {
        return String.join("", s.screen());
    }
}
