// Stand-in for Forge's FMLPaths: the game and config directories.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** GAMEDIR is the working directory (or the one set by {@link #setGameDir}); CONFIGDIR is its "config". */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private static Path gameDir = Paths.get(".").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Plain setter for a host program. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }
}
