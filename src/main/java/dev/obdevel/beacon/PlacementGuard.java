package dev.obdevel.beacon;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shared logic for refused placements: red preview tints, obstruction checks,
 * and resynchronizing the client's held items after a refused click.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense")
public final class PlacementGuard {
    private PlacementGuard() {}

    /** Warning red for blocked placements. */
    static final int[] RED = {235, 64, 52};

    /**
     * A selection-box tint for this frame: blocked boxes flare red, permitted
     * ones go quietly pale.
     */
    static float[] tint(boolean blocked, int[] verdictColor) {
        // Blocked boxes keep a 0.25 floor on red only, so with red 235 the result is about 0.94
        // red against about 0.16 green.
        if (blocked) {
            return new float[] {0.25f + 0.75f * RED[0] / 255f,
                    0.25f * RED[1] / 255f + 0.10f,
                    0.25f * RED[2] / 255f + 0.10f};
        }
        // Permitted colours are lifted at least 55 percent toward white: a channel of 0 becomes
        // 0.55, 255 stays 1.0.
        return new float[] {0.55f + 0.45f * verdictColor[0] / 255f,
                0.55f + 0.45f * verdictColor[1] / 255f,
                0.55f + 0.45f * verdictColor[2] / 255f};
    }

    /**
     * Fails a refused placement and, on the server, resends the stack in the
     * used hand so the client's predicted use is undone.
     */
    static InteractionResult refuse(BlockPlaceContext ctx) {
        if (!ctx.m_43725_().f_46443_) resync(ctx.m_43723_(), ctx.m_43724_());
        return InteractionResult.FAIL;
    }

    static void resync(Player player, InteractionHand hand) {
        // Players without a live connection are skipped.
        if (!(player instanceof ServerPlayer sp) || sp.f_8906_ == null) return;
        // 40 is the offhand slot of the player inventory
        int slot = hand == InteractionHand.MAIN_HAND
                ? sp.m_150109_().f_35977_ : 40;
        // Window id -2 writes straight to the player inventory, and the copy keeps later changes
        // to the held stack out of the packet.
        sp.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                -2, 0, slot, sp.m_21120_(hand).m_41777_()));
    }

    /** Players whose hands are resent at the end of the server tick. */
    private static final Set<ServerPlayer> LATER = Collections.newSetFromMap(new WeakHashMap<>());

    /** Defers the resync of both hands to the end of the current server tick. */
    static void resyncLater(Entity who) {
        if (who instanceof ServerPlayer sp) LATER.add(sp);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the end phase runs, after this tick's actions have changed the hands.
        if (event.phase != TickEvent.Phase.END || LATER.isEmpty()) return;
        // Iterating a copy keeps resyncs from tripping over additions made while they run.
        for (ServerPlayer sp : List.copyOf(LATER)) {
            resync(sp, InteractionHand.MAIN_HAND);
            resync(sp, InteractionHand.OFF_HAND);
        }
        LATER.clear();
    }

    /** Resends the held stack when a placement ends without consuming the action. */
    static InteractionResult settled(BlockPlaceContext ctx, InteractionResult result) {
        // A consumed result already matches the client's prediction, so only other outcomes are
        // resent, and only on the server.
        if (!result.m_19077_() && !ctx.m_43725_().f_46443_) {
            resync(ctx.m_43723_(), ctx.m_43724_());
        }
        return result;
    }

    /** Checks a placement at a position without a placement context. */
    static boolean blocked(Level level, BlockPos pos, BlockState state, Player player) {
        // A null state counts as blocked, as does a target block that cannot be replaced.
        return state == null || !level.m_8055_(pos).m_247087_()
                || obstructed(level, pos, state, player);
    }

    /** Checks a placement from its placement context. */
    static boolean blocked(BlockPlaceContext ctx, BlockState state) {
        return state == null || !ctx.m_7059_()
                || obstructed(ctx.m_43725_(), ctx.m_8083_(), state, ctx.m_43723_());
    }

    private static boolean obstructed(Level level, BlockPos pos, BlockState state, Player player) {
        // With no player an empty collision context is used, so the entity check works the same
        // without a player.
        return !level.m_45752_(state, pos,
                player == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(player))
                || !DefenseStructures.available(level, pos, state);
    }
}
