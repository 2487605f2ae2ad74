package dev.obdevel.beacon.mixin;

import com.tacz.guns.api.item.gun.AbstractGunItem;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty mixin on {@link AbstractGunItem}; {@link MealMixinPlugin} applies it only on a dedicated
 * server and, once applied, strips TaCZ Magazines' reload selector check from the target class.
 */
@Mixin(value = AbstractGunItem.class, remap = false, priority = 2000)
public abstract class ServerAmmoMixin {
}
