// Stand-in for Minecraft's ServerChunkCache: only the members this mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.level.ChunkPos;

/** A server level's chunks, with the chunk-loading tickets added to it. */
public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
    private final ServerLevel level;
    private final List<Ticket> tickets = new CopyOnWriteArrayList<>();
    private final net.minecraft.world.level.levelgen.RandomState randomState = new net.minecraft.world.level.levelgen.RandomState();

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.level = level;
    }

    /** addRegionTicket: holds chunks around pos loaded until the type's timeout passes. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // Only records the ticket here; no chunk is loaded, unlike in Minecraft.
        long until = type.m_9469_() > 0 ? level.m_46467_() + type.m_9469_() : Long.MAX_VALUE;
        tickets.add(new Ticket(type, pos, distance, value, until));
    }

    /** The tickets that have not run out. */
    public List<Ticket> tickets() {
        long now = level.m_46467_();
        tickets.removeIf(t -> t.until < now);
        return tickets;
    }

    /** randomState. */
    public net.minecraft.world.level.levelgen.RandomState m_214994_() { return randomState; }

    /** A ticket: its type, position, distance, value and the game time it runs out. */
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, long until) {}
}
