// Stand-in for Create's KineticNetwork: only the members this mod calls.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A connected set of kinetic block entities. Members apply stress per rpm, sources add capacity
 * per rpm; both are weighed by each block entity's own speed.
 */
public class KineticNetwork {
    public final Long id;
    private final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();
    private final Map<KineticBlockEntity, Float> sources = new LinkedHashMap<>();

    public KineticNetwork(Long id) {
        this.id = id;
    }

    /** Adds a block entity with its current stress and capacity and updates the network. */
    public void add(KineticBlockEntity be) {
        members.put(be, be.calculateStressApplied());
        float capacity = be.calculateAddedStressCapacity();
        if (capacity > 0) sources.put(be, capacity);
        sync();
    }

    public void remove(KineticBlockEntity be) {
        members.remove(be);
        sources.remove(be);
        sync();
    }

    public boolean contains(KineticBlockEntity be) {
        return members.containsKey(be);
    }

    /** Records a member's new stress per rpm and updates the network. */
    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
        sync();
    }

    /** Records a source's new capacity per rpm and updates the network. */
    public void updateCapacityFor(KineticBlockEntity be, float capacity) {
        sources.put(be, capacity);
        sync();
    }

    /** Total stress: each member's stress per rpm times its speed. */
    public float calculateStress() {
        float total = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : members.entrySet()) {
            total += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        }
        return total;
    }

    /** Total capacity: each source's capacity per rpm times its speed. */
    public float calculateCapacity() {
        float total = 0;
        for (Map.Entry<KineticBlockEntity, Float> e : sources.entrySet()) {
            total += e.getValue() * Math.abs(e.getKey().getTheoreticalSpeed());
        }
        return total;
    }

    /** Tells every member the network's capacity and stress. */
    public void sync() {
        float capacity = calculateCapacity();
        float stress = calculateStress();
        for (KineticBlockEntity be : members.keySet()) {
            be.updateFromNetwork(capacity, stress, members.size());
        }
    }

    public int getSize() {
        return members.size();
    }
}
