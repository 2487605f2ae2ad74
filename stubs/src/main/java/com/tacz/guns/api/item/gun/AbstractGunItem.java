// Stand-in for TaCZ's AbstractGunItem: only the members this mod calls.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunReloadTime;
import com.tacz.guns.util.AttachmentDataUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The base of TaCZ's gun items: reload checks and the reload timeline. */
public abstract class AbstractGunItem extends Item implements IGun {
    public AbstractGunItem(Item.Properties properties) {
        super(properties);
    }

    /** The gun's data from the gun index; null when its id is not indexed. */
    protected GunData gunData(ItemStack gun) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun)).map(i -> i.getGunData()).orElse(null);
    }

    /** True when the magazine is not full and the shooter has ammo for it (or the gun needs none). */
    public boolean canReload(LivingEntity shooter, ItemStack gun) {
        GunData data = gunData(gun);
        if (data == null) return false;
        if (getCurrentAmmoCount(gun) >= AttachmentDataUtils.getAmmoCountWithAttachment(gun, data)) return false;
        return !useInventoryAmmo(gun) || hasInventoryAmmo(shooter, gun, true);
    }

    /**
     * Advances a running reload by the wall clock. The rounds go in when the feed time has passed
     * (the stage turns to finishing), and the reload ends when the cooldown time has passed.
     */
    public ReloadState tickReload(ShooterDataHolder data, ItemStack gun, LivingEntity shooter) {
        ReloadState state = new ReloadState();
        GunData gunData = gunData(gun);
        if (data.reloadTimestamp < 0 || !data.reloadStateType.isReloading() || gunData == null) {
            data.reloadTimestamp = -1;
            return state;
        }
        boolean empty = data.reloadStateType.isReloadingEmpty();
        long elapsed = System.currentTimeMillis() - data.reloadTimestamp;
        long feed = millis(gunData.getReloadData().getFeed(), empty);
        long finish = Math.max(feed, millis(gunData.getReloadData().getCooldown(), empty));
        if (elapsed < feed) {
            state.setStateType(empty ? ReloadState.StateType.EMPTY_RELOAD_FEEDING : ReloadState.StateType.TACTICAL_RELOAD_FEEDING);
            state.setCountDown(feed - elapsed);
            return state;
        }
        if (!data.reloadStateType.isReloadFinishing()) {
            loadRounds(shooter, gun, gunData);
        }
        if (elapsed < finish) {
            state.setStateType(empty ? ReloadState.StateType.EMPTY_RELOAD_FINISHING : ReloadState.StateType.TACTICAL_RELOAD_FINISHING);
            state.setCountDown(finish - elapsed);
            return state;
        }
        data.reloadTimestamp = -1;
        return state;
    }

    private static long millis(GunReloadTime time, boolean empty) {
        if (time == null) return 0;
        return Math.round((empty ? time.getEmptyTime() : time.getTacticalTime()) * 1000.0);
    }

    /** Fills the magazine (and an empty chamber of a closed or manual bolt) from the shooter's ammo. */
    protected void loadRounds(LivingEntity shooter, ItemStack gun, GunData gunData) {
        int max = AttachmentDataUtils.getAmmoCountWithAttachment(gun, gunData);
        int current = getCurrentAmmoCount(gun);
        boolean chamber = gunData.getBolt() != Bolt.OPEN_BOLT && !hasBulletInBarrel(gun);
        int needed = Math.max(0, max - current) + (chamber ? 1 : 0);
        int got = useInventoryAmmo(gun) ? takeAmmo(shooter, gun, needed) : needed;
        if (chamber && got > 0) {
            setBulletInBarrel(gun, true);
            got--;
        }
        setCurrentAmmoCount(gun, current + got);
    }

    /** Takes up to {@code needed} rounds this gun uses out of the shooter's {@link IGun#ammoStacks}; returns how many. */
    protected int takeAmmo(LivingEntity shooter, ItemStack gun, int needed) {
        int got = 0;
        for (ItemStack s : IGun.ammoStacks(shooter)) {
            if (got >= needed) break;
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, s)) {
                int n = Math.min(needed - got, s.m_41613_());
                s.m_41774_(n);
                got += n;
            } else if (s.m_41720_() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, s)) {
                int n = Math.min(needed - got, box.getAmmoCount(s));
                box.setAmmoCount(s, box.getAmmoCount(s) - n);
                got += n;
            }
        }
        return got;
    }
}
