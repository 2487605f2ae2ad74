package dev.obdevel.beacon;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

/**
 * The client half: turns particle {@linkplain Fx.Kind kinds} into world particles and keeps shell
 * fires burning on screen.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
final class FxClient {
    private FxClient() {}

    /** The particle sink the catalogue draws into, backed by the client level's own particle engine. */
    record LevelEmitter(net.minecraft.client.multiplayer.ClientLevel client) implements Fx.Emitter {
        @Override
        public void emit(net.minecraft.core.particles.ParticleOptions p, boolean far,
                         double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
            // A count of zero follows the vanilla convention, in which the spread values carry a
            // direction instead of a spread.
            if (count == 0) {
                // A count of zero means one particle with (dx, dy, dz) scaled by speed as its velocity.
                client.m_6493_(p, far, x, y, z, speed * dx, speed * dy, speed * dz);
                return;
            }
            RandomSource r = client.f_46441_;
            for (int i = 0; i < count; i++) {
                // Each particle gets a Gaussian offset scaled by dx/dy/dz and a Gaussian velocity
                // scaled by speed.
                client.m_6493_(p, far, x + r.m_188583_() * dx, y + r.m_188583_() * dy, z + r.m_188583_() * dz,
                        r.m_188583_() * speed, r.m_188583_() * speed, r.m_188583_() * speed);
            }
        }

        @Override
        public boolean within(double x, double y, double z, double range) {
            LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
            // The distances are compared squared, which avoids a square root. A missing player
            // counts as out of range.
            return player != null && player.m_20275_(x, y, z) <= range * range;
        }

        @Override
        public net.minecraft.util.RandomSource random() {
            return client.f_46441_;
        }

        @Override
        public net.minecraft.world.level.Level level() {
            return client;
        }
    }

    /** The emitter for the level the local player is standing in, or {@code null} off-world. */
    static Fx.Emitter emitter() {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        return level == null ? null : new LevelEmitter(level);
    }

    /** An emitter bound to a specific level — the one an entity renders in, not necessarily the player's. */
    static Fx.Emitter emitter(net.minecraft.world.level.Level level) {
        // On the server side, or for any level other than a client level, this gives null, so the
        // effect is dropped.
        return level instanceof net.minecraft.client.multiplayer.ClientLevel client
                ? new LevelEmitter(client) : null;
    }

    /**
     * Draw into the particle engine of {@code level} — so an effect on another dimension's entity
     * lands in the world that entity is actually in. No-op on a server.
     */
    static void draw(net.minecraft.world.level.Level level, java.util.function.Consumer<Fx.Emitter> draw) {
        Fx.Emitter emitter = emitter(level);
        if (emitter != null) draw.accept(emitter);
    }

    /** Play an effect received from the server, in the world the local player is standing in. */
    static void play(Fx.Message message) {
        Fx.Emitter emitter = emitter();
        // A kind index outside the enum's range, which can come from a different server build, is
        // ignored instead of throwing.
        if (emitter == null || message.kind() < 0 || message.kind() >= Fx.Kind.values().length) return;
        Fx.Kind kind = Fx.Kind.values()[message.kind()];
        Fx.play(kind, emitter, message.x(), message.y(), message.z(), message.args());
        // A shell burst that left fire is remembered so the client tick keeps drawing it.
        if (kind == Fx.Kind.SHELL_BURST && Fx.arg(message.args(), 1) > 0) {
            // In the args, 0 is the radius, 1 flags lingering fire, and 2 is the fire's height.
            // The x and z coordinates come from the message itself.
            FIRES.add(new Fire(emitter.level(), new net.minecraft.world.phys.Vec3(message.x(), Fx.arg(message.args(), 2), message.z()), Fx.arg(message.args(), 0), emitter.level().m_46467_()));
        }
    }

    /** The fire a shell left, for as long as it burns. */
    record Fire(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 at, double radius, long lit) {}
    /**
     * This list is touched only from the client thread, by play and by the client tick.
     */
    static final java.util.List<Fire> FIRES = new java.util.ArrayList<>();

    /** Redraws live fires and shows burn effects on enemies standing in them. */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent ev) {
        if (ev.phase != net.minecraftforge.event.TickEvent.Phase.END || FIRES.isEmpty()) return;
        Fx.Emitter emitter = emitter();
        // Leaving the world drops every fire, because none of them can be drawn any more.
        if (emitter == null) { FIRES.clear(); return; }
        long now = emitter.level().m_46467_();
        // A dimension change, an expired fire or a reset clock takes the fire with it.
        FIRES.removeIf(f -> f.level() != emitter.level() || now - f.lit() > 120L || now < f.lit());
        for (Fire f : FIRES) {
            long age = now - f.lit();
            // Flames are redrawn every 4 ticks. Burn marks on enemies appear once a second, and
            // not in the tick the fire is lit.
            if (age % 4 == 0) Fx.burning(emitter, f.at(), f.radius());
            if (age > 0 && age % 20 == 0) {
                for (LivingEntity e : emitter.level().m_6443_(LivingEntity.class,
                        new AABB(f.at(), f.at()).m_82377_(f.radius(), 2, f.radius()),
                        m -> m instanceof Enemy && m.m_6084_() && !m.m_5825_())) {
                    if (CannonShell.Arc.inFire(e.m_20182_(), f.at(), f.radius())) Fx.burnt(emitter, e);
                }
            }
        }
    }

}
