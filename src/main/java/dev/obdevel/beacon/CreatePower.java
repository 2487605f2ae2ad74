/*
 * Registers two Create kinetic blocks, a shaft variant and a cog variant, each with its own block
 * entity that acts as a stress consumer whose load follows a per-rpm demand. Each entity stores
 * the demand, turns it into stress through stress, and pushes changes into its kinetic network
 * only when the level exists and its f_46443_ flag is false. PowerGrid summaries arrive through
 * report and are held in a PowerKit.Readout, which both the chat readout in status and the goggle
 * tooltip render. register must run on the mod event bus before registry events fire, and the
 * client renderer class is touched only when the distribution is the client.
 */
package dev.obdevel.beacon;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.foundation.block.IBE;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Create integration: power converters that turn spinning kinetic shafts or cogs into
 * generator demand and read its supply back out.
 */
public final class CreatePower {

    private CreatePower() {}

    /**
     * Filled by register and read by the blocks, the entity factories and the client renderers, so
     * no get() on these may happen before register has run and the registries have fired.
     */
    static RegistryObject<Block> SHAFT_DYNAMO;
    static RegistryObject<Block> COG_DYNAMO;
    static RegistryObject<BlockEntityType<ShaftEntity>> SHAFT_ENTITY;
    static RegistryObject<BlockEntityType<CogEntity>> COG_ENTITY;

    /** Register Create converters using explicit Forge deferred registry objects. */
    public static void register(IEventBus bus) {
        // All three registers share the eternal_defense namespace, so the block, its item and its
        // entity type use the same id for each dynamo.
        DeferredRegister<Block> blocks = DeferredRegister.create(ForgeRegistries.BLOCKS, "eternal_defense");
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, "eternal_defense");
        DeferredRegister<BlockEntityType<?>> entities =
                DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "eternal_defense");

        SHAFT_DYNAMO = blocks.register("shaft_dynamo", ShaftDynamo::new);
        COG_DYNAMO = blocks.register("cog_dynamo", CogDynamo::new);
        // These item suppliers call SHAFT_DYNAMO.get() and COG_DYNAMO.get() lazily, which works
        // because Forge fills the block registry before the item registry.
        items.register("shaft_dynamo", () -> new PowerKit.KitItem(SHAFT_DYNAMO.get(), "shaft_dynamo"));
        items.register("cog_dynamo", () -> new PowerKit.KitItem(COG_DYNAMO.get(), "cog_dynamo"));
        // The factory refers to SHAFT_ENTITY itself; this holds because the lambda runs only when
        // a block entity is created, after the type has been registered and the holder filled.
        SHAFT_ENTITY = entities.register("shaft_dynamo", () -> BlockEntityType.Builder
                .m_155273_((pos, state) -> new ShaftEntity(SHAFT_ENTITY.get(), pos, state), SHAFT_DYNAMO.get())
                .m_58966_(null));
        COG_ENTITY = entities.register("cog_dynamo", () -> BlockEntityType.Builder
                .m_155273_((pos, state) -> new CogEntity(COG_ENTITY.get(), pos, state), COG_DYNAMO.get())
                .m_58966_(null));
        // Attaching each register to the bus is what makes the suppliers above run; without it
        // every get() on the holders fails.
        blocks.register(bus);
        items.register(bus);
        entities.register(bus);
        // The dist check keeps CreatePowerClient and the renderer classes it pulls in from being
        // loaded on a dedicated server.
        if (FMLEnvironment.dist.isClient()) {
            CreatePowerClient.register(bus);
        }
    }

    /** Shared block properties for the dynamo blocks. */
    static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_56743_).m_60955_();
    }

    /** Stress impact per rpm; never negative. */
    static float stress(float demand) {
        // Example: a demand of -2.5 yields 0 and a demand of 4 yields 4; both entities store this
        // result in lastStressApplied.
        return Math.max(0.0F, demand);
    }

    /**
     * Sends the block's readout lines to the player in chat, but only for a ServerPlayer at a
     * kinetic block entity that is also Powered. Without a network, stress and capacity are passed
     * as 0 and the network flag as false, so n is never dereferenced while null. The returned
     * result depends only on the level's f_46443_ flag, not on whether any lines were sent.
     */
    static InteractionResult status(Level l, BlockPos pos, Player p, InteractionHand hand) {
        if (!p.m_21120_(hand).m_41619_()) return InteractionResult.PASS;
        if (p instanceof ServerPlayer sp && l.m_7702_(pos) instanceof KineticBlockEntity k
                && k instanceof Powered d) {
            boolean net = k.hasNetwork();
            KineticNetwork n = net ? k.getOrCreateNetwork() : null;
            for (Component line : d.readout().lines(l.m_8055_(pos).m_60734_().m_49954_(),
                    d.rpm(), d.perRpm(), k.isOverStressed(), net ? n.calculateStress() : 0,
                    net ? n.calculateCapacity() : 0, net)) {
                sp.m_5661_(line, false);
            }
        }
        return InteractionResult.m_19078_(l.f_46443_);
    }

    /**
     * Adds what status needs beyond PowerKit.Dynamo: the entity's readout and its current per-rpm
     * demand.
     */
    interface Powered extends PowerKit.Dynamo {
        PowerKit.Readout readout();

        float perRpm();
    }

    static final class ShaftDynamo extends RotatedPillarKineticBlock implements IBE<ShaftEntity> {
        ShaftDynamo() {
            super(props());
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext c) {
            // Placement ignores the context and always yields axis Y, matching getRotationAxis.
            return m_49966_().m_61124_(AXIS, Direction.Axis.Y);
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            // Returning the state unchanged keeps the axis at Y under any rotation.
            return state;
        }

        @Override
        public Direction.Axis getRotationAxis(BlockState state) {
            return Direction.Axis.Y;
        }

        @Override
        public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
            // Connectivity depends only on the face's axis, so opposite faces always give the same
            // answer.
            return face.m_122434_().m_122479_();
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos pos, Player p, InteractionHand hand,
                BlockHitResult hit) {
            return status(l, pos, p, hand);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            // Drops exactly one of this block whatever the loot parameters hold; the cog variant
            // does the same.
            return List.of(new ItemStack(this));
        }

        @Override
        public ItemStack getCloneItemStack(BlockState s, HitResult t, BlockGetter l, BlockPos p, Player who) {
            return new ItemStack(this);
        }

        @Override
        public Class<ShaftEntity> getBlockEntityClass() {
            return ShaftEntity.class;
        }

        @Override
        public BlockEntityType<? extends ShaftEntity> getBlockEntityType() {
            return SHAFT_ENTITY.get();
        }
    }

    static final class ShaftEntity extends KineticBlockEntity implements Powered {
        float demand;
        final PowerKit.Readout readout = new PowerKit.Readout();

        ShaftEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            // The unchecked cast holds because the registered factory always passes SHAFT_ENTITY.
            super((BlockEntityType<ShaftEntity>) type, pos, state);
        }

        @Override
        public float calculateStressApplied() {
            // Stores the clamped value in lastStressApplied before returning it, so the field and
            // the result always agree.
            this.lastStressApplied = stress(demand);
            return lastStressApplied;
        }

        @Override
        public float rpm() {
            // Uses the absolute speed, so reverse rotation still counts as positive rpm.
            return Math.abs(getTheoreticalSpeed());
        }

        @Override
        public boolean overstressed() {
            return isOverStressed();
        }

        @Override
        public void demand(float perRpm) {
            // Ignore negligible changes to avoid needless network updates.
            if (Math.abs(perRpm - demand) < 1e-4F) return;
            // Example: with demand at 2.0, a new value of 2.00005 is skipped while 2.001 is
            // stored. After storing, m_6596_ runs, and the network receives the new stress only
            // when one exists and the level's f_46443_ flag is false.
            demand = perRpm;
            m_6596_();
            if (hasNetwork() && f_58857_ != null && !f_58857_.f_46443_) {
                getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
            }
        }

        @Override
        public void report(PowerGrid.Summary network) {
            // sendData runs only when take returns true, so clients are synced only for the
            // summaries take accepts.
            if (readout.take(network)) sendData();
        }

        @Override
        public PowerKit.Readout readout() {
            return readout;
        }

        @Override
        public float perRpm() {
            return demand;
        }

        @Override
        public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
            super.addToGoggleTooltip(tooltip, sneaking);
            // Calling super first places Create's own tooltip lines before the readout's.
            readout.goggles(tooltip, rpm(), demand, isOverStressed());
            return true;
        }

        @Override
        protected void write(CompoundTag tag, boolean client) {
            // The client flag is passed on but not checked here, so demand and the readout go into
            // the tag for both saving and sync.
            super.write(tag, client);
            tag.m_128350_("Demand", demand);
            readout.write(tag);
        }

        @Override
        protected void read(CompoundTag tag, boolean client) {
            super.read(tag, client);
            // Reads mirror write in the same order and under the same Demand key.
            demand = tag.m_128457_("Demand");
            readout.read(tag);
        }
    }

    /**
     * Cog-only converter: it reports no shaft on any face and joins the network as an ICogWheel
     * instead.
     */
    static final class CogDynamo extends KineticBlock implements IBE<CogEntity>, ICogWheel {
        CogDynamo() {
            super(props());
        }

        @Override
        public Direction.Axis getRotationAxis(BlockState state) {
            return Direction.Axis.Y;
        }

        @Override
        public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
            return false;
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos pos, Player p, InteractionHand hand,
                BlockHitResult hit) {
            return status(l, pos, p, hand);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            return List.of(new ItemStack(this));
        }

        @Override
        public Class<CogEntity> getBlockEntityClass() {
            return CogEntity.class;
        }

        @Override
        public BlockEntityType<? extends CogEntity> getBlockEntityType() {
            return COG_ENTITY.get();
        }
    }

    /**
     * Behaves like ShaftEntity and differs only in the entity type it is built with and cast to.
     */
    static final class CogEntity extends KineticBlockEntity implements Powered {
        float demand;
        final PowerKit.Readout readout = new PowerKit.Readout();

        CogEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super((BlockEntityType<CogEntity>) type, pos, state);
        }

        @Override
        public float calculateStressApplied() {
            this.lastStressApplied = stress(demand);
            return lastStressApplied;
        }

        @Override
        public float rpm() {
            return Math.abs(getTheoreticalSpeed());
        }

        @Override
        public boolean overstressed() {
            return isOverStressed();
        }

        @Override
        public void demand(float perRpm) {
            // Same 1e-4 threshold as the shaft entity; changing one without the other makes the
            // two variants react differently to small demand changes.
            if (Math.abs(perRpm - demand) < 1e-4F) return;
            demand = perRpm;
            m_6596_();
            if (hasNetwork() && f_58857_ != null && !f_58857_.f_46443_) {
                getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
            }
        }

        @Override
        public void report(PowerGrid.Summary network) {
            if (readout.take(network)) sendData();
        }

        @Override
        public PowerKit.Readout readout() {
            return readout;
        }

        @Override
        public float perRpm() {
            return demand;
        }

        @Override
        public boolean addToGoggleTooltip(List<Component> tooltip, boolean sneaking) {
            super.addToGoggleTooltip(tooltip, sneaking);
            readout.goggles(tooltip, rpm(), demand, isOverStressed());
            return true;
        }

        @Override
        protected void write(CompoundTag tag, boolean client) {
            super.write(tag, client);
            tag.m_128350_("Demand", demand);
            readout.write(tag);
        }

        @Override
        protected void read(CompoundTag tag, boolean client) {
            super.read(tag, client);
            demand = tag.m_128457_("Demand");
            readout.read(tag);
        }
    }
}
