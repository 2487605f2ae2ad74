// Stand-in for Minecraft's BlockPlaceContext: only the members this mod calls.
package net.minecraft.world.item.context;

/**
 * Placing a block: the position is the clicked block when that can be replaced, else the
 * block next to the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final net.minecraft.core.BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.item.ItemStack stack, net.minecraft.world.phys.BlockHitResult hit) {
        this(player.m_9236_(), player, hand, stack, hit);
    }

    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    }

    public BlockPlaceContext(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.phys.BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.m_82425_().m_121945_(hit.m_82434_());
        // Only the state is checked here, while the game asks canBeReplaced with this context and
        // so weighs the held item.
        this.replaceClicked = level.m_8055_(hit.m_82425_()).m_247087_();
    }

    /** getClickedPos: the clicked block if replaceable, else its neighbour on the clicked face. */
    @Override
    public net.minecraft.core.BlockPos m_8083_() {
        return replaceClicked ? super.m_8083_() : relativePos;
    }

    /** canPlace: whether the target position can be replaced. */
    public boolean m_7059_() {
        return replaceClicked || m_43725_().m_8055_(m_8083_()).m_247087_();
    }
}
