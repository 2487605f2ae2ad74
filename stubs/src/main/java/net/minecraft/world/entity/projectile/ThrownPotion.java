// Stand-in for Minecraft's ThrownPotion: only the members this mod calls.
package net.minecraft.world.entity.projectile;

/** A thrown splash or lingering potion. */
public class ThrownPotion extends ThrowableItemProjectile {
    /** The vanilla type of thrown potions. */
    private static final net.minecraft.world.entity.EntityType<ThrownPotion> TYPE = new net.minecraft.world.entity.EntityType<>(
            ThrownPotion::new, net.minecraft.world.entity.MobCategory.MISC,
            net.minecraft.world.entity.EntityDimensions.m_20395_(0.25f, 0.25f), "minecraft:potion");

    public ThrownPotion(net.minecraft.world.entity.EntityType<? extends ThrownPotion> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public ThrownPotion(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity owner) {
        super(TYPE, owner, level);
    }

    @Override
    protected net.minecraft.world.item.Item m_7881_() { return net.minecraft.world.item.Items.f_42736_; }

    /**
     * onHit: the potion splashes; living entities within four blocks get its effects, stronger the
     * nearer they are (instant ones at once), and the bottle is gone.
     */
    @Override
    protected void m_6532_(net.minecraft.world.phys.HitResult result) {
        net.minecraft.world.level.Level level = m_9236_();
        java.util.List<net.minecraft.world.effect.MobEffectInstance> effects =
                net.minecraft.world.item.alchemy.PotionUtils.m_43547_(m_7846_());
        for (net.minecraft.world.entity.LivingEntity e : level.m_6443_(net.minecraft.world.entity.LivingEntity.class,
                m_20191_().m_82377_(4.0, 2.0, 4.0), x -> true)) {
            double d = m_20280_(e);
            if (d >= 16.0) continue;
            // Minecraft gives the directly hit entity full strength and skips lasting effects of
            // 20 ticks or less; this stub does neither.
            double near = 1.0 - Math.sqrt(d) / 4.0;
            for (net.minecraft.world.effect.MobEffectInstance effect : effects) {
                if (effect.m_19544_().m_8093_()) effect.m_19544_().m_19461_(this, m_19749_(), e, effect.m_19564_(), near);
                else e.m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect.m_19544_(),
                        (int) (near * effect.m_19557_() + 0.5), effect.m_19564_()));
            }
        }
        m_146870_();
    }
}
