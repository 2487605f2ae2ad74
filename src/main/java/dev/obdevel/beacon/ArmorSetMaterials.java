/*
 * Defines seven armour materials whose stats are copied at construction from ArmorSetRules'
 * tables, found by each constant's key, and returned through ArmorMaterial's getters. The repair
 * ingredient is built on first request and reused afterwards. Per-slot durability is the vanilla
 * slot base times the set's multiplier.
 */
package dev.obdevel.beacon;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The armour materials of the era sets. Age, durability, defense, toughness and enchantability
 * come from {@link ArmorSetRules}; each set is repaired with the item named in its constant.
 */
public enum ArmorSetMaterials implements ArmorMaterial {
    /**
     * Each key must appear in ArmorSetRules.SETS; a missing key makes indexOf return -1, and the
     * array reads then throw during enum initialisation.
     */
    FRONTIER("frontier", SoundEvents.f_11678_, "create:iron_sheet"),
    WORLDWARS("worldwars", SoundEvents.f_11672_, "create:iron_sheet"),
    MODERN("modern", SoundEvents.f_11677_, "eternal_defense:reinforced_plating"),
    ADVANCED("advanced", SoundEvents.f_11679_, "eternal_defense:reinforced_plating"),
    EXOTIC("exotic", SoundEvents.f_11673_, "eternal_defense:resonance_coil"),
    D7_FIRE_SUPPORT("d7_fire_support", SoundEvents.f_11677_, "eternal_defense:reinforced_plating"),
    A7_POTION_SELLER("a7_potion_seller", SoundEvents.f_11677_, "eternal_defense:reinforced_plating");

    /** Vanilla per-slot durability multipliers (helmet, chestplate, leggings, boots). */
    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};
    private final String key;
    private final int age;
    private final int durability;
    private final int enchantability;
    private final int[] defense;
    private final float toughness;

    private final SoundEvent sound;
    private final Supplier<Ingredient> repair;

    ArmorSetMaterials(String key, SoundEvent sound, String repair) {
        this.key = key;
        // One index serves every table, so the tables' order must match SETS.
        int idx = ArmorSetRules.SETS.indexOf(key);
        this.age = ArmorSetRules.AGES[idx];
        this.durability = ArmorSetRules.DURABILITY[idx];
        // Holds the table's own row, ordered helmet, chestplate, leggings, boots.
        this.defense = ArmorSetRules.DEFENSE[idx];
        this.toughness = ArmorSetRules.TOUGHNESS[idx];
        this.enchantability = ArmorSetRules.ENCHANTABILITY[idx];
        this.sound = sound;
        // Resolved lazily: the item registry is not ready when the enum is initialised.
        this.repair = Suppliers.memoize(
                () -> Ingredient.m_43929_(new ItemLike[]{ForgeRegistries.ITEMS.getValue(new ResourceLocation(repair))}));
    }

    public String key() {
        return key;
    }

    public int age() {
        return age;
    }

    /** The material for a set key, or null when the key is not one of the seven sets. */
    static ArmorSetMaterials of(String key) {
        // A null or unknown key matches no constant, so the loop falls through to null.
        for (ArmorSetMaterials m : values()) {
            if (m.key.equals(key)) return m;
        }
        return null;
    }

    /**
     * This order must match both BASE_DURABILITY and the DEFENSE rows.
     */
    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> 0;
            case CHESTPLATE -> 1;
            case LEGGINGS -> 2;
            case BOOTS -> 3;
        };
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // For example, a modern chestplate gets 16 * 33 = 528 and a frontier helmet 11 * 15 = 165.
        return BASE_DURABILITY[index(type)] * durability;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[index(type)];
    }

    @Override
    public int m_6646_() {
        return enchantability;
    }

    @Override
    public SoundEvent m_7344_() {
        return sound;
    }

    @Override
    public Ingredient m_6230_() {
        // The first call looks up the registry item and builds the ingredient; later calls return
        // that same ingredient.
        return repair.get();
    }

    @Override
    public String m_6082_() {
        // The key is prefixed with the mod namespace, so MODERN gives "eternal_defense:modern".
        return "eternal_defense:" + key;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return 0;
    }
}
