// Stand-in for Minecraft's Ingredient: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * A recipe input: a list of items, or an item tag. Tag contents are not modelled here, so a
 * tag ingredient matches nothing and lists no stacks.
 */
public class Ingredient implements Predicate<ItemStack> {
    private final List<net.minecraft.world.item.Item> items;
    private final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag;

    private Ingredient(List<net.minecraft.world.item.Item> items, net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    /** of: any of the given items (air and nulls left out). */
    public static Ingredient m_43929_(net.minecraft.world.level.ItemLike... items) {
        List<net.minecraft.world.item.Item> list = new ArrayList<>();
        for (net.minecraft.world.level.ItemLike like : items) {
            if (like == null) continue;
            net.minecraft.world.item.Item item = like.m_5456_();
            if (item != null && item != net.minecraft.world.item.Items.f_41852_) list.add(item);
        }
        return new Ingredient(list, null);
    }

    /** Mapped name of m_43929_. */
    public static Ingredient of(net.minecraft.world.level.ItemLike... items) { return m_43929_(items); }

    /** of(tag). */
    public static Ingredient m_204132_(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** Mapped name of m_204132_. */
    public static Ingredient of(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) { return m_204132_(tag); }

    /** getItems: one stack of each listed item. */
    public ItemStack[] m_43908_() {
        ItemStack[] out = new ItemStack[items.size()];
        for (int i = 0; i < out.length; i++) out[i] = new ItemStack(items.get(i));
        return out;
    }

    /** Whether the stack is one of the listed items. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return items.isEmpty() && tag == null;
        return items.contains(stack.m_41720_());
    }
}
