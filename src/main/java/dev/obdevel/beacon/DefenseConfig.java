package dev.obdevel.beacon;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/** The common settings: Ardent Energy drops, mob scaling by factory tier, the raiders' learning, the Loadout Station and the optional features. */
final class DefenseConfig {
    static final ForgeConfigSpec SPEC;
    static final ForgeConfigSpec.DoubleValue ENERGY_CHANCE;
    static final ForgeConfigSpec.DoubleValue MARKED_MULTIPLIER;
    static final ForgeConfigSpec.DoubleValue LOOTING_BONUS;
    static final ForgeConfigSpec.IntValue BOSS_ENERGY;
    static final ForgeConfigSpec.ConfigValue<List<? extends Double>> TIER_HEALTH;
    static final ForgeConfigSpec.ConfigValue<List<? extends Double>> TIER_DAMAGE;
    static final ForgeConfigSpec.IntValue ORDINARY_CAP;
    static final ForgeConfigSpec.IntValue ELITE_CAP;
    static final ForgeConfigSpec.IntValue BOSS_CAP;
    static final ForgeConfigSpec.BooleanValue LEARN_APPROACHES;
    static final ForgeConfigSpec.IntValue LOADOUT_COOLDOWN;
    static final ForgeConfigSpec.IntValue LOADOUT_KIT_LIMIT_KB;
    static final ForgeConfigSpec.ConfigValue<String> LOADOUT_DOOR_SOUND;
    static final ForgeConfigSpec.ConfigValue<String> LOADOUT_STEAM_SOUND;
    static final ForgeConfigSpec.BooleanValue GRAVE_RECOVERY;
    static final ForgeConfigSpec.BooleanValue DISPLAY_RACKS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each push opens a section of the file; it needs its pop before the next section, or the
        // settings below nest inside it.
        b.comment("Ardent Energy dropped by slain enemies.").push("ardentEnergy");
        // The chance and the Looting bonus add up before the roll and are clamped to 0..1, e.g.
        // 0.1 + 3 Looting levels * 0.05 = 0.25.
        ENERGY_CHANCE = b.comment("Chance that a red-marked enemy drops Ardent Energy.").defineInRange("dropChance", 0.1, 0.0, 1.0);
        MARKED_MULTIPLIER = b.comment("Multiplies the drop chance of red-marked enemies (raiders and hunters); the raid's drop bonus adds to it.")
                .defineInRange("markedMultiplier", 1.0, 0.0, 100.0);
        LOOTING_BONUS = b.comment("Chance added per level of Looting on the killing weapon.").defineInRange("lootingBonus", 0.05, 0.0, 1.0);
        // The lower bound of 1 keeps a boss drop from being configured away.
        BOSS_ENERGY = b.comment("Ardent Energy a red-marked boss always drops (at least 1).").defineInRange("bossEnergy", 8, 1, 1000);
        b.pop();
        b.comment("How much stronger ordinary mobs get as the factory tier rises (tiers 1 to 4).").push("factoryTiers");
        // One multiplier per tier, tier 1 first; a tier past the end of a list uses its last entry,
        // and an empty list means no scaling.
        TIER_HEALTH = b.comment("Max health multiplier for each tier.")
                .defineList("healthMultipliers", List.of(1.0, 1.25, 1.5, 2.0), o -> o instanceof Double d && d > 0);
        // Every entry must be a decimal above zero; in the file a whole number such as 2 reads as
        // an integer, fails the Double check, and the list falls back to its default.
        TIER_DAMAGE = b.comment("Attack damage multiplier for each tier.")
                .defineList("damageMultipliers", List.of(1.0, 1.1, 1.25, 1.5), o -> o instanceof Double d && d > 0);
        // The cap is picked by the mob's base health: 150 or more is a boss, 50 or more an elite,
        // anything less an ordinary mob. Scaling never lowers a mob's health below its base.
        ORDINARY_CAP = b.comment("Highest scaled max health of a mob under 50 base health.").defineInRange("ordinaryCap", 80, 1, 100000);
        // The three caps are not checked against each other; any order of values loads.
        ELITE_CAP = b.comment("Highest scaled max health of a mob with 50 to 149 base health.").defineInRange("eliteCap", 250, 1, 100000);
        BOSS_CAP = b.comment("Highest scaled max health of a mob with 150 or more base health.").defineInRange("bossCap", 800, 1, 100000);
        b.pop();
        b.comment("Raids.").push("raids");
        LEARN_APPROACHES = b.comment("Raiders learn from the after-action reports and stop sending waves along approaches where they got stuck.")
                .define("learnApproaches", true);
        b.pop();
        b.comment("The Loadout Station.").push("loadout");
        // 0 turns the wait off; the top value, 86400, is one day.
        LOADOUT_COOLDOWN = b.comment("Seconds a player waits after a finished print before the next one.").defineInRange("cooldownSeconds", 120, 0, 86400);
        // 64 KB allows a kit of 65536 bytes of item data.
        LOADOUT_KIT_LIMIT_KB = b.comment("Largest kit a Loadout Coin may hold, in kilobytes of item data.").defineInRange("kitLimitKb", 64, 1, 1024);
        // Ids that do not parse play no sound.
        LOADOUT_DOOR_SOUND = b.comment("Sound id of the station's doors.").define("doorSound", "minecraft:block.iron_door.open");
        LOADOUT_STEAM_SOUND = b.comment("Sound id of the steam while the station prints.").define("steamSound", "minecraft:block.fire.extinguish");
        b.pop();
        b.comment("Optional features.").push("features");
        GRAVE_RECOVERY = b.comment("The Recovery Drone also empties graves (entities near the death spot) besides picking up dropped items.")
                .define("graveRecovery", true);
        DISPLAY_RACKS = b.comment("The Weapon Platform also sells the display racks.").define("displayRacks", true);
        b.pop();
        // Every define must come before build, which fixes the spec's contents.
        SPEC = b.build();
    }

    private DefenseConfig() {}

    /**
     * A switch's value; before the config file is loaded, get throws IllegalStateException and the
     * default is returned instead.
     */
    static boolean on(ForgeConfigSpec.BooleanValue value) {
        // Only switches get this fallback; the numeric values here are read without one.
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            // For example, graveRecovery and displayRacks read as true until the file loads.
            return value.getDefault();
        }
    }
}
