/*
 * Defines the items of the base-building flow and a shovel combat listener, all nested in one
 * package-private holder. The Beacon item intercepts its use on a block. On the side where
 * f_46443_ is set it starts BeaconStartup, and for a server player it hands the click to
 * BeaconActions; the BlockItem's own use runs only through confirmedPlace. The shovel tries
 * server-side targets in a fixed order, then falls back to normal shovel use or a beacon removal
 * request. Right-clicking with the shovel or the Guide opens a named screen through BeaconNetwork,
 * and RecoveryCombat cancels attacks made while holding the shovel.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Items of the base-building flow: the placeable Beacon, the Recovery Shovel and the Guide.
 */
final class BeaconItems {

    /** Placing it starts the base, once the player confirms. */
    static final class Placement extends BlockItem {
        Placement(Block block) {
            super(block, new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
        }

        /**
         * The superclass version is never called here, so a click alone never runs the BlockItem's
         * own use.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            if (ctx.m_43725_().f_46443_) {
                // Client: start the placement prompt.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BeaconStartup.begin(ctx));
            }
            if (ctx.m_43723_() instanceof ServerPlayer sp) {
                BeaconActions.requestPlacement(sp, ctx);
            }
            // The returned result depends only on f_46443_, not on whether a prompt or request was
            // started.
            return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
        }

        /** The real placement, run once the player confirms. */
        InteractionResult confirmedPlace(UseOnContext ctx) {
            // Calls the superclass m_6225_ directly and skips the prompt logic above, so this is
            // the only path in this class that performs the BlockItem's own use.
            return super.m_6225_(ctx);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            // The tooltip text is fixed and ignores the stack, level and flag.
            lines.add(Component.m_237113_("Right-click the ground to plant it and start your base. A screen asks you to confirm first."));
            lines.add(Component.m_237113_("Choose the spot with care: only the Recovery Shovel removes it, and that resets the campaign.")
                    .m_130940_(ChatFormatting.RED));
        }
    }

    /** The Recovery Shovel: removes the beacon, camps and rail gates, and relocates the base zone. */
    static final class Controller extends ShovelItem {
        Controller() {
            super(Tiers.IRON, -3f, -3f, new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
        }

        /**
         * Only a ServerPlayer enters the checks, and the first match returns CONSUME. Any other
         * player skips all of them, including the plain shovel fallback, and gets the result at
         * the end.
         */
        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            if (ctx.m_43723_() instanceof ServerPlayer sp) {
                // A Fob Beacon asks to remove its camp.
                if (ctx.m_43725_() instanceof ServerLevel fsl
                        && fsl.m_8055_(DefenseStructures.anchor(fsl, ctx.m_8083_()))
                                .m_60713_(ObdeVel.FOB_BEACON.get())) {
                    // The removal request receives the clicked position, not the anchor that the
                    // check resolved it to.
                    Fobs.requestRemoval(sp, ctx.m_8083_());
                    return InteractionResult.CONSUME;
                }
                // A rail gate is picked back up.
                if (ctx.m_43725_() instanceof ServerLevel rlvl
                        && RailGates.anchor(rlvl, ctx.m_8083_()) != null) {
                    // The anchor is resolved a second time; the condition above already showed it
                    // is non-null for this position.
                    Routes.pickUp(sp, RailGates.anchor(rlvl, ctx.m_8083_()));
                    return InteractionResult.CONSUME;
                }
                // A base zone block relocates the home base.
                if (ctx.m_43725_() instanceof ServerLevel zsl
                        && BaseZone.relocate(sp, zsl, ctx.m_8083_())) {
                    return InteractionResult.CONSUME;
                }
                // Anywhere but the beacon it works as a plain shovel.
                if (!DefenseStructures.beacon(ctx.m_43725_(), ctx.m_8083_())) {
                    return super.m_6225_(ctx);
                }
                // Removal is requested with the player only, and the clicked position is not
                // passed on.
                BeaconActions.requestRemoval(sp);
            }
            return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            if (player instanceof ServerPlayer sp) {
                // Only a ServerPlayer opens the "menu" screen, with an empty argument; every side
                // returns the stack in the used hand.
                BeaconNetwork.open(sp, "menu", "");
            }
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237113_("Hold it to see your beacon's status. Right-click the air to open the beacon's panel."));
            lines.add(Component.m_237113_("Using it on the beacon packs up and resets the campaign. You confirm first."));
            // These last two entries are built with m_237115_ from key strings, while the first
            // two use literal text.
            lines.add(Component.m_237115_("tooltip.eternal_defense.shovel_relocate"));
            lines.add(Component.m_237115_("tooltip.eternal_defense.shovel_knockback"));
        }
    }

    /** Left-clicking an entity with the shovel knocks it back instead of attacking it. */
    static final class RecoveryCombat {
        /**
         * HIGHEST priority lets this listener see the attack before lower-priority listeners.
         * Holding the shovel cancels the event on both sides, whether or not the target is living.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void repel(AttackEntityEvent e) {
            Player p = e.getEntity();
            if (!p.m_21205_().m_150930_(ObdeVel.CONTROLLER.get())) return;
            e.setCanceled(true);
            if (!p.m_9236_().f_46443_ && e.getTarget() instanceof LivingEntity le) {
                // Converts the player's m_146908_ value from degrees to radians. For 90 it gives a
                // = π/2, so sin(a) is 1 and -cos(a) is 0, the two direction values passed below.
                double a = p.m_146908_() * Math.PI / 180;
                le.m_147240_(1.0, Math.sin(a), -Math.cos(a));
                le.f_19864_ = true;
                // Plays at the attacker's position with volume and pitch 1.
                p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1f, 1f);
            }
        }
    }

    /** The Guide: opens the how-to screen. */
    static final class Guide extends Item {
        Guide() {
            super(new Properties().m_41487_(1));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            if (player instanceof ServerPlayer sp) {
                // Same pattern as the shovel's right-click but with the "guide" screen name; any
                // other player only gets the result.
                BeaconNetwork.open(sp, "guide", "");
            }
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237113_("Right-click to read what everything is and how to use it."));
        }
    }

}
