package dev.obdevel.beacon;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

/**
 * Item handlers that expose a gate's depot or the beacon's reward box. Items can be read
 * and taken out through them, but nothing can be put in.
 */
final class StorageAccess {
    private StorageAccess() {
    }

    /**
     * The depot routed to {@code gate}. The lookup is cached for the current game tick so
     * that repeated reads do not all repeat it.
     */
    static IItemHandler gate(BlockEntity gate) {
        // The position is read on every lookup, so the handler follows the entity's current
        // position.
        return new Linked(gate, level -> Routes.depot(level, gate.m_58899_()));
    }

    static IItemHandler rewards(BlockEntity beacon) {
        return new Linked(beacon, level -> rewardBox(level, beacon.m_58899_()));
    }

    /**
     * The campaign's reward box, or null when the campaign is not installed or {@code pos}
     * is not its beacon. Pending rewards are moved into the box first.
     */
    static Container rewardBox(ServerLevel level, BlockPos pos) {
        var data = CampaignData.get(level);
        if (!data.installed() || !pos.equals(data.beacon)) return null;
        // Reading the box moves waiting rewards into it first, so a reader sees them at once.
        if (!data.rewards.isEmpty()) RewardCache.deposit(data, data.rewardBox);
        return data.rewardBox;
    }

    /** Looks its container up at most once per game tick. */
    static final class Linked implements IItemHandler {
        private final BlockEntity owner;
        private final Function<ServerLevel, Container> find;
        /**
         * Long.MIN_VALUE never equals a real game time, so the first call always looks the
         * container up.
         */
        private long checkedAt = Long.MIN_VALUE;
        private Container found;
        private IItemHandler handler = EmptyHandler.INSTANCE;

        Linked(BlockEntity owner, Function<ServerLevel, Container> find) {
            this.owner = owner;
            this.find = find;
        }

        private IItemHandler now() {
            // On the client, or once the owner is removed, the handler shows no slots.
            if (!(owner.m_58904_() instanceof ServerLevel level) || owner.m_58901_()) return EmptyHandler.INSTANCE;
            long time = level.m_46467_();
            if (time != checkedAt) {
                checkedAt = time;
                var container = find.apply(level);
                // The wrapper is rebuilt only when a different container is found, so slot reads
                // within one tick share a single lookup.
                if (container != found) {
                    found = container;
                    handler = container == null ? EmptyHandler.INSTANCE : new InvWrapper(container);
                }
            }
            return handler;
        }

        @Override
        public int getSlots() {
            return now().getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return now().getStackInSlot(slot);
        }

        // Nothing can be inserted: the stack comes back unchanged.
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return now().extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return now().getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // No item is ever valid here, which matches insertItem refusing everything.
            return false;
        }
    }
}
