// Stand-in for Minecraft's PoiType: only the members this mod calls.
package net.minecraft.world.entity.ai.village.poi;

/** A kind of point of interest (a bed, a job site...). */
public final class PoiType {
    /**
     * Carries no block states or ticket count, unlike Minecraft's.
     */
    public PoiType() { }
}
