package dev.obdevel.beacon;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.util.AllowAttachmentTagMatcher;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * The attachment ids that TACZ gun smith recipes take as inputs and that fit no installed gun, cached per recipe manager.
 * The recipes are read by reflection, so nothing here needs TACZ's crafting classes at compile time.
 */
final class RecipeParts {

    private RecipeParts() {
    }

    /** The recipe manager the working set was last counted over, so repeat lookups do not redo the work. */
    private static Object countedFor;
    private static Set<String> parts = Set.of();

    /** The parts the installed gun smith recipes use, recomputed when a different recipe manager is passed. */
    static Set<String> of(RecipeManager recipes) {
        // Compared by identity, so a reloaded recipe manager, even with the same recipes, triggers
        // a recount.
        if (countedFor == recipes) {
            return parts;
        }
        // Both the matching materials and the fit filter run here, once per recipe manager; later
        // calls with the same manager reuse the cached set.
        parts = materialsOnly(materials(recipes.m_44051_()), RecipeParts::fitsAGun);
        // Set only after the new parts are stored, so a throw during counting leaves the old
        // manager and set in place.
        countedFor = recipes;
        return parts;
    }

    /** Every attachment id that gun smith recipe inputs name. The caller decides which of these are parts.
        If a recipe cannot be read, the scan stops and returns what was found so far. */
    static Set<String> materials(Iterable<?> recipes) {
        Set<String> found = new HashSet<>();
        for (Object recipe : recipes) {
            // Matched by class name so TACZ's recipe class is never loaded or referenced at
            // compile time; subclasses are skipped.
            if (!recipe.getClass().getName().equals("com.tacz.guns.crafting.GunSmithTableRecipe")) {
                continue;
            }
            try {
                for (Object input : (List<?>) recipe.getClass().getMethod("getInputs").invoke(recipe)) {
                    for (ItemStack stack : ((Ingredient) input.getClass().getMethod("getIngredient").invoke(input)).m_43908_()) {
                        found.addAll(ids(stack));
                    }
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                Compat.warn("gun smith recipe parts", e);
                return found;
            }
        }
        return found;
    }

    /** Drop the attachments that can be fitted to a gun; what is left is returned as an unmodifiable set. */
    static Set<String> materialsOnly(Set<String> materials, Predicate<String> fitsAGun) {
        Set<String> out = new HashSet<>();
        for (String id : materials) {
            if (!fitsAGun.test(id)) {
                out.add(id);
            }
        }
        // An unmodifiable copy, so callers of of() cannot alter the cached set.
        return Set.copyOf(out);
    }

    /** Whether an attachment is allowed on some installed gun; an unparsable id fits none. */
    static boolean fitsAGun(String attachmentId) {
        // Returns null rather than throwing on a malformed id, which the check below relies on.
        ResourceLocation attachment = ResourceLocation.m_135820_(attachmentId);
        if (attachment == null) {
            return false;
        }
        for (Map.Entry<ResourceLocation, CommonGunIndex> gun : TimelessAPI.getAllCommonGunIndex()) {
            if (AllowAttachmentTagMatcher.match(gun.getKey(), attachment)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a result is a part: it carries an attachment and that attachment is in the recipes' part set. */
    static boolean part(RecipeManager recipes, ItemStack output) {
        CompoundTag tag = output.m_41783_();
        // A result without a tag or without an AttachmentId is never a part, and the recipe set is
        // not counted for it.
        return tag != null && tag.m_128441_("AttachmentId") && of(recipes).contains(tag.m_128461_("AttachmentId"));
    }

    /** The attachment id a stack carries, if any. */
    static Set<String> ids(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("AttachmentId") ? Set.of(tag.m_128461_("AttachmentId")) : Set.of();
    }
}
