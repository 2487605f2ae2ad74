// Stand-in for Minecraft's Mth: only the members this mod calls; they compute.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {}

    /** sin of radians. */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }

    /** cos of radians. */
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    /** sqrt. */
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    /** floor(double). */
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** floor, mapped name. */
    public static int floor(double v) { return m_14107_(v); }

    /** clamp(float). */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    /** clamp(double). */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** lerp(float). */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    /** lerp(double). */
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    /** atan2. */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** wrapDegrees: into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** rotLerp: lerps angles the short way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}
