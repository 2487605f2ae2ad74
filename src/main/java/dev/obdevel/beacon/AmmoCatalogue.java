/*
 * Reduces a list of ammo recipe entries to one entry per output identity, then orders them. The
 * comparator ranks entries by gate age, then owner rank, then recipe id string. canonical uses it
 * first to pick which duplicate survives and then to sort the survivors.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

final class AmmoCatalogue {
    record Identity(ResourceLocation item, CompoundTag data) {}

    static Identity identity(WeaponPlatform.Entry e) {
        // Identity pairs the output item's registry key with its tag data, using an empty
        // CompoundTag when there is none.
        return new Identity(BuiltInRegistries.f_257033_.m_7981_(e.output().m_41720_()),
                e.output().m_41782_() ? e.output().m_41783_().m_6426_() : new CompoundTag());
    }

    // 0 when the output's AmmoId shares the recipe's namespace, so those entries sort
    // ahead of others with the same identity.
    private static int owner(WeaponPlatform.Entry e) {
        String id = e.output().m_41784_().m_128461_("AmmoId");
        // A missing AmmoId ranks 1, so it never counts as the recipe's own ammo.
        if (id.isEmpty()) return 1;
        ResourceLocation ammo = ResourceLocation.m_135820_(id);
        // A null parse result also ranks 1.
        return ammo != null && ammo.m_135827_().equals(e.recipeId().m_135827_()) ? 0 : 1;
    }

    static List<WeaponPlatform.Entry> canonical(List<WeaponPlatform.Entry> entries) {
        Comparator<WeaponPlatform.Entry> order = Comparator
                .comparingInt((WeaponPlatform.Entry e) -> e.gate().age())
                .thenComparingInt(AmmoCatalogue::owner)
                .thenComparing(e -> e.recipeId().toString());
        LinkedHashMap<Identity, WeaponPlatform.Entry> selected = new LinkedHashMap<>();
        // a is the entry already kept, so ties keep the first one seen
        for (WeaponPlatform.Entry entry : entries)
            selected.merge(identity(entry), entry, (a, b) -> order.compare(a, b) <= 0 ? a : b);
        // The map keeps first-seen insertion order, so the survivors must be sorted again.
        ArrayList<WeaponPlatform.Entry> result = new ArrayList<>(selected.values());
        result.sort(order);
        return result;
    }
}
