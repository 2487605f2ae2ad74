// Stand-in for Minecraft's BlockHitResult: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A hit on a block face, or a miss. */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos, inside);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** miss. */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, location, direction, pos, false);
    }

    /** getBlockPos. */
    public BlockPos m_82425_() { return blockPos; }
    /** getBlockPos, mapped name. */
    public BlockPos getBlockPos() { return blockPos; }
    /** getDirection. */
    public Direction m_82434_() { return direction; }

    @Override
    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
