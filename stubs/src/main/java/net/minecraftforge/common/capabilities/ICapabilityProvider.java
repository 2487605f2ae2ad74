// Stand-in for Forge's ICapabilityProvider: something that hands out capabilities.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/**
 * By default a provider has no capabilities; subclasses override getCapability(cap, side).
 * Minecraft's BlockEntity, Entity and ItemStack stand-ins implement this.
 */
public interface ICapabilityProvider {
    default <T> LazyOptional<T> getCapability(Capability<T> cap, net.minecraft.core.Direction side) {
        return LazyOptional.empty();
    }

    default <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
