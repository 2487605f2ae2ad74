package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** A cannon shell on a ballistic arc. */
final class CannonShell extends Entity implements IEntityAdditionalSpawnData {

    /** Gravity per tick, in blocks. */
    static final double G = 0.06;

    /** Flat muzzle speed, tried first. */
    static final double FLAT_SPEED = 2.5;

    /** Lobbed muzzle speed, tried second. */
    static final double LOB_SPEED = 1.6;

    /** Faster lobbed muzzle speed, tried last. */
    static final double FAR_LOB_SPEED = 2.1;

    /** Ticks of flight before a shell is dropped wherever it is. */
    static final int LIFE = 200;

    /** Lowest launch pitch, in degrees, a shot may need. */
    static final double MIN_PITCH = -5.0;

    /** Barrel length, in blocks. */
    static final double BARREL = 2.109375;

    /** Height of the trunnion above the root block, in blocks. */
    static final double TRUNNION_HEIGHT = 1.25;

    /** How far behind the turret's centre the trunnion sits. */
    static final double TRUNNION_BACK = 0.125;

    /** Fraction of the centre damage lost at the blast's rim. */
    static final float BLAST_FALLOFF = 0.6F;

    /** A terrain hit this close to the target still counts as a clear shot. */
    static final double CLOSE = 2.5;

    /** Seconds a fire burns. */
    static final int BURN_SECONDS = 6;

    /** Damage per second to a mob standing in a fire. */
    static final float BURN_PER_SECOND = 9.0F;

    Vec3 start = Vec3.f_82478_;
    Vec3 velocity = Vec3.f_82478_;
    float damage;
    float radius;

    /** The root block of the turret that fired this shell. */
    BlockPos root = BlockPos.f_121853_;
    boolean incendiary;
    boolean fresh;

    CannonShell(EntityType<? extends CannonShell> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Closed-form ballistics shared by the server and the client. */
    static final class Arc {
        private Arc() {}

        /** A planned shot: muzzle, exit velocity, which solution, aim and
         * flight time to the target. */
        record Shot(Vec3 from, Vec3 velocity, boolean high,
                    float yaw, double pitch, double flight) {
            Vec3 at(double t) { return Arc.at(from, velocity, t); }
        }

        /** Position t ticks after launch. */
        static Vec3 at(Vec3 from, Vec3 v, double t) {
            // Discrete form of the arc, in which gravity is subtracted once per tick after the
            // first. The drop after t ticks is G*t*(t-1)/2, so at t=3 the shell sits 0.18 below a
            // straight line, not the continuous 0.27.
            return from.m_82520_(v.f_82479_ * t, v.f_82480_ * t - G * t * (t - 1) / 2, v.f_82481_ * t);
        }

        /** Direction of travel during tick t. */
        static Vec3 heading(Vec3 v, double t) {
            // Vertical speed at the middle of tick t, matching the per-tick gravity steps in `at`.
            return new Vec3(v.f_82479_, v.f_82480_ - G * (t - 0.5), v.f_82481_);
        }

        /** The launch pitch (radians) to cover horizontal distance d and
         * rise dy at speed v: `high` takes the lob, else the flat shot.
         * Null: out of reach at this speed. */
        static @Nullable Double launch(double d, double dy, double v,
                double g, boolean high) {
            double vv = v * v;
            // Standard projectile discriminant, v^4 - g(g d^2 + 2 dy v^2). For example, v=2.5,
            // g=0.06, d=20 and dy=0 give 37.62, and the flat root is then about 5.5 degrees.
            double disc = vv * vv - g * (g * d * d + 2 * dy * vv);
            // A d of zero or less has no defined pitch, so it counts as out of reach rather than
            // dividing by zero below.
            if (disc < 0 || d <= 0) return null;
            double root = Math.sqrt(disc);
            return Math.atan2(vv + (high ? root : -root), g * d);
        }

        /** Where the muzzle sits at `yaw` (radians) and launch `pitch`. */
        static Vec3 muzzle(BlockPos root, float yaw, double pitch) {
            // The barrel pivots at the trunnion and points forward, so horiz is negative for any
            // pitch near level. The muzzle ends up ahead of the trunnion by BARREL*cos(pitch)
            // minus TRUNNION_BACK.
            double horiz = TRUNNION_BACK - BARREL * Math.cos(pitch);
            double rise = TRUNNION_HEIGHT + BARREL * Math.sin(pitch);
            // The +1 on x and z is the same turret centre that `solve` starts from.
            return Vec3.m_82528_(root).m_82520_(1 + horiz * Math.sin(yaw),
                rise, 1 + horiz * Math.cos(yaw));
        }

        /** Solves a shot at `aim`, leading it by `drift` per tick over the
         * flight time. Null: out of reach. */
        static @Nullable Shot solve(BlockPos root, Vec3 aim, Vec3 drift, double speed, boolean high) {
            Vec3 to = aim;
            // The first pass aims from the trunnion, because the muzzle position depends on the
            // pitch being solved.
            Vec3 from = Vec3.m_82528_(root).m_82520_(1, TRUNNION_HEIGHT, 1);
            Shot shot = null;
            // Four fixed passes refine both the muzzle position and the lead on a moving target.
            // The shot from the last pass is returned, without checking that it has converged.
            for (int i = 0; i < 4; i++) {
                double dx = to.f_82479_ - from.f_82479_, dz = to.f_82481_ - from.f_82481_;
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                // A target almost directly above or below gives no usable horizontal direction.
                if (horizontal < 0.5) return null;
                Double pitch = launch(horizontal, to.f_82480_ - from.f_82480_, speed, G, high);
                if (pitch == null || Math.toDegrees(pitch) < MIN_PITCH) return null;
                float yaw = Turrets.yaw(dx, dz);
                // Recompute from the muzzle at the solved yaw and pitch.
                Vec3 muzzle = muzzle(root, yaw, pitch);
                dx = to.f_82479_ - muzzle.f_82479_; dz = to.f_82481_ - muzzle.f_82481_;
                horizontal = Math.sqrt(dx * dx + dz * dz);
                if (horizontal < 0.5) return null;
                pitch = launch(horizontal, to.f_82480_ - muzzle.f_82480_, speed, G, high);
                if (pitch == null || Math.toDegrees(pitch) < MIN_PITCH) return null;
                double h = speed * Math.cos(pitch);
                double flight = horizontal / h;
                // Subtracting G/2 from the launch speed makes the per-tick arc in `at` land
                // exactly on the continuous parabola the pitch was solved for. vy*t - G*t*(t-1)/2
                // then equals v*sin*t - G*t^2/2.
                shot = new Shot(muzzle, new Vec3(dx / horizontal * h,
                    speed * Math.sin(pitch) - G * 0.5,
                    dz / horizontal * h), high, yaw, pitch, flight);
                // The next pass solves from the muzzle this pass found.
                from = muzzle;
                // Lead the target by where it will be when the shell arrives.
                to = aim.m_82520_(drift.f_82479_ * flight, 0, drift.f_82481_ * flight);
            }
            return shot;
        }

        /** Whether a mob at `mob` stands inside a fire at `at`. */
        static boolean inFire(Vec3 mob, Vec3 at, double radius) {
            double dx = mob.f_82479_ - at.f_82479_, dz = mob.f_82481_ - at.f_82481_;
            return dx * dx + dz * dz <= radius * radius
                && mob.f_82480_ >= at.f_82480_ - 1 && mob.f_82480_ <= at.f_82480_ + 2;
        }

        /** Whole seconds of burn a fire of this age (ticks) has dealt. */
        static int burnsBy(long age) {
            // Ages are in ticks, and 20 ticks make a second. An age of 50 gives 2, and any age of
            // 120 or more gives the cap of 6.
            return (int) Math.max(0, Math.min(BURN_SECONDS, age / 20));
        }

        /** Blast damage at `distance` from the centre. */
        static float blastDamage(float centre, double distance, float radius) {
            // At the rim the damage keeps 1 - 0.6 = 40% of the centre value. A centre damage of 10
            // becomes 4 at distance equal to radius. It drops to 0 only beyond the rim.
            return distance > radius ? 0
                : centre * (1 - BLAST_FALLOFF * (float) Mth.m_14008_(distance / radius, 0, 1));
        }
    }

    /** Tries the flat shot, then the lobs, returning the first whose path
     * is clear. */
    static Arc.@Nullable Shot plan(Level l, BlockPos root, Mob target) {
        // Aims at 40% of the target's height rather than its feet.
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0);
        // Only horizontal motion is led, so a target's vertical speed is ignored.
        Vec3 drift = target.m_20184_().m_82542_(1, 0, 1);
        // Order matters: the flat shot wins whenever it is clear, and the lobs are only fallbacks.
        for (int i = 0; i < 3; i++) {
            Arc.Shot shot = Arc.solve(root, aim, drift,
                i == 0 ? FLAT_SPEED : i == 1 ? LOB_SPEED : FAR_LOB_SPEED, i > 0);
            if (shot != null && clear(l, root, shot)) return shot;
        }
        return null;
    }

    /** Whether the arc reaches its end without hitting terrain short of it. */
    static boolean clear(Level l, BlockPos root, Arc.Shot shot) {
        // Terrain is sampled in two-tick segments. The final step is clamped to the rounded-up
        // flight time so the path is never cut short.
        Vec3 end = shot.at(shot.flight());
        Vec3 prev = shot.from();
        int last = (int) Math.ceil(shot.flight());
        int t = Math.min(2, last);
        while (true) {
            Vec3 next = shot.at(t);
            BlockHitResult hit = l.m_45547_(new Turrets.Sight(prev, next, root));
            if (hit.m_6662_() != HitResult.Type.MISS)
                return hit.m_82450_().m_82557_(end) <= CLOSE * CLOSE;
            if (t >= last) return true;
            prev = next;
            t = Math.min(t + 2, last);
        }
    }

    static void fire(ServerLevel l, Arc.Shot shot, float damage, float radius, BlockPos root, boolean incendiary) {
        CannonShell e = ObdeVel.TURRET_SHELL.get().m_20615_(l);
        // The entity type may fail to create an entity. In that case nothing is fired.
        if (e == null) return;
        e.start = shot.from();
        e.velocity = shot.velocity();
        e.damage = damage;
        e.radius = radius;
        e.root = root.m_7949_();
        e.incendiary = incendiary;
        e.m_146884_(e.start);
        l.m_7967_(e);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Each tick sweeps the segment from the previous tick's position to this one's. Both
        // positions are recomputed from launch, so no error builds up over the flight.
        Vec3 from = Arc.at(start, velocity, f_19797_ - 1);
        Vec3 to = Arc.at(start, velocity, f_19797_);
        m_146884_(to);
        // The client only moves the shell and draws particles. Hits and damage are decided on the
        // server alone.
        if (m_9236_().f_46443_) {
            if (fresh) {
                fresh = false;
                Fx.client(m_9236_(), m -> Fx.cannonMuzzle(m, start, velocity.m_82541_()));
            }
            m_9236_().m_7106_(incendiary ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_,
                from.f_82479_, from.f_82480_, from.f_82481_, 0, 0.02, 0);
            return;
        }
        ServerLevel server = (ServerLevel) m_9236_();
        BlockHitResult hit = server.m_45547_(new Turrets.Sight(from, to, root));
        Vec3 end = hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
        // Swept hit: the nearest mob whose box the segment passes through.
        Vec3 boom = null;
        double hitDist = Double.MAX_VALUE;
        for (Mob mob : server.m_6443_(Mob.class,
                new AABB(from, end).m_82400_(1.0), Turrets::foe)) {
            AABB box = mob.m_20191_();
            // The mob box is grown by 0.3 so near misses count. The impact point is then clamped
            // back into the real box so the blast centres on the mob.
            Optional<Vec3> impact = box.m_82400_(0.3).m_82371_(from, end);
            if (impact.isEmpty()) continue;
            double near = impact.get().m_82557_(from);
            if (near >= hitDist) continue;
            hitDist = near;
            Vec3 p = impact.get();
            boom = new Vec3(
                Mth.m_14008_(p.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(p.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(p.f_82481_, box.f_82290_, box.f_82293_));
        }
        // Terrain is hit only when no mob was struck along the segment first.
        if (boom == null && hit.m_6662_() != HitResult.Type.MISS) boom = end;
        if (boom != null) {
            blast(server, boom, damage, radius);
            // An incendiary shell reports the fire's ground point, so the shockwave effect is
            // drawn where the fire burns.
            Vec3 shock = incendiary ? ignite(server, boom, radius) : boom;
            Fx.send(server, Fx.Kind.SHELL_BURST, boom,
                new float[] { radius, incendiary ? 1 : 0, (float) shock.f_82480_ });
            m_146870_();
            return;
        }
        // The shell also removes itself once it falls below the world's minimum height, not only
        // after LIFE ticks.
        if (f_19797_ > LIFE || to.f_82480_ < server.m_141937_()) m_146870_();
    }

    static void blast(ServerLevel server, Vec3 center, float damage, float radius) {
        Holder.Reference<DamageType> type = server.m_9598_().m_175515_(Registries.f_268580_)
            .m_246971_(Turrets.damage(Turrets.Line.CANNON));
        DamageSource source = new DamageSource(type, null, null, center);
        for (Mob mob : server.m_6443_(Mob.class,
                new AABB(center, center).m_82400_(radius), Turrets::foe)) {
            // Distance from the centre to the nearest point of the mob's box.
            AABB box = mob.m_20191_();
            Vec3 near = new Vec3(
                Mth.m_14008_(center.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(center.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(center.f_82481_, box.f_82290_, box.f_82293_));
            // The distance is taken to the nearest point of the box, so a large mob is hurt as if
            // its edge were the target.
            double d = near.m_82554_(center);
            float hit = Arc.blastDamage(damage, d, radius);
            if (hit <= 0) continue;
            mob.f_19802_ = 0;
            if (mob.m_6469_(source, hit)) {
                // Knockback fades linearly, from 0.5 at the centre to nothing at the rim.
                double falloff = 1 - d / radius;
                mob.m_147240_(0.5 * falloff, center.f_82479_ - mob.m_20185_(), center.f_82481_ - mob.m_20189_());
            }
        }
        Blasts.explode(server, center, 4, 1);
    }

    /** A burning patch of ground, lit at game time `lit`. */
    record Fire(Vec3 at, float radius, long lit) {}

    /**
     * The map is keyed weakly by level so a level that is dropped releases its fires.
     */
    private static final Map<Level, List<Fire>> FIRES = new WeakHashMap<>();

    static List<Fire> fires(Level l) {
        return FIRES.computeIfAbsent(l, k -> new ArrayList<>());
    }

    /** Lights a fire on the ground under `hit` and returns where it burns. */
    static Vec3 ignite(ServerLevel server, Vec3 hit, float radius) {
        Vec3 at = ground(server, hit);
        fires(server).add(new Fire(at, radius, server.m_46467_()));
        return at;
    }

    /** The first solid surface at or up to four blocks below `hit`, or
     * `hit` itself if there is none. */
    static Vec3 ground(ServerLevel server, Vec3 hit) {
        BlockPos p = BlockPos.m_274446_(hit);
        // Checks the block at `hit` and four below it, five in all.
        for (int i = 0; i <= 4; i++) {
            VoxelShape shape = server.m_8055_(p).m_60812_(server, p);
            if (!shape.m_83281_())
                return new Vec3(hit.f_82479_,
                    Math.min(hit.f_82480_, p.m_123342_() + shape.m_83297_(Direction.Axis.Y)), hit.f_82481_);
            p = p.m_7495_();
        }
        return hit;
    }

    /** Expires old fires and, once a second, hurts the mobs standing in them. */
    static void burn(ServerLevel server) {
        List<Fire> list = FIRES.get(server);
        if (list == null || list.isEmpty()) return;
        long now = server.m_46467_();
        // A fire lives 120 ticks. It is removed once it is older than that, so the tick at age 120
        // still burns.
        list.removeIf(f -> now - f.lit() > BURN_SECONDS * 20L);
        for (Fire f : list) {
            long age = now - f.lit();
            double r = f.radius();
            // Damage lands only on whole-second ages from 20 to 120, which is six hits in all. Age
            // 0, the tick the fire is lit, deals nothing.
            if (age <= 0 || age % 20 != 0) continue;
            Holder.Reference<DamageType> type = server.m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(DefenseWalls.key("cannon_fire"));
            for (Mob mob : server.m_6443_(Mob.class,
                    new AABB(f.at(), f.at()).m_82377_(r, 2.0, r), Turrets::foe)) {
                // The search box is square. This check keeps only mobs inside the circle and
                // within 1 below to 2 above the fire.
                if (!Arc.inFire(mob.m_20182_(), f.at(), r)) continue;
                mob.f_19802_ = 0;
                mob.m_6469_(new DamageSource(type, null, null, f.at()), BURN_PER_SECOND);
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "eternal_defense")
    static final class Fires {
        private Fires() {}

        @SubscribeEvent
        public static void tick(TickEvent.LevelTickEvent e) {
            // Runs once per level tick, on the server only, at the end phase.
            if (e.phase == TickEvent.Phase.END && e.level instanceof ServerLevel l)
                CannonShell.burn(l);
        }
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6469_(DamageSource s, float a) { return false; }
    @Override public boolean m_6783_(double d) { return d < 160 * 160; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buf) {
        // The write order here must match readSpawnData exactly.
        buf.writeDouble(start.f_82479_);
        buf.writeDouble(start.f_82480_);
        buf.writeDouble(start.f_82481_);
        buf.writeDouble(velocity.f_82479_);
        buf.writeDouble(velocity.f_82480_);
        buf.writeDouble(velocity.f_82481_);
        // Where in the flight this shell is, so a client that sees it late
        // starts the arc at the shell rather than back at the muzzle.
        buf.m_130130_(f_19797_);
        buf.writeBoolean(incendiary);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) {
        start = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        velocity = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        f_19797_ = buf.m_130242_();
        incendiary = buf.readBoolean();
        // The muzzle effect plays only for clients that see the shell within its first tick.
        fresh = f_19797_ <= 1;
        Vec3 seeded = Arc.at(start, velocity, f_19797_);
        m_146884_(seeded);
        // The previous position is set to the same point, so the first frame does not interpolate
        // from the world origin.
        f_19854_ = seeded.f_82479_; f_19855_ = seeded.f_82480_; f_19856_ = seeded.f_82481_;
    }
}
