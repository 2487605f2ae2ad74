// Stand-in for Minecraft's Connection: the network link of a player (plain holder).
package net.minecraft.network;

/** A connection; server and client live in one process here, so it carries nothing. */
public class Connection {
    public Connection() {}
}
