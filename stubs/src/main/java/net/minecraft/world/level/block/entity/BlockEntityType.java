// Stand-in for Minecraft's BlockEntityType: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: its factory and the blocks it belongs to. */
public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** getKey: the registered id of a type, or null. */
    public static net.minecraft.resources.ResourceLocation m_58954_(BlockEntityType<?> type) {
        return net.minecraft.core.registries.BuiltInRegistries.f_257049_.m_7981_(type);
    }

    /** Makes a block entity at a position. */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create. */
        T m_155267_(BlockPos pos, BlockState state);
    }

    /** Collects a factory and blocks into a type. */
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of. */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws on a block listed twice, while the game's set drops the duplicate.
            return new Builder<>(factory, Set.of(blocks));
        }

        /** build; the data fixer type is not used. */
        public BlockEntityType<T> m_58966_(Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }
}
