/*
 * Client side of the loadout station and capsule. On the mod bus it registers the extra part
 * models, the station, capsule and drop renderers and the two menu screens, and it installs its
 * per-rig tick into LoadoutClientHooks during setup. That tick caches the rig holding the local
 * player in a static field. The Held handlers read the cache through held(), which drops it once
 * it is stale, and use the rig's timeline to steer and pin the player, cancel interaction presses
 * and hide block outlines. The renderers pose doors, ring and arms from the timeline each frame,
 * and dropTick feeds trail particles and a landing shake.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side loadout equipment.
 *
 * The station parts are drawn from the live block entity each frame, with the
 * animation phase derived from the game time.
 *
 * While the local player is held in a station, movement input is zeroed, the
 * position and facing are pinned to the rig after every tick, use/attack
 * presses are swallowed and the block outline is hidden.
 */
public final class LoadoutClient {
    private LoadoutClient() {}

    /**
     * Extra models for the station's moving parts, each resolving under eternal_defense in the
     * block/ folder; they are listed in loadoutModels so the model loader bakes them for
     * SupportClient.draw.
     */
    static final ResourceLocation DOOR_LEFT =
            model("loadout_station_door_left");
    static final ResourceLocation DOOR_RIGHT =
            model("loadout_station_door_right");
    static final ResourceLocation RING =
            model("loadout_station_ring");
    static final ResourceLocation ARM_A =
            model("loadout_station_arm_a");
    static final ResourceLocation ARM_B =
            model("loadout_station_arm_b");

    /**
     * Builds the eternal_defense namespace path block/<name>; for example "loadout_capsule" gives
     * eternal_defense:block/loadout_capsule.
     */
    private static ResourceLocation model(String name) {
        return new ResourceLocation("eternal_defense",
                "block/" + name);
    }

    /**
     * Mod-bus registrations that run only on the client, each once during loading.
     */
    @Mod.EventBusSubscriber(modid = "eternal_defense",
            bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void loadoutModels(
                ModelEvent.RegisterAdditional e) {
            // The array also names the capsule models declared further down; reading any of these
            // fields first finishes LoadoutClient's static initialisation, so none of them is null
            // here.
            for (ResourceLocation m : new ResourceLocation[] {
                    DOOR_LEFT, DOOR_RIGHT, RING, ARM_A, ARM_B,
                    CAPSULE, CAPSULE_DOOR, CAPSULE_ITEM
            }) {
                e.register(m);
            }
        }

        @SubscribeEvent
        public static void loadoutRenderers(
                EntityRenderersEvent.RegisterRenderers e) {
            // The context each factory receives is ignored by all three constructors in this file.
            e.registerBlockEntityRenderer(
                    ObdeVel.LOADOUT_STATION_ENTITY.get(),
                    StationRenderer::new);
            e.registerBlockEntityRenderer(
                    ObdeVel.LOADOUT_CAPSULE_ENTITY.get(),
                    CapsuleRenderer::new);
            e.registerEntityRenderer(
                    ObdeVel.CAPSULE_DROP.get(),
                    DropRenderer::new);
        }

        @SubscribeEvent
        public static void loadoutSetup(FMLClientSetupEvent e) {
            // Installed directly on the setup event rather than inside enqueueWork; from then on
            // LoadoutClientHooks.tick forwards each station entity to tick below instead of the
            // default no-op.
            LoadoutClientHooks.tick = LoadoutClient::tick;

            // enqueueWork defers the screen bindings to the main thread after the parallel setup
            // stage.
            e.enqueueWork(() -> {
                MenuScreens.<LoadoutMenu, LoadoutScreen>m_96206_(
                        ObdeVel.LOADOUT_MENU.get(),
                        (menu, inventory, title) -> new LoadoutScreen(
                                menu, inventory, title));
                MenuScreens.<LoadoutCapsule.CapsuleMenu,
                        CapsuleScreen>m_96206_(
                        ObdeVel.LOADOUT_CAPSULE_MENU.get(),
                        (menu, inventory, title) -> {
                            return new CapsuleScreen(menu,
                                    inventory, title);
                        });
            });
        }
    }

    // --- animation ----------------------------------------------------------

    /** Ticks into the current round trip, partial-smoothed; -1 without a
     *  client level. */
    static float elapsed(LoadoutStation.StationEntity be, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // Game time comes from the client level rather than the entity's own level, so the result
        // is -1 while no level is loaded; playing() treats any negative time as not playing.
        return mc.f_91073_ == null
                ? -1f : be.elapsed(mc.f_91073_.m_46467_(), partial);
    }

    /**
     * Samples the rig path at tick t: LoadoutRules.position maps the timeline, the tick and the
     * entity's from, stand and exit points to an x,y,z array. The Held handlers pass t + 1 to get
     * the next tick's target.
     */
    static Vec3 at(LoadoutStation.StationEntity be, float t) {
        double[] p = LoadoutRules.position(
                be.timeline(), t, be.from, be.stand, be.exit);
        return new Vec3(p[0], p[1], p[2]);
    }

    /**
     * Facing at tick t, with the block facing converted by LoadoutModel.standingYaw as the
     * standing value; heldAfter applies it to the body, and to head and view while the cinematic
     * runs.
     */
    static float yaw(LoadoutStation.StationEntity be, float t) {
        return LoadoutRules.yaw(be.timeline(), t, be.from, be.stand,
                LoadoutModel.standingYaw(be.facing()));
    }

    // --- held (client-side rig) ----------------------------------------------

    /** The rig the local player is currently held in, or null. */
    static LoadoutStation.StationEntity held() {
        Minecraft mc = Minecraft.m_91087_();
        // The cached rig is dropped when the entity's own flag check is true, when there is no
        // local player, when its level differs from the current client level (as after a level
        // change), or when its occupant does not equal the player's id. A null occupant also fails
        // equals and clears it.
        if (held != null && (held.m_58901_() || mc.f_91074_ == null
                || held.m_58904_() != mc.f_91073_
                || !mc.f_91074_.m_20148_().equals(held.occupant))) {
            held = null;
        }
        return held;
    }

    /**
     * Set only by tick when a rig names the local player, and cleared only lazily by held().
     */
    private static LoadoutStation.StationEntity held;

    /** Per-rig client tick: remembers the local player's rig and emits the
     *  spark and steam particles from the live state. */
    static void tick(LoadoutStation.StationEntity be) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing runs before a local player exists or while the entity has no level.
        if (mc.f_91074_ == null || be.m_58904_() == null) {
            return;
        }
        // The rig is cached before the occupant check. A rig occupied by another player is not
        // cached, and an older cached rig is not cleared here; held() handles that.
        if (mc.f_91074_.m_20148_().equals(be.occupant)) {
            held = be;
        }
        if (be.occupant == null) {
            return;
        }
        Level level = be.m_58904_();
        // Particles use whole-tick time (partial 0) because they are spawned once per tick; c is
        // the position inside the cycle as LoadoutRules.cycleTick computes it.
        float t = be.elapsed(level.m_46467_(), 0f);
        LoadoutRules.Timeline tl = be.timeline();
        float c = tl.cycleTick(t);
        BlockPos anchor = be.m_58899_();
        Direction facing = be.facing();
        RandomSource random = level.f_46441_;

        // Sparks leave every nozzle on each cycle-phase tick for which LoadoutModel.sparking is
        // true; nozzle points are raised by the ring offset so they follow the ring.
        if (tl.phase(t) == LoadoutRules.Phase.CYCLE
                && LoadoutModel.sparking(c)) {
            float dy = LoadoutModel.cycleRing(c);
            for (LoadoutModel.Point n : LoadoutModel.NOZZLES) {
                // The model-space point and direction are turned to the block's facing. Velocity
                // is 0.06 along the nozzle on the horizontal axes plus up to ±0.01 jitter, and the
                // vertical part is only jitter of up to ±0.015.
                Vec3 p = LoadoutStation.world(anchor, facing,
                        n.x(), n.y() + dy, n.z());
                double[] d = LoadoutModel.turnVector(
                        n.dx(), n.dy(), n.dz(), facing);
                level.m_7106_(ParticleTypes.f_175830_,
                        p.f_82479_, p.f_82480_, p.f_82481_,
                        d[0] * 0.06 + (random.m_188500_() - 0.5) * 0.02,
                        (random.m_188500_() - 0.5) * 0.03,
                        d[2] * 0.06 + (random.m_188500_() - 0.5) * 0.02);
            }
        }
        // Steam bursts once per round trip: steamFor records the start value it was emitted for,
        // so later ticks past STEAM_AT skip the burst until start changes.
        if (c >= LoadoutModel.STEAM_AT && be.steamFor != be.start) {
            be.steamFor = be.start;
            for (LoadoutModel.Point v : LoadoutModel.VENTS) {
                Vec3 p = LoadoutStation.world(anchor, facing,
                        v.x(), v.y(), v.z());
                double[] d = LoadoutModel.turnVector(
                        v.dx(), v.dy(), v.dz(), facing);
                // Ten particles per vent, each at speed 0.16 along the turned vent direction with
                // up to ±0.025 jitter on every axis.
                for (int i = 0; i < 10; i++) {
                    level.m_7106_(ParticleTypes.f_123796_,
                            p.f_82479_, p.f_82480_, p.f_82481_,
                            d[0] * 0.16 + (random.m_188500_() - 0.5)
                                    * 0.05,
                            d[1] * 0.16 + (random.m_188500_() - 0.5)
                                    * 0.05,
                            d[2] * 0.16 + (random.m_188500_() - 0.5)
                                    * 0.05);
                }
            }
        }
    }

    /**
     * Forge-bus client handlers. The input, tick and interaction handlers act only while held()
     * returns a rig whose timeline is holding at the current tick; heldOutline uses the broader
     * printing and playing tests instead.
     */
    @Mod.EventBusSubscriber(modid = "eternal_defense",
            value = Dist.CLIENT)
    public static final class Held {
        /**
         * Zeroes the held local player's movement input and steers its
         * motion toward the rig's next position.
         */
        @SubscribeEvent
        public static void heldInput(
                MovementInputUpdateEvent e) {
            Minecraft mc = Minecraft.m_91087_();
            LoadoutStation.StationEntity be = held();
            // Movement updates for any entity other than the local player are ignored.
            if (be == null || e.getEntity() != mc.f_91074_) {
                return;
            }
            float t = elapsed(be, 0f);
            // Outside the holding window the player moves normally, even while the rig is still
            // cached.
            if (!be.timeline().holding(t)) {
                return;
            }
            Input in = e.getInput();
            // Both axis values and all six flags are cleared, so no key press reaches this tick's
            // movement.
            in.f_108566_ = 0f;
            in.f_108567_ = 0f;
            in.f_108571_ = false;
            in.f_108570_ = false;
            in.f_108569_ = false;
            in.f_108568_ = false;
            in.f_108572_ = false;
            in.f_108573_ = false;

            // Steer the motion toward the next rig position.
            LocalPlayer p = mc.f_91074_;
            // Motion is set to the difference between the stepped target and the current position,
            // so this tick's movement aims at step's result; for example, x 10.0 stepped to 10.3
            // gives an x motion of 0.3.
            Vec3 next = step(p.m_20182_(),
                    LoadoutClient.at(be, t + 1f));
            p.m_20334_(next.f_82479_ - p.m_20185_(),
                    next.f_82480_ - p.m_20186_(), next.f_82481_ - p.m_20189_());
        }

        /**
         * After the player tick, pins the held player's position and body
         * yaw to the rig.
         */
        @SubscribeEvent
        public static void heldAfter(
                TickEvent.PlayerTickEvent e) {
            Minecraft mc = Minecraft.m_91087_();
            // Only the END phase of the client-side tick for the local player is handled, so the
            // pin overrides whatever that tick's movement produced.
            if (e.phase != TickEvent.Phase.END
                    || e.side.isServer()
                    || e.player != mc.f_91074_) {
                return;
            }
            LoadoutStation.StationEntity be = held();
            if (be == null) {
                return;
            }
            float t = elapsed(be, 0f);
            if (!be.timeline().holding(t)) {
                return;
            }
            LocalPlayer p = mc.f_91074_;
            // The step starts from a different set of position fields than heldInput uses, and the
            // player is then placed at the result, so the rig decides where the tick ends.
            Vec3 to = step(new Vec3(p.f_19854_, p.f_19855_, p.f_19856_),
                    LoadoutClient.at(be, t + 1f));
            p.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            if (!be.timeline().holding(t + 1f)) {
                // Last held tick: clear the leftover motion.
                p.m_20256_(Vec3.f_82478_);
            }
            // The body always follows the rig's facing; head and view only
            // while the cinematic runs.
            float yaw = LoadoutClient.yaw(be, t + 1f);
            p.f_20883_ = yaw;
            if (LoadoutCinematic.running()) {
                p.m_146922_(yaw);
                p.f_20885_ = yaw;
                p.m_146926_(0f);
            }
            // Reset to zero on every held tick.
            p.f_19789_ = 0f;
        }

        /**
         * Delegates the per-tick approach to LoadoutRules.toward on x,y,z arrays; both handlers
         * use it, so the input steering and the after-tick pin aim at the same point.
         */
        private static Vec3 step(Vec3 from, Vec3 target) {
            double[] n = LoadoutRules.toward(
                    new double[] {from.f_82479_, from.f_82480_, from.f_82481_},
                    new double[] {target.f_82479_, target.f_82480_, target.f_82481_});
            return new Vec3(n[0], n[1], n[2]);
        }

        /** Swallows use/attack presses while the player is held. */
        @SubscribeEvent
        public static void heldInteract(
                InputEvent.InteractionKeyMappingTriggered e) {
            // held() is re-evaluated for each of the three calls; a missing or non-holding rig
            // leaves the press untouched.
            if (held() == null || !held().timeline().holding(
                    elapsed(held(), 0f))) {
                return;
            }
            // Cancelling drops the use or attack, and setSwingHand(false) also suppresses the arm
            // swing.
            e.setCanceled(true);
            e.setSwingHand(false);
        }

        /** No block outline while printing or when aiming at a station that
         *  is playing. */
        @SubscribeEvent
        public static void heldOutline(RenderHighlightEvent.Block e) {
            if (printing()
                    || playing(e.getTarget().m_82425_())) {
                e.setCanceled(true);
            }
        }

        /**
         * True while the cinematic runs or while the local player's rig is playing; playing covers
         * the whole timeline up to end, not only the holding window.
         */
        static boolean printing() {
            LoadoutStation.StationEntity be = held();
            return LoadoutCinematic.running()
                    || (be != null && playing(be));
        }

        /**
         * Playing means occupied and 0 <= t < end; t is -1 without a client level, so nothing
         * plays then. With an end of 200, t 199 plays and t 200 does not.
         */
        static boolean playing(LoadoutStation.StationEntity be) {
            float t = elapsed(be, 0f);
            return be.occupant != null && t >= 0f
                    && t < be.timeline().end();
        }

        /**
         * Works from any block of the station: LoadoutStation.anchor maps the aimed position to
         * the anchor holding the block entity. A non-station block, or an anchor without a station
         * entity, gives false.
         */
        private static boolean playing(BlockPos pos) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null
                    || !LoadoutStation.isStation(
                    level.m_8055_(pos))) {
                return false;
            }
            BlockPos anchor = LoadoutStation.anchor(level, pos);
            return level.m_7702_(anchor)
                    instanceof LoadoutStation.StationEntity be
                    && playing(be);
        }
    }

    // --- station BER ---------------------------------------------------------

    static final class StationRenderer
            implements BlockEntityRenderer<LoadoutStation.StationEntity> {
        StationRenderer(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public boolean m_5932_(
                LoadoutStation.StationEntity be) {
            return true;
        }

        @Override
        public int m_142163_() {
            return 96;
        }

        @Override
        public void m_6922_(LoadoutStation.StationEntity be, float partial,
                PoseStack pose, MultiBufferSource buffer, int light,
                int overlay) {
            Level level = be.m_58904_();
            if (level == null) {
                return;
            }
            long now = level.m_46467_();
            // The door angle is sampled every frame, even when the station is empty; ring and arm
            // stay at 0 unless the station is occupied, and then follow the timeline at
            // partial-smoothed time.
            float door = be.door(now, partial);
            float ring = 0f;
            float arm = 0f;
            if (be.occupant != null) {
                float t = be.elapsed(now, partial);
                ring = be.timeline().ring(t);
                arm = be.timeline().arm(t);
            }
            RenderType type = RenderType.m_110463_();

            // Turns the whole rig about the block centre by 180 minus the facing angle.
            // Translating to (0.5,0.5,0.5), rotating and translating back keeps the turn centred,
            // and the outer push is popped at the end.
            pose.m_85836_();
            pose.m_85837_(0.5, 0.5, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180f - be.facing().m_122435_()));
            pose.m_85837_(-0.5, -0.5, -0.5);

            // The doors swing in opposite senses: the right by door degrees and the left by -door,
            // each about its own hinge.
            hinged(pose, buffer, type, DOOR_RIGHT, LoadoutModel.HINGE_RIGHT_X, door,
                    light, overlay);
            hinged(pose, buffer, type, DOOR_LEFT, LoadoutModel.HINGE_LEFT_X, -door,
                    light, overlay);

            pose.m_85836_();
            // The ring offset is in model units; dividing by PX converts it to block units before
            // the lift, and the push/pop confines the lift to the ring.
            pose.m_85837_(0.0, ring / LoadoutModel.PX, 0.0);
            SupportClient.draw(pose, buffer, type, RING, light, overlay);
            pose.m_85849_();

            // The two arms tilt by opposite angles, each about its own pivot.
            tilted(pose, buffer, type, ARM_A, LoadoutModel.ARM_A_PIVOT,
                    arm, light, overlay);
            tilted(pose, buffer, type, ARM_B, LoadoutModel.ARM_B_PIVOT,
                    -arm, light, overlay);

            pose.m_85849_();
        }

        /**
         * Rotates a part about an axis through (hingeX, HINGE_Z), converted from model units. It
         * is the same axis used for the facing turn. The pose moves to the hinge, rotates by a
         * degrees, moves back, draws, then pops, so the next part starts from the shared rig pose.
         */
        private static void hinged(PoseStack pose,
                MultiBufferSource buffer, RenderType type,
                ResourceLocation model, double hingeX, float a,
                int light, int overlay) {
            double hx = hingeX / LoadoutModel.PX;
            double hz = LoadoutModel.HINGE_Z / LoadoutModel.PX;
            pose.m_85836_();
            pose.m_85837_(hx, 0.0, hz);
            pose.m_252781_(Axis.f_252436_.m_252977_(a));
            pose.m_85837_(-hx, 0.0, -hz);
            SupportClient.draw(pose, buffer, type, model, light, overlay);
            pose.m_85849_();
        }

        /**
         * Same push, translate, rotate, translate-back pattern, but about a different axis through
         * a three-component pivot converted from model units, so each arm swings about its own
         * point.
         */
        private static void tilted(PoseStack pose,
                MultiBufferSource buffer, RenderType type,
                ResourceLocation model, double[] pivot, float t,
                int light, int overlay) {
            double px = pivot[0] / LoadoutModel.PX;
            double py = pivot[1] / LoadoutModel.PX;
            double pz = pivot[2] / LoadoutModel.PX;
            pose.m_85836_();
            pose.m_85837_(px, py, pz);
            pose.m_252781_(Axis.f_252529_.m_252977_(t));
            pose.m_85837_(-px, -py, -pz);
            SupportClient.draw(pose, buffer, type, model, light, overlay);
            pose.m_85849_();
        }
    }

    // --- kit capsule BER -----------------------------------------------------

    static final ResourceLocation CAPSULE =
            model("loadout_capsule");
    static final ResourceLocation CAPSULE_DOOR =
            model("loadout_capsule_door");
    static final ResourceLocation CAPSULE_ITEM =
            model("loadout_capsule_item");

    static final class CapsuleRenderer
            implements BlockEntityRenderer<
            LoadoutCapsule.CapsuleEntity> {
        CapsuleRenderer(BlockEntityRendererProvider.Context ctx) {
        }

        @Override
        public void m_6922_(LoadoutCapsule.CapsuleEntity be,
                float partial, PoseStack pose,
                MultiBufferSource buffer, int light, int overlay) {
            Level level = be.m_58904_();
            if (level == null) {
                return;
            }
            // Time includes the partial tick so folding is smooth; at a fold of 1 or more the
            // capsule is not drawn.
            float now = level.m_46467_() + partial;
            float fold = LoadoutRules.capsuleFold(now, be.foldAt);
            if (fold >= 1f) {
                return;
            }
            float dx = LoadoutRules.capsuleDoor(now, be.openAt,
                    be.closeAt);
            RenderType type = RenderType.m_110463_();

            pose.m_85836_();
            pose.m_85837_(0.5, 0.0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180f - be.facing().m_122435_()));
            // While folding, height shrinks to 0 and width to 40%: a fold of 0.5 gives s 0.5, so a
            // horizontal scale of 0.7 and a vertical scale of 0.5. The scale is applied after the
            // facing turn, around the bottom centre.
            if (fold > 0f) {
                float s = 1f - fold;
                pose.m_85841_(0.4f + 0.6f * s, s, 0.4f + 0.6f * s);
            }
            pose.m_85837_(-0.5, 0.0, -0.5);
            SupportClient.draw(pose, buffer, type, CAPSULE, light,
                    overlay);
            // The door is drawn after the body, shifted by dx model units along the turned x axis,
            // so it slides along the capsule's own side whatever the facing.
            pose.m_85837_(dx / LoadoutModel.PX, 0.0, 0.0);
            SupportClient.draw(pose, buffer, type, CAPSULE_DOOR,
                    light, overlay);
            pose.m_85849_();
        }
    }

    // --- descending drop -----------------------------------------------------

    /** The capsule item model, spinning and drawn full-bright. */
    static final class DropRenderer
            extends EntityRenderer<LoadoutCapsule.Drop> {
        DropRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            f_114477_ = 0.5f;
        }

        @Override
        public void m_7392_(LoadoutCapsule.Drop e, float yaw,
                float partial, PoseStack pose,
                MultiBufferSource buffer, int light) {
            pose.m_85836_();
            // Spins 9 degrees per tick, partial-smoothed, so a full turn takes 40 ticks.
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    (e.f_19797_ + partial) * 9f));
            // The -0.5 shift on x and z centres the block-sized model on the entity after the
            // spin.
            pose.m_85837_(-0.5, 0.0, -0.5);
            // The fixed FULL_BRIGHT light and default overlay replace the light argument, so the
            // drop ignores world lighting.
            SupportClient.draw(pose, buffer,
                    RenderType.m_110452_(TextureAtlas.f_118259_),
                    CAPSULE_ITEM, SupportClient.FULL_BRIGHT,
                    OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(
                LoadoutCapsule.Drop e) {
            // Returns the same atlas location that the render type above is built from.
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * Particle trail of a descending drop; once it reaches its target height
     * the landing shake is triggered.
     */
    static void dropTick(LoadoutCapsule.Drop d) {
        Level level = d.m_9236_();
        RandomSource r = level.f_46441_;
        double x = d.m_20185_();
        double y = d.m_20186_();
        double z = d.m_20189_();
        // Four pairs of trail particles per tick share a height 2 to 6 above the drop. They are
        // spread up to ±0.25 horizontally for the first kind and ±0.15 for the second.
        for (int i = 0; i < 4; i++) {
            double t = y + 2.0 + r.m_188500_() * 4.0;
            level.m_7106_(ParticleTypes.f_123755_,
                    x + (r.m_188500_() - 0.5) * 0.5, t,
                    z + (r.m_188500_() - 0.5) * 0.5,
                    0.0, 0.02, 0.0);
            level.m_7106_(ParticleTypes.f_123777_,
                    x + (r.m_188500_() - 0.5) * 0.3, t,
                    z + (r.m_188500_() - 0.5) * 0.3, 0.0, 0.01, 0.0);
        }
        // Three more near the drop's current height, spread up to ±0.35 horizontally and up to 0.4
        // upward, rising at 0.1.
        for (int i = 0; i < 3; i++) {
            level.m_7106_(ParticleTypes.f_123744_,
                    x + (r.m_188500_() - 0.5) * 0.7, y
                            + r.m_188500_() * 0.4,
                    z + (r.m_188500_() - 0.5) * 0.7,
                    0.0, 0.1, 0.0);
        }
        // Integer.MIN_VALUE means no target; otherwise the landing runs on any tick where the drop
        // is at or below the target.
        if (d.target() != Integer.MIN_VALUE && y <= d.target()) {
            dropLanded(d);
        }
    }

    /**
     * Shakes only when the drop asks for it, centred at the drop's x and z and at the target
     * height, using the three IMPACT constants below.
     */
    static void dropLanded(LoadoutCapsule.Drop d) {
        if (d.shake()) {
            OrdnanceClient.shake(
                    new Vec3(d.m_20185_(), d.target(), d.m_20189_()),
                    IMPACT_SHAKE, IMPACT_REACH, IMPACT_TICKS);
        }
    }

    /**
     * Landing shake settings passed to OrdnanceClient.shake: strength 3.2, reach 40.0, duration 26
     * ticks.
     */
    static final float IMPACT_SHAKE = 3.2f;
    static final double IMPACT_REACH = 40.0;
    static final int IMPACT_TICKS = 26;
}
