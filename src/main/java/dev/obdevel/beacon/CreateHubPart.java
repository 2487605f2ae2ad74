/*
 * Holds the UUID of the hub a cell is linked to and looks that hub up again on each belt insertion
 * and each capability request, so nothing hub-related is cached here. The link is saved with the
 * block's data but left out of client packets.
 */
package dev.obdevel.beacon;

import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * 枢纽格子在 Create 在场时的方块实体：{@code LogisticsHub.partFactory} 指向这里。
 * 传送带送来的物品直接进所连枢纽的仓储，物品能力也转给那个枢纽。
 */
final class CreateHubPart extends SmartBlockEntity implements LogisticsHub.Cell {

    /**
     * Null until link() is called, and cleared on load when the saved tag has no Hub entry.
     */
    private UUID hubId;

    CreateHubPart(BlockPos pos, BlockState state) {
        super(ObdeVel.LOGISTICS_HUB_PART_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The handler returns what could not be inserted, so returning the whole stack refuses the
        // item.
        behaviours.add(new DirectBeltInputBehaviour(this).setInsertionHandler((item, side, simulate) -> {
            // Off the server, or while unlinked, the belt keeps its item.
            if (!(f_58857_ instanceof ServerLevel sl) || hubId == null) {
                return item.stack;
            }
            HubData.Hub hub = HubData.get(sl).hub(hubId);
            // A missing or non-working hub also refuses, so items wait on the belt instead of
            // being lost.
            if (hub == null || !hub.working(sl)) {
                return item.stack;
            }
            // The simulate flag passes through to the hub storage, whose remainder goes back to
            // the belt.
            return hub.storage.insert(item.stack.m_41777_(), simulate);
        }));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Only the item handler goes to the hub; every other capability is handled by the Create
        // block entity.
        return cap == ForgeCapabilities.ITEM_HANDLER ? LogisticsHub.itemHandler(f_58857_, hubId)
                : super.getCapability(cap, side);
    }

    @Override
    public UUID hubId() {
        return hubId;
    }

    @Override
    public void link(UUID id) {
        hubId = id;
        m_6596_();
    }

    @Override
    protected void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // The hub id is written only to saved data, never to client packets.
        if (hubId != null && !clientPacket) {
            tag.m_128362_("Hub", hubId);
        }
    }

    @Override
    protected void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        // Client packets don't carry the id, so on the client side hubId stays as it was.
        if (!clientPacket) {
            hubId = tag.m_128403_("Hub") ? tag.m_128342_("Hub") : null;
        }
    }
}
