// Stand-in for Minecraft's BlockParticleOption: only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block state. */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public BlockState getState() { return state; }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() { return type; }
}
