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

    /** renderItemInHand: draws the first-person hands and held item (nothing here). */
    private void renderItemInHand(PoseStack poseStack, Camera camera, float partial) {
    }
}
