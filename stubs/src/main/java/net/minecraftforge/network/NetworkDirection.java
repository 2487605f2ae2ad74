// Stand-in for Forge's NetworkDirection: which way a message travels.
package net.minecraftforge.network;

/** To the server (from a client) or to a client (from the server). */
public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT, LOGIN_TO_SERVER, LOGIN_TO_CLIENT;

    public boolean isServerbound() {
        return this == PLAY_TO_SERVER || this == LOGIN_TO_SERVER;
    }
}
