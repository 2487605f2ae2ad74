package dev.obdevel.beacon;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/** Client wiring for the armour sets: registers the layer definitions, bakes
 *  one {@link ArmorSetModel} per set and slot, and looks them up for
 *  rendering. */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArmorSetClient {
    private ArmorSetClient() {}

    private static final net.minecraft.world.entity.EquipmentSlot[] SLOTS = {
            net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET
    };

    /**
     * Keyed by set key and slot name, for example "exotic/head".
     */
    private static final java.util.Map<String, net.minecraft.client.model.HumanoidModel<?>> MODELS = new java.util.HashMap<>();

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void layers(net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions event) {
        ArmorSetLayers.register(event);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void bake(net.minecraftforge.client.event.EntityRenderersEvent.AddLayers event) {
        // Clearing first means a reload re-bakes the models and drops any stale ones.
        MODELS.clear();
        for (String set : ArmorSetLayers.SETS) {
            for (net.minecraft.world.entity.EquipmentSlot slot : SLOTS) {
                MODELS.put(set + "/" + slot.m_20751_(), new ArmorSetModel(
                        event.getEntityModels().m_171103_(ArmorSetLayers.layer(set, slot))));
            }
        }
    }

    /** The baked model for a set piece, or {@code fallback} when none is baked. */
    static net.minecraft.client.model.HumanoidModel<?> model(final String set,
            final net.minecraft.world.entity.EquipmentSlot slot,
            final net.minecraft.client.model.HumanoidModel<?> fallback) {
        // A missing key falls back to the vanilla model rather than rendering nothing.
        final net.minecraft.client.model.HumanoidModel<?> model = MODELS.get(set + "/" + slot.m_20751_());
        return model != null ? model : fallback;
    }

    /** The local client player, or null when there is none. */
    static net.minecraft.world.entity.player.Player player() { return net.minecraft.client.Minecraft.m_91087_().f_91074_; }
}
