// Stand-in for Minecraft's LootParams: only the members this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

/** The level and the parameters a loot roll is made with. */
public class LootParams {
    private final net.minecraft.server.level.ServerLevel level;
    private final Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params;

    public LootParams(net.minecraft.server.level.ServerLevel level,
            Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = new HashMap<>(params);
    }

    /** getLevel. */
    public net.minecraft.server.level.ServerLevel m_287258_() { return level; }

    /** getParamOrNull. */
    @SuppressWarnings("unchecked")
    public <T> T m_287159_(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param) {
        return (T) params.get(param);
    }

    /** Collects the parameters of a roll. */
    public static class Builder {
        private final net.minecraft.server.level.ServerLevel level;
        /**
         * Nothing is checked on build, unlike Minecraft, whose builder throws when a required
         * parameter is missing.
         */
        private final Map<net.minecraft.world.level.storage.loot.parameters.LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(net.minecraft.server.level.ServerLevel level) {
            this.level = level;
        }

        /** withParameter. */
        public <T> Builder m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** getLevel. */
        public net.minecraft.server.level.ServerLevel m_287258_() { return level; }

        /** The parameters collected so far. */
        public LootParams build() { return new LootParams(level, params); }
    }
}
