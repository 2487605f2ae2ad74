package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The loadout station's cycle as a camera shot list, on the client.
 *
 * <p>Only reads the held station's timeline and never changes game state. A RuntimeException while
 * computing a frame is caught inside {@link #shot}: the camera stops for the rest of the session and
 * the cycle plays out without it.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class LoadoutCinematic {
    private LoadoutCinematic() {}

    /** Field of view of the wide shots. */
    static final float WIDE = 100.0f;
    /** Field of view of the opening shot. */
    static final float PRINT_FOV = 110.0f;
    /** Ticks spent easing back into the player's own view before the close. */
    static final int SETTLE = 10;
    /** The flash's length, in ticks. */
    static final int FLASH = 8;

    /** One frame of the cinematic camera — yaw/pitch follow {@link net.minecraft.world.entity.Entity}'s. */
    record Shot(Vec3 pos, float yaw, float pitch, float fov) {}

    // ---- session state ----
    /** The stand start tick the player has skipped, {@link Long#MIN_VALUE} for "not skipped". */
    private static long skipped = Long.MIN_VALUE;
    /** Set after one mid-frame exception; the camera stays off until logout. */
    private static boolean faulted;
    /** The start tick the unlock cue has fired for, applied once per activation (not per frame). */
    private static long cueFor = Long.MIN_VALUE;
    /** The start tick during which sneak was seen released, which arms the sneak skip. */
    private static long sneakFreeFor = Long.MIN_VALUE;
    /** The shot derived on the most recent frame; {@code null} outside the cinematic. */
    private static Shot current;

    /** True while the cinematic is taking frames. */
    static boolean running() { return current != null; }

    /** True while the cinematic hides the player's hands. */
    public static boolean hidingHands() {
        return current != null;
    }

    /**
     * The station whose cinematic may run: held, not faulted, switched on, not skipped, player
     * alive, and inside the hold window.
     */
    private static LoadoutStation.StationEntity station() {
        Minecraft mc = Minecraft.m_91087_();
        var be = LoadoutClient.held();
        if (be == null || mc.f_91074_ == null || mc.f_91073_ == null || faulted) return null;
        if (!DefenseClientConfig.get(DefenseClientConfig.LOADOUT_CINEMATIC)) return null;
        // A skipped activation stays skipped; the next one, whose start tick differs, films normally.
        if (be.start == skipped) return null;
        // A dead or dying player gets their own view back at once.
        if (!mc.f_91074_.m_6084_() || mc.f_91074_.m_21224_()) return null;
        float t = be.elapsed(mc.f_91073_.m_46467_(), 0.0f);   // the client world's own clock
        // The partial tick is 0 here because this only decides whether the hold window is open;
        // shot() uses the real partial tick for motion.
        return be.timeline().holding(t) ? be : null;
    }

    /** The loadout shot as {@code [x, y, z, yaw, pitch]}, or {@code null} outside the cinematic. */
    public static double[] frame(Entity camera, float partial) {
        Shot s = shot(camera, partial);
        return s == null ? null : new double[] {
                s.pos().f_82479_, s.pos().f_82480_, s.pos().f_82481_, s.yaw(), s.pitch() };
    }

    /** The frame's shot, or {@code null} outside the cinematic (or after a fault). */
    static Shot shot(Entity camera, float partial) {
        // Cleared first so the FOV, HUD and hand hooks stop the moment any check below fails or
        // throws.
        current = null;
        try {
            var be = station();
            Minecraft mc = Minecraft.m_91087_();
            // Only the player's own camera is taken over.
            if (be == null || camera != mc.f_91074_) return null;
            current = compute(be, mc.f_91074_.m_20318_(partial), mc.f_91074_.m_20299_(partial),
                    mc.f_91074_.m_146908_(), mc.f_91074_.m_146909_(),
                    be.elapsed(mc.f_91073_.m_46467_(), partial));
            return current;
        } catch (RuntimeException ex) {
            faulted = true;
            current = null;
            LogUtils.getLogger().warn("[Loadout Station] camera shots stopped: {}", ex.toString());
            return null;
        }
    }

    /** The shot at time {@code t}, from the station's timeline. */
    private static Shot compute(LoadoutStation.StationEntity be, Vec3 feet, Vec3 eye,
            float playerYaw, float playerPitch, float t) {
        var tl = be.timeline();
        BlockPos anchor = be.m_58899_();
        Direction facing = be.facing();
        Vec3 doors = LoadoutStation.world(anchor, facing, 8.0, 0.0, -11.0);

        if (t < tl.entry()) {
            // Entry: behind and above the player, looking ahead along their path toward the doors.
            Vec3 stand = new Vec3(be.stand[0], be.stand[1], be.stand[2]);
            Vec3 from = new Vec3(be.from[0], be.from[1], be.from[2]);
            Vec3 forward = stand.m_82546_(from).m_82542_(1.0, 0.0, 1.0);
            // When the player came in nearly straight down with no horizontal motion, the
            // direction falls back to facing out of the station.
            forward = forward.m_82556_() < 1.0e-4
                    ? Vec3.m_82498_(0.0f, LoadoutModel.standingYaw(facing) + 180.0f)
                    : forward.m_82541_();
            // The wanted point is 2.8 blocks behind the eye along the path and 1.1 above.
            Vec3 want = eye.m_82546_(forward.m_82490_(2.8)).m_82520_(0.0, 1.1, 0.0);
            Vec3 pos = clear(eye, want);
            // The camera looks halfway between a point 1.2 blocks ahead of the player and the
            // doors.
            Vec3 look = eye.m_82549_(forward.m_82490_(1.2)).m_165921_(doors, 0.5);
            return aim(pos, look, WIDE);
        }

        float c = tl.cycleTick(t);
        // The first 64 cycle ticks use the fixed opening shot.
        if (c < 64.0f) {
            // Opening: a fixed high shot over the station.
            Vec3 pos = LoadoutStation.world(anchor, facing, 1.5, 21.0, -1.5);
            Vec3 look = LoadoutStation.world(anchor, facing, 8.0, 3.780000000000001, 5.0);
            return aim(pos, look, PRINT_FOV);
        }

        // Pull back and up over the rest of the cycle until the close starts.
        float span = Math.max(1.0f, tl.closeStart() - (tl.cycleStart() + 64));
        float u = Math.min(1.0f, (c - 64.0f) / span);
        // The camera pulls back from 36 to 80 blocks over the first three quarters of the span,
        // then holds; for example u = 0.375 gives 36 + 44 * 0.5 = 58.
        double back = 36.0f + 44.0f * Math.min(1.0f, u / 0.75f);
        // The camera lifts from 20 to 26 blocks over the whole span.
        float lift = 20.0f + 6.0f * u;
        // Keep the lens short of any block between the station and the wanted point.
        Vec3 want = LoadoutStation.world(anchor, facing, 8.0, lift, -11.0 - back);
        // The ray starts at a fixed point over the station rather than at the player, so walls
        // near the player do not clip the wide shot.
        Vec3 pos = clear(LoadoutStation.world(anchor, facing, 8.0, 8.0, -27.0), want);
        var wide = aim(pos, feet.m_82520_(0.0, 1.1, 0.0), WIDE);

        // The release: ease back into the player's own view before the close.
        float left = tl.closeStart() - t;
        if (left >= SETTLE) return wide;
        // For SETTLE = 10, 5 ticks before the close gives s = 0.5, and smoothstep leaves it at 0.5
        // while easing both ends.
        float s = 1.0f - Math.max(0.0f, left) / SETTLE;
        s = s * s * (3.0f - 2.0f * s);       // smoothstep
        // Yaw is eased through the wrapped difference so the turn takes the short way round, not a
        // full spin across ±180 degrees.
        return new Shot(wide.pos().m_165921_(eye, s),
                wide.yaw() + LoadoutRules.wrap(playerYaw - wide.yaw()) * s,
                wide.pitch() + (playerPitch - wide.pitch()) * s,
                wide.fov() + (fov() - wide.fov()) * s);
    }

    /** The player's configured field of view. */
    private static float fov() {
        return Minecraft.m_91087_().f_91066_.m_231837_().m_231551_().floatValue();
    }

    /** A look direction as the entity angles the renderer consumes. */
    private static Shot aim(Vec3 pos, Vec3 look, float fov) {
        Vec3 d = look.m_82546_(pos);
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        // Yaw uses atan2(-x, z) and pitch is negated because the entity's yaw 0 faces +z and a
        // positive pitch looks down.
        return new Shot(pos, (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)),
                (float) -Math.toDegrees(Math.atan2(d.f_82480_, flat)), fov);
    }

    /** The wanted point, or a quarter block short of the first block hit on the way to it. */
    private static Vec3 clear(Vec3 from, Vec3 want) {
        Minecraft mc = Minecraft.m_91087_();
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(from, want,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.f_91074_));
        if (hit.m_6662_() == HitResult.Type.MISS) return want;
        Vec3 d = want.m_82546_(from);
        double len = d.m_82553_();
        // A zero-length ray has no direction to scale, so the start point is used.
        if (len < 1.0e-4) return from;
        // The camera stops 0.25 blocks before the hit so the near plane does not show inside the
        // block; a hit closer than 0.25 clamps to the start point.
        return from.m_82549_(d.m_82490_(Math.max(0.0, (hit.m_82450_().m_82554_(from) - 0.25) / len)));
    }

    @SubscribeEvent
    public static void cinematicFov(ViewportEvent.ComputeFov e) {
        // Only a configured-FOV pass is overridden, so effects that set their own field of view
        // keep it.
        if (current != null && e.usedConfiguredFov()) e.setFOV(current.fov());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cinematicHud(RenderGuiOverlayEvent.Pre e) {
        if (current != null) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void cinematicHand(RenderHandEvent e) {
        if (current != null) e.setCanceled(true);
    }

    /** A white flash over the screen from cycle tick 40, fading out over {@link #FLASH} ticks. */
    @SubscribeEvent
    public static void cinematicFlash(RenderGuiEvent.Post e) {
        var be = LoadoutClient.held();
        Minecraft mc = Minecraft.m_91087_();
        if (current == null || be == null || mc.f_91073_ == null) return;
        float since = be.timeline().cycleTick(be.elapsed(mc.f_91073_.m_46467_(), e.getPartialTick()))
                - LoadoutRules.SWAP_AT;
        if (since < 0.0f || since > FLASH) return;
        // Alpha falls from 230 to 0 over the FLASH ticks; 4 ticks in it is 115.
        int alpha = (int) (230 * (1.0f - since / FLASH));
        GuiGraphics g = e.getGuiGraphics();
        // The alpha goes in the top byte, over a pale cyan-white color.
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), (alpha << 24) | 0x00E8FFFF);
    }

    /**
     * Per client tick: sneak to skip, and once per activation the unlock cue of particles on the
     * player and a sound.
     */
    @SubscribeEvent
    public static void cinematicTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        var be = LoadoutClient.held();
        if (be == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            current = null;
            return;
        }
        // Leaving the hold window, or any other reason station() refuses, drops the shot until the
        // next frame computes one.
        if (LoadoutCinematic.station() == null) { current = null; return; }
        // Holding sneak skips, but a sneak already held when the activation started has to be
        // released once first.
        if (!mc.f_91066_.f_92090_.m_90857_()) {
            // Seeing sneak released during this activation arms the skip, so holding sneak in from
            // the activation's start does not skip at once.
            sneakFreeFor = be.start;
        } else if (sneakFreeFor == be.start) {
            skip(be);
            return;
        }
        float c = be.timeline().cycleTick(be.elapsed(mc.f_91073_.m_46467_(), 0.0f));
        // The cue fires once per start tick, however many ticks stay at or past cycle tick 40.
        if (c >= LoadoutRules.SWAP_AT && cueFor != be.start) {
            cueFor = be.start;
            Vec3 p = mc.f_91074_.m_20182_();
            for (int i = 0; i < 24; i++) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123796_,
                        p.f_82479_ + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6,
                        p.f_82480_ + mc.f_91073_.f_46441_.m_188500_() * 1.8,
                        p.f_82481_ + (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.6, 0.0, 0.04, 0.0);
            }
            String sound;
            // Before the server config is loaded, get() throws, and the default sound is used.
            try { sound = DefenseConfig.LOADOUT_STEAM_SOUND.get(); }
            catch (IllegalStateException notLoaded) { sound = DefenseConfig.LOADOUT_STEAM_SOUND.getDefault(); }
            // A sound name that does not parse gives null, and the cue then plays no sound.
            ResourceLocation cue = ResourceLocation.m_135820_(sound);
            if (cue != null) mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SoundEvent.m_262824_(cue), 1.3f, 0.9f));
        }
    }

    /** Skips this activation for the rest of the session. */
    static void skip(LoadoutStation.StationEntity be) {
        skipped = be.start;
        current = null;
    }

    /** Opening the pause menu during the cinematic skips it instead. */
    @SubscribeEvent
    public static void cinematicEscape(ScreenEvent.Opening e) {
        var be = LoadoutClient.held();
        if (current == null || be == null || !(e.getNewScreen() instanceof PauseScreen)) return;
        skip(be);
        // The pause menu is stopped from opening; a second press after the skip opens it normally.
        e.setCanceled(true);
    }

    // ---- session state ends with the session ----

    @SubscribeEvent
    public static void cinematicLeave(ClientPlayerNetworkEvent.LoggingOut e) {
        // cueFor is not reset, so an activation seen again after relogging does not replay its
        // cue.
        current = null; faulted = false; skipped = Long.MIN_VALUE; sneakFreeFor = Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void cinematicRespawn(ClientPlayerNetworkEvent.Clone e) { current = null; }
}
