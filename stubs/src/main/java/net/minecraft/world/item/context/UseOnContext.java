// Stand-in for Minecraft's UseOnContext: only the members this mod calls.
package net.minecraft.world.item.context;

/** Using an item on a block: who, with which hand and stack, and where the click hit. */
public class UseOnContext {
    private final net.minecraft.world.entity.player.Player player;
    private final net.minecraft.world.InteractionHand hand;
    private final net.minecraft.world.phys.BlockHitResult hitResult;
    private final net.minecraft.world.level.Level level;
    private final net.minecraft.world.item.ItemStack itemStack;

    public UseOnContext(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    public UseOnContext(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack itemStack,
            net.minecraft.world.phys.BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    /** getHitResult. */
    protected final net.minecraft.world.phys.BlockHitResult m_43718_() { return hitResult; }

    /** getClickedPos. */
    public net.minecraft.core.BlockPos m_8083_() { return hitResult.m_82425_(); }

    /** getClickedFace. */
    public net.minecraft.core.Direction m_43719_() { return hitResult.m_82434_(); }

    /** getItemInHand. */
    public net.minecraft.world.item.ItemStack m_43722_() { return itemStack; }

    /** getPlayer. */
    public net.minecraft.world.entity.player.Player m_43723_() { return player; }

    /** getHand. */
    public net.minecraft.world.InteractionHand m_43724_() { return hand; }

    /** getLevel. */
    public net.minecraft.world.level.Level m_43725_() { return level; }

    /** getHorizontalDirection: the player's facing, north without a player. */
    public net.minecraft.core.Direction m_8125_() {
        return player == null ? net.minecraft.core.Direction.NORTH : player.m_6350_();
    }
}
