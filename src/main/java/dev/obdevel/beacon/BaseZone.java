package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/**
 * The base zone: the box around the planted defense beacon ({@link CampaignData#inside}) where
 * the base's machines work and may be placed. Outside it they refuse to run, and their items
 * refuse to be placed.
 */
final class BaseZone {

    private BaseZone() {}

    /**
     * Why {@code pos} is not in the base zone, as a reason key, or null when it is: "overworld"
     * outside the overworld, "no_beacon" while no beacon is planted, "outside" beyond the zone.
     * A client level has no campaign to ask, so it never reports a problem.
     */
    static String problem(Level level, BlockPos pos) {
        // A null result here means "allowed", so client-side placement prediction is never
        // refused.
        if (!(level instanceof ServerLevel server)) return null;
        // Dimension keys are compared by identity, which holds because resource keys are interned.
        if (server.m_46472_() != Level.f_46428_) return "overworld";
        CampaignData d = CampaignData.get(server);
        if (!d.installed()) return "no_beacon";
        return d.inside(pos) ? null : "outside";
    }

    /**
     * Whether the machine at {@code pos} is switched off by the zone; if it is, the player is
     * told why.
     */
    static boolean disabled(Level level, BlockPos pos, ServerPlayer player) {
        String problem = problem(level, pos);
        if (problem == null) return false;
        // The key becomes, for example, "gui.eternal_defense.base.zone.outside".
        say(player, "zone." + problem);
        return true;
    }

    /** The zone's box in {@code level}, or null when the level has no zone (no beacon, not the overworld). */
    static AABB box(ServerLevel level) {
        // The box is read only after installed() has been checked, so d.beacon is set when it is
        // read.
        if (level.m_46472_() != Level.f_46428_) return null;
        CampaignData d = CampaignData.get(level);
        if (!d.installed()) return null;
        // With the beacon at x 100 and radius 16, the box runs from 84 to 117, which holds blocks
        // 84 to 116: 33 across.
        BlockPos b = d.beacon;
        // Whole cells: the upper corner takes one more block, as the zone preview draws it.
        return new AABB(b.m_123341_() - d.radius(), b.m_123342_() - d.below(), b.m_123343_() - d.radius(),
                b.m_123341_() + d.radius() + 1, b.m_123342_() + d.above() + 1, b.m_123343_() + d.radius() + 1);
    }

    /** Tells the player the base-zone message {@code key} above the hotbar. */
    static void say(Player player, String key, Object... args) {
        // A null player, such as a placement with no player, gets no message.
        if (player != null) player.m_5661_(Component.m_237110_("gui.eternal_defense.base." + key, args), true);
    }

    /**
     * The Recovery Shovel on a base block that can move: picks it up so it can be set down
     * elsewhere in the zone. Returns false when the clicked block is no such block.
     */
    static boolean relocate(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // The Logistics Hub is the base block that moves with its stored stacks.
        return LogisticsHub.relocate(player, level, pos);
    }

    /**
     * A block item placed only inside the base zone. Subclasses narrow it with {@link #extra}
     * (a further reason to refuse) or widen it with {@link #zone} (their own zone rule).
     */
    static class ZoneItem extends BlockItem {

        /** The item of {@code block}. */
        ZoneItem(Block block) {
            super(block, new Item.Properties());
        }

        /** The zone rule for this item: the base zone's {@link BaseZone#problem}. */
        String zone(Level level, BlockPos pos) {
            return problem(level, pos);
        }

        /** A further reason key to refuse this placement, or null; none by default. */
        String extra(BlockPlaceContext ctx) {
            return null;
        }

        /**
         * Places the block unless the zone rule or {@link #extra} refuses; a refusal tells the
         * player why and resends the held stack, so the client's predicted placement is undone.
         */
        @Override
        public InteractionResult m_40576_(BlockPlaceContext ctx) {
            // The zone is checked first, so a placement that fails both checks reports only the
            // zone reason.
            String zone = zone(ctx.m_43725_(), ctx.m_8083_());
            if (zone != null) {
                say(ctx.m_43723_(), "zone." + zone);
                return PlacementGuard.refuse(ctx);
            }
            String extra = extra(ctx);
            if (extra != null) {
                say(ctx.m_43723_(), extra);
                return PlacementGuard.refuse(ctx);
            }
            return PlacementGuard.settled(ctx, super.m_40576_(ctx));
        }

        /** Adds the line that says the block works inside the base zone. */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            // Super is not called, so only this line is added to the tooltip.
            lines.add(Component.m_237115_("tooltip.eternal_defense.base_zone").m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
