// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod names by id, registered as the game does at bootstrap.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The treasure enchantments the mod names ("minecraft:mending" and the others in its treasure
 * list), each with its rarity, category and top level, registered in
 * {@link BuiltInRegistries#f_256876_} when this class starts (the host starts it with the
 * vanilla items).
 */
public final class Enchantments {
    private Enchantments() {}

    static {
        treasure("mending", Enchantment.Rarity.RARE, EnchantmentCategory.BREAKABLE, 1);
        treasure("frost_walker", Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR_FEET, 2);
        treasure("soul_speed", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_FEET, 3);
        treasure("swift_sneak", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_LEGS, 3);
    }

    private static void treasure(String path, Enchantment.Rarity rarity, EnchantmentCategory category, int max) {
        Registry.m_122965_(BuiltInRegistries.f_256876_, new ResourceLocation("minecraft", path),
                new Enchantment(rarity, category, new EquipmentSlot[0]) {
                    @Override public int m_6586_() { return max; }
                    @Override public boolean m_6591_() { return true; }
                });
    }
}
