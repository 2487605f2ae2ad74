// Stand-in for Minecraft's EnchantmentCategory: only the members this mod calls.
package net.minecraft.world.item.enchantment;

/** Which items an enchantment can go on. */
public enum EnchantmentCategory {
    ARMOR {
        @Override public boolean m_7454_(net.minecraft.world.item.Item item) { return item instanceof net.minecraft.world.item.ArmorItem; }
    },
    ARMOR_FEET {
        @Override public boolean m_7454_(net.minecraft.world.item.Item item) {
            return item instanceof net.minecraft.world.item.ArmorItem a && a.m_266204_() == net.minecraft.world.item.ArmorItem.Type.BOOTS;
        }
    },
    ARMOR_LEGS {
        @Override public boolean m_7454_(net.minecraft.world.item.Item item) {
            return item instanceof net.minecraft.world.item.ArmorItem a && a.m_266204_() == net.minecraft.world.item.ArmorItem.Type.LEGGINGS;
        }
    },
    BREAKABLE {
        @Override public boolean m_7454_(net.minecraft.world.item.Item item) { return item.m_41465_(); }
    };

    /** canEnchant. */
    public abstract boolean m_7454_(net.minecraft.world.item.Item item);
}
