// Stand-in for Forge EventBus's IEventBus: the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Holds subscribers and calls them for posted events. */
public interface IEventBus {
    /** A Class: its static @SubscribeEvent methods; any other object: its instance ones. */
    void register(Object target);

    void unregister(Object target);

    /** A listener whose event type cannot be read: it is called for every event it accepts. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Calls the subscribers; answers whether the event ended cancelled. */
    boolean post(Event event);
}
