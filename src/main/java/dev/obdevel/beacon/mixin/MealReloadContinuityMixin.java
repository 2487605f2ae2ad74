/*
 * Tracks TaCZ reload timing per shooter so reload progress carries across reload-rate changes:
 * reload and cancelReload start or reset a ReloadTransition, and each tickReloadState first
 * rebases the reload timestamp through it, then wraps tickReload to mirror any shift onto the
 * MealGunBackend timestamp. While a backend timestamp is set, the shooter's reloadTimestamp holds
 * the backend's elapsed time scaled by the rate.
 */
package dev.obdevel.beacon.mixin;

import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.entity.shooter.LivingEntityReload;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import dev.obdevel.beacon.MealGunBackend;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LivingEntityReload.class, priority = 900, remap = false)
public abstract class MealReloadContinuityMixin {
    @Shadow @Final private LivingEntity shooter;
    @Shadow @Final private ShooterDataHolder data;

    @Unique private final MealGunBackend.ReloadTransition eternal$transition =
        new MealGunBackend.ReloadTransition();
    /**
     * Snapshot of reloadTimestamp taken at the head of reload, compared at its return to tell
     * whether that call started a new reload.
     */
    @Unique private long eternal$beforeReload;
    /**
     * Rate read at each tickReloadState; the redirect below divides by it, and it stays 1.0 until
     * the first tick.
     */
    @Unique private double eternal$rate = 1.0;

    @Inject(method = "reload", at = @At("HEAD"), require = 0)
    private void eternal$beforeReload(CallbackInfo ci) {
        this.eternal$beforeReload = this.data.reloadTimestamp;
    }

    @Inject(method = "reload", at = @At("RETURN"), require = 0)
    private void eternal$beginReload(CallbackInfo ci) {
        // A negative timestamp means no reload is running; an unchanged one means this call
        // started nothing, so the transition is left alone.
        if (this.data.reloadTimestamp < 0) {
            this.eternal$transition.reset();
        } else if (this.data.reloadTimestamp != this.eternal$beforeReload
            && this.data.currentGunItem != null) {
            this.eternal$transition.begin(this.data.currentGunItem.get(),
                MealGunBackend.reloadRate(this.shooter));
        }
    }

    @Inject(method = "cancelReload", at = @At("RETURN"), require = 0)
    private void eternal$cancelReload(CallbackInfo ci) {
        // Resets only when the cancel actually ended the reload; if the state still reports
        // reloading, the transition is kept.
        if (this.data.reloadTimestamp < 0 || !this.data.reloadStateType.isReloading()) {
            this.eternal$transition.reset();
        }
    }

    @Inject(method = "tickReloadState", require = 0,
        at = @At(value = "INVOKE",
            target = "Lcom/tacz/guns/api/item/gun/AbstractGunItem;tickReload(Lcom/tacz/guns/entity/shooter/ShooterDataHolder;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/LivingEntity;)Lcom/tacz/guns/api/entity/ReloadState;"))
    private void eternal$preserveProgress(CallbackInfoReturnable<ReloadState> ci) {
        this.eternal$rate = MealGunBackend.reloadRate(this.shooter);
        long backendReload = MealGunBackend.backendTimestamp(this);
        // The backend timestamp is used when non-negative, otherwise the shooter's own; if both
        // are negative or no gun is held, the transition is reset.
        long original = backendReload >= 0 ? backendReload : this.data.reloadTimestamp;
        if (original < 0 || this.data.currentGunItem == null) {
            this.eternal$transition.reset();
            return;
        }
        long now = System.currentTimeMillis();
        long rebased = this.eternal$transition.rebase(this.data.currentGunItem.get(), original,
            this.eternal$rate, now);
        if (rebased == original) return;
        if (backendReload >= 0) {
            MealGunBackend.backendTimestamp(this, rebased);
            // The backend keeps the rebased start, and the shooter's timestamp is placed so its
            // elapsed time is scaled by the rate: now 10000, rebased 9000, rate 2.0 gives 1000 ms,
            // scaled to 2000, so reloadTimestamp becomes 8000.
            this.data.reloadTimestamp = now - Math.round((now - rebased) * this.eternal$rate);
        } else {
            this.data.reloadTimestamp = rebased;
        }
    }

    // Carries any shift tickReload makes to the reload timestamp over to the backend timestamp, scaled by the reload rate.
    @Redirect(method = "tickReloadState", require = 0,
        at = @At(value = "INVOKE",
            target = "Lcom/tacz/guns/api/item/gun/AbstractGunItem;tickReload(Lcom/tacz/guns/entity/shooter/ShooterDataHolder;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/LivingEntity;)Lcom/tacz/guns/api/entity/ReloadState;"))
    private ReloadState eternal$retainNativeStageChanges(AbstractGunItem gun, ShooterDataHolder holder,
                                                         ItemStack stack, LivingEntity shooter) {
        long beforeTick = holder.reloadTimestamp;
        ReloadState state = gun.tickReload(holder, stack, shooter);
        long backendReload = MealGunBackend.backendTimestamp(this);
        // A shift that tickReload makes to the shooter timestamp is divided by the rate before
        // reaching the backend, the inverse of the scaling above: a 400 ms shift at rate 2.0 moves
        // the backend by 200 ms.
        if (backendReload >= 0 && holder.reloadTimestamp >= 0
            && holder.reloadTimestamp != beforeTick) {
            MealGunBackend.backendTimestamp(this,
                backendReload + Math.round(
                    ((double) (holder.reloadTimestamp - beforeTick)) / this.eternal$rate));
        }
        if (!state.getStateType().isReloading()) this.eternal$transition.reset();
        return state;
    }
}
