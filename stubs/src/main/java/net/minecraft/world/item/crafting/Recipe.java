// Stand-in for Minecraft's Recipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

/** A recipe over a container. */
public interface Recipe<C extends net.minecraft.world.Container> {
    /** getResultItem. */
    net.minecraft.world.item.ItemStack m_8043_(net.minecraft.core.RegistryAccess access);

    /** getId. */
    net.minecraft.resources.ResourceLocation m_6423_();
}
