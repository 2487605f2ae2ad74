/*
 * Turns named visual events into particle draws on both sides of the network. On the server, send
 * packs a Kind's ordinal, a position and a float array into a Message and delivers it to each
 * non-fake player within that kind's range. On the client, handle queues the message onto the main
 * thread, where FxClient.play receives it. play switches on the kind and calls the shared helpers
 * (near, far, ring, debris, tracer), which all draw through an Emitter; the Emitter supplies the
 * particle sink, the viewer distance test, randomness and the level. The per-tick helpers from
 * flareBurn down draw only when the caller's tick count t is a multiple of their period, so they
 * expect an advancing t on each call.
 */
package dev.obdevel.beacon;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/** Server {@code send} broadcast particle kinds (and the range culling them beyond it). Client {@link Emitter}. */
final class Fx {
    private Fx() {
    }

    /** Short-range emit, always drawn. */
    static void near(Emitter fx, ParticleOptions particle, double x, double y, double z, int count,
                     double dx, double dy, double dz, double speed) {
        // Passes force false and makes no viewer-distance check, so the particle is always handed
        // to emit; far instead tests within first and passes force true.
        fx.emit(particle, false, x, y, z, count, dx, dy, dz, speed);
    }

    /** Long-range emit, drawn only while the viewer is within {@code range} of the point. */
    static void far(Emitter fx, ParticleOptions particle, double x, double y, double z, int count,
                    double dx, double dy, double dz, double speed, double range) {
        // Culling happens here, before emit is reached: out of range, nothing is emitted. The
        // range argument of each far call in play therefore sets how far that layer carries,
        // separately from the Kind's own send range.
        if (fx.within(x, y, z, range)) {
            fx.emit(particle, true, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /** Particle sink the draws run against. */
    interface Emitter {
        /** Emit particles; {@code force} marks the long-range form. */
        void emit(ParticleOptions particle, boolean force, double x, double y, double z, int count,
                  double dx, double dy, double dz, double speed);

        /** Whether the viewer is within {@code range} of {@code (x, y, z)}. */
        boolean within(double x, double y, double z, double range);

        /**
         * Randomness for the helpers that scatter particles themselves, such as cursed and
         * burning.
         */
        RandomSource random();

        /**
         * Level used for block lookups under a point and for the entity queries in HEALER and the
         * CRYO linger layer.
         */
        Level level();
    }

    /** One entry per event; ordinal is the wire tag, so append-only. Range culls the send. */
    enum Kind {
        /**
         * Constant order fixes the wire tag: SHELL_BURST travels as 0, FLARE_LANDED as 1 and so
         * on. Inserting or reordering anywhere but the end changes what every later tag means.
         */
        SHELL_BURST(96),
        FLARE_LANDED(160),
        CANNON_FIRE(160),
        SHELL(160),
        BUNKER(160),
        DIG(96),
        DEEP(160),
        BOMBLET(96),
        HEAL(32),
        CURSE(32),
        CLUSTER(160),
        CRYO(64),
        NAPALM(160),
        GRAVITY(32),
        SHOCKWAVE(160),
        STAR(160),
        GATE_TELEGRAPH(32),
        GATE_RING(32),
        MINI_ZONE(32),
        MAP_BURN(32),
        HEALER(32),
        WARD(32),
        CAPSULE_IMPACT(32),
        CAPSULE_VENTS(32),
        SHOT(64),
        RED_BLAST(96),
        BURROW(48),
        STOMP(64),
        ROAR(64),
        GAS(48),
        RECLAIM(160),
        PILLAR_FALL(64);

        /**
         * Send radius. send squares it once (96 becomes 9216) and skips players beyond it. A far
         * layer can use a smaller range than its kind's send range, as CANNON_FIRE does with 96
         * under a send range of 160.
         */
        final double range;

        Kind(double range) {
            this.range = range;
        }
    }

    /**
     * Wire form of one event: the kind as its Kind ordinal, the position, and float arguments
     * whose meaning depends on the kind (see play).
     */
    record Message(int kind, double x, double y, double z, float[] args) {
        /**
         * Field order here must match decode exactly: kind, x, y, z, the argument count, then each
         * float.
         */
        void encode(FriendlyByteBuf buf) {
            buf.m_130130_(kind);
            buf.writeDouble(x);
            buf.writeDouble(y);
            buf.writeDouble(z);
            buf.m_130130_(args.length);
            for (float arg : args) {
                buf.writeFloat(arg);
            }
        }

        static Message decode(FriendlyByteBuf buf) {
            int kind = buf.m_130242_();
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            // The count read back is capped at 16, so at most 16 floats are read into args,
            // whatever count was written.
            int n = Math.min(16, buf.m_130242_());
            float[] args = new float[n];
            for (int i = 0; i < n; i++) {
                args[i] = buf.readFloat();
            }
            return new Message(kind, x, y, z, args);
        }

        static void handle(Message message, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork moves the draw from the network thread onto the main thread. The nested
            // supplier passed to DistExecutor means FxClient.play is only reached on the client
            // distribution.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> FxClient.play(message)));
            // Marked handled at once; the queued work runs later, after this method returns.
            ctx.get().setPacketHandled(true);
        }
    }

    /** Clients in range only; fake players are skipped. */
    static void send(ServerLevel level, Kind kind, double x, double y, double z, float... args) {
        // One Message is built and reused for every recipient. Because the tag is the Kind
        // ordinal, the receiving side must map it back through the same constant order.
        Message message = new Message(kind.ordinal(), x, y, z, args);
        // Squared once so each player check compares squared distances without a square root; a
        // range of 32 gives 1024.
        double rangeSqr = kind.range * kind.range;
        for (ServerPlayer player : level.m_6907_()) {
            // FakePlayer instances are excluded, as is any player whose m_20275_ value at the
            // point exceeds the squared range. A value exactly equal to it still passes.
            if (player instanceof FakePlayer || player.m_20275_(x, y, z) > rangeSqr) {
                continue;
            }
            // Sent to each player separately, so only players that passed the filter receive the
            // packet.
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    /**
     * Vec3 overload that unpacks the point and forwards to the coordinate form.
     */
    static void send(ServerLevel level, Kind kind, Vec3 at, float... args) {
        send(level, kind, at.f_82479_, at.f_82480_, at.f_82481_, args);
    }

    /** No-op off the client. */
    static void client(Level level, Consumer<Emitter> draw) {
        // Returns early for a null level and whenever f_46443_ is false, so server-side callers
        // get no draw.
        if (level == null || !level.f_46443_) {
            return;
        }
        // FxClient.draw receives the level and the callback, which is then given an Emitter to
        // draw against.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FxClient.draw(level, draw));
    }

    /**
     * Missing trailing arguments read as 0. With args {3}, arg(args, 0) is 3 and arg(args, 1) is
     * 0, which is how optional arguments such as SHELL_BURST's flame flag default to off.
     */
    static float arg(float[] args, int index) {
        return index < args.length ? args[index] : 0f;
    }

    /** Draws one effect at (x, y, z); {@code args[0]} is usually the radius. */
    static void play(Kind kind, Emitter fx, double x, double y, double z, float[] args) {
        // r is args[0], or 0 when nothing was sent, and most cases scale their spreads by it; with
        // r at 0, spreads multiplied by r collapse to a point. SHOT instead reads args[0..2] as
        // target coordinates, and CAPSULE_VENTS reads args[0] as a facing index.
        double r = arg(args, 0);
        Vec3 at = new Vec3(x, y, z);
        // Each of the 32 Kind constants has a case below. A constant added later falls to default
        // and draws nothing until it is given a case.
        switch (kind) {
            case SHELL_BURST -> {
                far(fx, ParticleTypes.f_123812_, x, y + 0.3, z, 1, 0, 0, 0, 0, 96);
                far(fx, ParticleTypes.f_123813_, x, y + 0.4, z, 8, 0.35 * r, 0.4, 0.35 * r, 0, 96);
                far(fx, ParticleTypes.f_123755_, x, y + 0.6, z, 18, 0.3 * r, 0.5, 0.3 * r, 0.04, 96);
                debris(fx, at, 24, 0.3 * r);
                // args[1] acts as a flag: any value above 0 adds the flame layer. top is used as
                // an absolute y, not as an offset from y, so the sender must pass a world height.
                if (arg(args, 1) > 0) {
                    // Flames at the height given in args[2].
                    float top = arg(args, 2);
                    far(fx, ParticleTypes.f_123744_, x, top + 0.2, z, 40, 0.4 * r, 0.2, 0.4 * r, 0.03, 96);
                }
            }
            case FLARE_LANDED -> {
                far(fx, ParticleTypes.f_123747_, x, y + 0.3, z, 1, 0, 0, 0, 0, 96);
                far(fx, ParticleTypes.f_123815_, x, y + 0.3, z, 30, 0.2, 0.3, 0.2, 0.18, 96);
                // This layer carries to 160 while the others stop at 96, so viewers between those
                // distances see only it.
                far(fx, ParticleTypes.f_123778_, x, y + 0.2, z, 4, 0.1, 0.1, 0.1, 0.01, 160);
            }
            case CANNON_FIRE -> {
                far(fx, ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0, 160);
                far(fx, ParticleTypes.f_123744_, x, y, z, 24, 0.2, 0.2, 0.2, 0.1, 96);
                far(fx, ParticleTypes.f_123755_, x, y, z, 22, 0.3, 0.3, 0.3, 0.06, 160);
                far(fx, ParticleTypes.f_123777_, x, y, z, 6, 0.2, 0.2, 0.2, 0.02, 160);
                far(fx, ParticleTypes.f_123813_, x, y, z, 1, 0, 0, 0, 0, 160);
            }
            case SHELL -> {
                far(fx, ParticleTypes.f_123747_, x, y + 1.0, z, 1, 0, 0, 0, 0, 160);
                far(fx, ParticleTypes.f_123812_, x, y + 0.6, z, 3, 0.25 * r, 0.4, 0.25 * r, 0, 160);
                far(fx, ParticleTypes.f_123813_, x, y + 0.5, z, 14, 0.45 * r, 0.6, 0.45 * r, 0, 96);
                // Cull ranges differ by layer: the densest flame and lava-like layers stop at 64,
                // while the thin upper layers carry to 160.
                far(fx, ParticleTypes.f_123744_, x, y + 0.4, z, 60, 0.4 * r, 0.5, 0.4 * r, 0.12, 64);
                far(fx, ParticleTypes.f_123756_, x, y + 0.4, z, 14, 0.3 * r, 0.2, 0.3 * r, 0, 64);
                far(fx, ParticleTypes.f_123755_, x, y + 1.0, z, 40, 0.35 * r, 0.8, 0.35 * r, 0.06, 160);
                far(fx, ParticleTypes.f_123778_, x, y + 0.5, z, 8, 0.2 * r, 0.2, 0.2 * r, 0.02, 160);
                ring(fx, at, ParticleTypes.f_123796_, 24, 0.7, 0.3);
                debris(fx, at, 40, 0.35 * r);
            }
            case BUNKER -> {
                // Unlike SHELL, the vertical spreads here also scale with r, so a larger args[0]
                // makes the cloud taller as well as wider.
                far(fx, ParticleTypes.f_123747_, x, y + 1.5, z, 3, 0.2 * r, 0.5, 0.2 * r, 0, 160);
                far(fx, ParticleTypes.f_123812_, x, y + 0.6, z, 9, 0.35 * r, 0.25 * r, 0.35 * r, 0, 160);
                far(fx, ParticleTypes.f_123813_, x, y + 0.5, z, 40, 0.5 * r, 0.3 * r, 0.5 * r, 0, 160);
                far(fx, ParticleTypes.f_123744_, x, y + 0.5, z, 160, 0.5 * r, 0.25 * r, 0.5 * r, 0.18, 96);
                far(fx, ParticleTypes.f_123756_, x, y + 0.5, z, 50, 0.4 * r, 0.3, 0.4 * r, 0, 96);
                far(fx, ParticleTypes.f_123755_, x, y + 1.5, z, 140, 0.45 * r, 0.3 * r, 0.45 * r, 0.09, 160);
                far(fx, ParticleTypes.f_123778_, x, y + 0.5, z, 30, 0.3 * r, 0.3, 0.3 * r, 0.03, 160);
                // Two rings: a low, fast one at speed 1.3, then a slower one 1.2 above the point.
                ring(fx, at, ParticleTypes.f_123796_, 40, 1.3, 0.3);
                ring(fx, at, ParticleTypes.f_123759_, 32, 0.9, 1.2);
                debris(fx, at, 160, 0.45 * r);
            }
            case DIG -> {
                far(fx, ParticleTypes.f_123813_, x, y, z, 2, 0.4 * r, 0, 0.4 * r, 0, 96);
                far(fx, ParticleTypes.f_123755_, x, y + 1.0, z, 10, 0.3 * r, 0.5, 0.3 * r, 0.05, 96);
            }
            case DEEP -> {
                far(fx, ParticleTypes.f_123812_, x, y + 0.5, z, 2, 0.2 * r, 0.2, 0.2 * r, 0, 160);
                far(fx, ParticleTypes.f_123755_, x, y + 1.0, z, 60, 0.3 * r, 0.4 * r, 0.3 * r, 0.12, 160);
                far(fx, ParticleTypes.f_123778_, x, y + 1.0, z, 16, 0.2 * r, 0.3, 0.2 * r, 0.03, 160);
            }
            case BOMBLET -> {
                far(fx, ParticleTypes.f_123813_, x, y + 0.4, z, 1, 0, 0, 0, 0, 96);
                // Only the flash is distance-culled; the flame and smoke layers use near and are
                // always emitted.
                near(fx, ParticleTypes.f_123744_, x, y + 0.3, z, 8, 0.4, 0.2, 0.4, 0.06);
                near(fx, ParticleTypes.f_123762_, x, y + 0.5, z, 6, 0.3, 0.3, 0.3, 0.03);
            }
            case HEAL -> {
                // Every layer uses near, so only the kind's small send range of 32 limits who sees
                // it.
                near(fx, ParticleTypes.f_123748_, x, y + 0.6, z, 70, 0.4 * r, 0.6, 0.4 * r, 0.1);
                near(fx, ParticleTypes.f_123750_, x, y + 1.0, z, 14, 0.3 * r, 0.5, 0.3 * r, 0);
                near(fx, ParticleTypes.f_123813_, x, y + 0.5, z, 1, 0, 0, 0, 0);
            }
            case CURSE -> {
                near(fx, ParticleTypes.f_123746_, x, y + 0.6, z, 50, 0.4 * r, 0.6, 0.4 * r, 0.04);
                near(fx, ParticleTypes.f_123765_, x, y + 0.6, z, 40, 0.4 * r, 0.6, 0.4 * r, 0.05);
                near(fx, ParticleTypes.f_123813_, x, y + 0.5, z, 1, 0, 0, 0, 0);
            }
            case CLUSTER -> {
                far(fx, ParticleTypes.f_123747_, x, y, z, 1, 0, 0, 0, 0, 160);
                near(fx, ParticleTypes.f_123813_, x, y, z, 3, 0.6, 0.4, 0.6, 0);
            }
            case CRYO -> {
                near(fx, ParticleTypes.f_175821_, x, y + 0.6, z, 140, 0.45 * r, 0.6, 0.45 * r, 0.05);
                near(fx, ParticleTypes.f_123754_, x, y + 0.6, z, 40, 0.4 * r, 0.4, 0.4 * r, 0.1);
                near(fx, ParticleTypes.f_123796_, x, y + 0.4, z, 30, 0.4 * r, 0.2, 0.4 * r, 0.02);
                ring(fx, at, ParticleTypes.f_175821_, 24, 0.6, 0.3);
            }
            case NAPALM -> {
                far(fx, ParticleTypes.f_123747_, x, y + 0.5, z, 1, 0, 0, 0, 0, 160);
                near(fx, ParticleTypes.f_123744_, x, y + 0.3, z, 160, 0.5 * r, 0.3, 0.5 * r, 0.08);
                near(fx, ParticleTypes.f_123756_, x, y + 0.3, z, 30, 0.4 * r, 0.2, 0.4 * r, 0);
                near(fx, ParticleTypes.f_123755_, x, y + 1.0, z, 30, 0.4 * r, 0.5, 0.4 * r, 0.05);
            }
            case GRAVITY -> {
                near(fx, ParticleTypes.f_123789_, x, y + 0.6, z, 90, 0.5 * r, 0.5, 0.5 * r, 0.05);
                near(fx, ParticleTypes.f_123760_, x, y + 0.6, z, 60, 0.4 * r, 0.4, 0.4 * r, 1.2);
            }
            case SHOCKWAVE -> {
                far(fx, ParticleTypes.f_123747_, x, y + 1.0, z, 1, 0, 0, 0, 0, 160);
                near(fx, ParticleTypes.f_235902_, x, y + 1.0, z, 1, 0, 0, 0, 0);
                near(fx, ParticleTypes.f_123813_, x, y + 0.5, z, 3, 0.15 * r, 0.3, 0.15 * r, 0);
                ring(fx, at, ParticleTypes.f_123796_, 48, 2.2, 0.3);
                ring(fx, at, ParticleTypes.f_123759_, 32, 1.5, 1.0);
                debris(fx, at, 30, 0.2 * r);
            }
            case STAR -> {
                far(fx, ParticleTypes.f_123747_, x, y, z, 2, 0.3, 0.3, 0.3, 0, 160);
                // Fixed spreads, so r has no effect on this kind.
                far(fx, ParticleTypes.f_123815_, x, y, z, 70, 0.5, 0.5, 0.5, 0.25, 160);
            }
            case GATE_TELEGRAPH -> {
                near(fx, ParticleTypes.f_123760_, x, y + 1.0, z, 40, 0.5, 1.0, 0.5, 0.6);
                near(fx, ParticleTypes.f_123789_, x, y + 0.2, z, 12, 0.4, 0.1, 0.4, 0.05);
            }
            case GATE_RING -> {
                // Twelve red dust points on a circle of the given radius.
                DustParticleOptions ring = new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 1.1f);
                for (int i = 0; i < 12; i++) {
                    // Steps of PI/6 (30 degrees) close the circle in twelve points; with r at 0
                    // they all land on the centre.
                    double a = i * Math.PI / 6;
                    near(fx, ring, x + Math.cos(a) * r, y, z + Math.sin(a) * r, 1, 0, 0, 0, 0);
                }
            }
            case MINI_ZONE -> {
                // A ground ring every 12 degrees around the block centre, plus a vertical line of points.
                for (int deg = 0; deg < 360; deg += 12) {
                    // deg runs 0, 12, ..., 348, giving 30 ring points at radius r, 0.2 above y.
                    double a = Math.toRadians(deg);
                    near(fx, ParticleTypes.f_123810_, x + 0.5 + Math.cos(a) * r, y + 0.2, z + 0.5 + Math.sin(a) * r, 1, 0, 0, 0, 0);
                }
                // h takes 1, 3, 5, 7, 9 and 11, so the column has six points reaching 11 above y.
                for (int h = 1; h < 12; h += 2) {
                    near(fx, ParticleTypes.f_123810_, x + 0.5, y + h, z + 0.5, 1, 0, 0, 0, 0);
                }
            }
            case MAP_BURN -> {
                near(fx, ParticleTypes.f_123744_, x, y + 1.0, z, 14, 0.3, 0.4, 0.3, 0.02);
                near(fx, ParticleTypes.f_123762_, x, y + 1.2, z, 10, 0.3, 0.4, 0.3, 0.02);
            }
            case HEALER -> {
                // args[1] is truncated to int. At 0 or less, the enemy marks are skipped and the
                // plume below drops from 12 particles to 4.
                int healed = (int) arg(args, 1);
                if (healed > 0) {
                    // Mark each wounded living enemy inside the radius above its head.
                    for (LivingEntity mob : fx.level().m_6443_(LivingEntity.class,
                            new AABB(at, at).m_82400_(r),
                            e -> e instanceof Enemy && e.m_6084_() && e.m_21223_() < e.m_21233_())) {
                        // The query covers the box built around at; this test against r squared
                        // keeps only entities within the round radius and drops those in the box's
                        // corners.
                        if (mob.m_20238_(at) > r * r) {
                            continue;
                        }
                        near(fx, ParticleTypes.f_123750_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() + 0.3,
                                mob.m_20189_(), 1, 0.2, 0.1, 0.2, 0);
                    }
                }
                // A denser plume when something was healed.
                near(fx, ParticleTypes.f_123748_, x, y + 1.0, z, healed > 0 ? 12 : 4, r / 3, 0.4, r / 3, 0);
            }
            case WARD -> {
                // Horizontal spread is a third of r, so r 6 spreads the particles 2 each way.
                near(fx, ParticleTypes.f_123810_, x, y + 1.0, z, 40, r / 3, 0.4, r / 3, 0.08);
                near(fx, ParticleTypes.f_235902_, x, y + 1.0, z, 1, 0, 0, 0, 0);
            }
            case CAPSULE_IMPACT -> {
                // Flash, dust from the floor block (skipped over air) and an outward ring.
                near(fx, ParticleTypes.f_123812_, x, y + 0.5, z, 1, 0, 0, 0, 0);
                near(fx, ParticleTypes.f_123813_, x, y + 0.4, z, 8, 1.2, 0.3, 1.2, 0);
                // Samples the block at half a unit below the point, so a point resting on a
                // surface picks up that surface.
                BlockState floor = fx.level().m_8055_(BlockPos.m_274561_(x, y - 0.5, z));
                if (!floor.m_60795_()) {
                    near(fx, new BlockParticleOption(ParticleTypes.f_123794_, floor),
                            x, y + 0.1, z, 90, 1.3, 0.1, 1.3, 0.4);
                }
                near(fx, ParticleTypes.f_123777_, x, y + 0.3, z, 12, 0.9, 0.2, 0.9, 0.02);
                // 32 steps of PI/16 cover the full circle. Each point starts 0.7 out and uses the
                // count-0 form to move outward along (cos a, 0.03, sin a) at speed 0.45.
                for (int i = 0; i < 32; i++) {
                    double a = i * Math.PI / 16;
                    near(fx, ParticleTypes.f_123796_, x + Math.cos(a) * 0.7, y + 0.15, z + Math.sin(a) * 0.7,
                            0, Math.cos(a), 0.03, Math.sin(a), 0.45);
                }
            }
            case SHOT -> {
                // Here args[0..2] are absolute target coordinates and args[3] selects the shot
                // type; r is unused.
                Vec3 to = new Vec3(arg(args, 0), arg(args, 1), arg(args, 2));
                int arch = (int) arg(args, 3);
                // Type 2: a dense line up to 32 points from the muzzle to the target.
                if (arch == 2) {
                    Vec3 d = to.m_82546_(at);
                    // Roughly one point per unit of distance, capped at 32. A length of 10.7 gives
                    // 10 points spaced a tenth of the way apart; a length below 1 gives none,
                    // leaving only the muzzle puffs.
                    int n = (int) Math.min(32, d.m_82553_());
                    for (int i = 1; i <= n; i++) {
                        // i starts at 1, so the last point lands exactly on the target and the
                        // muzzle itself gets no line point.
                        Vec3 pt = at.m_82549_(d.m_82490_(i / (double) n));
                        near(fx, ParticleTypes.f_123762_, pt.f_82479_, pt.f_82480_, pt.f_82481_,
                                1, 0.02, 0.02, 0.02, 0);
                    }
                    near(fx, ParticleTypes.f_123813_, x, y, z, 1, 0, 0, 0, 0);
                    near(fx, ParticleTypes.f_123755_, x, y, z, 6, 0.15, 0.15, 0.15, 0.02);
                    // break leaves the switch so the tracer path below is not also drawn.
                    break;
                }
                // Other types: a tracer plus muzzle smoke, heavier for type 0.
                tracer(fx, at, to);
                // Smoke count is 3 for type 0 and 1 for every other type; type 2 already broke out
                // above.
                near(fx, ParticleTypes.f_123762_, x, y, z, arch == 0 ? 3 : 1, 0.05, 0.05, 0.05, 0.01);
            }
            case RED_BLAST -> {
                // The dust colour and size are built on each call. The flash, dust and smoke
                // layers cull at 96, matching this kind's send range, while the last smoke layer
                // is near.
                DustParticleOptions red = new DustParticleOptions(new Vector3f(0.9f, 0.05f, 0.05f), 2.4f);
                far(fx, ParticleTypes.f_123812_, x, y + 0.3, z, 1, 0, 0, 0, 0, 96);
                far(fx, red, x, y + 0.6, z, 90, 0.4 * r, 0.6, 0.4 * r, 0, 96);
                far(fx, ParticleTypes.f_123756_, x, y + 0.3, z, 14, 0.3 * r, 0.2, 0.3 * r, 0, 96);
                near(fx, ParticleTypes.f_123755_, x, y + 0.6, z, 16, 0.3 * r, 0.4, 0.3 * r, 0.03);
                debris(fx, at, 24, 0.3 * r);
            }
            case BURROW -> {
                // Unlike CAPSULE_IMPACT, an air floor is swapped for a fixed fallback block rather
                // than skipping the dust.
                BlockState floor = fx.level().m_8055_(BlockPos.m_274561_(x, y - 0.5, z));
                if (floor.m_60795_()) {
                    floor = Blocks.f_50493_.m_49966_();
                }
                near(fx, new BlockParticleOption(ParticleTypes.f_123794_, floor), x, y + 0.2, z, 40, 0.5 * r, 0.3, 0.5 * r, 0.3);
                near(fx, ParticleTypes.f_123759_, x, y + 0.3, z, 6, 0.4 * r, 0.1, 0.4 * r, 0.02);
            }
            case STOMP -> {
                BlockState floor = fx.level().m_8055_(BlockPos.m_274561_(x, y - 0.5, z));
                // Here an air floor drops the block-dust ring entirely; the second ring is drawn
                // either way.
                if (!floor.m_60795_()) {
                    ring(fx, at, new BlockParticleOption(ParticleTypes.f_123794_, floor), 36, 0.8, 0.1);
                }
                ring(fx, at, ParticleTypes.f_123796_, 24, 0.7, 0.2);
            }
            case ROAR -> {
                // r sets height here: the burst and the dust sit r above y, and the ring is raised
                // to 0.6 of that.
                near(fx, ParticleTypes.f_235902_, x, y + r, z, 1, 0, 0, 0, 0);
                ring(fx, at.m_82520_(0, r * 0.6, 0), ParticleTypes.f_123759_, 40, 1.2, 0);
                DustParticleOptions rage = new DustParticleOptions(new Vector3f(0.7f, 0.05f, 0.05f), 1.6f);
                near(fx, rage, x, y + r, z, 40, 1.5, 1.0, 1.5, 0);
            }
            case GAS -> {
                DustParticleOptions gas = new DustParticleOptions(new Vector3f(0.45f, 0.75f, 0.15f), 3.0f);
                // The count grows at six per unit of r up to 120: r 5 gives 30, and r 20 or more
                // gives 120. The int cast truncates, so r 2.4 gives 14.
                near(fx, gas, x, y + 1.0, z, (int) Math.min(120, r * 6), r * 0.45, 1.2, r * 0.45, 0);
                near(fx, ParticleTypes.f_123777_, x, y + 0.5, z, 4, r * 0.3, 0.3, r * 0.3, 0.01);
            }
            case RECLAIM -> {
                far(fx, ParticleTypes.f_123747_, x, y + 1.0, z, 2, 0.3, 0.3, 0.3, 0, 160);
                far(fx, ParticleTypes.f_123810_, x, y + 1.0, z, 120, r * 0.3, 1.5, r * 0.3, 0.2, 160);
                near(fx, ParticleTypes.f_123748_, x, y + 1.0, z, 60, r * 0.4, 1.0, r * 0.4, 0.1);
                ring(fx, at, ParticleTypes.f_123796_, 48, 1.6, 0.3);
            }
            case PILLAR_FALL -> {
                // Smoke and block dust over a column of height r.
                near(fx, ParticleTypes.f_123755_, x, y + r * 0.5, z, 40, 0.6, r * 0.4, 0.6, 0.03);
                near(fx, ParticleTypes.f_123756_, x, y + 1.0, z, 10, 0.5, 0.5, 0.5, 0);
                near(fx, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50004_.m_49966_()),
                        x, y + r * 0.5, z, 60, 0.5, r * 0.4, 0.5, 0.2);
            }
            case CAPSULE_VENTS -> {
                // One jet per vent of the capsule model, turned to the capsule's facing.
                Direction facing = Direction.m_122407_((int) arg(args, 0));
                int per = (int) arg(args, 1);
                double speed = arg(args, 2);
                // Each vent is turned to the facing twice: its position through
                // LoadoutModel.blocks and its direction through LoadoutModel.turnVector.
                for (LoadoutModel.Point v : LoadoutModel.CAPSULE_VENTS) {
                    double[] tip = LoadoutModel.blocks(v.x(), v.y(), v.z(), facing);
                    double[] dir = LoadoutModel.turnVector(v.dx(), v.dy(), v.dz(), facing);
                    // With per at 0 or less, no jets are drawn; each jet's direction gets a 0.05
                    // upward lift.
                    for (int i = 0; i < per; i++) {
                        // Count 0: the offsets are the direction and the speed scales it.
                        near(fx, ParticleTypes.f_123796_, x + tip[0], y + tip[1], z + tip[2],
                                0, dir[0], dir[1] + 0.05, dir[2], speed);
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Places points evenly on a fixed circle of radius 0.6 around at, raised by height; 24 points
     * sit 15 degrees apart. Each uses count 0 with (cos a, 0, sin a) as its offset, so it moves
     * outward at the given speed. points sets density, not the circle's size. Every point is
     * culled at 64 through far.
     */
    static void ring(Emitter fx, Vec3 at, ParticleOptions type, int points, double speed, double height) {
        for (int i = 0; i < points; i++) {
            double a = i * Math.PI * 2 / points;
            far(fx, type, at.f_82479_ + Math.cos(a) * 0.6, at.f_82480_ + height, at.f_82481_ + Math.sin(a) * 0.6,
                    0, Math.cos(a), 0, Math.sin(a), speed, 64);
        }
    }

    /** Sparks at a point. */
    static void spark(Emitter fx, Vec3 at) {
        near(fx, ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                10, 0.25, 0.4, 0.25, 0.2);
    }

    /** Dust of the block below the point thrown up; a fallback block when that is air. */
    static void debris(Emitter fx, Vec3 at, int count, double spread) {
        // Samples the block half a unit below the point. Air is swapped for a fixed fallback block
        // so the burst always has a block to show. The dust is culled at 64, whatever the calling
        // kind's range.
        BlockState ground = fx.level().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (ground.m_60795_()) {
            ground = Blocks.f_50493_.m_49966_();
        }
        far(fx, new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, count, spread, 0.3, spread, 0.45, 64);
    }

    /** Smoke just ahead of the muzzle along the travel direction. */
    static void muzzleSmoke(Emitter fx, Vec3 muzzle, Vec3 dir) {
        // The offset is dir scaled by 0.7, so only a unit-length dir puts the smoke 0.7 ahead; a
        // longer dir pushes it further out.
        near(fx, ParticleTypes.f_123762_,
                muzzle.f_82479_ + dir.f_82479_ * 0.7, muzzle.f_82480_ + dir.f_82480_ * 0.7, muzzle.f_82481_ + dir.f_82481_ * 0.7,
                2, 0.03, 0.03, 0.03, 0.01);
    }

    /** A thin trail along a shot's air path. */
    static void tracer(Emitter fx, Vec3 from, Vec3 to) {
        // Points run from one step past from up to to, inclusive, spaced evenly along the segment.
        Vec3 d = to.m_82546_(from);
        int points = tracerPoints(d.m_82553_());
        for (int i = 1; i <= points; i++) {
            Vec3 p = from.m_82549_(d.m_82490_(i / (double) points));
            near(fx, ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    static int tracerPoints(double length) {
        // One point per 1.5 units, truncated and capped at 24. Length 9 gives 6, length 40 gives
        // 24 instead of 26, and a length under 1.5 gives 0, so tracer draws nothing for very short
        // shots.
        return (int) Math.min(24, length / 1.5);
    }

    /**
     * The shell leaving the cannon: a flash and smoke at the muzzle, and a puff a little along
     * the travel direction.
     */
    static void cannonMuzzle(Emitter fx, Vec3 muzzle, Vec3 dir) {
        // Flash and smoke sit on the muzzle itself; the third puff is 0.4 along dir, which is 0.4
        // units ahead for a unit dir.
        near(fx, ParticleTypes.f_123813_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                1, 0, 0, 0, 0);
        near(fx, ParticleTypes.f_123755_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                10, 0.15, 0.15, 0.15, 0.02);
        near(fx, ParticleTypes.f_123796_,
                muzzle.f_82479_ + dir.f_82479_ * 0.4, muzzle.f_82480_ + dir.f_82480_ * 0.4, muzzle.f_82481_ + dir.f_82481_ * 0.4,
                6, 0.2, 0.2, 0.2, 0.05);
    }

    /** Curse motes around a point. */
    static void cursed(Emitter fx, Vec3 at) {
        // Each mote gets its own random jitter around the point, scaled by 0.8 horizontally and
        // 1.0 vertically.
        RandomSource rng = fx.random();
        // Count 0: each mote is coloured by the offsets instead of spread.
        for (int i = 0; i < 6; i++) {
            near(fx, ParticleTypes.f_123811_,
                    at.f_82479_ + (rng.m_188500_() - 0.5) * 0.8, at.f_82480_ + (rng.m_188500_() - 0.5),
                    at.f_82481_ + (rng.m_188500_() - 0.5) * 0.8,
                    0, 0.55, 0.15, 0.75, 1.0);
        }
        // A final puff of four particles is emitted at the exact point.
        near(fx, ParticleTypes.f_123771_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.3, 0.4, 0.3, 0);
    }

    /** Flames and smoke scattered over a disc of the given radius. */
    static void burning(Emitter fx, Vec3 at, double footprint) {
        // Eight samples: the first six (i from 0 to 5) are flames and the last two are smoke.
        // Angle and distance are drawn separately for each particle.
        RandomSource rng = fx.random();
        for (int i = 0; i < 8; i++) {
            double a = rng.m_188500_() * Math.PI * 2;
            double d = Math.sqrt(rng.m_188500_()) * footprint; // area-uniform over the disc
            near(fx, i < 6 ? ParticleTypes.f_123744_ : ParticleTypes.f_123755_,
                    at.f_82479_ + Math.cos(a) * d, at.f_82480_ + 0.1, at.f_82481_ + Math.sin(a) * d,
                    1, 0, 0.04, 0, 0.01);
        }
    }

    /** Flames on a mob's body. */
    static void burnt(Emitter fx, LivingEntity victim) {
        // The flames are centred half of m_20206_ above the victim's m_20186_.
        near(fx, ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                victim.m_20189_(), 6, 0.25, 0.4, 0.25, 0.01);
    }

    /** Block-break splinters just above a point. */
    static void splinters(Emitter fx, Vec3 at) {
        // The dust always uses the same fixed block, whatever lies at the point.
        near(fx, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_256831_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 14, 0.3, 0.2, 0.3, 0.1);
    }

    /** A burning flare tinted by {@link SupportCalls.Kind}, every other tick; smoke every sixth. */
    static void flareBurn(Emitter fx, SupportCalls.Kind kind, double x, double y, double z, int t) {
        // At t 0 and t 6 this layer and the smoke both draw; at t 2 and t 4 only this layer does.
        if (t % 2 == 0) {
            // FIRE, SUPPLY and LOADOUT each get their own particle; any other kind gets the last
            // one.
            near(fx, kind == SupportCalls.Kind.FIRE ? ParticleTypes.f_123744_
                            : kind == SupportCalls.Kind.SUPPLY ? ParticleTypes.f_123810_
                            : kind == SupportCalls.Kind.LOADOUT ? ParticleTypes.f_175830_
                            : ParticleTypes.f_123771_,
                    x, y + 0.25, z, 2, 0.06, 0.15, 0.06, 0.02);
        }
        if (t % 6 == 0) {
            // Count 0 with offset (0, 0.07, 0) and speed 1 sends a single particle straight up.
            near(fx, ParticleTypes.f_123777_, x, y + 0.3, z, 0, 0, 0.07, 0, 1);
        }
    }

    /** Per-tick flare draw: {@link #flareBurn} by {@code kind()}, then each {@code show()} bit as its own layer. */
    static void flare(Emitter fx, SupportFlares.FlareEntity flare, int t) {
        // Position and show are read once, so every layer drawn this tick uses the same values.
        double x = flare.m_20185_(), y = flare.m_20186_(), z = flare.m_20189_();
        int show = flare.show();
        // flareBurn always runs, and the portal depends on open(). Each show bit adds its own
        // layer, so several layers can draw on the same tick.
        flareBurn(fx, flare.kind(), x, y, z, t);
        if (flare.open()) {
            portal(fx, x, y, z, t);
        }
        if ((show & SupportFlares.FlareEntity.AURA) != 0) {
            aura(fx, x, y, z, t);
        }
        if ((show & SupportFlares.FlareEntity.FROST) != 0) {
            frostRing(fx, x, y, z, flare.radius(), t);
        }
        if ((show & SupportFlares.FlareEntity.LINGER) != 0) {
            // linger receives the flare's fire type, centre, radius and box; its entity-based
            // layer queries that box.
            linger(fx, flare.type(), flare.m_20182_(), flare.radius(), flare.box(), t);
        }
    }

    /** Portal motes every third tick. */
    static void portal(Emitter fx, double x, double y, double z, int t) {
        if (t % 3 == 0) {
            near(fx, ParticleTypes.f_123760_, x, y + 1.0, z, 4, 0.3, 0.8, 0.3, 0.3);
        }
    }

    /** A slowly turning ring of 18 points every tenth tick. */
    static void aura(Emitter fx, double x, double y, double z, int t) {
        if (t % 10 != 0) {
            return;
        }
        // The radius is fixed at 6 and does not follow the flare's radius.
        double r = 6;
        for (int i = 0; i < 18; i++) {
            // Points sit PI/9 (20 degrees) apart and the ring turns 0.03 radians per tick. Since
            // it only draws when t is a multiple of 10, each visible step advances 0.3 radians.
            double a = i * Math.PI / 9 + t * 0.03;
            near(fx, ParticleTypes.f_123748_, x + Math.cos(a) * r, y + 0.3, z + Math.sin(a) * r, 1, 0, 0.1, 0, 0);
        }
        near(fx, ParticleTypes.f_123750_, x, y + 1.0, z, 1, 0.4, 0.3, 0.4, 0);
    }

    /** A ring of 16 points at the radius every twentieth tick. */
    static void frostRing(Emitter fx, double x, double y, double z, double r, int t) {
        if (t % 20 != 0) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            // Steps of PI/8 give 16 points 22.5 degrees apart, so an r of 8 spaces them about 3.1
            // units along the circle.
            double a = i * Math.PI / 8;
            near(fx, ParticleTypes.f_175821_, x + Math.cos(a) * r, y + 0.2, z + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
    }

    /** The lingering field of a fire type, throttled by {@code t}. */
    static void linger(Emitter fx, CannonUpgrades.FireType type, Vec3 c, double r, AABB box, int t) {
        // Each fire type throttles on its own period; a type without a case draws nothing.
        switch (type) {
            case NAPALM -> {
                if (t % 4 != 0) {
                    return;
                }
                near(fx, ParticleTypes.f_123744_, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_, 14, r * 0.5, 0.1, r * 0.5, 0.02);
                near(fx, ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.6, c.f_82481_, 6, r * 0.4, 0.3, r * 0.4, 0.02);
            }
            case CRYO -> {
                // Mist draws every fifth tick and the per-mob frost every tenth, so at t 10, 20,
                // ... both run.
                if (t % 5 == 0) {
                    near(fx, ParticleTypes.f_175821_, c.f_82479_, c.f_82480_ + 0.8, c.f_82481_, 16, r * 0.5, 0.6, r * 0.5, 0.01);
                }
                if (t % 10 == 0) {
                    // Marks each enemy returned for the flare's box, not for the round radius r,
                    // so mobs in the box's corners are marked too.
                    for (LivingEntity mob : fx.level().m_6443_(LivingEntity.class, box, e -> e instanceof Enemy && e.m_6084_())) {
                        near(fx, ParticleTypes.f_175821_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(), 4, 0.3, 0.4, 0.3, 0);
                    }
                }
            }
            case GRAVITY -> {
                // An inward spiral of 8 points, every other tick.
                if (t % 2 != 0) {
                    return;
                }
                for (int i = 0; i < 8; i++) {
                    // The angle advances 0.35 radians per tick, with the eight points PI/4 apart.
                    double a = t * 0.35 + i * Math.PI / 4;
                    // t % 20 only takes even values here, so d steps from r down to 0.1 r and then
                    // jumps back. With r 4, d is 4 at t 0, 2 at t 10 and 0.4 at t 18.
                    double d = r * (1.0 - (t % 20) / 20.0); // contracts over a 20-tick loop
                    near(fx, ParticleTypes.f_123789_, c.f_82479_ + Math.cos(a) * d, c.f_82480_ + 0.4, c.f_82481_ + Math.sin(a) * d, 1, 0, 0, 0, 0);
                }
                // The portal cloud draws on the same even ticks as the spiral.
                near(fx, ParticleTypes.f_123760_, c.f_82479_, c.f_82480_ + 0.6, c.f_82481_, 12, r * 0.4, 0.3, r * 0.4, 0.8);
            }
            default -> {
            }
        }
    }
}
