// Stand-in for Minecraft's LootContext: only the members this mod calls.
package net.minecraft.world.level.storage.loot;

/** One loot roll: its parameters, its random source and the table being rolled. */
public class LootContext {
    private final LootParams params;
    private final net.minecraft.util.RandomSource random;
    private final net.minecraft.resources.ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, net.minecraft.util.RandomSource random,
            net.minecraft.resources.ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    /** getLevel. */
    public net.minecraft.server.level.ServerLevel m_78952_() { return params.m_287258_(); }

    /** getRandom. */
    public net.minecraft.util.RandomSource m_230907_() { return random; }

    /** getParamOrNull. */
    public <T> T m_78953_(net.minecraft.world.level.storage.loot.parameters.LootContextParam<T> param) {
        return params.m_287159_(param);
    }

    /** Forge: the id of the table being rolled. */
    public net.minecraft.resources.ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
}
