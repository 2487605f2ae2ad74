// Stand-in for Minecraft's VillagerProfession: only the members this mod calls.
package net.minecraft.world.entity.npc;

/** A villager's job. */
public final class VillagerProfession {
    /** No job. */
    public static final VillagerProfession NONE = new VillagerProfession("none");

    private final String name;

    public VillagerProfession(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
