/*
 * Draws a client-side placement preview each frame after translucent blocks. `render` asks
 * `ghost()` for the cells, block states, outline box and flags of where the held item would go. It
 * then draws an outline through the shared buffer, plus a deploy-zone wireframe for the beacon
 * item, and faint tinted block models. `ghost()` branches on the item: gate items expand into
 * anchor, column and frame parts; hub and station items become one anchor with a box grown by a
 * block; any other previewed item becomes the single state the block would pick. Each branch's
 * blocked flag, from its own footprint or guard test, turns both lines and models red instead of
 * cyan.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Ghost placement preview for the mod's block items: an outline and a translucent ghost model
// where the held item would go, red when placement is blocked. Cosmetic only: it recomputes the
// placement from the placement context and block shapes just to draw, and decides nothing.
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class PlacementPreviewClient {

    private PlacementPreviewClient() {}

    // One buffered world pass holds the outline and the ghost, so they always share a frame.
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.m_109898_(new BufferBuilder(131072));

    /**
     * RGB on a 0–255 scale, used for the outline, every zone line and the ghost tint; `render`
     * divides it by 255 where floats are needed.
     */
    static final int[] CYAN = {70, 235, 221};

    /**
     * cells and states are parallel lists: `states.get(i)` is drawn at `cells.get(i)`. box is the
     * outline, beacon enables the deploy zone, and blocked selects red.
     */
    record Ghost(List<BlockPos> cells, List<BlockState> states, AABB box, boolean beacon,
                 boolean blocked) {}

    /** Does the client preview this held stack? */
    static boolean previewed(ItemStack stack) {
        // Only block items whose registry namespace is one of the mod's two namespaces pass, minus
        // the FOB beacon and drill harvester items. The `BlockItem` test is what makes the cast in
        // `ghost()` safe.
        return stack.m_41720_() instanceof BlockItem
                && !stack.m_150930_(ObdeVel.FOB_BEACON_ITEM.get())
                && !stack.m_150930_(ObdeVel.DRILL_HARVESTER_ITEM.get())
                && List.of("eternal_defense", "eternal_defense_displays").contains(
                        BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135827_());
    }

    /**
     * Returns null when there is no player or level, the crosshair is not on a block, neither hand
     * holds a previewed item, a gate finds no spot, or building the preview throws.
     */
    static Ghost ghost() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null
                || !(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) return null;

        // The main hand is checked first, so it wins when both hands hold previewed items.
        InteractionHand hand = previewed(mc.f_91074_.m_21205_()) ? InteractionHand.MAIN_HAND
                : previewed(mc.f_91074_.m_21206_()) ? InteractionHand.OFF_HAND : null;
        if (hand == null) return null;

        ItemStack stack = mc.f_91074_.m_21120_(hand);
        BlockItem item = (BlockItem) stack.m_41720_();
        // The context is built from the live crosshair hit, so the preview resolves the same
        // clicked face and position a real use would.
        BlockPlaceContext ctx = new BlockPlaceContext(mc.f_91074_, hand, stack, hit);
        try {
            if (item instanceof RailGates.GateItem) {
                // Blocked follows the gate's own footprint test, not the vanilla placement check.
                RailGates.Spot spot = RailGates.placingSpot(ctx);
                if (spot == null) return null;
                Direction facing = spot.facing();
                BlockPos anchor = spot.anchor();
                BlockPos column = RailGates.column(anchor, facing);
                var cells = new ArrayList<BlockPos>();
                var states = new ArrayList<BlockState>();
                cells.add(anchor); // the control block itself, in its facing
                states.add(item.m_40614_().m_49966_().m_61124_(RailGates.FACING, facing));
                // The column is drawn in the gate's own column kind.
                if (item.m_40614_() instanceof RailGates.GateBlock gate) {
                    cells.add(column);
                    states.add(gate.kind.column().m_49966_().m_61124_(RailGates.FACING, facing));
                }
                // Each frame part yields a cell offset from the anchor. Its first value also
                // becomes the part's SIDE property.
                for (int[] part : RailGates.Frame.PARTS) {
                    cells.add(RailGates.cell(anchor, facing, part[0], part[1]));
                    states.add(ObdeVel.GATE_PART.get().m_49966_()
                            .m_61124_(RailGates.FACING, facing)
                            .m_61124_(RailGates.SIDE, part[0]));
                }
                // The box starts at the anchor's cell and is unioned with every cell, so the
                // outline encloses the whole gate.
                AABB box = new AABB(anchor);
                for (BlockPos c : cells) box = box.m_82367_(new AABB(c));
                return new Ghost(cells, states, box, false,
                        !RailGates.available(mc.f_91073_, anchor, facing));
            }
            if (item instanceof LogisticsHub.HubItem) { // faces the player
                BlockPos anchor = LogisticsHub.HubItem.anchorFor(ctx);
                BlockState state = item.m_40614_().m_49966_()
                        .m_61124_(DefenseStructures.FACING, ctx.m_8125_().m_122424_());
                // Inflating the anchor's 1×1×1 cell by 1.0 on every side gives a 3×3×3 outline
                // centred on the anchor.
                return new Ghost(List.of(anchor), List.of(state),
                        new AABB(anchor).m_82400_(1.0), false,
                        // blocked unless the hub's whole footprint is free
                        !LogisticsHub.HubItem.free(mc.f_91073_, anchor));
            }
            if (item instanceof LoadoutStation.StationItem) {
                BlockPos anchor = LoadoutStation.StationItem.anchorFor(ctx);
                BlockState state = item.m_40614_().m_49966_()
                        .m_61124_(DefenseStructures.FACING,
                                LoadoutStation.StationItem.facingFor(ctx));
                return new Ghost(List.of(anchor), List.of(state),
                        new AABB(anchor).m_82400_(1.0), false,
                        !LoadoutStation.StationItem.free(mc.f_91073_, anchor));
            }

            // Default: standard single-block placement.
            BlockPos pos = ctx.m_8083_();
            // The state the block itself picks for this click, when it can be placed here.
            BlockState wanted = ctx.m_7059_() ? item.m_40614_().m_5573_(ctx) : null;
            // One shared guard decides whether the ghost and outline turn red.
            boolean blocked = PlacementGuard.blocked(ctx, wanted);
            // When the block yields no placement state, the default state with facing applied is
            // used, so a ghost is still drawn at the clicked position.
            BlockState state = wanted != null ? wanted
                    : facing(item.m_40614_().m_49966_(), ctx);
            AABB box = footprint(state, pos);
            // Only the beacon item sets the beacon flag, which is what makes `render` draw the
            // deploy zone.
            return new Ghost(List.of(pos), List.of(state), box,
                    stack.m_150930_(ObdeVel.BEACON_ITEM.get()), blocked);
        } catch (RuntimeException e) {
            // Any runtime exception drops the preview for this frame instead of propagating into
            // world rendering.
            return null;
        }
    }

    /** Apply the standard facing property, when the block has one. */
    static BlockState facing(BlockState state, BlockPlaceContext ctx) {
        // Blocks lacking this property come back unchanged. Otherwise the facing is the opposite
        // of the player's horizontal direction, so the front faces the player.
        DirectionProperty property = BlockStateProperties.f_61374_;
        return state.m_61138_(property)
                ? state.m_61124_(property, ctx.m_8125_().m_122424_()) : state;
    }

    /** The cell's outline box; structures use their full shape. */
    static AABB footprint(BlockState state, BlockPos pos) {
        var mc = Minecraft.m_91087_();
        // Structure blocks are outlined with `DefenseStructures.full` rather than the level's
        // shape for this one cell.
        boolean structure = state.m_60734_() instanceof KitchenBlock
                || state.m_60734_() instanceof WeaponPlatform.Station
                || DefenseStructures.big(state) || DefenseStructures.tallSupport(state)
                || DefenseStructures.table(state) || DefenseStructures.enchanting(state);
        VoxelShape shape = structure
                ? DefenseStructures.full(state)
                : state.m_60808_(mc.f_91073_, pos);
        // An empty shape falls back to the whole cell, so the outline never collapses. Otherwise
        // the shape's bounds are moved from block-local to world coordinates at pos.
        return shape.m_83281_() ? new AABB(pos) : shape.m_83215_().m_82338_(pos);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Filtering to one stage keeps the preview from being drawn several times per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Ghost ghost = ghost();
        if (ghost == null) return;

        var mc = Minecraft.m_91087_();
        Vec3 cam = e.getCamera().m_90583_();
        PoseStack ps = e.getPoseStack();
        // This push is matched by the pop at the end, which undoes the camera offset.
        ps.m_85836_();
        // Vertices are given in world coordinates, so shifting by the negated camera position
        // makes them camera-relative.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        // Outline + zone grid through the buffer (lines).
        VertexConsumer vc = BUFFER.m_6299_(RenderType.m_110504_());
        int[] lineCol = ghost.blocked() ? PlacementGuard.RED : CYAN;
        // Growing the box by 0.004 puts the lines just outside the block faces, so they do not
        // z-fight with the ghost or real blocks.
        LevelRenderer.m_109646_(ps, vc, ghost.box().m_82400_(0.004),
                lineCol[0] / 255f, lineCol[1] / 255f, lineCol[2] / 255f, 0.85f);
        // Only a valid base shows its deploy zone.
        if (ghost.beacon() && !ghost.blocked())
            zone(vc, ps.m_85850_(), ghost.cells().get(0), mc.f_91073_.m_46467_() + e.getPartialTick());
        // Ending the line batch here flushes it before the translucent consumer is taken from the
        // same buffer.
        BUFFER.m_109912_(RenderType.m_110504_());

        // Faint ghost models in the same pass.
        var faint = ghost.blocked()
                ? FobOutlineClient.Faint.blocked(BUFFER.m_6299_(RenderType.m_110466_()))
                : new FobOutlineClient.Faint(BUFFER.m_6299_(RenderType.m_110466_()), 0.45f);
        // Walks the parallel cell and state lists together.
        for (int i = 0; i < ghost.cells().size(); i++) {
            BlockPos at = ghost.cells().get(i);
            BlockState state = ghost.states().get(i);
            // A per-cell push, popped after the model, keeps each translation from adding to the
            // next cell's.
            ps.m_85836_();
            ps.m_252880_(at.m_123341_(), at.m_123342_(), at.m_123343_());
            // States carrying the spotlight rotation are turned before drawing, so the ghost
            // matches the block's placed orientation.
            if (state.m_61138_(Spotlight.ROTATION)) {
                TowerClient.turn(ps, state.m_61143_(Spotlight.ROTATION));
            }
            float[] rgb = ghostTint(ghost.blocked());
            // Full brightness and no overlay keep the ghost's look independent of world lighting.
            mc.m_91289_().m_110937_().renderModel(ps.m_85850_(), faint,
                    state, mc.m_91289_().m_110910_(state), rgb[0], rgb[1], rgb[2],
                    SupportClient.FULL_BRIGHT, OverlayTexture.f_118083_, ModelData.EMPTY, null);
            // Draw the animated parts too, in the same tint.
            if (Animations.animated(state))
                Animations.drawRest(state, ps, faint, rgb[0], rgb[1], rgb[2]);
            ps.m_85849_();
        }
        // Flushes every ghost model in one translucent batch after the loop.
        BUFFER.m_109912_(RenderType.m_110466_());
        ps.m_85849_();
    }

    /** The ghost models' tint: the cyan preview tint, or the red veto wash. */
    static float[] ghostTint(boolean blocked) {
        // `PlacementGuard.tint` picks the float tint from the blocked flag and the cyan base.
        return PlacementGuard.tint(blocked, CYAN);
    }

    /** Square deploy zone around the base, with a scan line. */
    static void zone(VertexConsumer vc, PoseStack.Pose pose, BlockPos base,
                     double gameTime) {
        // Radius and depths from BeaconClient.zoneSize.
        int[] zone = BeaconClient.zoneSize();
        // `zone[0]` is the radius, `zone[1]` the depth below the base, and `zone[2]` the height
        // above it.
        int R = zone[0];
        // Example: base x = 10 and R = 4 give x0 = 6 and x1 = 15, a span of 9 blocks, that is 2R+1
        // centred on the base block.
        double x0 = base.m_123341_() - R, x1 = base.m_123341_() + R + 1, z0 = base.m_123343_() - R, z1 = base.m_123343_() + R + 1;
        // The extra 1.0 on top makes the volume include the topmost block layer.
        double bottom = base.m_123342_() - zone[1], base0 = base.m_123342_(), top = base.m_123342_() + zone[2] + 1.0;

        for (double y : new double[] {bottom, base0, top}) { // square rings at 3 heights
            line(vc, pose, x0, y, z0, x1, y, z0, 255); line(vc, pose, x1, y, z0, x1, y, z1, 255);
            line(vc, pose, x1, y, z1, x0, y, z1, 255); line(vc, pose, x0, y, z1, x0, y, z0, 255);
        }
        for (double x : new double[] {x0, x1}) for (double z : new double[] {z0, z1}) // corner pillars
            line(vc, pose, x, bottom, z, x, top, z, 255);
        // i runs from 0 to 2R+1, giving a 0.35-long tick at every block boundary along each base
        // edge, both corners included.
        for (double i = 0; i <= 2 * R + 1; i++) {              // block ticks along the base edges
            line(vc, pose, x0 + i, base0, z0, x0 + i, base0, z0 + 0.35, 230); line(vc, pose, x0 + i, base0, z1, x0 + i, base0, z1 - 0.35, 230);
            line(vc, pose, x0, base0, z0 + i, x0 + 0.35, base0, z0 + i, 230); line(vc, pose, x1, base0, z0 + i, x1 - 0.35, base0, z0 + i, 230);
        }
        // The line climbs 0.12 blocks per tick and wraps with the modulo. Example: height 10 at
        // time 100 gives 12 % 10 = 2, so the line sits 2 above bottom.
        double scan = bottom + (gameTime * 0.12 % (top - bottom)); // single scan line sweeping the volume
        line(vc, pose, x0, scan, z0, x1, scan, z0, 200); line(vc, pose, x1, scan, z0, x1, scan, z1, 200);
        line(vc, pose, x1, scan, z1, x0, scan, z1, 200); line(vc, pose, x0, scan, z1, x0, scan, z0, 200);
    }

    private static void line(VertexConsumer vc, PoseStack.Pose pose,
                             double x, double y, double z, double xx, double yy, double zz, int a) {
        // The segment's direction, normalized below, becomes each vertex's normal, which line
        // rendering uses to orient the line.
        float dx = (float) (xx - x), dy = (float) (yy - y), dz = (float) (zz - z);
        float n = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length segments are skipped, which avoids dividing by zero when normalizing.
        if (n == 0) return;
        // Each segment is emitted as two vertices, start and end, in cyan with the caller's alpha.
        vc.m_252986_(pose.m_252922_(), (float) x, (float) y, (float) z).m_6122_(CYAN[0], CYAN[1], CYAN[2], a)
                .m_252939_(pose.m_252943_(), dx / n, dy / n, dz / n).m_5752_();
        vc.m_252986_(pose.m_252922_(), (float) xx, (float) yy, (float) zz).m_6122_(CYAN[0], CYAN[1], CYAN[2], a)
                .m_252939_(pose.m_252943_(), dx / n, dy / n, dz / n).m_5752_();
    }
}
