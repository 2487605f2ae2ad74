// Stand-in for Minecraft's EntityType: only the members this mod calls.
package net.minecraft.world.entity;

/** A kind of entity: its factory, category, size and name. */
public class EntityType<T extends Entity> {
    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, net.minecraft.world.level.Level level);
    }

    public static final EntityType<net.minecraft.world.entity.npc.Villager> f_20492_ =
            vanilla("villager", net.minecraft.world.entity.npc.Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.Spider> f_20479_ =
            vanilla("spider", net.minecraft.world.entity.monster.Spider::new, MobCategory.MONSTER, 1.4f, 0.9f);
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> f_20524_ =
            vanilla("skeleton", net.minecraft.world.entity.monster.Skeleton::new, MobCategory.MONSTER, 0.6f, 1.99f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ =
            vanilla("zombie", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);

    /** Vanilla types the mod names only by their ids (the minecart a route is ridden in), and a village raid's raiders. */
    static {
        vanilla("minecart", net.minecraft.world.entity.vehicle.Minecart::new, MobCategory.MISC, 0.98f, 0.7f);
        vanilla("pillager", net.minecraft.world.entity.monster.Pillager::new, MobCategory.MONSTER, 0.6f, 1.95f);
        vanilla("vindicator", net.minecraft.world.entity.monster.Vindicator::new, MobCategory.MONSTER, 0.6f, 1.95f);
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory,
                                                            MobCategory category, float w, float h) {
        // Held in the entity type registry under its id, as the game registers its types.
        return net.minecraft.core.Registry.m_122965_(net.minecraft.core.registries.BuiltInRegistries.f_256780_,
                new net.minecraft.resources.ResourceLocation("minecraft:" + name),
                new EntityType<>(factory, category, EntityDimensions.m_20395_(w, h), "minecraft:" + name));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.name = name;
    }

    /** Creates a new entity of this type in the level, or null when the type has no factory. */
    public T m_20615_(net.minecraft.world.level.Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public MobCategory m_20674_() { return category; }

    public EntityDimensions m_20680_() { return dimensions; }

    /** The type's id: from the entity type registry, else the name it was built with. */
    public static net.minecraft.resources.ResourceLocation m_20613_(EntityType<?> type) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(type);
        // Minecraft's entity type registry is defaulted and gives the pig's id for an unregistered
        // type, not the name it was built with.
        return id != null ? id : net.minecraft.resources.ResourceLocation.m_135820_(type.name);
    }

    /** The type with the id, from the registry or the vanilla types here. */
    public static java.util.Optional<EntityType<?>> m_20632_(String id) {
        net.minecraft.resources.ResourceLocation key = net.minecraft.resources.ResourceLocation.m_135820_(id);
        if (key == null) return java.util.Optional.empty();
        java.util.Optional<EntityType<?>> found = net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_6612_(key);
        if (found.isPresent()) return found;
        for (EntityType<?> t : java.util.List.<EntityType<?>>of(f_20492_, f_20479_, f_20524_, f_20501_))
            if (key.equals(net.minecraft.resources.ResourceLocation.m_135820_(t.name))) return java.util.Optional.of(t);
        return java.util.Optional.empty();
    }

    /** The translatable name, "entity.namespace.path". */
    public net.minecraft.network.chat.Component m_20676_() {
        net.minecraft.resources.ResourceLocation id = m_20613_(this);
        return net.minecraft.network.chat.Component.m_237115_(id == null ? "entity.unknown"
                : "entity." + id.m_135827_() + "." + id.m_135815_());
    }
    public net.minecraft.network.chat.Component getDescription() { return m_20676_(); }

    /** Whether the type is in the tag; this stand-in has no entity type tags. */
    public boolean m_204039_(net.minecraft.tags.TagKey<EntityType<?>> tag) { return false; }
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return m_204039_(tag); }

    /** Builds an entity type step by step. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            // Tracking range and update interval are dropped here; Minecraft's built type keeps
            // them.
            return new EntityType<>(factory, category, dimensions, name);
        }
    }
}
