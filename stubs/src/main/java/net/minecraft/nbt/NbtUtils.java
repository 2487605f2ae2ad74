// Stand-in for Minecraft's NbtUtils: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Helpers between tags and game values. */
public final class NbtUtils {
    private NbtUtils() {}

    /** writeBlockPos: {X, Y, Z}. */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    /**
     * writeBlockState: {Name: the block's id}. Only the block is kept: no member this mod calls
     * lists a state's property values, so a read gives the block's default state.
     */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        t.m_128359_("Name", id == null ? "minecraft:air" : id.toString());
        return t;
    }

    /** readBlockState: the default state of the named block; air when the block is unknown. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Optional<Holder.Reference<Block>> block = id == null ? Optional.empty()
                : blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (block.isEmpty() || block.get().m_203334_() == null) return Blocks.f_50016_.m_49966_();
        return block.get().m_203334_().m_49966_();
    }

    /** readBlockPos. */
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }
}
