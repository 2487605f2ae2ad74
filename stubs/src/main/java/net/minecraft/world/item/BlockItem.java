// Stand-in for Minecraft's BlockItem: only the members this mod calls.
package net.minecraft.world.item;

/** An item that places a block. */
public class BlockItem extends Item {
    private final net.minecraft.world.level.block.Block block;

    public BlockItem(net.minecraft.world.level.block.Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** getBlock. */
    public net.minecraft.world.level.block.Block m_40614_() { return block; }

    /** useOn: places the block through place(). */
    @Override
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        return m_40576_(new net.minecraft.world.item.context.BlockPlaceContext(context));
    }

    /**
     * place: sets the block's placement state at the context's position, tells the block who
     * placed it (setPlacedBy), shrinks the stack by one (not in creative) and consumes the action; fails where the spot cannot be replaced or
     * the block gives no state.
     */
    public net.minecraft.world.InteractionResult m_40576_(net.minecraft.world.item.context.BlockPlaceContext context) {
        if (!context.m_7059_()) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.block.state.BlockState state = block.m_5573_(context);
        if (state == null) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.level.Level level = context.m_43725_();
        if (!level.m_7731_(context.m_8083_(), state, 11)) return net.minecraft.world.InteractionResult.FAIL;
        net.minecraft.world.entity.player.Player player = context.m_43723_();
        // setPlacedBy: the placed block learns who placed it, with which stack.
        net.minecraft.world.level.block.state.BlockState placed = level.m_8055_(context.m_8083_());
        if (placed.m_60713_(block)) block.m_6402_(level, context.m_8083_(), placed, player, context.m_43722_());
        // Unlike Minecraft, no place sound, game event or stack block-entity data follows the
        // placement.
        if (player == null || !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return net.minecraft.world.InteractionResult.m_19078_(level.f_46443_);
    }

    /** getDescriptionId: the block's. */
    @Override
    public String m_5524_() { return block.m_7705_(); }
}
