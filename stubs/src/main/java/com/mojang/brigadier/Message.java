// Stand-in for Brigadier's Message: only the members this mod calls.
package com.mojang.brigadier;

/** A text for errors and suggestions. */
public interface Message {
    String getString();
}
