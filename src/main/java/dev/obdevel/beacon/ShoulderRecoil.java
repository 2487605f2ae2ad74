/*
 * On the client, moves the shoulder-surfing camera by another mod's recoil curves when both
 * shouldersurfing and taczadditions are loaded and the client option is on. angles runs at lowest
 * priority on each camera-angle event. On first use, bind looks up the pitch and yaw spline
 * fields, the shot time stamp, the spline methods and the shoulder-surfing API methods by
 * reflection. Each event evaluates each spline at the milliseconds since the shot and uses turn to
 * subtract the change since the last applied value from the camera rotation. Any reflective
 * failure sets broken and ends all further work.
 */
package dev.obdevel.beacon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class ShoulderRecoil {
    /**
     * With recovery off, deltas are applied only within 150 ms of the shot.
     */
    static final long KICK_ONLY_MS = 150;

    /**
     * Stays null until the first event, then holds the mod-list check so it runs only once.
     */
    private static Boolean active;
    /**
     * Set on the first reflective failure and never cleared.
     */
    private static boolean broken;
    private static Field pitch;
    private static Field yaw;
    private static Field stamp;
    private static Field recovery;
    private static Method surfer;
    private static Method surfing;
    private static Method camera;
    private static Method getX;
    private static Method setX;
    private static Method getY;
    private static Method setY;
    private static Method valid;
    private static Method value;
    /**
     * lastStamp, xRotO and yRotO record the shot last seen and the spline values already applied,
     * so each event applies only the increment.
     */
    private static long lastStamp;
    private static double xRotO;
    private static double yRotO;

    private ShoulderRecoil() {
    }

    /** Rotation delta to apply, or NaN when it should be skipped. */
    static double turn(double now, double previous, boolean recovery, long sinceShot) {
        // Example: with recovery off and sinceShot 200 the result is NaN. With now 1.5 and
        // previous 2.0, d is -0.5, which is NaN without recovery and applied with it. Now 3.0 and
        // previous 1.0 give 2.0.
        if (!recovery && sinceShot > KICK_ONLY_MS) {
            return Double.NaN;
        }
        double d = now - previous;
        return (!recovery && d < 0.0) ? Double.NaN : d;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        if (active == null) {
            active = ModList.get().isLoaded("shouldersurfing") && ModList.get().isLoaded("taczadditions");
        }
        if (!active || broken || !DefenseClientConfig.get(DefenseClientConfig.SHOULDER_RECOIL)) {
            return;
        }
        try {
            // pitch is bind's first assignment and serves as its marker; if bind throws partway,
            // broken is set, so a half-bound state is never used.
            if (pitch == null) {
                bind();
            }
            long shot = stamp.getLong(null);
            // A new shot time stamp means a new curve, so the applied values restart from zero.
            if (shot != lastStamp) {
                lastStamp = shot;
                yRotO = 0.0;
                xRotO = 0.0;
            }
            Object ss = surfer.invoke(null);
            // The stamp is already recorded before this return, so the reset is not repeated when
            // shoulder mode resumes.
            if (!((Boolean) surfing.invoke(ss))) {
                return;
            }
            Object cam = camera.invoke(ss);
            long since = System.currentTimeMillis() - shot;
            boolean recover = recovers();

            Object p = pitch.get(null);
            // A null spline, or a time outside the spline's domain, skips that axis.
            if (p != null && (Boolean) valid.invoke(p, (double) since)) {
                double v = (Double) value.invoke(p, (double) since);
                double d = turn(v, xRotO, recover, since);
                if (!Double.isNaN(d)) {
                    // xRotO advances only when a delta is applied, so after a skip the next delta
                    // is measured from the older value.
                    setX.invoke(cam, (float) ((Float) getX.invoke(cam) - d));
                    xRotO = v;
                }
            }
            Object y = yaw.get(null);
            if (y != null && (Boolean) valid.invoke(y, (double) since)) {
                double v = (Double) value.invoke(y, (double) since);
                double d = turn(v, yRotO, recover, since);
                if (!Double.isNaN(d)) {
                    setY.invoke(cam, (float) ((Float) getY.invoke(cam) - d));
                    yRotO = v;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            // LinkageError is caught as well so missing classes also disable the feature instead
            // of failing every frame.
            broken = true;
            Compat.warn("shoulder surfing recoil", ex);
        }
    }

    private static void bind() throws ReflectiveOperationException {
        // The required classes throw into the catch in angles if they are absent.
        Class<?> tacz = Class.forName("com.tacz.guns.client.event.CameraSetupEvent");
        pitch = field(tacz, "pitchSplineFunction");
        yaw = field(tacz, "yawSplineFunction");
        stamp = field(tacz, "shootTimeStamp");
        Class<?> spline = Class.forName("org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction");
        valid = spline.getMethod("isValidPoint", double.class);
        value = spline.getMethod("value", double.class);
        Class<?> api = Class.forName("com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing");
        surfer = api.getMethod("getInstance");
        surfing = api.getMethod("isShoulderSurfing");
        camera = api.getMethod("getCamera");
        Class<?> cam = Class.forName("com.github.exopandora.shouldersurfing.api.client.IShoulderSurfingCamera");
        getX = cam.getMethod("getXRot");
        setX = cam.getMethod("setXRot", float.class);
        getY = cam.getMethod("getYRot");
        setY = cam.getMethod("setYRot", float.class);
        // The config class is optional; if it is absent, recovery stays null and recovers answers
        // true.
        try {
            Class<?> config = Class.forName("com.raiiiden.taczadditions.config.TacZAdditionsConfig");
            recovery = config.getField("COMMON");
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // setAccessible lets the declared fields be read even when they are not public.
        Field found = owner.getDeclaredField(name);
        found.setAccessible(true);
        return found;
    }

    /** TacZ-Additions's own recovery switch; recovering when unknown. */
    private static boolean recovers() {
        if (recovery == null) {
            return true;
        }
        try {
            Object common = recovery.get(null);
            Object setting = common.getClass().getField("enableRecoilRecovery").get(common);
            // A get() result that is not a Boolean counts as recovering; otherwise its value
            // decides.
            return !(setting.getClass().getMethod("get").invoke(setting) instanceof Boolean enabled)
                    || enabled;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Clearing recovery makes later calls return true without repeating the failing
            // lookup.
            recovery = null;
            return true;
        }
    }
}
