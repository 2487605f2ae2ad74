package dev.obdevel.beacon.mixin;

import com.tacz.guns.entity.EntityKineticBullet;

import dev.obdevel.beacon.GiantHeads;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link GiantHeads} decide whether a TaCZ bullet hit counts as a headshot.
 *
 * <p>Post-processes the returned {@link EntityKineticBullet.EntityResult} and replaces it only
 * when the headshot flag changes. Applied non-required, so a missing target method leaves TaCZ's
 * own result in place.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.util.EntityUtil", remap = false)
public abstract class GiantHeadMixin {

    @Inject(method = "getHitResult", at = @At("RETURN"), require = 0,
            cancellable = true, remap = false)
    private static void eternal$giantHead(Projectile projectile, Entity entity, Vec3 startVec, Vec3 endVec,
                                          CallbackInfoReturnable<EntityKineticBullet.EntityResult> cir) {
        // TaCZ returns null when the bullet path misses the entity, and then there is nothing to
        // reclassify.
        EntityKineticBullet.EntityResult result = cir.getReturnValue();
        if (result == null) return;

        // TaCZ's own flag is passed in so GiantHeads can keep it as the default.
        boolean headshot = GiantHeads.headshot(entity, result.getHitPos(), result.isHeadshot());
        // A new result is built only when the flag differs, so an unchanged hit keeps the exact
        // object TaCZ returned.
        if (headshot != result.isHeadshot()) {
            cir.setReturnValue(new EntityKineticBullet.EntityResult(result.getEntity(), result.getHitPos(), headshot));
        }
    }
}
