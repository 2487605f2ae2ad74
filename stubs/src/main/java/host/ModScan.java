// Host program: finds the mod's classes as Forge's loader scans a mod file (a stand-in for the loader), not a defect.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads the class files of a package on the class path (directories and jars) with ASM, without
 * loading them, and keeps those annotated {@code @Mod} and {@code @Mod.EventBusSubscriber}, with
 * their attributes. Also reads {@code META-INF/mods.toml}: the mod ids and the mixin configs.
 */
public final class ModScan {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** A class annotated {@code @Mod(modid)}. */
    public record ModClass(String className, String modId) { }

    /**
     * A class annotated {@code @Mod.EventBusSubscriber}: its {@code modid} ("" when not given),
     * its bus ("FORGE" or "MOD") and its sides ("CLIENT", "DEDICATED_SERVER").
     */
    public record Subscriber(String className, String modId, String bus, List<String> dists) { }

    /** The classes found, in class-name order. */
    public final List<ModClass> mods = new ArrayList<>();
    public final List<Subscriber> subscribers = new ArrayList<>();
    /** Every class read, in name order. */
    public final List<String> classNames = new ArrayList<>();
    /** How many class files were read. */
    public int classes;

    private ModScan() { }

    /** Scans every class file under {@code pkg} (dotted, subpackages included) that {@code loader} sees. */
    public static ModScan scan(ClassLoader loader, String pkg) {
        ModScan out = new ModScan();
        String path = pkg.replace('.', '/');
        Map<String, byte[]> files = new LinkedHashMap<>();
        try {
            for (Enumeration<URL> e = loader.getResources(path); e.hasMoreElements();) {
                collect(e.nextElement(), path, files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : new TreeSet<>(files.keySet())) out.read(files.get(name));
        out.classes = files.size();
        return out;
    }

    private static void collect(URL url, String path, Map<String, byte[]> files) throws IOException {
        if ("file".equals(url.getProtocol())) {
            Path root;
            try {
                root = Paths.get(url.toURI());
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    String f = p.toString();
                    if (!f.endsWith(".class") || !Files.isRegularFile(p)) continue;
                    String rel = path + "/" + root.relativize(p).toString().replace('\\', '/');
                    files.putIfAbsent(rel, Files.readAllBytes(p));
                }
            }
        } else if ("jar".equals(url.getProtocol())) {
            JarURLConnection c = (JarURLConnection) url.openConnection();
            c.setUseCaches(false);
            try (JarFile jar = new JarFile(Paths.get(URI.create(c.getJarFileURL().toString())).toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String n = entry.getName();
                    if (!n.startsWith(path + "/") || !n.endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        files.putIfAbsent(n, in.readAllBytes());
                    }
                }
            }
        }
    }

    private void read(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        classNames.add(className);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (MOD.equals(desc)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) mods.add(new ModClass(className, String.valueOf(value)));
                        }
                    };
                }
                if (SUBSCRIBER.equals(desc)) {
                    String[] modId = {""};
                    String[] bus = {"FORGE"};
                    List<String> dists = new ArrayList<>();
                    boolean[] distsGiven = {false};
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) modId[0] = String.valueOf(value);
                        }

                        @Override
                        public void visitEnum(String name, String d, String value) {
                            if ("bus".equals(name)) bus[0] = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            distsGiven[0] = true;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String d, String value) {
                                    dists.add(value);
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            // The annotation's default: both sides.
                            List<String> sides = distsGiven[0] ? dists : List.of("CLIENT", "DEDICATED_SERVER");
                            subscribers.add(new Subscriber(className, modId[0], bus[0], List.copyOf(sides)));
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** The mod ids in {@code META-INF/mods.toml} files the loader sees ({@code modId="..."} lines). */
    public static List<String> modIds(ClassLoader loader) {
        return tomlValues(loader, "modId");
    }

    /** The mixin configs named in {@code META-INF/mods.toml} ({@code [[mixins]] config="..."}). */
    public static List<String> mixinConfigs(ClassLoader loader) {
        return tomlValues(loader, "config");
    }

    private static List<String> tomlValues(ClassLoader loader, String key) {
        List<String> out = new ArrayList<>();
        // Only a double-quoted value on one line, with the key first on its line, is matched here.
        // Forge reads mods.toml with a full TOML parser, so values it accepts, such as
        // single-quoted or multi-line strings or a key written in quotes, are not found by this
        // stub.
        Pattern line = Pattern.compile("^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"");
        try {
            for (Enumeration<URL> e = loader.getResources("META-INF/mods.toml"); e.hasMoreElements();) {
                try (InputStream in = e.nextElement().openStream()) {
                    String section = "";
                    for (String l : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                        String t = l.trim();
                        if (t.startsWith("[")) section = t;
                        Matcher m = line.matcher(l);
                        if (!m.find()) continue;
                        // modId belongs to [[mods]], config to [[mixins]].
                        if (key.equals("modId") && !section.equals("[[mods]]")) continue;
                        if (key.equals("config") && !section.equals("[[mixins]]")) continue;
                        if (!out.contains(m.group(1))) out.add(m.group(1));
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return out;
    }
}
