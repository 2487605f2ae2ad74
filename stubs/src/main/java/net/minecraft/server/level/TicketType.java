// Stand-in for Minecraft's TicketType: only the members this mod calls.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk-loading ticket: its name, how its values compare, and how long it lasts. */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    /** create: a ticket type lasting timeout ticks (0 for no limit). */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int timeout) {
        return new TicketType<>(name, comparator, timeout);
    }

    /** timeout. */
    public long m_9469_() { return timeout; }

    @Override
    public String toString() { return name; }
}
