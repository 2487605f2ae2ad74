// Stand-in for the IGunOperator that TaCZ mixes into LivingEntity; the stand-in keeps one per entity.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.ExtraDamage;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

/**
 * A living entity's gun operator: its shooter data and reload handler. Shots use up rounds and
 * honour the fire rate, bolt and reload state, spawn an {@link EntityKineticBullet} on the server
 * and post a {@link GunFireEvent}.
 */
public class LivingEntityOperator implements IGunOperator {
    private static final Map<LivingEntity, LivingEntityOperator> OPERATORS = new WeakHashMap<>();

    private final LivingEntity shooter;
    private final ShooterDataHolder data = new ShooterDataHolder();
    private final LivingEntityReload reload;

    public LivingEntityOperator(LivingEntity shooter) {
        this.shooter = shooter;
        this.reload = new LivingEntityReload(shooter, data);
    }

    /** The entity's operator, created on first use. */
    public static synchronized LivingEntityOperator of(LivingEntity entity) {
        return OPERATORS.computeIfAbsent(entity, LivingEntityOperator::new);
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    @Override
    public void initialData() {
        data.initialData();
    }

    @Override
    public void draw(Supplier<ItemStack> gunItemSupplier) {
        reload.cancelReload();
        data.currentGunItem = gunItemSupplier;
        data.drawTimestamp = System.currentTimeMillis();
        data.shootTimestamp = -1L;
    }

    @Override
    public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw, long timestamp) {
        if (data.currentGunItem == null) return ShootResult.NOT_DRAW;
        ItemStack gun = data.currentGunItem.get();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return ShootResult.NOT_GUN;
        GunData gunData = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun)).map(i -> i.getGunData()).orElse(null);
        if (gunData == null) return ShootResult.ID_NOT_EXIST;
        if (reload.tickReloadState().getStateType().isReloading()) return ShootResult.IS_RELOADING;
        long interval = gunData.getRoundsPerMinute() > 0 ? 60_000L / gunData.getRoundsPerMinute() : 0;
        if (data.shootTimestamp >= 0 && timestamp - data.shootTimestamp < interval) return ShootResult.COOL_DOWN;
        int mag = iGun.getCurrentAmmoCount(gun);
        boolean barrel = iGun.hasBulletInBarrel(gun);
        if (gunData.getBolt() == Bolt.OPEN_BOLT) {
            if (mag <= 0) return ShootResult.NO_AMMO;
            iGun.setCurrentAmmoCount(gun, mag - 1);
        } else if (gunData.getBolt() == Bolt.MANUAL_ACTION) {
            if (!barrel) return mag > 0 ? ShootResult.NEED_BOLT : ShootResult.NO_AMMO;
            iGun.setBulletInBarrel(gun, false);
        } else {
            if (barrel) {
                // The chambered round fires and the next one comes up from the magazine.
                iGun.setBulletInBarrel(gun, mag > 0);
                if (mag > 0) iGun.setCurrentAmmoCount(gun, mag - 1);
            } else {
                if (mag <= 0) return ShootResult.NO_AMMO;
                iGun.setCurrentAmmoCount(gun, mag - 1);
            }
        }
        data.shootTimestamp = timestamp;
        boolean client = shooter.m_9236_() != null && shooter.m_9236_().f_46443_;
        ExtraDamage extra = gunData.getBulletData().getExtraDamage();
        // Each shot spawns exactly one bullet in this stub. TaCZ spawns as many bullets as the
        // gun's bullet data sets for its bullet amount.
        if (shooter.m_9236_() != null && !client) shooter.m_9236_().m_7967_(new EntityKineticBullet(shooter.m_9236_(),
                shooter, pitch.get(), yaw.get(), gunData.getBulletData().getDamageAmount(),
                extra == null ? 1 : extra.getHeadShotMultiplier()));
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(shooter, gun, client ? LogicalSide.CLIENT : LogicalSide.SERVER));
        return ShootResult.SUCCESS;
    }

    @Override
    public void bolt() {
        if (data.currentGunItem == null) return;
        ItemStack gun = data.currentGunItem.get();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null || iGun.hasBulletInBarrel(gun)) return;
        int mag = iGun.getCurrentAmmoCount(gun);
        if (mag <= 0) return;
        iGun.setCurrentAmmoCount(gun, mag - 1);
        iGun.setBulletInBarrel(gun, true);
    }

    @Override
    public void reload() {
        reload.reload();
    }

    /** Advances the reload to now and returns its state. */
    @Override
    public ReloadState getSynReloadState() {
        return reload.tickReloadState();
    }

    @Override
    public ShooterDataHolder getDataHolder() {
        return data;
    }
}
