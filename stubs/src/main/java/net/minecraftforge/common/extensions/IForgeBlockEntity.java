// Stand-in for Forge's IForgeBlockEntity: Forge's hooks on block entities that this mod overrides.
package net.minecraftforge.common.extensions;

import net.minecraftforge.common.capabilities.ICapabilityProvider;

/**
 * Minecraft's BlockEntity stand-in implements this, so a subclass can override these hooks and
 * call super. All do nothing by default.
 */
public interface IForgeBlockEntity extends ICapabilityProvider {
    /** Called when the block entity is added to a loaded level. */
    default void onLoad() {
    }

    /** Called when the chunk holding it unloads. */
    default void onChunkUnloaded() {
    }

    /** Drops the capabilities handed out (their LazyOptionals should be invalidated). */
    default void invalidateCaps() {
    }

    /** Undoes invalidateCaps. */
    default void reviveCaps() {
    }

    default net.minecraftforge.client.model.data.ModelData getModelData() {
        return net.minecraftforge.client.model.data.ModelData.EMPTY;
    }

    default void requestModelDataUpdate() {
    }
}
