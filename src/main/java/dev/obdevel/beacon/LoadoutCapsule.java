package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

/**
 * The kit capsule a Loadout Flare brings down: it falls from the sky as a {@link Drop}, lands as a
 * two-block capsule holding the coin's kit, opens, and folds away once the kit is taken.
 */
final class LoadoutCapsule {
    private LoadoutCapsule() {}

    /** Ticks between landing and the door sliding open. */
    static final int OPEN_DELAY = 20;

    // ------------------------------------------------------------------------
    // The falling capsule
    // ------------------------------------------------------------------------

    /**
     * The capsule on its way down: it sinks at {@link #SPEED} blocks a tick and, on reaching its
     * target height, stands as a capsule block with the kit inside.
     */
    static final class Drop extends Entity {
        /** The height the drop starts above its target. */
        static final double HEIGHT = 60.0;
        /** Blocks fallen per tick. */
        static final double SPEED = 1.5;

        /** The landing height, synced. */
        static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(Drop.class, EntityDataSerializers.f_135028_);
        /** Whether the landing shakes the camera, synced. */
        static final EntityDataAccessor<Boolean> SHAKE = SynchedEntityData.m_135353_(Drop.class, EntityDataSerializers.f_135035_);
        /** The landed capsule's facing as a horizontal index, synced. */
        static final EntityDataAccessor<Integer> FACING = SynchedEntityData.m_135353_(Drop.class, EntityDataSerializers.f_135028_);

        /** The kit, as stacks tagged with their kit slot (server side). */
        private ListTag kit = new ListTag();
        /** Who called it (server side); may be null. */
        private UUID owner;

        Drop(EntityType<? extends Drop> type, Level level) {
            super(type, level);
            // No-clip: the fall is set by position and nothing on the way stops it.
            f_19794_ = true;
        }

        /**
         * Sends a capsule down onto {@code at} (the cell it will stand in), holding {@code kit} as
         * {@link LoadoutCall#take} returns it. Null if the entity could not be made.
         */
        static Drop drop(ServerLevel level, BlockPos at, Direction facing, UUID owner, ListTag kit, boolean shake) {
            // The entity can fail to be made; callers get null then.
            Drop d = ObdeVel.CAPSULE_DROP.get().m_20615_(level);
            if (d == null) return null;
            // The target is the cell's y; the drop lands once it reaches it.
            d.f_19804_.m_135381_(TARGET, at.m_123342_());
            d.f_19804_.m_135381_(SHAKE, shake);
            d.f_19804_.m_135381_(FACING, facing.m_122416_());
            d.kit = kit.m_6426_();
            d.owner = owner;
            // It starts HEIGHT above the cell's centre; at SPEED 1.5 the 60-block fall takes 40
            // ticks.
            d.m_6034_(at.m_123341_() + 0.5, at.m_123342_() + HEIGHT, at.m_123343_() + 0.5);
            level.m_7967_(d);
            return d;
        }

        /** The height it lands at; {@link Integer#MIN_VALUE} for none. */
        int target() {
            return f_19804_.m_135370_(TARGET);
        }

        /** Whether its landing shakes the camera. */
        boolean shake() {
            return f_19804_.m_135370_(SHAKE);
        }

        /** The way the landed capsule faces. */
        Direction facing() {
            return Direction.m_122407_(f_19804_.m_135370_(FACING));
        }

        /** No target yet, a shaking landing, facing north. */
        @Override
        protected void m_8097_() {
            // MIN_VALUE marks "no target"; until the server's value arrives, a client drop falls
            // unclamped.
            f_19804_.m_135372_(TARGET, Integer.MIN_VALUE);
            f_19804_.m_135372_(SHAKE, true);
            f_19804_.m_135372_(FACING, Direction.NORTH.m_122416_());
        }

        /** Sinks, trails on the client, and lands on the server. */
        @Override
        public void m_8119_() {
            super.m_8119_();
            double y = m_20186_() - SPEED;
            // It never sinks below its target.
            if (target() != Integer.MIN_VALUE) y = Math.max(y, target());
            // Set directly, with no collision, since the entity is no-clip.
            m_6034_(m_20185_(), y, m_20189_());
            // The client only draws the trail; landing and discarding happen only on the server.
            if (m_9236_().f_46443_) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LoadoutClient.dropTick(this));
                return;
            }
            // A drop with no target has nowhere to land and is dropped.
            if (target() == Integer.MIN_VALUE) {
                // Only a drop whose target was never set or read ends here, e.g. one loaded from a
                // tag without Target.
                m_146870_();
                return;
            }
            // Since y is clamped, this holds only on the tick it reaches the target.
            if (y <= target()) land((ServerLevel) m_9236_());
        }

        /**
         * Stands as a capsule on its target cell when both cells are free; else the kit falls out
         * there as items, so it is never lost.
         */
        private void land(ServerLevel level) {
            // x and z come from the drop, which stays over the cell's centre.
            BlockPos at = BlockPos.m_274561_(m_20185_(), target(), m_20189_());
            // Both the target cell and the one above must be replaceable, as the capsule is two
            // cells tall.
            boolean room = level.m_8055_(at).m_247087_() && level.m_8055_(at.m_7494_()).m_247087_();
            BlockState state = ObdeVel.LOADOUT_CAPSULE.get().m_49966_().m_61124_(DefenseStructures.FACING, facing());
            if (room) {
                level.m_7731_(at, state, 3);
                // The kit goes in after the block is set, once its block entity exists.
                if (level.m_7702_(at) instanceof CapsuleEntity be) be.fill(kit, owner, level.m_46467_());
            } else {
                for (Tag t : kit) {
                    // Every entry is a compound, as the list is read with type 10.
                    ItemStack s = ItemStack.m_41712_((CompoundTag) t);
                    if (!s.m_41619_()) Containers.m_18992_(level, at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5, s);
                }
            }
            Fx.send(level, Fx.Kind.CAPSULE_IMPACT, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
            level.m_5594_(null, at, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.2f, 0.7f);
            LogUtils.getLogger().info("[Loadout Station] a capsule landed at {} ({} stacks{})",
                    at.m_123344_(), kit.size(), room ? "" : ", no room: dropped as items");
            // The drop goes away either way, so it lands only once.
            m_146870_();
        }

        /** Reads the target, shake, facing, kit and caller. */
        @Override
        protected void m_7378_(CompoundTag tag) {
            // Without Target the value stays MIN_VALUE, and the drop is discarded on its first
            // server tick.
            if (tag.m_128441_("Target")) f_19804_.m_135381_(TARGET, tag.m_128451_("Target"));
            // A missing Shake reads as false, unlike the default of true.
            f_19804_.m_135381_(SHAKE, tag.m_128471_("Shake"));
            // A missing Facing reads as 0, which is not the north default.
            f_19804_.m_135381_(FACING, tag.m_128451_("Facing"));
            kit = tag.m_128437_("Kit", 10);
            // The caller is optional; a missing one stays null.
            owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        }

        /** Writes the target, shake, facing, kit and caller. */
        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128405_("Target", target());
            tag.m_128379_("Shake", shake());
            tag.m_128405_("Facing", f_19804_.m_135370_(FACING));
            tag.m_128365_("Kit", kit);
            if (owner != null) tag.m_128362_("Owner", owner);
        }

        /** Nothing picks or hits it. */
        @Override
        public boolean m_6087_() {
            return false;
        }

        /** It takes no damage. */
        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            return false;
        }

        /** Drawn from far, since it falls from high. */
        @Override
        public boolean m_6783_(double distance) {
            // Drawn within 256 blocks, the distance given squared.
            return distance < 256.0 * 256.0;
        }

        /** Spawned on clients through Forge's packet. */
        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            return NetworkHooks.getEntitySpawningPacket(this);
        }
    }

    // ------------------------------------------------------------------------
    // The landed capsule
    // ------------------------------------------------------------------------

    /** The capsule's shape per facing, built once from the model. */
    private static final Map<Direction, VoxelShape> WHOLE = new EnumMap<>(Direction.class);

    /** The landed capsule: two cells tall, drawn by its block entity, opened by a click. */
    static final class CapsuleBlock extends Block implements EntityBlock, DefenseStructures.Footprint {
        CapsuleBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60955_()
                    .m_60918_(SoundType.f_56743_));
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }

        /** The facing. */
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(DefenseStructures.FACING);
        }

        /** Faces the player who places it. */
        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            return m_49966_().m_61124_(DefenseStructures.FACING, ctx.m_8125_().m_122424_());
        }

        /** The cell above. */
        @Override
        public List<BlockPos> extra(BlockPos root, BlockState state) {
            return List.of(root.m_7494_());
        }

        /** The body and door from the model, both cells. */
        @Override
        public VoxelShape whole(BlockState state) {
            Direction facing = state.m_61143_(DefenseStructures.FACING);
            synchronized (WHOLE) {
                return WHOLE.computeIfAbsent(facing, f -> {
                    VoxelShape shape = Shapes.m_83040_();
                    // dy 0 and 1 are the two cells; the model's boxes, in model pixels, are scaled
                    // by PX and lifted by dy.
                    for (int dy = 0; dy <= 1; dy++) {
                        for (double[] b : LoadoutModel.capsuleBoxes(dy, f)) {
                            shape = Shapes.m_83110_(shape, Shapes.m_83048_(
                                    b[0] / LoadoutModel.PX, dy + b[1] / LoadoutModel.PX, b[2] / LoadoutModel.PX,
                                    b[3] / LoadoutModel.PX, dy + b[4] / LoadoutModel.PX, b[5] / LoadoutModel.PX));
                        }
                    }
                    return shape;
                });
            }
        }

        /** The lower cell's slice of the capsule. */
        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        /** Its block entity draws it, door and fold included. */
        @Override
        public RenderShape m_7514_(BlockState state) {
            // The block model is not drawn; only the block entity's renderer shows the capsule.
            return RenderShape.ENTITYBLOCK_ANIMATED;
        }

        /** Pistons can neither push nor pull it. */
        @Override
        public PushReaction getPistonPushReaction(BlockState state) {
            return PushReaction.BLOCK;
        }

        /** The capsule's state. */
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new CapsuleEntity(pos, state);
        }

        /** The server ticks the capsule: the vents on opening, and going away once folded. */
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // Only the server ticks, and only the capsule's own block entity type.
            return !level.f_46443_ && type == ObdeVel.LOADOUT_CAPSULE_ENTITY.get()
                    ? (l, p, s, be) -> ((CapsuleEntity) be).tick() : null;
        }

        /** Placing builds the upper cell. */
        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // Only the server builds the upper cell.
            if (level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
        }

        /** Going away clears the upper cell and drops whatever kit is still inside. */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // A state change on the same block clears nothing and drops nothing.
            if (!state.m_60713_(next.m_60734_())) {
                DefenseStructures.remove(level, pos);
                // Dropped before super removes the block entity; only the server drops.
                if (!level.f_46443_ && level.m_7702_(pos) instanceof CapsuleEntity be) Containers.m_19002_(level, pos, be.items);
            }
            super.m_6810_(state, level, pos, next, moving);
        }

        /** A click opens the capsule's console while it is open and not folding. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            if (player instanceof ServerPlayer p && level.m_7702_(pos) instanceof CapsuleEntity be && be.foldAt < 0) {
                NetworkHooks.openScreen(p, new SimpleMenuProvider(
                        (id, inv, who) -> new CapsuleMenu(id, inv, be.items, pos),
                        Component.m_237115_("block.eternal_defense.loadout_capsule")),
                        buf -> buf.m_130064_(pos));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    /**
     * The capsule's state: the kit in its 14 slots (4 armour, offhand, 9 hotbar), who called it,
     * and the game times its door opens, closes and it folds (below 0: not yet).
     */
    static final class CapsuleEntity extends BlockEntity {
        /** The kit, in the order {@link LoadoutPrint#worn} uses. */
        final SimpleContainer items = new SimpleContainer(LoadoutRules.KIT);
        /** Who called it; may be null. */
        UUID owner;
        /** When the door starts to open. */
        long openAt = -1;
        /** When the door starts to close. */
        long closeAt = -1;
        /** When the capsule starts to fold away. */
        long foldAt = -1;
        /** Whether the vents have blown for the opening. */
        private boolean vented;

        CapsuleEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.LOADOUT_CAPSULE_ENTITY.get(), pos, state);
            // Any change to the kit marks the block entity changed, so taking a stack is saved.
            items.m_19164_(c -> m_6596_());
        }

        /** The block's facing. */
        Direction facing() {
            BlockState s = m_58900_();
            // A state without the facing property reads as north.
            return s.m_61138_(DefenseStructures.FACING) ? s.m_61143_(DefenseStructures.FACING) : Direction.NORTH;
        }

        /** Landed at {@code now}: the kit goes in by its slot tags, and the door opens after {@link #OPEN_DELAY}. */
        void fill(ListTag kit, UUID owner, long now) {
            for (Tag t : kit) {
                CompoundTag c = (CompoundTag) t;
                int slot = LoadoutCall.slotOf(c);
                // A stack whose slot lies outside the 14 kit slots is not put in.
                if (slot >= 0 && slot < items.m_6643_()) items.m_6836_(slot, ItemStack.m_41712_(c));
            }
            this.owner = owner;
            // With OPEN_DELAY 20, the door starts opening 20 ticks after landing.
            this.openAt = now + OPEN_DELAY;
            // Sent so clients get openAt and can animate the door.
            sync();
        }

        /** The door closes now and the capsule folds once it is shut. */
        void fold(long now) {
            // Folds only once; later calls keep the first times.
            if (foldAt >= 0) return;
            closeAt = now;
            // The door closes first; folding starts DOOR_TICKS later.
            foldAt = now + LoadoutRules.DOOR_TICKS;
            sync();
        }

        /** Vents as the door opens; goes away once fully folded. */
        void tick() {
            if (!(f_58857_ instanceof ServerLevel level)) return;
            long now = level.m_46467_();
            // The flag is saved, so a reload never blows the vents a second time.
            if (!vented && openAt >= 0 && now >= openAt) {
                vented = true;
                Fx.send(level, Fx.Kind.CAPSULE_VENTS, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(),
                        facing().m_122416_(), 6, 0.12f);
                level.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
            // Removed DOOR_TICKS + FOLD_TICKS after fold(); removing it drops whatever kit is
            // still inside.
            if (foldAt >= 0 && now >= foldAt + LoadoutRules.FOLD_TICKS) level.m_7731_(f_58858_, Blocks.f_50016_.m_49966_(), 3);
        }

        /** Marks the state changed and sends it to the clients. */
        private void sync() {
            m_6596_();
            // The state is unchanged; the update only pushes the block entity's data to clients.
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        /** Saves the kit, the caller and the times. */
        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            ListTag list = new ListTag();
            for (int i = 0; i < items.m_6643_(); i++) {
                if (items.m_8020_(i).m_41619_()) continue;
                // Only filled slots are saved, each with its slot as a byte; 0 to 13 fit.
                CompoundTag c = items.m_8020_(i).m_41739_(new CompoundTag());
                c.m_128344_("Slot", (byte) i);
                list.add(c);
            }
            tag.m_128365_("Items", list);
            if (owner != null) tag.m_128362_("Owner", owner);
            tag.m_128356_("OpenAt", openAt);
            tag.m_128356_("CloseAt", closeAt);
            tag.m_128356_("FoldAt", foldAt);
            tag.m_128379_("Vented", vented);
        }

        /** Loads what {@link #m_183515_} saved. */
        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Cleared first, so a slot missing from the tag loads as empty instead of keeping old
            // items.
            for (int i = 0; i < items.m_6643_(); i++) items.m_6836_(i, ItemStack.f_41583_);
            for (Tag t : tag.m_128437_("Items", 10)) {
                CompoundTag c = (CompoundTag) t;
                int i = c.m_128445_("Slot");
                if (i >= 0 && i < items.m_6643_()) items.m_6836_(i, ItemStack.m_41712_(c));
            }
            owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            // A missing time reads as 0, not -1, so it counts as already passed.
            openAt = tag.m_128454_("OpenAt");
            closeAt = tag.m_128454_("CloseAt");
            foldAt = tag.m_128454_("FoldAt");
            vented = tag.m_128471_("Vented");
        }

        /** The clients get the times only; the kit reaches them through the menu. */
        @Override
        public CompoundTag m_5995_() {
            // The kit is left out; clients see it only through the menu.
            CompoundTag t = new CompoundTag();
            t.m_128356_("OpenAt", openAt);
            t.m_128356_("CloseAt", closeAt);
            t.m_128356_("FoldAt", foldAt);
            return t;
        }

        /** The times from the server. */
        @Override
        public void handleUpdateTag(CompoundTag t) {
            // Only the three times are read; the rest of the tag is not loaded as a save.
            openAt = t.m_128454_("OpenAt");
            closeAt = t.m_128454_("CloseAt");
            foldAt = t.m_128454_("FoldAt");
        }

        /** The times go to the clients in the block entity's data packet. */
        @Override
        public Packet<ClientGamePacketListener> m_58483_() {
            // The packet carries {@link #m_5995_}'s tag.
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        /** The data packet carries the update tag. */
        @Override
        public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
            // The packet's tag can be null, and then nothing changes.
            if (pkt.m_131708_() != null) handleUpdateTag(pkt.m_131708_());
        }
    }

    // ------------------------------------------------------------------------
    // The console
    // ------------------------------------------------------------------------

    /**
     * The capsule's console: the 14 kit slots (take only) above the player's inventory, and the
     * Equip button (id 0) that puts the kit on.
     */
    static final class CapsuleMenu extends AbstractContainerMenu {
        /** Slot index of the first player inventory slot. */
        static final int INV = LoadoutRules.KIT;

        /** The kit slots' container: the capsule's own on the server, a blank copy on the client. */
        final Container items;
        /** The capsule's cell. */
        final BlockPos pos;

        CapsuleMenu(int id, Inventory inv, Container items, BlockPos pos) {
            super(ObdeVel.LOADOUT_CAPSULE_MENU.get(), id);
            this.items = items;
            this.pos = pos;
            // Armour left to right from the head down, as the station's pack shows it.
            for (int i = 0; i < 4; i++) m_38897_(new KitSlot(items, 3 - i, 142 + i * 18, 40));
            m_38897_(new KitSlot(items, 4, 224, 40));
            for (int i = 0; i < 9; i++) m_38897_(new KitSlot(items, 5 + i, 142 + i * 18, 62));
            for (int r = 0; r < 3; r++)
                for (int c = 0; c < 9; c++)
                    m_38897_(new Slot(inv, 9 + r * 9 + c, 142 + c * 18, 118 + r * 18));
            for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 142 + c * 18, 176));
        }

        /** Client-side shell for decoding the server's open packet. */
        static CapsuleMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
            // The position is what the server wrote into the screen data when opening.
            return new CapsuleMenu(id, inv, new SimpleContainer(LoadoutRules.KIT), buf.m_130135_());
        }

        /** A kit slot: things are taken out, never put in. */
        private static final class KitSlot extends Slot {
            KitSlot(Container c, int i, int x, int y) {
                super(c, i, x, y);
            }

            @Override
            public boolean m_5857_(ItemStack s) {
                // Refusing every item means the kit can only shrink.
                return false;
            }
        }

        /** Open while the capsule stands, has not started folding, and the player is within 8 blocks. */
        @Override
        public boolean m_6875_(Player p) {
            // The distance is squared: 64 is 8 blocks to the cell's centre.
            return p.m_9236_().m_7702_(pos) instanceof CapsuleEntity be && be.foldAt < 0
                    && p.m_20238_(pos.m_252807_()) <= 64.0;
        }

        /** Equip: each filled kit slot goes on the player, what was worn there goes to the inventory. */
        @Override
        public boolean m_6366_(Player p, int id) {
            // Only the Equip button, only on the server, and only while the menu is still valid.
            if (id != 0 || !(p instanceof ServerPlayer sp) || !m_6875_(p)) return false;
            List<ItemStack> worn = LoadoutPrint.worn(sp);
            int put = 0;
            for (int i = 0; i < LoadoutRules.KIT; i++) {
                ItemStack next = items.m_8020_(i);
                if (next.m_41619_()) continue;
                // {@code worn} follows the kit's slot order, so index i matches kit slot i.
                ItemStack old = worn.get(i);
                // The kit slot is emptied right after, so no stack is both worn and in the
                // capsule.
                LoadoutPrint.wear(sp, i, next.m_41777_());
                items.m_6836_(i, ItemStack.f_41583_);
                if (!old.m_41619_()) ObdeVel.give(sp, old);
                put++;
            }
            // Sent at once so the client sees the new gear.
            InventoryPayment.sync(sp);
            sp.m_6330_(SoundEvents.f_11671_, SoundSource.PLAYERS, 0.6f, 1.4f);
            LogUtils.getLogger().info("[Loadout Station] {} put on {} stacks from a capsule",
                    sp.m_36316_().getName(), put);
            // Only a fully emptied capsule folds; the menu is then closed.
            if (items.m_7983_() && sp.m_9236_().m_7702_(pos) instanceof CapsuleEntity be) {
                be.fold(sp.m_9236_().m_46467_());
                // Closing calls {@link #m_6877_}, which folds again; fold() returns early that
                // second time.
                sp.m_6915_();
            }
            return true;
        }

        /** Closing on an emptied capsule folds it away. */
        @Override
        public void m_6877_(Player p) {
            super.m_6877_(p);
            // Only the server folds, and only when the kit is empty.
            if (p instanceof ServerPlayer && items.m_7983_() && p.m_9236_().m_7702_(pos) instanceof CapsuleEntity be)
                be.fold(p.m_9236_().m_46467_());
        }

        /** A kit stack goes to the inventory; nothing goes the other way. */
        @Override
        public ItemStack m_7648_(Player p, int index) {
            // Only kit slots move out; a shift-click on a player slot does nothing, so nothing
            // goes into the kit.
            if (index < 0 || index >= INV) return ItemStack.f_41583_;
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            // Filled from the end of the player slots, so the hotbar, which is last, is tried
            // first.
            if (!m_38903_(stack, INV, INV + 36, true)) return ItemStack.f_41583_;
            // An emptied slot is cleared as the player's doing; one partly moved is only marked
            // changed.
            if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
            return copy;
        }
    }
}
