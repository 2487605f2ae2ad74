// Stand-in for Minecraft's PotionUtils: only the members this mod calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Reads and writes the potion id ("Potion") of a stack and blends effect colours. */
public final class PotionUtils {
    private PotionUtils() {}

    /** getMobEffects: the effects of the stack's potion (ForgeRegistries.POTIONS by its "Potion" id). */
    public static List<net.minecraft.world.effect.MobEffectInstance> m_43547_(ItemStack stack) {
        List<net.minecraft.world.effect.MobEffectInstance> out = new ArrayList<>();
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        // Only Potion is read here, while the game also adds CustomPotionEffects.
        if (tag == null || !tag.m_128441_("Potion")) return out;
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(tag.m_128461_("Potion"));
        Potion potion = id == null ? null : net.minecraftforge.registries.ForgeRegistries.POTIONS.getValue(id);
        if (potion != null) out.addAll(potion.m_43488_());
        return out;
    }

    /** setPotion: stores the potion's registry id under "Potion". */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.POTIONS.getKey(potion);
        if (id == null) {
            if (stack.m_41783_() != null) stack.m_41783_().m_128473_("Potion");
        } else {
            stack.m_41784_().m_128359_("Potion", id.toString());
        }
        return stack;
    }

    /**
     * getColor: the effects' colours averaged, each weighted by its amplifier plus one;
     * 0x385DC6 for no effects.
     */
    public static int m_43564_(Collection<net.minecraft.world.effect.MobEffectInstance> effects) {
        if (effects.isEmpty()) return 0x385DC6;
        float r = 0, g = 0, b = 0;
        int weight = 0;
        // Every effect counts here, while the game blends only the visible ones.
        for (net.minecraft.world.effect.MobEffectInstance e : effects) {
            int color = e.m_19544_().m_19484_();
            int w = e.m_19564_() + 1;
            r += w * ((color >> 16) & 255) / 255.0f;
            g += w * ((color >> 8) & 255) / 255.0f;
            b += w * (color & 255) / 255.0f;
            weight += w;
        }
        if (weight == 0) return 0;
        return (int) (r / weight * 255.0f) << 16 | (int) (g / weight * 255.0f) << 8 | (int) (b / weight * 255.0f);
    }
}
