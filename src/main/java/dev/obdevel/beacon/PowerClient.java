/*
 * Client-side half of the mod's power, turret and depot features. The Mod-bus handlers register
 * the extra turret head and gun models, the block-entity and entity renderers, and the two menu
 * screens. The renderers draw sagging wires from poles and shock boxes to their linked blocks, and
 * aim and animate turret heads by writing the easing fields `drawYaw`, `drawPitch` and `drawnAt`
 * back onto each turret entity. `Reach` and `TurretHud` listen on the Forge bus. `Reach` prunes
 * and reads the shared `PowerPoles.SEEN` position set each frame, and `loggedOut` empties that
 * set. `TurretScreen` and `DepotScreen` draw their menus from the data slots their menus expose.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.items.SlotItemHandler;

import org.joml.Matrix4f;

/**
 * Sets `bus` to MOD, so only the registration events below reach this class. The nested `Reach`
 * and `TurretHud` classes leave `bus` unset, so they subscribe on the default Forge bus for
 * per-frame events.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class PowerClient {

    private PowerClient() {}

    // ---------- models ----------

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional e) {
        // Covers only the lines drawn from a separate head and gun model. TESLA, CANNON and CURSE
        // are drawn by `TowerClient` and register their models through `TowerClient.MODELS` below.
        for (Turrets.Line line : new Turrets.Line[]{
                Turrets.Line.MG, Turrets.Line.SHOTGUN, Turrets.Line.FLAME}) {
            // Each line has marks 1 to 3, so this loop registers 3 lines × 3 marks × 2 parts = 18
            // models. The names must match the `part(id, ...)` lookups in `TurretRenderer`.
            for (int mk = 1; mk <= 3; mk++) {
                String id = Turrets.id(line, mk);
                e.register(part(id, "head"));
                e.register(part(id, "gun"));
            }
        }
        for (ResourceLocation m : TowerClient.MODELS) e.register(m);
    }

    /**
     * Builds the model name "block/<id>_<part>" in the mod's namespace. `models` uses it at
     * registration and `TurretRenderer` uses it when drawing, so the two always agree.
     */
    static ResourceLocation part(String id, String part) {
        return new ResourceLocation("eternal_defense", "block/" + id + "_" + part);
    }

    // ---------- renderers ----------

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // Each renderer class takes the provider context in its constructor, which lets the
        // constructor references serve as renderer factories.
        e.registerBlockEntityRenderer(ObdeVel.POLE_ENTITY.get(),
                PoleRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.SHOCK_BOX_ENTITY.get(),
                BoxRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.TURRET_ENTITY.get(),
                TurretRenderer::new);

        // ---- tower and support block entities ------
        e.registerBlockEntityRenderer(ObdeVel.PUNJI_ENTITY.get(),
                TowerClient.PunjiRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.SPOTLIGHT_ENTITY.get(),
                TowerClient.SpotlightRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.DRILL_HARVESTER_ENTITY.get(),
                TowerClient.DrillRenderer::new);

        // ---- projectiles ----------------------------
        e.registerEntityRenderer(ObdeVel.TURRET_SHELL.get(), TowerClient.ShellRenderer::new);
    }

    /**
     * The screens are bound inside `enqueueWork`, so the binding runs on the main thread and not
     * in parallel with other mods' setup.
     */
    @SubscribeEvent
    public static void screens(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            // The factory casts the generic menu to `DepotMenu`, so it relies on `DEPOT_MENU` only
            // ever producing that type.
            net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                    ObdeVel.DEPOT_MENU.get(),
                    (m, inv, t) -> new DepotScreen((DefenseDepot.DepotMenu) m, inv, t));
            net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                    ObdeVel.TURRET_MENU.get(),
                    (m, inv, t) -> new TurretScreen((Turrets.TurretMenu) m, inv, t));
        });
    }

    // ---------- wire rendering ----------

    // Attachment points in model px (y up), for a north-facing block: the
    // pole's input and output leads and the box's terminals.
    static final float[] POLE_IN = {2.0f, 32.0f, 8.0f};
    /**
     * Positions are in model pixels, 16 to a block, with y up. A y of 32 puts the pole leads two
     * blocks above the pole's base.
     */
    static final float[] POLE_OUT = {14.0f, 32.0f, 8.0f};
    static final float[] SHOCK_IN = {4.0f, 15.2f, 8.0f};
    static final float[] SHOCK_OUT = {12.0f, 15.2f, 8.0f};
    /** Attachment point on any other linked block. */
    static final float[] WIRE_CLIP = {8.0f, 16.15f, 8.0f};

    /**
     * Number of segments along a wire. Each strip is emitted as SEGMENTS + 1 = 25 vertex pairs.
     */
    static final int SEGMENTS = 24;
    /** Half-width of a wire strip, in blocks. */
    static final float HALF_WIDTH = 0.022f;
    static final float TURN = 0.25f;
    /** Recoil lasts this many ticks and pushes the gun back this far (blocks). */
    static final float RECOIL_TICKS = 3.0f;
    /**
     * Pushes the gun at most 0.07 blocks back along its bore, at the instant of a shot.
     */
    static final float RECOIL = 0.07f;
    static final float LAMP_Y = 2.05f;
    static final float LAMP_R = 0.075f;

    /** Turns a model px point into a block-local offset for the given facing. */
    static net.minecraft.world.phys.Vec3 lead(
            float[] px, Direction facing) {
        // Divides by 16 to turn pixels into fractions of a block. For example, POLE_OUT {14, 32,
        // 8} becomes (0.875, 2, 0.5).
        double x = px[0] / 16f, y = px[1] / 16f, z = px[2] / 16f;
        // the model is authored facing north, which needs no rotation
        return switch (facing) {
            // Each case rotates the point about the block's vertical centre line. For example,
            // (0.875, 2, 0.5) becomes (0.5, 2, 0.875) facing EAST and (0.125, 2, 0.5) facing
            // SOUTH. The y value never changes.
            case EAST -> new net.minecraft.world.phys.Vec3(1 - z, y, x);
            case SOUTH -> new net.minecraft.world.phys.Vec3(1 - x, y, 1 - z);
            case WEST -> new net.minecraft.world.phys.Vec3(z, y, 1 - x);
            default -> new net.minecraft.world.phys.Vec3(x, y, z);
        };
    }

    /** Sag depth (blocks) for a wire between two points — wires hang
     *  deeper over longer runs. */
    static float sag(net.minecraft.world.phys.Vec3 a,
                     net.minecraft.world.phys.Vec3 b) {
        // Only the horizontal distance counts, so a wire's height difference does not deepen its
        // sag. A run of 10 blocks sags 0.06 + 0.02 × 10 = 0.26 blocks, and from about 27 blocks on
        // the sag stays at the 0.6 cap.
        double dx = b.f_82479_ - a.f_82479_, dz = b.f_82481_ - a.f_82481_;
        return Math.min(0.6f, 0.06f + 0.02f * (float) Math.sqrt(dx * dx + dz * dz));
    }

    /**
     * Draws a sagging wire from a to b (block-local offsets) as a horizontal
     * and a vertical strip, blending light from lightA to lightB. Live wires
     * glow with a travelling pulse.
     */
    static void wire(PoseStack pose, MultiBufferSource buffers,
                     net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b,
                     int lightA, int lightB, boolean live, float time) {
        // All wires share one buffer of this render type. Each call to `pair` appends two vertices
        // to it.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110475_());
        Matrix4f m = pose.m_85850_().m_252922_();
        float dx = (float) (b.f_82479_ - a.f_82479_), dy = (float) (b.f_82480_
                - a.f_82480_), dz = (float) (b.f_82481_ - a.f_82481_);
        // `horiz` is the run along the ground. It sets the direction that is perpendicular to the
        // wire within the horizontal plane.
        float horiz = Mth.m_14116_(dx * dx + dz * dz);
        // Sets the fallback width vector for a wire that runs almost straight up, where no
        // horizontal perpendicular exists. The flat strip then spans the x axis.
        float hx = HALF_WIDTH, hz = 0;
        float s = sag(a, b);
        // Sets the width vector to the wire's direction turned 90° about the vertical axis, scaled
        // to HALF_WIDTH. For dx = 3, dz = 4, horiz = 5, this gives hx = −0.8 × 0.022 = −0.0176 and
        // hz = 0.6 × 0.022 = 0.0132.
        if (horiz > 1.0e-4f) {
            hx = -dz / horiz * HALF_WIDTH;
            hz = dx / horiz * HALF_WIDTH;
        }
        // horizontal strip out, then vertical strip back
        for (int i = 0; i <= SEGMENTS; i++)
            pair(vc, m, a, dx, dy, dz, s, i, hx, 0, hz, lightA, lightB, live, time, false);
        // Walks back from the far end, so the vertical strip's vertices continue from where the
        // flat strip's vertices ended. A thin wire then has width both from above and from the
        // side.
        for (int i = SEGMENTS; i >= 0; i--)
            pair(vc, m, a, dx, dy, dz, s, i, 0, HALF_WIDTH, 0, lightA, lightB, live, time, true);
    }

    /**
     * Emits the two edge vertices of one cross-section at step `i`, offset by ∓(ox, oy, oz) from
     * the centre line. `second` marks the strip that walks back.
     */
    private static void pair(VertexConsumer vc, Matrix4f m,
                             net.minecraft.world.phys.Vec3 a, float dx, float dy, float dz,
                             float sag, int i, float ox, float oy, float oz,
                             int lightA, int lightB, boolean live, float time, boolean second) {
        // `t` runs from 0 at `a` to 1 at `b`. The centre point is interpolated linearly from
        // there.
        float t = i / (float) SEGMENTS;
        float x = (float) a.f_82479_ + dx * t;
        // The parabola 4t(1 − t) is 0 at both ends and 1 at t = 0.5. At i = 12 of 24, the wire
        // hangs exactly `sag` below the straight line between its ends.
        float y = (float) a.f_82480_ + dy * t - sag * 4f * t * (1 - t);
        float z = (float) a.f_82481_ + dz * t;
        // Takes each of the two channels of the packed light values apart, interpolates it between
        // the ends and packs it again. A wire from a lit spot into shade then darkens along its
        // length.
        int light = LightTexture.m_109885_(
                (int) Mth.m_14179_(t, LightTexture.m_109883_(lightA), LightTexture.m_109883_(lightB)),
                (int) Mth.m_14179_(t, LightTexture.m_109894_(lightA), LightTexture.m_109894_(lightB)));
        // The two strips darken opposite segments. The flat strip darkens even steps and the
        // vertical strip darkens odd ones, so the banding does not line up between them.
        float shade = (i % 2 == (second ? 1 : 0)) ? 0.72f : 1.0f; // alternating segment shading
        float r = 0.11f, g = 0.12f, bl = 0.13f;
        // `k` swings between 0.1 and 0.8 toward the blue colour. The phase advances 1.3 radians
        // per segment and 0.55 per tick, so the bright band moves along the wire.
        if (live) {
            // a luminous blue travelling pulse
            float k = 0.45f + 0.35f * Mth.m_14031_(time * 0.55f + i * 1.3f);
            r = Mth.m_14179_(k, r, 0.48f);
            g = Mth.m_14179_(k, g, 0.94f);
            bl = Mth.m_14179_(k, bl, 1.0f);
            // Overrides the interpolated light, so a live wire keeps its glow in darkness.
            light = SupportClient.FULL_BRIGHT;
        }
        // Writes the colour as floats with full alpha, followed by the packed light. Both vertices
        // of the pair get the same colour and light.
        vc.m_252986_(m, x - ox, y - oy, z - oz).m_85950_(r * shade, g * shade, bl * shade, 1f)
                .m_85969_(light).m_5752_();
        vc.m_252986_(m, x + ox, y + oy, z + oz).m_85950_(r * shade, g * shade, bl * shade, 1f)
                .m_85969_(light).m_5752_();
    }

    /** Where a wire from `from` arrives at `to`, as an offset from `from`'s
     *  origin: a pole's or box's input lead, otherwise the block's wire clip. */
    static net.minecraft.world.phys.Vec3 farEnd(
            Level level, BlockPos from, BlockPos to) {
        // Returns an offset relative to `from`'s origin, because the pose stack is already at the
        // renderer's block. Adding the block difference moves the end point to `to`.
        BlockState s = level.m_8055_(to);
        net.minecraft.world.phys.Vec3 offset =
                net.minecraft.world.phys.Vec3.m_82528_(to.m_121996_(from));
        // Poles and boxes are rotated by their own FACING, so the wire meets their input lead.
        if (s.m_60734_() instanceof PowerPoles.PoleBlock)
            return offset.m_82549_(lead(POLE_IN,
                    s.m_61143_(DefenseStructures.FACING)));
        if (s.m_60734_() instanceof ShockBoxes.BoxBlock)
            return offset.m_82549_(lead(SHOCK_IN,
                    s.m_61143_(DefenseStructures.FACING)));
        // The clip point is symmetric on x and z, so any other block uses it unrotated with NORTH.
        return offset.m_82549_(lead(WIRE_CLIP, Direction.NORTH));
    }

    /** Draws the wires from a pole's output lead to each linked block. */
    static final class PoleRenderer implements BlockEntityRenderer<PowerPoles.PoleEntity> {
        PoleRenderer(BlockEntityRendererProvider.Context c) {}

        /**
         * Draws every linked wire from this pole's output lead. Nothing is drawn when the level is
         * missing or the pole has no links.
         */
        @Override
        public void m_6922_(PowerPoles.PoleEntity be, float partial, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay) {
            Level level = be.m_58904_();
            // Links are block positions stored on the entity. This method only reads them.
            if (level == null || be.links.isEmpty()) return;
            net.minecraft.world.phys.Vec3 out = lead(POLE_OUT,
                    be.m_58900_().m_61143_(DefenseStructures.FACING));
            // Light is sampled one block above each end, at the pole top and above each linked
            // block. This keeps the wire from taking the dark value inside a solid block.
            int top = LevelRenderer.m_109541_(level, be.m_58899_().m_7494_());
            for (BlockPos t : be.links) {
                // An end in an unloaded chunk has no block state to read for its lead, so its wire
                // is left out until that chunk loads.
                if (!level.m_46749_(t)) continue; // skip unloaded ends
                wire(pose, buffers, out, farEnd(level, be.m_58899_(), t),
                        top, LevelRenderer.m_109541_(level, t.m_7494_()), false, 0);
            }
        }

        /**
         * Answers yes for every pole, since its wires reach well beyond its own block.
         */
        @Override
        public boolean m_5932_(PowerPoles.PoleEntity be) {
            return true;
        }

        @Override
        public int m_142163_() {
            // wires span far past the block
            return 96;
        }
    }

    /** Draws a shock box's wires; they glow while the box is powered. */
    static final class BoxRenderer implements BlockEntityRenderer<ShockBoxes.BoxEntity> {
        /**
         * Mirrors `PoleRenderer`, except that the wires start at the box's output terminal and
         * light with the box's power.
         */
        BoxRenderer(BlockEntityRendererProvider.Context c) {}

        @Override
        public void m_6922_(ShockBoxes.BoxEntity be, float partial, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay) {
            Level level = be.m_58904_();
            if (level == null || be.links.isEmpty()) return;
            BlockState state = be.m_58900_();
            net.minecraft.world.phys.Vec3 out = lead(SHOCK_OUT,
                    state.m_61143_(DefenseStructures.FACING));
            // Reads the boolean block-state property `f_61448_` from the box's own state. It
            // decides whether the wires glow and pulse.
            boolean live = state.m_61143_(net.minecraft.world.level.block
                    .state.properties.BlockStateProperties.f_61448_);
            // Adds the partial tick to the game time, so the pulse moves smoothly between ticks.
            float time = level.m_46467_() + partial;
            for (BlockPos t : be.links) {
                if (!level.m_46749_(t)) continue;
                // Unlike the pole, the box uses its own light at the near end and the light at the
                // linked position itself at the far end.
                wire(pose, buffers, out, farEnd(level, be.m_58899_(), t),
                        light, LevelRenderer.m_109541_(level, t), live, time);
            }
        }

        /**
         * Like the pole, every box answers yes here, because its wires leave the block.
         */
        @Override
        public boolean m_5932_(ShockBoxes.BoxEntity be) {
            return true;
        }

        /**
         * Uses the same 96 as the pole, so the wires of boxes and poles come and go at the same
         * distance.
         */
        @Override
        public int m_142163_() {
            return 96;
        }
    }

    // ---------- turrets ----------

    /** {yawX, yawZ, pitchY, pitchZ} pivot points in px; MkIII has its own. */
    static float[] pivots(int mk) {
        // Marks 1 and 2 turn about (8, 8) px, the block's centre. Mark 3 turns about (16, 16) px,
        // one block in on x and z, and pitches about y 20, z 15.
        return mk >= 3 ? new float[]{16, 16, 20, 15}
                : new float[]{8, 8, 19, 8.75f};
    }

    /** Status lamp colours by turret state. */
    static final Map<String, Integer> LIGHT = Map.of(
            "ready", 0x6fe08a, "empty", 0xffa36c, "off", 0xed4a42);

    /**
     * Sets the alpha byte to opaque for the GUI fills. For example, "ready" gives 0xff6fe08a.
     */
    static int argb(String state) {
        return 0xff000000 | LIGHT.get(state);
    }

    /** Draws the aimed head and gun of a turret (or hands off to the tower
     *  lines' own renderers), then its status lamp. */
    static final class TurretRenderer implements BlockEntityRenderer<Turrets.TurretEntity> {
        TurretRenderer(BlockEntityRendererProvider.Context c) {}

        /**
         * Reads the block's line from the block state, not from the entity. If the block is not a
         * TurretBlock, nothing is drawn and the lamp is skipped.
         */
        @Override
        public void m_6922_(Turrets.TurretEntity be, float partial, PoseStack pose,
                            MultiBufferSource buffers, int light, int overlay) {
            Level level = be.m_58904_();
            if (level == null
                    || !(be.m_58900_().m_60734_() instanceof Turrets.TurretBlock block))
                return;
            // Game time plus the partial tick. Aiming, recoil, pulses and the bob all use this one
            // clock.
            float now = level.m_46467_() + partial;
            // tesla, cannon and curse lines draw themselves
            switch (block.line) {
                case TESLA -> {
                    TowerClient.coil(be, pose, buffers, light, overlay, now);
                    TowerClient.bolts(be, pose, buffers, now, partial);
                }
                case CANNON -> { TowerClient.cannon(be, pose, buffers, light, overlay, now); }
                case CURSE  -> { TowerClient.totem(be, pose, buffers, light, overlay, now); }
                default -> {
                    // Only the MG, SHOTGUN and FLAME lines reach this branch. Their head and gun
                    // are two models, rotated separately.
                    String id = Turrets.id(block.line, block.mk);
                    float[] p = pivots(block.mk);
                    // `aim` must run before the rotations below, because it updates `drawYaw` and
                    // `drawPitch` for this frame.
                    aim(be, level, now, p);

                    // The push here is matched by the pop after the gun. Yaw and pitch therefore
                    // stay local to this turret and do not leak into the lamp or later renderers.
                    pose.m_85836_();
                    // yaw about the base axis
                    pose.m_252880_(p[0] / 16, 0, p[1] / 16);
                    pose.m_252781_(Axis.f_252436_.m_252961_(be.drawYaw));
                    pose.m_252880_(-p[0] / 16, 0, -p[1] / 16);
                    // Draws the head after the yaw only. The pitch transform below is then added
                    // to the same pose, so the gun turns with the head and also tilts.
                    SupportClient.draw(pose, buffers, RenderType.m_110463_(), part(id, "head"), light, overlay);

                    // pitch about the pivot axis, then recoil along the bore
                    pose.m_252880_(0, p[2] / 16, p[3] / 16);
                    // Translates to the pivot, rotates and translates back, so the gun pitches
                    // about the (y, z) pivot and not the block origin. `drawPitch` is in degrees,
                    // while `drawYaw` above is in radians, as `aim` stores them.
                    pose.m_252781_(Axis.f_252529_.m_252977_(be.drawPitch));
                    pose.m_252880_(0, -p[2] / 16, -p[3] / 16);
                    // FLAME gets no recoil. MG and SHOTGUN kick back after each shot.
                    if (block.line != Turrets.Line.FLAME) {
                        // `kick` falls linearly from 1 at the shot to 0 after RECOIL_TICKS. At 1.5
                        // ticks after `shotAt` it is 0.5, pushing the gun 0.035 blocks along its
                        // local z.
                        float kick = Math.max(0, 1 - (now - be.shotAt) / RECOIL_TICKS);
                        pose.m_252880_(0, 0, kick * RECOIL);
                    }
                    SupportClient.draw(pose, buffers, RenderType.m_110463_(), part(id, "gun"), light, overlay);
                    // Matches the push above. The lamp that follows is drawn in the block's
                    // unrotated frame.
                    pose.m_85849_();
                }
            }

            // the status lamp; the cannon's follows its yaw
            lamp(pose, buffers,
                    block.line == Turrets.Line.CANNON ? TowerClient.cannonLamp(be.drawYaw)
                            : TowerClient.lampAt(block.line, block.mk),
                    be.light(), now);
        }

        /** The status lamp: a small additive diamond at `at`, steady when
         *  ready and pulsing otherwise, with a slight bob. */
        static void lamp(PoseStack pose, MultiBufferSource buffers, float[] at,
                          String state, float now) {
            // `state` must be one of the three keys of LIGHT.
            int rgb = LIGHT.get(state);
            // A non-ready lamp pulses between 0.1 and 1.0 brightness with a period of about 31
            // ticks (2π / 0.2). A ready lamp stays at full brightness.
            float pulse = state.equals("ready") ? 1.0f
                    : 0.55f + 0.45f * Mth.m_14031_(now * 0.2f);
            // `at` is already in block units, unlike the pixel arrays used for wires.
            float cx = at[0], cz = at[2];
            float y = at[1] + 0.03f * Mth.m_14031_(now * 0.08f); // + bob
            // `h` is the distance from the ring to each tip. The diamond is about 0.21 blocks tall
            // and 0.15 wide.
            float r = LAMP_R, h = 0.105000004f;
            // Pulsing scales the colour channels, not the alpha, so a dim lamp stays just as
            // opaque.
            float red = ((rgb >> 16) & 0xff) / 255f * pulse,
                    green = ((rgb >> 8) & 0xff) / 255f * pulse,
                    blue = (rgb & 0xff) / 255f * pulse;

            // The lamp uses its own render type, separate from the model's. Its vertices carry
            // only position and colour.
            com.mojang.blaze3d.vertex.VertexConsumer vc = buffers.m_6299_(
                    net.minecraft.client.renderer.RenderType.m_269166_());
            org.joml.Matrix4f m = pose.m_85850_().m_252922_();
            // The four corners of the ring, 90° apart, at radius LAMP_R around the centre.
            float[][] ring = {{r, 0}, {0, r}, {-r, 0}, {0, -r}};
            for (int i = 0; i < 4; i++) {
                // `(i + 1) % 4` wraps the last side back to the first corner. Each ring side gets
                // an upper and a lower face, 8 faces in all.
                float[] a = ring[i], b = ring[(i + 1) % 4];
                for (int up = 0; up < 2; up++) {
                    // The upper face uses the top tip at full shade and the lower face the bottom
                    // tip at 0.7. Odd sides drop a further 0.85, so the darkest face is at 0.595.
                    float tip = up == 0 ? h : -h;
                    float shade = up == 0 ? 1f : 0.7f;
                    shade *= (i % 2 == 0) ? 1f : 0.85f; // faceted, not flat
                    // Each face is a triangle written as four vertices, with the tip at both the
                    // first and the last.
                    vc.m_252986_(m, cx, y + tip, cz)
                            .m_85950_(red * shade, green * shade, blue * shade, 0.95f)
                            .m_5752_();
                    vc.m_252986_(m, cx + a[0], y, cz + a[1])
                            .m_85950_(red * shade, green * shade, blue * shade, 0.95f)
                            .m_5752_();
                    vc.m_252986_(m, cx + b[0], y, cz + b[1])
                            .m_85950_(red * shade, green * shade, blue * shade, 0.95f)
                            .m_5752_();
                    vc.m_252986_(m, cx, y + tip, cz)
                            .m_85950_(red * shade, green * shade, blue * shade, 0.95f)
                            .m_5752_();
                }
            }
        }

        /** Eases the drawn yaw and pitch toward the tracked target; unpowered
         *  turrets droop to the idle pitch. */
        private static void aim(Turrets.TurretEntity be, Level level, float now, float[] p) {
            // `step` counts the ticks since this turret was last drawn, clamped to 0 to 10. After
            // a long gap, or on the first frame, easing jumps at most ten ticks' worth instead of
            // an unbounded amount.
            float step = Mth.m_14036_(now - be.drawnAt, 0, 10);
            // Records this frame's time for the next call. The state lives on the entity, so each
            // turret eases on its own clock.
            be.drawnAt = now;
            // The defaults keep the current yaw and choose pitch 0 when powered, or a −12° droop
            // when unpowered. A target found below replaces both.
            float yaw = be.drawYaw, pitch = be.powered ? 0 : -12;
            // Only a living entity found by `targetId` is aimed at. A negative id or any other
            // entity leaves the defaults.
            if (be.powered && be.targetId >= 0
                    && level.m_6815_(be.targetId) instanceof net.minecraft.world.entity.LivingEntity t) {
                // Aims from the pivot point, not the block corner. Note that y takes `p[2]`, the
                // pitch pivot height, while x and z take the yaw pivot.
                net.minecraft.world.phys.Vec3 from = net.minecraft.world.phys.Vec3
                        .m_82528_(be.m_58899_()).m_82520_(p[0] / 16f, p[2] / 16f, p[1] / 16f);
                // Aims at 55% of the target's height above its position, and makes the vector
                // relative to the pivot.
                net.minecraft.world.phys.Vec3 at = t.m_20182_()
                        .m_82520_(0, t.m_20206_() * 0.55, 0).m_82546_(from);
                // `Turrets.yaw` gives radians here, which is why the difference below is converted
                // to degrees before wrapping.
                yaw = Turrets.yaw(at.f_82479_, at.f_82481_);
                pitch = Turrets.clampPitch(
                        (float) Math.toDegrees(Turrets.pitch(at.f_82480_,
                                Math.sqrt(at.f_82479_ * at.f_82479_ + at.f_82481_ * at.f_82481_))));
            }
            // Exponential easing that does not depend on frame rate. One tick closes 25% of the
            // gap, and two half-tick frames each close 1 − 0.75^0.5 ≈ 13.4%, together also 25%.
            float k = 1 - (float) Math.pow(0.75, step);
            // Wraps the yaw difference to ±180°, so the head turns the short way. Going from 170°
            // to −170° is a turn of +20°, not −340°. The result is converted back to radians.
            be.drawYaw += Mth.m_14177_((float) Math.toDegrees(yaw - be.drawYaw))
                    * (float) Math.PI / 180f * k;
            // Pitch is eased without wrapping, since the clamped angles never cross ±180°.
            be.drawPitch += (pitch - be.drawPitch) * k;
        }

        /**
         * Answers yes only for the three lines that draw effects past their block. Ordinary
         * turrets answer no.
         */
        @Override
        public boolean m_5932_(Turrets.TurretEntity be) {
            // the tesla, cannon and curse lines draw beyond their block
            return be.m_58900_().m_60734_() instanceof Turrets.TurretBlock b
                    && (b.line == Turrets.Line.TESLA || b.line == Turrets.Line.CANNON
                    || b.line == Turrets.Line.CURSE);
        }
    }

    /**
     * Shows the reach of nearby poles, and of a pole about to be placed, as
     * translucent walls with outlines.
     */
    @Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
    public static final class Reach {
        private Reach() {}

        /**
         * A private buffer source over its own 64 KiB builder. Each batch is submitted with its
         * render type right after it is filled, so these walls do not depend on the level's
         * buffers.
         */
        private static final MultiBufferSource.BufferSource BUFFER =
                MultiBufferSource.m_109898_(new com.mojang.blaze3d.vertex.BufferBuilder(65536));

        /**
         * RGB bytes. Walls and outlines add alpha to them per vertex.
         */
        static final int[] LIVE = {0x6e, 0xdc, 0xf0};    // powered pole
        static final int[] DOWN = {0xff, 0x96, 0x3c};    // unpowered pole
        static final int[] PREVIEW = {0xeb, 0xeb, 0xeb}; // placement preview

        /** Poles farther than this from the camera are not shown. */
        static final double RANGE = 64;
        /** Alpha of the outlines. */
        static final int LINE_ALPHA = 13;
        /** Base alpha of the walls. */
        static final int WALL_ALPHA = 13;
        /**
         * Distance the walls are moved inward from each reach edge, in blocks.
         */
        static final double WALL_INSET = 0.01;

        /** Translucent, double-sided walls that don't write depth. */
        static final class Walls extends RenderType {
            private Walls() {
                super("", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                        0, false, false, () -> {}, () -> {});
            }

            /**
             * Buffer size is 65536, with the same vertex format and quad mode as the outline
             * helpers expect.
             */
            static final RenderType TYPE = RenderType.m_173215_(
                    "eternal_defense_reach_wall",
                    DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    65536, false, true,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173104_).m_110685_(f_110139_)
                            .m_110661_(f_110110_).m_110687_(f_110115_)
                            .m_110691_(false));
        }

        /**
         * Holding the kit or a wire in either hand reveals every seen pole's reach in range, not
         * only those flagged with `showReach`.
         */
        static boolean holding(Player p) {
            for (ItemStack s : new ItemStack[]{p.m_21205_(), p.m_21206_()})
                if (s.m_41720_() instanceof PowerKit.KitItem
                        || s.m_41720_() instanceof PowerPoles.WireItem) return true;
            return false;
        }

        /** Where a held power pole would be placed right now. */
        static BlockPos target(Minecraft mc) {
            // Answers null without a player or a block under the crosshair.
            if (mc.f_91074_ == null
                    || !(mc.f_91077_ instanceof net.minecraft.world.phys.BlockHitResult hit)
                    || hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK)
                return null;
            // Checks the main hand first, then the off hand. The first hand holding a power pole
            // decides the placement.
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack s = mc.f_91074_.m_21120_(hand);
                // Builds a placement context from the hit, so the preview lands where a pole would
                // go, next to the clicked face or in a replaceable block.
                if (s.m_150930_(ObdeVel.POWER_POLE.get().m_5456_()))
                    return new net.minecraft.world.item.context.BlockPlaceContext(
                            mc.f_91074_, hand, s, hit).m_8083_();
            }
            return null;
        }

        @SubscribeEvent
        public static void render(RenderLevelStageEvent e) {
            // Runs once per frame at this stage only. Everything else the event reports is
            // ignored.
            if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;
            // Read once per frame, so every pole in the loop below uses the same answer.
            boolean holding = holding(mc.f_91074_);
            // All geometry below is in world coordinates, made relative to this camera position.
            Vec3 cam = e.getCamera().m_90583_();

            // Gather everything that will be drawn before tessellating.
            List<PowerPoles.PoleEntity> shown = new java.util.ArrayList<>();
            // Uses an explicit iterator so stale entries can be removed during the loop. Removing
            // them straight from the set while a for-each walks it would throw.
            for (var it = PowerPoles.SEEN.iterator(); it.hasNext(); ) {
                BlockPos p = it.next();
                // A position whose block entity is gone, or is no longer a pole, is dropped. The
                // set only ever shrinks here and in `loggedOut`.
                if (!(mc.f_91073_.m_7702_(p) instanceof PowerPoles.PoleEntity pole)) {
                    // forget positions whose pole is gone
                    it.remove();
                    continue;
                }
                // Compares squared distances against RANGE² = 4096, which avoids a square root per
                // pole.
                if (holding || pole.showReach)
                    if (p.m_203193_(cam) < RANGE * RANGE) shown.add(pole);
            }

            BlockPos preview = target(mc);
            // Returns before touching the pose or buffers when there is nothing to draw.
            if (shown.isEmpty() && preview == null) return;

            PoseStack pose = e.getPoseStack();
            // The push here is matched by the pop at the end. The camera translation stays local
            // to this pass.
            pose.m_85836_();
            // Shifts world coordinates by the camera, so vertices can use block positions
            // directly.
            pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

            // the translucent walls
            VertexConsumer walls = BUFFER.m_6299_(Walls.TYPE);
            // Fades poles shown only because the player holds a kit or wire to 75% wall alpha. A
            // pole with `showReach` set draws at full alpha.
            for (PowerPoles.PoleEntity pole : shown)
                wall(walls, pose.m_85850_().m_252922_(), pole.m_58899_(),
                        ground(mc.f_91073_, pole.m_58899_()),
                        pole.live ? LIVE : DOWN, pole.showReach ? 1f : 0.75f);
            // The placement preview is drawn in the neutral PREVIEW colour at 85% alpha.
            if (preview != null)
                wall(walls, pose.m_85850_().m_252922_(), preview,
                        ground(mc.f_91073_, preview), PREVIEW, 0.85f);
            // The walls are submitted before the outline buffer is requested, so the two batches
            // don't interleave in the one builder.
            BUFFER.m_109912_(Walls.TYPE);

            // then the outlines
            VertexConsumer lines = BUFFER.m_6299_(RenderType.m_110504_());
            // Outlines use the same floor and colours as the walls, so each outline traces its
            // wall.
            for (PowerPoles.PoleEntity pole : shown)
                outline(lines, pose.m_85850_(), pole.m_58899_(),
                        ground(mc.f_91073_, pole.m_58899_()),
                        pole.live ? LIVE : DOWN, LINE_ALPHA);
            if (preview != null)
                outline(lines, pose.m_85850_(), preview, ground(mc.f_91073_, preview),
                        PREVIEW, LINE_ALPHA);
            // Submits the lines before the pose is popped. The pop then removes only the camera
            // translation.
            BUFFER.m_109912_(RenderType.m_110504_());
            pose.m_85849_();
        }

        /** Floor of the reach: one block lower when the pole stands on a dynamo. */
        static int ground(Level level, BlockPos pole) {
            // Checks the block entity directly below the pole. Only a `PowerKit.Dynamo` there
            // lowers the floor.
            return level.m_7702_(pole.m_7495_())
                    instanceof PowerKit.Dynamo
                    ? pole.m_123342_() - 1 : pole.m_123342_();
        }

        /** Each reach edge gets two vertical bands, brightest at the floor
         *  and fading toward the bottom and the top of the reach. */
        static void wall(VertexConsumer v, Matrix4f m, BlockPos pole,
                         int floor, int[] rgb, float near) {
            // The reach spans from 4 below the pole (`flank`) to 7 above its base (`top`). For a
            // pole at y = 64 that is 60 to 71, with the floor at 64, or 63 over a dynamo.
            float top = pole.m_123342_() + 6 + 1, flank = pole.m_123342_() - 4;
            // Rounds the scaled alpha. WALL_ALPHA 13 gives peak 13 and tail 4 at full strength, 10
            // and 3 at 0.75, and 11 and 3 at 0.85.
            int peak = Math.round(WALL_ALPHA * near);
            int tail = peak / 3;
            // Each edge is {dx, dz, axis}. An axis of 1 makes the edge run one block along x, and
            // otherwise along z.
            for (int[] edge : PowerPoles.REACH_EDGES) {
                boolean ex = edge[2] == 1;
                // `PowerPoles.inward` gives the sign that moves the wall toward the inside of the
                // reach, scaled here to WALL_INSET.
                double in = PowerPoles.inward(edge) * WALL_INSET;
                // The inset applies only across the edge: to z for an edge along x, and to x for
                // an edge along z.
                float x = (float) (pole.m_123341_() + edge[0] + (ex ? 0 : in));
                float z = (float) (pole.m_123343_() + edge[1] + (ex ? in : 0));
                // The far corner is one block further along the edge's own axis.
                float x1 = ex ? x + 1 : x, z1 = ex ? z : z + 1;
                // Lower band from `flank` up to the floor, fading from `tail` at the bottom to
                // `peak` at the floor.
                quad(v, m, x, z, x1, z1, flank, tail, floor, peak, rgb);
                // Upper band from the floor up to `top`, fading back to `tail`. The floor is
                // therefore the brightest line of the wall.
                quad(v, m, x, z, x1, z1, floor, peak, top, tail, rgb);
            }
        }

        /** One vertical quad, its alpha blending from the low edge to the high one. */
        private static void quad(VertexConsumer v, Matrix4f m, float x, float z, float x1, float z1, float low, int lowAlpha,
                                 float high, int highAlpha, int[] rgb) {
            // Skips empty or inverted bands, such as a lower band that would have zero height.
            if (high <= low) return;
            // The bottom two vertices take `lowAlpha` and the top two `highAlpha`, so the alpha
            // blends along the height.
            v.m_252986_(m, x, low, z).m_6122_(rgb[0], rgb[1], rgb[2], lowAlpha).m_5752_();
            v.m_252986_(m, x1, low, z1).m_6122_(rgb[0], rgb[1], rgb[2], lowAlpha).m_5752_();
            v.m_252986_(m, x1, high, z1).m_6122_(rgb[0], rgb[1], rgb[2], highAlpha).m_5752_();
            v.m_252986_(m, x, high, z).m_6122_(rgb[0], rgb[1], rgb[2], highAlpha).m_5752_();
        }

        /** Outlines the reach edges at floor, bottom and top, plus eight
         *  vertical lines around the pole. */
        static void outline(VertexConsumer v, PoseStack.Pose p, BlockPos pole,
                            int floor, int[] rgb, int bright) {
            // The lines sit 0.02 inside the wall's bottom and top, at floor + 0.02, y − 3.98 and y
            // + 6.98. This keeps them off the block faces there.
            double g = floor + .02, rim = pole.m_123342_() - 4 + .02, peak = pole.m_123342_() + 6 + .98;
            // Each edge gets a floor line at full `bright`, plus bottom and top lines at a third
            // of it (13 / 3 = 4 with integer division).
            for (int[] e : PowerPoles.REACH_EDGES) {
                double x = pole.m_123341_() + e[0], z = pole.m_123343_() + e[1];
                // Steps one block along x or z by the edge's axis, as `wall` does, but with no
                // inset.
                double x1 = x + (e[2] == 1 ? 1 : 0), z1 = z + (e[2] == 1 ? 0 : 1);
                line(v, p, x, g, z, x1, g, z1, rgb, bright);
                // Draws the bottom line at a third of `bright`, the same as the top line below.
                line(v, p, x, rim, z, x1, rim, z1, rgb, bright / 3);
                line(v, p, x, peak, z, x1, peak, z1, rgb, bright / 3);
            }
            // eight vertical lines on a circle around the pole
            double cx = pole.m_123341_() + .5, cz = pole.m_123343_() + .5, r = 8.5;
            // Eight lines at 45° steps on a circle of radius 8.5 around the pole's centre, each
            // from the bottom to the top of the reach.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                double x = cx + Math.cos(a) * r, z = cz + Math.sin(a) * r;
                line(v, p, x, rim, z, x, peak, z, rgb, bright / 3);
            }
        }

        private static void line(VertexConsumer v, PoseStack.Pose p,
                                 double x, double y, double z, double x1, double y1, double z1,
                                 int[] rgb, int alpha) {
            // The line direction, normalized below, is also written as each vertex's normal.
            float nx = (float) (x1 - x), ny = (float) (y1 - y), nz = (float) (z1 - z);
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A zero-length line has no direction to normalize and is skipped to avoid dividing by
            // zero.
            if (len == 0) return;
            // Both ends carry the same colour and unit normal, transformed by the pose's matrix
            // and normal matrix.
            v.m_252986_(p.m_252922_(), (float) x, (float) y, (float) z)
                    .m_6122_(rgb[0], rgb[1], rgb[2], alpha).m_252939_(p.m_252943_(), nx / len, ny / len, nz / len).m_5752_();
            v.m_252986_(p.m_252922_(), (float) x1, (float) y1, (float) z1)
                    .m_6122_(rgb[0], rgb[1], rgb[2], alpha).m_252939_(p.m_252943_(), nx / len, ny / len, nz / len).m_5752_();
        }

        /** Forgets the seen poles when leaving a world. */
        @SubscribeEvent
        public static void loggedOut(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
            // Without clearing, positions from the last world would stay in the set. The render
            // pass would then look them up in the next world.
            PowerPoles.SEEN.clear();
        }
    }

    /**
     * Shows the status of the turret under the crosshair, below the
     * crosshair. Hidden under a screen, with F1, while the fob shows its own
     * line, or when disabled in the client config.
     */
    @Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
    public static final class TurretHud {
        private TurretHud() {}

        /** The turret whose anchor is under the crosshair, if any. */
        static Turrets.TurretEntity looked(Minecraft mc) {
            // Needs a world and a block hit under the crosshair. Otherwise it answers null.
            if (mc.f_91073_ == null || !(mc.f_91077_ instanceof net.minecraft.world.phys.BlockHitResult hit)
                    || hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) return null;
            // The hit position is passed through `DefenseStructures.anchor`. Only a TurretEntity
            // whose block state is still a TurretBlock counts.
            return mc.f_91073_.m_7702_(DefenseStructures.anchor(mc.f_91073_, hit.m_82425_()))
                    instanceof Turrets.TurretEntity be
                    && be.m_58900_().m_60734_() instanceof Turrets.TurretBlock ? be : null;
        }

        @SubscribeEvent
        public static void hud(RenderGuiOverlayEvent.Post e) {
            // Runs after the crosshair layer only, so the text is drawn once per frame, on top of
            // the crosshair.
            if (e.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;
            Minecraft mc = Minecraft.m_91087_();
            // Returns early for hidden GUI, an open screen, or a line from `FobOutlineClient`.
            // This way the fob's line and this one never both show.
            if (mc.f_91066_.f_92062_ || mc.f_91080_ != null || FobOutlineClient.line() != null) return;
            // The client config can turn these look lines off entirely.
            if (!DefenseClientConfig.get(DefenseClientConfig.LOOK_LINES)) return;
            Turrets.TurretEntity be = looked(mc);
            if (be == null) return;

            // status text with a swatch in the lamp colour
            Component text = be.status(be.loadedShown);
            GuiGraphics g = e.getGuiGraphics();
            net.minecraft.client.gui.Font font = mc.f_91062_;
            int w = e.getWindow().m_85445_(), h = e.getWindow().m_85446_();
            // The text width plus 9 px leaves room for the swatch, capped at the screen width less
            // 20. For a 480-wide screen and 100 px of text, tw = 109.
            int tw = Math.min(font.m_92852_(text) + 9, w - 20);
            // Centres the block and then adds the configured x offset. With the numbers above and
            // no offset, x = (480 − 109) / 2 = 185.
            int x = (w - tw) / 2 + DefenseClientConfig.at(DefenseClientConfig.LOOK_X);
            // below the crosshair, offset by the client config
            int y = h / 2 + 14 + DefenseClientConfig.at(DefenseClientConfig.LOOK_Y);
            // The backdrop extends 4 px left and right, 3 above and 11 below the text's top.
            g.m_280509_(x - 4, y - 3, x + tw + 4, y + 11, 0xa0101820);
            // A 5×5 swatch in the turret's lamp colour, using the same state string as the lamp in
            // the world.
            g.m_280509_(x, y + 1, x + 5, y + 6, PowerClient.argb(be.light()));
            // The text starts after the swatch and is limited to the remaining tw − 9 px.
            Ui.text(g, font, text, x + 9, y, 0xffedf5f8, tw - 9);
        }
    }

    // ---------- turret screen ----------

    static final class TurretScreen extends AbstractContainerScreen<Turrets.TurretMenu> {
        /**
         * The panel size is 176×232. Setting it in the constructor lets the superclass centre the
         * screen and place the slots from it.
         */
        static final int W = 176, H = 232;
        /** The status card, below the panel header. */
        static final int CARD_Y = 32, CARD_H = 70;

        TurretScreen(Turrets.TurretMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.f_97726_ = W;
            this.f_97727_ = H;
        }

        /**
         * Rebuilds the lamp state from the menu's data slots: powered is 1 or 0, plus the loaded
         * count. The result keys LIGHT and the translation keys below.
         */
        private String light() {
            return Turrets.lightOf(f_97732_.powered.m_6501_() == 1, f_97732_.loaded.m_6501_());
        }

        /**
         * A one-item stack of the line's ammo, used for its name and for the ghost icons.
         */
        private ItemStack ammo() {
            return new ItemStack(Turrets.ammo(f_97732_.line));
        }

        @Override
        protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
            // `s` supplies the static range and stress figures for this line and mark.
            Turrets.Stats s = Turrets.stats(f_97732_.line, f_97732_.mk);
            String light = light();
            int accent = PowerClient.argb(light);
            int loaded = f_97732_.loaded.m_6501_();
            // The card sits 8 px in from the panel's left edge and CARD_Y below its top.
            int x = f_97735_ + 8, y = f_97736_ + CARD_Y;
            Ui.panel(g, f_97735_, f_97736_, W, H);
            // lines with several marks show the mark in the subtitle
            Ui.header(g, f_96547_, f_97735_, f_97736_, W, f_96539_, f_97732_.line.marks > 1
                    ? Ui.t("turret.screen.subtitle", f_97732_.mk)
                    : Ui.t("turret.screen.subtitle_single"));

            // the state card
            Ui.card(g, x, y, W - 16, CARD_H, accent);
            // Any state other than "ready" or "empty" draws the cross icon.
            switch (light) {
                case "ready" -> Ui.check(g, x + 8, y + 6, accent);
                case "empty" -> Ui.alert(g, x + 9, y + 5, accent);
                default -> Ui.cross(g, x + 8, y + 6, accent);
            }
            Ui.text(g, f_96547_, Ui.t("turret.screen." + light), x + 18, y + 5, accent, W - 38);

            Ui.text(g, f_96547_, Ui.t("turret.screen.loaded"), x + 8, y + 17, 0xffedf5f8, 90);
            // Formats the loaded count with grouping commas in the root locale, such as "1,280".
            // The text is cyan while loaded and orange at zero.
            Ui.right(g, f_96547_, Component.m_237113_(String.format(java.util.Locale.ROOT,
                    "%,d", loaded)), x + 154, y + 17, loaded > 0 ? 0xff5ae2df : 0xffffa36c);
            // The bar is full at 256 items' worth of rounds. With `perItem` 10, a count of 1,280
            // fills half of it.
            Ui.bar(g, x + 8, y + 28, W - 30, 5,
                    (float) loaded / (256 * Turrets.perItem(f_97732_.line)),
                    loaded > 0 ? 0xff2f8d8c : 0xffffa36c);

            Ui.text(g, f_96547_, Ui.t("turret.screen.range"), x + 8, y + 38, 0xff9fb3bc, 80);
            Ui.right(g, f_96547_, Ui.t("turret.screen.blocks", s.range()),
                    x + 154, y + 38, 0xffedf5f8);
            Ui.text(g, f_96547_, Ui.t("turret.screen.stress"), x + 8, y + 48, 0xff9fb3bc, 80);
            Ui.right(g, f_96547_, Ui.t("turret.screen.per_rpm", s.stress()),
                    x + 154, y + 48, 0xffedf5f8);
            // speed and rpm while powered
            boolean on = f_97732_.powered.m_6501_() == 1;
            Ui.text(g, f_96547_, Ui.t("turret.screen.speed"), x + 8, y + 58, 0xff9fb3bc, 80);
            // Shows speed and rpm from the menu's data slots only while powered. Otherwise it
            // shows the off text in orange.
            Ui.right(g, f_96547_, on
                            ? Ui.t("turret.screen.speed_value",
                                    f_97732_.speed.m_6501_(), f_97732_.rpm.m_6501_())
                            : Ui.t("turret.screen.speed_off"),
                    x + 154, y + 58, on ? 0xffedf5f8 : 0xffffa36c);

            // four ammo slots, with a ghost item in the empty ones
            Ui.text(g, f_96547_, Ui.t("turret.screen.ammo", ammo().m_41786_(),
                    Turrets.perItem(f_97732_.line)), f_97735_ + 8, f_97736_ + 118 - 11,
                    0xff9fb3bc, 160);
            // Four 18-px slots starting 53 px in, spanning x 53 to 125 of the 176-px panel.
            for (int i = 0; i < 4; i++) {
                // These positions must match the slot positions set by `TurretMenu`, or the frames
                // won't surround the real slots.
                int sx = f_97735_ + 53 + i * 18, sy = f_97736_ + 118;
                Ui.slot(g, sx - 1, sy - 1, 0xffc9a24b);
                // A slot whose stack is empty shows a ghost of the expected ammo.
                if (f_97732_.m_38853_(i).m_7993_().m_41619_())
                    Ui.ghost(g, ammo(), sx, sy);
            }
            // The inventory label and grid sit below the ammo row, at y 138 and 149.
            Ui.text(g, f_96547_, f_169604_, f_97735_ + 8, f_97736_ + 150 - 12, 0xff9fb3bc, 160);
            Ui.inventory(g, f_97735_ + 7, f_97736_ + 150 - 1);
        }

        /**
         * Overridden with an empty body, replacing the superclass's version. All text is drawn in
         * the background method above.
         */
        @Override
        protected void m_280003_(GuiGraphics g, int mx, int my) {
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            // Draws the backdrop first, then the panel, slots and items through super, then the
            // hovered item's tooltip.
            m_280273_(g);
            super.m_88315_(g, mx, my, partial);
            m_280072_(g, mx, my);
            // The card's tooltip shows only when the pointer is over no slot. The slot tip shows
            // for an item-handler slot where `m_6657_` answers false.
            if (f_97734_ == null
                    && Ui.inside(mx, my, f_97735_ + 8, f_97736_ + CARD_Y, W - 16, CARD_H))
                g.m_280245_(f_96547_, f_96547_.m_92923_(
                        Ui.t("turret.screen.tip", 8, PowerKit.percent(0.8f),
                                8, PowerKit.percent(1.2f), 256),
                        180), mx, my);
            else if (f_97734_ instanceof SlotItemHandler && !f_97734_.m_6657_())
                g.m_280245_(f_96547_, f_96547_.m_92923_(Ui.t("turret.screen.slot_tip", ammo().m_41786_()), 180), mx, my);
        }
    }

    // ---------- deployment depot screen ----------
    //
    // A scrolling product list with prices, the coin balance and a buy
    // button.

    static final class DepotScreen extends AbstractContainerScreen<DefenseDepot.DepotMenu> {

        /**
         * Both dimensions are in px, like the row, bar and list constants that follow.
         */
        static final int W = 308, H = 240;
        /** Row height, scrollbar width and list top, in px. */
        static final int ROW = 26, BAR = 6, LIST_Y = 38;
        /**
         * At most six product rows exist. Scrolling reuses them instead of adding more.
         */
        static final int VISIBLE = 6;

        /**
         * `selected` is an index into `DefenseDepot.PRODUCTS`, not a row number. Buying sends it
         * unchanged.
         */
        private int selected;
        /**
         * `scroll` is the product index shown in the first row. `lastSerial` at −1 means no serial
         * has been seen yet.
         */
        private int scroll, lastSerial = -1;
        /**
         * True only between a press on the scrollbar and its release. While it holds, dragging
         * scrolls and row tooltips are hidden.
         */
        private boolean dragging;
        /**
         * Time in milliseconds at which the current `feedback` was set. It drives the four-second
         * display.
         */
        private long shownAt;
        /**
         * Starts empty, so nothing shows until a purchase result arrives.
         */
        private Component feedback = Component.m_237119_();
        /**
         * Holds the product-row buttons in screen order. `rows.get(i)` shows product `scroll + i`.
         */
        private final java.util.List<Ui.UiButton> rows = new java.util.ArrayList<>();
        private Ui.UiButton buyButton;

        DepotScreen(DefenseDepot.DepotMenu menu, Inventory inv, Component title) {
            super(menu, inv, title);
            this.f_97726_ = W;
            this.f_97727_ = H;
        }

        private static java.util.List<DefenseDepot.Product> products() {
            return DefenseDepot.PRODUCTS;
        }

        /**
         * Runs on open and again on resize, so every widget is rebuilt against the new panel
         * position.
         */
        @Override
        protected void m_7856_() {
            super.m_7856_();
            // rebuild all widgets
            this.m_169413_();
            // Cleared together with the screen's widgets, so no stale row stays in the list after
            // a resize.
            rows.clear();
            // Keeps an existing scroll offset within range if the list became shorter.
            scroll = Math.min(scroll, maxScroll());
            // close button in the header
            m_142416_(new Ui.UiButton(f_97735_ + W - 17 - 13, f_97736_ + 4, 22, 18,
                    Component.m_237113_("X"), Ui.Look.NORMAL, b -> m_7379_()));
            // With fewer than six products, only that many rows are made.
            for (int i = 0; i < Math.min(VISIBLE, products().size()); i++) {
                // Captures a final copy of `i` for the lambdas. The click and paint handlers add
                // the current `scroll` at run time, so scrolling shows new products without
                // rebuilding rows.
                int slot = i;
                Ui.UiButton row = new Ui.UiButton(f_97735_ + 12, f_97736_ + LIST_Y + i * ROW,
                        rowWidth(), ROW - 2, Component.m_237119_(), Ui.Look.ROW,
                        b -> {
                            // Selects the product under this row at the moment of the click, not
                            // at creation.
                            selected = scroll + slot;
                        });
                // Row painting is left to `paintProduct`, and `noLabel()` suppresses the button's
                // own text.
                row.painter((g, self, hover) -> paintProduct(g, self, scroll + slot)).noLabel();
                rows.add(m_142416_(row));
            }
            // The buy button sits in the bottom-right corner. Its enabled state is set every frame
            // in the render method.
            buyButton = m_142416_(new Ui.UiButton(f_97735_ + W - 12 - 140, f_97736_ + H - 30,
                    140, 20, Ui.t("depot.buy"), Ui.Look.PRIMARY, b -> buy()));
        }

        /**
         * Sends `selected` as the button id for this menu's container id. The server side is left
         * to decide the purchase.
         */
        private void buy() {
            if (f_96541_ != null && f_96541_.f_91072_ != null)
                f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, selected);
        }

        /**
         * With 10 products, scroll runs from 0 to 4. Six or fewer gives 0 and no scrollbar.
         */
        private int maxScroll() {
            return Math.max(0, products().size() - VISIBLE);
        }

        /** Rows narrow to leave room for the scrollbar when the list scrolls. */
        private int rowWidth() {
            // Rows are 284 px wide, or 274 when a scrollbar is present.
            return (W - 24) - (maxScroll() > 0 ? 10 : 0);
        }

        private int barX() {
            return f_97735_ + W - 12 - BAR;
        }

        /**
         * Six rows of 26 px, less the 2-px gap after the last, give a 154-px track.
         */
        private int trackH() {
            return VISIBLE * ROW - 2;
        }

        /**
         * The thumb is sized by the visible fraction of the list, with a minimum of 12 px. 10
         * products give 154 × 6 / 10 = 92 px, and 100 products hit the minimum.
         */
        private int thumbH() {
            return Math.max(12, trackH() * VISIBLE / Math.max(VISIBLE, products().size()));
        }

        /**
         * Maps the pointer so the thumb's centre follows it. With 10 products, room = 62 and max =
         * 4, a pointer 46 + 31 px below the list top gives round(31 × 4 / 62) = 2.
         */
        private void scrollTo(double my) {
            int room = trackH() - thumbH();
            scroll = room <= 0 ? 0 : Math.max(0, Math.min(maxScroll(),
                    (int) Math.round((my - f_97736_ - LIST_Y - thumbH() / 2.0)
                            * maxScroll() / room)));
        }

        /**
         * Answers yes if `m_7500_` holds for the player, or if the menu's coin count covers the
         * price.
         */
        private boolean affordable(DefenseDepot.Product p) {
            return f_96541_.f_91074_.m_7500_()
                    || f_97732_.coins.m_6501_() >= p.price();
        }

        /**
         * Makes a fresh stack of the product's item and count for icons, names and tooltips.
         */
        private ItemStack stack(DefenseDepot.Product p) {
            return new ItemStack(p.item().get(), p.count());
        }

        /** Paints one product row: item, name, first tooltip line and price. */
        private void paintProduct(GuiGraphics g, Ui.UiButton row, int index) {
            // `index` must be below the product count. The render method hides rows past the end,
            // so their painter is not reached.
            DefenseDepot.Product p = products().get(index);
            ItemStack stack = stack(p);
            boolean ok = affordable(p);
            g.m_280480_(stack, row.m_252754_() + 6, row.m_252907_() + 4);
            g.m_280370_(f_96547_, stack, row.m_252754_() + 6, row.m_252907_() + 4);
            // The tooltip list is computed only to borrow its second line as a subtitle.
            java.util.List<Component> tip = m_280152_(f_96541_, stack);
            Ui.text(g, f_96547_, stack.m_41786_(), row.m_252754_() + 28, row.m_252907_() + 4,
                    ok ? 0xffedf5f8 : 0xff9fb3bc, row.m_5711_() - 100);
            // Products whose tooltip has only a name get no subtitle line.
            if (tip.size() > 1)
                Ui.text(g, f_96547_, tip.get(1), row.m_252754_() + 28, row.m_252907_() + 14,
                        0xff9fb3bc, row.m_5711_() - 100);

            // The coin icon and price are right-aligned in the row. The name width of `row width −
            // 100` leaves room for them.
            g.m_280480_(new ItemStack(ObdeVel.AMMO_COIN.get()),
                    row.m_252754_() + row.m_5711_() - 22, row.m_252907_() + 4);
            Ui.right(g, f_96547_, Ui.t("exchange.cost", p.price()),
                    row.m_252754_() + row.m_5711_() - 24, row.m_252907_() + 8,
                    ok ? 0xff5ae2df : 0xffffa36c);
        }

        /**
         * Draws only the static panel, header and balance line. Rows, the buy button and the
         * scrollbar are drawn by widgets or in the render method.
         */
        @Override
        protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
            Ui.panel(g, f_97735_, f_97736_, W, H);
            Ui.header(g, f_96547_, f_97735_, f_97736_, W, Ui.t("depot.title"),
                    Ui.t("depot.subtitle"));
            g.m_280480_(new ItemStack(ObdeVel.AMMO_COIN.get()), f_97735_ + 14, f_97736_ + H - 30);
            Ui.text(g, f_96547_, Ui.t("depot.balance", f_97732_.coins.m_6501_()),
                    f_97735_ + 34, f_97736_ + H - 26, 0xff5ae2df, 140);
        }

        @Override
        protected void m_280003_(GuiGraphics g, int mx, int my) {}

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
            // The server bumps `serial` with each purchase result. A change means a new result to
            // show.
            int serial = f_97732_.serial.m_6501_();
            // On the first frame, the current serial is only recorded. This way an earlier result
            // isn't shown again when the screen opens.
            if (lastSerial < 0) lastSerial = serial;
            // Takes the result code from the menu and turns it into text. The four-second timer
            // restarts here.
            if (serial != lastSerial) {
                lastSerial = serial;
                shownAt = Util.m_137550_();
                feedback = DefenseDepot.result(f_97732_.result.m_6501_());
            }
            // Rows past the end of the list are hidden, and the row holding the selected product
            // is highlighted.
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).f_93624_ = scroll + i < products().size();
                rows.get(i).selected = scroll + i == selected;
            }
            // Clamps `selected` to the last product for the affordability check. With an empty
            // product list this index would be −1.
            DefenseDepot.Product product = products().get(Math.min(selected, products().size() - 1));
            // Affordability decides both the button's enabled state and its warning look, which
            // are always opposite.
            buyButton.f_93623_ = affordable(product);
            buyButton.warning = !buyButton.f_93623_;

            super.m_88315_(g, mx, my, partial);

            // The scrollbar and the "first–last of total" line appear only when the list scrolls.
            if (maxScroll() > 0) {
                // Places the thumb in proportion to the scroll. With room 62 and scroll 2 of 4,
                // the thumb starts 31 px down the track.
                int x = barX(), y = f_97736_ + LIST_Y, ty = y + (trackH() - thumbH()) * scroll / maxScroll();
                g.m_280509_(x, y, x + BAR, y + trackH(), 0xff354c59);
                g.m_280509_(x + 1, ty, x + BAR - 1, ty + thumbH(),
                        dragging || Ui.inside(mx, my, x - 1, y, BAR + 2, trackH()) ? 0xff5ae2df : 0xff9fb3bc);
                Ui.text(g, f_96547_, Ui.t("depot.scroll",
                        scroll + 1, Math.min(products().size(), scroll + VISIBLE), products().size()),
                        f_97735_ + 14, f_97736_ + LIST_Y + VISIBLE * ROW + 2, 0xff9fb3bc, W - 28);
            }
            // the purchase result shows for four seconds
            if (!feedback.getString().isEmpty() && Util.m_137550_() - shownAt < 4000L)
                Ui.text(g, f_96547_, feedback, f_97735_ + 14, f_97736_ + H - 12,
                        f_97732_.result.m_6501_() == 1 ? 0xff5ae2df : 0xffffa36c, W - 28);
            // Row tooltips are hidden while dragging the scrollbar. The first visible hovered row
            // wins.
            if (!dragging)
                for (int i = 0; i < rows.size(); i++) {
                    Ui.UiButton row = rows.get(i);
                    // Tests each row's visibility and `m_274382_` before showing the tooltip for
                    // product `scroll + i`.
                    if (row.f_93624_ && row.m_274382_()) {
                        g.m_280677_(f_96547_, m_280152_(f_96541_, stack(products().get(scroll + i))), Optional.empty(), mx, my);
                        break;
                    }
                }
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Only a left click in the track, widened by 1 px each side, starts a drag. The thumb
            // jumps straight to the pointer.
            if (button == 0 && maxScroll() > 0 && Ui.inside(mx, my, barX() - 1, f_97736_ + LIST_Y, BAR + 2, trackH())) {
                dragging = true;
                scrollTo(my);
                return true;
            }
            return super.m_6375_(mx, my, button);
        }

        @Override
        public boolean m_6050_(double mx, double my, double amount) {
            if (maxScroll() > 0 && Ui.inside(mx, my, f_97735_ + 12, f_97736_ + LIST_Y, W - 24, VISIBLE * ROW)) {
                // Moves one row per wheel event whatever the amount. Positive amounts scroll
                // toward the top, clamped to 0 to `maxScroll()`.
                scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(amount)));
                return true;
            }
            return super.m_6050_(mx, my, amount);
        }

        @Override
        public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
            // Once a drag has started, the pointer's y keeps driving the scroll even outside the
            // track.
            if (dragging) {
                scrollTo(my);
                return true;
            }
            return super.m_7979_(mx, my, button, dx, dy);
        }

        @Override
        public boolean m_6348_(double mx, double my, int button) {
            // Swallows the release that ends a drag, so no widget under the pointer takes it as a
            // click.
            if (dragging) {
                dragging = false;
                return true;
            }
            return super.m_6348_(mx, my, button);
        }
    }

}
