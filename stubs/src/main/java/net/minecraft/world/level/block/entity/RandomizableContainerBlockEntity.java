// Stand-in for Minecraft's RandomizableContainerBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

/** A container block entity that may be filled from a loot table when first opened. */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    /** lootTable. */
    protected net.minecraft.resources.ResourceLocation f_59605_;
    /** lootTableSeed. */
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state) {
        super(type, pos, state);
    }

    /** setLootTable. */
    public void m_59626_(net.minecraft.resources.ResourceLocation lootTable, long seed) {
        this.f_59605_ = lootTable;
        this.f_59606_ = seed;
    }

    /** setLootTable on the container at pos, if it is one, with a seed from the random. */
    public static void m_222766_(net.minecraft.world.level.BlockGetter level, net.minecraft.util.RandomSource random,
            net.minecraft.core.BlockPos pos, net.minecraft.resources.ResourceLocation lootTable) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity be) be.m_59626_(lootTable, random.m_188505_());
    }
}
