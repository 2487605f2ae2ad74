package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Optional-mod checks: a hook into another mod that fails (a missing method, a changed class)
 * switches that one feature off instead of taking the game down, and says so once in the log.
 */
final class Compat {

    private Compat() {}

    /** The features already reported, so a hook that keeps failing logs one warning, not one a tick. */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    /** Logs once per feature that {@code what} is off because its hook failed with {@code e}. */
    static void warn(String what, Throwable e) {
        // add is true only for the first caller with a given name, even when threads race; the set
        // is never cleared, so each feature warns once until restart.
        if (WARNED.add(what)) {
            LogUtils.getLogger().warn("[Eternal Defense] {} is off: {}", what, e.toString());
        }
    }
}
