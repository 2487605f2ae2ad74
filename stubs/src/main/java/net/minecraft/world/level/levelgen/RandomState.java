// Stand-in for Minecraft's RandomState: only the members this mod calls.
package net.minecraft.world.level.levelgen;

/** The noise and random state of world generation; there is no noise here, so climate is flat. */
public class RandomState {
    private final net.minecraft.world.level.biome.Climate.Sampler sampler = new net.minecraft.world.level.biome.Climate.Sampler();

    public RandomState() {}

    /** sampler. */
    public net.minecraft.world.level.biome.Climate.Sampler m_224579_() { return sampler; }
}
