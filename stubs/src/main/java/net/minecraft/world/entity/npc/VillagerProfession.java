// Stand-in for Minecraft's VillagerProfession: only the members this mod calls.
package net.minecraft.world.entity.npc;

/** A villager's job. */
public final class VillagerProfession {
    /** No job. */
    public static final VillagerProfession NONE = vanilla("none");

    /** Holds the profession under its id in the profession registry, as the game registers them. */
    private static VillagerProfession vanilla(String name) {
        VillagerProfession p = new VillagerProfession(name);
        net.minecraft.core.Registry.m_122965_(net.minecraft.core.registries.BuiltInRegistries.f_256735_,
                new net.minecraft.resources.ResourceLocation("minecraft", name), p);
        return p;
    }

    private final String name;

    public VillagerProfession(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
