package dev.obdevel.beacon;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Full-set bonuses of the age armour sets: attribute modifiers, ongoing
 * effects, effect immunities and the per-set extras, all applied server-side
 * while the player wears all four pieces of one set.
 */
final class ArmorSetBonus {
    /**
     * Persistent-data key holding the world time at which the Ardent Ward may fire again.
     */
    private static final String WARD_KEY = "eternal_defense:ardent_ward";

    private ArmorSetBonus() {
    }

    /**
     * Armour slots in a fixed order; a full set needs a matching piece in all four.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** How many pieces of {@code set} the player is wearing (0–4). */
    static int worn(Player player, ArmorSetMaterials set) {
        if (player == null) return 0;
        int count = 0;
        for (EquipmentSlot slot : SLOTS) {
            if (player.m_6844_(slot).m_41720_() instanceof ArmorSetItem armor && armor.set() == set) {
                count++;
            }
        }
        return count;
    }

    /**
     * The material of a full four-piece set of exactly one material, or
     * {@code null} for partial, mixed or non-set armour.
     */
    static ArmorSetMaterials full(LivingEntity entity) {
        ArmorSetMaterials set = null;
        for (EquipmentSlot slot : SLOTS) {
            // Any empty or non-set slot ends the check at once, so a partial set never counts.
            if (!(entity.m_6844_(slot).m_41720_() instanceof ArmorSetItem armor)) return null;
            if (set == null) set = armor.set();
            else if (set != armor.set()) return null;
        }
        return set;
    }

    /** Whether the entity wears a full four-piece set of {@code set}. */
    static boolean wears(LivingEntity entity, ArmorSetMaterials set) {
        // Also true when set is null and the player has no full set, so callers pass a real
        // material.
        return full(entity) == set;
    }

    /** An attribute modifier applied while the set is complete; its id is derived from its parameters. */
    record Bonus(ArmorSetMaterials set, Supplier<Attribute> attribute,
                 double amount, AttributeModifier.Operation op) {
        /**
         * The id depends only on set key, amount and operation, so it stays the same across
         * restarts and re-applies find the existing modifier. Two bonuses of one set with the same
         * amount and operation would share an id.
         */
        UUID id() {
            return UUID.nameUUIDFromBytes(
                    ("eternal_defense:armor_set/" + set.key() + "/" + amount + "/" + op).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Gun attributes are resolved lazily through suppliers, because they may not exist when the
     * gun mod is absent.
     */
    static final List<Bonus> BONUSES = List.of(
            new Bonus(ArmorSetMaterials.FRONTIER, MealGunBackend::reload, ArmorSetRules.QUICK_DRAW, AttributeModifier.Operation.MULTIPLY_TOTAL),
            new Bonus(ArmorSetMaterials.MODERN, MealGunBackend::damage, ArmorSetRules.GUN_DAMAGE, AttributeModifier.Operation.MULTIPLY_TOTAL),
            new Bonus(ArmorSetMaterials.ADVANCED, MealGunBackend::fireRate, ArmorSetRules.FIRE_RATE, AttributeModifier.Operation.MULTIPLY_TOTAL),
            new Bonus(ArmorSetMaterials.EXOTIC, () -> Attributes.f_22278_, 1.0, AttributeModifier.Operation.ADDITION),
            new Bonus(ArmorSetMaterials.EXOTIC, () -> Attributes.f_22276_, ArmorSetRules.EXOTIC_HEALTH, AttributeModifier.Operation.ADDITION));

    /** Ongoing effect while the set is worn (Modern and Exotic only); kept up by {@link #refresh}. */
    static MobEffect effect(ArmorSetMaterials set) {
        return set == ArmorSetMaterials.MODERN ? MobEffects.f_19611_
                : set == ArmorSetMaterials.EXOTIC ? MobEffects.f_19605_ : null;
    }

    /** Effect immunities of the WorldWars and Advanced sets. Checked when an
     *  effect would apply and again on refresh. */
    static boolean immune(ArmorSetMaterials set, MobEffect effect) {
        return (set == ArmorSetMaterials.WORLDWARS && effect == MobEffects.f_19614_)
                || (set == ArmorSetMaterials.ADVANCED && effect == MobEffects.f_19597_);
    }

    /**
     * Re-applies the set's attribute modifiers, ongoing effects and
     * immunities, and the Frontier horse boost.
     */
    static void refresh(ServerPlayer player) {
        var set = full(player);
        boolean healthChanged = false;
        for (Bonus bonus : BONUSES) {
            Attribute attribute;
            try {
                // A missing gun mod can fail at lookup or at class linking; either way only that
                // bonus is skipped.
                attribute = bonus.attribute().get();
            } catch (RuntimeException | LinkageError ex) {
                continue; // attribute's mod absent — skip it
            }
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) continue;
            // With no full set, set is null and want is false for every bonus, so all modifiers
            // come off.
            boolean want = bonus.set() == set;
            boolean has = instance.m_22111_(bonus.id()) != null;
            if (want && !has) {
                instance.m_22118_(new AttributeModifier(
                        bonus.id(), "Age armor set", bonus.amount(), bonus.op()));
            } else if (!want && has) {
                instance.m_22120_(bonus.id());
            }
            // Max health only changes when the modifier was really added or removed.
            if (want != has && attribute == Attributes.f_22276_) healthChanged = true;
        }
        if (healthChanged) {
            // Clamps current health down after the Exotic max-health bonus is removed, so health
            // never sits above the new maximum.
            player.m_21153_(Math.min(player.m_21223_(), player.m_21233_()));
        }
        // Ongoing set effects. Only instances that look like ours are stripped,
        // so the same effect from another source stays.
        for (ArmorSetMaterials s : ArmorSetMaterials.values()) {
            net.minecraft.world.effect.MobEffect mobEffect = effect(s);
            if (mobEffect == null) continue;
            net.minecraft.world.effect.MobEffectInstance current = player.m_21124_(mobEffect);
            // An existing instance of the effect is left alone, whatever its source, so this never
            // stacks or overrides.
            if (s == set) {
                // Infinite (-1), ambient, no particles, icon shown.
                if (current == null) {
                    // No curative items, so milk cannot clear it.
                    net.minecraft.world.effect.MobEffectInstance own =
                            new net.minecraft.world.effect.MobEffectInstance(mobEffect, -1, 0, true, false, true);
                    own.setCurativeItems(java.util.List.of());
                    player.m_7292_(own);
                }
            } else if (current != null && ours(current)) {
                player.m_21195_(mobEffect);
            }
        }
        // Immunity also strips an effect that is already present.
        if (set != null) {
            // Runs every refresh, so an effect that got through before the set was completed is
            // still stripped.
            for (net.minecraft.world.effect.MobEffect immuneEffect : java.util.List.of(
                    net.minecraft.world.effect.MobEffects.f_19614_,
                    net.minecraft.world.effect.MobEffects.f_19597_)) {
                if (immune(set, immuneEffect) && player.m_21023_(immuneEffect)) {
                    player.m_21195_(immuneEffect);
                }
            }
        }
        // Frontier: speed boost on a ridden horse, cleared otherwise.
        horse(player, set == ArmorSetMaterials.FRONTIER && player.m_20202_() instanceof AbstractHorse h
                ? h : null);
    }

    /**
     * Fixed id, so the horse boost is applied at most once per horse and can be found to remove.
     */
    private static final UUID HORSE = UUID.nameUUIDFromBytes(
            "eternal_defense:armor_set/horse".getBytes(StandardCharsets.UTF_8));
    // The horse each player last boosted, so dismount and logout can strip it.
    private static final Map<UUID, LivingEntity> RIDDEN = new HashMap<>();

    /** Adds the Frontier horse-ride speed to {@code mount} (or clears it when
     *  {@code mount} is null), switching which horse we track for dismount. */
    static void horse(ServerPlayer player, net.minecraft.world.entity.LivingEntity mount) {
        // Switching horses strips the old one first, so a horse never keeps the boost after the
        // player leaves it.
        net.minecraft.world.entity.LivingEntity before = RIDDEN.get(player.m_20148_());
        if (before != null && before != mount) unboost(before);
        if (mount == null) { RIDDEN.remove(player.m_20148_()); return; }
        RIDDEN.put(player.m_20148_(), mount);
        AttributeInstance speed = mount.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(HORSE) == null) {
            speed.m_22118_(new AttributeModifier(HORSE, "Ranger horse", ArmorSetRules.HORSE_SPEED,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** Strips the Frontier boost from a specific horse. */
    static void unboost(net.minecraft.world.entity.LivingEntity mount) {
        AttributeInstance speed = mount.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(HORSE) != null) speed.m_22120_(HORSE);
    }

    // Speed modifiers other mods put on the player, read to undo them.
    private static final UUID TACZ_WEIGHT = UUID.fromString("4D5696AE-A7C5-C59C-80E9-2A2DC8373C46");
    private static final UUID TACZ_SPEED = UUID.fromString("2CB6F5AD-C6D2-9D29-4E84-0856ACD47CDB");
    private static final UUID ATTRIBUTES_SPEED = UUID.fromString("a3c7e8f1-5d2b-4a96-b8e3-1f7d9c6a2e04");
    private static final UUID UNDO_BASE = UUID.nameUUIDFromBytes(
            "eternal_defense:armor_set/heavy_base".getBytes(StandardCharsets.UTF_8));
    private static final UUID UNDO_TOTAL = UUID.nameUUIDFromBytes(
            "eternal_defense:armor_set/heavy_total".getBytes(StandardCharsets.UTF_8));

    /** Advanced: counter-modifiers that cancel the gun-weight speed penalties;
     *  the amounts come from {@link ArmorSetRules}. Cleared when {@code vanguard} is false. */
    static void heavyGuns(ServerPlayer player, boolean vanguard) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // The counter-amount is recomputed from the gun mods' current modifiers every tick, so it
        // follows changes in carried weight.
        double base = vanguard ? ArmorSetRules.undoBase(amount(speed, TACZ_WEIGHT)) : 0.0;
        double total = vanguard
                ? ArmorSetRules.undoTotal(amount(speed, TACZ_SPEED), amount(speed, ATTRIBUTES_SPEED))
                : 0.0;
        // Zero amounts remove the counter-modifiers, which is how taking off the Advanced set
        // clears them.
        keep(speed, UNDO_BASE, base, AttributeModifier.Operation.MULTIPLY_BASE, "Exo Bulwark");
        keep(speed, UNDO_TOTAL, total, AttributeModifier.Operation.MULTIPLY_TOTAL, "Exo Bulwark");
    }

    private static final UUID PILOT = UUID.nameUUIDFromBytes(
            "eternal_defense:armor_set/pilot".getBytes(StandardCharsets.UTF_8));

    /** Fire-support set: extra speed while the player's drone is busy. */
    static void pilot(ServerPlayer player, boolean busy) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            keep(speed, PILOT, busy ? ArmorSetRules.PILOT_SPEED : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL, "Drone Pilot");
        }
    }

    private static double amount(AttributeInstance instance, UUID id) {
        AttributeModifier modifier = instance.m_22111_(id);
        return modifier == null ? 0.0 : modifier.m_22218_();
    }

    /** Keeps modifier {@code id} at {@code amount}, replacing it on change and removing it at zero. */
    private static void keep(AttributeInstance instance, UUID id, double amount,
                             AttributeModifier.Operation op, String name) {
        AttributeModifier modifier = instance.m_22111_(id);
        // Skips within 1e-06, so calling this every tick does not remove and re-add an unchanged
        // modifier.
        if (modifier != null && Math.abs(modifier.m_22218_() - amount) < 1e-06) return;
        if (modifier != null) instance.m_22120_(id);
        // A zero amount leaves no modifier behind.
        if (amount != 0.0) instance.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    /** Extra bash strength for a full WorldWars set. */
    public static double bash(LivingEntity user) {
        return wears(user, ArmorSetMaterials.WORLDWARS) ? ArmorSetRules.BASH : 0.0;
    }

    /** Whether an effect instance has the shape {@link #refresh} gives set effects. */
    static boolean ours(MobEffectInstance instance) {
        // Matches the ambient, no-particle shape that refresh creates.
        return instance.m_267577_() && instance.m_19571_();
    }

    /** Exotic's Ardent Ward: knocks nearby hostile or targeting mobs away and grants a short buff. */
    static void ward(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_();
        for (Mob mob : level.m_6443_(Mob.class, player.m_20191_().m_82400_(ArmorSetRules.WARD_RADIUS),
                m -> m.m_6084_() && (BeaconCombat.hostile(m) || m.m_5448_() == player))) {
            Vec3 away = mob.m_20182_().m_82546_(center);
            // Vertical offset is dropped so the push is horizontal; the fixed 0.45 upward motion
            // lifts the mob.
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // A mob standing on the player gets pushed along x.
            if (away.m_82556_() < 0.0001) away = new Vec3(1.0, 0.0, 0.0);
            // Normalised then scaled, so every mob gets the same 1.4 push whatever its distance
            // within the 6-block box.
            away = away.m_82541_().m_82490_(ArmorSetRules.WARD_PUSH);
            mob.m_5997_(away.f_82479_, 0.45, away.f_82481_);
            // Flags the motion change so the new velocity is sent to clients.
            mob.f_19864_ = true;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, ArmorSetRules.WARD_ABSORPTION_TICKS, ArmorSetRules.WARD_ABSORPTION_LEVEL, false, true, true));
        Fx.send(level, Fx.Kind.WARD, center, 6.0F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2F, 0.7F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12513_, SoundSource.PLAYERS, 0.5F, 1.6F);
        // The 60 shown matches the 1200-tick cooldown below at 20 ticks per second.
        player.m_5661_(Component.m_237110_("gui.eternal_defense.armor_set.ward", 60)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    static final class SetEvents {
        @SubscribeEvent
        public void tick(TickEvent.PlayerTickEvent event) {
            // Runs only in the end phase on the server side, and only for living players.
            if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.m_6084_()) {
                ArmorSetMaterials set = ArmorSetBonus.full(player);
                ArmorSetBonus.heavyGuns(player, set == ArmorSetMaterials.ADVANCED);
                ArmorSetBonus.pilot(player, set == ArmorSetMaterials.D7_FIRE_SUPPORT && GunDrone.busy(player));
                // Full refresh every 20 ticks (once a second); heavyGuns and pilot run every tick.
                if (player.f_19797_ % 20 == 0) ArmorSetBonus.refresh(player);
            }
        }

        @SubscribeEvent
        public void mount(EntityMountEvent event) {
            if (event.getEntityMounting() instanceof ServerPlayer player) {
                if (event.isDismounting()) {
                    if (event.getEntityBeingMounted() instanceof LivingEntity mount) {
                        ArmorSetBonus.unboost(mount);
                    }
                    // Tracking is dropped on dismount so a later refresh does not touch this
                    // horse.
                    ArmorSetBonus.RIDDEN.remove(player.m_20148_());
                } else {
                    // The vehicle is only set after the event, so refresh on the next server task.
                    player.f_8924_.execute(() -> ArmorSetBonus.refresh(player));
                }
            }
        }

        @SubscribeEvent
        public void left(PlayerEvent.PlayerLoggedOutEvent event) {
            // Removing the entry also keeps the map from holding entities of players who left.
            LivingEntity mount = ArmorSetBonus.RIDDEN.remove(event.getEntity().m_20148_());
            if (mount != null) ArmorSetBonus.unboost(mount);
        }

        @SubscribeEvent
        public void equip(LivingEquipmentChangeEvent event) {
            if (event.getEntity() instanceof ServerPlayer player
                    && event.getSlot().m_20743_() == EquipmentSlot.Type.ARMOR) {
                ArmorSetBonus.refresh(player);
            }
        }

        @SubscribeEvent
        public void applicable(MobEffectEvent.Applicable event) {
            if (event.getEntity() instanceof Player player) {
                ArmorSetMaterials set = ArmorSetBonus.full(player);
                // Denying here stops the effect before it is applied; refresh handles any already
                // present.
                if (set != null && ArmorSetBonus.immune(set, event.getEffectInstance().m_19544_())) {
                    event.setResult(Event.Result.DENY);
                }
            }
        }

        @SubscribeEvent
        public void hurt(LivingHurtEvent event) {
            if (event.getEntity() instanceof Player player) {
                ArmorSetMaterials set = ArmorSetBonus.full(player);
                if (set == null) return;
                DamageSource source = event.getSource();
                // The guard fraction comes from the set key and the two damage tags; 0.25 would
                // turn 8 damage into 6.
                double guard = ArmorSetRules.guard(set.key(), source.m_269533_(DamageTypeTags.f_268745_),
                        source.m_269533_(DamageTypeTags.f_268415_));
                if (guard > 0.0) event.setAmount((float) (event.getAmount() * (1.0 - guard)));
            }
        }

        /**
         * Lowest priority so the ward sees the final amount after other handlers, and skips
         * cancelled damage.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void damaged(LivingDamageEvent event) {
            if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player
                    && ArmorSetBonus.wears(player, ArmorSetMaterials.EXOTIC)) {
                long now = player.m_284548_().m_46467_();
                long ready = player.getPersistentData().m_128454_(WARD_KEY);
                // A ready time more than one cooldown ahead is stale (world time went back).
                if (ready > now + ArmorSetRules.WARD_COOLDOWN) ready = 0L;
                if (!ArmorSetRules.wardFires(player.m_21223_(), player.m_21233_(), event.getAmount(), now, ready)) {
                    return;
                }
                // Cooldown of 1200 ticks is stored before the ward fires.
                player.getPersistentData().m_128356_(WARD_KEY, now + ArmorSetRules.WARD_COOLDOWN);
                ArmorSetBonus.ward(player);
            }
        }
    }
}
