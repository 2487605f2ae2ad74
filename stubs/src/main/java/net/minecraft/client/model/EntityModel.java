// Stand-in for Minecraft's EntityModel: only the members this mod calls.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame. */
public abstract class EntityModel<T extends Entity> extends Model {
    protected EntityModel() {
        this(RenderType::m_110452_);
    }

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    /** setupAnim. */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float age, float headYaw,
                                 float headPitch);
}
