// Stand-in for Minecraft's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A block type: its state definition, default state and behaviour. */
public class Block extends BlockBehaviour implements ItemLike {
    /** stateDefinition: the properties and states of this block. */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private net.minecraft.world.item.Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.m_61101_(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    /** registerDefaultState. */
    protected final void m_49959_(BlockState state) { defaultState = state; }

    /** defaultBlockState. */
    public final BlockState m_49966_() { return defaultState; }

    /** getStateDefinition. */
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    @Override
    public Block m_7374_() { return this; }

    /** getStateForPlacement: the default state. */
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext context) { return m_49966_(); }

    /** setPlacedBy: a living entity placed the block. */
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {}

    /** playerWillDestroy: a player is about to break the block. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {}

    /** getCloneItemStack: one of this block's item. */
    public net.minecraft.world.item.ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new net.minecraft.world.item.ItemStack(this);
    }

    /** Forge: the stack a pick-block gives; the clone item stack. */
    public net.minecraft.world.item.ItemStack getCloneItemStack(BlockState state, net.minecraft.world.phys.HitResult target,
            BlockGetter level, BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return m_7397_(level, pos, state);
    }

    /** animateTick: client-side display ticks. */
    public void m_214162_(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) {}

    /** getDescriptionId: "block." followed by the registered id. */
    public String m_7705_() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(this);
        return "block." + (id == null ? "unregistered" : id.toString().replace(':', '.'));
    }

    /** getName: the translated name. */
    public net.minecraft.network.chat.MutableComponent m_49954_() {
        return net.minecraft.network.chat.Component.m_237115_(m_7705_());
    }

    /** asItem: the registered block item that places this block, or air. */
    @Override
    public net.minecraft.world.item.Item m_5456_() {
        if (item == null) {
            for (net.minecraft.world.item.Item i : net.minecraft.core.registries.BuiltInRegistries.f_257033_) {
                if (i instanceof net.minecraft.world.item.BlockItem b && b.m_40614_() == this) {
                    item = i;
                    break;
                }
            }
        }
        return item != null ? item : net.minecraft.world.item.Items.f_41852_;
    }

    /** popResource: drops the stack as an item entity at the block's centre. */
    public static void m_49840_(Level level, BlockPos pos, net.minecraft.world.item.ItemStack stack) {
        // Drops at the exact centre and ignores the block-drop game rule, unlike Minecraft, which
        // offsets the item randomly and checks that rule.
        if (level.f_46443_ || stack.m_41619_()) return;
        level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
    }

    /** getId: a number for the state (air is 0; others are numbered in the order they are first asked for). */
    public static int m_49956_(BlockState state) {
        if (state == null) return 0;
        Integer id = STATE_IDS.get(state);
        if (id != null) return id;
        synchronized (STATES) {
            if (STATES.isEmpty()) {
                BlockState air = Blocks.f_50016_.m_49966_();
                STATES.add(air);
                STATE_IDS.put(air, 0);
            }
            id = STATE_IDS.get(state);
            if (id == null) {
                // Ids follow the order in which states are first asked for, so they can differ
                // between runs, unlike Minecraft's ids, which are fixed at registration.
                id = STATES.size();
                STATES.add(state);
                STATE_IDS.put(state, id);
            }
            return id;
        }
    }

    private static final java.util.List<BlockState> STATES = new java.util.ArrayList<>();
    private static final java.util.Map<BlockState, Integer> STATE_IDS = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public String toString() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
