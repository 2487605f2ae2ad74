/*
 * Gives each gun a sustained damage-per-second figure from its TaCZ gun data and a median of those
 * figures for each age, then adds a surcharge of age-specific material to a gun recipe whose ratio
 * to its age median passes the configured threshold. It also assigns ages to uncatalogued guns:
 * first the median age of catalogued guns from the same namespace, otherwise the highest age
 * median their power reaches (at least 3), and then any id found in the overrides. Settings,
 * overrides, the power cache and both median tables are lazily built statics. The power cache,
 * medians and peer counts belong to the RecipeManager instance they were built from and are
 * dropped when a different one arrives; reload() clears everything.
 */
package dev.obdevel.beacon;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * 按枪的持续火力给配方加价，并推断未收录枪的年代。
 *
 * <p>两种配方共用这里的一条规则（{@link #surcharge}）：这把枪的火力远超同时代的同类
 * 时，多要对应超出的那点材料。
 */
final class CraftBalance {

    private CraftBalance() {
    }

    // ---- 配置 ----------------------------------------------------------------

    record Settings(
            double outlierFrom,
            double step,
            int maxUnits,
            int minPeers,
            List<String> rare,
            Map<Integer, String> material,
            Map<Integer, Integer> perUnit,
            Set<String> keptPacks,
            int keptUpToAge) {
    }

    /**
     * Stays null until a load succeeds, so a parse failure is retried on the next call.
     */
    private static Settings settings;

    static Settings settings() {
        if (settings != null) {
            return settings;
        }
        // The rare_items, rare_by_age, per_unit_by_age, outlier_from, step, max_units and
        // min_peers keys must all be present. Only the two damage_attachments keys are optional
        // and default to an empty set and 0.
        JsonObject root = json("/data/eternal_defense/balance.json");
        List<String> rare = new ArrayList<>();
        root.getAsJsonArray("rare_items").forEach(e -> rare.add(e.getAsString()));
        Map<Integer, String> material = new HashMap<>();
        // Age keys go through Integer.parseInt, so a non-numeric key makes the whole load throw.
        root.getAsJsonObject("rare_by_age").entrySet()
                .forEach(e -> material.put(Integer.parseInt(e.getKey()), e.getValue().getAsString()));
        Map<Integer, Integer> perUnit = new HashMap<>();
        root.getAsJsonObject("per_unit_by_age").entrySet()
                .forEach(e -> perUnit.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt()));
        Set<String> kept = new HashSet<>();
        if (root.has("damage_attachments_kept_from")) {
            root.getAsJsonArray("damage_attachments_kept_from").forEach(e -> kept.add(e.getAsString()));
        }
        return settings = new Settings(
                root.get("outlier_from").getAsDouble(),
                root.get("step").getAsDouble(),
                root.get("max_units").getAsInt(),
                root.get("min_peers").getAsInt(),
                List.copyOf(rare),
                Map.copyOf(material),
                Map.copyOf(perUnit),
                Set.copyOf(kept),
                root.has("damage_attachments_kept_up_to_age")
                        ? root.get("damage_attachments_kept_up_to_age").getAsInt()
                        : 0);
    }

    private static Map<String, Integer> overrides;

    /**
     * 两处来：模组自带的，和 config 目录下的 eternal-defense-ages.json。后读的盖前面的。
     */
    static Map<String, Integer> overrides() {
        if (overrides != null) {
            return overrides;
        }
        Map<String, Integer> all = new HashMap<>();
        // The bundled file is read first, so a config entry with the same id replaces the bundled
        // value.
        read(json("/data/eternal_defense/age_overrides.json"), all);
        // fail-soft：config 目录下的文件写错了不该让整个 mod 起不来。
        try {
            var file = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get()
                    .resolve("eternal-defense-ages.json");
            if (java.nio.file.Files.isRegularFile(file)) {
                try (var in = java.nio.file.Files.newBufferedReader(file,
                        java.nio.charset.StandardCharsets.UTF_8)) {
                    read(com.google.gson.JsonParser.parseReader(in).getAsJsonObject(), all);
                }
            }
        } catch (Exception | LinkageError ex) {
            com.mojang.logging.LogUtils.getLogger().warn(
                    "[Eternal Defense] eternal-defense-ages.json could not be read: {}", ex.toString());
        }
        return overrides = Map.copyOf(all);
    }

    /**
     * Clears every cache here and in the armor classes. Overrides are rebuilt at once so their
     * entry count can be returned, while settings load again on next use.
     */
    static int reload() {
        settings = null;
        overrides = null;
        countedFor = null;
        knownFor = null;
        known = null;
        POWER.clear();
        medians = null;
        peers = null;
        ArmorBalance.reload();
        ArmorPlatform.reset();
        return overrides().size();
    }

    /** 每个 age 手里有几支有数据的枪。 */
    static Map<Integer, Integer> peers() {
        // Empty until medians() has run for the current RecipeManager.
        return peers == null ? Map.of() : peers;
    }

    private static void read(JsonObject root, Map<String, Integer> into) {
        for (var e : root.entrySet()) {
            // Keys starting with an underscore and non-primitive values are skipped. A non-numeric
            // string value makes getAsInt throw out of this loop.
            if (e.getKey().startsWith("_") || !e.getValue().isJsonPrimitive()) {
                continue;
            }
            int v = e.getValue().getAsInt();
            // Clamps to 1..5, so 0 becomes 1 and 9 becomes 5.
            into.put(e.getKey(), Math.max(1, Math.min(5, v)));
        }
    }

    /** 任何能指认这把枪的名字都行。 */
    static Integer override(String... ids) {
        Map<String, Integer> o = overrides();
        // Ids are tried in order and the first one with an entry wins; null ids are skipped.
        for (String id : ids) {
            if (id != null && o.containsKey(id)) {
                return o.get(id);
            }
        }
        return null;
    }

    static JsonObject json(String path) {
        try (var in = CraftBalance.class.getResourceAsStream(path)) {
            // A missing resource fails requireNonNull, and every failure is rethrown as
            // IllegalStateException naming the path.
            return JsonParser.parseReader(
                    new InputStreamReader(java.util.Objects.requireNonNull(in), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + path, e);
        }
    }

    // ---- 力量 ----------------------------------------------------------------

    /**
     * 持续 DPS：一个弹匣连打到空再 reload，平均每秒多少伤害。
     */
    static double sustained(double shot, double rpm, int magazine, double reload,
            boolean manualAction, double boltTime) {
        // A result of 0 is what callers read as "no data".
        if (shot <= 0 || rpm <= 0) {
            return 0;
        }
        // Seconds between shots: 600 rpm gives 0.1.
        double interval = 60.0 / rpm;
        if (manualAction) {
            // 手动枪机：射击间隔至少是拉栓时间。
            interval = Math.max(interval, boltTime);
        }
        // 弹匣大于 1000 时按 100 算。
        int mag = magazine <= 0 ? 1 : magazine > 1000 ? 100 : magazine;
        // Reload is counted as at least 0.2 s. Example: 10 damage, 600 rpm, 30 rounds, 2.5 s
        // reload gives a cycle of 30*0.1+2.5 = 5.5 s and 300/5.5 ≈ 54.5.
        double cycle = mag * interval + Math.max(0.2, reload);
        return mag * shot / cycle;
    }

    static double median(List<Double> values) {
        if (values.isEmpty()) {
            return 0;
        }
        // Sorts a copy so the caller's list keeps its order; an even count averages the two
        // middles, e.g. [1,2,3,10] gives 2.5.
        List<Double> s = new ArrayList<>(values);
        java.util.Collections.sort(s);
        int n = s.size();
        return n % 2 == 1 ? s.get(n / 2) : (s.get(n / 2 - 1) + s.get(n / 2)) / 2.0;
    }

    /** 超过阈值才开始要钱，超多少封多少，封顶 maxUnits。 */
    static int units(double ratio, double from, double step, int max) {
        if (ratio < from) {
            return 0;
        }
        // Example with from 1.5, step 0.5 and max 4: ratio 2.2 gives 1+floor(0.7/0.5) = 2 units,
        // and exactly 1.5 gives 1. The 0.01 floor keeps a zero or negative step from dividing by
        // zero.
        return Math.min(max, 1 + (int) Math.floor((ratio - from) / Math.max(0.01, step)));
    }

    static final int UNKNOWN_FLOOR = 3;

    static int unknownAge(double power, Map<Integer, Double> medians, Integer packAge) {
        // A pack age is used as is, without the floor. Otherwise a power-based age of 1 or 2 is
        // raised to 3.
        if (packAge != null) {
            return packAge;
        }
        return Math.max(UNKNOWN_FLOOR, autoAge(power, medians));
    }

    /**
     * 每个包里已收录枪的中位年代（偶数个时取下中位）。空的包不进这张表。
     */
    static Map<String, Integer> packAges(Map<String, List<Integer>> agesByPack) {
        Map<String, Integer> out = new HashMap<>();
        agesByPack.forEach((pack, ages) -> {
            if (ages.isEmpty()) {
                return;
            }
            List<Integer> sorted = new ArrayList<>(ages);
            java.util.Collections.sort(sorted);
            // Index (size-1)/2: for [1,2,4,5] that is index 1, giving age 2.
            out.put(pack, sorted.get((sorted.size() - 1) / 2));
        });
        return out;
    }

    static String pack(String gunId) {
        int colon = gunId.indexOf(':');
        // Takes the namespace before the first colon, so "modid:gun" gives "modid"; an id without
        // a colon counts as "minecraft".
        return colon < 0 ? "minecraft" : gunId.substring(0, colon);
    }

    // ---- 算一次，处处借 --------------------------------------------------------

    /**
     * 每把枪的持续火力缓存。
     */
    private static final Map<String, Double> POWER = new HashMap<>();

    /** 以下三样跟着配方表走——配方表换了就整包重算。 */
    private static Map<Integer, Double> medians;
    private static Map<Integer, Integer> peers; // 每个 age 有多少把枪参与了中位数计算
    /**
     * Compared by reference in fresh(), so only a new RecipeManager instance triggers
     * recomputation.
     */
    private static Object countedFor;

    /**
     * Leaves knownFor and known alone; knownMedians() runs its own identity check.
     */
    private static void fresh(net.minecraft.world.item.crafting.RecipeManager recipes) {
        if (countedFor != recipes) {
            countedFor = recipes;
            POWER.clear();
            medians = null;
            peers = null;
        }
    }

    /** 查不到的枪火力记为 0。 */
    static double power(String gunId) {
        // Results of 0.0 are cached too, so a gun that can't be resolved keeps power 0 until
        // fresh() or reload() clears the cache.
        return POWER.computeIfAbsent(gunId, id -> {
            net.minecraft.resources.ResourceLocation loc = net.minecraft.resources.ResourceLocation.m_135820_(id);
            if (loc == null) {
                return 0.0;
            }
            return com.tacz.guns.api.TimelessAPI.getCommonGunIndex(loc).map(gi -> {
                var gd = gi.getGunData();
                var b = gd.getBulletData();
                double shot = b.getDamageAmount();
                // When damage-by-distance entries exist, the first one replaces the base damage
                // rather than adding to it.
                if (b.getExtraDamage() != null && b.getExtraDamage().getDamageAdjust() != null
                        && !b.getExtraDamage().getDamageAdjust().isEmpty()) {
                    // 按第一档距离的伤害算
                    shot = b.getExtraDamage().getDamageAdjust().getFirst().getDamage();
                }
                // Explosion damage is added on top of the per-shot damage.
                if (b.getExplosionData() != null && b.getExplosionData().isExplode()) {
                    shot += b.getExplosionData().getDamage();
                }
                var r = gd.getReloadData();
                // Uses the empty-magazine reload time, or 2.5 s when reload data is missing.
                double reload = r != null && r.getCooldown() != null
                        ? r.getCooldown().getEmptyTime()
                        : 2.5;
                return sustained(shot, gd.getRoundsPerMinute(), gd.getAmmoAmount(), reload,
                        gd.getBolt() == com.tacz.guns.resource.pojo.data.gun.Bolt.MANUAL_ACTION,
                        gd.getBoltActionTime());
            }).orElse(0.0);
        });
    }

    /** 配方产物上的 GunId 标签；没有就退回 gate 的 id。 */
    static String gunId(WeaponPlatform.Entry e) {
        // A GunId tag takes priority, so several recipes sharing one gate can still map to
        // different guns.
        var compound = e.output().m_41783_();
        return compound != null && compound.m_128441_("GunId")
                ? compound.m_128461_("GunId") : e.gate().id();
    }

    /**
     * 每个 age 的中位枪力。枪数不到 minPeers 的 age 不给中位数，但照样记进 peers。
     */
    static Map<Integer, Double> medians(net.minecraft.world.item.crafting.RecipeManager recipes) {
        // Must come first, or a medians table from an earlier RecipeManager would be returned.
        fresh(recipes);
        if (medians != null) {
            return medians;
        }
        Map<Integer, List<Double>> byAge = new java.util.HashMap<>();
        for (var e : WeaponPlatform.entries(recipes, "gun", "")) {
            if (CreateUnlocks.armory(e)) {
                continue; // Armory 的枪不计入
            }
            double p = power(gunId(e));
            // Guns with power 0 count in neither the medians nor peers.
            if (p > 0) {
                byAge.computeIfAbsent(e.gate().age(), k -> new java.util.ArrayList<>()).add(p);
            }
        }
        Map<Integer, Double> out = new java.util.HashMap<>();
        Map<Integer, Integer> counts = new java.util.HashMap<>();
        int minPeers = settings().minPeers();
        // Every age that has a powered gun gets a count, but only ages with at least minPeers guns
        // get a median. ratio() then returns 0 for the smaller ages, so those guns pay no
        // surcharge.
        byAge.forEach((age, list) -> {
            counts.put(age, list.size());
            if (list.size() >= minPeers) {
                out.put(age, median(list));
            }
        });
        peers = Map.copyOf(counts);
        return medians = Map.copyOf(out);
    }

    /**
     * 过线的枪多要这些——作者基础价外面的溢价部分。
     */
    static WeaponPlatform.Cost surcharge(WeaponPlatform.Entry e, List<WeaponPlatform.Cost> authorCosts) {
        // Only kind "gun" can carry a surcharge.
        if (!e.gate().kind().equals("gun")) {
            return null;
        }
        Settings s = settings();
        // A ratio of 0 (no data) gives 0 units whenever outlier_from is positive.
        int n = units(ratio(e), s.outlierFrom(), s.step(), s.maxUnits());
        if (n <= 0) {
            return null;
        }
        // 作者配方里已经用了稀有材料的枪不加价。
        for (WeaponPlatform.Cost c : authorCosts) {
            for (String id : s.rare()) {
                net.minecraft.world.item.Item item = BuiltInRegistries.f_257033_
                        .m_7745_(new net.minecraft.resources.ResourceLocation(id));
                if (item != net.minecraft.world.item.Items.f_41852_ && c.ingredient().test(new net.minecraft.world.item.ItemStack(item))) {
                    return null;
                }
            }
        }
        // The age is clamped to 1..5 for the lookups; a missing material falls back to diamond and
        // a missing per-unit count to 1. Example: 2 units at 3 per unit gives 6 of the material.
        int age = Math.max(1, Math.min(5, e.gate().age()));
        String material = s.material().getOrDefault(age, "minecraft:diamond");
        return WeaponPlatform.cost(material,
                n * s.perUnit().getOrDefault(age, 1));
    }

    /** 这把枪的火力是同 age 中位数的几倍。0 = 没数据。 */
    static double ratio(WeaponPlatform.Entry e) {
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        // Without a running server there are no medians, so the ratio is 0 and no surcharge
        // applies.
        if (server == null) {
            return 0;
        }
        Double m = medians(server.m_129894_()).get(e.gate().age());
        double p = power(gunId(e));
        // Example: power 80 against a median of 40 gives 2.0.
        return m == null || m <= 0 || p <= 0 ? 0 : p / m;
    }

    /**
     * 按火力给枪一个 age：取火力够得着的最高那档中位数；没数据时给 5。
     */
    static int autoAge(double power, Map<Integer, Double> medians) {
        if (medians.isEmpty() || power <= 0) {
            // With no medians or no power the gun goes to the top age.
            return 5;
        }
        int age = 1;
        // Keeps the last age whose median the power reaches, even if the medians don't rise with
        // age. With {1:20, 2:50, 3:40} a power of 45 gives 3, and power below every median stays
        // at 1.
        for (int a = 1; a <= 5; a++) {
            Double m = medians.get(a);
            if (m != null && m > 0 && power >= m) {
                age = a;
            }
        }
        return age;
    }

    /**
     * 给这一组配方定 age：已收录的用自己的；未收录的枪借同包已收录枪的中位年代，
     * 没有就按火力推；最后套用 overrides。
     */
    static List<WeaponPlatform.Entry> aged(List<WeaponPlatform.Entry> list, Set<String> catalogued,
            String kind, net.minecraft.world.item.crafting.RecipeManager recipes) {
        // Membership in catalogued is checked by the recipe id's string form.
        List<WeaponPlatform.Entry> known = list.stream()
                .filter(e -> catalogued.contains(e.recipeId().toString())).toList();
        // Only catalogued guns feed these medians, so uncatalogued guns are placed against the
        // catalogued ones alone.
        Map<Integer, Double> place = kind.equals("gun") ? knownMedians(known, recipes) : Map.of();
        Map<String, List<Integer>> byPack = new HashMap<>();
        if (kind.equals("gun")) {
            for (var e : known) {
                byPack.computeIfAbsent(pack(gunId(e)), k -> new ArrayList<>()).add(e.gate().age());
            }
        }
        Map<String, Integer> packs = packAges(byPack);
        List<WeaponPlatform.Entry> out = new ArrayList<>(list.size());
        for (var e : list) {
            var gate = e.gate();
            int age = gate.age();
            // Catalogued guns and non-gun kinds keep the gate's age at this step.
            if (kind.equals("gun") && !catalogued.contains(e.recipeId().toString())) {
                age = unknownAge(power(gunId(e)), place, packs.get(pack(gunId(e))));
            }
            // overrides 最后说了算。
            Integer set = override(gate.id(), e.recipeId().toString(),
                    kind.equals("gun") ? gunId(e) : null);
            if (set != null) {
                age = set;
            }
            // The entry is rebuilt only when its age changed; otherwise the same instance is
            // passed on.
            out.add(age == gate.age() ? e : new WeaponPlatform.Entry(
                    e.recipeId(), e.recipe(),
                    new WeaponPlatform.Gate(age, gate.kind(), gate.id(), gate.name()),
                    e.output()));
        }
        return out;
    }

    /**
     * 已收录枪每个 age 的中位火力。
     */
    static Map<Integer, Double> knownMedians(List<WeaponPlatform.Entry> catalogued,
            net.minecraft.world.item.crafting.RecipeManager recipes) {
        // The cache is checked only against the RecipeManager, so for a given manager the first
        // list passed decides the result until a new manager arrives or reload() runs.
        if (knownFor == recipes && known != null) {
            return known;
        }
        fresh(recipes);
        Map<Integer, List<Double>> by = new java.util.HashMap<>();
        for (var e : catalogued) {
            double p = power(gunId(e));
            if (p > 0) {
                by.computeIfAbsent(e.gate().age(), k -> new java.util.ArrayList<>()).add(p);
            }
        }
        Map<Integer, Double> out = new java.util.HashMap<>();
        by.forEach((age, v) -> out.put(age, median(v)));
        knownFor = recipes;
        return known = Map.copyOf(out);
    }

    private static Object knownFor;
    private static Map<Integer, Double> known;
}
