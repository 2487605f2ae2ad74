// Stand-in for Minecraft's DamageTypes: only the members this mod calls.
package net.minecraft.world.damagesource;

/** Registry keys of vanilla damage types. */
public final class DamageTypes {
    private DamageTypes() {}

    /** minecraft:on_fire. */
    public static final net.minecraft.resources.ResourceKey<DamageType> f_268468_ = key("on_fire");

    static net.minecraft.resources.ResourceKey<DamageType> key(String path) {
        return net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_,
                new net.minecraft.resources.ResourceLocation("minecraft", path));
    }
}
