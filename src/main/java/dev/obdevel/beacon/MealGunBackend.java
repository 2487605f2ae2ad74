package dev.obdevel.beacon;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The gun backend the armour sets and the reload mixin talk to: the gun attributes (reload speed,
 * damage, fire rate), which exist only while the gun backend is installed, and the backend's own
 * reload timestamp on TaCZ's reload handler.
 */
public final class MealGunBackend {
    /** Namespace of the backend's attributes. */
    static final String NAMESPACE = "tacz";
    /** Reload speed: a multiplier, 1.0 = TaCZ's own speed. */
    static final ResourceLocation RELOAD = new ResourceLocation(NAMESPACE, "reload_speed");
    /** Gun damage: a multiplier on each bullet's damage. */
    static final ResourceLocation DAMAGE = new ResourceLocation(NAMESPACE, "bullet_damage");
    /** Fire rate: a multiplier on the rounds per minute. */
    static final ResourceLocation FIRE_RATE = new ResourceLocation(NAMESPACE, "fire_rate");
    /** Name of the field the backend adds to TaCZ's reload handler: its unscaled reload start, negative when none. */
    static final String TIMESTAMP_FIELD = "backendReloadTimestamp";

    /** The backend's timestamp field per handler class; absent when the class has none. */
    private static final Map<Class<?>, Optional<Field>> FIELDS = new ConcurrentHashMap<>();

    private MealGunBackend() {}

    /** The reload speed attribute; throws when the backend is not installed (callers skip the bonus). */
    static Attribute reload() {
        return attribute(RELOAD);
    }

    /** The gun damage attribute; throws when the backend is not installed. */
    static Attribute damage() {
        return attribute(DAMAGE);
    }

    /** The fire rate attribute; throws when the backend is not installed. */
    static Attribute fireRate() {
        return attribute(FIRE_RATE);
    }

    /** The registered attribute {@code id}, looked up on each call since the backend may be absent. */
    private static Attribute attribute(ResourceLocation id) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) throw new IllegalStateException("gun attribute " + id + " is not registered");
        return attribute;
    }

    /**
     * The shooter's reload speed multiplier; 1.0 without the backend or the attribute, so a reload
     * runs at TaCZ's own pace. Never zero or negative, since the mixin divides by it.
     */
    public static double reloadRate(LivingEntity shooter) {
        // A null shooter, or no registered attribute, gives TaCZ's own pace.
        Attribute reload = shooter == null ? null : ForgeRegistries.ATTRIBUTES.getValue(RELOAD);
        if (reload == null) return 1.0;
        AttributeInstance instance = shooter.m_21051_(reload);
        double rate = instance == null ? 1.0 : instance.m_22135_();
        // NaN also fails this test and falls back to 1.0.
        return rate > 0.0 ? rate : 1.0;
    }

    /** The backend's reload start on {@code handler}, in wall-clock ms; -1 when there is none. */
    public static long backendTimestamp(Object handler) {
        Field f = field(handler);
        if (f == null) return -1L;
        try {
            return f.getLong(handler);
        } catch (IllegalAccessException e) {
            return -1L;
        }
    }

    /** Moves the backend's reload start on {@code handler}; nothing without the backend. */
    public static void backendTimestamp(Object handler, long timestamp) {
        Field f = field(handler);
        if (f == null) return;
        try {
            f.setLong(handler, timestamp);
        } catch (IllegalAccessException e) {
            // A field that cannot be written is as good as no backend.
        }
    }

    /** The long field {@link #TIMESTAMP_FIELD} on the handler's class, looked up once per class. */
    private static Field field(Object handler) {
        if (handler == null) return null;
        // An empty result is cached as well, so a class without the field is searched only once.
        return FIELDS.computeIfAbsent(handler.getClass(), c -> {
            try {
                // getDeclaredField looks at this class only, not at its superclasses.
                Field f = c.getDeclaredField(TIMESTAMP_FIELD);
                // Only a long field will do, since it is read and written with getLong and
                // setLong.
                if (f.getType() != long.class) return Optional.empty();
                f.setAccessible(true);
                return Optional.of(f);
            } catch (NoSuchFieldException | RuntimeException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /**
     * One reload followed across ticks, so its progress carries over when the gun stack or the
     * reload rate changes. Progress is read as {@code (now - timestamp) * rate}: when the rate
     * changes, the timestamp is moved so that the progress made so far stays the same.
     */
    public static final class ReloadTransition {
        /** The gun being reloaded; null when no reload is followed. */
        private ItemStack gun;
        /** The rate the reload ran at on the last tick. */
        private double rate = 1.0;

        /** Follows nothing. */
        public ReloadTransition() {}

        /** Stops following the reload. */
        public void reset() {
            gun = null;
            rate = 1.0;
        }

        /** A reload of {@code gun} started at {@code rate}. */
        public void begin(ItemStack gun, double rate) {
            this.gun = gun;
            this.rate = rate;
        }

        /**
         * The timestamp to use from now on for a reload that started at {@code original}. Another
         * stack of the same gun item keeps the progress; another gun starts to be followed as
         * it stands. A new rate moves the start so the progress made so far is kept: at 1.0 for
         * 1000 ms and then 2.0, the start moves to 500 ms before now.
         */
        public long rebase(ItemStack gun, long original, double rate, long now) {
            // Also taken when nothing was followed yet, so the first call only records the gun and
            // rate.
            if (this.gun == null || gun == null || this.gun.m_41720_() != gun.m_41720_()) {
                begin(gun, rate);
                return original;
            }
            // The newest stack is kept, so the next call compares against it.
            this.gun = gun;
            // Exact equality; a rate of zero or below changes nothing, which keeps the division
            // below from dividing by it.
            if (rate == this.rate || rate <= 0.0) return original;
            // now 10000, original 9000, old rate 1.0, new 2.0: 10000 - round(1000 * 1.0 / 2.0) =
            // 9500, and 500 ms at 2.0 equals 1000 ms at 1.0.
            long rebased = now - Math.round((now - original) * this.rate / rate);
            // Stored only after the old rate has been used above.
            this.rate = rate;
            return rebased;
        }
    }
}
