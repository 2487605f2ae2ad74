// Stand-in for Create's DirectBeltInputBehaviour: only the members this mod calls.
package com.simibubi.create.content.kinetics.belt.behaviour;

import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** Lets belts, chutes and funnels hand items straight into a block entity. */
public class DirectBeltInputBehaviour extends BlockEntityBehaviour {
    /** Takes an item; returns what was not accepted. */
    @FunctionalInterface
    public interface InsertionCallback {
        ItemStack apply(TransportedItemStack transported, Direction side, boolean simulate);
    }

    /** Without a handler nothing is accepted. */
    private InsertionCallback insertionHandler = (transported, side, simulate) -> transported.stack;

    /**
     * Rejects every item until a handler is set, unlike Create, whose default handler inserts into
     * the block entity's item handler.
     */
    public DirectBeltInputBehaviour(SmartBlockEntity be) {
        super(be);
    }

    public DirectBeltInputBehaviour setInsertionHandler(InsertionCallback callback) {
        this.insertionHandler = callback;
        return this;
    }

    /** Offers a belt item; returns the remainder. */
    public ItemStack handleInsertion(TransportedItemStack stack, Direction side, boolean simulate) {
        return insertionHandler.apply(stack, side, simulate);
    }

    /** Offers a plain stack; returns the remainder. */
    public ItemStack handleInsertion(ItemStack stack, Direction side, boolean simulate) {
        return handleInsertion(new TransportedItemStack(stack), side, simulate);
    }
}
