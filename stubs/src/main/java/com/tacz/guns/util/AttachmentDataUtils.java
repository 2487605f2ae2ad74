// Stand-in for TaCZ's AttachmentDataUtils: only the members this mod calls.
package com.tacz.guns.util;

import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.world.item.ItemStack;

/** Gun values as changed by the fitted attachments. */
public final class AttachmentDataUtils {
    private AttachmentDataUtils() {}

    /**
     * The gun's magazine size with its attachments. The stand-in's attachment data carries no
     * magazine extension, so this is the gun data's ammo amount.
     */
    public static int getAmmoCountWithAttachment(ItemStack gun, GunData gunData) {
        return gunData.getAmmoAmount();
    }
}
