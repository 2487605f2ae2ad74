// Stand-in for Minecraft's Mob: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;

/** A living entity with goals, a target, navigation and move/look/jump controls. */
public abstract class Mob extends LivingEntity {
    /** Goals that move and act. */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** Goals that pick a target. */
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected int f_21364_;
    private final LookControl lookControl;
    private final JumpControl jumpControl;
    private final Sensing sensing;
    private PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, aggressive, canPickUpLoot;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, net.minecraft.world.level.Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        this.sensing = new Sensing(this);
        this.navigation = m_6037_(level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** Living attributes plus follow range and attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    /** Adds the mob's goals. */
    protected void m_8099_() { }

    protected PathNavigation m_6037_(net.minecraft.world.level.Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** Runs the target goals, then the other goals, unless the AI is off. */
    @Override
    public void m_8107_() {
        if (noAi || m_9236_() == null || m_9236_().f_46443_) return;
        f_21346_.tick();
        f_21345_.tick();
    }

    public PathNavigation m_21573_() { return navigation; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return lookControl; }
    public JumpControl m_21569_() { return jumpControl; }
    public Sensing m_21574_() { return sensing; }

    public LivingEntity m_5448_() { return target; }
    public LivingEntity getTarget() { return m_5448_(); }
    public void m_6710_(LivingEntity target) { this.target = target; }

    /** Hits the target with its attack damage. */
    public boolean m_7327_(Entity target) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance attack = m_21051_(Attributes.f_22281_);
        float damage = attack == null ? 0.0f : (float) attack.m_22135_();
        // Only the attack damage attribute counts here; Minecraft also adds enchantment damage,
        // knockback and fire.
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    public void m_21530_() { this.persistenceRequired = true; }
    public boolean m_21532_() { return persistenceRequired; }

    /** Whether it keeps loot it picks up. */
    public boolean m_21531_() { return canPickUpLoot; }

    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    /** Chance that the item in the slot drops on death. */
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

    /** Turns to face the entity. */
    public void m_21391_(Entity entity, float maxYaw, float maxPitch) {
        double dx = entity.m_20185_() - m_20185_();
        double dz = entity.m_20189_() - m_20189_();
        double dy = entity.m_146892_().f_82480_ - m_146892_().f_82480_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Snaps straight to face it; Minecraft limits each turn by maxYaw and maxPitch, which this
        // stub ignores.
        m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, flat)));
    }

    public boolean m_6785_(double distanceSqr) { return true; }

    public boolean m_6573_(net.minecraft.world.entity.player.Player player) { return false; }

    public net.minecraft.world.phys.Vec3 m_7939_() { return new net.minecraft.world.phys.Vec3(0.0, m_20192_(), m_20205_() * 0.4); }

    protected net.minecraft.sounds.SoundEvent m_7515_() { return null; }

    /** Prepares a newly spawned mob; returns the group data it was given. */
    public net.minecraft.world.entity.SpawnGroupData m_6518_(net.minecraft.world.level.ServerLevelAccessor level,
                                                           net.minecraft.world.DifficultyInstance difficulty, MobSpawnType reason,
                                                           net.minecraft.world.entity.SpawnGroupData data,
                                                           net.minecraft.nbt.CompoundTag tag) {
        // Does nothing here; Minecraft adds a random follow range bonus and may make the mob
        // left-handed.
        return data;
    }

    /**
     * Replaces this mob by a new one of {@code type} at the same place, with its name and
     * equipment (kept when {@code keepEquipment}); this one is discarded.
     */
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        if (m_213877_()) return null;
        T mob = type.m_20615_(m_9236_());
        if (mob == null) return null;
        mob.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        if (m_8077_()) mob.m_6593_(m_7770_());
        if (persistenceRequired) mob.m_21530_();
        if (keepEquipment) for (EquipmentSlot slot : EquipmentSlot.values()) mob.m_8061_(slot, m_6844_(slot).m_41777_());
        m_9236_().m_7967_(mob);
        m_146870_();
        return mob;
    }
}
