// Stand-in for Minecraft's MeshDefinition: only the members this mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.List;

import net.minecraft.client.model.geom.PartPose;

/** A whole model before baking: its root part. */
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.f_171404_);

    public MeshDefinition() {
    }

    /** getRoot. */
    public PartDefinition m_171576_() {
        return root;
    }
}
