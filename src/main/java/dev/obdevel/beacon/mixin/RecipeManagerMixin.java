package dev.obdevel.beacon.mixin;

import com.google.gson.JsonElement;

import dev.obdevel.beacon.RecipeRules;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the loaded recipe JSON to {@link RecipeRules#apply} on every data load, before the recipe
 * manager reads it, so the gun smith recipes are rewritten by age.
 */
@Mixin(RecipeManager.class)
public abstract class RecipeManagerMixin {

    /** Rewrites the recipes in the map the manager is about to read. */
    @Inject(method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            at = @At("HEAD"))
    private void eternal$rewrite(Map<ResourceLocation, JsonElement> objects, ResourceManager resources,
                                 ProfilerFiller profiler, CallbackInfo ci) {
        // This runs at HEAD, so the map edited in place here is what the rest of apply parses, on
        // every reload.
        RecipeRules.apply(objects);
    }
}
