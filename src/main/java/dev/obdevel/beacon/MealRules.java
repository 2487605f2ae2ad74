package dev.obdevel.beacon;

/** Tunables and pure rules of the Mess Hall kitchen: its meal effects and what each Mk allows. */
final class MealRules {
    /** How long a meal's effects last once eaten, in ticks (ten minutes). */
    static final int DURATION = 12_000;
    /** Most effects a normal meal carries. */
    static final int NORMAL_EFFECTS = 2;
    /** Most effects a stew carries. */
    static final int STEW_EFFECTS = 3;
    /** Pantry slots a meal takes one ingredient from, per effect it carries. */
    static final int INGREDIENTS_PER_EFFECT = 1;

    /**
     * Only constants and static rules live here, so the class is never constructed.
     */
    private MealRules() {}

    /** The effects a kitchen can cook into a meal; {@code id} is the saved name. */
    enum Effect {
        /** Heals a little every few seconds. */
        HEARTY("hearty"),
        /** Heals twice as fast as hearty. */
        MENDING("mending"),
        /** Keeps a layer of absorption topped up. */
        STURDY("sturdy");

        /** What a meal carries when no effect was chosen. */
        static final Effect DEFAULT = HEARTY;

        /** The saved and translated name. */
        final String id;

        /** An effect saved and translated as {@code id}. */
        Effect(String id) {
            // Meals are saved by this id, so a renamed id no longer matches names saved before,
            // and of then reads them as null.
            this.id = id;
        }

        /** The effect saved as {@code id}; null for an unknown name. */
        static Effect of(String id) {
            // The match is exact and case-sensitive. A null id matches nothing, because equals is
            // called on the effect's own id.
            for (Effect e : values()) if (e.id.equals(id)) return e;
            return null;
        }
    }

    /** What a Mess Hall Mk allows: how many cook pots it links and whether it cooks stews. */
    record Tier(int mk, int pots, boolean stew) {}

    /** Mk I to IV link one to four pots; stews come with Mk III. Anything else is Mk I. */
    static Tier tier(int mk) {
        return switch (mk) {
            case 2 -> new Tier(2, 2, false);
            case 3 -> new Tier(3, 3, true);
            case 4 -> new Tier(4, 4, true);
            default -> new Tier(1, 1, false);
        };
    }

    /** Most effects a meal carries in the given mode. */
    static int effects(boolean stew) {
        // For example, a stew carries up to 3 effects and a sandwich up to 2.
        return stew ? STEW_EFFECTS : NORMAL_EFFECTS;
    }
}
