// Stand-in for Minecraft's EntityDataSerializer: names a kind of synced value.
package net.minecraft.network.syncher;

/** A kind of synced entity value. */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
