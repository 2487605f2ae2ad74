// Stand-in for TaCZ's AttachmentType: only the members this mod calls.
package com.tacz.guns.api.item.attachment;

/** The slot an attachment goes into. */
public enum AttachmentType {
    SCOPE, MUZZLE, STOCK, GRIP, LASER, EXTENDED_MAG, NONE
}
