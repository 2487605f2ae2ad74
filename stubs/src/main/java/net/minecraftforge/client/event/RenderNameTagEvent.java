// Stand-in for Forge's RenderNameTagEvent: an entity's name tag is about to be drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.HasResult;

/** DENY hides the tag, ALLOW forces it; carries the pose stack and the text. */
@HasResult
public class RenderNameTagEvent extends EntityEvent {
    /**
     * Unlike Forge's event, which also keeps the original text and the entity renderer, this stub
     * holds only the current text, so setContent loses the text it replaces.
     */
    private net.minecraft.network.chat.Component nameplateContent;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final net.minecraft.client.renderer.MultiBufferSource multiBufferSource;
    private final int packedLight;
    private final float partialTick;

    public RenderNameTagEvent(net.minecraft.world.entity.Entity entity, net.minecraft.network.chat.Component content,
            com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource,
            int packedLight, float partialTick) {
        super(entity);
        this.nameplateContent = content;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
    }

    public void setContent(net.minecraft.network.chat.Component contents) {
        nameplateContent = contents;
    }

    public net.minecraft.network.chat.Component getContent() {
        return nameplateContent;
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

    public float getPartialTick() {
        return partialTick;
    }
}
