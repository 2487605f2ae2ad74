package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Client-side turret effects: ejected cases, tracers, flame jets, curse waves and looping turret sounds. */
final class TurretEffectsClient {

    /** Roar gain. */
    static final float VOLUME = 1.0F;

    /** Ticks after ignition before the looping roar starts. */
    static final int START_TICKS = 20;
    /** Ticks the roar takes to fade out after the burst dies. */
    static final int FADE_TICKS = 3;
    /** Flame particles per gun per tick. */
    static final int FLAMES = 3;
    /** Sideways offset of each gun on twin-gun turrets. */
    static final double TWIN = 0.35;

    private TurretEffectsClient() {}

    /** Per burning tower: when it was lit and the roar playing, gone the tick the burst dies. */
    private static final Map<BlockPos, Burn> BURNING = new HashMap<>();
    /** Per humming tesla coil: when the hum started and which loop; same life as a burn. */
    private static final Map<BlockPos, Burn> HUMMING = new HashMap<>();

    /** Ticks after the coil starts zapping before the looping hum starts. */
    static final int TESLA_START_TICKS = 8;

    static final class Burn {
        final Turrets.TurretEntity be;
        final long litAt;
        Roar roar;
        Burn(Turrets.TurretEntity be, long litAt) { this.be = be; this.litAt = litAt; }
    }

    /** Flame particles from each nozzle along the aim, with an occasional slower puff. */
    static void jet(ClientLevel level, Turrets.TurretEntity be, Turrets.TurretBlock t) {
        var s = Turrets.stats(t.line, t.mk);
        Vec3 facing = facing(be.drawYaw, be.drawPitch);
        Vec3 across = right(be.drawYaw);
        RandomSource r = level.f_46441_;
        Vec3 nozzle = Vec3.m_82528_(be.m_58899_()).m_82549_(Turrets.middle(t.line, t.mk))
                .m_82549_(facing.m_82490_(t.mk >= 3 ? 0.9 : 0.6));
        // Speed is range / 16 per tick, so with range 8 the flames move 0.5 blocks per tick.
        double speed = s.range() / 16.0; // covers the range in 16 ticks
        // Half of spread/range: spread 2 over range 8 gives a Gaussian scale of 0.125; vertical
        // scatter is 0.6 of that.
        double cone = s.spread() / s.range() * 0.5; // cone width from the stats' spread
        for (double off : guns(t.mk)) {
            Vec3 mouth = nozzle.m_82549_(across.m_82490_(off));
            for (int i = 0; i < FLAMES; i++) {
                Vec3 dir = facing.m_82520_(r.m_188583_() * cone, r.m_188583_() * cone * 0.6, r.m_188583_() * cone)
                        .m_82541_().m_82490_(speed * (0.8 + r.m_188500_() * 0.4));
                // The first of each gun's flames uses a different particle, so each gun shows one
                // of it per tick.
                level.m_7106_(i == 0 ? ParticleTypes.f_175834_ : ParticleTypes.f_123744_,
                        mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, dir.f_82479_, dir.f_82480_, dir.f_82481_);
            }
            // About one tick in three per gun adds a slow puff at half the flame speed, drifting
            // slightly upward.
            if (r.m_188503_(3) == 0) {
                Vec3 v = facing.m_82490_(speed * 0.5);
                level.m_7106_(ParticleTypes.f_123762_, mouth.f_82479_, mouth.f_82480_ + 0.05, mouth.f_82481_,
                        v.f_82479_, v.f_82480_ + 0.02, v.f_82481_);
            }
        }
    }

    static final ResourceLocation CASE =
            new ResourceLocation("eternal_defense", "item/cartridge_case");
    static final ResourceLocation SUPPORT_SPRITE =
            new ResourceLocation("eternal_defense", "block/support_cannon_case");
    static final float HUGE_CASE = 0.42F;
    static final int HUGE_CASE_TICKS = 100;
    static final float SUPPORT_CASE = 0.45F;
    static final int SUPPORT_CASE_TICKS = 120;
    static final double SUPPORT_BREECH = 0.6;
    static final double SUPPORT_THROW = 0.17;

    /** Point above the support cannon, set back along its 50° barrel, where its case is ejected. */
    static Vec3 supportBreech(BlockPos at, float yaw) {
        // The support cannon's barrel pitch is fixed at 50°; yaw here is in degrees, unlike
        // facing() and right(), which take radians.
        double y = Math.toRadians(yaw), pitch = Math.toRadians(50);
        Vec3 out = new Vec3(-Math.sin(y) * Math.cos(pitch), Math.sin(pitch), -Math.cos(y) * Math.cos(pitch));
        // Stepping back SUPPORT_BREECH along the barrel from a point 1.7 above the block centre
        // places the breech behind the muzzle.
        return Vec3.m_82528_(at).m_82520_(0.5, 1.7, 0.5).m_82546_(out.m_82490_(SUPPORT_BREECH));
    }

    /** Throws a case from the support cannon's breech. */
    static void supportCase(SupportCannon.CannonEntity be) {
        if (!(be.m_58904_() instanceof ClientLevel level)) return;
        double yaw = Math.toRadians(be.yaw);
        RandomSource r = level.f_46441_;
        Vec3 rear = new Vec3(Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0, -Math.sin(yaw));
        // Thrown back, to a random side, and up
        Vec3 vel = rear.m_82490_(SUPPORT_THROW + r.m_188500_() * 0.04)
                .m_82549_(side.m_82490_((r.m_188499_() ? 1 : -1) * (0.1 + r.m_188500_() * 0.04)))
                .m_82520_(0, 0.3 + r.m_188500_() * 0.04, 0);
        Minecraft.m_91087_().f_91061_.m_107344_(new Casing(level,
                supportBreech(be.m_58899_(), be.yaw), vel, SUPPORT_CASE, false, SUPPORT_CASE_TICKS, SUPPORT_SPRITE)
                .passThrough(footprint(be.m_58899_())));
    }

    /** The block grown one block sideways and three up; a case launched inside it passes through until it leaves. */
    static AABB footprint(BlockPos at) {
        // The box is 3 by 4 by 3 blocks centred on the cannon's column, reaching three blocks
        // above its base.
        return new AABB(at).m_82377_(1, 0, 1).m_82363_(0, 3, 0);
    }

    /** Ejects spent cases for the turret's shot. */
    static void casing(Turrets.TurretEntity be) {
        if (!(be.m_58904_() instanceof ClientLevel level)) return;
        if (!(be.m_58900_().m_60734_() instanceof Turrets.TurretBlock t)) return;

        if (t.line == Turrets.Line.CANNON) {
            // One large case thrown back from the breech
            Vec3 facing = facing(be.drawYaw, be.drawPitch);
            RandomSource r = level.f_46441_;
            // The cannon's centre is offset by one block on x and z and 1.25 up, and the case
            // leaves 0.7 back along the aim.
            Vec3 muzzle = Vec3.m_82528_(be.m_58899_()).m_82520_(1, 1.25, 1).m_82546_(facing.m_82490_(0.7));
            Vec3 vel = facing.m_82490_(-0.12)
                    .m_82549_(right(be.drawYaw).m_82490_((r.m_188499_() ? 1 : -1) * (0.05 + r.m_188500_() * 0.04)))
                    .m_82520_(0, 0.2 + r.m_188500_() * 0.05, 0);
            Minecraft.m_91087_().f_91061_.m_107344_(
                    new Casing(level, muzzle, vel, HUGE_CASE, false, HUGE_CASE_TICKS));
            return;
        }
        if (t.line != Turrets.Line.MG && t.line != Turrets.Line.SHOTGUN) return;

        Vec3 facing = facing(be.drawYaw, be.drawPitch);
        Vec3 across = right(be.drawYaw);
        RandomSource r = level.f_46441_;
        Vec3 breech = Vec3.m_82528_(be.m_58899_()).m_82549_(Turrets.middle(t.line, t.mk))
                .m_82546_(facing.m_82490_(0.1));
        boolean shell = t.line == Turrets.Line.SHOTGUN;
        for (double off : guns(t.mk)) {
            // A zero offset counts as positive, so a single centre gun ejects to the right.
            Vec3 side = across.m_82490_(off < 0 ? -1 : 1);
            // Each gun ejects outward on its own side; a single centre gun ejects to the right
            Vec3 at = breech.m_82549_(across.m_82490_(off)).m_82549_(side.m_82490_(0.18)).m_82520_(0, 0.05, 0);
            Vec3 vel = side.m_82490_(0.11 + r.m_188500_() * 0.06)
                    .m_82520_(0, 0.13 + r.m_188500_() * 0.06, 0)
                    .m_82546_(facing.m_82490_(0.03));
            Minecraft.m_91087_().f_91061_.m_107344_(new Casing(level, at, vel, shell));
        }
    }

    /** A shot: ejects cases, then for MG and shotgun a tracer per pellet and muzzle smoke. */
    static void shot(Turrets.TurretEntity be) {
        casing(be);
        if (!(be.m_58904_() instanceof ClientLevel level)) return;
        if (!(be.m_58900_().m_60734_() instanceof Turrets.TurretBlock t)) return;
        if (t.line != Turrets.Line.MG && t.line != Turrets.Line.SHOTGUN) return;

        var e = FxClient.emitter(level);
        var s = be.stats();
        Vec3 muzzle = be.muzzle();
        // Aim at the tracked target if it is a known mob, otherwise along the barrel
        var mob = be.targetId < 0 ? null
               : level.m_6815_(be.targetId) instanceof Mob m ? m : null;
        Vec3 aim = mob != null ? Turrets.TurretEntity.aim(mob).m_82546_(muzzle).m_82541_()
                               : facing(be.drawYaw, be.drawPitch);
        // Each pellet gets its own spread direction and is traced to where its hit test ends, so
        // tracers stop at blocks or mobs.
        for (int i = 0; i < s.pellets(); i++) {
            Vec3 d = Turrets.TurretEntity.spread(aim, s.spread(), level.f_46441_);
            var p = Turrets.TurretEntity.pellet(level, muzzle, d, s.range(), be.m_58899_());
            Fx.tracer(e, muzzle, p.end());
        }
        Fx.muzzleSmoke(e, muzzle, aim);
    }

    /** Curse wave: for 60 ticks after it starts, marks each valid foe once as the growing ring reaches it. */
    static void curse(Turrets.TurretEntity be) {
        if (!(be.m_58904_() instanceof ClientLevel level)) return;
        long ticks = level.m_46467_() - be.waveAt;
        // Outside the 60 ticks after waveAt, including a waveAt still in the future, nothing is
        // marked.
        if (ticks < 0 || ticks > Turrets.ACTIVE_TICKS) return;
        var s = be.stats();
        // The ring grows one block per tick, capped at the range: with range 12 it stops growing
        // at tick 12.
        double ring = Math.min(s.range(), ticks * Turrets.WAVE_SPEED);
        Vec3 muzzle = be.muzzle();
        var e = FxClient.emitter(level);

        for (Mob m : level.m_6443_(Mob.class,
                new AABB(muzzle, muzzle).m_82400_(ring), Turrets::foe)) {
            // waved keeps each mob to one mark per wave, even though the ring passes it on every
            // later tick.
            if (be.waved.contains(m.m_19879_())) continue;
            // The box query is square; this flat distance check trims it to the ring's circle.
            if (Turrets.flat(m.m_20182_(), muzzle) > ring) continue;
            if (!be.valid(m, muzzle, s.range())) continue;
            be.waved.add(m.m_19879_());
            Fx.cursed(e, Turrets.TurretEntity.aim(m));
        }
    }

    /** Flamethrower: ignition and end sounds, the looping roar, and the jet while flaming and powered. */
    static void flame(Turrets.TurretEntity be) {
        if (!(be.m_58904_() instanceof ClientLevel level)) return;
        if (!(be.m_58900_().m_60734_() instanceof Turrets.TurretBlock t)) return;
        BlockPos at = be.m_58899_();
        Burn burn = BURNING.get(at);
        long now = level.m_46467_();
        if (be.flaming && be.powered) {
            // Just lit: ignition sound
            if (burn == null) {
                burn = new Burn(be, now);
                // The key is made immutable with m_7949_ so a mutable position passed in cannot
                // later change and strand the entry; lookups by the same coordinates still match.
                BURNING.put(at.m_7949_(), burn);
                level.m_245747_(at, DefenseSounds.FLAME_START.get(),
                        net.minecraft.sounds.SoundSource.BLOCKS, VOLUME, 1, false);
            }
            // Start the roar once the ignition has played, and again whenever it has stopped
            if (now - burn.litAt >= START_TICKS && (burn.roar == null || burn.roar.m_7801_())) {
                burn.roar = new Roar(be, DefenseSounds.FLAME_TURRET.get(), Vec3.m_82528_(at).m_82520_(0.5, 1.2, 0.5));
                Minecraft.m_91087_().m_91106_().m_120367_(burn.roar);
            }
            jet(level, be, t);
        } else if (burn != null) {
            // Went out: fade the roar and play the end sound
            BURNING.remove(at);
            if (burn.roar != null) burn.roar.out();
            level.m_245747_(at, DefenseSounds.FLAME_END.get(),
                    net.minecraft.sounds.SoundSource.BLOCKS, VOLUME, 1, false);
        }
        // Drop burns of removed turrets
        BURNING.values().removeIf(b -> b.be.m_58901_());
    }

    /** Tesla: start and end sounds and the looping hum while it zaps. */
    static void tesla(Turrets.TurretEntity be) {
        if (!(be.m_58904_() instanceof ClientLevel level)) return;
        if (!(be.m_58900_().m_60734_() instanceof Turrets.TurretBlock t)) return;
        BlockPos at = be.m_58899_();
        Burn hum = HUMMING.get(at);
        long now = level.m_46467_();
        Vec3 coil = Vec3.m_82528_(at).m_82549_(Turrets.middle(t.line, t.mk));
        if (TowerClient.zapping(be, now)) {
            if (hum == null) {
                hum = new Burn(be, now);
                // Stored under an immutable copy of the position, as for burns, so the map key
                // cannot shift under it.
                HUMMING.put(at.m_7949_(), hum);
                level.m_7785_(coil.f_82479_, coil.f_82480_, coil.f_82481_, DefenseSounds.TESLA_START.get(),
                        net.minecraft.sounds.SoundSource.BLOCKS, VOLUME, 1, false);
            }
            // Same restart rule as the flame roar, but the hum waits only TESLA_START_TICKS (8)
            // ticks after the first zap.
            if (now - hum.litAt >= TESLA_START_TICKS && (hum.roar == null || hum.roar.m_7801_())) {
                hum.roar = new Roar(be, DefenseSounds.TESLA.get(), coil);
                Minecraft.m_91087_().m_91106_().m_120367_(hum.roar);
            }
        } else if (hum != null) {
            HUMMING.remove(at);
            if (hum.roar != null) hum.roar.out();
            level.m_7785_(coil.f_82479_, coil.f_82480_, coil.f_82481_, DefenseSounds.TESLA_END.get(),
                    net.minecraft.sounds.SoundSource.BLOCKS, VOLUME, 1, false);
        }
        // Drops hums of removed coils even if they never stopped zapping.
        HUMMING.values().removeIf(b -> b.be.m_58901_());
    }

    /**
     * yaw is taken as radians here, although pitch is converted from degrees.
     */
    static Vec3 facing(float yaw, float pitch) {
        double p = Math.toRadians(pitch);
        return new Vec3(-Math.sin(yaw) * Math.cos(p), Math.sin(p), -Math.cos(yaw) * Math.cos(p));
    }

    static Vec3 right(float yaw) { return new Vec3(Math.cos(yaw), 0, -Math.sin(yaw)); }

    /** Packed light with the brighter block light and the brighter sky light of the two. */
    static int brighter(int a, int b) {
        // Block light sits in bits 4 and up, sky light in bits 20 and up; each half is compared on
        // its own, so a=(15 block, 0 sky) and b=(0 block, 15 sky) give full block and full sky.
        return Math.max(a >> 4 & 0xffff, b >> 4 & 0xffff) << 4 | Math.max(a >> 20 & 0xffff, b >> 20 & 0xffff) << 20;
    }

    /** Sideways gun offsets: two guns from mark 3 on, otherwise one in the middle. */
    static double[] guns(int mk) {
        // Twin guns sit TWIN (0.35) to each side of the centre.
        return mk >= 3 ? new double[]{-TWIN, TWIN} : new double[]{0.0};
    }

    /** Looping positional turret sound that fades out over FADE_TICKS once told to stop. */
    static final class Roar extends AbstractTickableSoundInstance {
        private final Turrets.TurretEntity be;
        private boolean fading;
        private int fade = TurretEffectsClient.FADE_TICKS;

        Roar(Turrets.TurretEntity be, SoundEvent sound, Vec3 at) {
            super(sound, SoundSource.BLOCKS, SoundInstance.m_235150_());
            this.be = be;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = TurretEffectsClient.VOLUME;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            this.f_119575_ = at.f_82479_;
            this.f_119576_ = at.f_82480_;
            this.f_119577_ = at.f_82481_;
        }

        /** Starts fading; the sound stops after FADE_TICKS ticks. */
        void out() { fading = true; }

        @Override
        public void m_7788_() {
            // A removed turret fades the same way as one told to stop, so the loop never outlives
            // its block.
            if (be.m_58901_()) fading = true; // turret removed
            if (fading) {
                // Counts down from FADE_TICKS; with 3, volume goes to 2/3 then 1/3, and the sound
                // stops on the third tick.
                if (--fade <= 0) { m_119609_(); return; }
                f_119573_ = TurretEffectsClient.VOLUME * fade / (float) TurretEffectsClient.FADE_TICKS;
            }
        }
        @Override public boolean m_7784_() { return true; }
    }

    /** A spent case flying under gravity, spinning until it lands. */
    static final class Casing extends TextureSheetParticle {

        /** Box the case passes through without colliding until it has left it. */
        private AABB through;

        Casing(ClientLevel level, Vec3 at, Vec3 vel, boolean slug) {
            // Shotgun shells are slightly bigger than MG cases and both live 40 ticks plus the
            // random extra.
            this(level, at, vel, slug ? 0.075F : 0.06F, slug, 40);
        }

        Casing(ClientLevel level, Vec3 at, Vec3 vel, float size, boolean slug, int life) {
            this(level, at, vel, size, slug, life, TurretEffectsClient.CASE);
        }

        Casing(ClientLevel level, Vec3 at, Vec3 vel, float size, boolean slug, int life,
               ResourceLocation sprite) {
            super(level, at.f_82479_, at.f_82480_, at.f_82481_);
            this.m_108337_(Minecraft.m_91087_()
                    .m_91258_(TextureAtlas.f_118259_).apply(sprite));
            this.f_107215_ = vel.f_82479_;
            this.f_107216_ = vel.f_82480_;
            this.f_107217_ = vel.f_82481_;
            this.f_107226_ = 1;
            this.f_172258_ = 0.98F;       // speed bleeds off while it flies
            this.f_107663_ = size;
            // Life is the base plus 0 to 19 ticks, so cases from one burst do not vanish together.
            this.f_107225_ = life + this.f_107223_.m_188503_(20);               // plus up to a second at random
            this.f_107219_ = true;
            // Starting roll is random and previous roll matches it, so the first frame does not
            // swing.
            this.f_107231_ = this.f_107223_.m_188501_() * (float) Math.PI * 2;
            this.f_107204_ = this.f_107231_;
            // Shotgun shells are tinted red
            if (slug) this.m_107253_(1.0F, 0.42F, 0.36F);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107429_;
        }

        // Lit by its own block or the one above, whichever is brighter; dark where the chunk isn't loaded.
        @Override
        protected int m_6355_(float partialTick) {
            var pos = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
            // Unloaded chunks report no light, so the case is drawn dark rather than reading
            // invalid data.
            if (!this.f_107208_.m_46805_(pos)) return 0;
            int lit = LevelRenderer.m_109541_(this.f_107208_, pos);
            int above = LevelRenderer.m_109541_(this.f_107208_, pos.m_7494_());
            return TurretEffectsClient.brighter(lit, above);
        }

        Casing passThrough(AABB box) {
            this.through = box;
            this.f_107219_ = false;
            return this;
        }

        @Override
        public void m_5989_() {
            // Collision stays off until the case leaves the box, so a case spawned inside the
            // cannon's own block is not stopped at once.
            if (through != null && !through.m_82393_(this.f_107212_, this.f_107213_, this.f_107214_)) {
                through = null;
                this.f_107219_ = true;
            }
            // Spin by hand: prev is this tick's roll, advanced after the move so render interpolates between.
            this.f_107204_ = this.f_107231_;
            super.m_5989_();
            // Spin stops once the case is on the ground, so landed cases lie still.
            if (!this.f_107218_) this.f_107231_ += this.f_107663_ > 0.1F
                    ? 0.25F   // big cases roll slowly (about 14°/tick)
                    : 0.7F;   // small cases tumble (about 40°/tick)
        }

        /** Large cases are drawn raised by 0.7 of their size so they rest on the ground. */
        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            // Small cases are drawn at their true position; only sizes above 0.1 are lifted.
            if (this.f_107663_ <= 0.1F) { super.m_5744_(buffer, camera, partialTick); return; }
            // Both current and previous y are raised, so interpolation is unchanged, and restored
            // after drawing so physics never sees the offset.
            double y0 = this.f_107213_, yo0 = this.f_107210_;
            this.f_107213_ += this.f_107663_ * 0.7;
            this.f_107210_ += this.f_107663_ * 0.7;
            super.m_5744_(buffer, camera, partialTick);
            this.f_107213_ = y0;
            this.f_107210_ = yo0;
        }
    }
}
