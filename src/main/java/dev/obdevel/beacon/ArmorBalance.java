package dev.obdevel.beacon;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Armor rating and pricing. Both read the slot and the stats from the item itself.
 *
 * <p>A piece is scored against a reference hit using the armor and toughness arithmetic, scaled
 * up by knockback resistance. Its price is a share of the generated armor set for its age, scaled
 * by how its score compares to the median score of its peers, plus extra material for outliers.
 */
final class ArmorBalance {
    /**
     * Static helpers only; not instantiated.
     */
    private ArmorBalance() { }

    record Settings(double hit, double soften, double min, double max) { }

    private static Settings settings;

    /**
     * Read lazily once and cached until reload clears it.
     */
    static Settings settings() {
        if (settings != null) return settings;
        JsonObject root = CraftBalance.json("/data/eternal_defense/balance.json");
        return settings = new Settings(
                root.get("armor_reference_hit").getAsDouble(),
                root.get("armor_soften").getAsDouble(),
                root.get("armor_price_min").getAsDouble(),
                root.get("armor_price_max").getAsDouble());
    }

    static void reload() {
        settings = null;
    }

    /** Sum of the per-slot price shares of a full set. */
    static final int SET_UNITS = 24;

    /** A piece's share of a full set's armor points, in twentieths. */
    static int protectionShare(String slot) {
        if (slot == null) return 0;
        return switch (slot) {
            case "head", "feet" -> 3;
            case "chest" -> 8;
            case "legs" -> 6;
            default -> 0;
        };
    }

    /** A piece's share of the material the set is made of, out of {@link #SET_UNITS}. */
    static int priceShare(String slot) {
        if (slot == null) return 0;
        return switch (slot) {
            case "head" -> 5;
            case "chest" -> 8;
            case "legs" -> 7;
            case "feet" -> 4;
            default -> 0;
        };
    }

    /** Share of the set priced for a piece without a slot. */
    static final double GEAR_SHARE = 1.0 / 7.0;

    /** A piece's score against a reference hit, as if the whole set were like it. Zero when the
        slot is unknown or the piece has no armor. */
    static double score(double armor, double toughness, double knockback, String slot, double hit) {
        int share = protectionShare(slot);
        if (share <= 0 || armor <= 0.0) return 0.0;
        // Example: iron chest at 6 armor, share 8, scales to 15 set armor, capped at 30.
        double reductible = Math.min(30.0, armor * 20.0 / share);
        double reference = Math.min(20.0, 4.0 * Math.max(0.0, toughness));
        // Toughness 2 gives reference 8, so a hit of 10 takes 10 / 4 = 2.5 off the scaled armor;
        // the result is capped at 20.
        double piece = Math.min(20.0, reductible - hit / (2.0 + reference / 4.0));
        // never less than a fifth of the scaled armor
        piece = Math.max(reductible / 5.0, piece);
        // Knockback resistance adds up to 10 percent, saturating at 0.25.
        double kb = 1.0 + 0.1 * Math.min(1.0, 4.0 * Math.max(0.0, knockback));
        return piece * kb;
    }

    /**
     * The score relative to the median, with {@code soften} added to both so weak sets do not
     * divide by almost nothing. One when no positive median is known.
     */
    static double ratio(double score, Double median, double soften) {
        if (median == null || median <= 0.0) return 1.0;
        // Example: score 12, median 10, soften 2 gives 14 / 12 ≈ 1.17.
        return (score + soften) / (median + soften);
    }

    /** The ratio clamped into the configured price band. */
    static double factor(double ratio, double min, double max) {
        return Math.max(min, Math.min(max, ratio));
    }

    /**
     * How many units of one material a piece with weight {@code share} spends out of a set of
     * {@code setAmount} units, rounded to the nearest unit.
     */
    static int amount(int setAmount, double share, double factor, boolean minimumOne) {
        // Adding 0.5 before flooring rounds halves upward for positive values.
        int units = (int) Math.floor(setAmount * share * factor + 0.5);
        return minimumOne ? Math.max(1, units) : units;
    }

    /**
     * The median of positive scores keyed by age, for ages with at least {@code minPeers} scores.
     */
    static Map<Integer, Double> medians(List<double[]> ageAndScore, int minPeers) {
        HashMap<Integer, List<Double>> by = new HashMap<>();
        // Non-positive scores are left out so unarmored entries do not pull the median down.
        for (var peer : ageAndScore) if (peer[1] > 0.0)
            by.computeIfAbsent((int) peer[0], k -> new ArrayList<>()).add(peer[1]);
        HashMap<Integer, Double> out = new HashMap<>();
        by.forEach((age, values) -> {
            // Ages with too few peers get no entry, which later makes ratio return one.
            if (values.size() >= minPeers) out.put(age, CraftBalance.median(values));
        });
        // The result is immutable.
        return Map.copyOf(out);
    }

    /** The slot a piece covers, read from the item rather than from any recipe. */
    static String slot(ItemStack stack) {
        // Non-armor items have no slot and are priced as generic gear.
        if (!(stack.getItem() instanceof ArmorItem item)) return null;
        return switch (item.getEquipmentSlot()) {
            case HEAD -> "head";
            case CHEST -> "chest";
            case LEGS -> "legs";
            case FEET -> "feet";
            default -> null;
        };
    }

    /**
     * Armor, toughness and knockback resistance read from the stack's additive modifiers for its
     * slot. Falls back to the item's base values when no armor modifier is found or the query
     * fails.
     */
    static double[] stats(ItemStack stack) {
        if (!(stack.getItem() instanceof ArmorItem item)) return new double[3];
        double armor = 0.0, toughness = 0.0, knockback = 0.0;
        boolean sampled = false;
        try {
            for (var entry : stack.getAttributeModifiers(item.getEquipmentSlot()).entries()) {
                AttributeModifier modifier = entry.getValue();
                // Only additive modifiers are summed; multiplicative ones are ignored.
                if (modifier.getOperation() != AttributeModifier.Operation.ADDITION) continue;
                if (entry.getKey() == Attributes.ARMOR) {
                    armor += modifier.getAmount();
                    // Only an armor modifier marks the sample as found; toughness alone falls back
                    // to base values.
                    sampled = true;
                } else if (entry.getKey() == Attributes.ARMOR_TOUGHNESS) {
                    toughness += modifier.getAmount();
                } else if (entry.getKey() == Attributes.KNOCKBACK_RESISTANCE) {
                    knockback += modifier.getAmount();
                }
            }
        } catch (RuntimeException | LinkageError notAServer) {
            // A failed query falls back to the base rating.
            sampled = false;
        }
        // Falling back overwrites any toughness or knockback summed before.
        if (!sampled) {
            armor = item.getDefense();
            toughness = item.getToughness();
            knockback = item.getMaterial().getKnockbackResistance();
        }
        return new double[] { armor, toughness, knockback };
    }

    /** The stack's score against the configured reference hit. */
    static double score(ItemStack stack) {
        double[] m = stats(stack);
        return score(m[0], m[1], m[2], slot(stack), settings().hit());
    }

    /**
     * What a piece of the given slot and age costs. Unscored vision parts cost the whole vision
     * set. Otherwise a piece pays its share of the armor set scaled by the clamped ratio, plus
     * extra material of its age when its score stands out from a known median.
     */
    static List<WeaponPlatform.Cost> costs(String type, String slot, int age,
            double score, Double median) {
        // A vision item that scores nothing is priced as its full vision set with no scaling.
        if (type.equals("vision") && score <= 0.0) {
            return parts(Economy.vision(age), 1.0, 1.0);
        }
        Settings s = settings();
        CraftBalance.Settings balance = CraftBalance.settings();
        // Pieces without a slot pay GEAR_SHARE of the set at a neutral ratio.
        double share = slot == null ? GEAR_SHARE : priceShare(slot) / (double) SET_UNITS;
        double ratio = slot == null ? 1.0 : ratio(score, median, s.soften());
        ArrayList<WeaponPlatform.Cost> out = new ArrayList<>();
        // Outlier material is added only when a median is known and the piece has a slot.
        int measured = slot != null && median != null
                ? CraftBalance.units(ratio, balance.outlierFrom(), balance.step(), balance.maxUnits())
                : 0;
        // Age is clamped to 1..5 to index the per-age material and set tables.
        int rung = Math.max(1, Math.min(5, age));
        if (measured > 0) {
            // Extra material for an outlier, in the age's material and per-unit amount.
            String material = balance.material().getOrDefault(rung, "minecraft:diamond");
            int part = measured * balance.perUnit().getOrDefault(rung, 1);
            out.add(WeaponPlatform.cost(material, part));
        }
        out.addAll(parts(Economy.armorSet(rung), share, factor(ratio, s.min(), s.max())));
        return List.copyOf(out);
    }

    /**
     * Scales each part of a set by share and factor, dropping parts that round to zero. Only the
     * first part is kept at one or more.
     */
    private static List<WeaponPlatform.Cost> parts(List<Economy.SetPart> set,
            double share, double factor) {
        ArrayList<WeaponPlatform.Cost> out = new ArrayList<>();
        boolean first = true;
        for (var part : set) {
            // Only the first part is forced to at least one, so every piece costs something of the
            // main material.
            int amount = amount(part.amount(), share, factor, first);
            first = false;
            if (amount > 0) out.add(cost(part.id(), amount));
        }
        return out;
    }

    static double ratio(String slot, double score, Double median) {
        return slot == null ? 1.0 : ratio(score, median, settings().soften());
    }

    static WeaponPlatform.Cost cost(String id, int amount) {
        // A leading # names an item tag rather than a single item.
        if (id.startsWith("#")) {
            return new WeaponPlatform.Cost(Ingredient.of(TagKey.create(
                    Registries.ITEM,
                    new ResourceLocation(id.substring(1)))), amount);
        }
        return WeaponPlatform.cost(id, amount);
    }
}
