// Stand-in for TaCZ's LivingEntityReload: only the members this mod calls (and its mixin targets).
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.gun.AbstractGunItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Starts, cancels and advances a shooter's reload. */
public class LivingEntityReload {
    private final LivingEntity shooter;
    private final ShooterDataHolder data;

    public LivingEntityReload(LivingEntity shooter, ShooterDataHolder data) {
        this.shooter = shooter;
        this.data = data;
    }

    /** Starts an empty or tactical reload of the drawn gun when it can reload and none runs. */
    public void reload() {
        if (data.currentGunItem == null || data.reloadStateType.isReloading()) return;
        ItemStack gun = data.currentGunItem.get();
        if (!(gun.m_41720_() instanceof AbstractGunItem gunItem)) return;
        if (!gunItem.canReload(shooter, gun)) return;
        boolean empty = gunItem.getCurrentAmmoCount(gun) <= 0 && !gunItem.hasBulletInBarrel(gun);
        data.reloadTimestamp = System.currentTimeMillis();
        data.reloadStateType = empty ? ReloadState.StateType.EMPTY_RELOAD_FEEDING
                : ReloadState.StateType.TACTICAL_RELOAD_FEEDING;
    }

    /** Stops a reload whose rounds have not gone in yet. */
    public void cancelReload() {
        if (data.reloadStateType.isReloading() && !data.reloadStateType.isReloadFinishing()) {
            data.reloadTimestamp = -1;
            data.reloadStateType = ReloadState.StateType.NOT_RELOADING;
        }
    }

    /** Advances the running reload through the gun item's {@code tickReload} and keeps its stage. */
    public ReloadState tickReloadState() {
        if (data.currentGunItem == null) {
            data.reloadTimestamp = -1;
            data.reloadStateType = ReloadState.StateType.NOT_RELOADING;
            return new ReloadState();
        }
        ItemStack gun = data.currentGunItem.get();
        if (!(gun.m_41720_() instanceof AbstractGunItem)) {
            data.reloadTimestamp = -1;
            data.reloadStateType = ReloadState.StateType.NOT_RELOADING;
            return new ReloadState();
        }
        AbstractGunItem gunItem = (AbstractGunItem) gun.m_41720_();
        ReloadState state = gunItem.tickReload(data, gun, shooter);
        data.reloadStateType = state.getStateType();
        return state;
    }
}
