// Stand-in for Forge's ForgeCapabilities: the capabilities this mod asks for.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

/** The item handler capability. */
public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("IItemHandler");

    private ForgeCapabilities() {
    }
}
