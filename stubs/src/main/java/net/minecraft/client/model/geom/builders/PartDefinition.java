// Stand-in for Minecraft's PartDefinition: only the members this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A model part before baking: its boxes, pose and named children. */
public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** addOrReplaceChild. */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.m_171557_(), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    /** bake: the part with its children, posed. */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes.stream().map(CubeListBuilder.CubeDefinition::bake).toList(), baked);
        // Minecraft also stores this pose as the part's initial pose; this stub only loads it.
        part.m_171322_(pose);
        return part;
    }
}
