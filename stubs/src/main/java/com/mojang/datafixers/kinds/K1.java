// Stand-in for DataFixerUpper's K1: the marker of a type constructor.
package com.mojang.datafixers.kinds;

/** Marks a type-constructor witness. */
public interface K1 {
}
