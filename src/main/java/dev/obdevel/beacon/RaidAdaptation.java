package dev.obdevel.beacon;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * How far a raid has adapted to the defenders' weapons: each raider carries its resistance to
 * each kind of weapon damage, and the defenders' weapon hits and fire go through here so that
 * resistance applies.
 */
final class RaidAdaptation {

    private RaidAdaptation() {}

    /** Persistent compound on a raider holding its resistance per kind, by the kind's id. */
    static final String TAG = "eternalAdapt";

    /** The kinds of weapon damage a raid adapts to. */
    enum Kind {
        FIRE,
        MAGIC;

        /** The key under {@link #TAG}. */
        String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The share of {@code kind} damage the mob shrugs off, 0..1. Only raiders adapt; any other
     * mob, and a raider without a value, resists nothing.
     */
    static double resistance(LivingEntity mob, Kind kind) {
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128471_(BeaconCombat.RAIDER)) return 0;
        // A raider with no value stored for this kind reads 0 here, so it resists nothing.
        double r = data.m_128469_(TAG).m_128459_(kind.id());
        // Clamped so resistance never raises damage or turns it negative: a stored 1.3 acts as 1,
        // and a stored -0.2 acts as 0.
        return Math.max(0, Math.min(1, r));
    }

    /** The kind a damage source belongs to, or null when no adaptation covers it. */
    static Kind kind(DamageSource source) {
        // The fire tag is checked first, so a fire source counts as fire whatever its id.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return Kind.FIRE;
        String id = source.m_19385_();
        return "magic".equals(id) || "indirectMagic".equals(id) ? Kind.MAGIC : null;
    }

    /**
     * A weapon hit: the damage is cut by the target's resistance to its kind, then dealt.
     * Returns whether the hit landed.
     */
    static boolean weaponDamage(LivingEntity entity, DamageSource source, float amount) {
        Kind kind = kind(source);
        // Example: 10 magic damage on a raider with 0.4 resistance deals 6. Full resistance still
        // passes the hit on, with 0.
        float dealt = kind == null ? amount : (float) (amount * (1 - resistance(entity, kind)));
        return entity.m_6469_(source, dealt);
    }

    /**
     * A weapon's fire on the entity: it keeps burning for at least {@code ticks}, fewer by its
     * fire resistance; a longer burn already running is never shortened.
     */
    static void weaponFire(LivingEntity entity, int ticks) {
        // Rounded to the nearest tick: 100 ticks at 0.25 resistance burn 75. Full resistance gives
        // 0, which never replaces a running burn.
        int burn = (int) Math.round(ticks * (1 - resistance(entity, Kind.FIRE)));
        if (entity.m_20094_() < burn) entity.m_7311_(burn);
    }
}
