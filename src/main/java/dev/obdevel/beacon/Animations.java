/*
 * Draws the moving sub-models of animated blocks on the client, each posed from a time value and a
 * per-position seed. During model registration every (model, part) pair in PARTS, plus the static
 * turret model, is registered as an extra model under an id built by part(model, part). Block
 * entity renderers for three entity types all route into draw, which builds a Transform and a Ctx
 * and hands them to parts. parts picks the model name for the state, turns the origin to the
 * facing, then dispatches to one pose method per structure; each pose method pushes, transforms
 * and draws its parts through quads. drawRest and cannonHook reuse the same drawing, the first in
 * a fixed rest pose, the second for the turret hook with a caller-supplied shading stack.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Client-side idle animations. The moving parts of each animated block are
 * registered as additional models and drawn by a block-entity renderer under
 * per-part transforms; the poses come from {@link AnimationRules} as functions
 * of world time and a position seed.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Animations {

    private Animations() {}

    /** Animated model -> names of its separately drawn parts. */
    static final Map<String, List<String>> PARTS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps insertion order, so registration walks models and parts in the order
        // listed here. Every part named here must have a model file at the id part() builds, for
        // example "block/anim/fob_station_flag_0".
        PARTS.put("fob_station", List.of("flag_0", "flag_1", "flag_2", "flag_3", "whip", "emitter_ring"));
        PARTS.put("satellite_beacon", List.of("azimuth", "dish", "whip"));
        PARTS.put("command_table", List.of("beacon", "antenna"));
        PARTS.put("defense_beacon_level1", List.of("ring_0"));
        PARTS.put("defense_beacon_level2", List.of("ring_0", "ring_1", "emitter_ring"));
        PARTS.put("defense_beacon_level3", List.of("ring_0", "ring_1", "ring_2", "emitter_ring"));
        PARTS.put("defense_beacon_level4", List.of("ring_0", "ring_1", "ring_2", "emitter_ring"));
        // Produces support_platform_mk1 through mk4, each with a single "emitter" part, matching
        // the MK values model() appends.
        for (int mk = 1; mk <= 4; mk++) {
            PARTS.put("support_platform_mk" + mk, List.of("emitter"));
        }
        // The enchanting list is built up in steps: 3 fixed parts, then spark_0 to spark_8, then
        // rifle_spark_0 to rifle_spark_2, 15 parts in all. The spark counts must match the SPARKS
        // and RIFLE_SPARKS arrays that enchanting() walks.
        var enchanting = new ArrayList<>(List.of("book_l", "book_r", "levitator_ring"));
        for (int i = 0; i < 9; i++) {
            enchanting.add("spark_" + i);
        }
        for (int i = 0; i < 3; i++) {
            enchanting.add("rifle_spark_" + i);
        }
        PARTS.put("enchanting_platform", List.copyOf(enchanting));
        PARTS.put("mess_hall_mk1", List.of("spit", "flame"));
        PARTS.put("cook_pot", List.of("flames"));
        PARTS.put("drink_pot", List.of("flames", "paddle"));
        PARTS.put("mre_maker", List.of("press", "roller_0", "roller_1", "lever"));
        PARTS.put("support_cannon_turret", List.of("hook"));
    }

    /**
     * Caches ids per model and part so repeated draws reuse one ResourceLocation instead of
     * building a new one each frame. The id is "eternal_defense:block/anim/<model>_<part>", e.g.
     * model "cook_pot" and part "flames" give "block/anim/cook_pot_flames".
     */
    static ResourceLocation part(String model, String part) {
        Map<String, ResourceLocation> byPart = PART_IDS.get(model);
        if (byPart == null) {
            PART_IDS.put(model, byPart = new ConcurrentHashMap<>());
        }
        var id = byPart.get(part);
        if (id == null) {
            byPart.put(part, id = new ResourceLocation(
                    "eternal_defense", "block/anim/" + model + "_" + part));
        }
        return id;
    }

    //--- registration ------------------------------------------------------

    @SubscribeEvent
    public static void animationModels(ModelEvent.RegisterAdditional e) {
        // Registers one extra model per listed part, so every part id that quads later looks up
        // has a baked model.
        for (var entry : PARTS.entrySet()) {
            for (var p : entry.getValue()) {
                e.register(part(entry.getKey(), p));
            }
        }
        // The static turret model belongs to no entry in PARTS, so it is registered separately.
        e.register(TURRET_STATIC);
    }

    @SubscribeEvent
    public static void animationRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // All three entity types share one renderer class; which parts appear is decided later
        // from the block state in model().
        e.registerBlockEntityRenderer(ObdeVel.ANIMATED_PARTS_ENTITY.get(), PartsRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.MESS_HALL_ENTITY.get(), PartsRenderer::new);
        e.registerBlockEntityRenderer(ObdeVel.MRE_STATION_ENTITY.get(), PartsRenderer::new);
    }

    static final class PartsRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
        /**
         * The renderer keeps no state, so the context is not stored.
         */
        PartsRenderer(BlockEntityRendererProvider.Context context) {}

        @Override
        public void m_6922_(T be, float partial, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
            Animations.draw(be, partial, pose, buffer, light);
        }
    }

    /**
     * When this returns false, draw and cannonHook set live to false and t to 0, and every pose
     * method falls back to its rest pose.
     */
    static boolean enabled() {
        return DefenseClientConfig.get(DefenseClientConfig.IDLE_ANIMATIONS);
    }

    static void setEnabled(boolean on) {
        DefenseClientConfig.set(DefenseClientConfig.IDLE_ANIMATIONS, on);
    }

    //--- drawing -----------------------------------------------------------

    static final ResourceLocation TURRET_STATIC =
            new ResourceLocation("eternal_defense", "block/support_cannon_turret_static");
    /**
     * Six faces plus null; null fetches the quads that belong to no face, so together the seven
     * queries cover every quad of the model.
     */
    private static final Direction[] SIDES = {
        Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
        Direction.WEST, Direction.EAST, null
    };
    private static final RandomSource RANDOM = RandomSource.m_216335_(42);
    /**
     * Scratch arrays shared by all quads calls. Each call overwrites all four entries before use,
     * so nothing carries over from one part to the next.
     */
    private static final int[] LIGHTS = new int[4];
    private static final float[] SHADE = new float[4];
    private static final Vector3f FACE = new Vector3f();

    /**
     * Keeps two pose stacks in step: {@code draw} places the quads, and
     * {@code own} supplies the normal matrix used for shading.
     */
    static final class Transform {
        /**
         * Receives the quads; it carries the caller's world placement as well as the part
         * transforms.
         */
        final PoseStack draw;
        /**
         * When built from a single stack this starts as a fresh stack, so its normal matrix holds
         * only the part's own turns and scales, and shading follows how the part is posed rather
         * than where it sits in the world.
         */
        final PoseStack own;

        Transform(PoseStack draw) {
            this(draw, new PoseStack());
        }

        Transform(PoseStack draw, PoseStack own) {
            this.draw = draw;
            this.own = own;
        }

        /**
         * Every operation is applied to both stacks, so they stay at equal depth and a push must
         * always be matched by a pop.
         */
        void push() {
            draw.m_85836_();
            own.m_85836_();
        }

        void pop() {
            draw.m_85849_();
            own.m_85849_();
        }

        /**
         * Arguments are in model pixels; dividing by 16 gives block units, so px(8, 0, 8) moves
         * half a block along x and z.
         */
        void px(double x, double y, double z) {
            draw.m_85837_(x / 16.0, y / 16.0, z / 16.0);
            own.m_85837_(x / 16.0, y / 16.0, z / 16.0);
        }

        void turn(Axis axis, double degrees) {
            var q = axis.m_252977_((float) degrees);
            draw.m_252781_(q);
            own.m_252781_(q);
        }

        /**
         * Rotates about the point (x, y, z) by moving there, turning and moving back. A zero angle
         * returns early, so rest poses leave both stacks untouched; for example about(8, 0, 8,
         * axis, 90) turns a part a quarter turn around the block's centre.
         */
        void about(double x, double y, double z, Axis axis, double degrees) {
            if (degrees == 0) {
                return;
            }
            px(x, y, z);
            turn(axis, degrees);
            px(-x, -y, -z);
        }

        /**
         * Scales about (x, y, z) so that point stays fixed: a flame scaled about its base grows
         * upward without its base moving. Unlike about, a scale of 1 is still applied, which
         * leaves the pose unchanged.
         */
        void scaleAbout(double x, double y, double z, double sx, double sy, double sz) {
            px(x, y, z);
            draw.m_85841_((float) sx, (float) sy, (float) sz);
            own.m_85841_((float) sx, (float) sy, (float) sz);
            px(-x, -y, -z);
        }
    }

    /** Everything a part draw needs: place, buffer, tint, light, clock. */
    record Ctx(Transform x, VertexConsumer vc, MultiBufferSource buffer,
               int light, float r, float g, float b, boolean live, double t, long seed) {
        /**
         * Rest drawing passes a null buffer, and then glowing parts use the supplied light value;
         * in drawRest that value is FULL_BRIGHT anyway.
         */
        int glow() {
            return buffer == null ? light : SupportClient.FULL_BRIGHT;
        }
    }

    /** Draws a baked part model with one light value and per-face diffuse shading. */
    static void quads(Ctx c, ResourceLocation id, int light) {
        // The model is looked up by id on every call, so a part missing from registration cannot
        // be drawn.
        var mc = Minecraft.m_91087_();
        var baked = mc.m_91304_().getModel(id);
        var pose = c.x().draw.m_85850_();
        // The normal matrix comes from the own stack, not the draw stack, so the world placement
        // does not change the face shade.
        Matrix3f normal = c.x().own.m_85850_().m_252943_();
        int[] lights = LIGHTS;
        lights[3] = lights[2] = lights[1] = lights[0] = light;
        float[] shade = SHADE;
        for (var side : SIDES) {
            // The random source gets the same value before each side's query, so the quads
            // returned do not vary from frame to frame.
            RANDOM.m_188584_(42);
            for (var q : baked.getQuads(null, side, RANDOM, ModelData.EMPTY, null)) {
                // Shaded faces get the diffuse value along their current normal.
                float s = q.m_111307_() ? diffuse(normal, q.m_111306_()) : 1.0f;
                shade[3] = shade[2] = shade[1] = shade[0] = s;
                c.vc().m_85995_(pose, q, shade, c.r(), c.g(), c.b(), lights, OverlayTexture.f_118083_, false);
            }
        }
    }

    /** Directional shade for a face, taken along its transformed normal. */
    static float diffuse(Matrix3f normal, Direction face) {
        // Worked values: an up face gives 1·(3+1)/4 = 1.0, down gives (3−1)/4 = 0.5, north or
        // south 0.8, west or east 0.6. A face tilted 45° between up and north gives 0.5·0.927 +
        // 0.5·0.8 ≈ 0.86.
        Vector3f n = FACE.set(face.m_122429_(), face.m_122430_(), face.m_122431_());
        normal.transform(n);
        // Scaling in the own stack can stretch the normal, so it is normalized before its squared
        // components are weighted.
        n.normalize();
        return Math.min(1.0f, n.x * n.x * 0.6f + n.y * n.y * ((3.0f + n.y) / 4.0f) + n.z * n.z * 0.8f);
    }

    /** A lit part. */
    static void part(Ctx c, String model, String part) {
        quads(c, part(model, part), c.light());
    }

    /** A part drawn full-bright when rendered into a world buffer. */
    static void glowing(Ctx c, String model, String part) {
        quads(c, part(model, part), c.glow());
    }

    static void draw(BlockEntity be, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        // Without a level there is no time to read, so nothing is drawn at all.
        Level level = be.m_58904_();
        if (level == null) {
            return;
        }
        boolean live = enabled();
        // Time in seconds: the level's counter plus the partial fraction, divided by 20. A counter
        // of 200 with partial 0.5 gives t = 10.025.
        double t = live ? ((double) level.m_46467_() + partial) / 20.0 : 0.0;
        var x = new Transform(pose);
        // The matching pop after parts() undoes the facing turn and any unbalanced transforms, so
        // the caller's pose stack is returned at its original depth.
        x.push();
        var c = new Ctx(x, buffer.m_6299_(RenderType.m_110463_()), buffer,
                light, 1.0f, 1.0f, 1.0f, live, t, be.m_58899_().m_121878_());
        parts(be.m_58900_(), c);
        x.pop();
    }

    /** Draws {@code state}'s parts in their rest pose into {@code consumer} with the given tint. */
    static void drawRest(BlockState state, PoseStack pose, VertexConsumer consumer, float r, float g, float b) {
        var x = new Transform(pose);
        x.push();
        // No buffer, live false, t 0 and seed 0: every part is in its rest pose, glowing parts use
        // FULL_BRIGHT and the radar is skipped.
        parts(state, new Ctx(x, consumer, null, SupportClient.FULL_BRIGHT, r, g, b, false, 0.0, 0L));
        x.pop();
    }

    /** Does {@code state} draw via the sub-mesh path? */
    static boolean animated(BlockState state) {
        // The support cannon turret has a PARTS entry but no branch in model(), so it counts as
        // not animated here; its hook is drawn only through cannonHook.
        return model(state) != null;
    }

    private static final Map<String, Map<String, ResourceLocation>> PART_IDS = new ConcurrentHashMap<>();

    /** The animated model name for {@code state}, or {@code null} if its block has no animated parts. */
    static String model(BlockState state) {
        Block block = state.m_60734_();
        if (block == ObdeVel.FOB_BEACON.get()) {
            return "fob_station";
        }
        if (block == ObdeVel.SATELLITE_BEACON.get()) {
            return "satellite_beacon";
        }
        if (block == ObdeVel.COMMAND_TABLE.get()) {
            return "command_table";
        }
        if (block == ObdeVel.ENCHANTING_TABLE.get()) {
            return "enchanting_platform";
        }
        if (block == ObdeVel.BEACON.get()) {
            // The MK property value is appended to the name; PARTS only lists levels 1 to 4.
            return "defense_beacon_level" + state.m_61143_(DefenseStructures.MK);
        }
        if (block == ObdeVel.SUPPORT_PLATFORM.get()) {
            return "support_platform_mk" + state.m_61143_(SupportPlatform.MK);
        }
        if (block == ObdeVel.MESS_HALL_I.get()) {
            return "mess_hall_mk1";
        }
        if (block == ObdeVel.COOK_POT.get()) {
            return "cook_pot";
        }
        if (block == ObdeVel.BREW_POT.get()) {
            return "drink_pot";
        }
        if (block == ObdeVel.MRE_STATION.get()) {
            return "mre_maker";
        }
        return null;
    }

    /** Draw {@code state}'s parts at the current origin, turned to the block's facing. */
    private static void parts(BlockState state, Ctx c) {
        String model = model(state);
        if (model == null) {
            return;
        }
        // The facing turn is applied before any part pose and without its own push, so every part
        // below is posed in the block's unrotated frame; the caller's push and pop remove it
        // again.
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            c.x().about(8.0, 0.0, 8.0, Axis.f_252436_,
                    -DefenseStructures.angle(state.m_61143_(BlockStateProperties.f_61374_)));
        }
        switch (model) {
            case "fob_station" -> fob(c);
            case "satellite_beacon" -> satellite(c);
            case "command_table" -> table(c);
            case "enchanting_platform" -> enchanting(c);
            case "mess_hall_mk1" -> messHall(c);
            case "cook_pot" -> flames(c, model, "flames", 8.0, 2.5, 8.0);
            case "drink_pot" -> {
                flames(c, model, "flames", 8.0, 2.5, 8.0);
                c.x().push();
                // With animation off the angle is 0, and about() then skips the turn.
                c.x().about(8.0, 0.0, 8.0, Axis.f_252436_, c.live() ? AnimationRules.stir(c.t(), c.seed()) : 0.0);
                part(c, model, "paddle");
                c.x().pop();
            }
            case "mre_maker" -> mre(c);
            default -> {
                // Beacons and platforms have one name per tier, so they are matched by prefix here
                // instead of by exact case labels.
                if (model.startsWith("defense_beacon_level")) {
                    defenseBeacon(c, model);
                } else if (model.startsWith("support_platform_mk")) {
                    platform(c, model);
                }
            }
        }
    }

    // --- per-structure poses -------------------------------------------------

    /** FOB flag hinge points (x, z) in pixels. */
    static final double[][] FLAG_HINGES = {
        {8.5, 11.75}, {10.347759, 10.984633}, {12.195518, 10.219266}, {14.043277, 10.984633}
    };

    static void fob(Ctx c) {
        Transform x = c.x();
        // At rest the array is all zeros, so every hinge turn is skipped.
        double[] f = c.live() ? AnimationRules.flag(c.t(), c.seed()) : new double[AnimationRules.FLAG_STRIPS];
        x.push();
        // There is no push or pop per strip, so each flag's turn stacks on the ones before it:
        // flag_k ends up turned by the sum of f[0] through f[k], which makes the strips bend like
        // a chain of hinges. FLAG_HINGES must have a row for each of the FLAG_STRIPS strips.
        for (int k = 0; k < AnimationRules.FLAG_STRIPS; k++) {
            x.about(FLAG_HINGES[k][0], 27.75, FLAG_HINGES[k][1], Axis.f_252436_, f[k]);
            part(c, "fob_station", "flag_" + k);
        }
        x.pop();
        whip(c, "fob_station", "whip", 4.25, 14.25, 13.0, 7.25);
        // FOB emitter ring.
        x.push();
        // A rate of 9.0 is passed here, against -14.0 for the defense beacon's emitter ring.
        x.about(8.0, 0.0, 7.0, Axis.f_252436_, c.live() ? AnimationRules.spin(c.t(), c.seed(), 9.0) : 0.0);
        part(c, "fob_station", "emitter_ring");
        x.pop();
    }

    static void satellite(Ctx c) {
        Transform x = c.x();
        // d[0] turns the azimuth base about a vertical axis through (8, 10); d[1] is the dish nod.
        double[] d = c.live() ? AnimationRules.dish(c.t(), c.seed()) : new double[2];
        x.push();
        x.about(8.0, 0.0, 10.0, Axis.f_252436_, d[0]);
        part(c, "satellite_beacon", "azimuth");
        // The dish nods about X on top of the azimuth turn.
        x.about(0.0, 21.5, 9.5, Axis.f_252529_, d[1]);
        part(c, "satellite_beacon", "dish");
        x.pop();
        // The whip is drawn after the pop, so it sways independently of the azimuth turn.
        whip(c, "satellite_beacon", "whip", 3.5, 9.5, 12.25, 12.0);
    }

    static void table(Ctx c) {
        Transform x = c.x();
        // Antenna.
        whip(c, "command_table", "antenna", 1.75, 19.25, 26.25, 10.5);
        // The lamp flashes only while live, so the rest pose always draws it at normal light.
        boolean on = c.live() && AnimationRules.flash(c.t(), c.seed(), 1.2, 0.4);
        x.push();
        // The pivot at 29.25 pixels lies beyond one block, so the lamp sits outside the block's
        // own 16-pixel cell.
        x.about(29.25, 0.0, 29.25, Axis.f_252436_, c.live() ? AnimationRules.spin(c.t(), c.seed(), 1.2) : 0.0);
        // Beacon lamp: full-bright while the flash is on.
        quads(c, part("command_table", "beacon"), on ? c.glow() : c.light());
        x.pop();
        // The radar needs its own buffer for line quads, so it is skipped when drawing at rest
        // into a single consumer.
        if (c.live() && c.buffer() != null) {
            radar(c, AnimationRules.spin(c.t(), c.seed(), 3.0));
        }
    }

    /** Radar sweep: fading lines from a fixed center, each trailing the previous by 9 degrees. */
    static void radar(Ctx c, double angle) {
        var vc = c.buffer().m_6299_(RenderType.m_110504_());
        // The positions below are already in block units: 1.6875 is 27 pixels and the line length
        // 0.15 is 2.4 pixels.
        PoseStack.Pose last = c.x().draw.m_85850_();
        var m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        float cx = 1.6875f;
        float cy = 1.3125f, z = 1.7625f;
        float r = 0.15f;
        float[] alpha = {1f, 0.55f, 0.30f, 0.15f};
        // With angle 90 the four lines point at 90, 81, 72 and 63 degrees with alpha 1, 0.55, 0.30
        // and 0.15, so the newest line is the brightest.
        for (int i = 0; i < alpha.length; i++) {

            double a = Math.toRadians(angle - i * 9);
            float dx = (float) (Math.cos(a) * r), dy = (float) (Math.sin(a) * r);
            // Each line is two vertices, centre and tip, both given the line's own direction as
            // their normal; the lines lie in the x–y plane at fixed z.
            vc.m_252986_(m, cx, cy, z).m_85950_(0.35f, 1.0f, 0.45f, alpha[i]).m_252939_(n, dx, dy, 0).m_5752_();
            vc.m_252986_(m, cx + dx, cy + dy, z).m_85950_(0.35f, 1.0f, 0.45f, alpha[i]).m_252939_(n, dx, dy, 0).m_5752_();
        }
    }

    /** Beacon rings and emitter ring; only the parts the tier's model lists are drawn. */
    static void defenseBeacon(Ctx c, String model) {
        Transform x = c.x();
        List<String> parts = PARTS.get(model);
        // Each ring gets its own rise, and a turn with seed + i, a speed of 6.0, 7.3 or 8.6 and a
        // direction that alternates: rings 0 and 2 turn one way, ring 1 the other.
        for (int i = 0; i < 3; i++) {
            // Level 1 lists only ring_0 and no emitter ring, so the contains checks decide how
            // much of a beacon is drawn.
            if (parts.contains("ring_" + i)) {
                x.push();
                if (c.live()) {
                    x.px(0.0, AnimationRules.ringRise(c.t(), c.seed(), i), 0.0);
                }
                x.about(8.0, 0.0, 8.0, Axis.f_252436_,
                        c.live() ? AnimationRules.index(c.t(), c.seed() + i, 6.0 + i * 1.3, 1.1, i % 2 == 0 ? 1 : -1) : 0.0);
                part(c, model, "ring_" + i);
                x.pop();
            }
        }
        if (parts.contains("emitter_ring")) {
            x.push();
            x.about(8.0, 0.0, 8.0, Axis.f_252436_, c.live() ? AnimationRules.spin(c.t(), c.seed(), -14.0) : 0.0);
            part(c, model, "emitter_ring");
            x.pop();
        }
    }

    static void platform(Ctx c, String model) {
        Transform x = c.x();
        x.push();
        if (c.live()) {
            // The bob is applied before the spin, so the emitter rises and falls while turning
            // around the block's centre at x 8, z 8.
            x.px(0.0, AnimationRules.bob(c.t(), c.seed(), 2.6, 0.35, 1), 0.0);
            x.about(8.0, 0.0, 8.0, Axis.f_252436_, AnimationRules.spin(c.t(), c.seed(), 5.0));
        }
        glowing(c, model, "emitter");
        x.pop();
    }

    /** The enchanting platform: book, levitator ring and sparks. */
    static void enchanting(Ctx c) {
        Transform x = c.x();
        // b[0] lifts the book, b[1] turns it about the vertical axis through (16, 7), and b[2] is
        // the opening angle.
        double[] b = c.live() ? AnimationRules.book(c.t(), c.seed()) : new double[3];
        x.push();
        x.px(0.0, b[0], 0.0);
        // Lift and turn stay pushed while both halves are drawn, so the two covers move together
        // and differ only in their opening turn.
        x.about(16.0, 0.0, 7.0, Axis.f_252436_, b[1]);
        x.push();
        x.about(16.0, 18.5, 7.0, Axis.f_252403_, b[2]);
        part(c, "enchanting_platform", "book_l");
        x.pop();
        x.push();
        // The right cover takes the negated angle, so the two covers open symmetrically about the
        // same hinge at y 18.5.
        x.about(16.0, 18.5, 7.0, Axis.f_252403_, -b[2]);
        part(c, "enchanting_platform", "book_r");
        x.pop();
        x.pop();
        // Levitator ring.
        x.push();
        x.about(16.0, 0.0, 7.0, Axis.f_252436_, c.live() ? AnimationRules.spin(c.t(), c.seed(), 4.0) : 0.0);
        part(c, "enchanting_platform", "levitator_ring");
        x.pop();
        for (int i = 0; i < SPARKS.length; i++) {
            spark(c, "spark_" + i, SPARKS[i], i);
        }
        for (int i = 0; i < RIFLE_SPARKS.length; i++) {
            // Rifle sparks use indices 10 to 12, so their animation values are not the same as
            // those of the first three table sparks.
            spark(c, "rifle_spark_" + i, RIFLE_SPARKS[i], 10 + i);
        }
    }

    // Spark scale centers in pixels, one entry per spark part.
    static final double[][] SPARKS = {
        {11.05, 23.3, 11.8}, {12.55, 22.55, 10.55}, {13.8, 21.55, 9.55}, {21.3, 23.55, 11.8}, {20.05, 22.55, 10.8}, {18.8, 21.8, 9.8}, {15.55, 22.05, 6.8}, {17.05, 23.05, 8.05}, {16.05, 24.3, 6.3}
    };
    /**
     * Centres in pixels for rifle_spark_0 to rifle_spark_2, one row per part.
     */
    static final double[][] RIFLE_SPARKS = {
        {24.75, 13.75, 3.75}, {27.25, 14.5, 4.5}, {29.5, 13.25, 3.5}
    };

    /** One spark: vertical offset and uniform scale about its center. */
    static void spark(Ctx c, String part, double[] at, int i) {
        Transform x = c.x();
        // At rest, {0, 1} means no lift and unit scale, so the spark is drawn exactly as modelled.
        double[] s = c.live() ? AnimationRules.spark(c.t(), c.seed(), i) : new double[]{0.0, 1.0};
        x.push();
        x.px(0.0, s[0], 0.0);
        x.scaleAbout(at[0], at[1], at[2], s[1], s[1], s[1]);
        glowing(c, "enchanting_platform", part);
        x.pop();
    }

    /** Mess hall: spit spin and the flame. */
    static void messHall(Ctx c) {
        Transform x = c.x();
        x.push();
        // The spit turns about an axis through y 12.25, z 7; the flame is drawn afterwards outside
        // this push, so it does not turn with the spit.
        x.about(0.0, 12.25, 7.0, Axis.f_252529_, c.live() ? AnimationRules.spin(c.t(), c.seed(), 7.0) : 0.0);
        part(c, "mess_hall_mk1", "spit");
        x.pop();
        flames(c, "mess_hall_mk1", "flame", 26.0, 1.0, 7.0);
    }

    /** A flickering flame, scaled about its base: height and width separately. */
    static void flames(Ctx c, String model, String part, double bx, double by, double bz) {
        Transform x = c.x();
        // f[0] scales the height and f[1] scales both horizontal directions; at rest both are 1.
        double[] f = c.live() ? AnimationRules.flicker(c.t(), c.seed()) : new double[]{1.0, 1.0};
        x.push();
        x.scaleAbout(bx, by, bz, f[1], f[0], f[1]);
        glowing(c, model, part);
        x.pop();
    }

    static void mre(Ctx c) {
        Transform x = c.x();
        // Press.
        double f = c.live() ? AnimationRules.press(c.t(), c.seed()) : 0.0;
        x.push();
        // The press moves down by PRESS_TRAVEL times f, and the lever below turns -35 times f
        // degrees, so both follow one value: with f = 0.5 the lever is at -17.5 degrees and the
        // press is halfway down.
        x.px(0.0, -AnimationRules.PRESS_TRAVEL * f, 0.0);
        part(c, "mre_maker", "press");
        x.pop();
        // Lever.
        x.push();
        x.about(0.0, 12.5, 8.0, Axis.f_252529_, -35.0 * f);
        part(c, "mre_maker", "lever");
        x.pop();
        // Rollers.
        double roll = c.live() ? AnimationRules.spin(c.t(), c.seed(), 1.6) : 0.0;
        x.push();
        x.about(0.0, 10.5, 4.375, Axis.f_252529_, roll);
        part(c, "mre_maker", "roller_0");
        x.pop();
        x.push();
        x.about(0.0, 10.5, 11.125, Axis.f_252529_, roll);
        part(c, "mre_maker", "roller_1");
        x.pop();
    }

    static void whip(Ctx c, String model, String part, double x0, double y0, double z0, double height) {
        Transform x = c.x();
        // Two-axis sway about the base.
        double[] s = c.live() ? AnimationRules.sway(c.t(), c.seed(), height) : new double[2];
        x.push();
        x.about(x0, y0, z0, Axis.f_252529_, s[0]);
        x.about(x0, y0, z0, Axis.f_252403_, s[1]);
        part(c, model, part);
        x.pop();
    }

    // --- support cannon ------------------------------------------------------

    /**
     * Draws the support cannon turret's hook with its sway, using the
     * caller's {@code pose} for placement and {@code own} for shading.
     */
    static void cannonHook(BlockEntity be, float partial, PoseStack pose, PoseStack own,
                           MultiBufferSource buffer, int light) {
        Level level = be.m_58904_();
        // Unlike draw, a missing level does not stop the hook from being drawn; it only turns the
        // animation off.
        boolean live = enabled() && level != null;
        double t = live ? ((double) level.m_46467_() + partial) / 20.0 : 0.0;
        // The caller supplies the own stack, so the hook is shaded with the turret transforms the
        // caller has already applied, not only its own sway.
        var x = new Transform(pose, own);
        var c = new Ctx(x, buffer.m_6299_(RenderType.m_110463_()), buffer,
                light, 1.0f, 1.0f, 1.0f, live, t, be.m_58899_().m_121878_());
        double[] h = live ? AnimationRules.hook(t, c.seed()) : new double[2];
        x.push();
        // h[0] and h[1] are two turns about the pivot at (7.25, 30.5, 20), applied in sequence
        // like the whip's sway.
        x.about(7.25, 30.5, 20.0, Axis.f_252529_, h[0]);
        x.about(7.25, 30.5, 20.0, Axis.f_252403_, h[1]);
        part(c, "support_cannon_turret", "hook");
        x.pop();
    }
}
