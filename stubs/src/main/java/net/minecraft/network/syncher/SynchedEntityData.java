// Stand-in for Minecraft's SynchedEntityData: only the members this mod calls; values are held per accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** An entity's synced values, defined once and then read and set. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final net.minecraft.world.entity.Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    /** defineId: the next free id of the class, counting those of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends net.minecraft.world.entity.Entity> owner,
            EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id;
            if (ID_COUNTS.containsKey(owner)) {
                id = ID_COUNTS.get(owner);
            } else {
                id = 0;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (ID_COUNTS.containsKey(c)) {
                        id = ID_COUNTS.get(c);
                        break;
                    }
                }
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ID_COUNTS.put(owner, id + 1);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    /** The entity these values belong to. */
    public net.minecraft.world.entity.Entity getEntity() { return entity; }

    /** define: the first value of an accessor; defining twice fails. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.id()))
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
        values.put(accessor.id(), value);
    }

    /** get: the value of a defined accessor. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id()))
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return (T) values.get(accessor.id());
    }

    /** set: changes the value of a defined accessor. */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id()))
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        // Only stores the value. The game also marks a changed value dirty and calls the entity's
        // onSyncedDataUpdated.
        values.put(accessor.id(), value);
    }
}
