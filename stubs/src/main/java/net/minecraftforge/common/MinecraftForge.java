// Stand-in for Forge's MinecraftForge: holds the game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** The bus for game events (ticks, entities, players, levels, server lifecycle). */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
