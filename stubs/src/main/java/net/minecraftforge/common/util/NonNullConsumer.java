// Stand-in for Forge's NonNullConsumer: a consumer of values that are never null.
package net.minecraftforge.common.util;

/** Takes a value that is never null. */
@FunctionalInterface
public interface NonNullConsumer<T> {
    void accept(T t);
}
