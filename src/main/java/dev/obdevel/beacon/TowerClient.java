package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Client-side rendering for the defense towers: cannon aim and recoil, tesla arcs, curse totem
 *  rings, punji spikes, the drill auger, spotlight beams and cannon shells. */
final class TowerClient {
    private TowerClient() {}

    /** Heavy cannon model parts, drawn separately so they can turn and recoil. */
    static final ResourceLocation CANNON_HEAD = PowerClient.part("heavy_cannon", "head");
    static final ResourceLocation CANNON_GUN = PowerClient.part("heavy_cannon", "gun");
    static final ResourceLocation CANNON_BARREL = PowerClient.part("heavy_cannon", "barrel");
    static final ResourceLocation SPIKES = new ResourceLocation("eternal_defense", "block/punji_trap_spikes");
    static final ResourceLocation SPOTLIGHT = new ResourceLocation("eternal_defense", "block/spotlight");
    static final ResourceLocation SPOTLIGHT_ON = new ResourceLocation("eternal_defense", "block/spotlight_on");
    static final ResourceLocation CURSE_GAS = new ResourceLocation("eternal_defense", "block/curse_totem_active");
    static final ResourceLocation INCENDIARY = new ResourceLocation("eternal_defense", "block/incendiary_shell");
    static final ResourceLocation AUGER = new ResourceLocation("eternal_defense", "block/drill_harvester_auger");

    /** Lit coil model for each tesla tier. */
    static ResourceLocation live(int mk) {
        return new ResourceLocation("eternal_defense", "block/tesla_turret_mk" + mk + "_live");
    }

    static final ResourceLocation[] TESLA_LIVE = {live(1), live(2), live(3)};

    /** Every extra model this class draws. */
    static final ResourceLocation[] MODELS = {CANNON_HEAD, CANNON_GUN, CANNON_BARREL, SPIKES, SPOTLIGHT,
            SPOTLIGHT_ON, CURSE_GAS, INCENDIARY, AUGER, TESLA_LIVE[0], TESLA_LIVE[1], TESLA_LIVE[2]};

    /** Yaw and pitch pivots of the cannon, model px. */
    static final float YAW_X = 16F, YAW_Z = 16F, PITCH_Y = 20F, PITCH_Z = 18F;
    /** Fraction of the remaining aim turn eased per tick. */
    static final float CANNON_TURN = 0.12F;
    /** Barrel recoil distance in blocks, and the ticks it takes to settle. */
    static final float KICK = 0.1875F, KICK_TICKS = 10F;
    /** Pitch a powered cannon rests at with no target. */
    static final float REST_PITCH = 8F;

    /** Ticks an arc lingers past the cooldown, and how long a fresh zap flashes. */
    static final float ZAP_HOLD = 6F, FLASH_TICKS = 4F;

    /** Bolt core and glow widths, blocks. */
    static final float CORE = 0.035F, GLOW = 0.11F;
    /** Segments per bolt. */
    static final int KINKS = 7;

    /** Cannon muzzle lamp, model px, before the gun turns. */
    static final float[] CANNON_LAMP = {7.5F, 32.5F, 7.25F};
    /** Width of the travelling ring's visible band, blocks. */
    static final float RING_WIDTH = 0.9F;
    static final float SWELL_TICKS = 14F;

    /** Block-local lamp point, turned by the drawn yaw like the parts are. */
    static float[] cannonLamp(float yaw) {
        // Lamp offset from the yaw pivot at block-local (1, 1), which is (16, 16) model px; the
        // rotation below matches the yaw turn applied to the parts.
        float x = (CANNON_LAMP[0] - YAW_X) / 16F, z = (CANNON_LAMP[2] - YAW_Z) / 16F;
        float c = Mth.m_14089_(yaw), s = Mth.m_14031_(yaw);
        return new float[] {1F + x * c + z * s, CANNON_LAMP[1] / 16F, 1F - x * s + z * c};
    }

    /** Auger pivot, model px. */
    static final float AUGER_X = 6.25F, AUGER_Z = 4.5F;
    /** Auger spin, degrees per tick. */
    static final float AUGER_SPEED = 18F;

    /** Block-local point where a tower's lamp sits, by line and tier. */
    static float[] lampAt(Turrets.Line line, int mk) {
        return switch (line) {
            case TESLA -> mk >= 3 ? new float[] {1F, 2.35F, 1F} : new float[] {0.5F, 2.25F, 0.5F};
            case CANNON -> cannonLamp(0F);
            case CURSE -> new float[] {0.5F, 2.25F, 0.5F};
            default -> mk >= 3 ? new float[] {1F, 2.05F, 1F} : new float[] {0.5F, 2.05F, 0.5F};
        };
    }

    /** Draws the cannon head, gun and barrel, eased toward the target, with barrel recoil. */
    static void cannon(Turrets.TurretEntity be, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay, float now) {
        aim(be, now);
        pose.m_85836_();
        // Yaw pivot is at model px (16, 16), i.e. one block in on X and Z, so translate there,
        // turn, then translate back.
        pose.m_252880_(1F, 0F, 1F);
        pose.m_252781_(Axis.f_252436_.m_252961_(be.drawYaw));
        pose.m_252880_(-1F, 0F, -1F);
        SupportClient.draw(pose, buffers, RenderType.m_110463_(), CANNON_HEAD, light, overlay);
        // Pitch pivots about the gun's hinge, 1.25 blocks up and 18 px in; the barrel is drawn
        // after this so it inherits both yaw and pitch.
        pose.m_252880_(0F, 1.25F, PITCH_Z / 16F);
        pose.m_252781_(Axis.f_252529_.m_252977_(be.drawPitch));
        pose.m_252880_(0F, -1.25F, -PITCH_Z / 16F);
        SupportClient.draw(pose, buffers, RenderType.m_110463_(), CANNON_GUN, light, overlay);
        // Recoil is applied last along the pitched local Z, so only the barrel slides.
        pose.m_252880_(0F, 0F, recoil(now - be.shotAt));
        SupportClient.draw(pose, buffers, RenderType.m_110463_(), CANNON_BARREL, light, overlay);
        pose.m_85849_();
    }

    /** Barrel recoil for a shot {@code ticks} old - worst at the shot, easing out to zero. */
    static float recoil(float ticks) {
        // Quadratic ease-out: recoil is KICK at the shot and shrinks with the square of the
        // remaining fraction, e.g. 5 ticks old gives 0.1875 * 0.5 * 0.5 ≈ 0.047 blocks; negative
        // ages (a shot stamped ahead of the frame) and ages of KICK_TICKS or more give 0.
        return ticks < 0 || ticks >= KICK_TICKS ? 0F : KICK * (1F - ticks / KICK_TICKS)
                * (1F - ticks / KICK_TICKS);
    }

    /** Eases the drawn yaw and pitch toward the current target, independent of frame rate. */
    private static void aim(Turrets.TurretEntity be, float now) {
        // Step is clamped to 0..10 ticks so a long pause (or a clock going backwards) cannot
        // overshoot or reverse the easing.
        float step = Mth.m_14036_(now - be.drawnAt, 0F, 10F);
        be.drawnAt = now;
        // Default aim when no solution is found: powered cannons rest at REST_PITCH, unpowered
        // ones droop to -5°.
        float yaw = be.drawYaw, pitch = be.powered ? REST_PITCH : -5F;
        if (be.powered && be.targetId >= 0
                && be.m_58904_().m_6815_(be.targetId) instanceof LivingEntity target) {
            Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.4, 0);
            // High shots lob, low shots fire flat.
            CannonShell.Arc.Shot shot = be.high
                    ? CannonShell.Arc.solve(be.m_58899_(), at, Vec3.f_82478_, 1.6, true)
                    : CannonShell.Arc.solve(be.m_58899_(), at, Vec3.f_82478_, 2.5, false);
            // No lob reachable at the slower speed: try a faster one.
            if (shot == null && be.high) {
                shot = CannonShell.Arc.solve(be.m_58899_(), at, Vec3.f_82478_, 2.1, true);
            }
            if (shot != null) {
                yaw = shot.yaw();
                pitch = (float) Math.toDegrees(shot.pitch());
            }
        }
        // Frame-rate independent easing: applying 0.12 per tick for step ticks leaves (0.88)^step
        // of the gap, so k = 1 - 0.88^step; e.g. a 2-tick step closes 1 - 0.7744 ≈ 22.6% of the
        // gap.
        float k = 1F - (float) Math.pow(1F - CANNON_TURN, step);
        // Yaw is wrapped through degrees before easing so the head turns the short way round
        // instead of spinning past ±180°; the result is converted back to radians because drawYaw
        // is kept in radians.
        be.drawYaw += Mth.m_14177_((float) Math.toDegrees(yaw - be.drawYaw)) * 3.1415927F / 180F * k;
        be.drawPitch += (pitch - be.drawPitch) * k;
    }

    /** Whether the tesla's latest zap is still recent enough to draw. */
    static boolean zapping(Turrets.TurretEntity be, float now) {
        return be.powered && be.targetId >= 0 && !be.zaps.isEmpty()
                && now - be.zaps.get(0).at <= be.stats().cooldown() / 0.8F + ZAP_HOLD;
    }

    /** Draws a chained arc from the coil through every living mob hit by the latest zap, brighter
     *  within {@link #FLASH_TICKS} of the zap. */
    static void bolts(Turrets.TurretEntity be, PoseStack pose, MultiBufferSource buffers, float now,
            float partial) {
        if (!zapping(be, now)) {
            return;
        }
        Level level = be.m_58904_();
        Turrets.Zap z = be.zaps.get(0);
        Turrets.TurretBlock block = (Turrets.TurretBlock) be.m_58900_().m_60734_();
        Vec3 origin = Vec3.m_82528_(be.m_58899_());
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();
        // Seeded from the frame time and block position so the bolt shape is stable within a frame
        // but reshuffles each frame and differs between towers.
        Random random = new Random(Float.floatToIntBits(now) * 31L + be.m_58899_().m_121878_());
        float flash = Mth.m_14036_(1F - (now - z.at) / FLASH_TICKS, 0F, 1F);
        // Brightness is jittered per frame and boosted by the flash, capped at 1; a fresh zap
        // (flash 1) always reaches full brightness.
        float fade = Math.min(1F, 0.55F + 0.25F * random.nextFloat() + 0.45F * flash);
        // The chain starts at the coil.
        Vec3 from = Turrets.middle(block.line, block.mk);
        for (int id : z.mobs) {
            // Mobs that have unloaded or died are skipped, and the chain then jumps from the last
            // drawn point to the next living one.
            if (level.m_6815_(id) instanceof LivingEntity e && e.m_6084_()) {
                // Target point relative to the block; each arc starts where the last one ended.
                Vec3 to = e.m_20318_(partial).m_82520_(0, e.m_20206_() * 0.55, 0).m_82546_(origin);
                bolt(vc, m, from, to, random, fade);
                from = to;
            }
        }
    }

    /** Coil arc brightness for a tick, 0 when dark: a slow burst gate and a fast flicker gate off
     *  one block seed, with jittered brightness. */
    static float arcs(long seed, long tick, boolean zapping) {
        // Burst gate changes every 5 ticks, the flicker gate every tick; both are deterministic
        // from block seed and tick, so every frame within a tick agrees.
        long burst = mix(seed * 31L + tick / 5);
        // Gates stay dark less often while zapping: 15% per gate instead of 40% and 30%.
        if (Math.floorMod(burst, 100) < (zapping ? 15 : 40)) {
            return 0F;
        }
        long flick = mix(seed * 17L + tick);
        if (Math.floorMod(flick, 100) < (zapping ? 15 : 30)) {
            return 0F;
        }
        // Brightness from bits of the same hash, in 0.55..1.0.
        return 0.55F + (float) Math.floorMod(flick >>> 8, 256) / 255F * 0.45F;
    }

    /** MurmurHash3 64-bit finalizer. */
    private static long mix(long x) {
        x ^= x >>> 33;
        x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33;
        x *= 0xc4ceb9fe1a85ec53L;
        return x ^ x >>> 33;
    }

    /** Lit tesla coil: a flickering glow plus a few short arcs from the ball, more while zapping;
     *  MK3 arcs reach wider. */
    static void coil(Turrets.TurretEntity be, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay, float now) {
        BlockState s = be.m_58900_();
        // Blocks without the POWERED property, or unpowered, draw no live coil.
        if (!s.m_61138_(Turrets.TeslaBlock.POWERED) || !s.m_61143_(Turrets.TeslaBlock.POWERED)) {
            return;
        }
        Turrets.TurretBlock block = (Turrets.TurretBlock) s.m_60734_();
        long tick = (long) now;
        boolean busy = zapping(be, now);
        float glow = arcs(be.m_58899_().m_121878_(), tick, busy);
        if (glow <= 0F) {
            return;
        }
        // Lit coil model, its block light following the flicker.
        SupportClient.draw(pose, buffers, RenderType.m_110463_(), TESLA_LIVE[block.mk - 1],
                LightTexture.m_109885_(Math.round(15F * glow), LightTexture.m_109894_(light)), overlay);
        Random random = new Random(be.m_58899_().m_121878_() * 13 + tick);
        Vec3 ball = Turrets.middle(block.line, block.mk);
        double r = block.mk >= 3 ? 0.9 : 0.5;
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = pose.m_85850_().m_252922_();
        // One or two stray arcs normally, up to three while zapping.
        int n = 1 + random.nextInt(busy ? 3 : 2);
        for (int i = 0; i < n; i++) {
            // Arcs leave the ball in a random compass direction, angled downward by 0.2..0.6 of
            // the reach.
            double a = random.nextDouble() * Math.PI * 2, down = 0.2 + random.nextDouble() * 0.6;
            bolt(vc, m, ball, ball.m_82520_(Math.cos(a) * r, -down * r, Math.sin(a) * r), random,
                    glow * 0.8F);
        }
    }

    /** One jagged bolt from a to b (block-local): the inner points are jittered across the
     *  heading, and each segment is drawn as crossed glow and core ribbons. */
    private static void bolt(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Random random, float fade) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // Near-zero spans are skipped: normalising them would divide by about zero.
        if (len < 0.001) {
            return;
        }
        Vec3 dir = d.m_82490_(1 / len);
        // A near-vertical heading would make the cross product with world up degenerate, so X is
        // used as the side instead.
        Vec3 side = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0)
                : dir.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = dir.m_82537_(side).m_82541_();
        // Jitter grows with length at 12% but never beyond 0.6 blocks; the end points are never
        // jittered, so chained arcs meet.
        double jag = Math.min(0.6, len * 0.12);
        Vec3[] points = new Vec3[KINKS + 1];
        for (int i = 0; i <= KINKS; i++) {
            Vec3 p = a.m_82549_(d.m_82490_(i / (double) KINKS));
            if (i > 0 && i < KINKS) {
                p = p.m_82549_(side.m_82490_((random.nextDouble() - 0.5) * jag))
                        .m_82549_(up.m_82490_((random.nextDouble() - 0.5) * jag));
            }
            points[i] = p;
        }
        for (int i = 0; i < KINKS; i++) {
            // Two crossed ribbons per layer keep the bolt visible from any side; the wide dim glow
            // is emitted before the bright core.
            ribbon(vc, m, points[i], points[i + 1], side, GLOW, 0.45F, 0.7F, 1F, 0.35F * fade);
            ribbon(vc, m, points[i], points[i + 1], up, GLOW, 0.45F, 0.7F, 1F, 0.35F * fade);
            ribbon(vc, m, points[i], points[i + 1], side, CORE, 0.85F, 0.95F, 1F, 0.9F * fade);
            ribbon(vc, m, points[i], points[i + 1], up, CORE, 0.85F, 0.95F, 1F, 0.9F * fade);
        }
    }

    /** One quad from a to b, widened by {@code half} along {@code across} on each side, drawn
     *  from both faces. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 across,
            float half, float r, float g, float bl, float alpha) {
        Vec3 o = across.m_82490_(half);
        Vec3[] q = {a.m_82546_(o), a.m_82549_(o), b.m_82549_(o), b.m_82546_(o)};
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(m, (float) q[i].f_82479_, (float) q[i].f_82480_, (float) q[i].f_82481_)
                    .m_85950_(r, g, bl, alpha).m_5752_();
        }
        // Same quad again in reverse winding so it shows from the back.
        for (int i = 3; i >= 0; i--) {
            vc.m_252986_(m, (float) q[i].f_82479_, (float) q[i].f_82480_, (float) q[i].f_82481_)
                    .m_85950_(r, g, bl, alpha).m_5752_();
        }
    }

    /** Totem puff for a wave {@code age} ticks old: rises and falls over {@link #SWELL_TICKS}. */
    static float swell(float age) {
        // Written with negated comparisons so NaN ages also give 0; the sine bump peaks near the
        // middle and its tail is halved by the linear term.
        return !(age < 0) && !(age >= SWELL_TICKS)
                ? (float) Math.sin(Math.PI * age / SWELL_TICKS) * (1F - 0.5F * age / SWELL_TICKS) : 0F;
    }

    /** Ring radius in blocks for a wave {@code age} ticks old, one block per tick. */
    static float ringRadius(float age) {
        return (float) (Math.max(0F, age) * Turrets.WAVE_SPEED);
    }

    /** Ring alpha, fading linearly to nothing at the tower's range. */
    static float ringStrength(float age, int range) {
        float r = ringRadius(age);
        // E.g. range 8 at age 4 gives 0.6 * (1 - 4/8) = 0.3; it hits 0 once the radius reaches
        // range.
        return age < 0 || r >= range ? 0F : 0.6F * (1F - r / range);
    }

    /** Active curse totem: the gas crystal sways, bobs and puffs up with each wave, and a ring
     *  travels out along the ground until it reaches the tower's range. */
    static void totem(Turrets.TurretEntity be, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay, float now) {
        BlockState s = be.m_58900_();
        if (!s.m_61138_(Turrets.TotemBlock.ACTIVE) || !s.m_61143_(Turrets.TotemBlock.ACTIVE)) {
            return;
        }
        float age = now - be.waveAt;
        float puff = swell(age);
        float grow = 1F + 0.3F * puff;
        // Sway about the block centre, then bob and scale about the crystal.
        Vec3 crystal = Turrets.middle(Turrets.Line.CURSE, 1);
        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(
                -DefenseStructures.angle(s.m_61143_(DefenseStructures.FACING))
                        + 12F * Mth.m_14031_(now * 0.06F)));
        pose.m_85837_(-0.5, 0, -0.5);
        pose.m_85837_(crystal.f_82479_, crystal.f_82480_ + 0.04 * Mth.m_14031_(now * 0.12F), crystal.f_82481_);
        pose.m_85841_(grow, grow, grow);
        // Scale is applied about the crystal centre, so the puff grows in place rather than
        // drifting from the block origin.
        pose.m_85837_(-crystal.f_82479_, -crystal.f_82480_, -crystal.f_82481_);
        SupportClient.draw(pose, buffers, RenderType.m_110463_(), CURSE_GAS,
                puff > 0.05F ? 0xF000F0 : light, overlay);
        pose.m_85849_();
        float strength = ringStrength(age, be.stats().range());
        if (strength <= 0F) {
            return;
        }
        float r = ringRadius(age);
        // Ground ring: a band fading in toward the front edge, then a thin rim fading out.
        VertexConsumer vc = buffers.m_6299_(Glare.TYPE);
        Matrix4f m = pose.m_85850_().m_252922_();
        // Inner band clamps at the centre while the ring is still smaller than RING_WIDTH.
        ring(vc, m, 0.5F, 0.06F, 0.5F, Math.max(0F, r - RING_WIDTH), r, 0F, strength);
        ring(vc, m, 0.5F, 0.06F, 0.5F, r, r + 0.25F, strength, 0F);
    }

    /** Flat purple annulus from {@code in} to {@code out}, alpha going from aIn to aOut. */
    private static void ring(VertexConsumer vc, Matrix4f m, float x, float y, float z, float in,
            float out, float aIn, float aOut) {
        // At least 24 segments, more for big rings, about 6 per block of outer radius.
        int n = Math.max(24, (int) (out * 6));
        for (int i = 0; i < n; i++) {
            double t0 = 2 * Math.PI * i / n, t1 = 2 * Math.PI * (i + 1) / n;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            vc.m_252986_(m, x + c0 * in, y, z + s0 * in).m_85950_(0.62F, 0.2F, 0.88F, aIn).m_5752_();
            vc.m_252986_(m, x + c1 * in, y, z + s1 * in).m_85950_(0.62F, 0.2F, 0.88F, aIn).m_5752_();
            vc.m_252986_(m, x + c1 * out, y, z + s1 * out).m_85950_(0.62F, 0.2F, 0.88F, aOut).m_5752_();
            vc.m_252986_(m, x + c0 * out, y, z + s0 * out).m_85950_(0.62F, 0.2F, 0.88F, aOut).m_5752_();
        }
    }

    /** Raises and lowers the punji spikes, turned to the trap's facing. */
    static final class PunjiRenderer implements BlockEntityRenderer<PunjiTrap.TrapEntity> {
        PunjiRenderer(BlockEntityRendererProvider.Context c) {
        }

        @Override
        public void m_6922_(PunjiTrap.TrapEntity be, float partial, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            if (be.m_58904_() == null) {
                return;
            }
            // NaN from stakes means nothing should be drawn.
            float down = PunjiTrap.stakes(be.rising, be.m_58904_().m_46467_() + partial - be.movedAt);
            if (Float.isNaN(down)) {
                return;
            }
            pose.m_85836_();
            // The lift is applied after the turn, along the model's local Y.
            pose.m_85837_(0.5, 0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    -DefenseStructures.angle(be.m_58900_().m_61143_(DefenseStructures.FACING))));
            // Lift applied after the turn, in model px.
            pose.m_85837_(-0.5, down / 16F, -0.5);
            SupportClient.draw(pose, buffers, RenderType.m_110463_(), SPIKES, light, overlay);
            pose.m_85849_();
        }
    }

    /** The harvester's auger: spins while the drill runs, parked otherwise. */
    static final class DrillRenderer implements BlockEntityRenderer<DrillHarvester.DrillEntity> {
        DrillRenderer(BlockEntityRendererProvider.Context c) {
        }

        @Override
        public void m_6922_(DrillHarvester.DrillEntity be, float partial, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            if (be.m_58904_() == null || !be.m_58900_().m_61138_(DefenseStructures.FACING)) {
                return;
            }
            // Reducing the game time mod 360 first keeps the float small so the spin does not lose
            // precision over long game times; since 18 * 360 is a multiple of 360 the wrap adds no
            // jump.
            float spin = be.running ? ((be.m_58904_().m_46467_() % 360L + partial)
                    * AUGER_SPEED) % 360F : 0F;
            pose.m_85836_();
            pose.m_85837_(0.5, 0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    -DefenseStructures.angle(be.m_58900_().m_61143_(DefenseStructures.FACING))));
            pose.m_85837_(-0.5, 0, -0.5);
            pose.m_252880_(AUGER_X / 16F, 0F, AUGER_Z / 16F);
            pose.m_252781_(Axis.f_252436_.m_252977_(spin));
            pose.m_252880_(-AUGER_X / 16F, 0F, -AUGER_Z / 16F);
            SupportClient.draw(pose, buffers, RenderType.m_110463_(), AUGER, light, overlay);
            pose.m_85849_();
        }
    }

    static final class SpotlightRenderer implements BlockEntityRenderer<Spotlight.LightEntity> {
        SpotlightRenderer(BlockEntityRendererProvider.Context c) {
        }

        @Override
        public void m_6922_(Spotlight.LightEntity be, float partial, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            BlockState s = be.m_58900_();
            if (!s.m_61138_(Spotlight.ROTATION)) {
                return;
            }
            boolean lit = s.m_61143_(Spotlight.LIT);
            pose.m_85836_();
            turn(pose, s.m_61143_(Spotlight.ROTATION));
            SupportClient.draw(pose, buffers, RenderType.m_110463_(), lit ? SPOTLIGHT_ON : SPOTLIGHT, light, overlay);
            if (lit) {
                // Full daylight on an open-sky block leaves the beams at 25% strength.
                beams(pose, buffers, 1F - DAY_FADE * daylight(be.m_58904_(), partial, light));
            }
            pose.m_85849_();
        }

        @Override
        public boolean m_5932_(Spotlight.LightEntity be) {
            return true;
        }
    }

    /** Yaw about the block centre in 45° steps. */
    static void turn(PoseStack pose, int rotation) {
        pose.m_85837_(0.5, 0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(-45 * rotation));
        pose.m_85837_(-0.5, 0, -0.5);
    }

    /** How much full daylight dims the beams. */
    static final float DAY_FADE = 0.75F;

    /** Daylight on the block, 0..1: the sky brightness times the block's sky light level. */
    static float daylight(Level level, float partial, int light) {
        float sun = level instanceof ClientLevel c
                ? Mth.m_14036_((c.m_104805_(partial) - 0.2F) / 0.8F, 0F, 1F) : 0F;
        return sun * LightTexture.m_109894_(light) / 15F;
    }

    /** Lens centres, model px. */
    static final float[][] LENSES = {{3.875F, 28.625F, 6.25F}, {12.125F, 28.625F, 6.25F}};
    /** Lens glow size, model px. */
    static final float LENS_W = 2.375F, LENS_H = 2.125F;
    /** Beam length in blocks and downward tilt in degrees. */
    static final float BEAM_DRAWN = 14F, BEAM_TILT = 4F;
    /** Beam radius at the lens and at the far end, blocks. */
    static final float BEAM_NEAR = 0.15F, BEAM_FAR = 1.7F;
    /** Per-cone alpha; overlapping cones add up. */
    static final float BEAM_ALPHA = 0.03F;
    /** Sides per cone. */
    static final int BEAM_SIDES = 10;

    /** A glowing quad on each lens plus two nested additive cones reaching out from it. */
    static void beams(PoseStack pose, MultiBufferSource buffers, float strength) {
        VertexConsumer vc = buffers.m_6299_(Glare.TYPE);
        Matrix4f m = pose.m_85850_().m_252922_();
        double tilt = Math.toRadians(BEAM_TILT);
        // Beams point toward -Z, tilted down by BEAM_TILT.
        Vec3 dir = new Vec3(0, -Math.sin(tilt), -Math.cos(tilt));
        for (float[] lens : LENSES) {
            float x = lens[0] / 16, y = lens[1] / 16;
            // Just in front of the lens face.
            float z = lens[2] / 16 - 0.003F;
            float w = LENS_W / 16, h = LENS_H / 16;
            vc.m_252986_(m, x - w, y - h, z).m_85950_(1F, 0.96F, 0.82F, 0.9F).m_5752_();
            vc.m_252986_(m, x + w, y - h, z).m_85950_(1F, 0.96F, 0.82F, 0.9F).m_5752_();
            vc.m_252986_(m, x + w, y + h, z).m_85950_(1F, 0.96F, 0.82F, 0.9F).m_5752_();
            vc.m_252986_(m, x - w, y + h, z).m_85950_(1F, 0.96F, 0.82F, 0.9F).m_5752_();
            Vec3 at = new Vec3(x, y, z);
            cone(vc, m, at, dir, BEAM_NEAR, BEAM_FAR, BEAM_DRAWN, BEAM_ALPHA * strength);
            // Inner, tighter and shorter cone; where it overlaps the outer one the alphas add.
            cone(vc, m, at, dir, BEAM_NEAR * 0.6F, BEAM_FAR * 0.35F, BEAM_DRAWN * 0.75F,
                    BEAM_ALPHA * strength);
        }
    }

    /** One open cone from a along dir, lit at the lens end and fading to nothing at the far end. */
    private static void cone(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 dir,
            float near, float far, float length, float alpha) {
        // Fixed X side is valid because dir never has an X component here.
        Vec3 side = new Vec3(1, 0, 0);
        Vec3 up = dir.m_82537_(side).m_82541_();
        Vec3 b = a.m_82549_(dir.m_82490_(length));
        for (int i = 0; i < BEAM_SIDES; i++) {
            double t0 = 2 * Math.PI * i / BEAM_SIDES, t1 = 2 * Math.PI * (i + 1) / BEAM_SIDES;
            Vec3 o0 = side.m_82490_(Math.cos(t0)).m_82549_(up.m_82490_(Math.sin(t0))).m_82541_();
            Vec3 o1 = side.m_82490_(Math.cos(t1)).m_82549_(up.m_82490_(Math.sin(t1))).m_82541_();
            Vec3[] q = {a.m_82549_(o0.m_82490_(near)), a.m_82549_(o1.m_82490_(near)),
                    b.m_82549_(o1.m_82490_(far)), b.m_82549_(o0.m_82490_(far))};
            for (int k = 0; k < 4; k++) {
                vc.m_252986_(m, (float) q[k].f_82479_, (float) q[k].f_82480_, (float) q[k].f_82481_)
                        .m_85950_(1F, 0.95F, 0.8F, k < 2 ? alpha : 0F).m_5752_();
            }
        }
    }

    /** Additive lightning-style quads without depth writes or culling, for the beams and rings. */
    static final class Glare extends RenderType {
        /**
         * Never instantiated; only exists to reach RenderType's protected state fields and
         * factory.
         */
        private Glare() {
            super("", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 0, false, false,
                    () -> {}, () -> {});
        }

        /**
         * Translucent blending, no depth writes, no culling, so the quads and both faces of
         * ribbons blend over the world.
         */
        static final RenderType TYPE = m_173215_("eternal_defense_spotlight_beam",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(Glare.f_173091_)
                        .m_110685_(Glare.f_110136_)
                        .m_110687_(Glare.f_110115_)
                        .m_110661_(Glare.f_110110_)
                        .m_110691_(false));
    }

    /** Cannon shell, pointed along its flight path. */
    static final class ShellRenderer extends EntityRenderer<CannonShell> {
        ShellRenderer(EntityRendererProvider.Context c) {
            super(c);
            // No ground shadow under the shell.
            f_114477_ = 0;
        }

        @Override
        public void m_7392_(CannonShell shell, float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            Vec3 dir = CannonShell.Arc.heading(shell.velocity, shell.f_19797_ + partial)
                    .m_82541_();
            pose.m_85836_();
            // The model's -Y is turned onto the flight heading.
            pose.m_252781_(new Quaternionf().rotationTo(0, -1, 0,
                    (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
            pose.m_85841_(0.55F, 0.55F, 0.55F);
            // Centres the scaled unit-block model on the entity position.
            pose.m_85837_(-0.5, -0.5, -0.5);
            SupportClient.draw(pose, buffers, RenderType.m_110452_(TextureAtlas.f_118259_),
                    shell.incendiary ? INCENDIARY : SupportClient.SHELL, light, OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(CannonShell shell) {
            return TextureAtlas.f_118259_;
        }
    }
}
