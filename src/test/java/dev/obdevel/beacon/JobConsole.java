package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A booted client game with a planted beacon, driven by console lines, for the kitchen, hub and loadout job tests. */
final class JobConsole {
    final Session s;

    /** Boots a client game and plants the beacon at 0 64 0. */
    JobConsole() {
        s = Start.boot(true);
        // Planting needs the confirmation screen answered.
        run("give eternal_defense:beacon", "use 0 64 0", "press gui.yes");
    }

    /** Runs the lines; answers everything they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String l : lines) out.addAll(s.run(l));
        return out;
    }

    /** Whether a printed line contains the text. */
    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /** The inventory index of the first stack of the item, read from the inv verb; -1 with none. */
    int slotOf(String id) {
        // An inv line reads " 12: 3 id" or "*12: 3 id"; the first character marks the selected
        // slot.
        Pattern p = Pattern.compile("^[ *](\\d+): \\d+ " + Pattern.quote(id) + "$");
        for (String l : s.run("inv")) {
            Matcher m = p.matcher(l);
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        return -1;
    }

    /** The menu index of the item's inventory slot, in a menu whose player slots start at {@code start} (rows, then hotbar). */
    int menuSlot(int start, String id) {
        int i = slotOf(id);
        assertTrue(i >= 0, id + " not carried");
        // Hotbar slots follow the three rows: with start 54, hotbar slot 3 gives 84 and inventory
        // slot 9 gives 54.
        return i < 9 ? start + 27 + i : start + i - 9;
    }

    /** Holds an empty hotbar slot. */
    void emptyHand() {
        List<String> inv = s.run("inv");
        for (int i = 0; i < 9; i++) {
            String at = i + ": ";
            // The selection mark is skipped; a slot no line lists is empty.
            if (inv.stream().noneMatch(l -> l.length() > 1 && l.substring(1).startsWith(at))) {
                s.run("select " + i);
                return;
            }
        }
        // Failing is better than selecting a slot that still holds something.
        throw new AssertionError("no empty hotbar slot: " + inv);
    }
}
