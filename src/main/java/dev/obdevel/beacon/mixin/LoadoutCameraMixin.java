/*
 * After vanilla camera setup each frame, asks LoadoutCinematic for a shot and, when one is given,
 * overrides the camera's detached flag, rotation and position with it; a null shot leaves
 * vanilla's camera untouched.
 */
package dev.obdevel.beacon.mixin;

import dev.obdevel.beacon.LoadoutCinematic;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the loadout preview supplies a camera shot, detaches the camera and moves it to that
 * shot's position and rotation.
 */
@Mixin(Camera.class)
public abstract class LoadoutCameraMixin {
    @Shadow private boolean f_90560_;

    @Shadow protected abstract void m_90581_(Vec3 pos);
    @Shadow protected abstract void m_90572_(float yaw, float pitch);

    @Inject(method = "setup", at = @At("TAIL"))
    private void eternal$loadoutShot(BlockGetter level, Entity entity, boolean detached, boolean mirror,
                                     float partialTick, CallbackInfo ci) {
        // The shot array holds x, y, z at indices 0 to 2, yaw at 3 and pitch at 4, as doubles
        // narrowed to float for the rotation.
        double[] shot = LoadoutCinematic.frame(entity, partialTick);
        if (shot == null) return;
        this.f_90560_ = true;
        this.m_90572_((float) shot[3], (float) shot[4]);
        this.m_90581_(new Vec3(shot[0], shot[1], shot[2]));
    }
}
