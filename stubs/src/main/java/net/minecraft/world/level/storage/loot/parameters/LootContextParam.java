// Stand-in for Minecraft's LootContextParam: only the members this mod calls.
package net.minecraft.world.level.storage.loot.parameters;

/** A named, typed parameter of a loot context. */
public class LootContextParam<T> {
    private final net.minecraft.resources.ResourceLocation name;

    public LootContextParam(net.minecraft.resources.ResourceLocation name) {
        this.name = name;
    }

    @Override
    public String toString() { return "<parameter " + name + ">"; }
}
