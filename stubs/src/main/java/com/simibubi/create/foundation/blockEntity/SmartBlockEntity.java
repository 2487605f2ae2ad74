// Stand-in for Create's SmartBlockEntity: only the members this mod calls.
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity made of behaviours, saved through {@link #write} and {@link #read}. The
 * behaviours are collected once, when the block entity is built.
 */
public abstract class SmartBlockEntity extends BlockEntity {
    private final List<BlockEntityBehaviour> behaviours = new ArrayList<>();

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        addBehaviours(behaviours);
    }

    /** Adds this block entity's behaviours. */
    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    public List<BlockEntityBehaviour> getAllBehaviours() {
        return Collections.unmodifiableList(behaviours);
    }

    /** Writes the saved (or, with {@code clientPacket}, the synced) data. */
    protected void write(CompoundTag tag, boolean clientPacket) {}

    /** Reads what {@link #write} wrote. */
    protected void read(CompoundTag tag, boolean clientPacket) {}

    /** saveAdditional. */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        write(tag, false);
    }

    /** load. */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        read(tag, false);
    }

    /** getUpdateTag: the client-sync data. */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        write(tag, true);
        return tag;
    }

    /** Sends the block's data to clients (a block update), on the server only. */
    public void sendData() {
        // This stub does not override the update packet, so the block update carries no block
        // entity data, unlike Create, which sends getUpdateTag in a data packet.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }
}
