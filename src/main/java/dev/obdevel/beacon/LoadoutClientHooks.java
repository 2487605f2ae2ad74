package dev.obdevel.beacon;

import java.util.function.Consumer;

/**
 * Indirection that lets the station run the client's per-rig tick without
 * naming client classes; the client installs its hook during setup.
 */
final class LoadoutClientHooks {
    private LoadoutClientHooks() {}

    /** Replaced during client setup; a no-op otherwise. */
    static Consumer<LoadoutStation.StationEntity> tick = be -> {};

    static void tick(LoadoutStation.StationEntity be) {
        tick.accept(be);
    }
}
