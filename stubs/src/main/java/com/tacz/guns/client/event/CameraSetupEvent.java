// Stand-in for TaCZ's CameraSetupEvent: only the members this mod reads (by reflection).
package com.tacz.guns.client.event;

/**
 * TaCZ's client camera handler. Its recoil curves are commons-math spline functions in TaCZ; that
 * library is not present here, so the fields hold plain objects and stay null until a host sets them.
 */
public class CameraSetupEvent {
    private static Object pitchSplineFunction;
    private static Object yawSplineFunction;
    /** Wall-clock milliseconds of the last shot; -1 when none. */
    private static long shootTimeStamp = -1L;
}
