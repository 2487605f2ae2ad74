// Stand-in for Minecraft's StructureTemplate: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** A saved structure: palettes of block infos, placed with settings. */
public class StructureTemplate {
    /** palettes: the block lists (the mod's mixin accessor reads this field). */
    private final List<Palette> f_74482_ = new ArrayList<>();

    public StructureTemplate() {}

    /**
     * placeInWorld: sets the first palette's blocks, rotated about the settings' pivot and
     * clipped to their box, relative to pos; a block's tag is loaded into its new block entity.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            net.minecraft.util.RandomSource random, int flags) {
        if (f_74482_.isEmpty()) return false;
        // Only the first palette is used here; Minecraft picks one of several per placement and
        // also places the template's entities.
        List<StructureBlockInfo> blocks = f_74482_.get(0).m_74652_();
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            BlockPos at = transform(info.f_74675_(), settings.m_74404_(), settings.m_74407_()).m_121955_(pos);
            if (settings.m_74409_() != null && !settings.m_74409_().m_71051_(at)) continue;
            BlockState state = info.f_74676_().m_60717_(settings.m_74404_());
            if (level.m_7731_(at, state, flags) && info.f_74677_() != null) {
                net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(at);
                if (be != null) be.m_142466_(info.f_74677_());
            }
        }
        return true;
    }

    /**
     * load: the saved form's palette ({Name} states) and blocks ({pos: [x, y, z], state: palette
     * index, nbt: block entity tag}) become the one palette.
     */
    public void m_74638_(net.minecraft.core.HolderGetter<net.minecraft.world.level.block.Block> blocks, CompoundTag tag) {
        f_74482_.clear();
        // Only "palette" is read here; a "palettes" list and the entities, which Minecraft reads,
        // are skipped.
        net.minecraft.nbt.ListTag states = tag.m_128437_("palette", net.minecraft.nbt.Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < states.size(); i++) palette.add(net.minecraft.nbt.NbtUtils.m_247651_(blocks, states.m_128728_(i)));
        List<StructureBlockInfo> infos = new ArrayList<>();
        net.minecraft.nbt.ListTag saved = tag.m_128437_("blocks", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag b = saved.m_128728_(i);
            net.minecraft.nbt.ListTag pos = b.m_128437_("pos", net.minecraft.nbt.Tag.TAG_INT);
            infos.add(new StructureBlockInfo(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                    palette.get(b.m_128451_("state")), b.m_128441_("nbt") ? b.m_128469_("nbt") : null));
        }
        f_74482_.add(new Palette(infos));
    }

    /** A template-frame position turned by the rotation about the pivot. */
    private static BlockPos transform(BlockPos p, Rotation rotation, BlockPos pivot) {
        int x = p.m_123341_() - pivot.m_123341_(), z = p.m_123343_() - pivot.m_123343_();
        int rx, rz;
        switch (rotation) {
            case CLOCKWISE_90 -> { rx = -z; rz = x; }
            case CLOCKWISE_180 -> { rx = -x; rz = -z; }
            case COUNTERCLOCKWISE_90 -> { rx = z; rz = -x; }
            default -> { rx = x; rz = z; }
        }
        return new BlockPos(rx + pivot.m_123341_(), p.m_123342_(), rz + pivot.m_123343_());
    }

    /** One palette: the template's blocks in one variant. */
    public static final class Palette {
        private final List<StructureBlockInfo> blocks;

        public Palette(List<StructureBlockInfo> blocks) { this.blocks = blocks; }

        /** blocks. */
        public List<StructureBlockInfo> m_74652_() { return blocks; }
    }

    /** One block of a template: position, state and block entity tag (or null). */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {}
}
