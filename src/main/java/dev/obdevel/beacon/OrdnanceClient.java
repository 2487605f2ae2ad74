package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client side of falling ordnance: each tick's trail, and the camera shake when something
 * heavy lands near the player (ordnance, and the loadout capsule).
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
public final class OrdnanceClient {
    private OrdnanceClient() {}

    /** Shake of a landing shell or bomb, in degrees at the impact. */
    static final float IMPACT_SHAKE = 2.4f;
    /** How far from a landing a shake is felt, in blocks. */
    static final double IMPACT_REACH = 48.0;
    /** Ticks a landing's shake lasts. */
    static final int IMPACT_TICKS = 20;

    /** One shake: its strength at the player and its length, counted from the game tick it began. */
    private record Shake(float strength, int ticks, long start) {}

    /** The shakes still running. */
    private static final List<Shake> SHAKES = new ArrayList<>();
    /** Ordnance whose landing has been felt, by entity id. */
    private static final Set<Integer> LANDED = new HashSet<>();

    /** One client tick of an ordnance: its trail, and a shake the tick it lands (shells and bombs only). */
    static void tick(Ordnance o) {
        o.trail();
        // The id goes into LANDED before the style check, so each ordnance shakes at most once
        // even though landed() stays true on later ticks. Ids of other styles are recorded too.
        if (o.landed() && LANDED.add(o.m_19879_()) && (o.style() == Ordnance.SHELL || o.style() == Ordnance.BOMB)) {
            // A bomb shakes harder than a shell.
            shake(o.target(), o.style() == Ordnance.BOMB ? IMPACT_SHAKE * 1.5f : IMPACT_SHAKE, IMPACT_REACH, IMPACT_TICKS);
        }
    }

    /** The ordnance is gone: forget it. */
    static void removed(Ordnance o) {
        // Dropping the id here keeps LANDED from growing with every ordnance that ever landed.
        LANDED.remove(o.m_19879_());
    }

    /**
     * Shakes the camera for {@code ticks} when the player is within {@code reach} of {@code at}:
     * {@code strength} degrees at the spot, fading linearly to nothing at the reach, and over the
     * shake's length.
     */
    static void shake(Vec3 at, float strength, double reach, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || reach <= 0 || ticks <= 0) return;
        // The squared distance is rooted so the fade is linear in blocks. For a shell 24 blocks
        // away with a reach of 48, the strength is 2.4 × (1 − 24/48) = 1.2 degrees.
        double d = Math.sqrt(player.m_20238_(at));
        if (d >= reach) return;
        SHAKES.add(new Shake((float) (strength * (1 - d / reach)), ticks, mc.f_91073_.m_46467_()));
    }

    /** The running shakes turn the camera: a fast wobble whose size fades over each shake. */
    @SubscribeEvent
    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (SHAKES.isEmpty() || mc.f_91073_ == null) return;
        double now = mc.f_91073_.m_46467_() + event.getPartialTick();
        float size = 0;
        for (Shake s : SHAKES) {
            // This is the fraction of the shake still to run. For a 20-tick shake 5 ticks in, it
            // is 0.75.
            double left = 1 - (now - s.start()) / s.ticks();
            if (left > 0) size += (float) (s.strength() * left);
        }
        // Finished shakes go only after summing. They add nothing anyway, since their fraction
        // left is zero or below.
        SHAKES.removeIf(s -> now - s.start() >= s.ticks());
        if (size <= 0) return;
        // Overlapping shakes add up, so two landings close together wobble harder than one.
        event.setPitch(event.getPitch() + size * (float) Math.sin(now * 2.9));
        event.setYaw(event.getYaw() + size * 0.6f * (float) Math.cos(now * 3.7));
    }
}
