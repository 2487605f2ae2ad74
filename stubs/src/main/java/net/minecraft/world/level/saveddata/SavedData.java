// Stand-in for Minecraft's SavedData: only the members this mod calls.
package net.minecraft.world.level.saveddata;

/** Data saved with a level; it is written when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public SavedData() {}

    /** save: writes the data into the tag and returns it. */
    public abstract net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag tag);

    /** setDirty. */
    public void m_77762_() { m_77760_(true); }

    /** setDirty(flag). */
    public void m_77760_(boolean dirty) { this.dirty = dirty; }

    /** isDirty. */
    public boolean m_77764_() { return dirty; }
}
