// Stand-in for Forge's PotionBrewEvent: potions are about to be, or were, brewed.
package net.minecraftforge.event.brewing;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Carries the brewing stacks (the bottles and the ingredient). */
public class PotionBrewEvent extends Event {
    private final net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks;

    protected PotionBrewEvent(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks) {
        this.stacks = stacks;
    }

    public net.minecraft.world.item.ItemStack getItem(int index) {
        if (index < 0 || index >= stacks.size()) return net.minecraft.world.item.ItemStack.f_41583_;
        return stacks.get(index);
    }

    public void setItem(int index, net.minecraft.world.item.ItemStack stack) {
        if (index < stacks.size()) stacks.set(index, stack);
    }

    public int getLength() {
        return stacks.size();
    }

    /** Before brewing; cancelling stops it. */
    @Cancelable
    public static class Pre extends PotionBrewEvent {
        public Pre(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks) {
            super(stacks);
        }
    }

    /** After brewing. */
    public static class Post extends PotionBrewEvent {
        public Post(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks) {
            super(stacks);
        }
    }
}
