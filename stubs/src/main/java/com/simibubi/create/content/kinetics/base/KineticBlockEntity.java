// Stand-in for Create's KineticBlockEntity: only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A rotating block entity: its speed, the network it belongs to, and the stress and capacity that
 * network reports. A network is joined through {@link #setNetwork}.
 */
public class KineticBlockEntity extends SmartBlockEntity {
    /**
     * One map is shared by every level, unlike Create, which keeps its kinetic networks per level.
     */
    private static final Map<Long, KineticNetwork> NETWORKS = new HashMap<>();

    protected float speed;
    protected Long network;
    protected float capacity;
    protected float stress;
    protected boolean overStressed;
    /** The stress per rpm last reported to the network. */
    protected float lastStressApplied;
    /** The capacity per rpm last reported to the network. */
    protected float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    /** The speed in rpm; 0 while the network is overstressed. */
    public float getSpeed() {
        return overStressed ? 0 : speed;
    }

    /** The speed in rpm the block would turn at, overstressed or not. */
    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (hasNetwork()) getOrCreateNetwork().sync();
    }

    public boolean hasNetwork() {
        return network != null;
    }

    /** Joins the network with that id (leaving the old one); null leaves any network. */
    public void setNetwork(Long networkId) {
        if (network != null && !network.equals(networkId)) {
            KineticNetwork old = NETWORKS.get(network);
            if (old != null) old.remove(this);
        }
        network = networkId;
        if (networkId == null) {
            capacity = 0;
            stress = 0;
            overStressed = false;
        } else {
            getOrCreateNetwork();
        }
    }

    /** The network this block entity is in (created on first use); null without one. */
    public KineticNetwork getOrCreateNetwork() {
        if (network == null) return null;
        KineticNetwork net = NETWORKS.computeIfAbsent(network, KineticNetwork::new);
        if (!net.contains(this)) net.add(this);
        return net;
    }

    /** Takes the network's capacity and stress. */
    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        this.capacity = maxStress;
        this.stress = currentStress;
        this.overStressed = maxStress < currentStress;
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    /** Stress per rpm this block applies; none by default. */
    public float calculateStressApplied() {
        this.lastStressApplied = 0;
        return 0;
    }

    /** Capacity per rpm this block adds; none by default. */
    public float calculateAddedStressCapacity() {
        this.lastCapacityProvided = 0;
        return 0;
    }

    /** Adds goggle lines; a plain kinetic block adds none. */
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    @Override
    protected void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // Saves only the speed, unlike Create, which also saves the network, source, stress and
        // capacity.
        tag.m_128350_("Speed", speed);
    }

    @Override
    protected void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        speed = tag.m_128457_("Speed");
    }
}
