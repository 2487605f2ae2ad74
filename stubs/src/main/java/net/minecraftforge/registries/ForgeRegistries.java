// Stand-in for Forge's ForgeRegistries: only the registries this mod uses, each a plain map.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.loot.IGlobalLootModifier;

/**
 * The Forge registries by name. ITEMS, BLOCKS, ENTITY_TYPES and BLOCK_ENTITY_TYPES are backed by
 * Minecraft's BuiltInRegistries (one store: what a DeferredRegister registers is found in both);
 * the others keep their own entries. Registries the mod names only by ResourceKey (worldgen types,
 * Create's, the loot modifier serializers) are made on first use by {@link #byKey}.
 */
public class ForgeRegistries {
    private static final Map<ResourceLocation, IForgeRegistry<?>> ALL = new LinkedHashMap<>();

    public static final IForgeRegistry<net.minecraft.world.level.block.Block> BLOCKS =
            backed("minecraft", "block", net.minecraft.core.registries.BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<net.minecraft.world.item.Item> ITEMS =
            backed("minecraft", "item", net.minecraft.core.registries.BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            backed("minecraft", "block_entity_type", net.minecraft.core.registries.BuiltInRegistries.f_257049_);
    public static final IForgeRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES =
            backed("minecraft", "entity_type", net.minecraft.core.registries.BuiltInRegistries.f_256780_);
    /**
     * Unlike Forge, these are not shared with Minecraft's built-in registries, so entries put here
     * are missing there.
     */
    public static final IForgeRegistry<net.minecraft.world.effect.MobEffect> MOB_EFFECTS = make("minecraft", "mob_effect");
    public static final IForgeRegistry<net.minecraft.world.item.alchemy.Potion> POTIONS = make("minecraft", "potion");
    public static final IForgeRegistry<net.minecraft.world.inventory.MenuType<?>> MENU_TYPES = make("minecraft", "menu");
    public static final IForgeRegistry<net.minecraft.sounds.SoundEvent> SOUND_EVENTS = make("minecraft", "sound_event");
    public static final IForgeRegistry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTES = make("minecraft", "attribute");

    private static <V> IForgeRegistry<V> backed(String namespace, String path, Registry<V> vanilla) {
        ResourceLocation name = new ResourceLocation(namespace, path);
        ForgeRegistry<V> r = new ForgeRegistry<>(name, vanilla);
        ALL.put(name, r);
        return r;
    }

    private static <V> IForgeRegistry<V> make(String namespace, String path) {
        ResourceLocation name = new ResourceLocation(namespace, path);
        ForgeRegistry<V> r = new ForgeRegistry<>(name);
        ALL.put(name, r);
        return r;
    }

    /** The registry named by the key's location, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        return byName(key.m_135782_());
    }

    /** The registry with this name, made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> byName(ResourceLocation name) {
        IForgeRegistry<?> r = ALL.get(name);
        // Unknown names get a new empty registry here; Forge answers null.
        if (r == null) {
            r = new ForgeRegistry<V>(name);
            ALL.put(name, r);
        }
        return (IForgeRegistry<V>) r;
    }

    /** Registry keys of Forge's own registries. */
    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }
}
