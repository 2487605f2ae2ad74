// Host program: the start that loads and runs the mod (a stand-in for the Forge loader and the game server/client), not a defect.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the mod on a server with one op player (and a client with {@code --client}),
 * then reads console lines from standard input and prints what each one did, what the player was
 * told and, with a client, what the shown screen draws.
 *
 * <p>Flags: {@code --client} attaches a client; {@code --no-mixins} loads the classes without
 * applying the mod's mixins. Lines: {@code /command}, or a verb ({@code help} lists them).
 *
 * <p>Tests use {@link #boot}: each call loads the game in a new class loader, so boots do not
 * share state, and answers a {@link Session} of plain strings. Each side (client, server) has its
 * own Mixin, started on the side's first boot.
 */
public final class Start {
    private Start() { }

    public static void main(String[] args) throws Exception {
        boolean client = false;
        boolean mixins = true;
        for (String a : args) {
            switch (a) {
                case "--client" -> client = true;
                case "--no-mixins" -> mixins = false;
                default -> {
                    System.err.println("usage: host.Start [--client] [--no-mixins]");
                    return;
                }
            }
        }
        Session session = boot(client, mixins);
        session.bootLog().forEach(System.out::println);
        System.out.println("ready; type help for the verbs");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!session.stopped() && (line = in.readLine()) != null) {
            if (!line.isBlank()) System.out.println("> " + line.strip());
            session.run(line).forEach(System.out::println);
            System.out.flush();
        }
        if (!session.stopped()) session.run("quit").forEach(System.out::println);
    }

    /** Boots a game with the mod's mixins applied; see {@link #boot(boolean, boolean)}. */
    public static Session boot(boolean client) {
        return boot(client, true);
    }

    /**
     * Boots a game in a fresh class loader: the mod (with its mixins applied when {@code mixins}
     * and Mixin can be started), a server and its op player, and a client when {@code client}.
     * If Mixin cannot be started, the game boots without mixins and the boot log says why.
     */
    public static Session boot(boolean client, boolean mixins) {
        ClassLoader app = Start.class.getClassLoader();
        List<String> notes = new ArrayList<>();
        if (mixins) {
            boolean started = false;
            try {
                ClassLoader side = mixinLoader(app, client);
                Class<?> host = Class.forName("host.MixinHost", true, side);
                HostClassLoader loader = new HostClassLoader(side,
                        (HostClassLoader.Transformer) host.getMethod("transformer").invoke(null));
                side(loader, client);
                host.getMethod("start", ClassLoader.class, ClassLoader.class, boolean.class, List.class)
                        .invoke(null, app, loader, client, notes);
                started = true;
                return boot(loader, client, notes);
            } catch (InvocationTargetException e) {
                notes.clear();
                notes.add("mixins not applied: " + e.getCause());
            } catch (ReflectiveOperationException e) {
                notes.clear();
                notes.add("mixins not applied: " + e);
            } catch (RuntimeException | Error e) {
                // A mixin that cannot be applied to its target stops the class that needs it from
                // loading: the game boots again without mixins, and the boot log says why.
                if (!started || !fromMixin(e)) throw e;
                notes.clear();
                notes.add("mixins failed, booted without them: " + mixinCause(e));
            }
        } else {
            notes.add("mixins not applied (--no-mixins)");
        }
        return boot(new HostClassLoader(app, null), client, notes);
    }

    /** Each side's own Mixin, made on the side's first boot. */
    private static final java.util.Map<Boolean, ClassLoader> MIXIN_LOADERS = new java.util.HashMap<>();

    private static synchronized ClassLoader mixinLoader(ClassLoader app, boolean client) {
        return MIXIN_LOADERS.computeIfAbsent(client, c -> HostClassLoader.mixin(app));
    }

    /** Sets the side in the game's FMLEnvironment before any mod class is read. */
    private static void side(ClassLoader loader, boolean client) {
        try {
            Class<?> env = Class.forName("net.minecraftforge.fml.loading.FMLEnvironment", true, loader);
            Class<?> dist = Class.forName("net.minecraftforge.api.distmarker.Dist", true, loader);
            env.getField("dist").set(null, dist.getField(client ? "CLIENT" : "DEDICATED_SERVER").get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Session boot(HostClassLoader loader, boolean client, List<String> notes) {
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class<?> game = Class.forName("host.Game", true, loader);
            return (Session) game.getMethod("boot", boolean.class, List.class).invoke(null, client, notes);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether Mixin raised the failure (somewhere in its causes). */
    private static boolean fromMixin(Throwable t) {
        return mixinCause(t) != null;
    }

    private static Throwable mixinCause(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c.getClass().getName().startsWith("org.spongepowered.")) return c;
        }
        return null;
    }
}
