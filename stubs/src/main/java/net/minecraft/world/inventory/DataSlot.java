// Stand-in for Minecraft's DataSlot: only the members this mod calls.
package net.minecraft.world.inventory;

/** One int value synced with a menu; remembers the last value sent. */
public abstract class DataSlot {
    private int prevValue;

    /** standalone: a data slot holding its own value. */
    public static DataSlot m_39401_() {
        return new DataSlot() {
            private int value;
            @Override public int m_6501_() { return value; }
            @Override public void m_6422_(int v) { value = v; }
        };
    }

    /** forContainer: a view of one value of container data. */
    public static DataSlot m_39403_(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int m_6501_() { return data.m_6413_(index); }
            @Override public void m_6422_(int v) { data.m_8050_(index, v); }
        };
    }

    /** get. */
    public abstract int m_6501_();

    /** set. */
    public abstract void m_6422_(int value);

    /** checkAndClearUpdateFlag: whether the value changed since the last check. */
    public boolean m_39409_() {
        int now = m_6501_();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }
}
