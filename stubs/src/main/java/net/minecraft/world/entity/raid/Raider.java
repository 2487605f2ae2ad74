// Stand-in for Minecraft's Raider: only the members this mod calls.
package net.minecraft.world.entity.raid;

/** A mob that takes part in village raids, with the wave it came in. */
public abstract class Raider extends net.minecraft.world.entity.monster.Monster {
    protected Raider(net.minecraft.world.entity.EntityType<? extends Raider> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    private int wave;

    /** The raid wave it joined in; 0 when it joined no raid. */
    public int getWave() { return wave; }

    /** Sets the raid wave it joins in. */
    void setWave(int wave) { this.wave = wave; }
}
