// Stand-in for Minecraft's SlotAccess: only the members this mod calls.
package net.minecraft.world.entity;

/** Reads and writes one item slot. */
public interface SlotAccess {
    net.minecraft.world.item.ItemStack m_142196_();

    /** Puts the stack into the slot; true when it was accepted. */
    boolean m_142104_(net.minecraft.world.item.ItemStack stack);
}
