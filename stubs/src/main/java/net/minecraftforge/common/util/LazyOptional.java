// Stand-in for Forge's LazyOptional: a value made on first use, which its owner can invalidate.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Holds a supplier; the value is made on first resolve and kept. Once invalidated (or for the empty
 * one) it is absent, and invalidation listeners are called once.
 */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean isValid = true;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The same holder seen as another type (for getCapability's generic answer). */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private synchronized T getValue() {
        if (!isValid || supplier == null) return null;
        if (resolved == null) {
            resolved = supplier.get();
            if (resolved == null) throw new IllegalStateException("Supplier should not return null value");
        }
        return resolved;
    }

    public boolean isPresent() {
        return supplier != null && isValid;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T val = getValue();
        if (val != null) consumer.accept(val);
    }

    public <U> LazyOptional<U> lazyMap(NonNullFunction<? super T, ? extends U> mapper) {
        return isPresent() ? of(() -> mapper.apply(getValue())) : empty();
    }

    public <U> Optional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T val = getValue();
        return val == null ? Optional.empty() : Optional.ofNullable(mapper.apply(val));
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    public T orElse(T other) {
        T val = getValue();
        return val != null ? val : other;
    }

    public T orElseGet(NonNullSupplier<? extends T> other) {
        T val = getValue();
        return val != null ? val : other.get();
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        T val = getValue();
        if (val != null) return val;
        throw exceptionSupplier.get();
    }

    public T orElseThrow() {
        T val = getValue();
        if (val == null) throw new java.util.NoSuchElementException("No value present");
        return val;
    }

    /** Called once when this holder is invalidated (at once if it already is not present). */
    public void addListener(NonNullConsumer<LazyOptional<T>> listener) {
        if (isPresent()) {
            synchronized (this) {
                listeners.add(listener);
            }
        } else {
            listener.accept(this);
        }
    }

    public void invalidate() {
        if (this == EMPTY || !isValid) return;
        List<NonNullConsumer<LazyOptional<T>>> now;
        synchronized (this) {
            isValid = false;
            now = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (NonNullConsumer<LazyOptional<T>> l : now) l.accept(this);
    }
}
