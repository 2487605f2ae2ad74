// Stand-in for TaCZ's IAttachment: only the members this mod calls.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An attachment item; its id is the stack's {@code AttachmentId} tag. */
public interface IAttachment {
    String ATTACHMENT_ID_TAG = "AttachmentId";

    static IAttachment getIAttachmentOrNull(ItemStack stack) {
        if (stack == null) return null;
        return stack.m_41720_() instanceof IAttachment a ? a : null;
    }

    /** The {@code AttachmentId} tag; {@code tacz:empty} when missing or unparsable. */
    default ResourceLocation getAttachmentId(ItemStack attachment) {
        CompoundTag tag = attachment.m_41783_();
        ResourceLocation id = tag != null && tag.m_128441_(ATTACHMENT_ID_TAG)
                ? ResourceLocation.m_135820_(tag.m_128461_(ATTACHMENT_ID_TAG)) : null;
        return id != null ? id : new ResourceLocation("tacz", "empty");
    }

    /** The attachment index's type for this stack; NONE when the id is not indexed. */
    default AttachmentType getType(ItemStack attachment) {
        return TimelessAPI.getCommonAttachmentIndex(getAttachmentId(attachment))
                .map(CommonAttachmentIndex::getType).orElse(AttachmentType.NONE);
    }
}
