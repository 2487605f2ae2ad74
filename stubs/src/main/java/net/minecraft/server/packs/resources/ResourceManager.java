// Stand-in for Minecraft's ResourceManager: only the type, which the mod's recipe mixin names.
package net.minecraft.server.packs.resources;

/** The data packs' resources; the stand-in reads none. */
public interface ResourceManager {
}
