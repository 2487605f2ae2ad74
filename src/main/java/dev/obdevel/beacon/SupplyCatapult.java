package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Supply Catapult: a block on a FOB that throws the shipments bought
 * there toward the campaign beacon, where they land as supply drops.
 */
final class SupplyCatapult {
    /** Base id of the marketplace buttons that buy a specialty lot. */
    static final int SELL = 1_048_576;
    /** Number of radio order-confirmation lines. */
    static final int ORDER_LINES = 4;

    private SupplyCatapult() {}

    /** The catapult block. */
    static final class CatapultBlock extends Block implements EntityBlock {
        CatapultBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_60913_(3f, 6f)
                    .m_60955_().m_60988_().m_60918_(SoundType.f_56736_));
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new CatapultEntity(pos, state);
        }

        @Override
        public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) {
            super.m_8133_(state, level, pos, id, param);
            BlockEntity be = level.m_7702_(pos);
            return be != null && be.m_7531_(id, param);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
            super.m_6807_(state, level, pos, old, moved);
            if (level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
        }

        /**
         * Whoever places a catapult on a FOB without a standing one links it
         * to that FOB.
         */
        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity by, ItemStack stack) {
            super.m_6402_(level, pos, state, by, stack);
            if (!(level instanceof ServerLevel server)) return;
            FobData.Fob f = Fobs.zoneAt(server, pos);
            // One launcher per FOB.
            if (f == null || (f.catapult != null && present(server, f))) return;
            // It comes up pointed the way its builder stood, so the first
            // throw does not swing half the traverse across the frame.
            link(server, f, pos, CatapultRules.restFor(by != null ? by.m_146908_() : 0f));
            if (by instanceof ServerPlayer player) say(player, "catapult.linked", f.name);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState after, boolean moved) {
            // Only a real change of block unlinks the catapult. A state change of the same block
            // keeps the FOB link.
            if (!state.m_60713_(after.m_60734_())) {
                DefenseStructures.remove(level, pos);
                if (level instanceof ServerLevel server) {
                    FobData data = FobData.get(server);
                    FobData.Fob f = data.byCatapult(pos);
                    if (f != null) {
                        f.catapult = null;
                        // The FOB data is marked dirty so the cleared link is saved.
                        data.m_77762_();
                    }
                }
            }
            super.m_6810_(state, level, pos, after, moved);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            DefenseStructures.install(level, pos, state);
        }

        /** Using the block shows its status. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                status(sp, (ServerLevel) level, pos);
            }
            // Returns success on the client and consume on the server, so the hand swings once.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                BlockEntityType<T> type) {
            // The ticker is handed out only for the catapult's own entity type, and it runs on
            // both sides.
            return type == ObdeVel.CATAPULT_ENTITY.get() ? (lvl, pos, st, be) -> ((CatapultEntity) be).tick(lvl) : null;
        }
    }

    /** The catapult's item. */
    static final class CatapultItem extends BlockItem {
        CatapultItem(Block block) { super(block, new Item.Properties()); }

        @Override
        public InteractionResult m_40576_(BlockPlaceContext ctx) {
            // The client only checks the placement guard; the FOB rules are
            // checked on the server, which knows the zones.
            if (ctx.m_43725_().f_46443_ && PlacementGuard.blocked(ctx, m_40614_().m_5573_(ctx))) {
                return InteractionResult.FAIL;
            }
            // Say why, here on the server.
            if (ctx.m_43725_() instanceof ServerLevel level) {
                String why = placeProblem(level, ctx.m_8083_());
                if (why != null) {
                    if (ctx.m_43723_() != null) {
                        ctx.m_43723_().m_5661_(net.minecraft.network.chat.Component
                                .m_237115_("gui.eternal_defense.catapult.refused." + why)
                                .m_130940_(net.minecraft.ChatFormatting.RED), true);
                    }
                    return PlacementGuard.refuse(ctx);
                }
            }
            // Otherwise let the placement guard settle whatever outcome the
            // block's own placement reaches.
            return PlacementGuard.settled(ctx, super.m_40576_(ctx));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
            tip.add(net.minecraft.network.chat.Component.m_237115_("tooltip.eternal_defense.catapult")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
    }

    /**
     * Why a Supply Catapult cannot be laid here, or null when it can.
     */
    static String placeProblem(ServerLevel level, BlockPos pos) {
        if (level.m_46472_() != Level.f_46428_) return "overworld";
        FobData.Fob f = Fobs.zoneAt(level, pos);
        if (f == null) return "not_fob";
        // Placing at the linked position itself is allowed, so a relinked or reloaded catapult is
        // not refused by its own entry.
        if (f.catapult != null && !f.catapult.equals(pos) && present(level, f)) {
            return "has_catapult";
        }
        if (!DefenseStructures.available(level, pos,
                ObdeVel.SUPPLY_CATAPULT.get().m_49966_())) return "no_room";
        return null;
    }

    /**
     * Put a Supply Catapult on a FOB, with its rest bearing.
     */
    static void link(ServerLevel level, FobData.Fob f, BlockPos pos, float rest) {
        // The position is stored as an immutable copy, because it is kept in saved FOB data.
        f.catapult = pos.m_7949_();
        f.motion = new CatapultRules.Motion(rest);
        FobData.get(level).m_77762_();
    }

    /**
     * Whether {@code f}'s catapult still stands. The block is checked only
     * while its chunk is loaded: otherwise the reference is kept.
     */
    static boolean present(ServerLevel level, FobData.Fob f) {
        if (f.catapult == null) return false;
        // An unloaded chunk counts as standing, so a catapult is never unlinked just because
        // nobody is near it.
        if (!level.m_46805_(f.catapult)) return true;
        return level.m_8055_(f.catapult).m_60713_(ObdeVel.SUPPLY_CATAPULT.get());
    }

    /** What a player standing at the catapult needs to know. */
    static void status(ServerPlayer p, ServerLevel level, BlockPos pos) {
        FobData.Fob f = FobData.get(level).byCatapult(pos);
        if (f == null) {
            say(p, "catapult.status.unlinked");
            return;
        }
        if (f.harvester) {
            String reason = DrillHarvester.closed(level, f);
            if (reason != null) say(p, "catapult.status.harvester." + reason, f.name);
            else say(p, "catapult.status.harvester", f.name,
                    (int) Math.floor(f.harvested), 4,
                    DrillHarvester.queued(f));
            return;
        }
        CampaignData c = CampaignData.get(level.m_7654_().m_129783_());
        // The third argument is true here, because this is asked from the catapult block itself.
        String reason = CatapultRules.closed(FobRules.working(f.state),
                f.level(), true, c.installed());
        if (reason != null) say(p, "catapult.status.closed." + reason,
                f.name, f.level(), CatapultRules.SELLER_LEVEL);
        else say(p, "catapult.status.ready", f.name,
                f.shipments.size(), CatapultRules.MAX_QUEUE);
    }

    /** The catapult block's render and server state. */
    static final class CatapultEntity extends BlockEntity {
        /** The commanded yaw, published by the FOB. */
        float target;
        /** The visible arm: homing onto {@link #target}. Client-side state. */
        float yaw, prevYaw, speed;
        /** The shot's age in ticks, or -1 on the rest pose. */
        int throwAge = -1;
        /** Whether a payload shows on the sling. */
        boolean loaded;
        /** The number of throws seen through the id-1 block event. */
        int throwsSeen;
        private final float[] motor = new float[2];
        private boolean synced;

        CatapultEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.CATAPULT_ENTITY.get(), pos, state);
        }

        /** The arm angle for a partial tick, for the renderer. */
        float armAngle(float partial) {
            return throwAge < 0 ? 0f : CatapultRules.armAngle(throwAge + partial);
        }

        boolean payloadShown() {
            // The payload shows only at rest or in the first 3 ticks of a throw, after which it
            // has left the sling.
            return loaded && (throwAge < 0 || throwAge < 3);
        }

        void sync() {
            m_6596_();
            if (f_58857_ instanceof ServerLevel level) {
                // Flag 3 sends the block update to clients, which carries the update tag built
                // below.
                level.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            }
        }

        void tick(Level level) {
            if (level.f_46443_) {
                // motor is a scratch array for spin, holding the yaw and speed in and out.
                motor[0] = yaw; motor[1] = speed;
                prevYaw = yaw;
                // Ease the visible arm toward the commanded yaw.
                SupportCannon.spin(motor, target, 0.8f);
                yaw = motor[0]; speed = motor[1];
                // The throw animation lasts 50 ticks, then the arm returns to the rest pose.
                if (throwAge >= 0 && ++throwAge >= 50) throwAge = -1;
                return;
            }
            // Server: mirror the FOB's motor, and publish only when
            // something changed.
            FobData.Fob f = FobData.get((ServerLevel) level).byCatapult(f_58858_);
            if (f == null) return;
            CatapultRules.Motion m = f.motion;
            // The server's yaw follows the FOB motor directly, so the tag sent to a new client
            // starts from the real arm position.
            yaw = prevYaw = m.yaw;
            // Changes of 0.3 or less are not published, so small target jitter causes no packets.
            if (Math.abs(m.target - target) > 0.3f || m.loaded != loaded) {
                target = m.target; loaded = m.loaded; sync();
            }
        }

        @Override
        public boolean m_7531_(int id, int param) {
            if (id == 1) {
                // A throw restarts from age 0 even if one is already playing.
                throwAge = 0;
                throwsSeen++;
                return true;
            }
            return super.m_7531_(id, param);
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            tag.m_128350_("Target", target);
            // The current yaw too, so a fresh client starts from it.
            tag.m_128350_("Yaw", yaw);
            tag.m_128379_("Loaded", loaded);
            return tag;
        }

        @Override
        public void handleUpdateTag(CompoundTag tag) {
            target = tag.m_128457_("Target");
            loaded = tag.m_128471_("Loaded");
            if (!synced) {
                // First snapshot on this side of the connection: land on
                // it instead of unwinding from the rest pose. Later
                // updates are homed on.
                synced = true;
                // Older tags without a yaw fall back to the target, so the arm still starts where
                // it is heading.
                yaw = prevYaw = tag.m_128441_("Yaw") ? tag.m_128457_("Yaw") : target;
            }
        }

        public void onDataPacket(net.minecraft.network.Connection net,
                net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket pkt) {
            CompoundTag tag = pkt.m_131708_();
            if (tag != null) handleUpdateTag(tag);
        }

        @Override
        public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
            return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public net.minecraft.world.phys.AABB getRenderBoundingBox() {
            // The bounds are widened by 3 blocks so the swinging arm is not culled at the edges.
            return new net.minecraft.world.phys.AABB(f_58858_).m_82400_(3.0D);
        }
    }

    /** The oldest waiting shipment on a FOB, if any. */
    static CompoundTag waiting(FobData.Fob f) {
        for (CompoundTag ship : f.shipments) {
            // The first "wait" entry in list order is the oldest, because buy() appends shipments.
            if (ship.m_128461_("stage").equals("wait")) return ship;
        }
        return null;
    }

    /** Shipment upkeep for every FOB. */
    static void tick(ServerLevel level, int tick) {
        // When no players are online, the whole shipment clock stops, so flights do not advance
        // while nobody is on.
        if (level.m_7654_().m_6846_().m_11309_() == 0) return;
        FobData data = FobData.get(level);
        CampaignData c = CampaignData.get(level.m_7654_().m_129783_());
        long now = level.m_46467_();
        for (FobData.Fob f : data.fobs.values()) {
            // Without a standing catapult, shipments still on the ground are
            // sent on anyway so they are not stuck forever. Shipments already
            // in the air fly on.
            if (f.catapult != null && present(level, f)) swing(level, data, f, c);
            else for (CompoundTag ship : f.shipments) {
                if (ship.m_128461_("stage").equals("flying")) continue;
                thrown(level, f, ship);
                data.m_77762_();
            }
            // The loop iterates over a copy because landed shipments are removed from the live
            // list during the loop.
            for (CompoundTag ship : List.copyOf(f.shipments)) {
                if (ship.m_128461_("stage").equals("flying") && fly(level, f, ship, now)) {
                    f.shipments.remove(ship);
                    data.m_77762_();
                }
            }
        }
        // View.send returns at once when nobody is watching the tactical scan.
        View.send(level, data, tick);
    }

    /**
     * Turn one catapult toward its beacon and throw. {@link CatapultRules.Motion}
     * runs the motor, so the arm and the throw always match.
     */
    private static void swing(ServerLevel level, FobData data, FobData.Fob f, CampaignData c) {
        // Only with a beacon installed is a waiting shipment thrown.
        CompoundTag ship = c.installed() ? waiting(f) : null;
        BlockPos from = f.catapult;
        float want = c.installed() ? CatapultRules.yawTo(
                from.m_123341_() + 0.5, from.m_123343_() + 0.5,
                c.beacon.m_123341_() + 0.5, c.beacon.m_123343_() + 0.5)
                : f.motion.rest;
        // step() is told only whether a shipment is ready. The returned event decides what happens
        // to the shipment in this tick.
        CatapultRules.Event ev = f.motion.step(ship != null, want);
        // Effects only where the catapult's position is ticking.
        boolean near = level.m_143340_(from);
        // A shipment left mid-throw when the motor no longer throws is
        // sent on all the same.
        if (!f.motion.throwing()) for (CompoundTag s : f.shipments) {
            if (s.m_128461_("stage").equals("throwing")) { thrown(level, f, s); data.m_77762_(); }
        }
        switch (ev) {
            case LOADED -> {
                if (near) level.m_5594_(null, from, SoundEvents.f_11843_, SoundSource.BLOCKS, 1.5f, 0.6f);
            }
            case THROW -> {
                // Lifting the box is gated on the release.
                ship.m_128359_("stage", "throwing");
                data.m_77762_();
                if (near) {
                    // Block event id 1 reaches CatapultEntity.triggerEvent on clients, which
                    // restarts the arm's throw animation.
                    level.m_7696_(from, level.m_8055_(from).m_60734_(), 1, 0);
                    level.m_5594_(null, from, SoundEvents.f_11847_, SoundSource.BLOCKS, 2.5f, 0.5f);
                    level.m_5594_(null, from, SoundEvents.f_12317_, SoundSource.BLOCKS, 1.5f, 0.6f);
                }
            }
            case RELEASE -> {
                // Spawn the visual box at the arm's release point.
                if (near) {
                    double[] r = CatapultRules.release(f.motion.yaw, 1.6);
                    ThrownSupply sack = new ThrownSupply(ObdeVel.THROWN_SUPPLY.get(), level);
                    sack.m_6034_(from.m_123341_() + r[0], from.m_123342_() + r[1], from.m_123343_() + r[2]);
                    sack.m_20334_(r[3], r[4], r[5]);
                    level.m_7967_(sack);
                    level.m_5594_(null, from, SoundEvents.f_12628_, SoundSource.BLOCKS, 2.0f, 0.5f);
                }
                // The shipment itself is sent on in the same tick, whether
                // or not anyone is near.
                for (CompoundTag s : f.shipments) {
                    if (s.m_128461_("stage").equals("throwing")) {
                        thrown(level, f, s);
                        data.m_77762_();
                        break;
                    }
                }
            }
            default -> { }
        }
    }

    /** Marks a shipment as flying and plans its landing. */
    static void thrown(ServerLevel level, FobData.Fob f, CompoundTag ship) {
        // After this, the stage is "flying", so both catapult loops skip the shipment and only
        // fly() advances it.
        long now = level.m_46467_();
        ship.m_128359_("stage", "flying");
        ship.m_128356_("thrown", now);
        ship.m_128356_("due", now + CatapultRules.FLIGHT_TICKS);
        // Not planned yet.
        ship.m_128356_("spawnAt", -1L);
        plan(level, ship);
        ServerPlayer p = buyer(level, ship);
        // FLIGHT_TICKS / 20 gives whole seconds, rounded down.
        if (p != null) p.m_213846_(net.minecraft.network.chat.Component.m_237110_("gui.eternal_defense.catapult.thrown",
                new Object[]{f.name, CatapultRules.FLIGHT_TICKS / 20})
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
    }

    /**
     * Chooses the landing spot and chute timing once, when the beacon is
     * installed and its chunk is loaded.
     */
    private static void plan(ServerLevel level, CompoundTag ship) {
        ServerLevel command = level.m_7654_().m_129783_();
        CampaignData c = CampaignData.get(command);
        // Planning waits until a beacon exists and its chunk is loaded. fly() calls this every
        // tick, so the first tick that meets both conditions fixes the plan.
        if (ship.m_128454_("spawnAt") >= 0 || !c.installed()
                || !command.m_46805_(c.beacon)) return;
        BlockPos lot = DronePad.working(command);
        if (lot != null && command.m_46805_(lot)) {
            // A working Drone Pad takes the delivery.
            DroneData drones = DroneData.get(command);
            int clearance = DronePad.clearAbove(command, drones);
            // A delivery counts as outside only with at least 8 clear blocks and open sky above.
            // Otherwise the delivery is planned with no chute drop.
            boolean standing = clearance >= SupportFlares.CHUTE_CLEAR
                    && command.m_45527_(lot.m_7494_());
            ship.m_128379_("pad", true);
            ship.m_128356_("spot", lot.m_121878_());
            ship.m_128405_("clear", clearance);
            ship.m_128379_("outside", standing);
            ship.m_128356_("spawnAt", CatapultRules.spawnAt(
                    ship.m_128454_("due"), clearance, standing));
            return;
        }
        BlockPos spot = landing(command, c.beacon);
        int clearance = 0;
        boolean standing = false;
        // If no standable spot is found, the box is set two blocks above the beacon with 0
        // clearance, and it is not treated as outside.
        if (spot == null) {
            spot = c.beacon.m_6630_(2);
        } else {
            clearance = SupportCalls.clearAbove(command, spot);
            standing = command.m_45527_(spot) && clearance >= SupportFlares.CHUTE_CLEAR;
        }
        ship.m_128356_("spot", spot.m_121878_());
        ship.m_128405_("clear", clearance);
        ship.m_128379_("outside", standing);
        ship.m_128356_("spawnAt", CatapultRules.spawnAt(
                ship.m_128454_("due"), clearance, standing));
    }

    private static ServerPlayer buyer(ServerLevel level, CompoundTag ship) {
        return ship.m_128403_("buyer")
                ? level.m_7654_().m_6846_().m_11259_(ship.m_128342_("buyer"))
                : null;
    }

    /**
     * Count one shipment down, and open its chute at the chosen height and
     * spot. Returns true when it has landed and can be forgotten.
     */
    private static boolean fly(ServerLevel level, FobData.Fob f, CompoundTag ship, long now) {
        long due = ship.m_128454_("due");
        ServerPlayer p = buyer(level, ship);
        // The countdown is sent only on whole-second boundaries before the due tick. For example,
        // due - now of 60, 40 and 20 shows 3, 2 and 1.
        if (p != null && now < due && (due - now) % 20 == 0) {
            p.m_213846_(net.minecraft.network.chat.Component.m_237110_("gui.eternal_defense.support.countdown",
                    new Object[]{(due - now) / 20})
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW));
        }
        // This is repeated each tick, but it does nothing once spawnAt is set.
        plan(level, ship);
        long spawnAt = ship.m_128454_("spawnAt");
        if (!ship.m_128471_("spawned") && spawnAt >= 0 && now >= spawnAt) {
            ServerLevel command = level.m_7654_().m_129783_();
            BlockPos landingSpot = BlockPos.m_122022_(ship.m_128454_("spot"));
            // Wait until the landing spot's chunk is loaded.
            if (!command.m_46805_(landingSpot)) return false;
            boolean outside = ship.m_128471_("outside");
            int clear = ship.m_128451_("clear");
            if (ship.m_128471_("pad")) {
                DronePad.deliver(command, ship.m_128437_("items", 10), outside, clear);
            } else {
                SupportCalls.deliver(command, null, Vec3.m_82539_(landingSpot),
                        ship.m_128437_("items", 10), outside, clear);
            }
            ship.m_128379_("spawned", true);
            // A late spawn moves the landing time to the time needed to fall the clear height at
            // 0.4 blocks per tick. For example, clear 10 gives ceil(25) = 25 ticks from now, and a
            // delivery that is not outside lands at once.
            if (now > spawnAt) ship.m_128356_("due", now
                    + (outside ? (long) Math.ceil(clear / 0.4) : 0));
            FobData.get(level).m_77762_();
        }
        // The shipment is forgotten only after it has spawned and the due tick has passed, so its
        // items are delivered exactly once.
        if (ship.m_128471_("spawned") && now >= ship.m_128454_("due")) {
            String suffix = ship.m_128471_("pad") ? "_pad" : "";
            if (p != null) {
                p.m_213846_(net.minecraft.network.chat.Component.m_237110_("gui.eternal_defense.catapult.landed" + suffix,
                        new Object[]{f.name, ship.m_128451_("count"),
                        net.minecraft.network.chat.Component.m_237115_(ship.m_128461_("name"))})
                        .m_130940_(net.minecraft.ChatFormatting.GOLD));
            } else if (ship.m_128471_("harvest")) {
                Fobs.announce(level, net.minecraft.network.chat.Component.m_237110_(
                        "gui.eternal_defense.harvester.landed" + suffix,
                        new Object[]{f.name, ship.m_128451_("count")}));
            }
            log("{}: a box of {} {} landed {}", f.name, ship.m_128451_("count"),
                    ship.m_128461_("item"), ship.m_128471_("pad")
                    ? "on the Drone Pad" : "at the beacon");
            return true;
        }
        return false;
    }

    /**
     * A standable spot two to five blocks around the beacon with the most
     * open sky; the first with at least 40 clear blocks above wins outright.
     */
    static BlockPos landing(ServerLevel command, BlockPos beacon) {
        BlockPos best = null;
        int bestClear = -1;
        // Rings are searched from the nearest outward, four directions per ring, and the height
        // offsets alternate around level. On ties the earlier spot is kept, because only a
        // strictly larger clearance replaces it.
        for (int ring = 2; ring <= 5; ring++) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                for (int dy : new int[]{0, 1, -1, 2, -2}) {
                    BlockPos pos = beacon.m_5484_(dir, ring).m_6630_(dy);
                    if (command.m_46805_(pos)
                            && SupportCalls.standable(command, pos)) {
                        int clear = SupportCalls.clearAbove(command, pos);
                        if (clear > bestClear) {
                            best = pos;
                            bestClear = clear;
                        }
                        // A clearance of 40 counts as open sky, so the search stops at the first
                        // such spot.
                        if (clear >= SupportCalls.MAX_CLEAR) return pos;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Catapult state for the tactical scan's viewers: each catapult's arm,
     * and how many boxes are waiting and flying.
     */
    record View(List<View.Entry> entries) {
        record Entry(long fob, float yaw, int throwAge, boolean loaded,
                int waiting, int flying, int landsIn) {}

        static void send(ServerLevel level, FobData data, int tick) {
            List<ServerPlayer> viewers = TacticalScan.viewers(level);
            if (viewers.isEmpty()) return;
            long now = level.m_46467_();
            List<Entry> entries = new java.util.ArrayList<>();
            for (FobData.Fob f : data.fobs.values()) {
                if (f.catapult == null) continue;
                int waiting = 0, flying = 0;
                // soonest keeps the earliest due tick among flying boxes. Anything not flying
                // counts as waiting, including shipments in the throwing stage.
                long soonest = Long.MAX_VALUE;
                for (CompoundTag s : f.shipments) {
                    if (s.m_128461_("stage").equals("flying")) {
                        flying++;
                        soonest = Math.min(soonest, s.m_128454_("due"));
                    } else {
                        waiting++;
                    }
                }
                entries.add(new Entry(f.id, f.motion.yaw, f.motion.throwAge,
                        f.motion.loaded, waiting, flying,
                        flying == 0 ? -1 : (int) Math.max(0, (soonest - now + 19) / 20)));
            }
            View msg = new View(entries);
            for (ServerPlayer p : viewers) {
                BeaconNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p), msg);
            }
        }

        static void encode(View m, FriendlyByteBuf buf) {
            buf.m_130130_(m.entries.size());
            for (Entry e : m.entries) {
                buf.m_130103_(e.fob);
                buf.writeFloat(e.yaw);
                // throwAge, waiting and flying are sent as single bytes, so the values must stay
                // within a byte.
                buf.writeByte(e.throwAge);
                buf.writeBoolean(e.loaded);
                buf.writeByte(e.waiting);
                buf.writeByte(e.flying);
                // The value is shifted by one so that -1 (nothing in flight) encodes as a
                // non-negative varint.
                buf.m_130130_(e.landsIn + 1);
            }
        }

        static View decode(FriendlyByteBuf buf) {
            // At most 64 entries are read. Any further entries in the buffer are left unread.
            int n = Math.min(64, buf.m_130242_());
            List<Entry> list = new java.util.ArrayList<>();
            for (int i = 0; i < n; i++) {
                list.add(new Entry(buf.m_130258_(), buf.readFloat(), buf.readByte(),
                        buf.readBoolean(), buf.readByte(), buf.readByte(),
                        buf.m_130242_() - 1));
            }
            return new View(list);
        }

        static void handle(View m, Supplier<NetworkEvent.Context> ctx) {
            // The handler runs on the main thread and only on the client side.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> CatapultView.receive(m)));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Encodes a sell button so one integer id carries it through the menu. */
    static int sellButton(int fob, int offer, int lots) {
        // Packs fob, offer and lot choice into one id above SELL. The offer must stay below 256
        // and lots must be 0 or 1, or the fields overlap. For example, fob 2, offer 5 and lots 1
        // give (2 * 256 + 5) * 2 + 1 = 1035, so the id is SELL + 1035.
        return SELL + ((fob * 256 + offer) * 2 + lots);
    }

    static int[] decode(int button) {
        // Reverses sellButton: the lowest bit is the lot choice, the next 8 bits are the offer,
        // and the rest is the fob index. With v = 1035, this gives fob 2, offer 5 and lots 1.
        int v = button - SELL;
        return new int[]{v / 2 / 256, v / 2 % 256, v % 2};
    }

    static List<FobData.Fob> list(FobData data) {
        return new ArrayList<>(data.fobs.values());
    }

    /** The "why not" for buying from {@code f}, or null when it is open. */
    static String closed(ServerLevel level, FobData.Fob f) {
        // A harvester FOB sells nothing.
        if (f.harvester) return "harvester";
        CampaignData c = CampaignData.get(level.m_7654_().m_129783_());
        return CatapultRules.closed(FobRules.working(f.state), f.level(),
                present(level, f), c.installed());
    }

    /**
     * Buy a lot of this FOB's specialty gear for Ardent Energy, and queue
     * it for the catapult. Returns the message key for the outcome.
     */
    static String buy(ServerPlayer p, ServerLevel level, int button) {
        // The fob index counts positions in the list order from list(), so the menu that built the
        // button must have used the same order.
        int[] b = decode(button);
        List<FobData.Fob> fobs = list(FobData.get(level));
        if (b[0] < 0 || b[0] >= fobs.size() || b[2] >= CatapultRules.LOTS.length) {
            return "tactical.seller.gone";
        }
        FobData.Fob f = fobs.get(b[0]);
        String closed = closed(level, f);
        if (closed != null) return "tactical.seller.refused." + closed;
        List<RouteRules.Loot> offered = RouteRules.options(RouteRules.Slot.SPECIALTY, f.specialty);
        if (b[1] < 0 || b[1] >= offered.size()) return "tactical.seller.gone";
        // The same limit of 4 is shown in the status line, so a full queue refuses the sale before
        // any energy is spent.
        if (f.shipments.size() >= CatapultRules.MAX_QUEUE) {
            return "tactical.seller.busy";
        }
        RouteRules.Loot loot = offered.get(b[1]);
        Item item = net.minecraft.core.registries.BuiltInRegistries.f_257033_
                .m_7745_(new net.minecraft.resources.ResourceLocation(loot.id()));
        // Guard for an item id that no longer resolves.
        if (item == net.minecraft.world.item.Items.f_41852_) return "tactical.seller.gone";
        int lots = CatapultRules.LOTS[b[2]];
        int amount = CatapultRules.lotSize(loot) * lots;
        int price = CatapultRules.price(lots);
        // Energy is spent only after every check has passed. Nothing after this point refuses, so
        // the player is never charged for a shipment that is not queued.
        if (!ArdentEnergy.spend(Supply.here(p), price)) return "tactical.seller.short";

        // Split the lot into stack-sized pieces.
        ListTag items = new ListTag();
        // Max stack size is floored at 1 so the loop always makes progress. For example, 150 items
        // with a stack size of 64 become stacks of 64, 64 and 22.
        int per = Math.max(1, new ItemStack(item).m_41741_());
        for (int left = amount; left > 0;) {
            int n = Math.min(per, left);
            items.add(new ItemStack(item, n).m_41739_(new CompoundTag()));
            left -= n;
        }
        CompoundTag ship = new CompoundTag();
        ship.m_128365_("items", items);
        ship.m_128362_("buyer", p.m_20148_());
        ship.m_128359_("buyerName", p.m_36316_().getName());
        ship.m_128359_("stage", "wait");
        // This is a placeholder. thrown() sets the real due tick when the shipment leaves the
        // ground.
        ship.m_128356_("due", 0);
        ship.m_128359_("item", loot.id());
        ship.m_128359_("name", item.m_5524_());
        ship.m_128405_("count", amount);
        // Shipments are appended, so the list stays in purchase order and waiting() returns the
        // oldest one.
        f.shipments.add(ship);
        FobData.get(level).m_77762_();
        log("{}: {} bought {} {} for {} Ardent Energy",
                f.name, p.m_36316_().getName(), amount, loot.id(), price);
        radio(p);
        return "tactical.seller.bought";
    }

    /** How long each order confirmation line plays, in ticks. */
    static final int[] ORDER_TICKS = {
        66,
        42,
        85,
        79,
    };

    private static final java.util.Map<java.util.UUID, Integer> LAST_ORDER =
            new java.util.HashMap<>();

    /** Acknowledge the order. Quiet no-op when a previous line still talks. */
    static void radio(ServerPlayer p) {
        // Lines are numbered 1 to ORDER_LINES, and 0 stands for "none played yet". ORDER_TICKS is
        // indexed with line - 1.
        int line = SupportChatter.pick(
                java.util.stream.IntStream.rangeClosed(1, ORDER_LINES).toArray(),
                LAST_ORDER.getOrDefault(p.m_20148_(), 0),
                p.m_217043_().m_188502_());
        // If another radio line still holds the channel, nothing plays and the last line is left
        // unchanged. The next order can then still avoid repeating the line that was actually
        // heard.
        if (!SupportChatter.claim(p, ORDER_TICKS[line - 1])) return;
        LAST_ORDER.put(p.m_20148_(), line);
        p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                net.minecraft.core.Holder.m_205709_(DefenseSounds.orderChatter(line)),
                net.minecraft.sounds.SoundSource.VOICE, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                1f, 1f, p.m_217043_().m_188505_()));
    }

    /** Action-bar line under the mod's gui keys. */
    static void say(ServerPlayer p, String key, Object... args) {
        p.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                "gui.eternal_defense." + key, args), true);
    }

    private static void log(String message, Object... args) {
        LogUtils.getLogger().info("[catapult] " + message, args);
    }

    /**
     * A purely visual supply box in flight: it falls without colliding and
     * vanishes in a puff after 60 ticks.
     */
    static final class ThrownSupply extends net.minecraft.world.entity.Entity {
        int life;

        ThrownSupply(EntityType<? extends ThrownSupply> type, Level level) {
            super(type, level);
            // This is marked noPhysics, so the box falls through blocks without colliding.
            this.f_19794_ = true;
        }

        @Override protected void m_8097_() { }

        @Override
        public void m_8119_() {
            super.m_8119_();
            life++;
            Vec3 v = m_20184_();
            // Each tick applies 1% drag on all axes and 0.02 gravity. The position then moves by
            // the previous tick's velocity.
            m_20334_(v.f_82479_ * 0.99, v.f_82480_ * 0.99 - 0.02, v.f_82481_ * 0.99);
            m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
            // Only the server removes the box after 60 ticks, with a puff of particles.
            if (!m_9236_().f_46443_ && life >= 60) {
                if (m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 8, 0.3, 0.3, 0.3, 0.02);
                }
                m_146870_();
            }
        }

        @Override protected void m_7378_(CompoundTag tag) { }
        @Override protected void m_7380_(CompoundTag tag) { }
        /**
         * This returns false, so the box is never saved with the chunk.
         */
        @Override public boolean m_142391_() { return false; }
        @Override public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }
    }
}
