// Stand-in for Forge's EntityRenderersEvent: renderer and layer registration on the mod bus.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.Event;

/** The renderer events; each keeps what is registered with it so a host can read it. */
public class EntityRenderersEvent extends Event {
    /** Layer definitions by model layer. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<net.minecraft.client.model.geom.ModelLayerLocation,
                Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> layers = new LinkedHashMap<>();

        public RegisterLayerDefinitions() {
        }

        public void registerLayerDefinition(net.minecraft.client.model.geom.ModelLayerLocation layerLocation,
                Supplier<net.minecraft.client.model.geom.builders.LayerDefinition> supplier) {
            layers.put(layerLocation, supplier);
        }

        /**
         * Forge's event exposes no such map; here the registered layers stay readable.
         */
        public Map<net.minecraft.client.model.geom.ModelLayerLocation,
                Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> getLayers() {
            return layers;
        }
    }

    /** Entity and block entity renderer providers by type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<net.minecraft.world.entity.EntityType<?>,
                net.minecraft.client.renderer.entity.EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
        private final Map<net.minecraft.world.level.block.entity.BlockEntityType<?>,
                net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        public <T extends net.minecraft.world.entity.Entity> void registerEntityRenderer(
                net.minecraft.world.entity.EntityType<? extends T> entityType,
                net.minecraft.client.renderer.entity.EntityRendererProvider<T> provider) {
            // Kept only in this event's map; Forge registers the provider in the game's global
            // renderer table.
            entityRenderers.put(entityType, provider);
        }

        public <T extends net.minecraft.world.level.block.entity.BlockEntity> void registerBlockEntityRenderer(
                net.minecraft.world.level.block.entity.BlockEntityType<? extends T> type,
                net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }

        public Map<net.minecraft.world.entity.EntityType<?>,
                net.minecraft.client.renderer.entity.EntityRendererProvider<?>> getEntityRenderers() {
            return entityRenderers;
        }

        public Map<net.minecraft.world.level.block.entity.BlockEntityType<?>,
                net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return blockEntityRenderers;
        }
    }

    /** Layers are added to built renderers: the player skins' renderers and the baked models. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player>> skins;
        private final net.minecraft.client.model.geom.EntityModelSet entityModels;

        public AddLayers(Map<String, net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player>> skins,
                net.minecraft.client.model.geom.EntityModelSet entityModels) {
            this.skins = skins;
            this.entityModels = entityModels;
        }

        public Set<String> getSkins() {
            return skins.keySet();
        }

        @SuppressWarnings("unchecked")
        public <R extends net.minecraft.client.renderer.entity.EntityRenderer<? extends net.minecraft.world.entity.player.Player>> R getSkin(
                String skinName) {
            return (R) skins.get(skinName);
        }

        public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}
