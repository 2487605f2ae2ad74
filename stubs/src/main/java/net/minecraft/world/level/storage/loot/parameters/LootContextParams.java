// Stand-in for Minecraft's LootContextParams: only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

/** The vanilla loot context parameters the mod names. */
public final class LootContextParams {
    private LootContextParams() {}

    /** origin: where the loot is rolled. */
    public static final LootContextParam<net.minecraft.world.phys.Vec3> f_81460_ =
            new LootContextParam<>(new net.minecraft.resources.ResourceLocation("minecraft", "origin"));
}
