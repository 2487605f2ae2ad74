/*
 * Gives a setter for a ranged attribute's upper bound; @Mutable lets it write that field even
 * though it is declared final.
 */
package dev.obdevel.beacon.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets a ranged attribute's maximum value be changed. */
@Mixin(RangedAttribute.class)
public interface RangedAttributeAccessor {
    @Mutable @Accessor("maxValue")
    void eternal$setMaxValue(double maxValue);
}
