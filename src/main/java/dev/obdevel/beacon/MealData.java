package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/** A cooked meal: its bonuses, how long they last once eaten, and whether it is a stew. */
record MealData(List<Bonus> bonuses, int duration, boolean stew) {

    /** One of the meal's effects at a level (0 = I). */
    record Bonus(MealRules.Effect effect, int level) {
        /**
         * The bonus as a line: its name with the level, and with {@code brief} false also what it
         * does.
         */
        Component description(boolean brief) {
            // Levels count from 0, so level 2 asks for the key enchantment.level.3, shown as III.
            Component name = Component.m_237110_("gui.eternal_defense.meal.effect." + effect.id,
                    Component.m_237115_("enchantment.level." + (level + 1)));
            return brief ? name
                    : Component.m_237110_("gui.eternal_defense.meal.bonus", name,
                    Component.m_237115_("gui.eternal_defense.meal.effect." + effect.id + ".desc"));
        }
    }

    MealData {
        // An immutable copy, so a saved meal cannot change through the caller's list.
        bonuses = List.copyOf(bonuses);
    }

    /** "Sandwich of ..." or "Stew of ...", after the first bonus. */
    Component name() {
        return Component.m_237110_("gui.eternal_defense.meal.name." + (stew ? "stew" : "sandwich"),
                bonuses.isEmpty() ? Component.m_237113_("?") : bonuses.get(0).description(true));
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Duration", duration);
        // Written only for a stew; a sandwich saves no Stew entry.
        if (stew) tag.m_128379_("Stew", true);
        ListTag list = new ListTag();
        for (Bonus b : bonuses) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Effect", b.effect().id);
            t.m_128405_("Level", b.level());
            list.add(t);
        }
        tag.m_128365_("Bonuses", list);
        return tag;
    }

    /**
     * The meal saved in {@code n}, or null when none of its bonuses is known. Unknown and repeated
     * effects are dropped, the count is capped at the mode's limit, levels are kept to 0..4 and
     * the duration to 20 ticks..the meal length.
     */
    static MealData load(CompoundTag n) {
        if (n == null) return null;
        // Read before the bonuses, since the cap on how many are kept depends on it.
        boolean stew = n.m_128471_("Stew");
        ArrayList<Bonus> out = new ArrayList<>();
        HashSet<MealRules.Effect> seen = new HashSet<>();
        // 10 is the NBT compound type, so only compound entries come back and the cast below
        // holds.
        for (Tag t : n.m_128437_("Bonuses", 10)) {
            CompoundTag c = (CompoundTag) t;
            MealRules.Effect e = MealRules.Effect.of(c.m_128461_("Effect"));
            // The cap counts kept bonuses only, so unknown or repeated entries never take a place;
            // the first of a repeated effect wins.
            if (e != null && seen.add(e) && out.size() < MealRules.effects(stew))
                out.add(new Bonus(e, Math.max(0, Math.min(4, c.m_128451_("Level")))));
        }
        // A saved duration of 5, or no Duration entry at all, comes back as 20 ticks.
        return out.isEmpty() ? null
                : new MealData(out, Math.max(20, Math.min(MealRules.DURATION, n.m_128451_("Duration"))), stew);
    }
}
