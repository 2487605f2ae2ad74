// Stand-in for DataFixerUpper's Codec: only what this mod uses (the type itself).
package com.mojang.serialization;

/** Turns values of A into data and back; nothing here encodes or decodes. */
public interface Codec<A> {
}
