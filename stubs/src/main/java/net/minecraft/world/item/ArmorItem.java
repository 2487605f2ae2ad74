// Stand-in for Minecraft's ArmorItem: only the members this mod calls.
package net.minecraft.world.item;

/** A piece of armour of a material, for one body slot. */
public class ArmorItem extends Item {
    /**
     * Unlike Minecraft, no armour or toughness attribute modifiers are built; Item's empty set is
     * inherited.
     */
    private final ArmorItem.Type type;
    private final ArmorMaterial material;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    /** getType. */
    public ArmorItem.Type m_266204_() { return type; }

    /** getMaterial. */
    public ArmorMaterial m_40401_() { return material; }

    /** getDefense. */
    public int m_40404_() { return material.m_7366_(type); }

    /** getToughness. */
    public float m_40405_() { return material.m_6651_(); }

    /** getEquipmentSlot. */
    public net.minecraft.world.entity.EquipmentSlot m_40402_() { return type.m_266308_(); }

    /** use: the piece goes on in its slot, and what was worn there (or nothing) goes to the hand. */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        net.minecraft.world.entity.EquipmentSlot slot = type.m_266308_();
        ItemStack worn = player.m_6844_(slot);
        // No curse-of-binding check and no use stat, unlike Minecraft.
        if (ItemStack.m_41728_(held, worn)) return net.minecraft.world.InteractionResultHolder.m_19100_(held);
        player.m_8061_(slot, held.m_41777_());
        return net.minecraft.world.InteractionResultHolder.m_19092_(worn.m_41619_() ? ItemStack.f_41583_ : worn.m_41777_(),
                level.f_46443_);
    }

    /** Mapped name of m_40401_. */
    public ArmorMaterial getMaterial() { return m_40401_(); }

    /** Mapped name of m_40404_. */
    public int getDefense() { return m_40404_(); }

    /** Mapped name of m_40405_. */
    public float getToughness() { return m_40405_(); }

    /** Mapped name of m_40402_. */
    public net.minecraft.world.entity.EquipmentSlot getEquipmentSlot() { return m_40402_(); }

    /** The body slot an armour piece is for. */
    public enum Type {
        HELMET,
        CHESTPLATE,
        LEGGINGS,
        BOOTS;

        /** getSlot. */
        public net.minecraft.world.entity.EquipmentSlot m_266308_() {
            return switch (this) {
                case HELMET -> net.minecraft.world.entity.EquipmentSlot.HEAD;
                case CHESTPLATE -> net.minecraft.world.entity.EquipmentSlot.CHEST;
                case LEGGINGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
                case BOOTS -> net.minecraft.world.entity.EquipmentSlot.FEET;
            };
        }
    }
}
