// Stand-in for TaCZ's IGunOperator: only the members this mod calls.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.LivingEntityOperator;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A living entity's gun handling: draw, shoot, bolt and reload. */
public interface IGunOperator {
    /** The operator of an entity; one per entity, kept for its lifetime. */
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return LivingEntityOperator.of(entity);
    }

    /** Resets the shooter data (timestamps, states, drawn gun). */
    void initialData();

    /** Draws the gun the supplier hands out. */
    void draw(Supplier<ItemStack> gunItemSupplier);

    /** Fires once at the given pitch and yaw; {@code timestamp} is milliseconds since the base timestamp. */
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw, long timestamp);

    /** Works the bolt of a manual-action gun. */
    void bolt();

    /** Starts a reload when one can start. */
    void reload();

    /** The current reload state. */
    ReloadState getSynReloadState();

    ShooterDataHolder getDataHolder();
}
