// Stand-in for Forge's RenderHandEvent: a first-person hand is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Cancelling skips drawing the hand. */
@Cancelable
public class RenderHandEvent extends Event {
    private final net.minecraft.world.InteractionHand hand;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final float partialTick;
    private final net.minecraft.world.item.ItemStack stack;

    public RenderHandEvent(net.minecraft.world.InteractionHand hand, com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick,
            net.minecraft.world.item.ItemStack stack) {
        this.hand = hand;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.stack = stack;
    }

    public net.minecraft.world.InteractionHand getHand() {
        return hand;
    }

    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
        return poseStack;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public net.minecraft.world.item.ItemStack getItemStack() {
        return stack;
    }
}
