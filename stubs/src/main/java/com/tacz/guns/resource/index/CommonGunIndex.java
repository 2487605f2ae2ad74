// Stand-in for TaCZ's CommonGunIndex: only the members this mod calls.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

/** The common (both sides) index entry of one gun: its gun data. */
public class CommonGunIndex {
    private final GunData gunData;

    /** Built by a host that fills {@link com.tacz.guns.api.TimelessAPI#GUN_INDEX}. */
    public CommonGunIndex(GunData gunData) {
        this.gunData = gunData;
    }

    public GunData getGunData() {
        return gunData;
    }
}
