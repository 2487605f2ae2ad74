// Stand-in for Minecraft's Enchantment: only the members this mod calls.
package net.minecraft.world.item.enchantment;

/** An enchantment kind with its rarity, category and level range. */
public class Enchantment {
    private final Rarity rarity;
    private final EnchantmentCategory category;

    public Enchantment(Rarity rarity, EnchantmentCategory category, net.minecraft.world.entity.EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
    }

    /** getRarity. */
    public Rarity m_44699_() { return rarity; }

    /** getMaxLevel. */
    public int m_6586_() { return 1; }

    /** isCurse. */
    public boolean m_6589_() { return false; }

    /** isTreasureOnly. */
    public boolean m_6591_() { return false; }

    /** canEnchant: whether the stack's item fits the category. */
    public boolean m_6081_(net.minecraft.world.item.ItemStack stack) {
        return category != null && category.m_7454_(stack.m_41720_());
    }

    /** isCompatibleWith: different kinds combine; an enchantment does not combine with itself. */
    public final boolean m_44695_(Enchantment other) { return this != other; }

    /** getDescriptionId: "enchantment.namespace.path". */
    public String m_44704_() {
        net.minecraft.resources.ResourceLocation key =
                net.minecraft.core.registries.BuiltInRegistries.f_256876_.m_7981_(this);
        // Unlike Minecraft, slashes in the path stay as they are, and an unregistered kind gives
        // "unknown" where Minecraft gives "unregistered_sadface".
        return "enchantment." + (key == null ? "unknown" : key.m_135827_() + "." + key.m_135815_());
    }

    /** How rare an enchantment is. */
    public enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        VERY_RARE
    }
}
