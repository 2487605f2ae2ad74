// Stand-in for Minecraft's ProjectileUtil: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Helpers for projectiles. */
public final class ProjectileUtil {
    private ProjectileUtil() { }

    /**
     * The entity in {@code box} matching {@code filter} whose (slightly grown) box the segment
     * from-to meets first, or null.
     */
    public static EntityHitResult m_37304_(net.minecraft.world.level.Level level, Entity shooter, Vec3 from, Vec3 to,
                                           AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isEmpty()) continue;
            double d = from.m_82557_(clip.get());
            if (d < best) {
                best = d;
                hit = e;
                at = clip.get();
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    /** An arrow shot by the mob, at its eyes, owned by it. */
    public static AbstractArrow m_37300_(net.minecraft.world.entity.LivingEntity shooter, net.minecraft.world.item.ItemStack ammo,
                                         float power) {
        // Ammo and power are ignored, unlike Minecraft, whose arrow comes from the ammo item with
        // enchantment effects.
        Arrow arrow = new Arrow(Arrow.TYPE, shooter.m_9236_());
        arrow.m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        arrow.m_5602_(shooter);
        return arrow;
    }
}
