// Host program: the game's class loader, a stand-in for Forge's transforming class loader, not a defect.
package host;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the game's classes (Minecraft, Forge and the other stand-ins, the mod, {@link Game}) itself,
 * from the class files its source loader sees, passing each through a {@link Transformer} (Mixin's,
 * when mixins are on). Everything else (the JDK, libraries, Mixin and ASM, the start's own API
 * classes) comes from the source loader, so one boot's game never shares state with another's.
 * {@link #mixin} makes the loader of one side's own Mixin, which the games of that side load over.
 */
public final class HostClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Turns a class file into the one defined (the bytes returned as they are when nothing applies). */
    @FunctionalInterface
    public interface Transformer {
        byte[] transform(String className, byte[] bytes);
    }

    /** Packages and classes shared with the source loader. */
    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
        "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "org.apache.logging.",
        "com.google.", "it.unimi.", "org.joml.", "io.netty.", "org.lwjgl.", "org.jetbrains.", "org.intellij.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "host.Start", "host.Session", "host.HostClassLoader", "host.MixinHost",
    };

    /** What the Mixin loader of a side holds itself: Mixin and the start's Mixin service. */
    private static final String[] MIXIN = {"org.spongepowered.", "host.MixinHost"};

    private final ClassLoader source;
    private final Transformer transformer;
    /** Null: every class but the shared ones is held here; else only classes under these prefixes. */
    private final String[] own;

    /** A game's class loader over {@code source}, passing its classes through {@code transformer} (none if null). */
    public HostClassLoader(ClassLoader source, Transformer transformer) {
        this("game", source, transformer, null);
    }

    private HostClassLoader(String name, ClassLoader source, Transformer transformer, String[] own) {
        super(name, source);
        this.source = source;
        this.transformer = transformer;
        this.own = own;
    }

    /**
     * A loader holding its own copy of Mixin (and of the start's Mixin service), so each side
     * (client or server) has its own Mixin in one JVM; the games of that side load over it.
     */
    public static HostClassLoader mixin(ClassLoader source) {
        return new HostClassLoader("mixin", source, null, MIXIN);
    }

    private boolean held(String name) {
        String[] prefixes = own != null ? own : SHARED;
        for (String p : prefixes) if (name.startsWith(p)) return own != null;
        return own == null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!held(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = read(name);
                if (bytes == null) return super.loadClass(name, resolve);
                if (transformer != null) bytes = transformer.transform(name, bytes);
                c = defineClass(name, bytes, 0, bytes.length, domain(name));
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Whether the classes pass through a transformer (Mixin's). */
    public boolean transforms() {
        return transformer != null;
    }

    private final java.util.Map<String, java.security.ProtectionDomain> domains = new java.util.concurrent.ConcurrentHashMap<>();

    /** The class's code source: the directory or jar its class file is in, as the source loader sees it. */
    private java.security.ProtectionDomain domain(String name) {
        String path = name.replace('.', '/') + ".class";
        java.net.URL url = source.getResource(path);
        if (url == null) return null;
        String u = url.toString();
        String location = u.startsWith("jar:") && u.contains("!/") ? u.substring(4, u.indexOf("!/"))
                : u.endsWith(path) ? u.substring(0, u.length() - path.length()) : u;
        return domains.computeIfAbsent(location, l -> {
            try {
                return new java.security.ProtectionDomain(
                        new java.security.CodeSource(new java.net.URL(l), (java.security.CodeSigner[]) null), null, this, null);
            } catch (java.net.MalformedURLException e) {
                return null;
            }
        });
    }

    /** The class of that name if this loader already defined it, else null. */
    public Class<?> loaded(String name) {
        return findLoadedClass(name);
    }

    /** The class file as the source loader holds it, untransformed; null if it has none. */
    public byte[] read(String name) {
        try (InputStream in = source.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
