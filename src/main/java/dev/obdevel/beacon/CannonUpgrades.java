package dev.obdevel.beacon;

import java.util.Locale;

/**
 * The support cannon's fire types and upgrades, and the numbers a strike works with: pure
 * arithmetic from a base's upgrade levels and fire type, with no Minecraft state.
 */
final class CannonUpgrades {
    private CannonUpgrades() {}

    /**
     * What a fire flare calls down. The ordinal is saved in a base and sent as the radio's fire
     * button (20 + ordinal), so the order is append-only.
     */
    enum FireType {
        /** High explosive: a salvo of shells, each a blast of its own. */
        HE("he", 24f, 4.0, 3, 0),
        /** Cluster: one bomb that scatters bomblets over the area. */
        CLUSTER("cluster", 9f, 2.5, 8, 0),
        /** Bunker buster: one heavy bomb, a deep blast. */
        BUNKER("bunker", 60f, 5.0, 1, 0),
        /** Napalm: a shell that leaves the ground burning. */
        NAPALM("napalm", 3f, 5.0, 1, 200),
        /** Cryo: a shell that freezes and slows what stands in the area. */
        CRYO("cryo", 6f, 6.0, 1, 160),
        /** Gravity well: a marker that pulls enemies to its centre and hurts them. */
        GRAVITY("gravity", 2f, 8.0, 1, 100),
        /** Medic: a star sample that heals players in the area. */
        MEDIC("medic", 2f, 6.0, 1, 200);

        /** The id in translation keys ({@code cannon.type.<id>}) and in the after-action counts. */
        final String id;
        /** Damage of one hit (a shell, a bomblet, or one second of a lingering field). */
        final float damage;
        /** Blast or field radius, in blocks. */
        final double radius;
        /** Shells or bomblets in one strike. */
        final int shells;
        /** How long the field lingers after the strike, in ticks; 0 for none. */
        final int linger;

        FireType(String id, float damage, double radius, int shells, int linger) {
            this.id = id;
            this.damage = damage;
            this.radius = radius;
            this.shells = shells;
            this.linger = linger;
        }

        /** The type of an ordinal; out-of-range ordinals read as the first type. */
        static FireType of(int ordinal) {
            FireType[] all = values();
            // A stale saved value or a stray radio button still yields a strike rather than an
            // exception.
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : HE;
        }
    }

    /**
     * The cannon's upgrades, each with levels 0 to {@link #MAX}. The ordinal indexes a base's
     * level array, so the order is append-only.
     */
    enum Upgrade {
        /** A quarter more damage a level. */
        DAMAGE,
        /** One block more radius a level. */
        RADIUS,
        /** One shell or two bomblets more a level. */
        SALVO,
        /** Two seconds more lingering a level. */
        DURATION;

        /** The top level of every upgrade. */
        static final int MAX = 3;
    }

    /** A strike as the upgrades make it: damage per hit, radius, shells and lingering ticks. */
    record Config(FireType type, float damage, double radius, int shells, int linger) {
        /**
         * The strike of {@code type} with the levels {@code up} (by {@link Upgrade} ordinal;
         * missing entries count as 0, levels are clamped to 0..{@link Upgrade#MAX}).
         */
        static Config of(int[] up, FireType type) {
            int dmg = level(up, Upgrade.DAMAGE), rad = level(up, Upgrade.RADIUS);
            int salvo = level(up, Upgrade.SALVO), dur = level(up, Upgrade.DURATION);
            // A cluster bomb gains two bomblets a salvo level, everything else one shell.
            int more = type == FireType.CLUSTER ? 2 * salvo : type == FireType.HE ? salvo : 0;
            // Only HE and CLUSTER gain shells from SALVO. For example, HE at levels DAMAGE 2,
            // RADIUS 1, SALVO 3 gives 24 × 1.5 = 36 damage, a radius of 4 + 1 = 5 and 3 + 3 = 6
            // shells, while CLUSTER at SALVO 3 drops 8 + 6 = 14 bomblets.
            return new Config(type,
                    type.damage * (1f + 0.25f * dmg),
                    type.radius + rad,
                    type.shells + more,
                    // Only lingering types gain duration: 40 ticks a level.
                    type.linger > 0 ? type.linger + 40 * dur : 0);
        }

        /** The level of one upgrade in {@code up}, clamped to 0..{@link Upgrade#MAX}. */
        private static int level(int[] up, Upgrade u) {
            // A null array, a short array or a level outside 0..3 never throws: missing entries
            // read as 0, and a saved level of 5 acts as 3, a negative one as 0.
            return up == null || u.ordinal() >= up.length ? 0 : Math.max(0, Math.min(Upgrade.MAX, up[u.ordinal()]));
        }
    }

    /** The readable figures of a strike: damage per hit, radius, shells and lingering seconds. */
    record Facts(float damage, double radius, int shells, double seconds) {}

    /** The figures a player reads for a strike. */
    static Facts facts(Config c) {
        // There are 20 ticks to a second, so NAPALM at DURATION 3 lingers 200 + 120 = 320 ticks,
        // which reads as 16 seconds.
        return new Facts(c.damage(), c.radius(), c.shells(), c.linger() / 20.0);
    }

    /**
     * The figures as translation arguments, in the order the {@code cannon.type.<id>.effect} and
     * {@code .damage} lines use them: damage, radius, shells, seconds (one decimal where needed).
     */
    static Object[] factArgs(Facts f) {
        // The argument positions must match the placeholders in the translation lines, so
        // reordering them changes what every line shows.
        return new Object[]{number(f.damage()), number(f.radius()), f.shells(), number(f.seconds())};
    }

    /** A figure with one decimal, or none when it is whole: 24.0 reads "24", 2.5 reads "2.5". */
    static String number(double v) {
        // Locale.ROOT keeps the decimal point a dot whatever the default locale is, and %.1f
        // rounds half up, so CLUSTER at DAMAGE 1 (9 × 1.25 = 11.25) reads "11.3".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }
}
