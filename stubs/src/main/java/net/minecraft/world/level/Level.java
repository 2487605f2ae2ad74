// Stand-in for Minecraft's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A level: block states and block entities kept in maps by position (air elsewhere), entities
 * and players in lists, its game time and day time. Every chunk counts as loaded.
 */
public class Level implements LevelAccessor {
    /** OVERWORLD. */
    public static final ResourceKey<Level> f_46428_ = key("overworld");

    /** random. */
    public final net.minecraft.util.RandomSource f_46441_ = net.minecraft.util.RandomSource.m_216327_();
    /** random (mapped name): the same source as {@link #f_46441_}. */
    public final net.minecraft.util.RandomSource random = f_46441_;
    /** isClientSide. */
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final net.minecraft.world.level.dimension.DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    /** The entities in the level, players included. */
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    /** The players in the level. */
    protected final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<ScheduledTick> scheduled = new CopyOnWriteArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final net.minecraft.world.level.border.WorldBorder border = new net.minecraft.world.level.border.WorldBorder();
    private net.minecraft.world.level.chunk.ChunkSource chunkSource;
    private final net.minecraft.core.RegistryAccess ownRegistries = new net.minecraft.core.RegistryAccess();
    private net.minecraft.world.damagesource.DamageSources damageSources;
    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;

    /** A level of the given dimension, on the server or client side. */
    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        // Every dimension gets a floor of -64 and a height of 384 here; Minecraft's Nether and End
        // start at 0 and are 256 tall.
        this.dimensionType = new net.minecraft.world.level.dimension.DimensionType(-64, 384, dimension == f_46428_);
    }

    /** A server-side overworld. */
    public Level() { this(f_46428_, false); }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
                new net.minecraft.resources.ResourceLocation("minecraft", id));
    }

    // ── blocks ──

    @Override
    public int m_141937_() { return dimensionType.f_156647_(); }

    @Override
    public int m_141928_() { return dimensionType.f_156648_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        // Outside the build height this gives plain air, where Minecraft gives void air.
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    /** getBlockState (mapped name). */
    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /**
     * setBlock: stores the state, tells the old block it was removed (on the server), tells the
     * new one it was placed, and makes the block entity the new state needs.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        // Only flags 64 and 1024 are read here. Minecraft also notifies neighbours for 1, sends
        // the change for 2, and updates neighbour shapes unless 16 is set.
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) old.m_60753_(this, pos, state, moving);
        else if (old.m_155947_() && !state.m_60713_(old.m_60734_())) m_46747_(pos);
        if (!f_46443_ && (flags & 1024) == 0) state.m_60696_(this, pos, old, moving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (be != null) m_151523_(be);
            } else {
                be.m_155250_(state);
            }
        }
        return true;
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0));
    }

    /** destroyBlock: replaces the block by its fluid (or air); no loot tables, so nothing drops. */
    @Override
    public boolean m_46953_(BlockPos pos, boolean drop, Entity by) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, Block.m_49956_(state));
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    /** destroyBlock (mapped name). */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity by) { return m_46953_(pos, drop, by); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** setBlockEntity: kept where the state at its position has a block entity. */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_().m_7949_();
        if (!m_8055_(pos).m_155947_()) return;
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        be.onLoad();
    }

    /** removeBlockEntity. */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** The block entities of the level. */
    public java.util.Collection<BlockEntity> blockEntities() { return blockEntities.values(); }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }

    /** hasChunkAt (mapped name). */
    public boolean hasChunkAt(BlockPos pos) { return m_46805_(pos); }

    /** isLoaded: every position inside the world counts as loaded. */
    public boolean m_46749_(BlockPos pos) { return m_46739_(pos); }

    /** isInWorldBounds. */
    public boolean m_46739_(BlockPos pos) {
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (type.m_64299_().test(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    /**
     * Fixed at 63 for every dimension. Minecraft takes the sea level from the chunk generator, so
     * the Nether's is 32.
     */
    @Override
    public int m_5736_() { return 63; }

    @Override
    public boolean m_45527_(BlockPos pos) {
        // Any non-air block above hides the sky here. Minecraft reads the sky light, which passes
        // through glass.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = pos.m_123342_(); y < m_151558_(); y++) {
            if (!m_8055_(p.m_122178_(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        }
        return true;
    }

    /** noCollision: no block collision shape overlaps the entity's box. */
    @Override
    public boolean m_45786_(Entity entity) {
        // Only block shapes count here. Minecraft's check also fails on the world border and on
        // collidable entities such as boats.
        AABB box = entity.m_20191_();
        int x0 = (int) Math.floor(box.f_82288_), y0 = (int) Math.floor(box.f_82289_), z0 = (int) Math.floor(box.f_82290_);
        int x1 = (int) Math.ceil(box.f_82291_), y1 = (int) Math.ceil(box.f_82292_), z1 = (int) Math.ceil(box.f_82293_);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                for (int z = z0; z < z1; z++) {
                    BlockState s = m_8055_(p.m_122178_(x, y, z));
                    if (s.m_60795_()) continue;
                    for (AABB b : s.m_60812_(this, p).m_83299_())
                        if (overlaps(box, b, x, y, z)) return false;
                }
        return true;
    }

    /** isUnobstructed: no living entity overlaps the state's collision shape at pos. */
    @Override
    public boolean m_45752_(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        List<AABB> shape = state.m_60742_(this, pos, context).m_83299_();
        // Every entity not removed counts here, dropped items included. Minecraft counts only
        // entities that block building.
        for (Entity e : entities) {
            if (e.m_213877_()) continue;
            for (AABB b : shape)
                if (overlaps(e.m_20191_(), b, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) return false;
        }
        return true;
    }

    private static boolean overlaps(AABB box, AABB local, double dx, double dy, double dz) {
        return box.f_82288_ < local.f_82291_ + dx && box.f_82291_ > local.f_82288_ + dx
                && box.f_82289_ < local.f_82292_ + dy && box.f_82292_ > local.f_82289_ + dy
                && box.f_82290_ < local.f_82293_ + dz && box.f_82293_ > local.f_82290_ + dz;
    }

    private static boolean intersects(AABB a, AABB b) { return overlaps(a, b, 0, 0, 0); }

    @Override
    public net.minecraft.world.level.border.WorldBorder m_6857_() { return border; }

    /**
     * clip: walks the ray block by block and returns the first block whose shape (as the
     * context picks it) the ray enters, or a miss at the end point.
     */
    public net.minecraft.world.phys.BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(len * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos p = BlockPos.m_274561_(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            if (p.equals(last)) continue;
            last = p;
            BlockState s = m_8055_(p);
            if (s.m_60795_() && !ctx.fluidHits(s)) continue;
            double[] hit = enter(from, dx, dy, dz, ctx.m_45694_(s, this, p).m_83299_(), p);
            // A fluid is hit as a full cube here, where Minecraft uses the fluid's own height.
            if (hit == null && ctx.fluidHits(s)) hit = enter(from, dx, dy, dz, List.of(new AABB(0, 0, 0, 1, 1, 1)), p);
            if (hit != null) {
                Vec3 at = new Vec3(from.f_82479_ + dx * hit[0], from.f_82480_ + dy * hit[0], from.f_82481_ + dz * hit[0]);
                return new net.minecraft.world.phys.BlockHitResult(at, face((int) hit[1], dx, dy, dz), p, false);
            }
        }
        // The miss face here points along the ray; Minecraft's faces back toward the start.
        return net.minecraft.world.phys.BlockHitResult.m_82426_(to,
                nearest(dx, dy, dz), BlockPos.m_274446_(to));
    }

    /** clip (mapped name). */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext ctx) { return m_45547_(ctx); }

    /** The ray parameter (0..1) and entry axis where the ray enters one of the boxes, or null. */
    private static double[] enter(Vec3 from, double dx, double dy, double dz, List<AABB> boxes, BlockPos p) {
        double best = Double.MAX_VALUE;
        int axis = 1;
        double[] o = {from.f_82479_ - p.m_123341_(), from.f_82480_ - p.m_123342_(), from.f_82481_ - p.m_123343_()};
        double[] d = {dx, dy, dz};
        for (AABB b : boxes) {
            double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_}, hi = {b.f_82291_, b.f_82292_, b.f_82293_};
            double tmin = 0, tmax = 1;
            int enterAxis = -1;
            boolean ok = true;
            for (int a = 0; a < 3 && ok; a++) {
                if (Math.abs(d[a]) < 1e-12) {
                    if (o[a] < lo[a] || o[a] > hi[a]) ok = false;
                } else {
                    double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
                    double near = Math.min(t1, t2), far = Math.max(t1, t2);
                    if (near > tmin) { tmin = near; enterAxis = a; }
                    tmax = Math.min(tmax, far);
                    if (tmin > tmax) ok = false;
                }
            }
            if (ok && tmin < best) { best = tmin; axis = enterAxis < 0 ? 1 : enterAxis; }
        }
        return best == Double.MAX_VALUE ? null : new double[]{best, axis};
    }

    private static net.minecraft.core.Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx > 0 ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST;
        if (az >= ay) return dz > 0 ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;
        return dy > 0 ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN;
    }

    private static net.minecraft.core.Direction face(int axis, double dx, double dy, double dz) {
        return switch (axis) {
            case 0 -> dx > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
            case 2 -> dz > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
            default -> dy > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
        };
    }

    // ── entities and players ──

    /** addFreshEntity: Forge's EntityJoinLevelEvent (cancelling refuses it), then adds the entity (and a player to the players too). */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        if (entity instanceof Player p) players.add(p);
        return true;
    }

    /** Takes an entity out of the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
        if (entity instanceof Player p) players.remove(p);
    }

    /** getEntitiesOfClass: living (not removed) entities of the class whose box meets the area. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.m_213877_() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (intersects(e.m_20191_(), area) && (filter == null || filter.test(t))) out.add(t);
        }
        return out;
    }

    /** getEntities: those meeting the area other than the given one. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e == except || e.m_213877_()) continue;
            if (intersects(e.m_20191_(), area) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    /** players. */
    public List<? extends Player> m_6907_() { return players; }

    /** players (mapped name). */
    public List<? extends Player> players() { return m_6907_(); }

    /** getNearestPlayer within a distance of an entity (spectators skipped), or null. */
    public Player m_45930_(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players) {
            if (p.m_213877_() || p.m_5833_()) continue;
            double d = p.m_20275_(from.m_20185_(), from.m_20186_(), from.m_20189_());
            if (d < bestSq) { bestSq = d; best = p; }
        }
        return best;
    }

    /** getPlayerByUUID, or null. */
    public Player m_46003_(UUID id) {
        for (Player p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getEntity by network id, or null. */
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /** broadcastEntityEvent: no clients to tell. */
    public void m_7605_(Entity entity, byte event) {}

    // ── time, dimension, settings ──

    /** getGameTime. */
    public long m_46467_() { return gameTime; }

    /** getGameTime (mapped name). */
    public long getGameTime() { return m_46467_(); }

    /** getDayTime. */
    public long m_46468_() { return dayTime; }

    /** setDayTime. */
    public void m_8615_(long time) { dayTime = time; }

    /** dimension. */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** dimensionType. */
    public net.minecraft.world.level.dimension.DimensionType m_6042_() { return dimensionType; }

    @Override
    public boolean m_5776_() { return f_46443_; }

    @Override
    public net.minecraft.util.RandomSource m_213780_() { return f_46441_; }

    /** getServer: none for a plain level. */
    @Override
    public net.minecraft.server.MinecraftServer m_7654_() { return null; }

    /** getGameRules. */
    public GameRules m_46469_() { return gameRules; }

    /** getDifficulty. */
    public net.minecraft.world.Difficulty m_46791_() { return difficulty; }

    /** Sets the difficulty. */
    public void setDifficulty(net.minecraft.world.Difficulty difficulty) { this.difficulty = difficulty; }

    @Override
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(difficulty, gameTime, 0L, 0f);
    }

    /** registryAccess. */
    public net.minecraft.core.RegistryAccess m_9598_() { return ownRegistries; }

    /** damageSources. */
    public net.minecraft.world.damagesource.DamageSources m_269111_() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(m_9598_());
        return damageSources;
    }

    /** getChunkSource. */
    public net.minecraft.world.level.chunk.ChunkSource m_7726_() {
        if (chunkSource == null) chunkSource = new net.minecraft.world.level.chunk.ChunkSource(this);
        return chunkSource;
    }

    // ── ticks ──

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // A second tick for the same block and position is added here too. Minecraft ignores it
        // while one is pending.
        scheduled.add(new ScheduledTick(pos.m_7949_(), block, gameTime + Math.max(0, delay)));
    }

    @Override
    public void m_186469_(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}

    /** Runs the scheduled block ticks that are due (server levels only). */
    protected void runScheduledTicks() {
        if (!(this instanceof net.minecraft.server.level.ServerLevel sl)) return;
        for (ScheduledTick t : scheduled) {
            if (t.due > gameTime) continue;
            scheduled.remove(t);
            BlockState s = m_8055_(t.pos);
            if (s.m_60713_(t.block)) s.m_222963_(sl, t.pos, f_46441_);
        }
    }

    /** tickBlockEntities: runs each block entity's ticker, as its block hands it out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_46463_() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockPos pos = be.m_58899_();
            BlockState s = m_8055_(pos);
            if (!(s.m_60734_() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.m_142354_(this, s, be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, pos, s, be);
        }
    }

    /** Ticks the entities that are not removed and drops the removed ones. */
    protected void tickEntities() {
        for (Entity e : entities) {
            if (e.m_213877_()) removeEntity(e);
            else e.m_8119_();
        }
        for (Iterator<Entity> it = entities.iterator(); it.hasNext();) {
            Entity e = it.next();
            if (e.m_213877_()) removeEntity(e);
        }
    }

    /** Advances time by one tick and runs block, block entity and entity ticks. */
    public void tick() {
        gameTime++;
        dayTime++;
        runScheduledTicks();
        // Block entities tick before entities here, while a Minecraft server level ticks entities
        // first.
        m_46463_();
        tickEntities();
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    // ── events, sounds and particles: nothing to show them on ──

    /** levelEvent. */
    public void m_46796_(int type, BlockPos pos, int data) {}

    /** destroyBlockProgress. */
    public void m_6801_(int breakerId, BlockPos pos, int progress) {}

    /** sendBlockUpdated. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** blockEvent: the block at pos handles it at once. */
    public void m_7696_(BlockPos pos, Block block, int id, int param) {
        // The event runs at once here. A Minecraft server level queues block events and runs them
        // later in its tick.
        BlockState s = m_8055_(pos);
        if (s.m_60713_(block)) s.m_60734_().m_8133_(s, this, pos, id, param);
    }

    /** playSound at a block. */
    public void m_5594_(Player player, BlockPos pos, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** playSound at a point. */
    public void m_6263_(Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** playSound from an entity. */
    public void m_6269_(Player player, Entity entity, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** playLocalSound at a point. */
    public void m_7785_(double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    /** playLocalSound at a block. */
    public void m_245747_(BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch, boolean distanceDelay) {}

    /** addParticle. */
    public void m_7106_(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
            double dx, double dy, double dz) {}

    /** addParticle, forced or not. */
    public void m_6493_(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z,
            double dx, double dy, double dz) {}

    /**
     * explode: on the server, each living entity within twice the radius is hurt as the game's
     * explosion hurts it in the open, from 7 times that reach plus one at the centre down to one
     * at its edge; no block is broken.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        if (!f_46443_) {
            double reach = radius * 2.0;
            net.minecraft.world.phys.Vec3 centre = new net.minecraft.world.phys.Vec3(x, y, z);
            // Only living entities are hurt here, the source too, and none is knocked back.
            // Minecraft skips the source, hurts other entities as well and pushes them away.
            for (net.minecraft.world.entity.LivingEntity e : m_6443_(net.minecraft.world.entity.LivingEntity.class,
                    new net.minecraft.world.phys.AABB(centre, centre).m_82400_(reach), e -> e.m_6084_())) {
                double impact = 1.0 - Math.sqrt(e.m_20238_(centre)) / reach;
                if (impact > 0) e.m_6469_(m_269111_().m_269036_(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            }
        }
        return new Explosion(this, source, x, y, z, radius, false,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
    }

    /** What an explosion does to blocks, by its cause. */
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, BLOW
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
