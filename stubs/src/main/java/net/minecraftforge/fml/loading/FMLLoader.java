// Stand-in for Forge's FMLLoader: only the members this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Answers the side held in {@link FMLEnvironment#dist}. */
public class FMLLoader {
    public static Dist getDist() {
        return FMLEnvironment.dist;
    }

    /** Plain setter for a host program. */
    public static void setDist(Dist dist) {
        FMLEnvironment.dist = dist;
    }

    public static boolean isProduction() {
        return FMLEnvironment.production;
    }
}
