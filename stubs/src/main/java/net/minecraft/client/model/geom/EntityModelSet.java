// Stand-in for Minecraft's EntityModelSet: only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The registered model layers, baked on request. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {
    }

    /** Adds (or replaces) a layer's definition; a host fills the set from the registered layers. */
    public void register(ModelLayerLocation layer, LayerDefinition definition) {
        roots.put(layer, definition);
    }

    /** bakeLayer: a fresh model of the layer; an unknown layer is an error. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.m_171564_();
    }
}
