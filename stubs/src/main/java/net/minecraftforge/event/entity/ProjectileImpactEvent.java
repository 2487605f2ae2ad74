// Stand-in for Forge's ProjectileImpactEvent: a projectile hits something.
package net.minecraftforge.event.entity;

/** Carries the projectile and what it hit, and what the impact does (by default the hit goes ahead). */
public class ProjectileImpactEvent extends EntityEvent {
    /** What the projectile does on this impact. */
    public enum ImpactResult {
        DEFAULT, SKIP_ENTITY, STOP_AT_CURRENT, STOP_AT_CURRENT_NO_DAMAGE
    }

    private ImpactResult result = ImpactResult.DEFAULT;
    private final net.minecraft.world.phys.HitResult ray;
    private final net.minecraft.world.entity.projectile.Projectile projectile;

    public ProjectileImpactEvent(net.minecraft.world.entity.projectile.Projectile projectile, net.minecraft.world.phys.HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public net.minecraft.world.phys.HitResult getRayTraceResult() {
        return ray;
    }

    public net.minecraft.world.entity.projectile.Projectile getProjectile() {
        return projectile;
    }

    public void setImpactResult(ImpactResult newResult) {
        result = newResult;
    }

    public ImpactResult getImpactResult() {
        return result;
    }
}
