// Stand-in for Create's TransportedItemStack: only the members this mod calls.
package com.simibubi.create.content.kinetics.belt.transport;

import net.minecraft.world.item.ItemStack;

/** An item stack riding a belt. */
public class TransportedItemStack {
    public ItemStack stack;

    public TransportedItemStack(ItemStack stack) {
        this.stack = stack;
    }
}
