package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

/**
 * The Armor Platform's side of the recipe rules: the armor it sells, priced by
 * {@link ArmorBalance} from the slot and stats of the item itself. Any other way of making these
 * pieces is stripped ({@link RecipeRules#remove}), so armor follows the Ages as guns do.
 */
final class ArmorPlatform {
    /** Static helpers only; not instantiated. */
    private ArmorPlatform() {
    }

    /** This mod's namespace, whose pieces are not managed. */
    private static final String OWN = "eternal_defense";

    /** The managed item ids, worked out on first use and kept until {@link #reset}. */
    private static List<String> managed;

    /**
     * The ids of every registered armor piece of another mod or vanilla, in registry order. Every
     * {@link ArmorItem} counts, whichever mod adds it, since the platform prices any piece from its
     * own stats; this mod's own pieces (the era sets, the drone packs) keep their own routes.
     */
    static List<String> managedItems() {
        if (managed != null) {
            return managed;
        }
        List<String> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.f_257033_) {
            if (!(item instanceof ArmorItem)) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (!id.m_135827_().equals(OWN)) {
                ids.add(id.toString());
            }
        }
        // Assigning inside the return caches the list; it is immutable, like the other tables.
        return managed = List.copyOf(ids);
    }

    /** Drops the cached list, so the next use works it out again (CraftBalance.reload). */
    static void reset() {
        managed = null;
    }
}
