// Stand-in for Create's AllPartialModels: only the members this mod calls.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/** Create's partial block models. */
public final class AllPartialModels {
    private AllPartialModels() {}

    public static final PartialModel SHAFT_HALF = PartialModel.of(new ResourceLocation("create", "block/shaft_half"));
}
