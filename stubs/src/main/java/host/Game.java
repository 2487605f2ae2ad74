// Host program: a stand-in for the Forge loader, the game server and the client that loads and runs the mod, not a defect.
package host;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

/**
 * Loads the mod as Forge does and runs it on a server with one op player, optionally with a client
 * attached. {@link #boot} scans the mod's package, constructs the {@code @Mod} class on a fresh mod
 * bus, registers the {@code @Mod.EventBusSubscriber} classes, posts the registration and setup
 * events, starts the server and logs the player in; {@link #run} runs one console line.
 * Every boot expects fresh stand-in classes: {@link Start#boot} loads this class in a new class
 * loader each time.
 */
public final class Game implements Session {
    /** The package scanned for the mod's classes, as Forge scans the mod file. */
    public static final String MOD_PACKAGE = "dev.obdevel.beacon";
    /** The player's name. */
    public static final String PLAYER = "Dev";
    /**
     * Every tick is told it has time to spare; the server's own check turns false once the tick's
     * time budget is spent, which cuts optional work short.
     */
    private static final BooleanSupplier HAVE_TIME = () -> true;

    private final boolean client;
    private final List<String> bootLog = new ArrayList<>();
    private List<String> out = bootLog;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final IEventBus modBus = new EventBus();
    private String modId;
    private Class<?> modClass;
    private Object mod;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private Minecraft minecraft;
    private ClientPlayer localPlayer;
    /** The server menu the client's open menu follows; null when the client has none open. */
    private AbstractContainerMenu clientOf;
    /** The screen opened for that menu; null when none is registered for its type. */
    private Screen menuScreen;
    private int messagesShown;
    /** The player's permission level for commands (4: op). */
    private int permission = 4;
    private int clientMessagesShown;
    private List<String> screenShown = List.of();
    private boolean stopped;
    private final List<String> scannedClasses = new ArrayList<>();
    private final List<net.minecraftforge.client.gui.overlay.NamedGuiOverlay> overlays = new ArrayList<>();
    /** The key mappings registered by the mod, as the client's options keep them. */
    private final List<net.minecraft.client.KeyMapping> keyMappings = new ArrayList<>();

    /** The client's player: keeps what the client shows it in chat or the action bar. */
    static final class ClientPlayer extends LocalPlayer {
        final List<Component> messages = new ArrayList<>();

        ClientPlayer(ClientLevel level, com.mojang.authlib.GameProfile profile) {
            super(level, profile);
        }

        @Override
        public void m_213846_(Component message) {
            messages.add(message);
        }
    }

    private Game(boolean client) {
        this.client = client;
    }

    /** Boots the mod, the server and the player (and the client with {@code client}); notes go first in the boot log. */
    public static Game boot(boolean client, List<String> notes) {
        Game g = new Game(client);
        g.bootLog.addAll(notes);
        g.load();
        g.startServer();
        g.join();
        g.tick();
        g.flushMessages();
        return g;
    }

    // ------------------------------------------------------------------ loading the mod

    private void load() {
        ClassLoader loader = Game.class.getClassLoader();
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // The vanilla blocks, items and enchantments register their ids when their classes start.
        init(loader, "net.minecraft.world.level.block.Blocks");
        init(loader, "net.minecraft.world.item.Items");
        init(loader, "net.minecraft.world.entity.EntityType");
        init(loader, "net.minecraft.world.item.enchantment.Enchantments");
        init(loader, "net.minecraft.world.item.alchemy.Potions");
        // TaCZ's items register when its mod starts, before this mod's.
        init(loader, "com.tacz.guns.init.ModItems");
        // Create's materials, too.
        init(loader, "com.simibubi.create.AllItems");

        List<String> ids = ModScan.modIds(loader);
        ModScan scan = ModScan.scan(loader, MOD_PACKAGE);
        scannedClasses.addAll(scan.classNames);
        say("scanned " + scan.classes + " classes of " + MOD_PACKAGE + "; mods.toml names " + ids);
        if (scan.mods.isEmpty()) throw new IllegalStateException("no @Mod class in " + MOD_PACKAGE);
        // Only one @Mod class is constructed: the first whose id mods.toml names, else the first
        // scanned. Forge constructs a mod object for every mod the file declares.
        ModScan.ModClass found = scan.mods.stream().filter(m -> ids.isEmpty() || ids.contains(m.modId()))
                .findFirst().orElse(scan.mods.get(0));
        modId = found.modId();

        // The loading context: the mod's own bus, and its namespace for configs.
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
        FMLJavaModLoadingContext.set(context);
        ModLoadingContext.get().setActiveNamespace(modId);
        try {
            modClass = Class.forName(found.className(), true, loader);
            mod = construct(modClass, context);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("constructing " + found.className() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + found.className(), e);
        }
        say("constructed @Mod(\"" + modId + "\") " + found.className());

        // Automatic subscribers: after the mod is constructed, as Forge's mod container does.
        int registered = 0;
        int skipped = 0;
        for (ModScan.Subscriber s : scan.subscribers) {
            if (!s.modId().isEmpty() && !s.modId().equals(modId)) continue;
            if (!s.dists().contains(FMLEnvironment.dist.name())) {
                skipped++;
                continue;
            }
            IEventBus bus = "MOD".equals(s.bus()) ? modBus : MinecraftForge.EVENT_BUS;
            try {
                bus.register(Class.forName(s.className(), true, loader));
                registered++;
            } catch (Throwable t) {
                say("FAILED to register " + s.className() + " on the " + s.bus() + " bus: " + t);
                trace(t);
            }
        }
        say("registered " + registered + " @Mod.EventBusSubscriber classes"
                + (skipped > 0 ? " (skipped " + skipped + " for other sides)" : ""));

        // Registration events (the deferred registers made their entries when registered on the bus).
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        postMod(attributes);
        attributes.getMap().forEach(DefaultAttributes::put);
        say("entity attributes for " + attributes.getMap().size() + " types");
        postMod(new SpawnPlacementRegisterEvent());
        if (client) startClient();
        postMod(new FMLCommonSetupEvent());
        if (client) postMod(new FMLClientSetupEvent());
        checkRegistries();
    }

    private static void init(ClassLoader loader, String name) {
        try {
            Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forge 47's constructor: the no-argument one; a constructor taking the loading context also does. */
    private static Object construct(Class<?> c, FMLJavaModLoadingContext context) throws ReflectiveOperationException {
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (k.getParameterCount() == 0) {
                k.setAccessible(true);
                return k.newInstance();
            }
        }
        Constructor<?> k = c.getDeclaredConstructor(FMLJavaModLoadingContext.class);
        k.setAccessible(true);
        return k.newInstance(context);
    }

    /** The client: the game, its level and player, and the client registration events. */
    private void startClient() {
        minecraft = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel();
        minecraft.f_91073_ = clientLevel;
        // A menu button the client presses reaches the server's open menu of that id, as its packet does.
        minecraft.f_91072_.buttonSink = (containerId, buttonId) -> {
            AbstractContainerMenu menu = player.f_36096_;
            if (menu == null || menu.f_38840_ != containerId) return;
            menu.m_6366_(player, buttonId);
            menu.m_38946_();
        };
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        // TaCZ, loaded before this mod, registers its interact key too.
        keys.register(com.tacz.guns.client.input.InteractKey.INTERACT_KEY);
        postMod(keys);
        keyMappings.addAll(keys.getMappings());
        // Forge adds the registered mappings to the options' key mappings.
        List<net.minecraft.client.KeyMapping> all = new ArrayList<>(List.of(minecraft.f_91066_.f_92059_));
        all.addAll(keys.getMappings());
        minecraft.f_91066_.f_92059_ = all.toArray(new net.minecraft.client.KeyMapping[0]);
        // The model layers go into the game's model set, then the renderers are made from
        // their providers, as the client does when it loads its resources.
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        postMod(layers);
        layers.getLayers().forEach((layer, definition) -> minecraft.m_167973_().register(layer, definition.get()));
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        postMod(renderers);
        int made = 0;
        for (Map.Entry<EntityType<?>, net.minecraft.client.renderer.entity.EntityRendererProvider<?>> e
                : renderers.getEntityRenderers().entrySet()) {
            try {
                e.getValue().m_174009_(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(
                        minecraft.m_91290_(), minecraft.m_167973_()));
                made++;
            } catch (RuntimeException ex) {
                say("FAILED to make the renderer of " + EntityType.m_20613_(e.getKey()) + ": " + ex);
            }
        }
        for (Map.Entry<net.minecraft.world.level.block.entity.BlockEntityType<?>,
                net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> e
                : renderers.getBlockEntityRenderers().entrySet()) {
            try {
                e.getValue().m_173570_(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context(
                        minecraft.f_91062_));
                made++;
            } catch (RuntimeException ex) {
                say("FAILED to make the renderer of " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(e.getKey()) + ": " + ex);
            }
        }
        say("client: " + layers.getLayers().size() + " model layers, " + made + " renderers");
        postMod(new ModelEvent.RegisterAdditional());
        postMod(new RegisterColorHandlersEvent.Item());
        RegisterGuiOverlaysEvent overlayEvent = new RegisterGuiOverlaysEvent(modId);
        postMod(overlayEvent);
        overlays.addAll(overlayEvent.getOverlays());
        postMod(new EntityRenderersEvent.AddLayers(playerSkins(), minecraft.m_167973_()));
        // Each menu the server opens for the player: the client menu through the menu type's
        // factory, then the screen registered for the type.
        NetworkHooks.clientScreen = open -> openClient(open.player().f_36096_, open.createMenu(localPlayer.m_150109_()),
                open.title());
        say("client attached");
    }

    /** The player renderers of the two skins ("default" and "slim"), over a plain biped model. */
    private Map<String, net.minecraft.client.renderer.entity.EntityRenderer<? extends Player>> playerSkins() {
        Map<String, net.minecraft.client.renderer.entity.EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
        for (String skin : List.of("default", "slim")) {
            Map<String, net.minecraft.client.model.geom.ModelPart> parts = new LinkedHashMap<>();
            for (String part : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
                parts.put(part, new net.minecraft.client.model.geom.ModelPart(new ArrayList<>(), new LinkedHashMap<>()));
            }
            net.minecraft.client.model.geom.ModelPart root = new net.minecraft.client.model.geom.ModelPart(new ArrayList<>(), parts);
            skins.put(skin, new net.minecraft.client.renderer.entity.player.PlayerRenderer(
                    new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(minecraft.m_91290_(), minecraft.m_167973_()),
                    new net.minecraft.client.model.PlayerModel<>(root, "slim".equals(skin))));
        }
        return skins;
    }

    /** Posts on the mod bus; a subscriber's failure is printed with its trace and the boot goes on. */
    /**
     * The client's side of a menu the server opened: the client menu (already built) becomes the
     * local player's, follows the server menu's slots, carried stack and data through a
     * synchronizer, and the screen registered for its type opens.
     */
    private void openClient(AbstractContainerMenu serverMenu, AbstractContainerMenu clientMenu, Component title) {
        clientOf = serverMenu;
        menuScreen = null;
        localPlayer.f_36096_ = clientMenu;
        if (serverMenu != null && clientMenu != null && serverMenu != player.f_36095_) {
            serverMenu.m_150416_(new net.minecraft.world.inventory.ContainerSynchronizer() {
                @Override
                public void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack) {
                    clientMenu.m_182406_(slot, 0, stack);
                }

                @Override
                public void m_142529_(AbstractContainerMenu menu, ItemStack stack) {
                    clientMenu.m_142503_(stack);
                }

                @Override
                public void m_142145_(AbstractContainerMenu menu, int id, int value) {
                    clientMenu.m_7511_(id, value);
                }
            });
        }
        if (clientMenu == null) return;
        Screen screen = MenuScreens.open(clientMenu.m_6772_(), clientMenu, localPlayer.m_150109_(), title);
        menuScreen = screen;
        if (screen == null) say("no screen is registered for the menu " + ForgeRegistries.MENU_TYPES.getKey(clientMenu.m_6772_()));
    }

    /**
     * The server's open menu, as the server player's tick keeps it: closed when no longer valid,
     * else its changes sent. With a client: a menu the server opened without Forge's hook (the
     * player's openMenu) opens on the client through its type's factory; a menu the server closed
     * closes the client's screen; a container screen the client closed closes the server's menu.
     */
    private void syncMenus() {
        AbstractContainerMenu open = player.f_36096_;
        if (open != null && open != player.f_36095_) {
            if (!open.m_6875_(player)) {
                player.m_6915_();
                say("the server closed " + open.getClass().getSimpleName() + ": no longer valid for the player (too far?)");
            } else {
                open.m_38946_();
            }
        }
        if (!client) return;
        open = player.f_36096_;
        boolean serverOpen = open != null && open != player.f_36095_;
        Screen shown = minecraft.f_91080_;
        if (clientOf != null && !serverOpen) {
            // The server closed the menu.
            if (shown instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) minecraft.m_91152_(null);
            localPlayer.f_36096_ = localPlayer.f_36095_;
            clientOf = null;
        } else if (clientOf != null && clientOf == open && menuScreen != null && shown == null) {
            // The client closed the screen: it tells the server.
            localPlayer.f_36096_ = localPlayer.f_36095_;
            clientOf = null;
            player.m_6915_();
        } else if (serverOpen && open != clientOf && open.m_6772_() != null) {
            // Opened by the player's openMenu: the client builds the menu from its type alone, under the menu's name.
            openClient(open, open.m_6772_().m_39985_(open.f_38840_, localPlayer.m_150109_()), player.openedTitle);
        }
    }

    private void postMod(Event e) {
        try {
            modBus.post(e);
        } catch (RuntimeException ex) {
            failed(e, ex);
        }
    }

    /** Posts on the game bus; a subscriber's failure is printed with its trace and the boot goes on. */
    private boolean postReported(Event e) {
        try {
            return post(e);
        } catch (RuntimeException ex) {
            failed(e, ex);
            return false;
        }
    }

    private void failed(Event e, RuntimeException ex) {
        say("FAILED in a subscriber of " + e.getClass().getName().replaceAll("^.*\\.", "") + ": " + ex);
        trace(ex);
    }

    private static boolean post(Event e) {
        return MinecraftForge.EVENT_BUS.post(e);
    }

    /**
     * Gets every entry the {@code @Mod} class holds (deferred registers, registry objects, and maps
     * or lists of them) and counts the mod's entries in each Forge registry.
     */
    private List<String> checkRegistries() {
        List<String> failed = new ArrayList<>();
        java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        int resolved = 0;
        // The @Mod class's entries, and those of every other mod class loaded so far.
        List<Class<?>> holders = new ArrayList<>(List.of(modClass));
        if (Game.class.getClassLoader() instanceof HostClassLoader hl) {
            for (String name : scannedClasses) {
                Class<?> c = hl.loaded(name);
                if (c != null && c != modClass && holdsEntries(c)) holders.add(c);
            }
        }
        for (Class<?> holder : holders) for (Field f : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            Object v;
            try {
                f.setAccessible(true);
                v = f.get(null);
            } catch (Throwable t) {
                failed.add(holder.getName() + "." + f.getName() + ": " + t);
                continue;
            }
            List<Object> entries = new ArrayList<>();
            if (v instanceof DeferredRegister<?> d) entries.addAll(d.getEntries());
            else if (v instanceof RegistryObject<?>) entries.add(v);
            else if (v instanceof Map<?, ?> m) entries.addAll(m.values());
            else if (v instanceof Collection<?> c) entries.addAll(c);
            for (Object o : entries) {
                if (!(o instanceof RegistryObject<?> r) || !seen.add(r)) continue;
                try {
                    if (r.get() == null) failed.add(r.getId() + ": null");
                    else resolved++;
                } catch (Throwable t) {
                    failed.add(r.getId() + ": " + t);
                }
            }
        }
        StringBuilder counts = new StringBuilder();
        for (Field f : ForgeRegistries.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !IForgeRegistry.class.isAssignableFrom(f.getType())) continue;
            try {
                IForgeRegistry<?> r = (IForgeRegistry<?>) f.get(null);
                long n = r.getKeys().stream().filter(k -> k.m_135827_().startsWith(modId)).count();
                if (n > 0) counts.append(counts.length() == 0 ? "" : ", ").append(f.getName().toLowerCase(Locale.ROOT)).append(' ').append(n);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // a registry that cannot be read is not counted
            }
        }
        say("registry entries: " + resolved + " resolved, " + failed.size() + " failed (" + counts + ")");
        for (String s : failed) say("  unresolved " + s);
        return failed;
    }

    /** Whether the class declares a static deferred register or registry object (read without starting the class). */
    private static boolean holdsEntries(Class<?> c) {
        try {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (DeferredRegister.class.isAssignableFrom(f.getType())
                        || RegistryObject.class.isAssignableFrom(f.getType()))) return true;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    // ------------------------------------------------------------------ the server and the player

    /** Every {@code data/<namespace>/recipes/**.json} on the class path, by recipe id, as a data pack reload reads them. */
    private static Map<ResourceLocation, com.google.gson.JsonElement> recipeJson() {
        Map<ResourceLocation, com.google.gson.JsonElement> out = new LinkedHashMap<>();
        try {
            var roots = Game.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                var url = roots.nextElement();
                if (!"file".equals(url.getProtocol())) continue;
                java.nio.file.Path data = java.nio.file.Path.of(url.toURI());
                try (var files = java.nio.file.Files.walk(data)) {
                    for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                        java.nio.file.Path rel = data.relativize(file);
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("recipes")
                                || !file.toString().endsWith(".json")) continue;
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                        out.put(new ResourceLocation(rel.getName(0).toString(), path.substring(0, path.length() - 5)),
                                com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("recipes: " + e, e);
        }
        return out;
    }

    private void startServer() {
        server = new MinecraftServer();
        level = server.m_129783_();
        net.minecraftforge.server.ServerLifecycleHooks.setCurrentServer(server);
        // The data packs load before the server starts: the recipes are the ones on the class path.
        Map<ResourceLocation, com.google.gson.JsonElement> recipes = recipeJson();
        server.m_129894_().load(recipes);
        say("recipes loaded: " + recipes.size());
        // TaCZ reads its gun packs as the server starts: the ones on the class path.
        say("gun packs loaded: " + com.tacz.guns.resource.CommonGunPackLoader.loadGuns(Game.class.getClassLoader()) + " guns");
        postReported(new ServerAboutToStartEvent(server));
        for (ServerLevel l : server.m_129785_()) postReported(new LevelEvent.Load(l));
        vanillaCommands();
        postReported(new RegisterCommandsEvent(dispatcher));
        postReported(new ServerStartingEvent(server));
        postReported(new ServerStartedEvent(server));
        say("server started; commands: " + dispatcher.getUsableCommands(source(null)));
    }

    /**
     * The few vanilla commands the mod's messages point to, registered before the mods' as the
     * server does: {@code /time set <ticks>}, {@code /time add <ticks>}, {@code /time query daytime}.
     */
    private void vanillaCommands() {
        com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> time = net.minecraft.commands.Commands.m_82127_("time");
        time.requires(s -> s.m_6761_(2));
        // Only whole ticks are read. The game's /time set and add also take the units d, s and t,
        // and set also takes day, noon, night and midnight.
        time.then(net.minecraft.commands.Commands.m_82127_("set").then(net.minecraft.commands.Commands
                .m_82129_("time", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "time"), false))));
        time.then(net.minecraft.commands.Commands.m_82127_("add").then(net.minecraft.commands.Commands
                .m_82129_("time", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "time"), true))));
        time.then(net.minecraft.commands.Commands.m_82127_("query").then(net.minecraft.commands.Commands.m_82127_("daytime").executes(c -> {
            long t = level.m_46468_() % 24000L;
            c.getSource().m_288197_(() -> Component.m_237113_("The time is " + t), false);
            return (int) t;
        })));
        dispatcher.register(time);
    }

    private int setTime(CommandSourceStack source, int ticks, boolean add) {
        long now = 0;
        for (ServerLevel l : server.m_129785_()) {
            now = add ? l.m_46468_() + ticks : ticks;
            l.m_8615_(now);
        }
        long shown = now;
        source.m_288197_(() -> Component.m_237113_("Set the time to " + shown), true);
        return (int) (now % 24000L);
    }

    /** The op player joins: connection, level, login events; with a client, its local player too. */
    private void join() {
        player = new ServerPlayer(level, PLAYER);
        // The spawn: on the overworld's sea level, at the world's middle.
        player.m_7678_(0.5, level.m_5736_() + 1, 0.5, 0f, 0f);
        player.f_8906_ = new ServerGamePacketListenerImpl(server, null, player);
        try {
            level.m_7967_(player);
        } catch (RuntimeException ex) {
            failed(new EntityJoinLevelEvent(player, level), ex);
        }
        // Messages from the server reach the attached client only; the client's messages come from this player.
        SimpleChannel.clientSender = () -> player;
        SimpleChannel.clientReceiver = p -> client && p == player;
        if (client) {
            localPlayer = new ClientPlayer(minecraft.f_91073_, player.m_36316_());
            minecraft.f_91074_ = localPlayer;
            minecraft.f_91073_.m_7967_(localPlayer);
            syncClient();
        }
        postReported(new PlayerEvent.PlayerLoggedInEvent(player));
        postReported(new OnDatapackSyncEvent(server.m_6846_(), player));
        if (client) postReported(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
        say("player " + PLAYER + " joined at " + player.m_20182_() + " (op, permission level 4)");
    }

    /** The player's command source: op level 4, at the player. */
    private CommandSourceStack source(ServerPlayer p) {
        if (p == null) {
            return new CommandSourceStack(null, Vec3.f_82478_, level, 4, server, "Server", Component.m_237113_("Server"));
        }
        return new CommandSourceStack(p, p.m_20182_(), p.m_284548_(), permission, server, p.m_36316_().getName(), p.m_5446_());
    }

    /**
     * One server tick as Forge runs it: ServerTickEvent, LevelTickEvent and PlayerTickEvent START,
     * the living entities' LivingTickEvent, the server's tick (levels, block entities, entities),
     * then the END events; with a client, a client tick (ClientTickEvent and the screen's tick).
     */
    /** Chunks loaded around a player, each way. */
    private static final int VIEW = 2;

    private void tick() {
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, HAVE_TIME, server));
        List<ServerLevel> levels = new ArrayList<>();
        server.m_129785_().forEach(levels::add);
        for (ServerLevel l : levels) post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, l, HAVE_TIME));
        for (ServerPlayer p : server.m_6846_().m_11314_()) post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
        // The chunks around each player load, as the server's chunk map loads them.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // The shift floors, so block x -1 is in chunk -1 and x 15 is in chunk 0. VIEW 2 loads
            // 5 by 5 chunks, whatever the game's view distance is set to.
            int cx = p.m_20183_().m_123341_() >> 4, cz = p.m_20183_().m_123343_() >> 4;
            for (int dx = -VIEW; dx <= VIEW; dx++) for (int dz = -VIEW; dz <= VIEW; dz++) {
                p.m_284548_().m_7726_().m_7131_(cx + dx, cz + dz);
            }
        }
        for (ServerLevel l : levels) {
            // All LivingTickEvents go out in one pass before the server's tick, and a cancelled
            // one changes nothing. In Forge the event opens each entity's own tick, and cancelling
            // it skips that tick.
            for (LivingEntity e : l.m_6443_(LivingEntity.class, everywhere(), x -> true)) post(new LivingEvent.LivingTickEvent(e));
        }
        server.m_5705_(HAVE_TIME);
        syncMenus();
        for (ServerPlayer p : server.m_6846_().m_11314_()) post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        for (ServerLevel l : levels) post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, l, HAVE_TIME));
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, HAVE_TIME, server));
        if (client) {
            // The client's tick: its screen, then its level (the local player among its
            // entities), between the client tick events.
            syncClient();
            ClientLevel cl = minecraft.f_91073_;
            post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
            post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, cl, HAVE_TIME));
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, localPlayer));
            cl.tick();
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, localPlayer));
            post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, cl, HAVE_TIME));
            post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            syncClient();
        }
    }

    private static net.minecraft.world.phys.AABB everywhere() {
        // Lookups reach x and z within ±3.0E7 and y within ±2048, so every verb that searches the
        // level misses an entity outside that box.
        double r = 3.0E7;
        return new net.minecraft.world.phys.AABB(-r, -2048, -r, r, 2048, r);
    }

    /** The client's player stands where the server's player stands and holds copies of its inventory, as the server sends them. */
    private void syncClient() {
        if (localPlayer == null) return;
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        Inventory from = player.m_150109_();
        Inventory to = localPlayer.m_150109_();
        // The client gets copies, so a change it makes to its own stacks never reaches the server
        // and is overwritten at the next sync.
        for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
        to.f_35977_ = from.f_35977_;
    }

    // ------------------------------------------------------------------ the console

    @Override
    public synchronized List<String> run(String line) {
        List<String> printed = new ArrayList<>();
        out = printed;
        try {
            String l = line.strip();
            if (!l.isEmpty() && !stopped) {
                try {
                    execute(l);
                } catch (Usage u) {
                    say(u.getMessage());
                } catch (Throwable t) {
                    say("error: " + t);
                    trace(t);
                }
                syncMenus();
                if (client) syncClient();
                flushMessages();
                if (client) flushScreen(false);
            }
        } finally {
            out = bootLog;
        }
        return printed;
    }

    /** A console line that could not be read. */
    private static final class Usage extends RuntimeException {
        Usage(String message) {
            super(message);
        }
    }

    private void execute(String l) throws CommandSyntaxException {
        if (l.startsWith("/")) {
            command(l.substring(1));
            return;
        }
        String[] a = l.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "give" -> give(arg(a, 1, "give <item id> [count]"), a.length > 2 ? integer(a[2]) : 1);
            case "name" -> {
                player.m_21205_().m_41714_(Component.m_237113_(l.substring(a[0].length()).strip()));
                say("named " + describe(player.m_21205_()) + " \"" + player.m_21205_().m_41786_().getString() + "\"");
            }
            case "select" -> select(integer(arg(a, 1, "select <hotbar slot 0-8>")));
            case "inv" -> inventory();
            case "use" -> {
                if (a.length == 1) say("use: " + use());
                else say("use: " + use(pos(a, 1), a.length > 4 ? face(a[4]) : Direction.UP));
            }
            case "useblock" -> say("useblock: " + useBlock(pos(a, 1)));
            case "button" -> button(integer(arg(a, 1, "button <id>")));
            case "slot" -> slot(integer(arg(a, 1, "slot <index> [shift|right]")), a.length > 2 && "shift".equalsIgnoreCase(a[2]),
                    a.length > 2 && "right".equalsIgnoreCase(a[2]));
            case "key" -> key(arg(a, 1, "key <key mapping name>"));
            case "tooltip" -> tooltip();
            case "sneak" -> {
                player.m_20260_(a.length > 1 ? "on".equalsIgnoreCase(a[1]) : !player.m_6144_());
                if (localPlayer != null) localPlayer.m_20260_(player.m_6144_());
                say("sneaking: " + player.m_6144_());
            }
            case "shift" -> shiftClick(integer(arg(a, 1, "shift <menu slot>")));
            case "effect" -> effect(a);
            case "hunger" -> {
                player.m_36324_().m_38705_(integer(arg(a, 1, "hunger <food level 0-20>")));
                player.m_36324_().m_38717_(0f);
                say("food " + player.m_36324_().m_38702_() + ", saturation 0");
            }
            case "break" -> breakBlock(pos(a, 1));
            case "hurt" -> hurt((float) dbl(arg(a, 1, "hurt <amount> [mob id]")), a.length > 2 ? a[2] : null);
            case "hit" -> hit(arg(a, 1, "hit <mob id> [amount] [part]"), a.length > 2 ? (float) dbl(a[2]) : 1f,
                    a.length > 3 ? integer(a[3]) : -1);
            case "useentity" -> say("useentity: " + useEntity(arg(a, 1, "useentity <entity id>")));
            case "shoot" -> shoot(new Vec3(dbl(arg(a, 1, "shoot x y z")), dbl(arg(a, 2, "shoot x y z")), dbl(arg(a, 3, "shoot x y z"))));
            case "tp" -> {
                player.f_8906_.m_9774_(dbl(arg(a, 1, "tp x y z")), dbl(arg(a, 2, "tp x y z")), dbl(arg(a, 3, "tp x y z")),
                        player.m_146908_(), player.m_146909_());
                syncClient();
                say("at " + player.m_20182_());
            }
            case "ride" -> ride(dbl(arg(a, 1, "ride x y z")), dbl(arg(a, 2, "ride x y z")), dbl(arg(a, 3, "ride x y z")));
            case "summon" -> summon(arg(a, 1, "summon <entity id> [x y z [nbt]]"), a.length > 2 ? pos(a, 2) : player.m_20183_(),
                    a.length > 5 ? l.substring(l.indexOf('{')).strip() : null);
            case "kill" -> kill(arg(a, 1, "kill <entity id|all>"));
            case "spawn" -> spawn(arg(a, 1, "spawn <mob id> x y z"), pos(a, 2));
            case "strike" -> strike(arg(a, 1, "strike <mob id|all> [rounds]"), a.length > 2 ? integer(a[2]) : 1);
            case "setblock" -> setBlock(pos(a, 1), arg(a, 4, "setblock x y z <block id>"));
            case "block" -> {
                BlockPos p = pos(a, 1);
                say(xyz(p) + ": " + describe(level.m_8055_(p))
                        + (level.m_7702_(p) != null ? " with " + level.m_7702_(p).getClass().getSimpleName() : ""));
            }
            case "tick" -> {
                int n = a.length > 1 ? integer(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
                say("ticked " + n + " (server tick " + server.m_129921_() + ")");
            }
            case "press" -> press(l.substring(a[0].length()).strip());
            case "type" -> {
                Screen s = shown();
                for (char c : l.substring(a[0].length()).strip().toCharArray()) s.m_5534_(c, 0);
                say("typed '" + l.substring(a[0].length()).strip() + "'");
            }
            case "click" -> click(dbl(arg(a, 1, "click x y")), dbl(arg(a, 2, "click x y")));
            case "window" -> window(integer(arg(a, 1, "window <width> <height>")), integer(arg(a, 2, "window <width> <height>")));
            case "close" -> close();
            case "screen" -> {
                if (!client) say("no client attached (start with --client)");
                else flushScreen(true);
            }
            case "hud" -> hud();
            case "frame" -> frame(a.length > 1 ? pos(a, 1) : null);
            case "look" -> look(pos(a, 1));
            case "mobs" -> mobs();
            case "belt" -> belt(pos(a, 1));
            case "hopper" -> hopper(pos(a, 1), a.length > 4 && "in".equals(a[4]));
            case "spin" -> spin(pos(a, 1), dbl(arg(a, 4, "spin x y z <rpm>")));
            case "check" -> checkRegistries();
            case "op" -> {
                permission = integer(arg(a, 1, "op <permission level 0-4>"));
                say("the player's permission level is " + permission);
            }
            case "mixins" -> auditMixins();
            case "recipe" -> recipe(new ResourceLocation(arg(a, 1, "recipe <id>")));
            case "quit", "stop", "exit" -> quit();
            case "help" -> help();
            default -> throw new Usage("unknown verb '" + a[0] + "' (help lists them)");
        }
    }

    private void help() {
        say("/<command>               run a command as the player (op); the server adds /time set|add|query");
        say("give <item id> [count]   put items into the inventory (held if they land in the hotbar)");
        say("select <0-8>             hold a hotbar slot;  inv  lists the inventory");
        say("name <text>              name the held stack, as an anvil does");
        say("use [x y z [face]]       use the held item on a block face, or in the air");
        say("useblock x y z           use a block with the hand;  break x y z  break a block");
        say("button <id>              press a button of the open menu (server side)");
        say("slot <index> [shift|right] click (shift- or right-click) a slot of the open menu (server side)");
        say("shift <slot>             shift-click a slot of the open menu;  sneak [on|off]  sneaks");
        say("key <name>               (with --client) press a key mapping;  tooltip  the held item's tooltip");
        say("hunger <0-20>            set the player's food level (saturation 0); inv shows it");
        say("effect [give <id> <ticks> [amplifier] | clear <id>]  another mod gives the player an effect or removes one; lists its effects");
        say("ride x y z               ride the nearest minecart (getting in first) to x y z, a block a tick");
        say("tp x y z | summon <id> [x y z [{nbt}]] | kill <id|all> | setblock x y z <id>[name=value,...] | block x y z");
        say("spawn <mob id> x y z     a natural spawn there, as the level's spawner makes one");
        say("strike <id|all> [n]      n rounds: each such mob with a target strikes it, then a tick (the stand-in moves no mob into reach)");
        say("hurt <amount> [mob id]   the player is hurt (by the nearest such mob); dead, it respawns");
        say("hit <mob id> [amount] [part]  the player strikes the nearest such mob (or that hitbox part of it);  useentity <id>  right-clicks the nearest such entity");
        say("shoot x y z              fire the held gun at the point through TaCZ's gun operator (an empty one reloads); tick to let the bullet fly");
        say("tick [n]                 run n server ticks;  check  resolves the registry entries");
        say("op <0-4>                 the player's permission level for commands (4 at the start)");
        say("press <label> | click x y | window w h | close | screen   (with --client) work the shown screen");
        say("type <text>              (with --client) type the text into the shown screen, a character at a time");
        say("hud                      (with --client) the text the HUD overlays draw");
        say("frame [x y z]            (with --client) render one frame aimed at a block: camera, level stages, hands");
        say("look x y z               (with --client) the client gets that block from the server and looks at it");
        say("spin x y z <rpm>         turn the kinetic block there, as a Create motor driving it does");
        say("belt x y z               a Create belt ending at the block there hands it the held stack");
        say("hopper x y z [in]        a hopper under the block pulls one item to the player; with in, one feeding it offers the held stack");
        say("mobs                     the living entities other than players, with their place and health");
        say("recipe <id>              the loaded JSON of a recipe (after the data load's rewrites), and what the held recipe makes");
        say("mixins                   load every mixin target now (Mixin's audit), so each mixin applies or fails");
        say("quit");
    }

    private void command(String line) {
        CommandSourceStack source = source(player);
        try {
            int r = dispatcher.execute(line, source);
            if (source.getMessages().isEmpty()) say("(command returned " + r + ")");
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            say("error: " + e);
            trace(e);
        }
    }

    private void give(String id, int count) {
        // An id may carry string tags, as /give does: minecraft:potion{Potion:"minecraft:healing"}.
        String tags = id.indexOf('{') < 0 ? "" : id.substring(id.indexOf('{') + 1, id.lastIndexOf('}'));
        if (!tags.isEmpty()) id = id.substring(0, id.indexOf('{'));
        Item item = Items.byId(id);
        if (item == null || item == Items.f_41852_) throw new Usage("unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        for (String pair : tags.isEmpty() ? new String[0] : tags.split(",")) {
            String[] kv = pair.split(":", 2);
            if (kv.length < 2) throw new Usage("not a tag: " + pair);
            // Every value becomes a string with its quotes dropped, so {Damage:5} stores the
            // string "5", and a value holding a comma is split apart. The game's /give reads the
            // full text form, with typed numbers and nesting.
            stack.m_41784_().m_128359_(kv[0].strip(), kv[1].strip().replace("\"", ""));
        }
        Inventory inv = player.m_150109_();
        if (!inv.m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
            say("inventory full: dropped " + stack.m_41613_() + " " + id);
        }
        // What lands in the hotbar is picked up into the hand, as picking a block does.
        if (!inv.m_8020_(inv.f_35977_).m_150930_(item)) {
            for (int i = 0; i < 9; i++) {
                if (inv.m_8020_(i).m_150930_(item)) {
                    inv.f_35977_ = i;
                    break;
                }
            }
        }
        say("gave " + count + " " + Items.idOf(item) + "; holding " + describe(player.m_21205_()));
    }

    private void select(int slot) {
        if (slot < 0 || slot > 8) throw new Usage("select <hotbar slot 0-8>");
        player.m_150109_().f_35977_ = slot;
        say("holding " + describe(player.m_21205_()));
    }

    private void inventory() {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_()) say((i == inv.f_35977_ ? "*" : " ") + i + ": " + describe(s));
        }
        say("open menu: " + (player.f_36096_ == player.f_36095_ ? "none" : player.f_36096_.getClass().getSimpleName()));
        say("food " + player.m_36324_().m_38702_() + ", saturation " + player.m_36324_().m_38722_());
        say("health " + player.m_21223_() + "/" + player.m_21233_() + effects(player));
    }

    /**
     * Stands for another mod (or the game's /effect) giving the player an effect or removing one,
     * through the living entity's own add and remove; then lists the player's effects with their
     * amplifier and ticks left.
     */
    private void effect(String[] a) {
        String usage = "effect [give <id> <ticks> [amplifier] | clear <id>]";
        if (a.length > 1) {
            net.minecraft.world.effect.MobEffect m = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(arg(a, 2, usage)));
            if (m == null) throw new Usage("no effect " + a[2]);
            switch (a[1]) {
                case "give" -> say("given: " + player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(m,
                        integer(arg(a, 3, usage)), a.length > 4 ? integer(a[4]) : 0)));
                case "clear" -> say("cleared: " + player.m_21195_(m));
                default -> throw new Usage(usage);
            }
        }
        List<String> shown = new ArrayList<>();
        for (net.minecraft.world.effect.MobEffect m : ForgeRegistries.MOB_EFFECTS.getValues()) {
            if (player.m_21023_(m)) shown.add(String.valueOf(player.m_21124_(m)));
        }
        say(shown.isEmpty() ? "no effects" : "effects: " + String.join("; ", shown));
    }

    /** A loaded recipe's JSON, then what the recipe manager holds under that id makes, or that it holds none. */
    private void recipe(ResourceLocation id) {
        say(String.valueOf(server.m_129894_().json(id)));
        ItemStack out = null;
        for (var r : server.m_129894_().m_44051_()) if (r.m_6423_().equals(id)) out = r.m_8043_(net.minecraft.core.RegistryAccess.f_243945_);
        say(out == null ? "held: none" : "held: makes " + describe(out) + (out.m_41783_() == null ? "" : " " + out.m_41783_()));
    }

    /** A press of the client's key mapping of that name (its translation key, or the end of it), then one tick. */
    private void key(String name) {
        if (!client) throw new Usage("no client attached (start with --client)");
        net.minecraft.client.KeyMapping key = null;
        for (net.minecraft.client.KeyMapping k : keyMappings) {
            if (k.m_90860_().equals(name) || k.m_90860_().endsWith("." + name)) key = k;
        }
        if (key == null) {
            List<String> names = new ArrayList<>();
            for (net.minecraft.client.KeyMapping k : keyMappings) names.add(k.m_90860_());
            throw new Usage("no key mapping " + name + "; keys: " + names);
        }
        // The messages the mod's channel delivers to the server during the press are told after it.
        SimpleChannel channel = net.minecraftforge.network.NetworkRegistry.getChannel(new ResourceLocation(modId, "main"));
        List<SimpleChannel.Sent> before = channel == null ? List.of() : channel.getSent();
        // The key goes down and up, and Forge's input event follows each (action 1 press, 0 release).
        key.m_7249_(true);
        input(key.getKey(), 1);
        key.m_7249_(false);
        input(key.getKey(), 0);
        tick();
        say("pressed key " + key.m_90860_());
        if (channel == null) return;
        List<SimpleChannel.Sent> after = channel.getSent();
        int from = 0;
        for (int i = after.size() - 1; i >= 0 && !before.isEmpty(); i--) {
            if (after.get(i) == before.get(before.size() - 1)) { from = i + 1; break; }
        }
        for (SimpleChannel.Sent m : after.subList(from, after.size())) {
            if (m.direction().isServerbound()) say("to the server: " + m.message());
        }
    }

    /** Forge's input event for a key or mouse button changing, as the keyboard and mouse handlers post it. */
    private static void input(com.mojang.blaze3d.platform.InputConstants.Key key, int action) {
        if (key.m_84868_() == com.mojang.blaze3d.platform.InputConstants.Type.MOUSE)
            post(new net.minecraftforge.client.event.InputEvent.MouseButton.Pre(key.m_84873_(), action, 0));
        else if (key.m_84868_() == com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM)
            post(new net.minecraftforge.client.event.InputEvent.Key(key.m_84873_(), 0, action, 0));
    }

    /** The held item's tooltip as the client shows it. */
    private void tooltip() {
        if (!client) throw new Usage("no client attached (start with --client)");
        ItemStack held = localPlayer.m_21205_();
        if (held.m_41619_()) throw new Usage("nothing held");
        List<Component> lines = new ArrayList<>();
        held.m_41720_().m_7373_(held, minecraft.f_91073_, lines, net.minecraft.world.item.TooltipFlag.f_256752_);
        say("[tooltip] " + Items.idOf(held.m_41720_()));
        for (Component c : lines) say("  | " + c.getString());
    }

    /**
     * Using the held item on a block face, as a click does: with a client, the client's side
     * first (its level and player), then the server's; if the click was not taken (PASS on the
     * client, or on the server without a client), the item is then used in the air on both sides.
     */
    private String use(BlockPos pos, Direction face) {
        InteractionResult onClient = null;
        if (client) {
            syncClient();
            onClient = useOn(minecraft.f_91073_, localPlayer, pos, face);
        }
        InteractionResult onServer = useOn(level, player, pos, face);
        String said = "server " + onServer + (client ? ", client " + onClient : "");
        if ((client ? onClient : onServer) != InteractionResult.PASS) return said;
        return said + "; then in the air: " + use();
    }

    /** Using the held item in the air: with a client, its side first, then the server's. */
    private String use() {
        InteractionResult onClient = null;
        if (client) {
            syncClient();
            onClient = useItem(minecraft.f_91073_, localPlayer);
        }
        InteractionResult onServer = useItem(level, player);
        return "server " + onServer + (client ? ", client " + onClient : "");
    }

    /**
     * One side's handling of a click on a block face: Forge's RightClickBlock, then the block's
     * use (unless the player sneaks with an item in hand), then the held item's useOn.
     */
    private static InteractionResult useOn(net.minecraft.world.level.Level lvl, Player p, BlockPos pos, Direction face) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = p.m_21120_(hand);
        // The hit is the middle of the face: block 0 64 0 clicked on UP is hit at 0.5 65.0 0.5. A
        // real click's point can lie anywhere on the face.
        Vec3 at = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5, pos.m_123342_() + 0.5 + face.m_122430_() * 0.5,
                pos.m_123343_() + 0.5 + face.m_122431_() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, hand, pos, hit);
        if (post(event)) return event.getCancellationResult();
        BlockState state = lvl.m_8055_(pos);
        // Items are not asked doesSneakBypassUse, so a sneaking player with anything in hand never
        // reaches the block's use. Forge lets items that allow it pass such a click on to the
        // block.
        boolean bypass = p.m_6144_() && (!p.m_21205_().m_41619_() || !p.m_21206_().m_41619_());
        if (event.getUseBlock() == Event.Result.ALLOW || (event.getUseBlock() != Event.Result.DENY && !bypass)) {
            InteractionResult r = state.m_60734_().m_6227_(state, lvl, pos, p, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (!stack.m_41619_() && event.getUseItem() != Event.Result.DENY) {
            return stack.m_41720_().m_6225_(new UseOnContext(lvl, p, hand, stack, hit));
        }
        return InteractionResult.PASS;
    }

    /** One side's use of the held item in the air: Forge's RightClickItem, then the item's use. */
    private static InteractionResult useItem(net.minecraft.world.level.Level lvl, Player p) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = p.m_21120_(hand);
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(p, hand);
        if (post(event)) return event.getCancellationResult();
        if (stack.m_41619_()) return InteractionResult.PASS;
        // No item cooldown is checked, so an item on cooldown is still used. The game returns PASS
        // for such an item before its use runs.
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(lvl, p, hand);
        ItemStack now = r.m_19095_();
        if (now != stack) p.m_8061_(EquipmentSlot.MAINHAND, now == null ? ItemStack.f_41583_ : now);
        return r.m_19089_();
    }

    /** Using a block with the hand: RightClickBlock, then the block's use. */
    private InteractionResult useBlock(BlockPos pos) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5),
                Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (post(event)) return event.getCancellationResult();
        if (event.getUseBlock() == Event.Result.DENY) return InteractionResult.PASS;
        BlockState state = level.m_8055_(pos);
        return state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
    }

    /** A shift-click on a slot of the open menu (server side): its quick move. */
    private void shiftClick(int index) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null || menu == player.f_36095_) throw new Usage("no menu is open");
        if (index < 0 || index >= menu.f_38839_.size()) throw new Usage("no slot " + index + " in " + menu.getClass().getSimpleName());
        ItemStack moved = menu.m_7648_(player, index);
        menu.m_38946_();
        say("shift " + index + ": moved " + describe(moved) + " in " + menu.getClass().getSimpleName());
    }

    private void button(int id) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null || menu == player.f_36095_) throw new Usage("no menu is open");
        boolean taken = menu.m_6366_(player, id);
        menu.m_38946_();
        say("button " + id + (taken ? " pressed" : " not taken") + " by " + menu.getClass().getSimpleName());
    }

    /** Clicking a slot of the open menu (server side): a left click, or a shift-click with {@code shift}. */
    private void slot(int index, boolean shift, boolean right) {
        AbstractContainerMenu menu = player.f_36096_;
        if (menu == null || menu == player.f_36095_) throw new Usage("no menu is open");
        menu.m_150399_(index, right ? 1 : 0, shift ? net.minecraft.world.inventory.ClickType.QUICK_MOVE
                : net.minecraft.world.inventory.ClickType.PICKUP, player);
        menu.m_38946_();
        say("slot " + index + ": " + (index >= 0 && index < menu.f_38839_.size() ? describe(menu.m_38853_(index).m_7993_()) : "none")
                + "; carried " + describe(menu.m_142621_()));
    }

    /**
     * Breaking a block as a survival player finishes it: none for a block of negative hardness;
     * else Forge's BreakEvent, then the block's removal by the player (its playerWillDestroy and
     * the level's removal).
     */
    private void breakBlock(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) throw new Usage("nothing to break at " + xyz(pos));
        // A survival player never finishes breaking a block of negative hardness.
        if (!player.m_7500_() && state.m_60800_(level, pos) < 0) {
            say("unbreakable: " + describe(state));
            return;
        }
        if (post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            say("break cancelled; still " + describe(level.m_8055_(pos)));
            return;
        }
        // willHarvest is always true and playerDestroy never follows, so nothing drops and the
        // tool takes no wear. The game asks whether the player can harvest the block and, if so,
        // drops through playerDestroy.
        boolean removed = state.m_60734_().onDestroyedByPlayer(state, level, pos, player, true, level.m_6425_(pos));
        say((removed ? "broke " : "did not break ") + describe(state) + "; now " + describe(level.m_8055_(pos)));
    }

    /** The game's summon command: the entity, with its saved form merged with {@code nbt} (text form) when given, at the spot. */
    private void summon(String id, BlockPos at, String nbt) {
        EntityType<?> type = EntityType.m_20632_(id.indexOf(':') < 0 ? "minecraft:" + id : id).orElse(null);
        if (type == null) throw new Usage("unknown entity " + id);
        Entity e = type.m_20615_(level);
        if (e == null) throw new Usage("the type " + id + " made no entity");
        if (nbt != null) {
            int[] cursor = {0};
            Tag read = snbt(nbt, cursor);
            if (!(read instanceof CompoundTag extra) || cursor[0] != nbt.length()) throw new Usage("bad nbt " + nbt);
            e.m_20258_(e.m_20240_(new CompoundTag()).m_128391_(extra));
        }
        // No finalizeSpawn runs here. The game's summon runs it, as COMMAND, on a mob summoned
        // without NBT.
        e.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0f, 0f);
        if (!level.m_7967_(e)) {
            say("summon refused");
            return;
        }
        say("summoned " + EntityType.m_20613_(type) + " at " + e.m_20182_());
    }

    /**
     * One tag in the game's text form, read from {@code at[0]} on: {compound}, "text", numbers
     * with the b, s, L, f or d suffix (plain: int, or double with a point), true and false.
     */
    private static Tag snbt(String text, int[] at) {
        char c = text.charAt(at[0]);
        if (c == '{') {
            CompoundTag compound = new CompoundTag();
            at[0]++;
            while (text.charAt(at[0]) != '}') {
                int colon = text.indexOf(':', at[0]);
                String key = text.substring(at[0], colon).strip().replace("\"", "");
                at[0] = colon + 1;
                compound.m_128365_(key, snbt(text, at));
                if (text.charAt(at[0]) == ',') at[0]++;
            }
            at[0]++;
            return compound;
        }
        int end = at[0];
        if (c == '"') {
            end = text.indexOf('"', at[0] + 1);
            String quoted = text.substring(at[0] + 1, end);
            at[0] = end + 1;
            return StringTag.m_129297_(quoted);
        }
        while (end < text.length() && ",}".indexOf(text.charAt(end)) < 0) end++;
        String word = text.substring(at[0], end).strip();
        at[0] = end;
        if (word.equals("true") || word.equals("false")) return ByteTag.valueOf((byte) (word.equals("true") ? 1 : 0));
        // The suffixes b, s and f count only in lower case, so 2B stays the string "2B", where the
        // game reads a byte. Lists, arrays and escapes inside quotes are not read either.
        if (!word.matches("-?[0-9.]+[bsLlfdD]?")) return StringTag.m_129297_(word);
        String n = word.replaceAll("[bsLlfdD]$", "");
        return switch (word.charAt(word.length() - 1)) {
            case 'b' -> ByteTag.valueOf(Byte.parseByte(n));
            case 's' -> ShortTag.valueOf(Short.parseShort(n));
            case 'L', 'l' -> LongTag.valueOf(Long.parseLong(n));
            case 'f' -> FloatTag.valueOf(Float.parseFloat(n));
            case 'd', 'D' -> DoubleTag.valueOf(Double.parseDouble(n));
            default -> n.contains(".") ? DoubleTag.valueOf(Double.parseDouble(n)) : IntTag.valueOf(Integer.parseInt(n));
        };
    }

    /** The nearest living entity of that id (a missing namespace means minecraft). */
    private LivingEntity nearest(String id) {
        String full = id.indexOf(':') < 0 ? "minecraft:" + id : id;
        LivingEntity best = null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, everywhere(),
                x -> x != player && x.m_6084_() && full.equals(String.valueOf(EntityType.m_20613_(x.m_6095_()))))) {
            if (best == null || e.m_20280_(player) < best.m_20280_(player)) best = e;
        }
        if (best == null) throw new Usage("no living " + full);
        return best;
    }

    /** A right click on the nearest entity of that id: Forge's EntityInteract, then the entity's interact. */
    private InteractionResult useEntity(String id) {
        String full = id.indexOf(':') < 0 ? "minecraft:" + id : id;
        Entity target = null;
        for (Entity e : level.m_6443_(Entity.class, everywhere(),
                x -> x != player && !x.m_213877_() && full.equals(String.valueOf(EntityType.m_20613_(x.m_6095_()))))) {
            if (target == null || e.m_20280_(player) < target.m_20280_(player)) target = e;
        }
        if (target == null) throw new Usage("no " + full);
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        if (post(event)) return event.getCancellationResult();
        return target.m_6096_(player, InteractionHand.MAIN_HAND);
    }

    /** The player takes damage, generic or from the nearest mob of {@code by}; dying, it respawns as the client asks. */
    private void hurt(float amount, String by) {
        net.minecraft.world.damagesource.DamageSource source = by == null ? level.m_269111_().m_269549_()
                : level.m_269111_().m_269333_(nearest(by));
        boolean taken = player.m_6469_(source, amount);
        say("hurt " + amount + (taken ? "" : " (not taken)") + "; health " + player.m_21223_());
        if (player.m_21224_()) respawn();
    }

    /**
     * The player gets into the nearest minecart (unless riding one) and rides it in a straight
     * line to x y z, a block a server tick, as the cart would run along its rails.
     */
    private void ride(double x, double y, double z) {
        Entity cart = player.m_20202_();
        if (cart == null) {
            for (Entity e : level.m_6443_(Entity.class, everywhere(),
                    e -> e instanceof net.minecraft.world.entity.vehicle.AbstractMinecart && !e.m_213877_())) {
                if (cart == null || e.m_20280_(player) < cart.m_20280_(player)) cart = e;
            }
            if (cart == null) throw new Usage("no minecart to ride");
            player.m_20329_(cart);
        }
        int ticks = 0;
        for (Vec3 at = cart.m_20182_(); at.m_82554_(new Vec3(x, y, z)) > 1.0E-6; at = cart.m_20182_()) {
            Vec3 step = new Vec3(x, y, z).m_82546_(at);
            if (step.m_82553_() > 1.0) step = step.m_82541_();
            cart.m_6034_(at.f_82479_ + step.f_82479_, at.f_82480_ + step.f_82480_, at.f_82481_ + step.f_82481_);
            player.m_6034_(cart.m_20185_(), cart.m_20186_(), cart.m_20189_());
            tick();
            ticks++;
        }
        syncClient();
        say("rode to " + cart.m_20182_() + " in " + ticks + " ticks");
    }

    /** The player strikes the nearest mob of that id. */
    private void hit(String id, float amount, int part) {
        LivingEntity target = nearest(id);
        if (part >= 0) {
            // A blow on one hitbox part of a multipart mob, as the player's attack on that part lands.
            if (!target.isMultipartEntity() || part >= target.getParts().length) throw new Usage(id + " has no part " + part);
            boolean taken = target.getParts()[part].m_6469_(level.m_269111_().m_269333_(player), amount);
            say("hit " + id + " part " + part + (taken ? "" : " (not taken)") + "; its health " + target.m_21223_());
            return;
        }
        // The attack goes through Forge's AttackEntityEvent first, as the game's player attack does.
        if (post(new net.minecraftforge.event.entity.player.AttackEntityEvent(player, target))) {
            say("hit " + id + " cancelled; its health " + target.m_21223_()
                    + (target.f_19864_ ? ", knocked back " + target.m_20184_() : ""));
            return;
        }
        // Only the given amount is dealt. The game's player attack also adds attack strength,
        // critical hits, enchantment bonus, knockback and sweep, and none of these apply here.
        boolean taken = target.m_6469_(level.m_269111_().m_269333_(player), amount);
        say("hit " + id + (taken ? "" : " (not taken)") + "; its health " + target.m_21223_());
    }

    /** The player fires the held gun at a point through TaCZ's gun operator, as the gun drone fires; an empty gun starts a reload. */
    private void shoot(Vec3 at) {
        com.tacz.guns.api.entity.IGunOperator op = com.tacz.guns.api.entity.IGunOperator.fromLivingEntity(player);
        if (op.getDataHolder().currentGunItem == null) {
            op.initialData();
            op.draw(player::m_21205_);
        }
        Vec3 aim = at.m_82546_(player.m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(aim.f_82481_, aim.f_82479_)) - 90;
        float pitch = (float) -Math.toDegrees(Math.atan2(aim.f_82480_, Math.hypot(aim.f_82479_, aim.f_82481_)));
        com.tacz.guns.api.entity.ShootResult r = op.shoot(() -> pitch, () -> yaw, System.currentTimeMillis() - op.getDataHolder().baseTimestamp);
        if (r == com.tacz.guns.api.entity.ShootResult.NEED_BOLT) op.bolt();
        else if (r == com.tacz.guns.api.entity.ShootResult.NO_AMMO) op.reload();
        say("shoot: " + r + (op.getSynReloadState().getStateType().isReloading() ? " (reloading)" : ""));
    }

    /**
     * The respawn after a death: the same player alive again at the spawn with full health, no
     * effects and no invulnerable ticks, as the game's new player starts, then PlayerRespawnEvent.
     */
    private void respawn() {
        try {
            Field dead = LivingEntity.class.getDeclaredField("dead");
            dead.setAccessible(true);
            dead.setBoolean(player, false);
            Field removal = Entity.class.getDeclaredField("removalReason");
            removal.setAccessible(true);
            removal.set(player, null);
            // The game's new player has no effects; none is removed from it, so no event is posted.
            Field effects = LivingEntity.class.getDeclaredField("effects"), absorption = LivingEntity.class.getDeclaredField("absorption");
            effects.setAccessible(true);
            ((Map<?, ?>) effects.get(player)).clear();
            absorption.setAccessible(true);
            absorption.setFloat(player, 0f);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot revive the player", e);
        }
        player.m_21153_(player.m_21233_());
        player.f_19802_ = 0;
        player.m_7678_(0.5, level.m_5736_() + 1, 0.5, 0f, 0f);
        post(new PlayerEvent.PlayerRespawnEvent(player, false));
        say("died and respawned at " + player.m_20182_());
    }

    /** A natural spawn: the mob, Forge's FinalizeSpawn (NATURAL; cancelling drops it), its finalizeSpawn, then the level. */
    private void spawn(String id, BlockPos at) {
        EntityType<?> type = EntityType.m_20632_(id.indexOf(':') < 0 ? "minecraft:" + id : id).orElse(null);
        if (type == null || !(type.m_20615_(level) instanceof net.minecraft.world.entity.Mob mob)) throw new Usage("no mob type " + id);
        // No spawn placement, light or spacing test runs, so the mob appears wherever asked. The
        // level's spawner tests these before it finalizes a mob.
        mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0f, 0f);
        net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn event = new net.minecraftforge.event.entity.living.MobSpawnEvent
                .FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), net.minecraft.world.entity.MobSpawnType.NATURAL);
        post(event);
        if (event.isSpawnCancelled()) {
            say("the natural spawn of " + id + " was cancelled");
            return;
        }
        mob.m_6518_(level, null, net.minecraft.world.entity.MobSpawnType.NATURAL, null, null);
        say(level.m_7967_(mob) ? "spawned " + EntityType.m_20613_(type) + " at " + mob.m_20182_() : "spawn refused");
    }

    /**
     * {@code rounds} times: each living mob of the type (or every mob) that has a target strikes
     * it, as its attack goal does once in reach, then a server tick runs (a wound-up strike lands there).
     */
    private void strike(String id, int rounds) {
        String full = "all".equals(id) || id.indexOf(':') >= 0 ? id : "minecraft:" + id;
        int strikes = 0;
        for (int i = 0; i < rounds; i++) {
            for (net.minecraft.world.entity.Mob m : level.m_6443_(net.minecraft.world.entity.Mob.class, everywhere(),
                    x -> "all".equals(full) || full.equals(String.valueOf(EntityType.m_20613_(x.m_6095_()))))) {
                if (m.m_6084_() && m.m_5448_() != null && m.m_5448_().m_6084_() && m.m_7327_(m.m_5448_())) strikes++;
            }
            tick();
        }
        say(strikes + " strikes in " + rounds + " ticks");
    }

    private void kill(String selector) {
        String full = "all".equals(selector) || selector.indexOf(':') >= 0 ? selector : "minecraft:" + selector;
        int n = 0;
        for (Entity e : level.m_6443_(Entity.class, everywhere(), x -> !(x instanceof Player))) {
            if (!"all".equals(full) && !full.equals(String.valueOf(EntityType.m_20613_(e.m_6095_())))) continue;
            if (e instanceof LivingEntity le) {
                // The hurt posts Forge's attack, hurt, damage and death events.
                net.minecraft.world.damagesource.DamageSource source = level.m_269111_().m_269549_();
                if (!le.m_6469_(source, Float.MAX_VALUE) && !le.m_213877_()) le.m_142687_(Entity.RemovalReason.KILLED);
            } else {
                e.m_142687_(Entity.RemovalReason.KILLED);
            }
            n++;
        }
        say("killed " + n);
    }

    private void setBlock(BlockPos pos, String id) {
        // As the game's command, the id may carry property values: id[name=value,...].
        String[] values = id.endsWith("]") && id.indexOf('[') > 0
                ? id.substring(id.indexOf('[') + 1, id.length() - 1).split(",") : new String[0];
        if (values.length > 0) id = id.substring(0, id.indexOf('['));
        ResourceLocation key = new ResourceLocation(id.indexOf(':') < 0 ? "minecraft:" + id : id);
        Block block = ForgeRegistries.BLOCKS.getValue(key);
        if (!ForgeRegistries.BLOCKS.containsKey(key)) throw new Usage("unknown block " + id);
        BlockState state = block.m_49966_();
        for (String v : values) {
            String[] kv = v.split("=", 2);
            Property<?> property = block.m_49965_().m_61081_(kv[0].strip());
            if (property == null || kv.length < 2) throw new Usage("unknown property " + v + " of " + id);
            state = with(state, property, kv[1].strip());
        }
        level.m_7731_(pos, state, 3);
        say("set " + describe(level.m_8055_(pos)));
    }

    /** The state with the property set to the value of this name. */
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String name) {
        for (T value : property.m_6908_()) if (property.m_6940_(value).equals(name)) return state.m_61124_(property, value);
        throw new Usage("no value " + name + " for " + property);
    }

    private void quit() {
        if (client) {
            post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
            if (minecraft.f_91080_ != null) minecraft.m_91152_(null);
        }
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        post(new ServerStoppingEvent(server));
        for (ServerLevel l : server.m_129785_()) l.m_8643_();
        post(new ServerStoppedEvent(server));
        net.minecraftforge.server.ServerLifecycleHooks.setCurrentServer(null);
        NetworkHooks.clientScreen = null;
        stopped = true;
        say("stopped");
    }

    /** Mixin's audit: loads every target class of the configs that has not been loaded yet. */
    private void auditMixins() {
        if (!(Game.class.getClassLoader() instanceof HostClassLoader hl) || !hl.transforms()) {
            throw new Usage("mixins are not applied in this game");
        }
        org.spongepowered.asm.mixin.MixinEnvironment.getCurrentEnvironment().audit();
        say("every mixin target is loaded (see Mixin's log above for each)");
    }

    // ------------------------------------------------------------------ the client's screen

    private Screen shown() {
        if (!client) throw new Usage("no client attached (start with --client)");
        Screen s = minecraft.f_91080_;
        if (s == null) throw new Usage("no screen is shown");
        return s;
    }

    /** Presses the screen's button whose label is {@code label} (case ignored): a click on its middle. */
    private void press(String label) {
        Screen s = shown();
        AbstractWidget target = null;
        for (AbstractWidget w : new ArrayList<>(s.f_96540_)) {
            Component m = w.m_6035_();
            if (m != null && m.getString().strip().equalsIgnoreCase(label)) {
                target = w;
                break;
            }
        }
        if (target == null) {
            for (AbstractWidget w : new ArrayList<>(s.f_96540_)) {
                Component m = w.m_6035_();
                if (m != null && m.getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) {
                    target = w;
                    break;
                }
            }
        }
        if (target == null) throw new Usage("no button labelled '" + label + "'; buttons: " + labels(s));
        if (!target.f_93623_ || !target.f_93624_) throw new Usage("'" + label + "' is not active");
        double mx = target.m_252754_() + target.m_5711_() / 2.0;
        double my = target.m_252907_() + target.m_93694_() / 2.0;
        boolean taken = s.m_6375_(mx, my, 0);
        s.m_6348_(mx, my, 0);
        // A button the screen did not take is pressed directly; in the game such a click would
        // leave it unpressed.
        if (!taken && target instanceof AbstractButton b) b.m_5691_();
        say("pressed '" + target.m_6035_().getString() + "'");
    }

    private static List<String> labels(Screen s) {
        List<String> out = new ArrayList<>();
        for (AbstractWidget w : s.f_96540_) if (w.m_6035_() != null) out.add("'" + w.m_6035_().getString() + "'");
        return out;
    }

    private void click(double x, double y) {
        Screen s = shown();
        boolean taken = s.m_6375_(x, y, 0);
        s.m_6348_(x, y, 0);
        say("click at " + x + "," + y + (taken ? " taken" : " not taken"));
    }

    /** Resizes the client's window (its GUI-scaled size); the shown screen lays itself out again, as on a resize. */
    private void window(int width, int height) {
        if (!client) throw new Usage("no client attached (start with --client)");
        minecraft.m_91268_().setGuiScaledSize(width, height);
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_6575_(minecraft, width, height);
        say("window " + width + "x" + height);
    }

    /** Closes the screen (Escape) and the menu behind it, as the client tells the server. */
    private void close() {
        if (client && minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7379_();
            if (minecraft.f_91080_ != null) minecraft.m_91152_(null);
        }
        if (client) syncMenus();
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        say("closed");
    }

    /**
     * The client looks at a block: it gets the block and its block entity's update tag from the
     * server, as the chunk's data brings them, and the crosshair's hit result is that block.
     */
    private void look(BlockPos pos) {
        if (!client) throw new Usage("no client attached (start with --client)");
        BlockState state = level.m_8055_(pos);
        minecraft.f_91073_.m_7731_(pos, state, 3);
        net.minecraft.world.level.block.entity.BlockEntity from = level.m_7702_(pos), to = minecraft.f_91073_.m_7702_(pos);
        if (from != null && to != null) to.handleUpdateTag(from.m_5995_());
        minecraft.f_91077_ = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5),
                Direction.UP, pos, false);
        say("looking at " + xyz(pos) + ": " + describe(state));
    }

    /** Lists the living entities other than players: their type, place and health. */
    private void mobs() {
        int n = 0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, everywhere(), x -> !(x instanceof Player))) {
            say(EntityType.m_20613_(e.m_6095_()) + " at " + xyz(e.m_20183_()) + " health " + e.m_21223_() + "/" + e.m_21233_()
                    + effects(e) + (e.m_213877_() ? " (removed)" : ""));
            n++;
        }
        if (n == 0) say("no mobs");
    }

    /** The registered effects the entity has, as " effects [ids]"; empty with none. */
    private static String effects(LivingEntity e) {
        List<String> ids = new ArrayList<>();
        for (net.minecraft.world.effect.MobEffect m : ForgeRegistries.MOB_EFFECTS.getValues()) {
            if (e.m_21023_(m)) ids.add(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(m)));
        }
        return ids.isEmpty() ? "" : " effects " + ids;
    }

    /** A Create belt ending on the block's top hands it the held stack; what the block does not take stays in hand. */
    private void belt(BlockPos pos) {
        com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour input = null;
        if (level.m_7702_(pos) instanceof com.simibubi.create.foundation.blockEntity.SmartBlockEntity smart) {
            for (Object b : smart.getAllBehaviours()) {
                if (b instanceof com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour d) input = d;
            }
        }
        if (input == null) throw new Usage("no belt input at " + xyz(pos));
        ItemStack held = player.m_21205_();
        ItemStack left = input.handleInsertion(held.m_41777_(), Direction.UP, false);
        player.m_8061_(EquipmentSlot.MAINHAND, left);
        say("belt gave " + (held.m_41613_() - left.m_41613_()) + "; holding " + describe(player.m_21205_()));
    }

    /**
     * A hopper at the block, as Forge's hopper hooks reach it through its item handler: one under
     * it pulls the first item it can extract (here into the player's inventory), and one feeding
     * it ({@code in}) offers the held stack; what is refused stays in hand.
     */
    private void hopper(BlockPos pos, boolean in) {
        net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
        net.minecraftforge.items.IItemHandler items = be == null ? null : be.getCapability(
                net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER, in ? Direction.UP : Direction.DOWN).orElse(null);
        if (items == null) throw new Usage("no item handler at " + xyz(pos));
        if (in) {
            ItemStack held = player.m_21205_();
            ItemStack left = held;
            for (int i = 0; i < items.getSlots() && !left.m_41619_(); i++) left = items.insertItem(i, left, false);
            player.m_8061_(EquipmentSlot.MAINHAND, left);
            say("hopper gave " + (held.m_41613_() - left.m_41613_()) + "; holding " + describe(player.m_21205_()));
            return;
        }
        for (int i = 0; i < items.getSlots(); i++) {
            ItemStack took = items.extractItem(i, 1, false);
            if (took.m_41619_()) continue;
            say("hopper pulled " + describe(took));
            player.m_150109_().m_36054_(took);
            return;
        }
        say("hopper pulled nothing");
    }

    /** Turns the kinetic block at the position at the given speed, as a Create motor driving it does. */
    private void spin(BlockPos pos, double rpm) {
        if (!(level.m_7702_(pos) instanceof com.simibubi.create.content.kinetics.base.KineticBlockEntity k)) {
            throw new Usage("no kinetic block at " + xyz(pos));
        }
        k.setSpeed((float) rpm);
        say("turning " + describe(level.m_8055_(pos)) + " at " + k.getSpeed() + " rpm");
    }

    /**
     * Draws the HUD as Forge's GUI does: RenderGuiEvent.Pre, then each layer (the vanilla ones,
     * then the mod's) between RenderGuiOverlayEvent.Pre (cancelling skips the layer) and .Post,
     * then RenderGuiEvent.Post. Prints the text drawn, by layer.
     */
    private void hud() {
        if (!client) throw new Usage("no client attached (start with --client)");
        com.mojang.blaze3d.platform.Window w = minecraft.m_91268_();
        int width = w.m_85445_();
        int height = w.m_85446_();
        GuiGraphics g = new GuiGraphics(width, height);
        List<net.minecraftforge.client.gui.overlay.NamedGuiOverlay> layers = new ArrayList<>();
        for (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay v : net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.values()) {
            layers.add(v.type());
        }
        // Every overlay the mod registered is drawn after all the vanilla ones. Forge draws an
        // overlay registered above or below a vanilla layer next to that layer.
        layers.addAll(overlays);
        int shown = 0;
        if (post(new net.minecraftforge.client.event.RenderGuiEvent.Pre(w, g, 0f))) {
            say("[hud] cancelled");
            return;
        }
        shown = printSince(g, shown, "[hud before the layers]");
        for (net.minecraftforge.client.gui.overlay.NamedGuiOverlay layer : layers) {
            if (!post(new net.minecraftforge.client.event.RenderGuiOverlayEvent.Pre(w, g, 0f, layer))) {
                layer.overlay().render(new net.minecraftforge.client.gui.overlay.ForgeGui(), g, 0f, width, height);
                post(new net.minecraftforge.client.event.RenderGuiOverlayEvent.Post(w, g, 0f, layer));
            }
            shown = printSince(g, shown, "[hud " + layer.id() + "]");
        }
        post(new net.minecraftforge.client.event.RenderGuiEvent.Post(w, g, 0f));
        shown = printSince(g, shown, "[hud after the layers]");
        if (shown == 0) say("[hud] no text");
    }

    /**
     * Renders one frame of the world as the client does, aimed at {@code aimed} (null: at no
     * block): the camera is set up at the player,
     * each RenderLevelStageEvent stage is posted, then the hands and held items are drawn (nothing
     * is drawn here). Prints where the camera stands and how many hands were drawn.
     */
    private void frame(BlockPos aimed) {
        if (!client) throw new Usage("no client attached (start with --client)");
        // The client's pick: the block under the crosshair (its top face), or none.
        minecraft.f_91077_ = aimed == null ? null : new BlockHitResult(
                new Vec3(aimed.m_123341_() + 0.5, aimed.m_123342_() + 1.0, aimed.m_123343_() + 0.5), Direction.UP, aimed, false);
        net.minecraft.client.renderer.GameRenderer renderer = minecraft.f_91063_;
        net.minecraft.client.Camera camera = renderer.m_109153_();
        if (!countingHands) {
            countingHands = true;
            MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false,
                    net.minecraftforge.client.event.RenderHandEvent.class, e -> handsDrawn++);
        }
        camera.m_90575_(minecraft.f_91073_, localPlayer, false, false, 1f);
        com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();
        // getFields returns the fields in no set order, so the stages may be posted in a different
        // order than the game renders them.
        for (Field f : net.minecraftforge.client.event.RenderLevelStageEvent.Stage.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.class) continue;
            try {
                postReported(new net.minecraftforge.client.event.RenderLevelStageEvent(
                        (net.minecraftforge.client.event.RenderLevelStageEvent.Stage) f.get(null), pose,
                        new org.joml.Matrix4f(), server.m_129921_(), 1f, camera, new net.minecraft.client.renderer.culling.Frustum()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        int before = handsDrawn;
        try {
            java.lang.reflect.Method hands = renderer.getClass().getDeclaredMethod("m_109120_",
                    com.mojang.blaze3d.vertex.PoseStack.class, net.minecraft.client.Camera.class, float.class);
            hands.setAccessible(true);
            hands.invoke(renderer, pose, camera, 1f);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        say("camera at " + camera.m_90583_() + "; hands drawn: " + (handsDrawn - before));
    }

    /** Hands drawn so far: the RenderHandEvents that no subscriber cancelled. */
    private int handsDrawn;
    private boolean countingHands;

    private int printSince(GuiGraphics g, int from, String heading) {
        List<String> t = g.texts();
        if (t.size() <= from) return from;
        say(heading);
        for (int i = from; i < t.size(); i++) say("  | " + t.get(i));
        return t.size();
    }

    @Override
    public synchronized List<String> screen() {
        if (!client || minecraft.f_91080_ == null) return List.of();
        Screen s = minecraft.f_91080_;
        com.mojang.blaze3d.platform.Window w = minecraft.m_91268_();
        GuiGraphics g = new GuiGraphics(w.m_85445_(), w.m_85446_());
        s.m_88315_(g, -1, -1, 0f);
        return new ArrayList<>(g.texts());
    }

    /** Prints the shown screen's text when it changed since it was last printed (or always with {@code force}). */
    private void flushScreen(boolean force) {
        List<String> now = screen();
        if (!force && now.equals(screenShown)) return;
        screenShown = now;
        Screen s = minecraft.f_91080_;
        if (s == null) {
            say("[screen] (none)");
            return;
        }
        say("[screen " + s.getClass().getSimpleName() + "]");
        for (String t : now) say("  | " + t);
    }

    // ------------------------------------------------------------------ messages and output

    /** Prints what the player was told since the last print (and the client's own chat lines). */
    private void flushMessages() {
        List<Component> m = player == null ? List.of() : player.messages;
        for (; messagesShown < m.size(); messagesShown++) say("[chat] " + m.get(messagesShown).getString());
        if (localPlayer != null) {
            for (; clientMessagesShown < localPlayer.messages.size(); clientMessagesShown++) {
                say("[client] " + localPlayer.messages.get(clientMessagesShown).getString());
            }
        }
    }

    @Override
    public synchronized List<String> messages() {
        List<String> out = new ArrayList<>();
        if (player != null) for (Component c : player.messages) out.add(c.getString());
        return out;
    }

    @Override
    public List<String> bootLog() {
        return List.copyOf(bootLog);
    }

    @Override
    public boolean client() {
        return client;
    }

    @Override
    public boolean stopped() {
        return stopped;
    }

    /** The server, its overworld and the player, for callers in this class loader. */
    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public Object mod() {
        return mod;
    }

    private void say(String s) {
        out.add(s);
    }

    private void trace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        String[] lines = w.toString().split("\n");
        // The top of the trace, up to the host's own frames.
        for (int i = 1; i < lines.length && i < 25; i++) {
            if (lines[i].contains("host.Game.") || lines[i].contains("host.Start.")) break;
            say("   " + lines[i].strip());
        }
    }

    private static String xyz(BlockPos p) {
        return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
    }

    private static String describe(BlockState s) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(s.m_60734_());
        return key == null ? s.m_60734_().getClass().getSimpleName() : key.toString();
    }

    private static String describe(ItemStack s) {
        return s.m_41619_() ? "nothing" : s.m_41613_() + " " + Items.idOf(s.m_41720_());
    }

    private static String arg(String[] a, int i, String usage) {
        if (a.length <= i) throw new Usage("usage: " + usage);
        return a[i];
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Usage("not a whole number: " + s);
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Usage("not a number: " + s);
        }
    }

    private static BlockPos pos(String[] a, int i) {
        String usage = "x y z (whole numbers)";
        return new BlockPos(integer(arg(a, i, usage)), integer(arg(a, i + 1, usage)), integer(arg(a, i + 2, usage)));
    }

    private static Direction face(String s) {
        Direction d = Direction.m_122402_(s.toLowerCase(Locale.ROOT));
        if (d == null) throw new Usage("not a face (up, down, north, south, east, west): " + s);
        return d;
    }
}
