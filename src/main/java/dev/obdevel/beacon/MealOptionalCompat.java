package dev.obdevel.beacon;

/**
 * Optional mods the meal mixins may hook. Asked by the mixin plugin while mixins are chosen, before
 * any mod is loaded, so it looks at the class path and never loads a class of the other mod.
 */
public final class MealOptionalCompat {
    /** LR Tactical's main class, as a class-path resource name. */
    static final String LRTACTICAL = "me/xjqsh/lrtactical/LRTactical.class";

    /**
     * Only static checks live here, so the class is never constructed.
     */
    private MealOptionalCompat() {}

    /** Whether LR Tactical is on the class path, so its grenade mixin has a target. */
    public static boolean lrtacticalSupported() {
        // getResource finds the class file without loading (and so without initialising) it.
        return MealOptionalCompat.class.getClassLoader().getResource(LRTACTICAL) != null;
    }
}
