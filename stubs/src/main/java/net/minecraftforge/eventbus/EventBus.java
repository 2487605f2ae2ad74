// Stand-in for Forge EventBus's EventBus: a plain working bus (subscribers by type, priority, cancelling).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps listeners in registration order. {@link #post} calls every listener whose event type is
 * the posted event's type or a supertype of it, HIGHEST priority first, skipping listeners that do
 * not receive cancelled events once the event is cancelled.
 */
public class EventBus implements IEventBus {
    /** One registered listener. {@code type} is null for a bare Consumer whose type is unknown. */
    private static final class Listener {
        final Object owner;
        final Class<?> type;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> call;

        Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
            this.owner = owner;
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.call = call;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    public EventBus() {
    }

    @Override
    public synchronized void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> start = isClass ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = start; c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
                }
                found.add(m);
            }
        }
        Object receiver = isClass ? null : target;
        for (Method m : found) {
            m.setAccessible(true);
            SubscribeEvent a = m.getAnnotation(SubscribeEvent.class);
            listeners.add(new Listener(target, m.getParameterTypes()[0], a.priority(), a.receiveCanceled(),
                    e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        // The type is null here, so post hands every event to this listener, and a Consumer of
        // another event type is dropped through the ClassCastException caught there; Forge's bus
        // instead reads the event type from the Consumer's generic argument and calls it only for
        // events of that type.
        listeners.add(new Listener(listener, null, priority, false, e -> ((Consumer<Event>) (Consumer<?>) listener).accept(e)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
            Consumer<T> listener) {
        listeners.add(new Listener(listener, type, priority, receiveCanceled, e -> listener.accept((T) e)));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        now.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        for (Listener l : now) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                l.call.accept(event);
                continue;
            }
            try {
                l.call.accept(event);
            } catch (ClassCastException ex) {
                // A bare Consumer of another event type refuses this event at its own cast; a
                // ClassCastException from deeper inside the listener is the listener's own.
                StackTraceElement[] st = ex.getStackTrace();
                boolean atBoundary = st.length == 0 || st[0].getClassName().startsWith(EventBus.class.getName())
                        || st[0].getClassName().contains("$$Lambda");
                if (!atBoundary) throw ex;
            }
        }
        return event.isCanceled();
    }
}
