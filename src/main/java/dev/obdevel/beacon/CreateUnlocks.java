package dev.obdevel.beacon;

/**
 * The guns that Create unlocks rather than an Age: the Create Armorer's guns, made in its own
 * armory. They stay out of the Age medians and the factory gate ({@link RecipeRules#factory}
 * leaves {@code create_armorer:} results alone for the same reason).
 */
final class CreateUnlocks {
    /** Static helpers only; not instantiated. */
    private CreateUnlocks() {
    }

    /** The namespace of the Create Armorer's guns and recipes. */
    static final String ARMORY = "create_armorer:";

    /**
     * Whether a platform entry is an armory gun: its gun id or its recipe id is in the Create
     * Armorer's namespace.
     */
    static boolean armory(WeaponPlatform.Entry e) {
        // Both names count, as in CraftBalance.override: a pack may make an armory gun under its own
        // recipe id, or an armory recipe may carry another pack's gun id.
        return e.gate().id().startsWith(ARMORY)
                || e.recipeId() != null && e.recipeId().toString().startsWith(ARMORY);
    }
}
