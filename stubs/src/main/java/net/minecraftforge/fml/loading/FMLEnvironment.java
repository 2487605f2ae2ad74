// Stand-in for Forge's FMLEnvironment: the side the program runs.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** {@link #dist} is plain and settable: a host with a client attached sets Dist.CLIENT. */
public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static boolean production = false;
}
