// Stand-in for Minecraft's ClipContext: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A ray from one point to another and what it collides with. */
public class ClipContext {
    private final net.minecraft.world.phys.Vec3 from;
    private final net.minecraft.world.phys.Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final net.minecraft.world.entity.Entity entity;

    public ClipContext(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, Block block, Fluid fluid,
            net.minecraft.world.entity.Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** getFrom. */
    public net.minecraft.world.phys.Vec3 m_45702_() { return from; }

    /** getTo. */
    public net.minecraft.world.phys.Vec3 m_45693_() { return to; }

    /** getBlockShape: the shape the ray hits in this block. */
    public net.minecraft.world.phys.shapes.VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        // Every non-collider mode uses the outline shape here, unlike Minecraft.
        return block == Block.COLLIDER ? state.m_60812_(level, pos) : state.m_60808_(level, pos);
    }

    /** getFluidShape: fluids are never hit here unless asked for. */
    public boolean fluidHits(BlockState state) {
        // SOURCE_ONLY and WATER match any fluid here, unlike Minecraft.
        return fluid != Fluid.NONE && !state.m_60819_().m_76178_();
    }

    /** Which block shape a ray collides with. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    /** Which fluids a ray collides with. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
