// Stand-in for Minecraft's LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** An entity with health, attributes, effects and equipment; damage lowers health and can kill it. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    /** The hit taken when the invulnerable ticks last began. */
    private float lastHurt;
    /** Extra health that absorption gives, spent before health. */
    private float absorption;
    /** The equipment as last seen by the tick, to tell which slots changed. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** Body rotation now and in the previous tick. */
    public float f_20883_, f_20884_;
    /** Head rotation now and in the previous tick. */
    public float f_20885_, f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        @SuppressWarnings("unchecked")
        AttributeSupplier supplier = type == null ? null : net.minecraft.world.entity.ai.attributes.DefaultAttributes
                .getSupplier((EntityType<? extends LivingEntity>) type);
        // Types with no registered supplier (vanilla types here) get the attributes of their kind.
        if (supplier == null) supplier = (this instanceof net.minecraft.world.entity.monster.Monster
                ? net.minecraft.world.entity.monster.Monster.m_33035_()
                : this instanceof Mob ? Mob.m_21552_() : m_21183_()).m_22265_();
        this.attributes = new AttributeMap(supplier);
        this.health = m_21233_();
    }

    /** Health, knockback resistance, speed, armour and toughness. */
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ------------------------------------------------------------------ health

    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }

    public void m_21153_(float health) { this.health = Math.max(0.0f, Math.min(m_21233_(), health)); }
    public void setHealth(float health) { m_21153_(health); }

    public float m_21233_() {
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        return max == null ? 20.0f : (float) max.m_22135_();
    }
    public float getMaxHealth() { return m_21233_(); }

    /**
     * Posts no LivingHealEvent, unlike Forge, where a listener may change or cancel the heal.
     */
    public void m_5634_(float amount) {
        if (m_21223_() > 0.0f) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() { return m_21223_() <= 0.0f; }

    /** isPickable: a living entity can be hit and picked while it is in the level. */
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0f; }

    /**
     * Takes the damage from health unless the source cannot hurt it, between Forge's hooks as the
     * game posts them: LivingAttackEvent (cancelling stops the hit), LivingHurtEvent and
     * LivingDamageEvent (each may change the amount or cancel it); at zero health it dies. Fire
     * does not hurt it under fire resistance. A hit starts 20 invulnerable ticks
     * ({@code f_19802_}); while more than 10 are left, only the part of a hit above the one that
     * started them is taken (none of a hit no larger). Absorption takes the damage before health.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_21224_() || m_213877_()) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.living.LivingAttackEvent(this, source, amount))) return false;
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)
                && m_21023_(net.minecraft.world.effect.MobEffects.f_19607_)) return false;
        float taken = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            taken = amount - lastHurt;
        } else {
            f_19802_ = 20;
        }
        lastHurt = amount;
        if (source.m_7639_() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        net.minecraftforge.event.entity.living.LivingHurtEvent hurt =
                new net.minecraftforge.event.entity.living.LivingHurtEvent(this, source, taken);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return true;
        float soaked = Math.min(absorption, hurt.getAmount());
        absorption -= soaked;
        if (hurt.getAmount() - soaked <= 0) return true;
        net.minecraftforge.event.entity.living.LivingDamageEvent damage =
                new net.minecraftforge.event.entity.living.LivingDamageEvent(this, source, hurt.getAmount() - soaked);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) return true;
        // Armour, resistance and enchantment protection do not reduce the hit here, unlike
        // Minecraft; all that is left after absorption is taken.
        m_21153_(m_21223_() - damage.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /**
     * Dies: Forge's LivingDeathEvent (cancelling keeps it alive), then its drops go through
     * LivingDropsEvent into the level (unless cancelled); then it is removed as killed.
     */
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) return;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source))) return;
        dead = true;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        // Its equipment drops into the captured drops, as Forge captures them for the event.
        capturedDrops = drops;
        // Only equipment drops here; Minecraft also drops the loot table, the m_7472_ loot and
        // experience.
        m_5907_();
        capturedDrops = null;
        // Looting is always 0 here, while Forge passes the killer's looting level.
        if (!m_9236_().m_5776_() && !net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops, 0, lastHurtByMob instanceof net.minecraft.world.entity.player.Player))) {
            for (net.minecraft.world.entity.item.ItemEntity drop : drops) m_9236_().m_7967_(drop);
        }
        // Removed at once here; Minecraft keeps the dead entity for its 20-tick death animation
        // before removing it.
        m_142687_(RemovalReason.KILLED);
    }

    /** The drops being captured while it dies (Forge's captureDrops); null otherwise. */
    protected java.util.List<net.minecraft.world.entity.item.ItemEntity> capturedDrops;

    /** dropEquipment: what it carries drops when it dies; nothing here. */
    protected void m_5907_() { }

    /** Who gets the credit for killing it: the last living attacker. */
    public LivingEntity getKillCredit() { return lastHurtByMob; }

    /** Drops loot picked by the mob itself; nothing here. */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }

    /**
     * No fall damage here, unlike Minecraft, which hurts it and returns true.
     */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    protected void m_7840_(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state,
                           net.minecraft.core.BlockPos pos) { }

    // ------------------------------------------------------------------ attributes

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public AttributeInstance getAttribute(Attribute attribute) { return m_21051_(attribute); }

    public MobType m_6336_() { return MobType.f_21640_; }

    // ------------------------------------------------------------------ effects

    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    /**
     * Adds the effect if the entity can be affected by it, after Forge's MobEffectEvent.Added with
     * the instance it already has; that one takes the new one in by the game's rule
     * ({@link MobEffectInstance#update}). Absorption's extra health comes and goes with it.
     */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = effects.get(effect.m_19544_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.living.MobEffectEvent.Added(this, old, effect, source));
        if (old == null) effects.put(effect.m_19544_(), old = effect);
        else absorb(old, -1);
        boolean changed = old == effect || old.update(effect);
        absorb(old, 1);
        return changed;
    }

    /** Absorption adds (sign 1) or takes back (sign -1) 4 extra health a level; other effects nothing. */
    private void absorb(MobEffectInstance effect, int sign) {
        if (effect == null || effect.m_19544_() != net.minecraft.world.effect.MobEffects.f_19617_) return;
        absorption = Math.max(0.0f, absorption + sign * 4.0f * (effect.m_19564_() + 1));
    }

    /**
     * canBeAffected: Forge's MobEffectEvent.Applicable answers first (DENY refuses, ALLOW
     * accepts); else the undead refuse regeneration and poison and take everything else.
     */
    public boolean m_7301_(MobEffectInstance effect) {
        net.minecraftforge.event.entity.living.MobEffectEvent.Applicable event =
                new net.minecraftforge.event.entity.living.MobEffectEvent.Applicable(this, effect);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != net.minecraftforge.eventbus.api.Event.Result.DEFAULT)
            return event.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW;
        return m_6336_() != MobType.f_21641_ || (effect.m_19544_() != net.minecraft.world.effect.MobEffects.f_19605_
                && effect.m_19544_() != net.minecraft.world.effect.MobEffects.f_19614_);
    }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public boolean hasEffect(MobEffect effect) { return m_21023_(effect); }

    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return m_21124_(effect); }

    /** removeEffect: Forge's MobEffectEvent.Remove goes first; cancelling it keeps the effect. */
    public boolean m_21195_(MobEffect effect) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.living.MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance removed = effects.remove(effect);
        absorb(removed, -1);
        return removed != null;
    }

    /** Whether potions affect it; the mod's drones say no. */
    public boolean m_5801_() { return true; }

    // ------------------------------------------------------------------ equipment

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return m_6844_(slot); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { m_8061_(slot, stack); }

    public Iterable<ItemStack> m_6168_() {
        return java.util.List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS),
                m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    public ItemStack m_21120_(net.minecraft.world.InteractionHand hand) {
        return m_6844_(hand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    /** Tells watchers an item in this hand broke; nothing to tell here. */
    public void m_21190_(net.minecraft.world.InteractionHand hand) { }

    public void m_6674_(net.minecraft.world.InteractionHand hand) { }
    public void swing(net.minecraft.world.InteractionHand hand) { m_6674_(hand); }

    public void m_5810_() { }

    /** The stack being used (eaten, drunk) and the ticks of use left, with the hand holding it. */
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private net.minecraft.world.InteractionHand usingHand = net.minecraft.world.InteractionHand.MAIN_HAND;

    /** startUsingItem: the held stack is used for its use duration, then finished. */
    public void m_6672_(net.minecraft.world.InteractionHand hand) {
        // Posts no LivingEntityUseItemEvent, unlike Forge, where listeners may change or cancel
        // the use.
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || useItem == stack) return;
        useItem = stack;
        usingHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    /** getUseItem. */
    public ItemStack m_21211_() { return useItem; }

    /** One tick of use; at its end the item's finishUsingItem gives what the hand holds after. */
    private void updateUsingItem() {
        if (useItem.m_41619_()) return;
        if (m_21120_(usingHand) != useItem) {
            useItem = ItemStack.f_41583_;
            return;
        }
        if (--useItemRemaining > 0) return;
        ItemStack used = useItem;
        useItem = ItemStack.f_41583_;
        m_8061_(usingHand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND,
                used.m_41720_().m_5922_(used, m_9236_(), this));
    }

    /** eat: the eaten stack shrinks by one. */
    public ItemStack m_5584_(net.minecraft.world.level.Level level, ItemStack food) {
        // Only shrinks the stack here; Minecraft also plays the sound and applies the food's
        // effects.
        food.m_41774_(1);
        return food;
    }

    // ------------------------------------------------------------------ movement and senses

    /** One AI and movement step. */
    public void m_8107_() { }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (m_6084_()) m_8107_();
        if (m_6084_()) updateUsingItem();
        tickEffects();
        detectEquipmentUpdates();
        // A living entity moves every tick (standing still too), and each move ends by telling
        // the blocks its box stands in that it is inside them.
        if (m_6084_()) checkInsideBlocks();
    }

    /** tickEffects: each effect runs down; one that runs out is removed after Forge's MobEffectEvent.Expired. */
    private void tickEffects() {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        for (MobEffectInstance e : new java.util.ArrayList<>(effects.values())) {
            if (e.m_19552_(this, () -> { })) continue;
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                    new net.minecraftforge.event.entity.living.MobEffectEvent.Expired(this, e));
            if (effects.remove(e.m_19544_(), e)) absorb(e, -1);
        }
    }

    /** On the server, each equipment slot whose stack changed since the last tick posts Forge's LivingEquipmentChangeEvent. */
    private void detectEquipmentUpdates() {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            if (ItemStack.m_41728_(before, now)) continue;
            lastEquipment.put(slot, now.m_41777_());
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                    new net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, before, now));
        }
    }

    /** checkInsideBlocks: every block the box stands in gets its entityInside call. */
    protected void checkInsideBlocks() {
        net.minecraft.world.level.Level l = m_9236_();
        if (l == null) return;
        net.minecraft.world.phys.AABB box = m_20191_();
        for (int x = (int) Math.floor(box.f_82288_ + 1.0E-7); x <= (int) Math.floor(box.f_82291_ - 1.0E-7); x++) {
            for (int y = (int) Math.floor(box.f_82289_ + 1.0E-7); y <= (int) Math.floor(box.f_82292_ - 1.0E-7); y++) {
                for (int z = (int) Math.floor(box.f_82290_ + 1.0E-7); z <= (int) Math.floor(box.f_82293_ - 1.0E-7); z++) {
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = l.m_8055_(pos);
                    if (!state.m_60795_()) state.m_60734_().m_7892_(state, l, pos, this);
                    if (!m_6084_()) return;
                }
            }
        }
    }

    public void m_7023_(Vec3 input) { }

    protected void m_7324_(Entity other) { }

    /** Pushes the entity away from (x, z) by {@code strength}. */
    public void m_147240_(double strength, double x, double z) {
        // Posts no LivingKnockBackEvent, unlike Forge, where a listener may change the strength or
        // cancel the push.
        AttributeInstance resist = m_21051_(Attributes.f_22278_);
        strength *= 1.0 - (resist == null ? 0.0 : resist.m_22135_());
        if (strength <= 0.0) return;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ / 2.0 - x / len * strength, m_20096_() ? Math.min(0.4, m.f_82480_ / 2.0 + strength) : m.f_82480_,
                m.f_82481_ / 2.0 - z / len * strength);
    }

    /** True when no block lies between the two entities' eyes. */
    public boolean m_142582_(Entity other) {
        // Minecraft also returns false when the other entity is more than 128 blocks away; this
        // stub does not.
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    @Override
    public float m_6080_() { return f_20885_; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    /** Eye height for a pose and size. */
    protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85f; }

    @Override
    float eyeHeight(Pose pose, EntityDimensions size) { return m_6431_(pose, size); }

    public net.minecraft.util.RandomSource m_217043_() { return f_19796_; }

    public boolean m_6162_() { return false; }
    public boolean m_6147_() { return false; }
    public boolean m_21255_() { return false; }
    public boolean m_5803_() { return false; }

    /** Whether it can be attacked at all; the mod's drones say no. */
    public boolean m_142066_() { return true; }

    /** Whether mobs may see and target it; the mod's drones say no. */
    public boolean m_5789_() { return true; }

    // ------------------------------------------------------------------ sounds

    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) { return null; }
    protected net.minecraft.sounds.SoundEvent m_5592_() { return null; }
    public float m_6100_() { return 1.0f; }
    protected float m_6121_() { return 1.0f; }

    // ------------------------------------------------------------------ saving

    @Override
    public net.minecraft.nbt.CompoundTag m_20240_(net.minecraft.nbt.CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        return super.m_20240_(tag);
    }

    @Override
    public void m_20258_(net.minecraft.nbt.CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
