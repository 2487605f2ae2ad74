package dev.obdevel.beacon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The raiders' gates, manager side: which raider channels which {@link RaiderGate}. A raider
 * that channels stands at its gate and does nothing else: it neither digs, bridges, climbs nor
 * shoots.
 */
final class RaiderGates {

    private RaiderGates() {}

    /** A raider's tie to the gate it channels. */
    record Channel(RaiderGate gate) {}

    /** The channels by raider UUID. */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    /** The channel of the raider {@code id}, or null when it channels no gate. */
    static Channel channel(UUID id) {
        return CHANNELS.get(id);
    }

    /** Whether the raider {@code id} is channeling right now: its gate still stands. */
    static boolean channeling(UUID id) {
        Channel c = CHANNELS.get(id);
        // A tie outlives its gate: channel() still returns it after the gate dies, but the raider
        // no longer counts as channeling.
        return c != null && c.gate().m_6084_();
    }
}
