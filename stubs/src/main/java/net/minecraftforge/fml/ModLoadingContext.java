// Stand-in for Forge's ModLoadingContext: registers the mod's configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** One context per program; keeps the configs registered through it. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    /**
     * Starts as this mod's id; Forge answers the active mod container's namespace.
     */
    private String activeNamespace = "eternal_defense";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, activeNamespace + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeNamespace, fileName));
    }

    /** The configs registered so far. */
    public List<ModConfig> getConfigs() {
        return configs;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    public void setActiveNamespace(String modId) {
        activeNamespace = modId;
    }
}
