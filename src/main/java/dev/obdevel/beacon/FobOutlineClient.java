/*
 * Draws, on the client, the FOB zones and the beacon placement preview that the server sends.
 * receive() replaces the shared static state (zones, preview, previewSections) and loggedOut()
 * clears it. Each frame, render() draws every zone as a block box or a section outline while in
 * the overworld. While the beacon is held, it also draws the preview's sections, a two-block frame
 * at the target spot coloured by colour(), and a faint ghost model. hud() shows line()'s text
 * under the crosshair. Lines and the ghost share one buffer, which is flushed after each batch.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws FOB zones in the overworld and, while the beacon is held, the
 * server's placement preview, a ghost of the beacon and a look line under
 * the crosshair.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class FobOutlineClient {

    private FobOutlineClient() {}

    /** A FOB zone as shown: its marked sections plus where its ground sits. */
    record Zone(long id, String name, String state, Set<Long> sections, int ground, int[] box) {}

    /**
     * Replaced as a whole by an immutable copy in receive(), so render() never iterates a list
     * that is only partly filled.
     */
    static List<Zone> zones = List.of();
    /**
     * Null when the server sent no preview; an empty "problem" string in it means the spot is
     * acceptable.
     */
    static CompoundTag preview;

    /**
     * One buffer of 1 << 18 (262144) capacity serves both the line batch and the ghost batch, and
     * each batch is ended right after it is filled.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(new BufferBuilder(1 << 18));

    /**
     * Colours are 0–255 RGB triples: OLIVE for idle zones or when there is no preview, and GOOD or
     * BAD for a preview without or with a problem.
     */
    static final int[] OLIVE = {0x9C, 0xC2, 0x6A};
    static final int[] GOOD = {0x6E, 0xE6, 0x78};
    static final int[] BAD = {0xFF, 0x96, 0x3C};

    /**
     * Reads the "zones" list, taking id, name, state, section keys, ground Y and an optional
     * six-int box from each entry; a missing box becomes null, and render() then falls back to the
     * section outline.
     */
    static void receive(CompoundTag data) {
        List<Zone> read = new ArrayList<>();
        // 10 is the compound tag type
        for (Tag tag : data.m_128437_("zones", 10)) {
            CompoundTag zone = (CompoundTag) tag;
            read.add(new Zone(zone.m_128454_("id"), zone.m_128461_("name"), zone.m_128461_("state"),
                    set(zone.m_128467_("sections")), zone.m_128451_("ground"),
                    (zone.m_128441_("box") ? zone.m_128465_("box") : null)));
        }
        zones = List.copyOf(read);
        preview = data.m_128441_("preview") ? data.m_128469_("preview") : null;
        // Set together with preview, so previewSections is empty whenever preview is null.
        previewSections = preview == null ? Set.of() : set(preview.m_128467_("sections"));
    }

    /** Sections of the previewed zone, or empty. */
    static Set<Long> previewSections = Set.of();

    /**
     * Copies the keys into a HashSet so outline() can test neighbours with contains(); duplicate
     * keys collapse to one.
     */
    private static Set<Long> set(long[] ids) {
        Set<Long> out = new HashSet<>();
        for (long id : ids) out.add(id);
        return out;
    }

    /**
     * Clears all three fields so nothing received on the previous connection is drawn after
     * logging out.
     */
    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        zones = List.of();
        preview = null;
        previewSections = Set.of();
    }

    static boolean overworld() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91073_.m_46472_() == Level.f_46428_;
    }

    static boolean holding() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && FobOutline.holds(mc.f_91074_);
    }

    /** Where the held beacon would be placed, or null when no block is targeted. */
    static BlockPos target() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) return null;
        InteractionHand from = mc.f_91074_.m_21205_().m_150930_(ObdeVel.FOB_BEACON_ITEM.get())
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        return new BlockPlaceContext(mc.f_91074_, from, mc.f_91074_.m_21120_(from), hit).m_8083_();
    }

    /**
     * A missing preview counts as not good, and so does a non-empty problem.
     */
    static boolean previewGood() {
        return preview != null && preview.m_128461_("problem").isEmpty();
    }

    /** Whether the placement guard blocks the beacon at this spot. */
    static boolean blocked(BlockPos at) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || at == null) {
            return false;
        }
        BlockState held = ObdeVel.FOB_BEACON.get().m_49966_()
                .m_61124_(FobBlocks.FACING, mc.f_91074_.m_6350_().m_122424_());
        return PlacementGuard.blocked(mc.f_91073_, at, held, mc.f_91074_);
    }

    /** The player cannot place the beacon here, whichever way. */
    static boolean refused(BlockPos at) {
        // The server's problem counts only when the preview's packed position equals this spot's
        // BlockPos long.
        return blocked(at) || (preview != null
                && preview.m_128454_("pos") == at.m_121878_()
                && !preview.m_128461_("problem").isEmpty());
    }

    /**
     * Priority is local guard first, then the server preview. For example, an unblocked spot with
     * a preview whose problem is "max" gets BAD.
     */
    static int[] colour(BlockPos target) {
        return blocked(target) ? PlacementGuard.RED : preview == null ? OLIVE : previewGood() ? GOOD : BAD;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !overworld()) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean hold = holding();
        // Skips all drawing when there are no zones and no beacon is held.
        if (zones.isEmpty() && !hold) return;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        // Translating by minus the camera position lets every later call use world coordinates.
        // The push is popped at the end of render().
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

        // Level time plus the partial tick, so the sweep and drift animations move smoothly
        // between ticks.
        double time = mc.f_91073_.m_46467_() + event.getPartialTick();
        VertexConsumer lines = BUFFER.m_6299_(RenderType.m_110504_());
        for (Zone zone : zones) {
            if (zone.box() != null && zone.box().length == 6) {
                // Zones are drawn at alpha 110 while the beacon is held, instead of 150, so the
                // preview at 210 stands out.
                box(lines, pose.m_85850_(), zone.box(), OLIVE, time, hold ? 110 : 150, zone.ground());
            } else {
                outline(lines, pose.m_85850_(), zone.sections(), OLIVE, time, hold ? 110 : 150, zone.ground());
            }
        }
        BlockPos target = hold ? target() : null;
        // The preview's ground line sits at the target's Y, or at the player's floored feet Y when
        // no block is targeted.
        if (hold && preview != null && !previewSections.isEmpty()) {
            outline(lines, pose.m_85850_(), previewSections,
                    previewGood() ? GOOD : BAD, time, 210,
                    target != null ? target.m_123342_() : (int) Math.floor(mc.f_91074_.m_20186_()));
        }
        if (target != null) {
            int[] place = colour(target);
            // The frame is one block wide and two tall, grown by 0.002 so its edges sit just
            // outside the block faces.
            LevelRenderer.m_109646_(pose, lines, new AABB(target.m_123341_(), target.m_123342_(), target.m_123343_(),
                    target.m_123341_() + 1, target.m_123342_() + 2, target.m_123343_() + 1).m_82400_(0.002),
                    place[0] / 255f, place[1] / 255f, place[2] / 255f, 0.9f);
        }
        // The lines must be ended before ghost() opens a translucent batch on the same buffer.
        BUFFER.m_109912_(RenderType.m_110504_());

        if (target != null) {
            ghost(pose, target, mc);
        }
        pose.m_85849_();
    }

    /**
     * Outlines the open faces of a set of sections, with drifting grid lines,
     * a scan line and a marked ground line.
     */
    static void outline(VertexConsumer lines, PoseStack.Pose pose, Set<Long> sections, int[] rgb, double time, int alpha, int ground) {
        if (sections.isEmpty()) return;
        // Finds the vertical span of all sections for the sweep. For example, sections at section
        // Y 4 and 5 give 64 to 96; at time 300 the sweep sits at 64 + (36 % 32) = 68.
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (long key : sections) {
            lowest = Math.min(lowest, SectionPos.m_123225_(key));
            highest = Math.max(highest, SectionPos.m_123225_(key));
        }
        double bottom = lowest * 16;
        double top = (highest + 1) * 16;
        double sweep = bottom + (time * 0.12) % (top - bottom);
        // The offset cycles through 0–4 blocks, matching the 4-block grid spacing, so the grid
        // appears to slide.
        double drift = (time * 0.025) % 4;

        for (long key : sections) {
            int sx = SectionPos.m_123213_(key);
            int sy = SectionPos.m_123225_(key);
            int sz = SectionPos.m_123230_(key);
            double x0 = sx * 16;
            double y0 = sy * 16;
            double z0 = sz * 16;
            double x1 = x0 + 16;
            double y1 = y0 + 16;
            double z1 = z0 + 16;

            // The order is north (z−1), east (x+1), south (z+1), west (x−1), matching walls by
            // index. Only faces with no marked neighbour are drawn, so adjacent sections merge
            // into one hull.
            boolean[] open = {
                    !sections.contains(SectionPos.m_123209_(sx, sy, sz - 1)),
                    !sections.contains(SectionPos.m_123209_(sx + 1, sy, sz)),
                    !sections.contains(SectionPos.m_123209_(sx, sy, sz + 1)),
                    !sections.contains(SectionPos.m_123209_(sx - 1, sy, sz))};
            // Each wall holds its start x, z and its end x, z, running around the section.
            double[][] walls = {{x0, z0, x1, z0}, {x1, z0, x1, z1}, {x1, z1, x0, z1}, {x0, z1, x0, z0}};
            for (int side = 0; side < 4; side++) {
                if (!open[side]) continue;
                double[] p = walls[side];
                line(lines, pose, p[0], y0, p[1], p[2], y0, p[3], rgb, alpha);
                line(lines, pose, p[0], y1, p[1], p[2], y1, p[3], rgb, alpha);
                line(lines, pose, p[0], y0, p[1], p[0], y1, p[1], rgb, alpha);
                line(lines, pose, p[2], y0, p[3], p[2], y1, p[3], rgb, alpha);
                // With a drift of 1.5, the faint vertical lines fall at 1.5, 5.5, 9.5 and 13.5
                // along the wall.
                for (double along = drift; along < 16; along += 4) {
                    double px = p[0] + (p[2] - p[0]) * along / 16;
                    double pz = p[1] + (p[3] - p[1]) * along / 16;
                    line(lines, pose, px, y0, pz, px, y1, pz, rgb, alpha / 3);
                }
                for (double height = y0 + drift; height < y1; height += 4) {
                    line(lines, pose, p[0], height, p[1], p[2], height, p[3], rgb, alpha / 3);
                }
                // The sweep is drawn only on walls of the section whose height range contains it.
                if (sweep >= y0 && sweep < y1) {
                    line(lines, pose, p[0], sweep, p[1], p[2], sweep, p[3], rgb, Math.min(255, alpha + 40));
                }
                if (ground >= y0 && ground < y1) {
                    line(lines, pose, p[0], ground, p[1], p[2], ground, p[3], rgb, 255);
                    // The ticks point into the zone: the east wall (side 1) steps −x, the west
                    // wall +x, the north wall +z and the south wall −z. There are 17 ticks, one
                    // per block edge.
                    double inX = side == 1 ? -0.35 : side == 3 ? 0.35 : 0;
                    double inZ = side == 0 ? 0.35 : side == 2 ? -0.35 : 0;
                    for (int along = 0; along <= 16; along++) {
                        double px = p[0] + (p[2] - p[0]) * along / 16;
                        double pz = p[1] + (p[3] - p[1]) * along / 16;
                        line(lines, pose, px, ground, pz, px + inX, ground, pz + inZ, rgb, 230);
                    }
                }
            }
            // Top and bottom caps are drawn only where no section is marked above or below, at
            // half alpha.
            if (!sections.contains(SectionPos.m_123209_(sx, sy + 1, sz))) {
                square(lines, pose, x0, y1, z0, x1, z1, rgb, alpha / 2);
            }
            if (!sections.contains(SectionPos.m_123209_(sx, sy - 1, sz))) {
                square(lines, pose, x0, y0, z0, x1, z1, rgb, alpha / 2);
            }
        }
    }

    /**
     * Outlines a block box given as min and max corners, with drifting grid
     * lines, a scan line and a marked ground line.
     */
    static void box(VertexConsumer lines, PoseStack.Pose pose, int[] region, int[] rgb, double time, int alpha, int ground) {
        // The region holds inclusive block corners, so the max gets +1. For example, 0,60,0,4,62,4
        // spans x 0–5, y 60–63 and z 0–5.
        double x0 = region[0];
        double y0 = region[1];
        double z0 = region[2];
        double x1 = region[3] + 1;
        double y1 = region[4] + 1;
        double z1 = region[5] + 1;
        // Sweeps at half the outline's speed, with a 3-block grid whose drift cycles through 0–3.
        double sweep = y0 + (time * 0.06) % (y1 - y0);
        double drift = (time * 0.025) % 3;
        double[][] walls = {{x0, z0, x1, z0}, {x1, z0, x1, z1}, {x1, z1, x0, z1}, {x0, z1, x0, z0}};
        for (int side = 0; side < 4; side++) {
            double[] p = walls[side];
            // Walls are axis-aligned, so the larger of the two deltas is the wall's length.
            double length = Math.max(Math.abs(p[2] - p[0]), Math.abs(p[3] - p[1]));
            line(lines, pose, p[0], y0, p[1], p[2], y0, p[3], rgb, alpha);
            line(lines, pose, p[0], y1, p[1], p[2], y1, p[3], rgb, alpha);
            // Only each wall's starting vertical edge is drawn; since every corner starts exactly
            // one wall, each of the four edges appears once.
            line(lines, pose, p[0], y0, p[1], p[0], y1, p[1], rgb, alpha);
            for (double along = drift; along < length; along += 3) {
                double px = p[0] + (p[2] - p[0]) * along / length;
                double pz = p[1] + (p[3] - p[1]) * along / length;
                line(lines, pose, px, y0, pz, px, y1, pz, rgb, alpha / 3);
            }
            for (double height = y0 + drift; height < y1; height += 3) {
                line(lines, pose, p[0], height, p[1], p[2], height, p[3], rgb, alpha / 3);
            }
            line(lines, pose, p[0], sweep, p[1], p[2], sweep, p[3], rgb, Math.min(255, alpha + 40));
            if (ground >= y0 && ground < y1) {
                line(lines, pose, p[0], ground, p[1], p[2], ground, p[3], rgb, 255);
            }
        }
    }

    private static void square(VertexConsumer lines, PoseStack.Pose pose, double x0, double y, double z0, double x1, double z1, int[] rgb, int alpha) {
        line(lines, pose, x0, y, z0, x1, y, z0, rgb, alpha);
        line(lines, pose, x1, y, z0, x1, y, z1, rgb, alpha);
        line(lines, pose, x1, y, z1, x0, y, z1, rgb, alpha);
        line(lines, pose, x0, y, z1, x0, y, z0, rgb, alpha);
    }

    /**
     * Emits two vertices whose normal is the unit direction, which the line render type reads. A
     * zero-length segment returns early rather than dividing by zero.
     */
    private static void line(VertexConsumer lines, PoseStack.Pose pose, double x1, double y1, double z1, double x2, double y2, double z2, int[] rgb, int alpha) {
        float dx = (float) (x2 - x1);
        float dy = (float) (y2 - y1);
        float dz = (float) (z2 - z1);
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length == 0) return;
        lines.m_252986_(pose.m_252922_(), (float) x1, (float) y1, (float) z1).m_6122_(rgb[0], rgb[1], rgb[2], alpha).m_252939_(pose.m_252943_(), dx / length, dy / length, dz / length).m_5752_();
        lines.m_252986_(pose.m_252922_(), (float) x2, (float) y2, (float) z2).m_6122_(rgb[0], rgb[1], rgb[2], alpha).m_252939_(pose.m_252943_(), dx / length, dy / length, dz / length).m_5752_();
    }

    /**
     * The held beacon's own model where it would stand, drawn faintly and
     * tinted red when the spot is blocked.
     */
    private static void ghost(PoseStack pose, BlockPos at, Minecraft mc) {
        // Uses the same facing rule as blocked(), so the ghost matches the state that the guard
        // tests.
        BlockState held = ObdeVel.FOB_BEACON.get().m_49966_()
                .m_61124_(FobBlocks.FACING, mc.f_91074_.m_6350_().m_122424_());
        int[] place = colour(at);
        // This identity test works because colour() returns the RED array itself when the spot is
        // blocked.
        boolean refusal = place == PlacementGuard.RED;
        pose.m_85836_();
        pose.m_252880_(at.m_123341_(), at.m_123342_(), at.m_123343_());
        Faint consumer = refusal
                ? Faint.blocked(BUFFER.m_6299_(RenderType.m_110466_()))
                : new Faint(BUFFER.m_6299_(RenderType.m_110466_()), 0.45f);
        float[] rgb = PlacementGuard.tint(refusal, place);
        // Rendered at full-bright light 0xF000F0 through the translucent type, so the Faint alpha
        // shows.
        mc.m_91289_().m_110937_().renderModel(pose.m_85850_(), consumer, held,
                mc.m_91289_().m_110910_(held), rgb[0], rgb[1], rgb[2], 0xF000F0,
                OverlayTexture.f_118083_, ModelData.EMPTY, RenderType.m_110466_());
        if (Animations.animated(held)) {
            Animations.drawRest(held, pose, consumer, rgb[0], rgb[1], rgb[2]);
        }
        // Ends the translucent batch before the pose is popped.
        BUFFER.m_109912_(RenderType.m_110466_());
        pose.m_85849_();
    }

    /** Forwards vertices to another consumer, scaling their colour and alpha. */
    record Faint(VertexConsumer to, float alpha, float red, float green, float blue) implements VertexConsumer {
        Faint(VertexConsumer to, float alpha) {
            this(to, alpha, 1f, 1f, 1f);
        }

        static Faint blocked(VertexConsumer to) {
            // Red keeps full strength while green and blue drop: 255, 255, 255, 255 becomes 255,
            // 56, 51, 153. The plain form at 0.45 gives an alpha of 115.
            return new Faint(to, 0.6f, 1f, 0.22f, 0.2f);
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            to.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            to.m_6122_(Math.round(r * red), Math.round(g * green), Math.round(b * blue), Math.round(a * alpha));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            to.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            to.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            to.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            to.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            to.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            to.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            to.m_141991_();
        }
    }

    /** The look line, shown centred under the crosshair. */
    static Component line() {
        // Returns null when nothing should be shown, which hud() treats as no text. Checks run in
        // order: guard block, no preview, good, too few villagers, then a refusal key suffixed
        // with the problem.
        if (!holding() || !overworld()) return null;
        if (blocked(target())) {
            return Ui.t("fob.preview.blocked");
        }
        if (preview == null) {
            return Ui.t("fob.preview.look");
        }
        String problem = preview.m_128461_("problem");
        int villagers = preview.m_128451_("villagers");
        int beds = preview.m_128451_("beds");
        int jobs = preview.m_128451_("jobs");
        if (problem.isEmpty()) {
            return Ui.t("fob.preview.good", villagers, FobRules.MIN_VILLAGERS, beds, jobs);
        }
        if (problem.equals("villagers")) {
            return Ui.t("fob.preview.villagers", villagers, FobRules.MIN_VILLAGERS, beds, jobs);
        }
        return Ui.t("fob.preview.refused." + problem, FobRules.MAX_FOBS);
    }

    @SubscribeEvent
    public static void hud(RenderGuiOverlayEvent.Post event) {
        // Draws once per frame, after the crosshair overlay, and is skipped while the GUI is
        // hidden or a screen is open.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        Component text = line();
        if (text == null || !DefenseClientConfig.get(DefenseClientConfig.LOOK_LINES)) return;
        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        // The width is capped at the screen width minus 20. For example, on a 480-wide screen a
        // 200-wide text starts at x 140 plus the configured offset, 14 pixels below centre.
        int w = Math.min(font.m_92852_(text), width - 20);
        int x = (width - w) / 2 + DefenseClientConfig.at(DefenseClientConfig.LOOK_X);
        int y = height / 2 + 14 + DefenseClientConfig.at(DefenseClientConfig.LOOK_Y);
        // Translucent backing box, padded 4 pixels at the sides, 3 above the text and 11 below its
        // top.
        g.m_280509_(x - 4, y - 3, x + w + 4, y + 11, 0xA0101820);
        // Follows colour()'s priority, but packed as opaque ARGB.
        int color = blocked(target()) ? 0xFF000000 | (PlacementGuard.RED[0] << 16) | (PlacementGuard.RED[1] << 8) | PlacementGuard.RED[2]
                : preview == null ? 0xFF9FB3BC : previewGood() ? 0xFF9CC26A : 0xFFFFA36C;
        Ui.text(g, font, text, x, y, color, w);
    }
}
