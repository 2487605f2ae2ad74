/*
 * Keeps a fixed table of optional raid modifiers, each carrying a payout bonus and a drop bonus in
 * percent, plus helpers that sum those bonuses, scale counts and test which modifiers are live.
 * Players toggle choices into chosenMods during the preparation phase while near the beacon. begin
 * then copies them into activeMods and clears the choices, so on only reports a modifier during
 * the raid phase once begin has run. The same toggle path switches the next raid type when the id
 * carries a "special:" prefix.
 */
package dev.obdevel.beacon;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

final class RaidModifiers {
    private RaidModifiers() {}

    /**
     * payout and drops are percentages that payoutPercent and dropPercent add together.
     */
    record Mod(String id, int payout, int drops) {}

    static final List<Mod> MODS = List.of(
            new Mod("reinforcements", 20, 8),
            new Mod("elite_cadre", 15, 9),
            new Mod("hardened", 15, 8),
            new Mod("forced_march", 10, 6),
            new Mod("fog_of_war", 10, 5),
            new Mod("exposed_beacon", 15, 6));
    static final int SPECIAL_DROPS = 8;
    static final double REINFORCEMENTS = 1.3, HARDENED_HEALTH = .35, FORCED_MARCH_SPEED = .2, EXPOSED_BEACON = 1.5;
    static final int ELITE_CADRE = 1;

    /**
     * Linear search that returns null for an unknown id; the summing methods skip such ids and
     * flip rejects them.
     */
    static Mod of(String id) {
        for (Mod m : MODS) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * Unknown ids add nothing, so reinforcements plus hardened gives 20 + 15 = 35, and an empty
     * collection gives 0.
     */
    static int payoutPercent(Collection<String> mods) {
        int p = 0;
        for (String id : mods) {
            Mod m = of(id);
            if (m != null) p += m.payout;
        }
        return p;
    }

    static int dropPercent(Collection<String> mods, String raidType) {
        // Special raid types start at SPECIAL_DROPS before any modifier drops are added.
        int p = RaidTypes.special(raidType) ? SPECIAL_DROPS : 0;
        for (String id : mods) {
            Mod m = of(id);
            if (m != null) p += m.drops;
        }
        return p;
    }

    static int raised(int count, int percent) {
        // Rounds up: raised(10, 35) is ceil(13.5) = 14, and a zero or negative percent returns
        // count unchanged.
        return percent <= 0 ? count : (int) Math.ceil(count * (1D + percent / 100D));
    }

    static int attackers(int ordinary, String type, Collection<String> mods) {
        int n = RaidTypes.count(type, ordinary);
        // Rounds up, so 7 attackers with reinforcements become ceil(9.1) = 10.
        return mods.contains("reinforcements") ? (int) Math.ceil(n * REINFORCEMENTS) : n;
    }

    static double elites(int wave, Collection<String> mods) {
        return Elites.perWave(wave) + (mods.contains("elite_cadre") ? ELITE_CADRE : 0);
    }

    static boolean on(CampaignData d, String id) {
        return d.phase.equals("raid") && d.activeMods.contains(id);
    }

    static String toggle(ServerPlayer p, String id) {
        CampaignData d = CampaignData.get(p.f_8924_.m_129783_());
        if (!d.installed() || !ObdeVel.near(p, d) || !d.phase.equals("preparation"))
            return "Choose raid modifiers near the beacon between raids.";
        if (!d.introCompleted) return "Finish the introductory raid first.";
        // "special:<type>" selects the next raid type instead of a modifier
        if (id.startsWith("special:")) {
            String type = id.substring("special:".length());
            if (!RaidTypes.special(type) && !type.equals("normal")) return "Unknown special raid.";
            // Choosing the type that is already selected resets it to normal.
            d.nextRaidType = d.nextRaidType.equals(type) ? "normal" : type;
            d.m_77762_();
            BeaconNetwork.announceOthers(p, "next_raid", 0, 0, d.nextRaidType, "");
            return d.nextRaidType.equals("normal")
                    ? "Next raid: ordinary." : "Next raid: " + RaidTypes.name(type).getString() + ".";
        }
        return flip(d, id);
    }

    static String flip(CampaignData d, String id) {
        if (of(id) == null) return "Unknown raid modifier.";
        // remove returns false when the id is absent, so one call either removes it or adds it.
        if (!d.chosenMods.remove(id)) d.chosenMods.add(id);
        d.m_77762_();
        return "Next raid: payout +" + payoutPercent(d.chosenMods) + "%, Ardent from raid mobs +"
                + dropPercent(d.chosenMods, d.nextRaidType) + "%.";
    }

    static void begin(CampaignData d) {
        d.activeMods.clear();
        // Copying before clearing means the choices apply only to the raid being started.
        d.activeMods.addAll(d.chosenMods);
        d.chosenMods.clear();
        d.m_77762_();
    }
}
