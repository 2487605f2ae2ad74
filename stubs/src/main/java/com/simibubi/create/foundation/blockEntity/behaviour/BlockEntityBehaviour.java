// Stand-in for Create's BlockEntityBehaviour: only the members this mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

/** One part of a smart block entity's logic. */
public abstract class BlockEntityBehaviour {
    public final SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
    }
}
