// Stand-in for Forge's LogicalSide: the logical client or server.
package net.minecraftforge.fml;

/** Which logical side runs the code. */
public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() {
        return this == SERVER;
    }

    public boolean isClient() {
        return this == CLIENT;
    }
}
