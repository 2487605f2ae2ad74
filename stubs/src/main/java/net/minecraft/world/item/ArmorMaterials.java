// Stand-in for Minecraft's ArmorMaterials: only the members this mod calls.
package net.minecraft.world.item;

/** Vanilla armour materials, with plain values per piece. */
public enum ArmorMaterials implements ArmorMaterial {
    IRON("iron", 15, new int[] {2, 5, 6, 2}, 9, 0.0f, 0.0f);

    private final String name;
    private final int durabilityMultiplier;
    private final int[] defense;
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, int enchantmentValue,
            float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            case HELMET -> 3;
        };
    }

    /**
     * Here boots get 11 × 15 = 165 and helmets 13 × 15 = 195, while Minecraft's iron boots have
     * 195 and its helmets 165.
     */
    @Override public int m_266425_(ArmorItem.Type type) { return BASE_DURABILITY[index(type)] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[index(type)]; }
    @Override public int m_6646_() { return enchantmentValue; }
    /**
     * This stub gives null, while Minecraft gives iron's equip sound.
     */
    @Override public net.minecraft.sounds.SoundEvent m_7344_() { return null; }
    @Override public net.minecraft.world.item.crafting.Ingredient m_6230_() { return net.minecraft.world.item.crafting.Ingredient.m_43929_(); }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }
}
