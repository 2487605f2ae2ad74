// Stand-in for Forge's RenderPlayerEvent: a player is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Carries the renderer, the partial tick, the pose stack, the buffers and the light. */
public class RenderPlayerEvent extends PlayerEvent {
    private final net.minecraft.client.renderer.entity.player.PlayerRenderer renderer;
    private final float partialTick;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final net.minecraft.client.renderer.MultiBufferSource multiBufferSource;
    private final int packedLight;

    public RenderPlayerEvent(net.minecraft.world.entity.player.Player player, net.minecraft.client.renderer.entity.player.PlayerRenderer renderer,
            float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
        super(player);
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public net.minecraft.client.renderer.entity.player.PlayerRenderer getRenderer() {
        return renderer;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
        return poseStack;
    }

    public net.minecraft.client.renderer.MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    /** Before the player is drawn; cancelling skips it. */
    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(net.minecraft.world.entity.player.Player player, net.minecraft.client.renderer.entity.player.PlayerRenderer renderer,
                float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
                net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }

    /** After the player is drawn. */
    public static class Post extends RenderPlayerEvent {
        public Post(net.minecraft.world.entity.player.Player player, net.minecraft.client.renderer.entity.player.PlayerRenderer renderer,
                float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
                net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
