/*
 * A shared zone test is built from the bases stored in SupportData, and two listeners use it. The
 * placement handler cancels a placement into any zone cell. Every SWEEP ticks, the tick handler
 * passes each zone cell to clear. Both handlers act only on a ServerLevel of one fixed dimension.
 * They skip any base whose platform is null, fails the level check, or no longer holds the support
 * platform block; the zone's facing is read from the platform's state.
 */
package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the return zone of each support platform clear: placing blocks there
 * is refused, and obstructions found by the periodic sweep are broken. The
 * zone itself comes from {@link SupportCalls}.
 */
public final class ReturnZone {
        /** Ticks between sweeps of the return zones. */
        static final int SWEEP = 10;
        /** Distance within which players are warned about a cleared block. */
        static final double WARN = 16.0;

        /** True inside the return zone of any live base of {@code level}. */
        static boolean inside(ServerLevel level, BlockPos pos) {
                // A linear scan: each live base's zone is rebuilt and compared cell by cell, so
                // the cost grows with the number of bases times the zone size; the first matching
                // cell returns.
                var data = SupportData.get(level);
                for (var base : data.bases.values()) {
                        var platform = base.platform;
                        if (platform == null || !level.m_46749_(platform)) {
                                continue;
                        }
                        BlockState at = level.m_8055_(platform);
                        // A base whose platform block was replaced has no zone.
                        if (!at.m_60713_(ObdeVel.SUPPORT_PLATFORM.get())) {
                                continue;
                        }
                        for (BlockPos cell : SupportCalls.returnZone(platform, at.m_61143_(SupportPlatform.FACING))) {
                                if (cell.equals(pos)) {
                                        return true;
                                }
                        }
                }
                return false;
        }

        /** Blocks from this mod are never cleared. */
        static boolean ours(BlockState state) {
                // Compares only the namespace of the block's registry id, so every block
                // registered under eternal_defense counts.
                return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135827_().equals("eternal_defense");
        }

        /** Not air, not replaceable, and with a collision shape. */
        static boolean inTheWay(BlockGetter level, BlockPos pos, BlockState state) {
                // All three conditions must hold, so a replaceable block, or one whose collision
                // shape is empty, is left in place.
                return !state.m_60795_()
                                && !state.m_247087_()
                                && !state.m_60812_(level, pos).m_83281_();
        }

        @SubscribeEvent
        public void place(BlockEvent.EntityPlaceEvent event) {
                // Client-side levels and other dimensions are ignored.
                if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) {
                        return;
                }
                // Placing the platform itself is always allowed, even on a zone cell.
                if (event.getPlacedBlock().m_60713_(ObdeVel.SUPPORT_PLATFORM.get())) {
                        return;
                }
                if (!inside(level, event.getPos())) {
                        return;
                }
                // The cancelled placement is followed by a deferred resync of the placing entity
                // through PlacementGuard.
                event.setCanceled(true);
                PlacementGuard.resyncLater(event.getEntity());
                // A placer that is not a player gets no message; the true flag shows the message
                // as an action bar overlay.
                if (event.getEntity() instanceof Player player) {
                        player.m_5661_(Component.m_237115_("gui.eternal_defense.support.keep_clear")
                                        .m_130940_(ChatFormatting.RED), true);
                }
        }

        @SubscribeEvent
        public void tick(TickEvent.LevelTickEvent event) {
                // Runs at the end phase only; level time modulo SWEEP lets one tick in ten
                // through.
                if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
                        return;
                }
                if (level.m_46472_() != Level.f_46428_ || level.m_46467_() % SWEEP != 0) {
                        return;
                }
                for (var base : SupportData.get(level).bases.values()) {
                        var platform = base.platform;
                        if (platform == null || !level.m_46749_(platform)) {
                                continue;
                        }
                        BlockState at = level.m_8055_(platform);
                        if (!at.m_60713_(ObdeVel.SUPPORT_PLATFORM.get())) {
                                continue;
                        }
                        // Every cell is passed to clear, so one sweep can remove several
                        // obstructions.
                        for (BlockPos cell : SupportCalls.returnZone(platform, at.m_61143_(SupportPlatform.FACING))) {
                                clear(level, cell);
                        }
                }
        }

        /**
         * Breaks an obstructing block in one zone cell, dropping it, and warns
         * nearby players. Unbreakable blocks and this mod's own blocks stay.
         */
        static boolean clear(ServerLevel level, BlockPos cell) {
        // A cell that fails the level check is left for a later sweep.
        if (!level.m_46749_(cell)) {
                return false;
        }
        BlockState blocking = level.m_8055_(cell);
        // A negative destroy speed marks an unbreakable block, and that block stays.
        if (!inTheWay(level, cell, blocking)
                        || blocking.m_60800_(level, cell) < 0.0f
                        || ours(blocking)) {
                return false;
        }
        level.m_46961_(cell, true);
        // Each player in range gets the same action bar warning as a refused placement.
        for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20275_(cell.m_123341_() + 0.5, cell.m_123342_() + 0.5, cell.m_123343_() + 0.5) <= 256.0) {
                        player.m_5661_(Component.m_237115_("gui.eternal_defense.support.keep_clear")
                                        .m_130940_(ChatFormatting.RED), true);
                }
        }
        LogUtils.getLogger().info("[return zone] broke {} out of the return zone at {}",
                        BuiltInRegistries.f_256975_.m_7981_(blocking.m_60734_()), cell.m_123344_());
        // True only when a block was broken; the sweep ignores this result.
        return true;
        }
}
