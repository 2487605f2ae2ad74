/*
 * Defines a gate entity that carries one synced boolean flag and a close time. Callers set
 * closeAt, and the flag through setBig. Each tick on the server then compares the level time with
 * closeAt and removes the gate once that time is reached. Its damage hook rejects every hit, and
 * its tag hooks store nothing.
 */
package dev.obdevel.beacon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

/** Non-colliding, invulnerable gate entity that removes itself once its close time has passed. */
final class RaiderGate extends Entity {

    /**
     * m_8097_ registers this key with false, big() reads it and setBig writes it, all through the
     * same f_19804_ store.
     */
    private static final EntityDataAccessor<Boolean> BIG =
            SynchedEntityData.m_135353_(RaiderGate.class, EntityDataSerializers.f_135035_);

    boolean exit;
    long closeAt;

    RaiderGate(EntityType<? extends RaiderGate> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(BIG, false);
    }

    boolean big() {
        return this.f_19804_.m_135370_(BIG);
    }

    void setBig(boolean big) {
        this.f_19804_.m_135381_(BIG, big);
    }

    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(0.4D, 1.2D, 0.4D);
    }

    /**
     * Both tag hooks are empty, so neither closeAt nor the flag is kept in the tag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_20068_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side only: a closeAt of 0 means the gate stays open.
        if (!this.m_9236_().f_46443_ && this.closeAt > 0L
                && this.m_9236_().m_46467_() >= this.closeAt) {
            // With closeAt 1200 the gate survives through time 1199 and is removed on the first
            // tick that reads 1200 or more. A negative closeAt also keeps it, because the test is
            // > 0.
            this.m_146870_();
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
