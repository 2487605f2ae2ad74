// Stand-in for Forge EventBus's EventPriority: the order subscribers are called in, first to last.
package net.minecraftforge.eventbus.api;

/** Subscribers run from HIGHEST to LOWEST. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
