package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The mod's own blasts on the ground: the bang, and the soft blocks a blast tears up, with each
 * block's fate taken from {@link RaidBlasts}. Damage to mobs is the caller's business.
 */
final class Blasts {
    private Blasts() {}

    /**
     * A blast at {@code at}: the explosion sound, and every block within {@code radius} blocks
     * whose hardness is below {@code power} is broken. Inside the campaign zone a broken block is
     * journaled ({@link ObdeVel#damageBlock}) so it comes back after the raid, and outside a raid
     * the zone is kept whole; outside the zone, blocks break with their drops. Unbreakable blocks
     * and the mod's own blocks stay.
     */
    static void explode(ServerLevel level, Vec3 at, int radius, int power) {
        // Volume 4 as a vanilla explosion has, so it carries as far.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.BLOCKS,
                4.0F, (1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2F) * 0.7F);
        // The bang plays even when nothing can break: a radius or power of 0 or less is sound
        // only.
        if (radius <= 0 || power <= 0) return;
        CampaignData d = CampaignData.get(level);
        // The campaign lives in the overworld; a blast elsewhere never touches its zone.
        boolean home = level.m_46472_() == level.m_7654_().m_129783_().m_46472_();
        BlockPos centre = BlockPos.m_274446_(at);
        // The half block rounds the sphere out: with radius 2 the bound is 6.25, so offset (2,1,1)
        // at 6 breaks and (2,2,0) at 8 does not.
        double r2 = (radius + 0.5) * (radius + 0.5);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    BlockPos pos = centre.m_7918_(dx, dy, dz);
                    // Unloaded positions are skipped rather than loaded.
                    if (!level.m_46749_(pos)) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    float hardness = state.m_60800_(level, pos);
                    // Negative hardness means unbreakable; hardness must sit strictly below power,
                    // so power 2 breaks 1.5 but not 2.
                    if (hardness < 0 || hardness >= power || ReturnZone.ours(state)) continue;
                    boolean inside = home && d.inside(pos);
                    // With no beacon planted every block counts as unreachably far from the zone.
                    int outside = d.installed() ? RaidBlasts.outside(pos.m_123341_() - d.beacon.m_123341_(),
                            pos.m_123343_() - d.beacon.m_123343_(), d.radius()) : Integer.MAX_VALUE;
                    // The mod's blasts are neither raiders' nor creepers', so outside the zone
                    // nothing is spared.
                    switch (RaidBlasts.fate(inside, RaidBlasts.spareOutside(false, false, outside))) {
                        case JOURNAL -> {
                            // Outside a raid a journaled block stays standing.
                            if (d.active()) ObdeVel.damageBlock(level, d, pos);
                        }
                        case BREAK -> level.m_46961_(pos, true);
                        case KEEP -> { }
                    }
                }
            }
        }
    }
}
