// Stand-in for Forge's NonNullSupplier: a supplier whose value is never null.
package net.minecraftforge.common.util;

/** Supplies a value that is never null. */
@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
