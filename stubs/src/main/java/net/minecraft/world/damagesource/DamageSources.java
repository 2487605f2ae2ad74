// Stand-in for Minecraft's DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

/** Makes damage sources of vanilla types from a registry access. */
public class DamageSources {
    private final net.minecraft.core.RegistryAccess access;

    public DamageSources(net.minecraft.core.RegistryAccess access) {
        this.access = access;
        // The vanilla types made here are in the vanilla tags the mod tests, as the game's data puts them.
        tag("explosion", net.minecraft.tags.DamageTypeTags.f_268415_);
        tag("on_fire", net.minecraft.tags.DamageTypeTags.f_268745_);
        tag("thrown", net.minecraft.tags.DamageTypeTags.f_268524_);
        // Each type made here carries the message id the game's data gives it.
        type("generic", "generic");
        type("thrown", "thrown");
        type("explosion", "explosion");
        type("on_fire", "onFire");
        type("magic", "magic");
        type("mob_attack", "mob");
    }

    private void type(String path, String msgId) {
        access.m_175515_(net.minecraft.core.registries.Registries.f_268580_).m_246971_(DamageTypes.key(path))
                .bindValue(new DamageType(msgId, 0.0f));
    }

    private void tag(String path, net.minecraft.tags.TagKey<DamageType> tag) {
        access.m_175515_(net.minecraft.core.registries.Registries.f_268580_).m_246971_(DamageTypes.key(path))
                .bindTags(java.util.List.of(tag));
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
        // Always the explosion type; Minecraft uses player_explosion when both entities are given.
        return source("explosion", direct, causing);
    }

    /** onFire: burning. */
    public DamageSource m_269387_() { return source("on_fire", null, null); }

    /** magic: poison's hurt. */
    public DamageSource m_269425_() { return source("magic", null, null); }

    /** mobAttack. */
    public DamageSource m_269333_(net.minecraft.world.entity.LivingEntity mob) { return source("mob_attack", mob, mob); }
}
