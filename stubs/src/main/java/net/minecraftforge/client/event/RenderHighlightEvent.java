// Stand-in for Forge's RenderHighlightEvent: the outline of what the player looks at is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries the hit, the pose stack and the partial tick. */
public class RenderHighlightEvent extends Event {
    private final net.minecraft.world.phys.HitResult target;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final float partialTick;

    public RenderHighlightEvent(net.minecraft.world.phys.HitResult target, com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick) {
        this.target = target;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public net.minecraft.world.phys.HitResult getTarget() {
        return target;
    }

    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
        return poseStack;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** A block outline; cancelling hides it. */
    @Cancelable
    public static class Block extends RenderHighlightEvent {
        public Block(net.minecraft.world.phys.BlockHitResult target, com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick) {
            super(target, poseStack, partialTick);
        }

        @Override
        public net.minecraft.world.phys.BlockHitResult getTarget() {
            return (net.minecraft.world.phys.BlockHitResult) super.getTarget();
        }
    }
}
