// Stand-in for TaCZ's ShooterDataHolder: only the members this mod calls.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

/** A shooter's gun handling state: the drawn gun and the timestamps of its actions. */
public class ShooterDataHolder {
    /** Wall-clock milliseconds that shot timestamps count from. */
    public long baseTimestamp = System.currentTimeMillis();
    /** The drawn gun; null when none was drawn. */
    public Supplier<ItemStack> currentGunItem = null;
    /** Shot time, relative to the base timestamp; -1 when none. */
    public long shootTimestamp = -1L;
    /** Wall-clock milliseconds of the last draw; -1 when none. */
    public long drawTimestamp = -1L;
    /** Wall-clock milliseconds the running reload started at; negative when none runs. */
    public long reloadTimestamp = -1L;
    public ReloadState.StateType reloadStateType = ReloadState.StateType.NOT_RELOADING;

    /** Back to the state of a shooter that never drew a gun. */
    public void initialData() {
        baseTimestamp = System.currentTimeMillis();
        currentGunItem = null;
        shootTimestamp = -1L;
        drawTimestamp = -1L;
        reloadTimestamp = -1L;
        reloadStateType = ReloadState.StateType.NOT_RELOADING;
    }
}
