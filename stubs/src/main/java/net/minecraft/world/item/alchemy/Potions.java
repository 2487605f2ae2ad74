// Stand-in for Minecraft's Potions: the vanilla potions registered by id, as the game registers them.
package net.minecraft.world.item.alchemy;

/** The vanilla potions a stack may name in its "Potion" tag; they register when the class starts. */
public final class Potions {
    private Potions() {}

    static {
        vanilla("healing", new Potion("healing", new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19601_, 1)));
        vanilla("harming", new Potion("harming", new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19602_, 1)));
    }

    private static void vanilla(String path, Potion potion) {
        net.minecraftforge.registries.ForgeRegistries.POTIONS.register("minecraft:" + path, potion);
    }
}
