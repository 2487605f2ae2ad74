// Stand-in for Create's ICogWheel: only the members this mod calls.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.IRotate;

/** A rotating block that meshes with cogs. */
public interface ICogWheel extends IRotate {
    /** Whether this is a large cog; plain cogs are small. */
    default boolean isLargeCog() {
        return false;
    }
}
