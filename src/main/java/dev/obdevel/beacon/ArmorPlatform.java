package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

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
        // The list is built once and then reused, so any armor registered after the first call is
        // left out until reset.
        if (managed != null) {
            return managed;
        }
        List<String> ids = new ArrayList<>();
        for (Item item : BuiltInRegistries.f_257033_) {
            if (!(item instanceof ArmorItem)) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            // Only this exact namespace is left out; every other namespace, vanilla included, is
            // managed.
            if (!id.m_135827_().equals(OWN)) {
                ids.add(id.toString());
            }
        }
        // Assigning inside the return caches the list; it is immutable, like the other tables.
        return managed = List.copyOf(ids);
    }

    /** The type an armor piece's Age is looked up under ({@link RecipeRules#age}) and priced as. */
    static final String TYPE = "armor";

    /** One of a managed piece, by id. */
    private static ItemStack piece(String id) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
    }

    /**
     * The managed pieces whose name or id contains {@code query} (case-insensitive; blank matches
     * all), in registry order, as platform entries of kind {@code armor} at their Age.
     */
    static List<WeaponPlatform.Entry> entries(String query) {
        // The query is folded once, up front. Ids are compared unfolded because resource locations
        // are already lower case.
        String q = query.toLowerCase(Locale.ROOT);
        List<WeaponPlatform.Entry> out = new ArrayList<>();
        for (String id : managedItems()) {
            ItemStack piece = piece(id);
            String name = piece.m_41786_().getString();
            // A blank query skips the test, so every managed piece is listed.
            if (!q.isBlank() && !name.toLowerCase(Locale.ROOT).contains(q) && !id.contains(q)) continue;
            out.add(new WeaponPlatform.Entry(new ResourceLocation(id), null,
                    new WeaponPlatform.Gate(RecipeRules.age(TYPE, id), TYPE, id, name), piece));
        }
        return out;
    }

    /**
     * What one piece costs: {@link ArmorBalance#costs} for its slot, Age and score, against the
     * median score of the managed pieces of its Age ({@link ArmorBalance#medians}).
     */
    static List<WeaponPlatform.Cost> costs(WeaponPlatform.Entry e) {
        List<double[]> peers = new ArrayList<>();
        // Each peer is {Age, score}. Every managed piece is rescored on each call, so the median
        // follows the current settings.
        for (String id : managedItems()) peers.add(new double[] {RecipeRules.age(TYPE, id), ArmorBalance.score(piece(id))});
        // The result is a boxed Double, so it is null when medians holds no value for this Age,
        // and costs gets that null as it is.
        Double median = ArmorBalance.medians(peers, CraftBalance.settings().minPeers()).get(e.gate().age());
        return ArmorBalance.costs(TYPE, ArmorBalance.slot(e.output()), e.gate().age(),
                ArmorBalance.score(e.output()), median);
    }

    /** Drops the cached list, so the next use works it out again (CraftBalance.reload). */
    static void reset() {
        // The next managedItems call scans the registry again.
        managed = null;
    }
}
