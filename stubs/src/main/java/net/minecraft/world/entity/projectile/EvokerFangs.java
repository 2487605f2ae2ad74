// Stand-in for Minecraft's EvokerFangs: only the members this mod calls.
package net.minecraft.world.entity.projectile;

/** Fangs that snap out of the ground after a warm-up, with the caster as owner. */
public class EvokerFangs extends net.minecraft.world.entity.Entity {
    private static final net.minecraft.world.entity.EntityType<EvokerFangs> TYPE = new net.minecraft.world.entity.EntityType<>(
            EvokerFangs::new, net.minecraft.world.entity.MobCategory.MISC,
            net.minecraft.world.entity.EntityDimensions.m_20395_(0.5f, 0.8f), "minecraft:evoker_fangs");

    private net.minecraft.world.entity.LivingEntity owner;
    private int warmupDelayTicks;

    public EvokerFangs(net.minecraft.world.entity.EntityType<? extends EvokerFangs> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /**
     * This stub has no tick, so unlike Minecraft's fangs these never bite or vanish.
     */
    public EvokerFangs(net.minecraft.world.level.Level level, double x, double y, double z, float yRot, int warmup,
                       net.minecraft.world.entity.LivingEntity owner) {
        this(TYPE, level);
        this.warmupDelayTicks = warmup;
        this.owner = owner;
        m_146922_(yRot * (180f / (float) Math.PI));
        m_6034_(x, y, z);
    }

    public net.minecraft.world.entity.LivingEntity m_19749_() { return owner; }
}
