// Stand-in for Minecraft's EnchantmentHelper: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** Reads and writes a stack's "Enchantments" list of {id, lvl} entries. */
public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** getEnchantments: the enchantments on the stack by kind; unknown ids are skipped. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        if (tag == null) return out;
        net.minecraft.nbt.ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag one = list.m_128728_(i);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(one.m_128461_("id"));
            Enchantment e = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.f_256876_.m_7745_(id);
            if (e != null) out.put(e, one.m_128451_("lvl"));
        }
        return out;
    }

    /** setEnchantments: replaces the stack's list with the given map. */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            if (e.getKey() == null) continue;
            net.minecraft.nbt.CompoundTag one = new net.minecraft.nbt.CompoundTag();
            one.m_128359_("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.f_256876_.m_7981_(e.getKey())));
            one.m_128405_("lvl", e.getValue());
            list.add(one);
        }
        // Unlike Minecraft, a book's list is not put in StoredEnchantments, and an emptied stack
        // tag is kept rather than dropped.
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Enchantments");
        } else {
            stack.m_41784_().m_128365_("Enchantments", list);
        }
    }

    /** getItemEnchantmentLevel: 0 when absent. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return m_44831_(stack).getOrDefault(enchantment, 0);
    }
}
