package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.registries.ForgeRegistries;

/** A pot's concoction: up to three effects sharing one duration, optionally a latte, and
 *  the rules for which potions may be mixed into it. */
record DrinkData(List<Part> parts, int duration, boolean latte) {

    static final int MAX_PARTS = 3;

    record Part(ResourceLocation effect, int amplifier) {

        /**
         * This is null when the effect id is not registered, such as when a mod is removed;
         * callers skip or fall back to the raw id.
         */
        MobEffect mobEffect() {
            return ForgeRegistries.MOB_EFFECTS.getValue(effect);
        }

        Component describe() {
            MobEffect e = mobEffect();
            Component name = e == null ? Component.m_237113_(effect.toString()) : e.m_19482_();
            // Amplifier 0 has no potency suffix, so the name alone is shown; amplifier 1 shows as
            // potency level II.
            return amplifier > 0
                    ? Component.m_237110_("potion.withAmplifier", name,
                    Component.m_237115_("potion.potency." + amplifier))
                    : name;
        }
    }

    DrinkData {
        // Stored as an immutable copy so later changes to the caller's list cannot alter a saved
        // drink.
        parts = List.copyOf(parts);
    }

    Component name() {
        return Component.m_237110_("gui.eternal_defense.drink.name." + (latte ? "latte" : "brew"),
                parts.isEmpty() ? Component.m_237113_("?") : parts.get(0).describe());
    }

    /** The liquid colour, blended from the effects the way vanilla potions are. */
    int color() {
        ArrayList<MobEffectInstance> list = new ArrayList<>();
        for (Part p : parts) {
            MobEffect e = p.mobEffect();
            if (e != null) list.add(new MobEffectInstance(e, duration, p.amplifier()));
        }
        // With no resolvable effects, it falls back to the fixed colour 0x385DC6.
        return list.isEmpty() ? 0x385DC6 : PotionUtils.m_43564_(list);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Duration", duration);
        if (latte) tag.m_128379_("Latte", true);
        ListTag list = new ListTag();
        for (Part p : parts) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Effect", p.effect().toString());
            t.m_128405_("Amplifier", p.amplifier());
            list.add(t);
        }
        tag.m_128365_("Parts", list);
        return tag;
    }

    static DrinkData load(CompoundTag n) {
        if (n == null) return null;
        ArrayList<Part> out = new ArrayList<>();
        HashSet<ResourceLocation> seen = new HashSet<>();
        // Loading cleans stored data: it drops unknown or duplicate effects, keeps at most
        // MAX_PARTS, and clamps the amplifier to 0..9. The duration is clamped to between 20 ticks
        // and the longest brewable time, which is 36000. Returns null when no part survives, so a
        // pot never holds an empty drink.
        for (Tag t : n.m_128437_("Parts", 10)) {
            CompoundTag c = (CompoundTag) t;
            ResourceLocation id = ResourceLocation.m_135820_(c.m_128461_("Effect"));
            if (id != null && ForgeRegistries.MOB_EFFECTS.containsKey(id) && seen.add(id) && out.size() < MAX_PARTS) {
                out.add(new Part(id, Math.max(0, Math.min(9, c.m_128451_("Amplifier")))));
            }
        }
        int max = DrinkRules.duration(DrinkRules.MAX_STEPS);
        return out.isEmpty() ? null
                : new DrinkData(out, Math.max(20, Math.min(max, n.m_128451_("Duration"))), n.m_128471_("Latte"));
    }

    /** Drinkable potions only; splash and lingering potions are thrown. */
    static boolean drinkable(ItemStack stack) {
        return stack.m_41720_() instanceof PotionItem && !(stack.m_41720_() instanceof ThrowablePotionItem);
    }

    static boolean isPotion(ItemStack stack) {
        return stack.m_41720_() instanceof PotionItem;
    }

    /** The effects a jar carries as potion data — empty for anything that is not a potion. */
    static List<MobEffectInstance> effects(ItemStack stack) {
        return isPotion(stack) ? PotionUtils.m_43547_(stack) : List.of();
    }

    /** The rule a jar breaks for a pot already holding these effects, or empty when it
     *  conforms. */
    static String refusal(ItemStack stack, Collection<MobEffect> others) {
        // Any item that isn't a potion is reported as "thrown", the same reason given for splash
        // and lingering potions.
        if (!isPotion(stack)) return "thrown";
        List<MobEffectInstance> fx = effects(stack);
        // Only a single-effect jar is judged on its effect; with none or several, the count check
        // in DrinkRules refuses it first.
        MobEffect e = fx.size() == 1 ? fx.get(0).m_19544_() : null;
        return DrinkRules.refusal(drinkable(stack), fx.size(), e == MobEffects.f_19605_,
                e != null && e.m_19483_() == MobEffectCategory.BENEFICIAL, e != null && e.m_8093_(),
                e != null && others.contains(e));
    }

    static boolean mixable(ItemStack stack) {
        // Checks against an empty pot, so this ignores the duplicate rule.
        return refusal(stack, List.of()).isEmpty();
    }

    /** The single effect a jar carries, or null when it carries none or several. */
    static MobEffectInstance effectOf(ItemStack stack) {
        List<MobEffectInstance> fx = effects(stack);
        return fx.size() == 1 ? fx.get(0) : null;
    }

    /** What a jar adds to the sweetener tank — zero unless it is a drinkable Regeneration potion. */
    static int sweetener(ItemStack stack) {
        if (!drinkable(stack)) return 0;
        List<MobEffectInstance> fx = effects(stack);
        return fx.size() == 1 && fx.get(0).m_19544_() == MobEffects.f_19605_
                ? DrinkRules.sweetener(fx.get(0).m_19564_())
                : 0;
    }

    static ResourceLocation id(MobEffect effect) {
        return ForgeRegistries.MOB_EFFECTS.getKey(effect);
    }

    /** A potion stack carrying only this effect, preferring the given amplifier; empty if none. */
    static ItemStack sample(MobEffect effect, int amplifier) {
        ItemStack best = ItemStack.f_41583_;
        for (Potion potion : ForgeRegistries.POTIONS) {
            List<MobEffectInstance> fx = potion.m_43488_();
            if (fx.size() != 1 || fx.get(0).m_19544_() != effect) continue;
            ItemStack stack = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), potion);
            // The first match is kept unless a later potion matches the wanted amplifier exactly,
            // in which case that later one wins.
            if (best.m_41619_() || fx.get(0).m_19564_() == amplifier) best = stack;
        }
        return best;
    }

    private static List<MobEffect> catalogue;

    /** Beneficial, non-instant effects of single-effect potions, Regeneration excluded.
     *  Ordered vanilla-first, then by id; computed once. */
    static List<MobEffect> catalogue() {
        // Cached on the first call. It must not be called before the potion registry is filled, or
        // it would keep an incomplete list.
        if (catalogue != null) return catalogue;
        LinkedHashSet<MobEffect> set = new LinkedHashSet<>();
        for (Potion p : ForgeRegistries.POTIONS) {
            List<MobEffectInstance> fx = p.m_43488_();
            if (fx.size() != 1) continue;
            MobEffect e = fx.get(0).m_19544_();
            if (e.m_19483_() == MobEffectCategory.BENEFICIAL && !e.m_8093_()
                    && e != MobEffects.f_19605_) {
                set.add(e);
            }
        }
        ArrayList<MobEffect> list = new ArrayList<>(set);
        // false sorts before true, so minecraft ids come first.
        list.sort(Comparator.comparing((MobEffect e) -> !DrinkData.id(e).m_135827_().equals("minecraft"))
                .thenComparing(e -> DrinkData.id(e).toString()));
        return catalogue = List.copyOf(list);
    }
}
