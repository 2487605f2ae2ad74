package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * World side of the infection: which squares are infected ({@link #spot} / {@link #infected}), heart discovery
 * ({@link #discover}), reverting infected mobs, the per-tick driver and the map data. Only active in the
 * overworld. Event handling lives in {@link Events}.
 */
final class Infection {

    /** Tag marking a villager that has already been through the infection roll on joining the level. */
    static final String CHECKED = "eternalInfectionChecked";

    private Infection() {}

    /** Infection level derived from the current day. */
    static int level(ServerLevel l) {
        // Converts the overworld day time to whole days (24000 ticks per day) before the rules map
        // days to a level. It reads the server's overworld rather than l, so every caller gets the
        // same level whatever dimension it passes.
        return InfectedRules.level(l.m_7654_().m_129783_().m_46468_() / TacticalRules.DAY);
    }

    /** The heart position of square {@code (sx, sz)}, or null if the square has none. */
    static int[] spot(ServerLevel l, int sx, int sz) {
        return HeartStructures.heart(l.m_7328_(), l.m_7726_().m_214994_(), sx, sz);
    }

    /**
     * Whether this position lies in an infected square: overworld only, not cleaned, and the square has a heart
     * spot.
     */
    static boolean infected(ServerLevel l, int x, int z) {
        if (l.m_46472_() != Level.f_46428_) return false;
        int sx = InfectedRules.square(x), sz = InfectedRules.square(z);
        if (InfectionData.get(l).clean(InfectedRules.key(sx, sz))) return false;
        return spot(l, sx, sz) != null;
    }

    /** The heart owning this position, discovering it if needed; null if there is none (yet). */
    static InfectionData.Heart heart(ServerLevel l, BlockPos pos) {
        var h = InfectionData.get(l).heartAt(pos);
        return h != null ? h : discover(l, InfectedRules.square(pos.m_123341_()), InfectedRules.square(pos.m_123343_()));
    }

    /** Temporary ticket that gets a heart's chunk loaded so its structure can be read later. */
    private static final TicketType<ChunkPos> HEART_TICKET =
            TicketType.m_9465_("eternal_defense_heart", Comparator.comparingLong(ChunkPos::m_45588_), 300);

    /**
     * Finds the heart of a square by reading the structure in its heart chunk. If that chunk isn't loaded, a ticket
     * is added and null is returned for now. A square whose chunk has no heart piece is recorded as having no heart
     * and its infected mobs are turned back.
     */
    static InfectionData.Heart discover(ServerLevel l, int sx, int sz) {
        InfectionData d = InfectionData.get(l);
        long key = InfectedRules.key(sx, sz);
        var known = d.hearts.get(key);
        if (known != null) return known;
        if (d.clean(key)) return null;
        int[] spot = spot(l, sx, sz);
        if (spot == null) return null;
        // Asks for the chunk only if it is already loaded, so discovery never forces synchronous
        // chunk generation from inside a tick or an event.
        var chunk = l.m_7726_().m_7131_(spot[0] >> 4, spot[1] >> 4);
        if (chunk == null) {
            var at = new ChunkPos(spot[0] >> 4, spot[1] >> 4);
            // The ticket expires on its own after 300 ticks. The player-driven retry in tick()
            // repeats every 40 ticks, so it will find the chunk while the ticket still holds it.
            l.m_7726_().m_8387_(HEART_TICKET, at, 0, at);
            return null;
        }
        var structure = l.m_9598_().m_175515_(Registries.f_256944_).m_6246_(HeartStructures.KEY);
        // If the structure isn't in the registry, null is returned without marking the square as
        // having no heart, so a later call can still succeed.
        if (structure == null) return null;
        var start = chunk.m_213652_(structure);
        // Only the first piece of a valid, non-empty start is looked at. Any other piece type
        // counts as having no heart.
        var piece = (start != null && start.m_73603_() && !start.m_73602_().isEmpty()) ? start.m_73602_().get(0) : null;
        InfectionData.Heart h = null;
        if (piece instanceof HeartStructures.TemplatePiece t) {
            h = new InfectionData.Heart(sx, sz, t.site, t.origin, t.turn);
            // Template-built hearts get layout 2. Hearts built from HeartPiece keep the default
            // layout set by the constructor.
            h.layout = 2;
        } else if (piece instanceof HeartStructures.HeartPiece b) {
            h = new InfectionData.Heart(sx, sz, b.site, b.origin, b.turn);
        }
        if (h != null) {
            d.hearts.put(key, h);
            d.m_77762_();
            LogUtils.getLogger().info("[infection] found the {} heart of square {},{} at {}",
                    h.site.id, sx, sz, h.origin.m_123344_());
        } else {
            // Recording the miss makes clean() true for this key from now on. Later calls to
            // infected(), map() and the join handler then skip or revert this square instead of
            // trying to discover it again.
            d.markNoHeart(key);
            LogUtils.getLogger().info("[infection] square {},{} has no heart (its land is older than the infection)", sx, sz);
            // true: false villagers are reverted too, since nothing is left to guard in this
            // square.
            turnBack(l, sx, sz, true);
        }
        return h;
    }

    /**
     * Reverts every living infected mob in the square, except raiders. {@code villagers = false} spares the false
     * villagers.
     */
    static void turnBack(ServerLevel l, int sx, int sz, boolean villagers) {
        // The box reaches 384 blocks each way from the square's centre. That matches the 768-wide
        // square written by map() and spans the full build height.
        int cx = InfectedRules.center(sx), cz = InfectedRules.center(sz), r = InfectedRules.HALF;
        var box = new AABB(cx - r, l.m_141937_(), cz - r, cx + r, l.m_151558_(), cz + r);
        for (var m : l.m_6443_(InfectedMob.class, box,
                m -> m.m_6084_() && !m.getPersistentData().m_128471_("eternalRaider"))) {
            if (!villagers && m.kind() == InfectedRules.Kind.FALSE_VILLAGER) continue;
            InfectedMobs.revert(l, m);
        }
    }

    /** Reverts every living false villager in the square. */
    static void freeVillagers(ServerLevel l, int sx, int sz) {
        int cx = InfectedRules.center(sx), cz = InfectedRules.center(sz), r = InfectedRules.HALF;
        for (var m : l.m_6443_(InfectedMob.class,
                new AABB(cx - r, l.m_141937_(), cz - r, cx + r, l.m_151558_(), cz + r),
                m -> m.m_6084_() && m.kind() == InfectedRules.Kind.FALSE_VILLAGER)) {
            InfectedMobs.revert(l, m);
        }
    }

    /** Per-tick driver: every 40 ticks tries to discover the heart of each player's infected square, then ticks
     * the missions. */
    static void tick(ServerLevel l) {
        // The check runs at most once every 40 ticks. Each player's square costs a spot lookup,
        // and discovery may add a chunk ticket.
        if (l.m_46467_() % 40 == 0) {
            for (var p : l.m_6907_()) {
                int sx = InfectedRules.square(p.m_146903_()), sz = InfectedRules.square(p.m_146907_());
                if (infected(l, p.m_146903_(), p.m_146907_())
                        && InfectionData.get(l).heart(sx, sz) == null) discover(l, sx, sz);
            }
        }
        HeartMissions.tick(l);
    }

    // ---- map data ---------------------------------------------------------------------------------------------------

    /**
     * Writes the infected squares within {@code range} of {@code center} into {@code n}, with their heart position,
     * site and state, plus the current infection level.
     */
    static void map(ServerLevel l, BlockPos center, int range, CompoundTag n) {
        var list = new ListTag();
        var d = InfectionData.get(l);
        // Whole squares are covered. Any square touched by the range is included, even if only
        // partly inside it.
        int s0 = InfectedRules.square(center.m_123341_() - range), s1 = InfectedRules.square(center.m_123341_() + range);
        int t0 = InfectedRules.square(center.m_123343_() - range), t1 = InfectedRules.square(center.m_123343_() + range);
        for (int sx = s0; sx <= s1; sx++) for (int sz = t0; sz <= t1; sz++) {
            long key = InfectedRules.key(sx, sz);
            if (d.clean(key)) continue;
            int[] spot = spot(l, sx, sz);
            if (spot == null) continue;
            var c = new CompoundTag();
            c.m_128405_("x0", InfectedRules.center(sx) - InfectedRules.HALF);
            c.m_128405_("z0", InfectedRules.center(sz) - InfectedRules.HALF);
            c.m_128405_("size", InfectedRules.SQUARE);
            var h = d.hearts.get(key);
            // For a known heart, use the recorded origin. For a dormant square, use the computed
            // spot.
            c.m_128405_("hx", h != null ? h.origin.m_123341_() : spot[0]); // the found origin when known, else the
            c.m_128405_("hz", h != null ? h.origin.m_123343_() : spot[1]); // computed spot
            c.m_128359_("site", (h != null ? h.site : InfectedRules.site(l.m_7328_(), sx, sz)).id);
            // A square whose heart hasn't been discovered yet is reported as "dormant", not by any
            // stored state.
            c.m_128359_("state", h == null ? "dormant" : h.state.name().toLowerCase(Locale.ROOT));
            list.add(c);
        }
        n.m_128365_("infection", list);
        n.m_128405_("infectionLevel", level(l));
    }

    // ---- Forge bus --------------------------------------------------------------------------------------------------

    public static final class Events {
        /**
         * Infection overlay on NATURAL and CHUNK_GENERATION spawns in infected squares:
         *  - monsters: by chance replaced with an infected mob (falling back to a grunt), sometimes with an extra
         *    grunt once animals are blocked.
         *  - other non-MISC mobs: cancelled once the level blocks animals.
         */
        @SubscribeEvent
        public void infectionSpawn(MobSpawnEvent.FinalizeSpawn e) {
            var type = e.getSpawnType();
            // Only world-driven spawns are affected. Spawners, eggs, commands and this mod's own
            // placements pass through untouched.
            if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION) return;
            var mob = e.getEntity();
            // Keeps the handler from recursing on infected mobs it adds itself, because those also
            // fire FinalizeSpawn.
            if (mob instanceof InfectedMob) return;
            var world = e.getLevel();
            ServerLevel l = world.m_6018_();
            RandomSource random = world.m_213780_();
            boolean natural = type == MobSpawnType.NATURAL;
            int x = (int) Math.floor(e.getX()), z = (int) Math.floor(e.getZ());
            if (!infected(l, x, z)) return;
            int level = level(l);
            MobCategory category = mob.m_6095_().m_20674_();
            if (category == MobCategory.MONSTER) {
                // special(level) is the chance per monster spawn. For example, at 0.25, roughly
                // three in four vanilla monsters spawn normally.
                if (random.m_188500_() >= InfectedRules.special(level)) return;
                BlockPos at = BlockPos.m_274561_(e.getX(), e.getY(), e.getZ());
                // A spawn counts as underground only when it is below sea level and the block
                // above cannot see the sky.
                boolean underground = e.getY() < world.m_5736_() && !world.m_45527_(at.m_7494_());
                var kind = InfectedRules.spawn(InfectedRules.rank(level, underground, random.m_188500_()),
                        underground, random.m_188500_());
                var replacement = place(world, l, kind, e.getX(), e.getY(), e.getZ(), natural);
                // If a higher-rank mob can't be created or has no room, one grunt is tried at the
                // same spot before giving up.
                if (replacement == null && kind.rank != InfectedRules.Rank.GRUNT)
                    replacement = place(world, l, InfectedRules.spawn(InfectedRules.Rank.GRUNT, underground, random.m_188500_()),
                            e.getX(), e.getY(), e.getZ(), natural);
                if (replacement == null) return; // nothing spawned: leave the vanilla monster alone
                // The vanilla spawn is cancelled only after a replacement was actually added, so a
                // failed placement never leaves the area empty.
                e.setSpawnCancelled(true);
                if (InfectedRules.blocksAnimals(level) && random.m_188500_() < InfectedRules.EXTRA)
                    place(world, l, InfectedRules.spawn(InfectedRules.Rank.GRUNT, underground, random.m_188500_()),
                            e.getX() + random.m_188583_(), e.getY(), e.getZ() + random.m_188583_(), natural);
            } else if (category != MobCategory.MISC && InfectedRules.blocksAnimals(level)) {
                e.setSpawnCancelled(true);
            }
        }

        /** Creates, tags and adds an infected mob, sometimes as an elite; null if it can't be created or doesn't fit. */
        private static InfectedMob place(ServerLevelAccessor world, ServerLevel l, InfectedRules.Kind kind,
                                         double x, double y, double z, boolean natural) {
            InfectedMob mob = InfectedMobs.type(kind).m_20615_(l);
            if (mob == null) return null;
            RandomSource random = world.m_213780_();
            mob.m_7678_(x, y, z, random.m_188501_() * 360.0f, 0.0f);
            // The mob is never added when it would collide with blocks or entities. The caller
            // treats null as "nothing spawned".
            if (!world.m_45786_(mob)) return null;
            // This tag is what the join handler checks before reverting mobs in cleaned squares.
            mob.getPersistentData().m_128379_("eternalInfection", true);
            // Only natural, non-boss spawns can become elites, so chunk-generation spawns never
            // do. A BADASS elite gets a first value of 1 or 2; every other elite kind gets 1.
            if (natural && !kind.boss() && random.m_188500_() < InfectedRules.eliteBonus(level(l))) {
                var elite = Elites.choose(random.m_188500_(), false, kind.ranged());
                Elites.make(mob, elite,
                        elite == Elites.Kind.BADASS ? 1 + random.m_188503_(2) : 1, 0);
                Elites.LOOSE.add(mob.m_20148_());
            }
            world.m_7967_(mob);
            return mob;
        }

        /**
         * Overworld joins: a villager joining in an infected square gets one roll to become infected (tagged so it
         * is rolled only once); a non-raider infected mob joining in a cleaned square is reverted. Both changes are
         * deferred to the server thread.
         */
        @SubscribeEvent
        public void infectionJoin(EntityJoinLevelEvent e) {
            if (!(e.getLevel() instanceof ServerLevel l) || l.m_46472_() != Level.f_46428_) return;
            var entity = e.getEntity();
            if (entity instanceof Villager v && !v.getPersistentData().m_128471_(CHECKED)) {
                // mark even on a miss so the villager is never rolled again
                v.getPersistentData().m_128379_(CHECKED, true);
                if (infected(l, v.m_146903_(), v.m_146907_()) && l.f_46441_.m_188500_() < InfectedRules.special(level(l)))
                    l.m_7654_().execute(() -> { if (v.m_6084_()) InfectedMobs.infectVillager(l, v); });
            } else if (entity instanceof InfectedMob m && m.getPersistentData().m_128471_("eternalInfection")
                    && !m.getPersistentData().m_128471_("eternalRaider")) {
                // The square is taken from the mob's current position, not where it first spawned.
                long key = InfectedRules.key(InfectedRules.square(m.m_146903_()), InfectedRules.square(m.m_146907_()));
                if (InfectionData.get(l).clean(key))
                    l.m_7654_().execute(() -> { if (m.m_6084_()) InfectedMobs.revert(l, m); });
            }
        }

        /** Ringing a bell with the main hand is handed to the missions. */
        @SubscribeEvent
        public void infectionUse(PlayerInteractEvent.RightClickBlock e) {
            if (!(e.getLevel() instanceof ServerLevel l) || !(e.getEntity() instanceof ServerPlayer p)) return;
            var state = l.m_8055_(e.getPos());
            // Only main-hand clicks count, because right-clicks fire once for each hand.
            if (state.m_60734_() instanceof BellBlock && e.getHand() == InteractionHand.MAIN_HAND) {
                HeartMissions.bell(l, e.getPos(), p);
            }
        }

        /** The core block can only be broken once its heart is in the CORE or RECLAIMED state. */
        @SubscribeEvent
        public void infectionBreak(BlockEvent.BreakEvent e) {
            if (!(e.getLevel() instanceof ServerLevel l)) return;
            if (!e.getState().m_60713_(InfectionBlocks.CORE.get())) return;
            // heart() may discover the heart right now. If none is found, or the chunk isn't
            // loaded yet, breaking is allowed.
            var h = heart(l, e.getPos());
            if (h == null || h.state == InfectionData.State.CORE || h.state == InfectionData.State.RECLAIMED) return;
            e.setCanceled(true);
            e.getPlayer().m_5661_(Component.m_237115_("gui.eternal_defense.infection.core_locked_short"), true);
        }

        /** A heart guardian died. */
        @SubscribeEvent
        public void infectionDeath(LivingDeathEvent e) {
            if (e.getEntity() instanceof Mob m && m.m_9236_() instanceof ServerLevel l
                    && m.getPersistentData().m_128441_("eternalGuardian")) HeartMissions.guardianDied(l, m);
        }

        /** Runs {@link #tick} at the end of each overworld tick. */
        @SubscribeEvent
        public void infectionTick(TickEvent.LevelTickEvent e) {
            if (e.phase == TickEvent.Phase.END && e.level instanceof ServerLevel l
                    && l.m_46472_() == Level.f_46428_) tick(l);
        }

        /** Loads the infection data when the overworld loads. */
        @SubscribeEvent
        public void infectionLoad(LevelEvent.Load e) {
            if (e.getLevel() instanceof ServerLevel l && l.m_46472_() == Level.f_46428_) InfectionData.get(l);
        }

        /** Clears the cached state when the server stops. */
        @SubscribeEvent
        public void infectionStopped(ServerStoppedEvent e) {
            // These caches are static and would otherwise carry over into the next world loaded in
            // the same JVM, as in single player.
            HeartStructures.forget();
            HeartTemplates.forget();
            HeartMissions.forget();
            InfectionData.forget();
        }
    }
}
