// Stand-in for Minecraft's BuiltInRegistries: only the registries this mod uses; they hold what is registered.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The game's fixed registries; entries arrive through {@link Registry#m_122965_}. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new LinkedHashMap<>();

    /** item: an unknown id gives air. */
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = make(Registries.f_256913_, "air");
    /** block: an unknown id gives air. */
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = make(Registries.f_256747_, "air");
    /** entity_type. */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = make(Registries.f_256939_);
    /** entity_type, mapped name. */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = f_256780_;
    /** enchantment. */
    public static final Registry<net.minecraft.world.item.enchantment.Enchantment> f_256876_ = make(key("enchantment"));
    /** block_entity_type. */
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> f_257049_ =
            make(key("block_entity_type"));
    /** villager_profession. */
    public static final Registry<net.minecraft.world.entity.npc.VillagerProfession> f_256735_ =
            make(key("villager_profession"));

    private static <T> ResourceKey<Registry<T>> key(String id) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", id));
    }

    /**
     * No default is set here, but the game's entity_type and villager_profession registries do
     * have one (pig, none).
     */
    private static <T> Registry<T> make(ResourceKey<? extends Registry<T>> key) {
        return make(key, null);
    }

    /** A registry whose unknown ids give the entry under minecraft:{@code defaultPath} (null: no default). */
    private static <T> Registry<T> make(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        Registry<T> r = new MappedRegistry<>(key, defaultPath == null ? null : new ResourceLocation("minecraft", defaultPath));
        BY_KEY.put(key, r);
        return r;
    }

    /** The built-in registry of that key, or null. */
    public static Registry<?> byKey(ResourceKey<?> key) { return BY_KEY.get(key); }
}
