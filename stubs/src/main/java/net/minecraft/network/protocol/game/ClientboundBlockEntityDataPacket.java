// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's update tag, on its way to the client. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    /**
     * Unlike create, this keeps an empty tag. The game's constructor turns it into null.
     */
    public ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** create: the packet of a block entity's update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        CompoundTag tag = be.m_5995_();
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_58903_(), tag.m_128456_() ? null : tag);
    }

    /** getPos. */
    public BlockPos m_131703_() { return pos; }
    /** getType. */
    public BlockEntityType<?> m_131707_() { return type; }
    /** getTag: the update tag, or null when it was empty. */
    public CompoundTag m_131708_() { return tag; }
}
