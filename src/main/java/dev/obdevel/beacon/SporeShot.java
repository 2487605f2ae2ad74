/*
 * Defines a thrown spore projectile that, on impact, deals area damage to nearby living entities
 * that are not enemy mobs and can apply a named status effect to them. Only the server side does
 * this work, and the projectile then removes itself. The effect name comes from the owner
 * constructor, is saved and reloaded under the "Spore" tag, and is resolved to an effect and level
 * through InfectedMobs only at impact.
 */
package dev.obdevel.beacon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;

public final class SporeShot extends ThrowableItemProjectile {
    /**
     * Used both as the item's custom potion colour and as the splash particle tint, so the two
     * match.
     */
    static final int COLOR = 0x8C9A3A;
    /**
     * Kept when the type-only constructor builds the shot and no saved "Spore" value replaces it.
     */
    String effect = "slowness";

    public SporeShot(EntityType<? extends SporeShot> type, Level level) {
        super(type, level);
    }

    SporeShot(Level level, LivingEntity owner, String effect) {
        super(InfectedMobs.SPORE.get(), owner, level);
        this.effect = effect;
        ItemStack stack = new ItemStack(Items.f_42736_);
        stack.m_41784_().m_128405_("CustomPotionColor", COLOR);
        m_37446_(stack);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42736_;
    }

    @Override
    protected float m_7139_() {
        return 0.05F;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // On the client nothing runs beyond the superclass handling.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // 2002: potion splash particles, tinted with the spore colour
        level.m_46796_(2002, m_20183_(), COLOR);
        LivingEntity owner = m_19749_() instanceof LivingEntity ownerEntity ? ownerEntity : null;
        // Damage depends on an InfectedMob owner; any other owner, or none, gets a flat 3.0.
        float damage = owner instanceof InfectedMob infected ? InfectedShots.damage(infected) : 3.0F;
        double radius = 3.0D;
        for (LivingEntity entity : level.m_6443_(
                LivingEntity.class,
                new AABB(m_20182_(), m_20182_()).m_82400_(radius),
                target -> target.m_6084_() && !(target instanceof Enemy) && target.m_20280_(this) <= radius * radius)) {
            entity.m_6469_(level.m_269111_().m_269104_(this, owner), damage);
            // An effect name InfectedMobs cannot resolve gives null, so that target only takes
            // damage.
            MobEffect effectType = InfectedMobs.sporeEffect(effect);
            if (effectType != null) {
                // 140 ticks is about seven seconds.
                entity.m_147207_(new MobEffectInstance(effectType, 140, InfectedMobs.sporeLevel(effect)), owner);
            }
        }
        m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Spore", effect);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without the key, the current effect name stays in place.
        if (tag.m_128441_("Spore")) {
            effect = tag.m_128461_("Spore");
        }
    }
}
