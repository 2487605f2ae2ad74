package dev.obdevel.beacon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;

/**
 * Hitbox part of a boss; damage it takes is passed to the parent.
 */
public final class InfectedPart extends PartEntity<InfectedMob> {
    final String name;
    final EntityDimensions size;
    // Offsets from the parent along its body yaw, in blocks.
    final double left, up, forward;

    /**
     * Width and height form a scalable size; left, up and forward are block offsets applied in
     * follow.
     */
    InfectedPart(InfectedMob parent, String name, float w, float h, double left, double up, double forward) {
        super(parent);
        this.name = name;
        this.size = EntityDimensions.m_20395_(w, h);
        this.left = left;
        this.up = up;
        this.forward = forward;
        // Refreshes the bounding box so it uses this part's size instead of the default.
        m_6210_();
    }

    /** Moves the part to its offset around the parent's body yaw. */
    void follow() {
        InfectedMob parent = getParent();
        double yaw = Math.toRadians(parent.f_20883_);
        // Forward and left unit vectors for the body yaw; at yaw 0 forward points to +z and left
        // to +x.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double lx = Math.cos(yaw), lz = Math.sin(yaw);
        double x = parent.m_20185_() + fx * forward + lx * left;
        double z = parent.m_20189_() + fz * forward + lz * left;
        double y = parent.m_20186_() + up;
        // Keep the current position as the previous one before moving.
        this.f_19854_ = m_20185_(); this.f_19855_ = m_20186_(); this.f_19856_ = m_20189_();
        // Old and previous positions are both set so the part is not interpolated from a stale
        // spot when it jumps.
        this.f_19790_ = this.f_19854_; this.f_19791_ = this.f_19855_; this.f_19792_ = this.f_19856_;
        m_6034_(x, y, z);
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag nbt) {}
    @Override protected void m_7380_(CompoundTag nbt) {}
    /**
     * Pickable, so players can hit the part directly.
     */
    @Override public boolean m_6087_() { return true; }
    /**
     * Pick-block on a part gives the parent's item.
     */
    @Override public ItemStack m_142340_() { return getParent().m_142340_(); }
    // Damage to a part goes to the parent.
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Returns false if the part is invulnerable to the source; otherwise the result is whether
        // the parent took the damage.
        return !m_6673_(source) && getParent().m_6469_(source, amount);
    }
    /**
     * Counts as the same entity as its parent, so the parent's own attacks skip its parts.
     */
    @Override public boolean m_7306_(Entity other) { return this == other || getParent() == other; }
    /**
     * Parts are never saved; they are rebuilt from the parent.
     */
    @Override public boolean m_142391_() { return false; }
    @Override public EntityDimensions m_6972_(Pose pose) { return size; }
}
