// Stand-in for Minecraft's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A server-side level that belongs to a server: its saved data, raids, tickets and players. */
public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage =
            new net.minecraft.world.level.storage.DimensionDataStorage();
    private ServerChunkCache chunkCache;
    private net.minecraft.world.entity.raid.Raids raids;
    private net.minecraft.world.entity.ai.village.poi.PoiManager poiManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    /** getSeed: the server's world seed. */
    @Override
    public long m_7328_() { return server == null ? 0L : server.seed(); }

    /** registryAccess: the server's. */
    @Override
    public net.minecraft.core.RegistryAccess m_9598_() { return server == null ? super.m_9598_() : server.m_9598_(); }

    /** getChunkSource. */
    @Override
    public ServerChunkCache m_7726_() {
        if (chunkCache == null) chunkCache = new ServerChunkCache(this);
        return chunkCache;
    }

    /** getDataStorage. */
    public net.minecraft.world.level.storage.DimensionDataStorage m_8895_() { return dataStorage; }

    /** The next map id that {@link #m_7354_} hands out. */
    private int nextMapId;

    /** getFreeMapId: a new map id, counting up from 0. */
    public int m_7354_() { return nextMapId++; }

    /** setMapData: keeps a map's data under its name in the data storage. */
    public void m_142325_(String name, net.minecraft.world.level.saveddata.maps.MapItemSavedData data) {
        dataStorage.m_164855_(name, data);
    }

    /** players: the server players in this level. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : players) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /** players (mapped name). */
    @Override
    public List<ServerPlayer> players() { return m_6907_(); }

    /** getEntity by UUID, or null. */
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getEntity by UUID (mapped name). */
    public Entity getEntity(UUID id) { return m_8791_(id); }

    /**
     * sendParticles: would send to the players within 32 blocks; nothing is drawn. Returns how
     * many players that is.
     */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T particle, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32 * 32) n++;
        return n;
    }

    /** shouldTickBlocksAt: every chunk (as a packed ChunkPos) is loaded and ticking. */
    public boolean m_143319_(long chunkPos) { return true; }

    /** isPositionEntityTicking: every position inside the world ticks. */
    public boolean m_143340_(BlockPos pos) { return m_46739_(pos); }

    /** sectionsToVillage: sections (0-6) from the nearest bed, bell or job site block. */
    public int m_8828_(net.minecraft.core.SectionPos pos) { return m_8904_().sectionsToVillage(pos); }

    /** setBlock, and the point of interest the new state is (or is no longer) recorded. */
    @Override
    public boolean m_7731_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        if (!super.m_7731_(pos, state, flags)) return false;
        m_8904_().remove(pos.m_7949_());
        var poi = net.minecraft.world.entity.ai.village.poi.PoiTypes.forState(state);
        if (poi != null) m_8904_().add(pos.m_7949_(), poi);
        return true;
    }

    /** getRaids. */
    public net.minecraft.world.entity.raid.Raids m_8905_() {
        // Raids live only in this field, not in the data storage, so m_8643_ never saves them;
        // Minecraft keeps raids as saved data.
        if (raids == null) raids = new net.minecraft.world.entity.raid.Raids(this);
        return raids;
    }

    /** getRaidAt: the active raid within 96 blocks, or null. */
    public net.minecraft.world.entity.raid.Raid m_8832_(BlockPos pos) { return m_8905_().m_37970_(pos, 9216); }

    /** getPoiManager. */
    public net.minecraft.world.entity.ai.village.poi.PoiManager m_8904_() {
        if (poiManager == null) poiManager = new net.minecraft.world.entity.ai.village.poi.PoiManager();
        return poiManager;
    }

    /** tick: one game tick of the level, then of its raids. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        tick();
        if (raids != null) raids.tick();
    }

    /** save: writes the dirty saved data. */
    public void m_8643_() { dataStorage.m_78151_(); }
}
