// Stand-in for TaCZ's AttachmentItem: the attachment item TaCZ registers as tacz:attachment.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAttachment;

import net.minecraft.world.item.Item;

/** TaCZ's one attachment item; which attachment a stack is comes from its {@code AttachmentId} tag. */
public class AttachmentItem extends Item implements IAttachment {
    public AttachmentItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
