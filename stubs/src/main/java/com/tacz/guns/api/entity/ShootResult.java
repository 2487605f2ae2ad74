// Stand-in for TaCZ's ShootResult: only the members this mod calls.
package com.tacz.guns.api.entity;

/** The outcome of one shot attempt. */
public enum ShootResult {
    SUCCESS,
    UNKNOWN_FAIL,
    COOL_DOWN,
    NO_AMMO,
    NOT_DRAW,
    NOT_GUN,
    ID_NOT_EXIST,
    NEED_BOLT,
    IS_RELOADING,
    IS_DRAWING,
    IS_BOLTING
}
