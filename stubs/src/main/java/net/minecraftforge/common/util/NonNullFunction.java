// Stand-in for Forge's NonNullFunction: a function of and to values that are never null.
package net.minecraftforge.common.util;

/** Maps a value that is never null to one that is never null. */
@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
