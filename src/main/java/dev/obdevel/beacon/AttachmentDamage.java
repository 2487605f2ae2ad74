package dev.obdevel.beacon;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.custom.ExplosionModifier;
import com.tacz.guns.resource.pojo.data.attachment.Modifier;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.util.AllowAttachmentTagMatcher;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Decides whether the workbench may sell an attachment. Attachments whose JSON raises a gun's
 * damage are held back, except those at or below the kept age, those from a kept pack, and
 * launcher attachments.
 */
final class AttachmentDamage {

    private AttachmentDamage() {}

    // Cache keyed by attachment id; cleared by fresh().
    private static final Map<String, Boolean> SEEN = new HashMap<>();

    /** True when one damage modifier raises (or conditionally changes) the damage. */
    static boolean raises(double addend, double percent, double multiplier, String function) {
        // Any non-blank function is taken as raising, because its effect cannot be read from the
        // numbers.
        if (function != null && !function.isBlank()) return true; // conditional damage logic
        return addend > 0.0 || percent > 0.0 || multiplier > 1.0;
    }

    /** True when the attachment's namespace is one of the kept packs. */
    static boolean kept(String attachmentId, Set<String> packs) {
        int colon = attachmentId.indexOf(':');
        // An id without a colon counts as being in the "minecraft" namespace, the same default
        // that resource locations use.
        return packs.contains(colon < 0 ? "minecraft" : attachmentId.substring(0, colon));
    }

    /** True when the age is at or below the kept age. */
    static boolean keptAge(int age, int upTo) {
        return age <= upTo;
    }

    /** True when this output may be sold; false only for a damage-raising, non-exempt attachment. */
    static boolean sold(ItemStack output, int age) {
        CompoundTag tag = output.m_41783_();
        // Stacks without an AttachmentId are not held back.
        if (tag == null || !tag.m_128441_("AttachmentId")) return true; // not an attachment
        CraftBalance.Settings s = CraftBalance.settings();
        // The checks run cheapest first; raises and launcher may scan the TaCZ indexes, so they
        // only run when the age and pack exemptions fail.
        if (keptAge(age, s.keptUpToAge())) return true;
        if (kept(tag.m_128461_("AttachmentId"), s.keptPacks())) return true;
        if (!raises(output)) return true;
        if (launcher(tag.m_128461_("AttachmentId"))) return true;
        return false;
    }

    /**
     * Id words that mark a launcher anywhere in the id, and tokens that must match a whole
     * word of the id's path.
     */
    static final List<String> LAUNCHER_WORDS = List.of("launcher", "underbarrel", "under_barrel", "grenade");
    static final List<String> LAUNCHER_TOKENS = List.of("ugl", "gl");

    private static final Map<String, Boolean> LAUNCHERS = new HashMap<>();
    /**
     * Compared by reference in fresh(), so an equal but different recipe object still clears the
     * caches.
     */
    private static Object countedFor; // the recipe set the caches were filled for

    /** The pure id heuristic — see LAUNCHER_WORDS/LAUNCHER_TOKENS. */
    static boolean launcherId(String attachmentId) {
        String id = attachmentId.toLowerCase(Locale.ROOT);
        for (String w : LAUNCHER_WORDS) if (id.contains(w)) return true;
        // Tokens are only matched against the path split on non-alphanumerics, so "gl" matches
        // "rail_gl" but not "glass".
        for (String token : id.substring(id.indexOf(':') + 1).split("[^a-z0-9]+"))
            if (LAUNCHER_TOKENS.contains(token)) return true;
        return false;
    }

    /** Pure: an attachment is a launcher when it fits at least one gun and every gun it fits explodes. */
    static boolean onlyExplosiveGuns(int fits, int explosive) {
        // An attachment that fits no gun is never treated as a launcher.
        return fits > 0 && explosive == fits;
    }

    static boolean launcher(String attachmentId) {
        // The result is cached per id until fresh() sees a new recipe set; the gun index scan is
        // only run for ids missing from the cache.
        return LAUNCHERS.computeIfAbsent(attachmentId, AttachmentDamage::scanLauncher);
    }

    private static boolean scanLauncher(String id) {
        if (launcherId(id)) return true; // cheap path before the gun index scan
        ResourceLocation attachment = ResourceLocation.m_135820_(id);
        // Ids that fail to parse are never launchers and are not held back on that ground.
        if (attachment == null) return false;
        int fits = 0, explosive = 0;
        for (Map.Entry<ResourceLocation, CommonGunIndex> gun : TimelessAPI.getAllCommonGunIndex()) {
            // Only guns that allow this attachment are counted; one compatible non-explosive gun
            // rules out the launcher exemption.
            if (!AllowAttachmentTagMatcher.match(gun.getKey(), attachment)) continue;
            fits++;
            ExplosionData blast = gun.getValue().getGunData().getBulletData().getExplosionData();
            if (blast != null && blast.isExplode()) explosive++;
        }
        return onlyExplosiveGuns(fits, explosive);
    }

    /** True when the output attachment's JSON raises the gun's damage. */
    static boolean raises(ItemStack output) {
        CompoundTag tag = output.m_41783_();
        if (tag == null || !tag.m_128441_("AttachmentId")) return false;
        // Like LAUNCHERS, the cache is only cleared by fresh(), so attachment data loaded later
        // goes unseen until then.
        return SEEN.computeIfAbsent(tag.m_128461_("AttachmentId"), AttachmentDamage::raises);
    }

    private static boolean raises(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return false;
        return TimelessAPI.getCommonAttachmentIndex(rl)
                .map(index -> {
                    Map<String, JsonProperty<?>> modifiers = index.getData().getModifier();
                    if (modifiers == null) return false;
                    // A damage modifier that raises the damage.
                    if (modifiers.get("damage") != null && modifiers.get("damage").getValue() instanceof Modifier m) {
                        if (raises(m)) return true;
                    }
                    // An explosion modifier that makes shots explode or raises the blast damage.
                    JsonProperty<?> explosion = modifiers.get("explosion");
                    if (explosion != null && explosion.getValue() instanceof ExplosionModifier.ExplosionModifierValue blast) {
                        // Turning explosions on counts as raising damage even when the blast
                        // modifier itself is neutral.
                        if (blast.isExplode()) return true;
                        try { // the blast damage is only reachable through its private field
                            Field f = blast.getClass().getDeclaredField("damage");
                            f.setAccessible(true);
                            // If the field is missing or inaccessible, the error is swallowed and
                            // the blast damage counts as not raising.
                            if (f.get(blast) instanceof Modifier m && raises(m)) return true;
                        } catch (ReflectiveOperationException ignored) {}
                    }
                    return false;
                }).orElse(false); // unknown attachment
    }

    private static boolean raises(Modifier m) {
        return raises(m.getAddend(), m.getPercent(), m.getMultiplier(), m.getFunction());
    }

    /** Clears the caches when a different recipe set is passed in. */
    static void fresh(Object recipes) {
        if (countedFor != recipes) {
            countedFor = recipes;
            SEEN.clear();
            LAUNCHERS.clear();
        }
    }

}
