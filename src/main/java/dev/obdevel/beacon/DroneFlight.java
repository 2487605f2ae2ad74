/*
 * Runs a short-lived flying drone whose position each tick is worked out again from five synced
 * values plus the level's game time, not from stored motion. spawn writes the kind, the pad's
 * quarter-turns, the origin block, the start time and a clear value, then places the drone at
 * frame 0. Each tick, age is the game time minus the start. DroneRules.frame turns that age into
 * beacon-local sixteenth-block coordinates, and world rotates and offsets them from the origin. On
 * the server, tick also plays stage sounds and particles and acts once age passes the flight
 * length from DroneRules.ticks.
 */
package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** A transient drone whose position is a pure function of its synced data
 * (kind + start time + origin + facing), so clients compute the flight path themselves. */
public class DroneFlight extends Entity {
    /**
     * KIND and TURNS are synced as bytes, so kind ordinals and quarter-turn counts must fit in a
     * signed byte.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.m_135353_(DroneFlight.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> TURNS =
            SynchedEntityData.m_135353_(DroneFlight.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<BlockPos> ORIGIN =
            SynchedEntityData.m_135353_(DroneFlight.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.m_135353_(DroneFlight.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Integer> CLEAR =
            SynchedEntityData.m_135353_(DroneFlight.class, EntityDataSerializers.f_135028_);

    public DroneFlight(EntityType<? extends DroneFlight> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Creates a flight starting at the current game time, places it at its first frame and adds it to the level. */
    static DroneFlight spawn(ServerLevel level, DroneRules.Kind kind, BlockPos origin, Direction facing, int clear) {
        DroneFlight f = new DroneFlight(ObdeVel.DRONE_FLIGHT.get(), level);
        f.f_19804_.m_135381_(KIND, (byte) kind.ordinal());
        f.f_19804_.m_135381_(ORIGIN, origin.m_7949_());
        // Stores DronePad.quarters(facing), which DroneRules.turn later applies to every local
        // offset.
        f.f_19804_.m_135381_(TURNS, (byte) DronePad.quarters(facing));
        // With the start set to the current game time, age is 0 at spawn and grows by one per
        // tick.
        f.f_19804_.m_135381_(START, level.m_46467_());
        f.f_19804_.m_135381_(CLEAR, clear);
        // The frame-0 coordinates go into both the position and the three f_1985x fields, so the
        // drone starts from one consistent point.
        Vec3 at = f.at(0);
        f.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        f.f_19854_ = at.f_82479_;
        f.f_19855_ = at.f_82480_;
        f.f_19856_ = at.f_82481_;
        level.m_7967_(f);
        return f;
    }

    @Override
    protected void m_8097_() {
        // These are defaults until spawn overwrites them; KIND 0 maps to the first Kind.
        this.f_19804_.m_135372_(KIND, (byte) 0);
        this.f_19804_.m_135372_(TURNS, (byte) 0);
        this.f_19804_.m_135372_(ORIGIN, BlockPos.f_121853_);
        this.f_19804_.m_135372_(START, 0L);
        this.f_19804_.m_135372_(CLEAR, 0);
    }

    DroneRules.Kind kind() {
        var all = DroneRules.Kind.values();
        int k = this.f_19804_.m_135370_(KIND);
        // Clamps the signed byte into the enum range, so a bad value such as -1 picks index 0
        // instead of throwing.
        return all[Math.max(0, Math.min(all.length - 1, k))];
    }

    int turns() { return this.f_19804_.m_135370_(TURNS); }

    BlockPos origin() { return this.f_19804_.m_135370_(ORIGIN); }

    int clear() { return this.f_19804_.m_135370_(CLEAR); }

    double age(float partial) {
        // Ticks since the start plus the partial-tick fraction; e.g. start 1000, now 1012, partial
        // 0.5 gives 12.5. Server ticks pass 0.
        return m_9236_().m_46467_() - this.f_19804_.m_135370_(START) + partial;
    }

    /** The flight frame in beacon-local sixteenth-block units at a given age. */
    DroneRules.Frame frame(double age) { return DroneRules.frame(kind(), age, clear()); }

    /** beacon-local sixteenth-block units -> world position, applying the quarter-turn pad rotation. */
    Vec3 world(double x, double y, double z) {
        BlockPos o = origin();
        // Rotates the local offset by the stored quarter-turns, then divides by 16 and adds the
        // origin's corner; e.g. a rotated (8,16,8) at origin (10,64,5) gives (10.5,65.0,5.5).
        double[] t = DroneRules.turn(new double[] {x, y, z}, turns());
        return new Vec3(o.m_123341_() + t[0] / 16.0, o.m_123342_() + t[1] / 16.0, o.m_123343_() + t[2] / 16.0);
    }

    /** Pure travel position at `age`. */
    Vec3 at(double age) {
        DroneRules.Frame f = frame(age);
        return world(f.x(), f.y(), f.z());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Both sides place the drone from the same age and synced inputs each tick instead of
        // moving it by velocity.
        double age = age(0);
        Vec3 at = at(age);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (m_9236_() instanceof ServerLevel s) {
            int end = DroneRules.ticks(kind(), clear());
            sounds(s, (int) age);
            // Waits two ticks past the flight length; e.g. with end 100 this first runs at age
            // 103.
            if (age > end + 2) m_146870_();
        }
    }

    /** Periodic flight sounds, a sound when the portal opens, and sounds and particles
     *  at the package and recovery stages of the flight. */
    private void sounds(ServerLevel s, int age) {
        DroneRules.Kind k = kind();
        // Recovery kinds play a sound every 20 ticks while the frame's scale is above 0; the other
        // kinds play one every 16 ticks while the rotors run.
        if (k.recovery() && age % 20 == 0 && frame(age).scale() > 0) {
            s.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11886_, SoundSource.NEUTRAL, 0.35f, 1.6f);
        }
        if (!k.recovery() && age % 16 == 0 && frame(age).rotors()) {
            s.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11691_, SoundSource.NEUTRAL, 0.6f, 0.6f);
        }
        DroneRules.Frame f = frame(age);
        // Comparing with the previous tick finds the one tick where portal goes from 0 to
        // positive, so the opening sound plays once; at age 0 both frames are the same and nothing
        // plays.
        DroneRules.Frame before = frame(Math.max(0, age - 1));
        if (f.portal() > 0 && before.portal() == 0) {
            // Local x 8, 16 units above portalY, and z is the landing z for pad kinds, otherwise
            // 8.
            Vec3 p = world(8, f.portalY() + 16, k.atPad() ? DroneRules.LANDING[2] : 8);
            s.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12288_, SoundSource.NEUTRAL, 0.35f, 1.6f);
        }
        // Both upward package kinds play this sound only at age 30.
        if ((k == DroneRules.Kind.PACKAGE_UP_SKY && age == 30) || (k == DroneRules.Kind.PACKAGE_UP_PORTAL && age == 30)) {
            s.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11932_, SoundSource.NEUTRAL, 0.8f, 0.7f);
        }
        // Fires only on the tick the rotors switch from on to off, with particles 0.3 above the
        // drone.
        if ((k == DroneRules.Kind.PACKAGE_DOWN_SKY || k == DroneRules.Kind.PACKAGE_DOWN_PORTAL)
                && !f.rotors() && before.rotors()) {
            s.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12642_, SoundSource.NEUTRAL, 1.0f, 0.7f);
            s.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 10, 0.4, 0.1, 0.4, 0.02);
        }
        // Ages 36, 40, 44, 48 and 52 pass this test, giving five particle bursts.
        if (k == DroneRules.Kind.RECOVERY_FIELD && age >= 35 && age < 55 && age % 4 == 0) {
            s.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() - 0.4, m_20189_(), 8, 0.6, 0.3, 0.6, 0.05);
        }
    }

    @Override
    public AABB m_6921_() {
        // Widens the box by 2.5 and extends it 7 both up and down.
        return m_20191_().m_82400_(2.5).m_82363_(0, 7, 0).m_82363_(0, -7, 0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance arrives squared, so the cutoff is 160 blocks.
        return distance < 160 * 160;
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet, as required for a mod entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
