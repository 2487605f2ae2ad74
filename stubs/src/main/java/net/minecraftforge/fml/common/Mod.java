// Stand-in for Forge's @Mod: marks a mod's main class and its event subscriber classes.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The mod id of the annotated main class; read at run time by the host program. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** A class whose static @SubscribeEvent methods are registered on {@link #bus} for the sides in {@link #value}. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        String modid() default "";

        Bus bus() default Bus.FORGE;

        /** Which bus: the game's (FORGE) or the mod's own (MOD). */
        enum Bus {
            FORGE, MOD;

            /** The bus itself: MinecraftForge.EVENT_BUS, or the current loading context's mod bus. */
            public IEventBus bus() {
                // Returns the bus itself; Forge's bus() returns a Supplier of it.
                return this == FORGE ? MinecraftForge.EVENT_BUS : FMLJavaModLoadingContext.get().getModEventBus();
            }
        }
    }
}
