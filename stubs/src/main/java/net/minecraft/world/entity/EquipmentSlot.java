// Stand-in for Minecraft's EquipmentSlot: only the members this mod calls.
package net.minecraft.world.entity;

/** The hand and armour slots of a living entity. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"),
    LEGS(Type.ARMOR, 1, "legs"),
    CHEST(Type.ARMOR, 2, "chest"),
    HEAD(Type.ARMOR, 3, "head");

    /** Hand or armour. */
    public enum Type { HAND, ARMOR }

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public Type m_20743_() { return type; }
    public Type getType() { return m_20743_(); }


    public String m_20751_() { return name; }
}
