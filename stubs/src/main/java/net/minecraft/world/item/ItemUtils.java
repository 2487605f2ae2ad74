// Stand-in for Minecraft's ItemUtils: only the members this mod calls.
package net.minecraft.world.item;

/** Small helpers for using items. */
public final class ItemUtils {
    private ItemUtils() {}

    /** startUsingInstantly: starts using the held stack and consumes the action with it. */
    public static net.minecraft.world.InteractionResultHolder<ItemStack> m_150959_(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        player.m_6672_(hand);
        return net.minecraft.world.InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }
}
