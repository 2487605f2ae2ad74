// Stand-in for Minecraft's Attributes: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** The vanilla attributes; mapped and SRG names of one attribute are the same object. */
public final class Attributes {
    private Attributes() { }

    public static final Attribute f_22276_ = new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = new RangedAttribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    /**
     * The stub's movement and flying speed defaults are exactly 0.7 and 0.4; Minecraft widens the
     * floats 0.7F and 0.4F, giving slightly different doubles.
     */
    public static final Attribute f_22279_ = new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22280_ = new RangedAttribute("attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Attribute f_22281_ = new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22282_ = new RangedAttribute("attribute.name.generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute f_22284_ = new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = new RangedAttribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);

    public static final Attribute MAX_HEALTH = f_22276_;
    public static final Attribute KNOCKBACK_RESISTANCE = f_22278_;
    public static final Attribute MOVEMENT_SPEED = f_22279_;
    public static final Attribute ATTACK_DAMAGE = f_22281_;
    public static final Attribute ARMOR = f_22284_;
    public static final Attribute ARMOR_TOUGHNESS = f_22285_;
}
