// Stand-in for Minecraft's MobEffects: only the members this mod calls.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vanilla effects the mod names, as plain MobEffect objects with their ids. Their ids are
 * held here ({@link #byId}, {@link #idOf}); the mod's own effects are looked up in
 * ForgeRegistries.MOB_EFFECTS.
 */
public final class MobEffects {
    private static final Map<String, MobEffect> BY_ID = new LinkedHashMap<>();
    private static final Map<MobEffect, String> IDS = new HashMap<>();

    private MobEffects() {}

    /**
     * Only these effects exist here; the game defines many more.
     */
    public static final MobEffect f_19596_ = vanilla("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF, false));
    public static final MobEffect f_19597_ = vanilla("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0, false));
    public static final MobEffect f_19599_ = vanilla("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217, false));
    public static final MobEffect f_19601_ = vanilla("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423, true));
    public static final MobEffect f_19602_ = vanilla("instant_damage", new MobEffect(MobEffectCategory.HARMFUL, 0xA9656A, true));
    public static final MobEffect f_19604_ = vanilla("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A, false));
    public static final MobEffect f_19605_ = vanilla("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB, false));
    public static final MobEffect f_19607_ = vanilla("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900, false));
    public static final MobEffect f_19610_ = vanilla("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23, false));
    public static final MobEffect f_19611_ = vanilla("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66, false));
    public static final MobEffect f_19612_ = vanilla("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653, false));
    public static final MobEffect f_19613_ = vanilla("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48, false));
    public static final MobEffect f_19614_ = vanilla("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x87A363, false));
    public static final MobEffect f_19617_ = vanilla("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5, false));
    public static final MobEffect f_19619_ = vanilla("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061, false));
    public static final MobEffect f_19594_ = vanilla("bad_omen", new MobEffect(MobEffectCategory.NEUTRAL, 0x0B6138, false));
    public static final MobEffect f_19621_ = vanilla("luck", new MobEffect(MobEffectCategory.BENEFICIAL, 0x59C106, false));

    /** Mapped name used by some files. */
    public static final MobEffect LUCK = f_19621_;

    private static MobEffect vanilla(String path, MobEffect effect) {
        String id = "minecraft:" + path;
        BY_ID.put(id, effect);
        IDS.put(effect, id);
        // The game registers its effects, so the effect registry knows them by id too.
        net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.register(id, effect);
        return effect;
    }

    /** The vanilla effects held here, by id ("minecraft:poison"). */
    public static Map<String, MobEffect> vanilla() {
        return java.util.Collections.unmodifiableMap(BY_ID);
    }

    /** The effect of an id: a vanilla one held here, else the one in ForgeRegistries.MOB_EFFECTS. */
    public static MobEffect byId(String id) {
        if (id == null || id.isEmpty()) return null;
        String full = id.indexOf(':') < 0 ? "minecraft:" + id : id;
        MobEffect effect = BY_ID.get(full);
        if (effect != null) return effect;
        return net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(new net.minecraft.resources.ResourceLocation(full));
    }

    /** The id of an effect: vanilla ones from here, others from ForgeRegistries.MOB_EFFECTS. */
    public static String idOf(MobEffect effect) {
        String id = IDS.get(effect);
        if (id != null) return id;
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(effect);
        return key == null ? "minecraft:empty" : key.toString();
    }
}
