// Stand-in for Minecraft's PoiTypes: only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/** Keys of the vanilla point of interest types, and the type a block state stands for. */
public final class PoiTypes {
    private PoiTypes() { }

    /** Beds. */
    public static final ResourceKey<PoiType> f_218060_ =
            ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256805_, new ResourceLocation("minecraft", "home"));

    private static final Holder.Reference<PoiType> HOME = new Holder.Reference<>(f_218060_, new PoiType());
    private static final Holder.Reference<PoiType> MEETING = type("meeting", false);
    private static final Holder.Reference<PoiType> JOB_SITE = type("job_site", true);

    private static Holder.Reference<PoiType> type(String id, boolean jobSite) {
        Holder.Reference<PoiType> h = new Holder.Reference<>(ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256805_, new ResourceLocation("minecraft", id)), new PoiType());
        if (jobSite) h.bindTags(List.of(net.minecraft.tags.PoiTypeTags.f_215875_));
        return h;
    }

    /** forState: the point of interest a block state is (a bed's head, a bell, a job site block), or null. */
    public static Holder<PoiType> forState(BlockState state) {
        Block b = state.m_60734_();
        if (b instanceof BedBlock) return state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? HOME : null;
        if (b == Blocks.f_50680_) return MEETING;
        // Only these blocks count here, all as one job-site type; Minecraft's gives each
        // profession's block its own type.
        if (b == Blocks.f_50618_ || b == Blocks.f_50621_ || b == Blocks.f_50624_ || b == Blocks.f_50715_) return JOB_SITE;
        return null;
    }
}
