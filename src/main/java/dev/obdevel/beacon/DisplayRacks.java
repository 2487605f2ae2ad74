package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

/**
 * The display racks as weapon platform entries, each costed in plain resources.
 */
final class DisplayRacks {
    /** Whether an entry is a display rack. */
    static boolean entry(WeaponPlatform.Entry entry) {
        // Racks are told apart from other entries only by the gate kind string "display", as set
        // in entries.
        return entry.gate().kind().equals("display");
    }

    /**
     * Every rack whose name or id matches the query. Empty when display racks are switched
     * off in the config.
     */
    static List<WeaponPlatform.Entry> entries(String query) {
        ArrayList<WeaponPlatform.Entry> out = new ArrayList<>();
        // The config gate is checked before any lookup, so switching racks off yields an empty
        // list even for a blank query.
        if (!DefenseConfig.on(DefenseConfig.DISPLAY_RACKS)) return out;
        // Lower-casing with the root locale keeps matching the same in any system language.
        String q = query.toLowerCase(Locale.ROOT);
        for (RegistryObject<Block> reg : ObdeVel.RACKS) {
            ResourceLocation id = reg.getId();
            ItemStack look = new ItemStack(reg.get());
            // A blank query matches every rack; otherwise the display name or the full namespaced
            // id must contain it.
            if (!q.isBlank()
                    && !look.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)
                    && !id.toString().contains(q)) continue;
            // The gate carries level 0, kind "display", the id as its key and the display name as
            // its label.
            out.add(new WeaponPlatform.Entry(id, null,
                    new WeaponPlatform.Gate(0, "display", id.toString(), look.m_41786_().getString()), look));
        }
        return out;
    }

    /**
     * What making the next one costs: iron sheets, planks and andesite alloy, doubled for a
     * wide rack.
     */
    static List<WeaponPlatform.Cost> costs(WeaponPlatform.Entry entry) {
        // This cast assumes the entry's output is a block item whose block is a Rack; wide racks
        // double every amount.
        int m = ((dev.obdevel.displays.DisplayRacks.Rack) ((BlockItem) entry.output().m_41720_())
                .m_40614_()).wide() ? 2 : 1;
        // The list is copied into an ArrayList because List.of is immutable and glass may be
        // appended below.
        java.util.ArrayList<WeaponPlatform.Cost> out = new java.util.ArrayList<>(List.of(
                WeaponPlatform.cost("create:iron_sheet", 4 * m),
                new WeaponPlatform.Cost(Ingredient.m_204132_(ItemTags.f_13168_), 4 * m),
                WeaponPlatform.cost("create:andesite_alloy", m)));
        // Glass-fronted racks also take glass.
        if (((dev.obdevel.displays.DisplayRacks.Rack) ((BlockItem) entry.output().m_41720_())
                .m_40614_()).glass()) {
            // Glass is costed at four per rack, eight for a wide one, the same as the planks.
            out.add(new WeaponPlatform.Cost(Ingredient.m_43929_(new ItemLike[]{Items.f_41904_}), 4 * m));
        }
        return out;
    }
}
