// Stand-in for Minecraft's Potion: only the members this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.List;

/** A potion kind: the effects it gives. */
public class Potion {
    private final String name;
    private final List<net.minecraft.world.effect.MobEffectInstance> effects;

    public Potion(net.minecraft.world.effect.MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(String name, net.minecraft.world.effect.MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    /** getEffects. */
    public List<net.minecraft.world.effect.MobEffectInstance> m_43488_() { return effects; }
}
