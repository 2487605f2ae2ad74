// Stand-in for Minecraft's GameRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;

/** Renders the game (draws nothing); holds the camera. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public GameRenderer() {
    }

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /**
     * renderItemInHand: draws the first-person hands and held items (nothing here); each hand
     * goes through Forge's RenderHandEvent first, which may cancel it.
     */
    private void m_109120_(PoseStack poseStack, Camera camera, float partial) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            // The event's cancel result is not read; nothing is drawn either way.
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                    new net.minecraftforge.client.event.RenderHandEvent(hand, poseStack, partial, player.m_21120_(hand)));
        }
    }
}
