package dev.obdevel.beacon;

import net.minecraft.server.level.ServerPlayer;

/** Where a player is cooking/eating right now: their own Base, a working FOB, or neither. */
final class MealZone {
    private MealZone() {}

    enum Kind {
        NONE,
        HOME,
        FOB;

        /**
         * HOME and FOB both count as home for meal purposes; only NONE is away from one.
         */
        boolean home() { return this != NONE; }
    }

    /**
     * Pure precedence: your own Base wins over a FOB. {@link Fobs#workingZoneAt} only matches a working
     * FOB, so a site that isn't working never counts.
     */
    static Kind of(boolean inHome, boolean inWorkingFob) {
        return inHome ? Kind.HOME : inWorkingFob ? Kind.FOB : Kind.NONE;
    }

    static Kind at(ServerPlayer p) {
        // A null problem from BaseZone means the position is inside the player's own Base.
        boolean home = BaseZone.problem(p.m_9236_(), p.m_20183_()) == null;
        // The FOB lookup is skipped when already home, since the Base takes precedence anyway.
        return of(home, !home && Fobs.workingZoneAt(p.m_284548_(), p.m_20183_()) != null);
    }
}
