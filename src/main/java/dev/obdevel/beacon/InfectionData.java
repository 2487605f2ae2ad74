/*
 * Stores the Infection's progress for each server in the overworld's saved data. It keeps two sets
 * of section keys, reclaimed and without a Heart, and a map of Hearts keyed by InfectedRules.key
 * of their grid square. get loads or creates the record once and caches it against the server
 * instance, and forget drops that cache. The section mutators flag the data as changed so it is
 * written, and m_7176_ writes the same tag names that load reads back. The section methods and
 * m_7176_ synchronize on the instance; heart and heartAt do not.
 */
package dev.obdevel.beacon;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved record of the Infection's Hearts and of the sections that are reclaimed or hold no Heart.
 * It is stored in the overworld's data storage and cached per server.
 */
final class InfectionData extends SavedData {
    /**
     * The name under which the record is stored; renaming it means existing saves are no longer
     * found.
     */
    static final String NAME = "eternal_defense_infection_v1";

    /**
     * Saved by name. On load, an unknown name falls back to DORMANT.
     */
    enum State { DORMANT, ACTIVE, GUARDIAN, CORE, RECLAIMED }

    /** One Heart's saved state, keyed by its grid square. */
    static final class Heart {
        /**
         * Grid square coordinates. key() combines them, and that value is the map key in hearts.
         */
        final int sx, sz;
        final InfectedRules.Site site;
        final BlockPos origin;
        final int turn;

        State state = State.DORMANT;
        int ticks;
        int step;
        boolean waveOn;
        int minibosses;
        UUID guardian;
        boolean guardianCalled;
        BlockPos core;

        boolean purged;
        long seen;                        // not persisted
        boolean demolish;
        /**
         * Starts at 1. load also forces at least 1, so a tag with no layout, which reads as 0,
         * gives 1.
         */
        int layout = 1;

        Heart(int sx, int sz, InfectedRules.Site site, BlockPos origin, int turn) {
            this.sx = sx;
            this.sz = sz;
            this.site = site;
            this.origin = origin.m_7949_();
            this.turn = turn;
        }

        long key() { return InfectedRules.key(sx, sz); }

        /**
         * guardian and core are written only when they are non-null, and load reads them back only
         * if their tags are present, so they stay null across a save.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("sx", sx);
            tag.m_128405_("sz", sz);
            tag.m_128359_("site", site.id);
            tag.m_128356_("origin", origin.m_121878_());
            tag.m_128405_("turn", turn);
            tag.m_128359_("state", state.name());
            tag.m_128405_("ticks", ticks);
            tag.m_128405_("step", step);
            tag.m_128379_("waveOn", waveOn);
            tag.m_128405_("minibosses", minibosses);
            if (guardian != null) tag.m_128362_("guardian", guardian);
            tag.m_128379_("guardianCalled", guardianCalled);
            if (core != null) tag.m_128356_("core", core.m_121878_());
            tag.m_128379_("purged", purged);
            tag.m_128379_("demolish", demolish);
            tag.m_128405_("layout", layout);
            return tag;
        }

        static Heart load(CompoundTag tag) {
            // The site is restored by passing its saved id to InfectedRules.Site.of.
            Heart heart = new Heart(tag.m_128451_("sx"), tag.m_128451_("sz"), InfectedRules.Site.of(tag.m_128461_("site")),
                    BlockPos.m_122022_(tag.m_128454_("origin")), tag.m_128451_("turn"));
            try {
                heart.state = State.valueOf(tag.m_128461_("state"));
            } catch (IllegalArgumentException ignored) {
                heart.state = State.DORMANT;
            }
            heart.ticks = tag.m_128451_("ticks");
            heart.step = tag.m_128451_("step");
            heart.waveOn = tag.m_128471_("waveOn");
            heart.minibosses = tag.m_128451_("minibosses");
            // The m_128403_ check keeps guardian null when no UUID was saved.
            if (tag.m_128403_("guardian")) heart.guardian = tag.m_128342_("guardian");
            heart.guardianCalled = tag.m_128471_("guardianCalled");
            // core is read only when its tag exists, so a Heart that never had a core keeps core
            // null.
            if (tag.m_128441_("core")) heart.core = BlockPos.m_122022_(tag.m_128454_("core"));
            heart.purged = tag.m_128471_("purged");
            heart.demolish = tag.m_128471_("demolish");
            heart.layout = Math.max(1, tag.m_128451_("layout"));
            return heart;
        }
    }

    /**
     * Section keys are held in sets, so marking a section twice has no further effect.
     */
    final LongOpenHashSet reclaimed = new LongOpenHashSet();
    final LongOpenHashSet noHeart = new LongOpenHashSet();
    /**
     * Keyed by Heart.key(); heart and heartAt look up Hearts here.
     */
    final Long2ObjectOpenHashMap<Heart> hearts = new Long2ObjectOpenHashMap<>();

    /**
     * Shared across threads and paired with cachedFor, so a cached record is reused only for the
     * server that produced it.
     */
    private static volatile InfectionData cached;
    private static volatile MinecraftServer cachedFor;

    static InfectionData get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        InfectionData data = cached;
        // The fast path applies only when the cached record belongs to this same server instance.
        // Any other server causes a fresh load.
        if (data != null && cachedFor == server) return data;
        // Always read from the m_129783_ level's storage, whichever level was passed in, so every
        // dimension shares one record.
        data = server.m_129783_().m_8895_().m_164861_(InfectionData::load, InfectionData::new, NAME);
        cached = data;
        cachedFor = server;
        return data;
    }

    /**
     * After this call, the next get reads from storage again instead of reusing the cached record.
     */
    static void forget() {
        cached = null;
        cachedFor = null;
    }

    /**
     * A section counts as clean if it is in either set.
     */
    synchronized boolean clean(long sectionKey) {
        return reclaimed.contains(sectionKey) || noHeart.contains(sectionKey);
    }

    synchronized void reclaim(long sectionKey) {
        reclaimed.add(sectionKey);
        // Flags the data as changed so the new key is written at the next save.
        m_77762_();
    }

    synchronized void markNoHeart(long sectionKey) {
        noHeart.add(sectionKey);
        m_77762_();
    }

    /** Clears both the reclaimed and the no-Heart mark of a section. */
    synchronized void unmark(long sectionKey) {
        // Removing a key that is absent from a set has no effect, and the data is flagged as
        // changed either way.
        reclaimed.remove(sectionKey);
        noHeart.remove(sectionKey);
        m_77762_();
    }

    /**
     * Returns null when no Heart is recorded for that square.
     */
    Heart heart(int sx, int sz) { return hearts.get(InfectedRules.key(sx, sz)); }

    /**
     * Block x and z are mapped to a grid square through InfectedRules.square before the lookup.
     */
    Heart heartAt(BlockPos pos) { return heart(InfectedRules.square(pos.m_123341_()), InfectedRules.square(pos.m_123343_())); }

    // ---- persistence ---------------------------------------------------------------------------

    static InfectionData load(CompoundTag tag) {
        InfectionData data = new InfectionData();
        // Keys missing from the tag come back as empty arrays, so a fresh tag gives empty sets.
        for (long key : tag.m_128467_("reclaimed")) data.reclaimed.add(key);
        for (long key : tag.m_128467_("noHeart")) data.noHeart.add(key);
        // 10 is the compound tag type
        for (Tag entry : tag.m_128437_("hearts", 10)) {
            // If two entries share a square, the later one replaces the earlier.
            Heart heart = Heart.load((CompoundTag) entry);
            data.hearts.put(heart.key(), heart);
        }
        return data;
    }

    @Override
    public synchronized CompoundTag m_7176_(CompoundTag tag) {
        // Writes the same tag names load reads. seen is left out, so it resets on reload.
        tag.m_128365_("reclaimed", new LongArrayTag(reclaimed.toLongArray()));
        tag.m_128365_("noHeart", new LongArrayTag(noHeart.toLongArray()));
        ListTag list = new ListTag();
        for (Heart heart : hearts.values()) list.add(heart.save());
        tag.m_128365_("hearts", list);
        return tag;
    }
}
