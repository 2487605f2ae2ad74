package dev.obdevel.beacon;

import com.tacz.guns.api.item.IAttachment;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The attachment type names used for filtering: TaCZ's attachment types mapped to lower-case
 * names, plus "all" (no filter) and "other".
 */
final class AttachmentTypes {

    private AttachmentTypes() {}

    /** "all" followed by the type names. */
    static final List<String> TYPES =
            List.of("all", "sight", "muzzle", "stock", "grip", "laser", "extended_mag", "other");

    /** The type, or "all" when it is not a known type name. */
    static String normalize(String type) {
        // Unknown or null filter names fall back to "all", which means no filtering.
        return TYPES.contains(type) ? type : "all";
    }

    /** Map TaCZ's attachment type name to the type names above; unknown or null gives "other". */
    static String of(String taczType) {
        // A null type becomes the empty string first, because switching on a null String throws.
        return switch (taczType == null ? "" : taczType) {
            case "SCOPE" -> "sight";
            case "MUZZLE" -> "muzzle";
            case "STOCK" -> "stock";
            case "GRIP" -> "grip";
            case "LASER" -> "laser";
            case "EXTENDED_MAG" -> "extended_mag";
            default -> "other";
        };
    }

    /** Classify a live attachment stack; non-attachments come back "other". */
    static String of(ItemStack stack) {
        IAttachment a = IAttachment.getIAttachmentOrNull(stack);
        // The enum constant's name is mapped, so a TaCZ type not listed in of(String) comes back
        // as "other".
        return a == null ? "other" : of(a.getType(stack).name());
    }
}
