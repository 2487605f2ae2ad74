// Stand-in for Mojang's LogUtils: only the members this mod calls.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loggers named after the calling class. */
public final class LogUtils {
    private LogUtils() {}

    /** The slf4j logger of the class that calls this. */
    public static Logger getLogger() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return LoggerFactory.getLogger(caller);
    }
}
