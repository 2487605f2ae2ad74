// Stand-in for TaCZ's ReloadState: only the members this mod calls.
package com.tacz.guns.api.entity;

/** Where a shooter is in a reload, and how many milliseconds the current stage has left. */
public class ReloadState {
    /** The reload stages. */
    public enum StateType {
        NOT_RELOADING,
        EMPTY_RELOAD_FEEDING,
        EMPTY_RELOAD_FINISHING,
        TACTICAL_RELOAD_FEEDING,
        TACTICAL_RELOAD_FINISHING;

        public boolean isReloading() {
            return this != NOT_RELOADING;
        }

        public boolean isReloadingEmpty() {
            return this == EMPTY_RELOAD_FEEDING || this == EMPTY_RELOAD_FINISHING;
        }

        public boolean isReloadingTactical() {
            return this == TACTICAL_RELOAD_FEEDING || this == TACTICAL_RELOAD_FINISHING;
        }

        public boolean isReloadFinishing() {
            return this == EMPTY_RELOAD_FINISHING || this == TACTICAL_RELOAD_FINISHING;
        }
    }

    protected StateType stateType = StateType.NOT_RELOADING;
    protected long countDown = -1;

    public ReloadState() {}

    public ReloadState(StateType stateType, long countDown) {
        this.stateType = stateType;
        this.countDown = countDown;
    }

    public StateType getStateType() { return stateType; }

    public void setStateType(StateType stateType) { this.stateType = stateType; }

    /** Milliseconds left in the current stage; -1 when not reloading. */
    public long getCountDown() { return countDown; }

    public void setCountDown(long countDown) { this.countDown = countDown; }
}
