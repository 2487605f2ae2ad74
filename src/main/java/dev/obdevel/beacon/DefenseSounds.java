package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own sound events: turret shots and loops, the punji trap, the radio, the war horn and
 * the radio chatter lines, all in the {@code eternal_defense} namespace.
 */
final class DefenseSounds {
    private DefenseSounds() {}

    /** Attached to the mod event bus through {@link #register}, or none of these sounds exist. */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "eternal_defense");

    /** One sound event whose id is its name in the mod's namespace. */
    private static RegistryObject<SoundEvent> sound(String name) {
        // SOUNDS is declared above every sound field; static fields initialise in text order, so
        // moving it below them would make this throw a NullPointerException.
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("eternal_defense", name)));
    }

    /** The machine gun turret's shot, also used by infected gunners. */
    static final RegistryObject<SoundEvent> MG_SHOT = sound("turret.mg_shot");
    /** The shotgun turret's shot. */
    static final RegistryObject<SoundEvent> SHOTGUN_SHOT = sound("turret.shotgun_shot");
    /** The heavy cannon's shot, also used by infected cannons. */
    static final RegistryObject<SoundEvent> CANNON_SHOT = sound("turret.cannon_shot");
    /** The curse totem's wave. */
    static final RegistryObject<SoundEvent> CURSE_WAVE = sound("turret.curse_wave");
    /** The flame turret igniting. */
    static final RegistryObject<SoundEvent> FLAME_START = sound("turret.flame_start");
    /** The flame turret's roar while it burns. */
    static final RegistryObject<SoundEvent> FLAME_TURRET = sound("turret.flame");
    /** The flame turret going out. */
    static final RegistryObject<SoundEvent> FLAME_END = sound("turret.flame_end");
    /** The tesla coil charging up. */
    static final RegistryObject<SoundEvent> TESLA_START = sound("turret.tesla_start");
    /** The tesla coil's hum while it arcs. */
    static final RegistryObject<SoundEvent> TESLA = sound("turret.tesla");
    /** The tesla coil powering down. */
    static final RegistryObject<SoundEvent> TESLA_END = sound("turret.tesla_end");
    /** A punji trap springing. */
    static final RegistryObject<SoundEvent> PUNJI_SPRING = sound("trap.punji_spring");
    /** The handheld radio's click and static. */
    static final RegistryObject<SoundEvent> RADIO = sound("item.radio");
    /** The war horn a FOB sounds when its raid starts. */
    static final RegistryObject<SoundEvent> WAR_HORN = sound("fob.war_horn");

    /**
     * Every support call's chatter line, by the event name {@link SupportChatter#event} gives it
     * (for example {@code flare.recall_chatter_2}).
     */
    private static final Map<String, RegistryObject<SoundEvent>> CHATTER = new HashMap<>();
    /** The catapult's order confirmations, line 1 at index 0. */
    private static final List<RegistryObject<SoundEvent>> ORDER = new ArrayList<>();

    static {
        // Each event name must be unique across all kinds and lines; the register refuses a name
        // it already holds.
        for (SupportCalls.Kind kind : SupportCalls.Kind.values())
            for (int line : SupportChatter.lines(kind)) {
                String name = SupportChatter.event(kind, line);
                CHATTER.put(name, sound(name));
            }
        // Order lines are numbered from 1 like the call chatter: catapult.order_chatter_1 to _4.
        for (int line = 1; line <= SupplyCatapult.ORDER_LINES; line++) ORDER.add(sound("catapult.order_chatter_" + line));
    }

    /** The sound of one line of a call kind; lines are 1-based as {@link SupportChatter#lines} numbers them. */
    static SoundEvent chatter(SupportCalls.Kind kind, int line) {
        // A kind and line not registered above give null from the map, and the call then throws
        // NullPointerException.
        return CHATTER.get(SupportChatter.event(kind, line)).get();
    }

    /** The sound of one catapult order confirmation, 1 to {@link SupplyCatapult#ORDER_LINES}. */
    static SoundEvent orderChatter(int line) {
        return ORDER.get(line - 1).get();
    }

    /** Attaches the sound register to the mod event bus. */
    static void register(IEventBus bus) {
        // Calling this static method first initialises the class, so every sound above, chatter
        // included, is queued before the register joins the bus.
        SOUNDS.register(bus);
    }
}
