/*
 * Cancels the game renderer's first-person hand pass at its start whenever LoadoutCinematic
 * reports hidden hands, so neither hands nor held items are drawn that frame.
 */
package dev.obdevel.beacon.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.obdevel.beacon.LoadoutCinematic;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips first-person hand and item rendering while the loadout preview hides the hands.
 */
@Mixin(GameRenderer.class)
public abstract class LoadoutHandMixin {
    @Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
    private void eternal$loadoutHands(PoseStack poseStack, Camera camera, float partial, CallbackInfo ci) {
        // Checked every frame, so hand rendering resumes as soon as hidingHands turns false.
        if (LoadoutCinematic.hidingHands()) ci.cancel();
    }
}
