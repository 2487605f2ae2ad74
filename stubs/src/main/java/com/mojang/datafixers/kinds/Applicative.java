// Stand-in for DataFixerUpper's Applicative: the builder instance that products apply to.
package com.mojang.datafixers.kinds;

/** An applicative functor of F (a marker here). */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    /** The witness of an applicative. */
    interface Mu {
    }
}
