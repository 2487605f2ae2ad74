// Stand-in for Minecraft's Containers: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Drops container contents into a level as item entities. */
public final class Containers {
    private Containers() {}

    /** dropContents: drops every non-empty slot at the block's centre and empties the container. */
    public static void m_19002_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8016_(i);
            if (!s.m_41619_()) m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, s);
        }
    }

    /** dropItemStack: adds an item entity holding the stack at the given point. */
    public static void m_18992_(net.minecraft.world.level.Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_()) return;
        // One entity holds the whole stack, with no jitter; Minecraft splits it with random
        // offsets.
        level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack.m_41777_()));
        stack.m_41764_(0);
    }
}
