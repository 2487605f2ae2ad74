// Stand-in for Minecraft's BlockTags: only the constants this mod uses, as plain keys with ids.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tag keys. */
public final class BlockTags {
    private BlockTags() {}

    /** wool. */
    public static final TagKey<Block> f_13089_ = create("wool");
    /** wooden_doors. */
    public static final TagKey<Block> f_13103_ = create("wooden_doors");
    /** logs. */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** trapdoors. */
    public static final TagKey<Block> f_13055_ = create("trapdoors");
    /** rails. */
    public static final TagKey<Block> f_13034_ = create("rails");
    /** leaves. */
    public static final TagKey<Block> f_13035_ = create("leaves");

    private static TagKey<Block> create(String id) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", id));
    }
}
