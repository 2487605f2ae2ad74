// Stand-in for Minecraft's EntityRendererProvider: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Makes an entity renderer from the renderer context. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create. */
    EntityRenderer<T> m_174009_(Context context);

    /** What an entity renderer is made with: the dispatcher and the model layers. */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet modelSet;

        public Context(EntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
            this.dispatcher = dispatcher;
            this.modelSet = modelSet;
        }

        /** A context over the client game's dispatcher and model layers. */
        public Context() {
            this(Minecraft.m_91087_().m_91290_(), Minecraft.m_91087_().m_167973_());
        }

        /** getEntityRenderDispatcher. */
        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }

        /** bakeLayer. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }
    }
}
