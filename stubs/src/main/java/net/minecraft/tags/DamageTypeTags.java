// Stand-in for Minecraft's DamageTypeTags: only the constants this mod uses, as plain keys with ids.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tag keys. */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    /** bypasses_invulnerability. */
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    /** is_explosion. */
    public static final TagKey<DamageType> f_268415_ = create("is_explosion");
    /** is_projectile. */
    public static final TagKey<DamageType> f_268524_ = create("is_projectile");
    /** is_fire. */
    public static final TagKey<DamageType> f_268745_ = create("is_fire");

    private static TagKey<DamageType> create(String id) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", id));
    }
}
