/*
 * Computes crafting input counts for an ammo batch from its round count. Ammo ids matching a
 * special word use plain per-lot counts instead of the regular formulas.
 */
package dev.obdevel.beacon;

import java.util.List;
import java.util.Locale;

public final class AmmoInputs {
    private AmmoInputs() {}

    static final List<String> SPECIAL = List.of("flare", "bean_bag", "pepperball", "water", "medkit");
    static final int CASE_ROUNDS = 8;
    static final int PROPELLANT_ROUNDS = 16;
    static final int PROPELLANT_FACTOR = 2;
    static final int CASE_NUMERATOR = 6;
    static final int CASE_DENOMINATOR = 5;
    static final int EXPLOSIVE_FACTOR = 3;

    public static boolean special(String ammoId) {
        String path = ammoId == null ? "" : ammoId.toLowerCase(Locale.ROOT);
        int colon = path.indexOf(':');
        if (colon >= 0) path = path.substring(colon + 1);
        // The match is a substring test on the part after the colon, so "x:big_flare_round" counts
        // as special.
        for (String word : SPECIAL) if (path.contains(word)) return true;
        return false;
    }

    public static int casings(int batch, String ammoId) {
        return special(ammoId) ? lots(batch, CASE_ROUNDS) : casings(batch);
    }

    public static int propellant(int batch, String ammoId) {
        return special(ammoId) ? lots(batch, PROPELLANT_ROUNDS) : propellant(batch);
    }

    static int lots(int batch, int per) {
        // Ceiling division with batch clamped to at least 1: batch 20, per 8 gives (20+7)/8 = 3
        // lots, and batch 0 gives 1.
        return Math.max(1, (Math.max(1, batch) + per - 1) / per);
    }

    public static int casings(int batch) {
        int n = lots(batch, CASE_ROUNDS);
        // The lot count is scaled by 6/5 and rounded up: 3 lots gives (18+4)/5 = 4 casings.
        return (n * CASE_NUMERATOR + CASE_DENOMINATOR - 1) / CASE_DENOMINATOR;
    }

    public static int explosive(int count) {
        return count * EXPLOSIVE_FACTOR;
    }

    public static int propellant(int batch) {
        // For example, batch 20 gives 2 lots, times 2, for 4 propellant.
        return lots(batch, PROPELLANT_ROUNDS) * PROPELLANT_FACTOR;
    }

}
