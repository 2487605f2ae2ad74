// Stand-in for Minecraft's DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

/** One hit: its damage type, the direct and causing entities and where it came from. */
public class DamageSource {
    private final net.minecraft.core.Holder<DamageType> type;
    private final net.minecraft.world.entity.Entity causingEntity;
    private final net.minecraft.world.entity.Entity directEntity;
    private final net.minecraft.world.phys.Vec3 damageSourcePosition;

    public DamageSource(net.minecraft.core.Holder<DamageType> type, net.minecraft.world.entity.Entity directEntity,
            net.minecraft.world.entity.Entity causingEntity, net.minecraft.world.phys.Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(net.minecraft.core.Holder<DamageType> type, net.minecraft.world.entity.Entity directEntity,
            net.minecraft.world.entity.Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(net.minecraft.core.Holder<DamageType> type, net.minecraft.world.phys.Vec3 position) {
        this(type, null, null, position);
    }

    public DamageSource(net.minecraft.core.Holder<DamageType> type, net.minecraft.world.entity.Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(net.minecraft.core.Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** getEntity: the entity responsible. */
    public net.minecraft.world.entity.Entity m_7639_() { return causingEntity; }

    /** Mapped name of m_7639_. */
    public net.minecraft.world.entity.Entity getEntity() { return m_7639_(); }

    /** getDirectEntity: the entity that hit. */
    public net.minecraft.world.entity.Entity m_7640_() { return directEntity; }

    /** typeHolder. */
    public net.minecraft.core.Holder<DamageType> m_269150_() { return type; }

    /** getMsgId: the message id of the damage type. */
    public String m_19385_() { return type.m_203334_().msgId(); }

    /** is(tag): whether the damage type is in the tag. */
    public boolean m_269533_(net.minecraft.tags.TagKey<DamageType> tag) { return type.m_203656_(tag); }

    /** is(key): whether the damage type is the one of the key. */
    public boolean m_276093_(net.minecraft.resources.ResourceKey<DamageType> key) { return type.m_203565_(key); }

    /**
     * Shows the type's registry key; Minecraft shows its message id.
     */
    @Override
    public String toString() { return "DamageSource (" + type.m_203543_().map(Object::toString).orElse("?") + ")"; }
}
