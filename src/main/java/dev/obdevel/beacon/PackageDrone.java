/*
 * Lets a player put a drone item down as an entity, fill its hold through a menu, and then either
 * take it back or ship its contents home. Placing checks that two stacked blocks pass the replace
 * check, then spawns a Placed entity facing the player's snapped yaw and records the placer.
 * Placed owns the hold and saves it by slot index, and it hands the hold to HoldMenu, whose button
 * ids lead to takeBack or send. send turns the stacks into a DroneData parcel in the player's
 * server level, launches a flight and removes the drone.
 */
package dev.obdevel.beacon;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A drone that holds nine stacks and opens like a chest on the ground.
 * Hitting it or sneak-using it takes it back.
 */
final class PackageDrone {
    private PackageDrone() {}

    static final class DroneItem extends Item {
        DroneItem() {
            super(new Item.Properties().m_41487_(2));
        }

        @Override
        public InteractionResult m_6225_(UseOnContext ctx) {
            Level level = ctx.m_43725_();
            BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
            // Both the target position and the block above it must pass the replace check.
            // Otherwise the placer, if there is one, gets the no-room message and the use fails
            // without spawning anything.
            if (!level.m_8055_(pos).m_247087_() || !level.m_8055_(pos.m_7494_()).m_247087_()) {
                if (ctx.m_43723_() != null) {
                    DronePad.say(ctx.m_43723_(), "package.no_room");
                }
                return InteractionResult.FAIL;
            }
            // Only the server branch spawns the drone. The return below gives its result from the
            // side flag on both sides.
            if (level instanceof ServerLevel server) {
                Placed drone = new Placed(ObdeVel.PACKAGE_DRONE.get(), server);
                drone.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                        ctx.m_43723_() == null ? 0F : Math.round(ctx.m_43723_().m_146908_() / 90F) * 90F, 0F);
                if (ctx.m_43723_() != null) drone.owner = ctx.m_43723_().m_20148_();
                server.m_7967_(drone);
                server.m_5594_(null, pos, SoundEvents.f_11677_, SoundSource.NEUTRAL, 1f, 1.2f);
                // One item is used up unless a player is present and the ability flag read here is
                // set. A use with no player still uses up one item.
                if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) {
                    ctx.m_43722_().m_41774_(1);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
            tip.add(Component.m_237115_("tooltip.eternal_defense.delivery_drone").m_130940_(ChatFormatting.GRAY));
            tip.add(Component.m_237115_("tooltip.eternal_defense.delivery_drone.route").m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /** A placed drone is a small storage crate that flies itself home. */
    public static final class Placed extends Entity {
        /**
         * Holds the placing player's UUID, or null when the drone was placed without a player. It
         * is saved only when it is non-null.
         */
        UUID owner;
        /**
         * HoldMenu builds exactly nine grid slots from this container, and quick-move treats the
         * first PACKAGE_SLOTS menu slots as the hold, so both must agree on the count.
         */
        final SimpleContainer hold = new SimpleContainer(DroneRules.PACKAGE_SLOTS);

        public Placed(EntityType<? extends Placed> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8097_() {
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // When either check passes, all motion is cleared. Otherwise horizontal motion is
            // dropped and vertical speed falls by 0.04 per call, with a limit of -0.6: -0.58
            // becomes -0.6, not -0.62.
            if (m_20096_() || m_20068_()) {
                m_20256_(Vec3.f_82478_);
            } else {
                m_20334_(0D, Math.max(-0.6D, m_20184_().f_82480_ - 0.04D), 0D);
                m_6478_(MoverType.SELF, m_20184_());
            }
        }

        @Override
        public boolean m_6087_() {
            return m_6084_();
        }

        @Override
        public boolean m_6094_() {
            return false;
        }

        @Override
        public boolean m_5829_() {
            return false;
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Only a hit on the server whose source entity is a ServerPlayer reclaims the drone.
            // Any other damage returns false and changes nothing.
            if (!m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer player) {
                takeBack(player);
                return true;
            }
            return false;
        }

        @Override
        public InteractionResult m_6096_(Player player, InteractionHand hand) {
            // The client answers at once. All real handling happens on the server.
            if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
            if (player instanceof ServerPlayer server) {
                // Sneaking reclaims the drone. Otherwise the hold menu opens, and the entity id is
                // written as extra data for HoldMenu.client.
                if (server.m_6144_()) {
                    takeBack(server);
                    return InteractionResult.CONSUME;
                }
                NetworkHooks.openScreen(server,
                        new SimpleMenuProvider((id, inv, p) -> new HoldMenu(id, inv, this),
                                Component.m_237115_("item.eternal_defense.delivery_drone")),
                        buf -> buf.m_130130_(m_19879_()));
            }
            return InteractionResult.CONSUME;
        }

        void takeBack(ServerPlayer player) {
            // The alive check makes a second reclaim in the same tick do nothing, so the contents
            // and the drone item cannot be handed out twice.
            if (!m_6084_()) return;
            for (int i = 0; i < hold.m_6643_(); i++) {
                ItemStack stack = hold.m_8016_(i);
                // Each stack is removed from the hold. If the inventory cannot take all of it,
                // whatever is left is dropped at the player.
                if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
            // One new drone item is given back the same way, and the entity is then removed.
            ItemStack back = new ItemStack(ObdeVel.DELIVERY_DRONE.get());
            if (!player.m_150109_().m_36054_(back)) player.m_36176_(back, false);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.6f, 1.0f);
            m_146870_();
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            // The hold is cleared before loading, so stacks from before do not stay. List type 10
            // selects compound entries, and entries whose slot is outside 0 to size-1 are skipped.
            owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            hold.m_6211_();
            for (Tag t : tag.m_128437_("Hold", 10)) {
                CompoundTag ct = (CompoundTag) t;
                int slot = ct.m_128451_("Slot");
                if (slot >= 0 && slot < hold.m_6643_()) {
                    hold.m_6836_(slot, ItemStack.m_41712_(ct));
                }
            }
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            // Only non-empty stacks are written, each tagged with its slot. The clear on load
            // restores the gaps as empty.
            if (owner != null) tag.m_128362_("Owner", owner);
            ListTag list = new ListTag();
            for (int i = 0; i < hold.m_6643_(); i++) {
                ItemStack stack = hold.m_8020_(i);
                if (!stack.m_41619_()) {
                    CompoundTag ct = stack.m_41739_(new CompoundTag());
                    ct.m_128405_("Slot", i);
                    list.add(ct);
                }
            }
            tag.m_128365_("Hold", list);
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }
    }

    /** Sends the drone's hold home as a parcel; returns one of the HoldMenu result codes. */
    static int send(ServerPlayer player, Placed drone) {
        // The parcel goes to the level taken from the player's server, not to the drone's own
        // level.
        ServerLevel home = player.f_8924_.m_129783_();
        // The checks run in order and the first failure decides the code. For example, a dead
        // drone with an empty hold returns GONE, not EMPTY.
        if (!drone.m_6084_()) return HoldMenu.GONE;
        if (DronePad.working(home) == null) return HoldMenu.NO_PAD;
        if (drone.hold.m_7983_()) return HoldMenu.EMPTY;
        ServerLevel frontier = (ServerLevel) drone.m_9236_();
        BlockPos at = drone.m_20183_();
        // The route is chosen from the sky check above the drone together with the ceiling height,
        // and the same ceiling is passed on to the flight.
        int ceiling = SupportCalls.clearAbove(frontier, at);
        boolean sky = DroneRules.skyRoute(frontier.m_45527_(at.m_7494_()), ceiling);
        DroneData.Parcel parcel = new DroneData.Parcel();
        parcel.sender = player.m_20148_();
        parcel.name = player.m_36316_().getName();
        parcel.sky = sky;
        // Stacks are removed from the hold, not copied, so the drone is already empty when it is
        // discarded.
        for (int i = 0; i < drone.hold.m_6643_(); i++) {
            ItemStack stack = drone.hold.m_8016_(i);
            if (!stack.m_41619_()) parcel.items.add(stack);
        }
        // The sky route adds 90 to the home level's time value and the portal route adds 85. For
        // example, 1000 becomes 1090 by sky.
        parcel.downAt = home.m_46467_() + (sky ? 90 : 85);
        DroneData data = DroneData.get(home);
        data.parcels.add(parcel);
        // The saved data is marked as changed after the parcel is added.
        data.m_77762_();
        DroneFlight.spawn(frontier, sky ? DroneRules.Kind.PACKAGE_UP_SKY : DroneRules.Kind.PACKAGE_UP_PORTAL, at,
                Direction.NORTH, ceiling);
        frontier.m_8767_(ParticleTypes.f_123796_, drone.m_20185_(), drone.m_20186_() + 0.3, drone.m_20189_(), 8, 0.3, 0.1, 0.3, 0.02);
        drone.m_146870_();
        player.m_213846_(Component.m_237110_(
                sky ? "gui.eternal_defense.drone.package.sent_sky" : "gui.eternal_defense.drone.package.sent_portal",
                new Object[]{parcel.items.size()}).m_130940_(ChatFormatting.GOLD));
        Drones.log("{} sent a Package Drone with {} stacks by the {} route", player.m_36316_().getName(),
                parcel.items.size(), sky ? "sky" : "portal");
        return HoldMenu.SENT;
    }

    /** Nine slots, two buttons. */
    static final class HoldMenu extends AbstractContainerMenu {
        /**
         * SEND and TAKE are button ids that the click handler receives. SENT through GONE are
         * result codes from send. TAKE and SENT share the value 1 but belong to separate sets.
         */
        static final int SEND = 0;
        static final int TAKE = 1;
        static final int SENT = 1;
        static final int NO_PAD = 2;
        static final int EMPTY = 3;
        static final int GONE = 4;

        static final int W = 176, H = 196;
        /**
         * Positions are in pixels with 18-pixel cells: the hold grid starts at GRID_X, GRID_Y, the
         * inventory rows start at INV_Y, and the hotbar sits 58 below that.
         */
        static final int GRID_X = 8, GRID_Y = 34, INV_Y = 114;

        final Placed drone;
        final Container hold;
        /**
         * Both values are tracked as menu data. serial changes on every send attempt, so two
         * attempts with the same result code still differ in serial.
         */
        final DataSlot result = DataSlot.m_39401_();
        final DataSlot serial = DataSlot.m_39401_();

        HoldMenu(int windowId, Inventory inv, Placed drone) {
            this(windowId, inv, drone, drone.hold);
        }

        private HoldMenu(int windowId, Inventory inv, Placed drone, Container box) {
            super(ObdeVel.PACKAGE_MENU.get(), windowId);
            this.drone = drone;
            this.hold = box;
            // Menu indices 0 to 8 are the hold, 9 to 35 are inventory indices 9 to 35, and 36 to
            // 44 are the hotbar. For example, inventory row 1, column 2 uses index 9 + 9 + 2 = 20.
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    m_38897_(new Slot(box, c + r * 3, GRID_X + c * 18, GRID_Y + r * 18));
                }
            }
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 9; c++) {
                    m_38897_(new Slot(inv, 9 + r * 9 + c, GRID_X + c * 18, INV_Y + r * 18));
                }
            }
            for (int c = 0; c < 9; c++) {
                m_38897_(new Slot(inv, c, GRID_X + c * 18, INV_Y + 58));
            }
            m_38895_(result);
            m_38895_(serial);
        }

        static HoldMenu client(int windowId, Inventory inv, FriendlyByteBuf buf) {
            // The entity id is read only to use up the buffer. The client menu has a null drone
            // and its own empty container, and gets its contents from the menu's slot sync.
            buf.m_130242_();
            return new HoldMenu(windowId, inv, null, new SimpleContainer(DroneRules.PACKAGE_SLOTS));
        }

        @Override
        public boolean m_6875_(Player player) {
            // A menu with a null drone, which is the client copy, always stays valid. On the
            // server the drone must be alive and the distance value must be at most 64.
            return drone == null || drone.m_6084_() && player.m_20280_(drone) <= 64.0;
        }

        @Override
        public boolean m_6366_(Player player, int id) {
            // Button presses count only on the server, with a live drone in range. The client copy
            // with a null drone is refused.
            if (!(player instanceof ServerPlayer server) || drone == null || !m_6875_(player)) return false;
            if (id == TAKE) {
                drone.takeBack(server);
                server.m_6915_();
                return true;
            }
            if (id != SEND) return false;
            int code = send(server, drone);
            result.m_6422_(code);
            // Adds one and masks the result to 15 bits, since + binds tighter than &. So 32767
            // wraps to 0.
            serial.m_6422_(serial.m_6501_() + 1 & 0x7FFF);
            // The menu closes only after a successful send. Failures keep it open so the result
            // code can be shown.
            if (code == SENT) server.m_6915_();
            return true;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            // Out-of-range or empty slots return an empty stack, which means nothing was moved.
            if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            int box = DroneRules.PACKAGE_SLOTS;
            // Hold stacks move into the player slots, filling from the end. Player stacks move
            // into the hold. If nothing moves, an empty stack is returned.
            if (index < box) {
                if (!m_38903_(stack, box, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (!m_38903_(stack, 0, box, false)) {
                return ItemStack.f_41583_;
            }
            // A slot that was emptied is set to empty. Otherwise it is marked changed so the
            // partial move is synced.
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            return copy;
        }
    }
}
