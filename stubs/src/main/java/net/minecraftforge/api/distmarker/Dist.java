// Stand-in for Forge's Dist: which side a program runs.
package net.minecraftforge.api.distmarker;

/** The physical side: a client (with a screen) or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
