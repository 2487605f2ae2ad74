// Stand-in for Minecraft's OptionInstance: only the members this mod calls.
package net.minecraft.client;

/** One game option and its value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get. */
    public T m_231551_() {
        return value;
    }
}
