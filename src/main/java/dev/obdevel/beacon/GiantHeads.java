package dev.obdevel.beacon;

import com.tacz.guns.config.util.HeadShotAABBConfigRead;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Size-aware headshots.
 *
 * <p>For a resized mob the hit is taken relative to the entity's position and scaled back down to
 * base size before it is tested against TACZ's head box for that entity type. A type without a
 * box falls back to a band around the eye height that grows with the mob.</p>
 */
public final class GiantHeads {
    private GiantHeads() {}

    /** Is {@code hitY} within a quarter block, scaled with the mob, of the eye height? */
    static boolean band(double hitY, float eyeHeight, float size) {
        double half = 0.25 * size;
        return hitY > eyeHeight - half && hitY < eyeHeight + half;
    }

    /**
     * A headshot on a possibly resized mob. At normal size the caller's {@code tacz} verdict stands;
     * otherwise the hit is judged by TACZ's head box or, failing that, by {@link #band the band}.
     */
    public static boolean headshot(Entity target, Vec3 hit,
                                   boolean tacz) {
        float size = Elites.size(target);
        // This is an exact compare. Any size other than exactly 1 goes through the rescaled test.
        if (size == 1.0F) return tacz;
        var rel = hit.m_82546_(target.m_20182_());
        // `rel *= 1/size` normalises the scaled mob onto the base-scale head box.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        AABB box = key == null ? null : HeadShotAABBConfigRead.getAABB(key);
        // For example, at size 2 a hit 3 blocks above the feet is tested as 1.5 against the base
        // box. The band is also widened, to ±0.5.
        return box != null ? box.m_82390_(rel.m_82490_(1 / size)) : band(rel.f_82480_, target.m_20192_(), size);
    }
}
