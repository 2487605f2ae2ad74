// Stand-in for Forge's ForgeMod: only the Forge attributes this mod uses.
package net.minecraftforge.common;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Forge's own attributes, registered under forge: in the attribute registry when first asked for. */
public class ForgeMod {
    private static final DeferredRegister<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTES =
            DeferredRegister.create(new net.minecraft.resources.ResourceLocation("minecraft", "attribute"), "forge");

    /** Extra step height (blocks) added to an entity's own. */
    public static final RegistryObject<net.minecraft.world.entity.ai.attributes.Attribute> STEP_HEIGHT_ADDITION =
            ATTRIBUTES.register("step_height_addition",
                    () -> new net.minecraft.world.entity.ai.attributes.RangedAttribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));
}
