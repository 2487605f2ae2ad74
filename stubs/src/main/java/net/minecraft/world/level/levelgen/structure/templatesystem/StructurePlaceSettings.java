// Stand-in for Minecraft's StructurePlaceSettings: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** How a template is placed: rotation about a pivot, an optional box to clip to. */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.f_121853_;
    private BoundingBox boundingBox;
    /**
     * Read by nothing here; in Minecraft ignoreEntities keeps a template's entities from being
     * placed.
     */
    private boolean knownShape;
    private boolean ignoreEntities;

    public StructurePlaceSettings() {}

    /** setRotation. */
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }

    /** setRotationPivot. */
    public StructurePlaceSettings m_74385_(BlockPos pivot) { this.rotationPivot = pivot; return this; }

    /** setBoundingBox. */
    public StructurePlaceSettings m_74381_(BoundingBox box) { this.boundingBox = box; return this; }

    /** setKnownShape. */
    public StructurePlaceSettings m_163782_(boolean knownShape) { this.knownShape = knownShape; return this; }

    /** setIgnoreEntities. */
    public StructurePlaceSettings m_74392_(boolean ignore) { this.ignoreEntities = ignore; return this; }

    /** getRotation. */
    public Rotation m_74404_() { return rotation; }

    /** getRotationPivot. */
    public BlockPos m_74407_() { return rotationPivot; }

    /** getBoundingBox, or null. */
    public BoundingBox m_74409_() { return boundingBox; }
}
