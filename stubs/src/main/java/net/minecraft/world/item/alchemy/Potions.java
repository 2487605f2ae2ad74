// Stand-in for Minecraft's Potions: the vanilla potions registered by id, as the game registers them.
package net.minecraft.world.item.alchemy;

/** The vanilla potions a stack may name in its "Potion" tag; they register when the class starts. */
public final class Potions {
    private Potions() {}

    static {
        // Only these ten vanilla potions are registered in this stub, unlike the game, which
        // registers every vanilla potion, so a "Potion" id naming any other vanilla potion has no
        // entry here.
        vanilla("healing", new Potion("healing", new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19601_, 1)));
        vanilla("harming", new Potion("harming", new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19602_, 1)));
        vanilla("water", new Potion("water"));
        vanilla("swiftness", new Potion("swiftness", effect(net.minecraft.world.effect.MobEffects.f_19596_, 3600, 0)));
        vanilla("long_swiftness", new Potion("swiftness", effect(net.minecraft.world.effect.MobEffects.f_19596_, 9600, 0)));
        vanilla("strong_swiftness", new Potion("swiftness", effect(net.minecraft.world.effect.MobEffects.f_19596_, 1800, 1)));
        vanilla("night_vision", new Potion("night_vision", effect(net.minecraft.world.effect.MobEffects.f_19611_, 3600, 0)));
        vanilla("long_night_vision", new Potion("night_vision", effect(net.minecraft.world.effect.MobEffects.f_19611_, 9600, 0)));
        vanilla("fire_resistance", new Potion("fire_resistance", effect(net.minecraft.world.effect.MobEffects.f_19607_, 3600, 0)));
        vanilla("regeneration", new Potion("regeneration", effect(net.minecraft.world.effect.MobEffects.f_19605_, 900, 0)));
    }

    private static net.minecraft.world.effect.MobEffectInstance effect(net.minecraft.world.effect.MobEffect effect,
            int duration, int amplifier) {
        return new net.minecraft.world.effect.MobEffectInstance(effect, duration, amplifier);
    }

    private static void vanilla(String path, Potion potion) {
        net.minecraftforge.registries.ForgeRegistries.POTIONS.register("minecraft:" + path, potion);
    }
}
