// Stand-in for Minecraft's ItemParticleOption: only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** A particle showing an item. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.type = type;
        this.item = item;
    }

    public ItemStack getItem() { return item; }

    @Override
    public ParticleType<ItemParticleOption> m_6012_() { return type; }
}
