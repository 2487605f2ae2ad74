// Stand-in for Minecraft's TamableAnimal: only the members this mod calls.
package net.minecraft.world.entity;

/** An animal a player can tame. */
public abstract class TamableAnimal extends PathfinderMob {
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Whether a player tamed it; nothing tames animals here. */
    public boolean m_21824_() { return false; }
}
