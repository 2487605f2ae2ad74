package dev.obdevel.beacon;

import it.unimi.dsi.fastutil.longs.Long2ObjectMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The raid's record: who paid, who did the killing, where the walls were hit, and which approaches the
 *  raiders got stuck on — gathered live and filed as one report per finished raid. */
final class AfterAction {

    private AfterAction() {}

    // --- recording constants ------------------------------------------------

    /** How many filed reports survive. */
    static final int KEEP = 5;
    /** How many recent records the avoided wedges are learned from. */
    static final int LEARN_FROM = 3;
    /** How many stuck raiders a wedge needs before it is avoided. */
    static final int STUCK_TO_AVOID = 2;
    /** A broken block weighs this much more than a blow in the heat map. */
    static final int BREAK_HEAT = 4;
    /** Hot spots listed in a report. */
    static final int HOT_SPOTS = 3;
    /** Minimum Chebyshev distance in cells between two hot spots. */
    static final int HOT_GAP = 5;
    /** Share of the maximum health lost (in percent) that counts as a hurt beacon. */
    static final int HURT_PERCENT = 25;

    // --- awards deal off these ---------------------------------------------

    /** Kills needed before zero turret kills is worth advice. */
    static final int KILLS_TO_JUDGE = 10;
    /** From this raid tier on, a raid with no support calls gets the support advice. */
    static final int SUPPORT_FROM_TIER = 2;

    /** The eight sides in compass order: north is -Z. */
    static final String[] SIDES = {
            "north", "north_east", "east", "south_east",
            "south", "south_west", "west", "north_west"
    };

    // --- the recorder --------------------------------------------------------

    /** Per-raider tags the recorder writes and reads back. */
    static final String WEDGE = "eternalAarWedge";
    static final String SPAWN_TICK = "eternalAarTick";
    static final String IN = "eternalAarIn";
    /** Set once a raider got stuck before reaching the zone. */
    static final String STUCK = "eternalAarStuck";
    /** The last credit a hit on this raider carried; a kill without a credit of its own falls back to it. */
    static final String CREDIT = "eternalAarCredit";

    /** The side a horizontal direction from the beacon falls on; `centre` for right on top of it. */
    static String side(double dx, double dz) {
        // Anything within 2 blocks horizontally of the beacon (squared distance under 4) has no
        // meaningful direction, so it is reported as the centre.
        if (dx * dx + dz * dz < 4) return "centre";
        // atan2 is given (dx, -dz), so 0° points to -Z (north) and the angle grows clockwise
        // through east (+X). For example, dx=1, dz=0 gives 90°, which is "east".
        double a = Math.toDegrees(Math.atan2(dx, -dz));
        if (a < 0) a += 360;
        // Each side covers 45° centred on its compass point, so 22.5° rounds to index 1
        // (north_east). Angles from 337.5° round to 8, and the modulo folds that back to north.
        return SIDES[(int) Math.round(a / 45) % 8];
    }

    /** The side index 0..7 for a direction, or -1 at the centre. */
    static int sideIndex(double dx, double dz) {
        String s = side(dx, dz);
        for (int i = 0; i < SIDES.length; i++) if (SIDES[i].equals(s)) return i;
        return -1;
    }

    /** The side a spawn wedge attacks from (centre of its 30°). */
    static String wedgeSide(int wedge) {
        // There are twelve wedges of 30° (π/6) each. Wedge 0's centre is at 15°, measured from +X
        // towards +Z, so the cosine goes in as dx and the sine as dz. The 100-block length keeps
        // the point well clear of the centre cut-off.
        double a = (wedge + 0.5) * (Math.PI / 6);
        return side(Math.cos(a) * 100.0, Math.sin(a) * 100.0);
    }

    /** A column's cell index inside the per-column maps, row-major from the north-west corner; -1 outside. */
    static int cell(int dx, int dz, int radius) {
        // Columns outside the square of the given radius get -1. Every caller must skip negative
        // cells before indexing an array.
        if (Math.abs(dx) > radius || Math.abs(dz) > radius) return -1;
        // Row-major order with width 2r+1. For example, with radius 2 the width is 5, and dx=-2,
        // dz=-2 is cell 0 (north-west corner). The beacon column (0,0) is cell 12, and (2,2) is
        // cell 24.
        return (dz + radius) * (radius * 2 + 1) + dx + radius;
    }

    /** Heat of a column: blows plus breaks weighted by BREAK_HEAT. */
    static int heat(int blows, int breaks) {
        return blows + breaks * BREAK_HEAT;
    }

    /** Brightness multipliers for the four map shades, indexed by the packed shade bits. */
    static final int[] SHADE = {180, 220, 255, 135};

    /** One map-pixel color from the packed (paletteId * 4 + shade) mark the report records. */
    static int mapColor(int packed, int empty) {
        // A palette id of 0 (packed value under 4) marks a column with no recorded colour, and it
        // is drawn in the caller's empty colour.
        if (packed >> 2 == 0) return empty;
        int rgb = net.minecraft.world.level.material.MapColor.m_284175_(packed >> 2).f_283871_;
        int m = SHADE[packed & 3];
        // Each channel is scaled by the shade multiplier over 255 and the result is forced opaque.
        // For example, a red channel of 200 at shade 0 (180) becomes 200*180/255 = 141.
        return 0xFF000000 | ((rgb >> 16 & 0xFF) * m / 255) << 16 | ((rgb >> 8 & 0xFF) * m / 255) << 8
                | (rgb & 0xFF) * m / 255;
    }

    /** The hottest cells, hottest first, thinned so no two sit within HOT_GAP of each other: a spread of
     *  three beats a knot of three. */
    static List<Integer> hotSpots(int[] heat, int width, int count) {
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < heat.length; i++) if (heat[i] > 0) order.add(i);
        // Ties in heat go to the lower cell index, so a given heat map always yields the same
        // spots in the same order.
        order.sort((a, b) -> heat[b] != heat[a] ? Integer.compare(heat[b], heat[a]) : Integer.compare(a, b));
        ArrayList<Integer> out = new ArrayList<>();
        for (int i : order) {
            // The loop stops once `count` spots are taken. Fewer are returned when the heat is too
            // sparse or too clustered.
            if (out.size() >= count) break;
            boolean apart = true;
            for (int j : out) {
                // The distance is Chebyshev distance in cells: the larger of the column gap and
                // the row gap. A candidate closer than HOT_GAP to any spot already taken is
                // dropped, and the next hottest cell is tried instead.
                if (Math.max(Math.abs(i % width - j % width), Math.abs(i / width - j / width)) < HOT_GAP) apart = false;
            }
            if (apart) out.add(i);
        }
        return out;
    }

    /** Where the weight of a set of per-side counts fell: the hottest side and its share, or null when
     *  nothing was counted. */
    record Hot(int side, int percent) {}

    static Hot hotSide(int[] bySide) {
        int total = 0, best = -1;
        for (int i = 0; i < bySide.length; i++) {
            total += bySide[i];
            // A side is only a candidate when its count is positive. A strictly greater count is
            // needed to replace the current best, so ties go to the lower side index.
            if (bySide[i] > 0 && (best < 0 || bySide[i] > bySide[best])) best = i;
        }
        // If `best` is set then `total` is positive, so the division is safe. For example, counts
        // of {6, 0, 2, 2} give side 0 at 60%.
        return best < 0 ? null : new Hot(best, Math.round(bySide[best] * 100f / total));
    }

    /**
     * The wedges the raiders should lean away from: over the latest LEARN_FROM records, a wedge is avoided
     * when at least STUCK_TO_AVOID raiders got stuck there and more got stuck than reached the zone.
     *
     * @param stuck    `stuck[wedge]` per recent raid, newest first
     * @param reached  `reached[wedge]` per recent raid, newest first
     */
    static boolean[] avoided(List<int[]> stuck, List<int[]> reached) {
        boolean[] out = new boolean[RaidSpawns.WEDGES];
        for (int w = 0; w < out.length; w++) {
            int s = 0, r = 0;
            // Only the first LEARN_FROM entries are read, so callers must put the newest record
            // first.
            for (int i = 0; i < Math.min(LEARN_FROM, stuck.size()); i++) {
                // Older records may hold shorter or missing arrays; absent wedges count as zero.
                if (w < stuck.get(i).length) s += stuck.get(i)[w];
                if (i < reached.size() && w < reached.get(i).length) r += reached.get(i)[w];
            }
            // Both conditions must hold. For example, 3 stuck against 3 reached is not avoided,
            // while 2 stuck against 1 reached is.
            out[w] = s >= STUCK_TO_AVOID && s > r;
        }
        return out;
    }

    /** The facts the report's advice is chosen from. */
    record Facts(
            String outcome, int deaths, int kills, int turretKills, int supportCalls, int tier,
            int broken, int healthLost, int healthMax, int wallSide, int beaconSide,
            String wallBlock, int toNextTier) {}

    /** The report's opening line, as a translation key and its arguments. */
    record Advice(String key, java.util.List<String> args) {}

    /**
     * The one opening line, chosen from the facts alone — `wallSide` and `beaconSide` are -1 when no side
     * drew anything, and an empty `wallBlock` falls back to the generic wall name.
     */
    static Advice advise(Facts f) {
        String block = f.wallBlock().isEmpty() ? "gui.eternal_defense.afteraction.wall" : f.wallBlock();
        // Outcome lines are checked first and win over every other piece of advice. After them the
        // order is breach, gap, deaths, turrets, support, walls, and finally clean.
        if (f.outcome().equals("boss")) return new Advice("boss", java.util.List.of());
        if (f.outcome().equals("timeout")) return new Advice("time", java.util.List.of());
        boolean hurt = f.outcome().equals("beacon")
                || f.healthMax() > 0 && f.healthLost() * 100 >= f.healthMax() * HURT_PERCENT;
        if (hurt && f.wallSide() >= 0) {
            // Arguments prefixed with "t:" are translation keys, not literal text.
            return new Advice("breach", java.util.List.of("t:gui.eternal_defense.afteraction.side." + SIDES[f.wallSide()], "t:" + block));
        }
        if (hurt && f.beaconSide() >= 0) {
            return new Advice("gap", java.util.List.of("t:gui.eternal_defense.afteraction.side." + SIDES[f.beaconSide()]));
        }
        // The death threshold 3 is passed both as the count shown to players and into the penalty
        // figure the line quotes.
        if (f.deaths() >= 3) return new Advice("deaths", java.util.List.of(Integer.toString(f.deaths()), Integer.toString(3), Integer.toString(Rules.deathPenalty(3, 3, 100))));
        if (f.kills() >= AfterAction.KILLS_TO_JUDGE && f.turretKills() == 0) {
            return new Advice("turrets", java.util.List.of());
        }
        if (f.supportCalls() == 0 && f.tier() >= AfterAction.SUPPORT_FROM_TIER) {
            return new Advice("support", java.util.List.of());
        }
        if (f.broken() > 0 && f.wallSide() >= 0) {
            return new Advice("walls", java.util.List.of(Integer.toString(f.broken()), "t:gui.eternal_defense.afteraction.side." + SIDES[f.wallSide()], "t:" + block));
        }
        // The "clean" line only applies when there is a next tier to reach. At the top tier
        // (toNextTier 0) the "clean_top" line is used instead.
        return f.toNextTier() > 0 ? new Advice("clean", java.util.List.of(Integer.toString(f.toNextTier())))
                : new Advice("clean_top", java.util.List.of());
    }

    /**
     * Who a kill belongs to, as one persisted string: this mod's own damage types name the turret or
     * defence, support flares keep their type, otherwise the owner, else the direct source. Null when
     * neither could be named.
     */
    static String credit(String damageType, String direct, String owner) {
        if (damageType.startsWith("eternal_defense:")) {
            // The path is everything after the "eternal_defense:" namespace prefix.
            String path = damageType.substring("eternal_defense".length() + 1);
            if (path.startsWith("turret_")) return "turret:" + path;
            // Cannon fire is credited to the shell turret line, so turret-kill counting can group
            // it by the "turret:" prefix.
            if (path.equals("cannon_fire")) return "turret:turret_shell";
            if (path.startsWith("punji_")) return "defense:punji";
            if (path.equals("barbed_wire") || path.equals("electric_shock")) return "defense:" + path;
        }
        // A flare's "support:" credit beats any owner, so support kills stay counted per flare
        // type.
        if (direct != null && direct.startsWith("support:")) return direct;
        // With no owner the direct source is used. This is null when neither could be named, and
        // the caller then falls back to the stored hit credit.
        return owner != null ? owner : direct;
    }

    // --- the recorder -------------------------------------------------------

    /** The live tallies of the running raid. */
    static final class Log {
        int healthStart;
        final Map<String, Integer> kills = new LinkedHashMap<>();
        final Map<String, Integer> deaths = new LinkedHashMap<>();
        final Map<String, Integer> rounds = new LinkedHashMap<>();
        final Map<String, Integer> turretShots = new LinkedHashMap<>();
        final Map<String, Integer> support = new LinkedHashMap<>();
        final Map<String, Integer> came = new LinkedHashMap<>();
        final Map<String, Integer> elites = new LinkedHashMap<>();
        /** Per column, index = cell: blows and breaks. */
        final Map<Integer, int[]> heat = new HashMap<>();
        final Map<Integer, String> heatBlock = new HashMap<>();
        final int[] spawned = new int[RaidSpawns.WEDGES];
        final int[] reached = new int[RaidSpawns.WEDGES];
        final int[] stuck = new int[RaidSpawns.WEDGES];
        final int[] beaconBySide = new int[8];
        int gates, chutes, arrivals;
        long arrivalTicks;
        int beaconDamage, ardentDropped, ardentPaid, turretsLost;
        String miniboss = "", boss = "";

        /**
         * The key names and layout here must stay in step with `load`.
         */
        CompoundTag save() {
            CompoundTag n = new CompoundTag();
            n.m_128405_("healthStart", healthStart);
            n.m_128365_("kills", map(kills));
            n.m_128365_("deaths", map(deaths));
            n.m_128365_("rounds", map(rounds));
            n.m_128365_("turretShots", map(turretShots));
            n.m_128365_("support", map(support));
            n.m_128365_("came", map(came));
            n.m_128365_("elites", map(elites));
            ListTag h = new ListTag();
            heat.forEach((c, v) -> {
                CompoundTag t = new CompoundTag();
                t.m_128405_("c", c);
                t.m_128405_("b", v[0]);
                t.m_128405_("x", v[1]);
                // Name the block that was hit, not just its column.
                var block = heatBlock.get(c);
                if (block != null) t.m_128359_("id", block);
                h.add(t);
            });
            n.m_128365_("heat", h);
            n.m_128385_("spawned", spawned);
            n.m_128385_("reached", reached);
            n.m_128385_("stuck", stuck);
            n.m_128385_("beaconBySide", beaconBySide);
            n.m_128405_("gates", gates);
            n.m_128405_("chutes", chutes);
            n.m_128405_("arrivals", arrivals);
            n.m_128356_("arrivalTicks", arrivalTicks);
            n.m_128405_("beaconDamage", beaconDamage);
            n.m_128405_("ardentDropped", ardentDropped);
            n.m_128405_("ardentPaid", ardentPaid);
            n.m_128405_("turretsLost", turretsLost);
            n.m_128359_("miniboss", miniboss);
            n.m_128359_("boss", boss);
            return n;
        }

        static Log load(CompoundTag n) {
            Log l = new Log();
            l.healthStart = n.m_128451_("healthStart");
            read(n.m_128469_("kills"), l.kills);
            read(n.m_128469_("deaths"), l.deaths);
            read(n.m_128469_("rounds"), l.rounds);
            read(n.m_128469_("turretShots"), l.turretShots);
            read(n.m_128469_("support"), l.support);
            read(n.m_128469_("came"), l.came);
            read(n.m_128469_("elites"), l.elites);
            // Type 10 asks for a list of compound tags.
            for (Tag t : n.m_128437_("heat", 10)) {
                CompoundTag c = (CompoundTag) t;
                l.heat.put(c.m_128451_("c"), new int[] {c.m_128451_("b"), c.m_128451_("x")});
                if (c.m_128441_("id")) l.heatBlock.put(c.m_128451_("c"), c.m_128461_("id"));
            }
            // `copy` copies only as many entries as both arrays hold, so a saved array of a
            // different length neither overflows nor fails; unfilled slots stay zero.
            copy(n.m_128465_("spawned"), l.spawned);
            copy(n.m_128465_("reached"), l.reached);
            copy(n.m_128465_("stuck"), l.stuck);
            copy(n.m_128465_("beaconBySide"), l.beaconBySide);
            l.gates = n.m_128451_("gates");
            l.chutes = n.m_128451_("chutes");
            l.arrivals = n.m_128451_("arrivals");
            l.arrivalTicks = n.m_128454_("arrivalTicks");
            l.beaconDamage = n.m_128451_("beaconDamage");
            l.ardentDropped = n.m_128451_("ardentDropped");
            l.ardentPaid = n.m_128451_("ardentPaid");
            l.turretsLost = n.m_128451_("turretsLost");
            l.miniboss = n.m_128461_("miniboss");
            l.boss = n.m_128461_("boss");
            return l;
        }

        private static CompoundTag map(Map<String, Integer> m) {
            CompoundTag t = new CompoundTag();
            m.forEach(t::m_128405_);
            return t;
        }

        private static void read(CompoundTag t, Map<String, Integer> m) {
            for (String k : t.m_128431_()) m.put(k, t.m_128451_(k));
        }

        private static void copy(int[] from, int[] to) {
            System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
        }
    }

    private static Log log(CampaignData d) {
        // Tallying only happens in the raid phase. Every recorder below returns early when this is
        // null, so events outside a raid are dropped.
        return d.phase.equals("raid") ? d.log : null;
    }

    /** A raid starts recording from the beacon's current health. */
    static void start(CampaignData d) {
        d.log = new Log();
        // The health at the start is kept so the report can work out the health lost as the start
        // health minus the end health.
        d.log.healthStart = d.health;
        d.m_77762_();
    }

    /** Tally one raider. `chute` spawns come through no wedge. */
    static void spawned(CampaignData d, Mob mob, boolean gate, boolean chute) {
        Log log = log(d);
        if (log == null) return;
        CompoundTag data = mob.getPersistentData();
        // Chute spawns are stored with wedge -1. They are still tallied as arrivals, but never as
        // wedge counts.
        int wedge = chute ? -1 : RaidSpawns.wedgeOf(d.beacon, mob.m_20183_());
        data.m_128405_(WEDGE, wedge);
        // The spawn tick is stored on the mob so `march` can time its walk, even across a save and
        // reload.
        data.m_128356_(SPAWN_TICK, d.raidTicks);
        if (wedge >= 0) log.spawned[wedge]++;
        if (gate) log.gates++;
        if (chute) log.chutes++;
        log.came.merge(net.minecraft.core.registries.BuiltInRegistries.f_256780_
                .m_7981_(mob.m_6095_()).toString(), 1, Integer::sum);
        Elites.Kind elite = Elites.kind(mob);
        if (elite != null) log.elites.merge(elite.id, 1, Integer::sum);
        // The boss is checked before the miniboss, so a mob carrying both marks is only recorded
        // as the boss.
        if (data.m_128471_("eternalBoss")) log.boss = net.minecraft.core.registries.BuiltInRegistries.f_256780_
                .m_7981_(mob.m_6095_()).toString();
        else if (InfectedMobs.boss(mob)) log.miniboss = net.minecraft.core.registries.BuiltInRegistries.f_256780_
                .m_7981_(mob.m_6095_()).toString();
    }

    /** A raider entered the zone: its wedge counts as reached and its walk there is timed. */
    static void march(CampaignData d, Mob mob) {
        Log log = log(d);
        if (log == null) return;
        CompoundTag data = mob.getPersistentData();
        // A raider is counted at most once, via the IN flag. Raiders spawned outside a raid have
        // no wedge tag and are ignored.
        if (data.m_128471_(IN) || !data.m_128441_(WEDGE)
                || !RaidSpawns.insideZone(d, mob.m_146903_(), mob.m_146907_())) return;
        data.m_128379_(IN, true);
        int wedge = data.m_128451_(WEDGE);
        // A raider that was stuck first does not count as reaching through its wedge — see `avoided`.
        if (wedge >= 0 && !data.m_128471_(STUCK)) log.reached[wedge]++;
        log.arrivals++;
        // The walk time is clamped at zero in case the raid tick counter is behind the stored
        // spawn tick.
        log.arrivalTicks += Math.max(0, d.raidTicks - data.m_128454_(SPAWN_TICK));
    }

    /** A raider got stuck before reaching the zone; counted once per raider, against its wedge. */
    static void stuck(CampaignData d, Mob mob) {
        Log log = log(d);
        if (log == null) return;
        CompoundTag data = mob.getPersistentData();
        // Raiders already inside the zone cannot become stuck, and a stuck raider is only counted
        // once.
        if (data.m_128471_(STUCK) || data.m_128471_(IN)) return;
        data.m_128379_(STUCK, true);
        int wedge = data.m_128441_(WEDGE) ? data.m_128451_(WEDGE) : -1;
        // The bounds check guards against wedge values in a raider's tag that fall outside the
        // twelve slots.
        if (wedge >= 0 && wedge < log.stuck.length) log.stuck[wedge]++;
    }

    /** A block in the zone was struck: one blow on its column. */
    static void blow(CampaignData d, net.minecraft.core.BlockPos p, net.minecraft.world.level.block.state.BlockState state) {
        mark(d, p, state, 1, 0);
    }

    /** A block in the zone was broken: one break on its column, and a lost turret if it was one. */
    static void broke(CampaignData d, net.minecraft.core.BlockPos p, net.minecraft.world.level.block.state.BlockState state) {
        mark(d, p, state, 0, 1);
        Log log = log(d);
        // A broken turret block is counted here. `turretLost` counts turret losses reported some
        // other way, so both feed the same total.
        if (log != null && state.m_60734_() instanceof Turrets.TurretBlock) log.turretsLost++;
    }

    private static void mark(CampaignData d, net.minecraft.core.BlockPos p,
            net.minecraft.world.level.block.state.BlockState state, int blows, int breaks) {
        Log log = log(d);
        if (log == null) return;
        // The heat map is keyed by column only; height does not matter.
        int c = cell(p.m_123341_() - d.beacon.m_123341_(), p.m_123343_() - d.beacon.m_123343_(), d.radius());
        if (c < 0) return;
        int[] v = log.heat.computeIfAbsent(c, k -> new int[2]);
        v[0] += blows;
        v[1] += breaks;
        // The most recent block hit wins, so a column's name follows the last strike on it.
        log.heatBlock.put(c, state.m_60734_().m_7705_());
    }

    /** A raider damaged the beacon: counted against the side it stood on. */
    static void beaconHit(CampaignData d, Mob attacker, int damage) {
        Log log = log(d);
        if (log == null || damage <= 0) return;
        log.beaconDamage += damage;
        // Half a block is subtracted so the direction is measured from the beacon block's centre,
        // not its corner.
        int s = sideIndex(
                attacker.m_20185_() - d.beacon.m_123341_() - 0.5,
                attacker.m_20189_() - d.beacon.m_123343_() - 0.5);
        if (s >= 0) log.beaconBySide[s] += damage;
    }

    static void turretLost(CampaignData d) {
        Log log = log(d);
        if (log != null) log.turretsLost++;
    }

    /** A turret fired: counted per turret line. */
    static void turretShot(CampaignData d, Turrets.Line line) {
        Log log = log(d);
        if (log != null) log.turretShots.merge(line.id, 1, Integer::sum);
    }

    /** A support call in the overworld, counted only while a raid is recording. */
    static void supportCalled(ServerLevel l, CannonUpgrades.FireType type) {
        // Only overworld calls are counted, because the campaign data read here is the
        // overworld's.
        if (l.m_46472_() != Level.f_46428_) return;
        Log log = log(CampaignData.get(l));
        if (log != null) log.support.merge(type.id, 1, Integer::sum);
    }

    static void ardentDropped(ServerLevel l, int n) {
        CampaignData d = CampaignData.get(l);
        Log log = log(d);
        if (log != null) log.ardentDropped += n;
    }

    /** A death's ardent penalty, paid. */
    static void paid(CampaignData d, List<net.minecraft.world.item.ItemStack> stacks) {
        Log log = log(d);
        if (log == null) return;
        for (net.minecraft.world.item.ItemStack s : stacks) {
            if (s.m_150930_(ObdeVel.ARDENT_ENERGY.get())) log.ardentPaid += s.m_41613_();
        }
    }

    /** A round left a player's gun: shots, not hits, and only near the beacon. */
    static void fired(net.minecraft.server.level.ServerPlayer p) {
        CampaignData d = CampaignData.get(p.f_8924_.m_129783_());
        Log log = log(d);
        // Shots count only for players near the beacon, so firing elsewhere during a raid does not
        // inflate the tally.
        if (log == null || !ObdeVel.near(p, d)) return;
        log.rounds.merge(p.m_36316_().getName(), 1, Integer::sum);
    }

    /** A player died during the raid: counted per player name. */
    static void playerDied(CampaignData d, net.minecraft.server.level.ServerPlayer p) {
        Log log = log(d);
        if (log != null) log.deaths.merge(p.m_36316_().getName(), 1, Integer::sum);
    }

    // --- killer credit -------------------------------------------------------

    /** The credit forced on every hit raised inside `credit(String, Runnable)` on this thread. */
    private static final ThreadLocal<String> CREDITING = new ThreadLocal<>();

    /** Run some damage with its credit forced to `who`, restoring any outer credit afterwards. */
    static void credit(String who, Runnable damage) {
        // The outer credit is saved and restored in `finally`, so nested crediting unwinds
        // correctly even when the damage throws.
        String old = CREDITING.get();
        CREDITING.set(who);
        try {
            damage.run();
        } finally {
            // The value is removed rather than set to null, so no stale entry stays on the thread.
            if (old == null) CREDITING.remove();
            else CREDITING.set(old);
        }
    }

    /** The credit a hit would carry — the forced one while crediting, else the source's own. */
    static String credit(net.minecraft.world.damagesource.DamageSource s) {
        String forced = CREDITING.get();
        if (forced != null) return forced;
        // A damage type without a registry key yields "", which matches no mod prefix.
        String key = s.m_269150_().m_203543_().map(k -> k.m_135782_().toString()).orElse("");
        return credit(key, who(s.m_7640_()), who(s.m_7639_()));
    }

    private static String who(net.minecraft.world.entity.Entity e) {
        if (e == null) return null;
        if (e instanceof SupportFlares.FlareEntity flare) return "support:" + flare.type().id;
        if (e instanceof GunDrone) return "drone";
        if (e instanceof net.minecraft.server.level.ServerPlayer p) return "player:" + p.m_36316_().getName();
        // tacz_turrets entities are credited by their entity id.
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256780_
                .m_7981_(e.m_6095_());
        // Entities from the tacz_turrets namespace are credited as "entity:". The report counts
        // these as turret kills.
        if (id.m_135827_().equals("tacz_turrets")) return "entity:" + id;
        return null;
    }

    /** Count who killed a raider of this raid: the death's own credit, else the last credit a hit left on
     *  it, else "other". The boss's death is the raid's boss kill. */
    static void killed(CampaignData d, LivingEntity e, net.minecraft.world.damagesource.DamageSource source) {
        Log log = log(d);
        // Only mobs in this raid's raider set are counted. Raiders from an earlier raid that die
        // later are ignored.
        if (log == null || !d.raiders.contains(e.m_20148_())) return;
        String who = source == null ? null : credit(source);
        // A death that names no killer falls back to the last hit's stored credit, and then to
        // "other".
        if (who == null) who = e.getPersistentData().m_128441_(CREDIT)
                ? e.getPersistentData().m_128461_(CREDIT) : "other";
        log.kills.merge(who, 1, Integer::sum);
        if (e.getPersistentData().m_128471_("eternalBoss")) d.bossKilled = true;
        d.m_77762_();
    }

    public static final class Events {
        /**
         * LOWEST priority runs after other listeners have adjusted the damage, so a hit that has
         * been cancelled down to zero leaves no credit.
         */
        @net.minecraftforge.eventbus.api.SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
        public void creditHit(net.minecraftforge.event.entity.living.LivingHurtEvent e) {
            if (e.getAmount() <= 0) return;
            if (e.getEntity().m_9236_() instanceof ServerLevel l
                    && l.m_46472_() == Level.f_46428_
                    && e.getEntity().getPersistentData().m_128471_("eternalRaider")) {
                // Remember who the hit is credited to, for a later death that names no killer.
                String who = credit(e.getSource());
                if (who != null) e.getEntity().getPersistentData().m_128359_(CREDIT, who);
            }
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
        public void creditKill(net.minecraftforge.event.entity.living.LivingDeathEvent e) {
            if (e.getEntity().m_9236_() instanceof ServerLevel l && l.m_46472_() == Level.f_46428_
                    && e.getEntity().getPersistentData().m_128471_("eternalRaider")) {
                killed(CampaignData.get(l), e.getEntity(), e.getSource());
            }
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public void countShot(com.tacz.guns.api.event.common.GunFireEvent e) {
            if (!e.getLogicalSide().isServer() || !(e.getShooter() instanceof net.minecraft.server.level.ServerPlayer p)
                    || p instanceof net.minecraftforge.common.util.FakePlayer) return;
            fired(p);
        }

    }

    // --- filing and persisting -------------------------------------------------

    /** Close the log, file the report, and call the players back for it. */
    static void finish(ServerLevel l, CampaignData d, boolean won, String outcome) {
        Log log = d.log;
        if (log == null) return;
        // The newest report goes at index 0, and the oldest are cut beyond KEEP. Learning relies
        // on this newest-first order.
        d.reports.add(0, report(l, d, log, won, outcome));
        while (d.reports.size() > KEEP) d.reports.remove(d.reports.size() - 1);
        // The log is cleared before the report is announced, so later events find no log and
        // record nothing more.
        d.log = null;
        d.m_77762_();
        MutableComponent open = Component.m_237115_("gui.eternal_defense.afteraction.chat.open")
                .m_130938_(s -> s.m_131140_(ChatFormatting.AQUA).m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/obdevel report")));
        ObdeVel.announce(l, Component.m_237115_("gui.eternal_defense.afteraction.chat.ready").m_130946_(" ").m_7220_(open));
    }

    static CompoundTag report(ServerLevel l, CampaignData d, Log log, boolean won, String outcome) {
        CompoundTag n = new CompoundTag();
        int r = d.radius();
        int w = r * 2 + 1;
        n.m_128405_("raid", d.raidsStarted);
        // 24000 ticks make one in-game day, and days are counted from 1.
        n.m_128356_("day", l.m_46468_() / TacticalRules.DAY + 1);
        n.m_128379_("won", won);
        n.m_128359_("outcome", outcome);
        n.m_128405_("tier", d.raidTier);
        n.m_128359_("type", d.raidType);
        n.m_128379_("hard", d.hardRaid);
        n.m_128379_("intro", d.introRaid);
        ListTag mods = new ListTag();
        d.activeMods.forEach(m -> mods.add(StringTag.m_129297_(m)));
        n.m_128365_("mods", mods);
        n.m_128405_("wave", d.wave);
        n.m_128405_("waves", Rules.waves(d.raidTier));
        n.m_128356_("ticks", d.raidTicks);
        n.m_128405_("healthStart", log.healthStart);
        n.m_128405_("healthEnd", d.health);
        n.m_128405_("healthMax", d.maximumHealth());
        n.m_128405_("beaconDamage", log.beaconDamage);

        n.m_128365_("kills", sorted(log.kills));
        n.m_128365_("deaths", sorted(log.deaths));
        n.m_128365_("rounds", sorted(log.rounds));
        n.m_128365_("turretShots", sorted(log.turretShots));
        n.m_128365_("support", sorted(log.support));
        n.m_128365_("came", sorted(log.came));
        n.m_128365_("elites", sorted(log.elites));
        n.m_128359_("miniboss", log.miniboss);
        n.m_128359_("boss", log.boss);
        n.m_128379_("bossKilled", d.bossKilled);

        n.m_128385_("spawned", log.spawned);
        n.m_128385_("reached", log.reached);
        n.m_128385_("stuck", log.stuck);
        n.m_128405_("gates", log.gates);
        n.m_128405_("chutes", log.chutes);
        // The average walk time is converted from ticks at 20 per second. When nothing arrived it
        // is 0, which avoids dividing by zero.
        n.m_128405_("arrivalSeconds", log.arrivals == 0 ? 0 : (int) (log.arrivalTicks / log.arrivals / 20));
        n.m_128405_("ardentDropped", log.ardentDropped);
        n.m_128405_("ardentPaid", log.ardentPaid);
        n.m_128405_("turretsLost", log.turretsLost);

        int score = d.score;
        int building = Rules.buildingTier(score);
        // Building tiers step every 500 score, and 5 is the top. For example, score 1320 at tier 2
        // needs 1500-1320 = 180 more.
        int toNext = building >= Rules.BUILDING_TOP ? 0 : (building + 1) * Rules.BUILDING_STEP - score;
        n.m_128405_("score", score);
        n.m_128405_("toNextTier", toNext);

        // The zone's map from the snapshot: the topmost snapshot block of each column.
        n.m_128405_("radius", r);
        int[] top = new int[w * w];
        // The minimum int marks a column with no snapshot block, so any real height replaces it.
        java.util.Arrays.fill(top, Integer.MIN_VALUE);
        net.minecraft.world.level.block.state.BlockState[] states = new net.minecraft.world.level.block.state.BlockState[w * w];
        for (var iterator = Long2ObjectMaps.fastIterable(d.snapshot).iterator(); iterator.hasNext();) {
            var e = iterator.next();
            net.minecraft.core.BlockPos p = net.minecraft.core.BlockPos.m_122022_(e.getLongKey());
            int c = cell(p.m_123341_() - d.beacon.m_123341_(), p.m_123343_() - d.beacon.m_123343_(), r);
            if (c < 0) continue;
            if (p.m_123342_() > top[c]) {
                top[c] = p.m_123342_();
                states[c] = e.getValue();
            }
        }
        // MapColor by column, shaded by comparing with the northern neighbour's height.
        byte[] map = new byte[w * w];
        for (int c = 0; c < map.length; c++) {
            if (states[c] == null) continue;
            var color = states[c].m_284242_(l, new net.minecraft.core.BlockPos(
                    d.beacon.m_123341_() + c % w - r, top[c], d.beacon.m_123343_() + c / w - r));
            // Columns in the top row, or whose northern neighbour is empty, compare with
            // themselves and get the flat shade.
            int north = c >= w && states[c - w] != null ? top[c - w] : top[c];
            // Packed shade 2 (255) brightens a column that is higher than its northern neighbour,
            // and 0 (180) darkens a lower one. These match `SHADE`.
            int shade = top[c] > north ? 2 : top[c] < north ? 0 : 1;
            map[c] = (byte) (color.f_283805_ * 4 + shade);
        }
        n.m_128382_("map", map);

        // The heat layer: blows and breaks per column.
        int[] heat = new int[w * w];
        int[] wallBySide = new int[8];
        int blows = 0, breaks = 0, max = 0;
        for (var e : log.heat.entrySet()) {
            int c = e.getKey();
            // Stored cells can fall out of range if the zone radius has changed since they were
            // recorded.
            if (c < 0 || c >= heat.length) continue;
            int h = heat(e.getValue()[0], e.getValue()[1]);
            heat[c] = h;
            max = Math.max(max, h);
            blows += e.getValue()[0];
            breaks += e.getValue()[1];
            int s = sideIndex(c % w - r, c / w - r);
            if (s >= 0) wallBySide[s] += h;
        }
        byte[] glow = new byte[w * w];
        for (int c = 0; c < heat.length; c++) {
            // This step only runs when some heat is positive, so `max` is never zero here. Heat is
            // scaled to 255 with a floor of 40, so the faintest column still shows: a cell at a
            // tenth of the maximum gives 40, not 26.
            if (heat[c] > 0) glow[c] = (byte) Math.max(40, Math.round(heat[c] * 255f / max));
        }
        n.m_128382_("heat", glow);
        n.m_128405_("blows", blows);
        n.m_128405_("broken", breaks);
        ListTag spots = new ListTag();
        for (int c : hotSpots(heat, w, HOT_SPOTS)) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("cell", c);
            t.m_128359_("side", side(c % w - r, c / w - r));
            t.m_128359_("block", log.heatBlock.getOrDefault(c, ""));
            int[] v = log.heat.get(c);
            t.m_128405_("blows", v == null ? 0 : v[0]);
            t.m_128405_("breaks", v == null ? 0 : v[1]);
            spots.add(t);
        }
        n.m_128365_("hot", spots);
        Hot wall = hotSide(wallBySide);
        Hot beacon = hotSide(log.beaconBySide);
        n.m_128359_("wallSide", wall == null ? "" : SIDES[wall.side()]);
        n.m_128405_("wallShare", wall == null ? 0 : wall.percent());
        n.m_128359_("beaconSide", beacon == null ? "" : SIDES[beacon.side()]);
        n.m_128405_("beaconShare", beacon == null ? 0 : beacon.percent());

        // The award inputs, computed once.
        int kills = 0, turretKills = 0;
        for (var e : log.kills.entrySet()) {
            kills += e.getValue();
            // Kills credited to tacz_turrets entities count as turret kills along with the mod's
            // own turrets.
            if (e.getKey().startsWith("turret:") || e.getKey().startsWith("entity:")) turretKills += e.getValue();
        }
        int calls = 0;
        for (int v : log.support.values()) calls += v;
        int deaths = 0;
        for (int v : log.deaths.values()) deaths += v;
        String hotBlock = "";
        int best = 0;
        if (wall != null) {
            for (var e : log.heat.entrySet()) {
                int c = e.getKey();
                int h = heat(e.getValue()[0], e.getValue()[1]);
                // The block named in the advice is the hottest column on the hottest wall side. It
                // stays "" if that side has no named block, which the advice turns into the
                // generic wall name.
                if (h > best && sideIndex(c % w - r, c / w - r) == wall.side()) {
                    best = h;
                    hotBlock = log.heatBlock.getOrDefault(c, "");
                }
            }
        }
        Advice advice = advise(new Facts(outcome, deaths, kills, turretKills, calls, d.raidTier,
                breaks, Math.max(0, log.healthStart - d.health), d.maximumHealth(),
                wall == null ? -1 : wall.side(), beacon == null ? -1 : beacon.side(),
                hotBlock, toNext));
        n.m_128359_("advice", advice.key());
        ListTag args = new ListTag();
        advice.args().forEach(a -> args.add(StringTag.m_129297_(a)));
        n.m_128365_("adviceArgs", args);

        // The wedges the next raid should lean away from, learned from this raid's tallies first, then
        // the filed reports.
        ArrayList<int[]> stuck = new ArrayList<>(), reached = new ArrayList<>();
        // This raid's tallies go in ahead of the filed reports, which keeps the newest-first order
        // `avoided` expects. When this runs, the report being built has not yet been added to the
        // list.
        stuck.add(log.stuck);
        reached.add(log.reached);
        for (CompoundTag old : d.reports) {
            stuck.add(old.m_128465_("stuck"));
            reached.add(old.m_128465_("reached"));
        }
        // With learning switched off the list is written empty.
        boolean[] avoid = DefenseConfig.LEARN_APPROACHES.get() ? avoided(stuck, reached) : new boolean[RaidSpawns.WEDGES];
        ListTag list = new ListTag();
        for (int i = 0; i < avoid.length; i++) {
            if (avoid[i]) list.add(StringTag.m_129297_(Integer.toString(i)));
        }
        n.m_128365_("avoid", list);
        return n;
    }

    private static ListTag sorted(Map<String, Integer> m) {
        ArrayList<Map.Entry<String, Integer>> rows = new ArrayList<>(m.entrySet());
        // Rows are sorted by count, highest first, with ties broken by id, so the order is stable.
        rows.sort((a, b) -> b.getValue().intValue() != a.getValue().intValue()
                ? Integer.compare(b.getValue(), a.getValue()) : a.getKey().compareTo(b.getKey()));
        ListTag out = new ListTag();
        for (var e : rows) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey());
            t.m_128405_("n", e.getValue());
            out.add(t);
        }
        return out;
    }

    /** The wedges the raiders should stop crossing, learned from the filed reports. */
    static boolean[] avoid(CampaignData d) {
        // With no reports, or with learning off, no wedge is avoided.
        if (d.reports.isEmpty() || !DefenseConfig.LEARN_APPROACHES.get()) return new boolean[RaidSpawns.WEDGES];
        ArrayList<int[]> stuck = new ArrayList<>(), reached = new ArrayList<>();
        for (CompoundTag r : d.reports) {
            stuck.add(r.m_128465_("stuck"));
            reached.add(r.m_128465_("reached"));
        }
        return avoided(stuck, reached);
    }

}
