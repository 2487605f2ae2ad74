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
}
