// Stand-in for Minecraft's Ingredient: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * A recipe input: a list of items, or an item tag, which takes the registered items whose entry
 * is in the tag (as the vanilla items' registration binds them).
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

    /** The listed items, or the registered items in the tag, in registry order. */
    private List<net.minecraft.world.item.Item> items() {
        if (tag == null) return items;
        var registry = (net.minecraft.core.MappedRegistry<net.minecraft.world.item.Item>)
                net.minecraft.core.registries.BuiltInRegistries.f_257033_;
        List<net.minecraft.world.item.Item> out = new ArrayList<>();
        for (net.minecraft.world.item.Item item : registry) {
            if (registry.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(registry.m_123023_(),
                    registry.m_7981_(item))).m_203656_(tag)) out.add(item);
        }
        return out;
    }

    /** getItems: one stack of each item it takes. */
    public ItemStack[] m_43908_() {
        List<net.minecraft.world.item.Item> all = items();
        ItemStack[] out = new ItemStack[all.size()];
        for (int i = 0; i < out.length; i++) out[i] = new ItemStack(all.get(i));
        return out;
    }

    /** Whether the stack is one of the items it takes. */
    @Override
    public boolean test(ItemStack stack) {
        // An empty ingredient here also matches a null stack, while Minecraft's test gives false
        // for null.
        if (stack == null || stack.m_41619_()) return items.isEmpty() && tag == null;
        return items().contains(stack.m_41720_());
    }
}
