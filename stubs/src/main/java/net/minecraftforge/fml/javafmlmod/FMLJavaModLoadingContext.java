// Stand-in for Forge's FMLJavaModLoadingContext: holds the mod's own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** The current context is plain and settable; {@link #get} makes one with a fresh bus if none is set. */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext() {
        this(new EventBus());
    }

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    public static synchronized FMLJavaModLoadingContext get() {
        if (current == null) current = new FMLJavaModLoadingContext();
        return current;
    }

    /** Plain setter for a host program. */
    public static synchronized void set(FMLJavaModLoadingContext context) {
        current = context;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
