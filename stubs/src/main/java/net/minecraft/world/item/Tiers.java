// Stand-in for Minecraft's Tiers: only the members this mod calls.
package net.minecraft.world.item;

/** Vanilla tool tiers. */
public enum Tiers implements Tier {
    IRON(250);

    private final int uses;

    Tiers(int uses) {
        this.uses = uses;
    }

    @Override public int m_6609_() { return uses; }
}
