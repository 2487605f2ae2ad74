// Stand-in for Minecraft's DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

/** Makes damage sources of vanilla types from a registry access. */
public class DamageSources {
    private final net.minecraft.core.RegistryAccess access;

    public DamageSources(net.minecraft.core.RegistryAccess access) {
        this.access = access;
    }

    private DamageSource source(String path, net.minecraft.world.entity.Entity direct,
            net.minecraft.world.entity.Entity causing) {
        return new DamageSource(access.m_175515_(net.minecraft.core.registries.Registries.f_268580_)
                .m_246971_(DamageTypes.key(path)), direct, causing);
    }

    /** generic. */
    public DamageSource m_269549_() { return source("generic", null, null); }

    /** thrown: hit by a thrown entity, caused by its owner. */
    public DamageSource m_269104_(net.minecraft.world.entity.Entity thrown, net.minecraft.world.entity.Entity owner) {
        return source("thrown", thrown, owner);
    }

    /** explosion: caused by an entity's blast. */
    public DamageSource m_269036_(net.minecraft.world.entity.Entity direct, net.minecraft.world.entity.Entity causing) {
        return source("explosion", direct, causing);
    }

    /** mobAttack. */
    public DamageSource m_269333_(net.minecraft.world.entity.LivingEntity mob) { return source("mob_attack", mob, mob); }
}
