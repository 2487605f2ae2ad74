// Stand-in for Minecraft's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The server: its levels by dimension, its players (those in the levels) and its tick count. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);
    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager templates =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager();
    private net.minecraft.world.item.crafting.RecipeManager recipes;
    private final long seed;
    private int tickCount;

    /** A server with the given world seed and an overworld. */
    public MinecraftServer(long seed) {
        this.seed = seed;
        addLevel(new ServerLevel(this, Level.f_46428_));
    }

    /** A server with seed 0 and an overworld. */
    public MinecraftServer() { this(0L); }

    /** Adds (or replaces) the level of its dimension. */
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
        return level;
    }

    /** overworld. */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel of a dimension, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** getAllLevels. */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getPlayerList. */
    public net.minecraft.server.players.PlayerList m_6846_() { return playerList; }

    /** getTickCount. */
    public int m_129921_() { return tickCount; }

    /** registryAccess. */
    public net.minecraft.core.RegistryAccess m_9598_() { return registryAccess; }

    /** getStructureManager: the structure templates. */
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager m_236738_() { return templates; }

    /** getRecipeManager. */
    public net.minecraft.world.item.crafting.RecipeManager m_129894_() {
        if (recipes == null) recipes = new net.minecraft.world.item.crafting.RecipeManager();
        return recipes;
    }

    /** The world seed. */
    public long seed() { return seed; }

    /** execute: runs the task at once (the caller is the server thread here). */
    public void execute(Runnable task) { task.run(); }

    /** tickServer: counts the tick and ticks every level. */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel l : levels.values()) l.m_8793_(hasTimeLeft);
    }
}
