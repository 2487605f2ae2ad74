// Stand-in for Forge's IForgeItem: Forge's hooks on items that this mod overrides.
package net.minecraftforge.common.extensions;

import java.util.function.Consumer;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Minecraft's Item stand-in may implement this; the hooks do nothing by default. */
public interface IForgeItem {
    /** Hands the item's client extensions to the consumer; by default none. */
    default void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }
}
