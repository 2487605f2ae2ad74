// Stand-in for TaCZ's CommonAttachmentIndex: only the members this mod calls.
package com.tacz.guns.resource.index;

import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

/** The common index entry of one attachment: its type and data. */
public class CommonAttachmentIndex {
    private final AttachmentType type;
    private final AttachmentData data;

    /** Built by a host that fills {@link com.tacz.guns.api.TimelessAPI#ATTACHMENT_INDEX}. */
    public CommonAttachmentIndex(AttachmentType type, AttachmentData data) {
        this.type = type;
        this.data = data;
    }

    public AttachmentType getType() {
        return type;
    }

    public AttachmentData getData() {
        return data;
    }
}
