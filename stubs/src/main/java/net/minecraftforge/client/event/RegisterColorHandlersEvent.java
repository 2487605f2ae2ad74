// Stand-in for Forge's RegisterColorHandlersEvent: tint handlers on the mod bus.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.Event;

/** The color handler events this mod subscribes to. */
public class RegisterColorHandlersEvent extends Event {
    /** Item tints: keeps each registered color by item. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.ItemLike, net.minecraft.client.color.item.ItemColor> colors = new LinkedHashMap<>();

        public Item() {
        }

        public void register(net.minecraft.client.color.item.ItemColor itemColor, net.minecraft.world.level.ItemLike... items) {
            // Only recorded here; Forge passes the color to the game's ItemColors.
            for (net.minecraft.world.level.ItemLike item : items) colors.put(item, itemColor);
        }

        public Map<net.minecraft.world.level.ItemLike, net.minecraft.client.color.item.ItemColor> getColors() {
            return colors;
        }
    }
}
