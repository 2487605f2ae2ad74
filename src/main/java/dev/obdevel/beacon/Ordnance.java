/*
 * Defines a visual-only entity for a strike. The server spawns it through drop or well with synced
 * style, fire type, timing and size. Both sides then place it each tick from a fixed strike point
 * using Fall.drop, with no velocity involved. Clients pass each tick and removal to
 * OrdnanceClient, while the server discards it after flight plus after ticks. Its remaining
 * overrides return false or do nothing.
 */
package dev.obdevel.beacon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * The visible part of an off-cannon strike: a shell or bomb descending from the sky, a star sample,
 * or a gravity-well marker.
 */
final class Ordnance extends Entity {
    /**
     * Style ids stored in STYLE: SHELL and BOMB descend on the quadratic curve, STAR and WELL at a
     * flat rate, and trail() branches on them.
     */
    static final int SHELL = 0;
    static final int BOMB = 1;
    static final int STAR = 2;
    static final int WELL = 3;

    /** How high above its strike the thing starts its life. */
    static final double DROP_HEIGHT = 80;

    /**
     * Synced so clients recompute the same path and pick visuals; the defaults registered in
     * m_8097_ hold until drop overwrites them.
     */
    static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> FLIGHT = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Integer> AFTER = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135028_);
    static final EntityDataAccessor<Float> AFTER_DEPTH = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135029_);
    static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135029_);
    static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(Ordnance.class, EntityDataSerializers.f_135029_);

    /**
     * Set by drop on the server; on a client it starts null and the first tick rebuilds it as
     * m_20182_() minus HEIGHT.
     */
    private Vec3 target;

    Ordnance(EntityType<? extends Ordnance> type, Level level) {
        super(type, level);
        f_19794_ = true;
    }

    /**
     * How far below its start height the ordnance is at a given age: it covers the full height over the
     * flight, then sinks a further afterDepth over the after ticks.
     */
    static final class Fall {
        private Fall() {
        }

        static double drop(double height, int flight, int after, double afterDepth, double age) {
            return drop(height, flight, after, afterDepth, age, false);
        }

        /** With falling set the descent accelerates quadratically instead of running at a flat rate. */
        static double drop(double height, int flight, int after, double afterDepth, double age, boolean falling) {
            // Age is clamped at 0 and flight at 1 to avoid dividing by zero. Example with height
            // 80, flight 30: age 15 gives 40 linear or 20 quadratic. With after 30 and afterDepth
            // 4, age 45 gives 80 + 4 × 0.5 = 82, and later ages stay at 84.
            if (age <= flight) {
                double k = Math.max(0, age) / Math.max(1, flight);
                return height * (falling ? k * k : k);
            }
            return height + afterDepth * Math.min(1, (age - flight) / Math.max(1, after));
        }
    }

    static Ordnance drop(
            ServerLevel level,
            Vec3 target,
            int style,
            CannonUpgrades.FireType type,
            int flight,
            double height,
            int after,
            double afterDepth
    ) {
        // Returns null if the type creates no entity; callers must check, as well() does.
        var ordnance = ObdeVel.ORDNANCE.get().m_20615_(level);
        if (ordnance == null) return null;
        ordnance.f_19804_.m_135381_(STYLE, style);
        ordnance.f_19804_.m_135381_(TYPE, type.ordinal());
        ordnance.f_19804_.m_135381_(FLIGHT, flight);
        ordnance.f_19804_.m_135381_(HEIGHT, (float) height);
        ordnance.f_19804_.m_135381_(AFTER, after);
        ordnance.f_19804_.m_135381_(AFTER_DEPTH, (float) afterDepth);
        // Starts HEIGHT above the target, which is where Fall.drop gives 0 at age 0.
        ordnance.m_6034_(target.f_82479_, target.f_82480_ + height, target.f_82481_);
        ordnance.target = target;
        level.m_7967_(ordnance);
        return ordnance;
    }

    int style() {
        return f_19804_.m_135370_(STYLE);
    }

    CannonUpgrades.FireType type() {
        return CannonUpgrades.FireType.of(f_19804_.m_135370_(TYPE));
    }

    int flight() {
        return f_19804_.m_135370_(FLIGHT);
    }

    int after() {
        return f_19804_.m_135370_(AFTER);
    }

    float size() {
        return f_19804_.m_135370_(SIZE);
    }

    /** A stationary gravity-well marker that lives for the given ticks, with its radius synced as its size. */
    static Ordnance well(ServerLevel level, Vec3 at, CannonUpgrades.FireType type, int ticks, double radius) {
        // Height 0 and no after phase, so the marker stays put, and the server discards it once
        // its age reaches ticks.
        var marker = drop(level, at, WELL, type, ticks, 0, 0, 0);
        if (marker != null) marker.f_19804_.m_135381_(SIZE, (float) radius);
        return marker;
    }

    Vec3 target() {
        return target;
    }

    /**
     * True once the f_19797_ age counter reaches flight(), which covers the whole after phase.
     */
    boolean landed() {
        return f_19797_ >= flight();
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(STYLE, SHELL);
        f_19804_.m_135372_(TYPE, 0);
        f_19804_.m_135372_(FLIGHT, 30);
        f_19804_.m_135372_(AFTER, 0);
        f_19804_.m_135372_(AFTER_DEPTH, 0f);
        f_19804_.m_135372_(HEIGHT, (float) DROP_HEIGHT);
        f_19804_.m_135372_(SIZE, 0f);
    }

    @Override
    public void m_8119_() {
        if (target == null) target = m_20182_().m_82492_(0, f_19804_.m_135370_(HEIGHT), 0);

        // Keep the strike point separate and recompute the descent from it each tick.
        super.m_8119_();
        // Shells and bombs descend on a quadratic; the other styles at a flat rate.
        double down = Fall.drop(f_19804_.m_135370_(HEIGHT), flight(), after(), f_19804_.m_135370_(AFTER_DEPTH),
                f_19797_, style() == SHELL || style() == BOMB);
        // Position is recomputed from the fixed target each tick, so drift from the super tick
        // cannot accumulate.
        m_6034_(target.f_82479_, target.f_82480_ + f_19804_.m_135370_(HEIGHT) - down, target.f_82481_);

        // Clients return before the age check, so only the server discards the entity.
        if (m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OrdnanceClient.tick(this));
            return;
        }
        if (f_19797_ >= flight() + after()) m_146870_();
    }

    @Override
    public void m_142036_() {
        // Lets client-side effects clean up when the entity goes away.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OrdnanceClient.removed(this));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Accepts squared distances below 256 squared, that is up to 256 blocks.
        return distance < 256.0 * 256.0;
    }

    /** Culling box widened to at least the marker's radius. */
    @Override
    public AABB m_6921_() {
        // Inflated by at least 3, or radius plus 1 for wells; a radius 8 marker inflates by 9.
        return m_20191_().m_82400_(Math.max(3, size() + 1));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Spawns this tick's trail particles in the style of the strike.
     */
    void trail() {
        var level = m_9236_();
        double x = m_20185_();
        // Bomb trails start 2.4 above the entity's y, others 1.0 above.
        double y = m_20186_() + (style() == BOMB ? 2.4 : 1.0);
        double z = m_20189_();
        if (style() == WELL) {
            // The marker leaves no trail.
            return;
        }
        if (style() == STAR) {
            // Stars emit on every second and third tick with a small random sideways spread, and
            // keep doing so after landing because they return before the landed check.
            if (f_19797_ % 2 == 0) {
                level.m_7106_(ParticleTypes.f_123810_, x, m_20186_() + 0.2,
                        z, (f_19796_.m_188500_() - 0.5) * 0.05, 0.02, (f_19796_.m_188500_() - 0.5) * 0.05);
            }
            if (f_19797_ % 3 == 0) {
                level.m_7106_(ParticleTypes.f_123815_, x, m_20186_(), z,
                        (f_19796_.m_188500_() - 0.5) * 0.08, -0.05, (f_19796_.m_188500_() - 0.5) * 0.08);
            }
            return;
        }
        // Shell and bomb trails stop once the flight has ended.
        if (landed()) return;
        level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0, 0.05, 0);
        if (style() == BOMB) {
            level.m_7106_(ParticleTypes.f_123755_, x, y + 0.3, z, 0, 0.04, 0);
            if (f_19797_ % 2 == 0) level.m_7106_(ParticleTypes.f_123744_, x, y, z, 0, 0.08, 0);
        }
    }

}
