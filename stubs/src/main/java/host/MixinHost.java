// Host program: applies the mod's mixins with the real Mixin package, as Forge's loader does (a stand-in for the loader's Mixin service), not a defect.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * Starts Mixin once per side (this class and Mixin are loaded once per side, see
 * {@link HostClassLoader#mixin}) with {@link Service} as its host service, adds the mixin configs that
 * {@code META-INF/mods.toml} names, and hands out a transformer that runs each game class through
 * Mixin's. The game's class loader is the one of the latest boot of the side.
 *
 * <p>The configs' refmap applies: it maps the names in the mixins' annotations to the SRG names
 * the stand-in targets carry, as in the game Forge runs.
 */
public final class MixinHost {
    private static String side;
    private static List<String> configs = List.of();
    private static volatile ClassLoader gameLoader;
    private static volatile IMixinTransformer transformer;

    private MixinHost() { }

    /**
     * Makes {@code loader} the game's class loader and starts Mixin for the side (on its first boot);
     * the loader's classes then pass through {@link #transform}. The game's side must already be
     * set in the loader's FMLEnvironment: the config plugin reads it when Mixin starts.
     */
    public static synchronized void start(ClassLoader app, ClassLoader loader, boolean client, List<String> notes) {
        String want = client ? "CLIENT" : "SERVER";
        if (side != null && !side.equals(want)) {
            throw new IllegalStateException("this Mixin was started for the " + side + " side");
        }
        use(loader);
        if (side == null) start(app, want);
        notes.add("mixins applied for the " + side + " side: " + configs);
    }

    /** The class loader the game classes of the current boot come from. */
    static void use(ClassLoader loader) {
        gameLoader = loader;
    }

    private static void start(ClassLoader app, String want) {
        System.setProperty("mixin.service", Service.class.getName());
        side = want;
        try {
            installProperties();
            MixinBootstrap.init();
            configs = ModScan.mixinConfigs(app);
            for (String c : configs) Mixins.addConfiguration(c);
            // Into the default phase, where the configs are selected and mixins apply.
            Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            goTo.setAccessible(true);
            goTo.invoke(null, MixinEnvironment.Phase.INIT);
            goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            side = null;
            throw new IllegalStateException("cannot start Mixin", e);
        } catch (RuntimeException | Error e) {
            side = null;
            throw e;
        }
        if (transformer == null) throw new IllegalStateException("Mixin offered no transformer");
    }

    /**
     * Mixin finds its property service through META-INF/services; where the stand-ins' resources
     * are not on the class path, the service is handed to Mixin's service holder directly.
     */
    private static void installProperties() throws ReflectiveOperationException {
        Method get = MixinService.class.getDeclaredMethod("getInstance");
        get.setAccessible(true);
        Object holder = get.invoke(null);
        Field f = MixinService.class.getDeclaredField("propertyService");
        f.setAccessible(true);
        if (f.get(holder) == null && !listed()) f.set(holder, new Properties());
    }

    private static boolean listed() {
        try (InputStream in = MixinHost.class.getClassLoader()
                .getResourceAsStream("META-INF/services/" + IGlobalPropertyService.class.getName())) {
            return in != null && new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                    .contains(Properties.class.getName());
        } catch (IOException e) {
            return false;
        }
    }

    /** The transformer a game class loader of this side uses. */
    public static HostClassLoader.Transformer transformer() {
        return MixinHost::transform;
    }

    /** A game class through Mixin's transformer; as it is while Mixin has not started. */
    static byte[] transform(String name, byte[] bytes) {
        IMixinTransformer t = transformer;
        return t == null ? bytes : t.transformClassBytes(name, name, bytes);
    }

    private static ClassLoader game() {
        ClassLoader l = gameLoader;
        return l != null ? l : MixinHost.class.getClassLoader();
    }

    /** Mixin's host service: classes from the game's loader, class files and resources from the class path. */
    public static final class Service implements IMixinService, IClassProvider, IClassBytecodeProvider {
        private final ReEntranceLock lock = new ReEntranceLock(1);
        private final Map<String, ILogger> loggers = new ConcurrentHashMap<>();

        public Service() { }

        @Override public String getName() { return "EternalDefenseHost"; }
        @Override public boolean isValid() { return true; }
        @Override public void prepare() { }
        @Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.PREINIT; }

        /** Mixin offers its transformer factory here; the transformer is made at once. */
        @Override
        public void offer(IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
        }

        @Override public void init() { }
        @Override public void beginPhase() { }
        @Override public void checkEnv(Object bootSource) { }
        @Override public ReEntranceLock getReEntranceLock() { return lock; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
        }

        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

        @Override
        public InputStream getResourceAsStream(String name) {
            return MixinHost.class.getClassLoader().getResourceAsStream(name);
        }

        /** "CLIENT" or "SERVER": which of the config's side lists apply. */
        @Override public String getSideName() { return side; }
        @Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }
        @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }

        @Override
        public ILogger getLogger(String name) {
            return loggers.computeIfAbsent(name, LoggerAdapterConsole::new);
        }

        @Override public URL[] getClassPath() { return new URL[0]; }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return Class.forName(name, true, game());
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, game());
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, MixinHost.class.getClassLoader());
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }

        /** The class file as it is on the class path (no other transformers run here). */
        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
            // The runTransformers argument is ignored, so the node is always the class file as the
            // class path holds it, even when true is passed. Mixin's interface asks the provider
            // to run the other transformers in that case.
            String path = name.replace('.', '/') + ".class";
            try (InputStream in = MixinHost.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in.readAllBytes()).accept(node, readerFlags);
                return node;
            }
        }
    }

    /** Mixin's global properties, kept in memory. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        public Properties() { }

        private record Key(String name) implements IPropertyKey { }

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            if (value == null) values.remove(((Key) key).name());
            else values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            Object v = values.get(((Key) key).name());
            return v == null ? defaultValue : (T) v;
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object v = values.get(((Key) key).name());
            return v == null ? defaultValue : v.toString();
        }
    }
}
