/*
 * Builds one Forge client config spec in a static block, with music, visuals, hud and integrations
 * sections, and exposes each value as a static field. Booleans switch features on or off, and
 * several HUD pieces have X and Y offsets ranging from -4000 to 4000 with default 0. The get, set
 * and at helpers let callers use the values before the config is loaded: reads fall back to the
 * declared default and writes are dropped.
 */
package dev.obdevel.beacon;

import net.minecraftforge.common.ForgeConfigSpec;

/** The client-side settings: music, visuals, HUD pieces and their offsets, and the optional-mod integrations. */
final class DefenseClientConfig {
    static final ForgeConfigSpec SPEC;
    static final ForgeConfigSpec.BooleanValue RAID_MUSIC;
    static final ForgeConfigSpec.BooleanValue MUSIC_PLAYER;
    static final ForgeConfigSpec.BooleanValue IDLE_ANIMATIONS;
    static final ForgeConfigSpec.BooleanValue LOADOUT_CINEMATIC;
    static final ForgeConfigSpec.BooleanValue STATUS_CARD;
    static final ForgeConfigSpec.BooleanValue ATTACK_WARNING;
    static final ForgeConfigSpec.BooleanValue FIRE_BANNER;
    static final ForgeConfigSpec.BooleanValue RADIO_HUD;
    static final ForgeConfigSpec.BooleanValue RADIO_RETICLE;
    static final ForgeConfigSpec.BooleanValue LOOK_LINES;
    static final ForgeConfigSpec.IntValue STATUS_X;
    static final ForgeConfigSpec.IntValue STATUS_Y;
    static final ForgeConfigSpec.IntValue ATTACK_X;
    static final ForgeConfigSpec.IntValue ATTACK_Y;
    static final ForgeConfigSpec.IntValue POPUP_X;
    static final ForgeConfigSpec.IntValue POPUP_Y;
    static final ForgeConfigSpec.IntValue FIRE_BANNER_X;
    static final ForgeConfigSpec.IntValue FIRE_BANNER_Y;
    static final ForgeConfigSpec.IntValue RADIO_HUD_X;
    static final ForgeConfigSpec.IntValue RADIO_HUD_Y;
    static final ForgeConfigSpec.IntValue LOOK_X;
    static final ForgeConfigSpec.IntValue LOOK_Y;
    static final ForgeConfigSpec.BooleanValue JEI_PAGES;
    static final ForgeConfigSpec.BooleanValue SHOULDER_RECOIL;
    static final ForgeConfigSpec.BooleanValue STAND_IN_ANIMATIONS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each push must be matched by a pop before the next section begins, or the following
        // values would nest inside it.
        b.comment("Raid music: the raid songs, changing with every wave, and the victory fanfare.").push("music");
        RAID_MUSIC = b.comment("Play the raid songs and the victory fanfare. Off: the game's own music keeps playing during raids.").define("raidMusic", true);
        MUSIC_PLAYER = b.comment("Show the name of the raid song under the beacon's status card while a raid runs.").define("musicPlayer", true);
        b.pop();
        b.comment("The idle animations of the mod's blocks (the FOB flag, the satellite dish, the beacon rings, flames and the rest).").push("visuals");
        IDLE_ANIMATIONS = b.comment("Animate the moving parts. Off: they stand still where the model puts them.").define("idleAnimations", true);
        LOADOUT_CINEMATIC = b.comment("Show the camera shots while the Loadout Station prints your kit. Off: you watch from your own eyes (the print is the same).").define("loadoutCinematic", true);
        b.pop();
        b.comment("The pieces of the HUD. X and Y move a piece in GUI pixels: positive X to the right, positive Y down.").push("hud");
        STATUS_CARD = b.comment("The beacon's status card (top left), with the mission, FOB and song lines.").define("statusCard", true);
        // An offset in the file outside -4000 to 4000 fails the range check, and Forge corrects it
        // to the default 0.
        STATUS_X = b.defineInRange("statusCardX", 0, -4000, 4000);
        STATUS_Y = b.defineInRange("statusCardY", 0, -4000, 4000);
        ATTACK_WARNING = b.comment("The red banner when your Defense Beacon is under attack (top middle).").define("attackWarning", true);
        ATTACK_X = b.defineInRange("attackWarningX", 0, -4000, 4000);
        ATTACK_Y = b.defineInRange("attackWarningY", 0, -4000, 4000);
        // Pop-ups have no on/off toggle, only the offset pair, with the description attached to
        // the X key.
        POPUP_X = b.comment("The pop-up notices (raid start, rewards and the like).").defineInRange("popupsX", 0, -4000, 4000);
        POPUP_Y = b.defineInRange("popupsY", 0, -4000, 4000);
        FIRE_BANNER = b.comment("The fire support banner above the hotbar while you hold a Fire Support Flare.").define("fireSupportBanner", true);
        FIRE_BANNER_X = b.defineInRange("fireSupportBannerX", 0, -4000, 4000);
        FIRE_BANNER_Y = b.defineInRange("fireSupportBannerY", 0, -4000, 4000);
        RADIO_HUD = b.comment("The Handheld Radio's label above the hotbar: the flare it plants and how many are left.").define("radioLabel", true);
        RADIO_HUD_X = b.defineInRange("radioLabelX", 0, -4000, 4000);
        RADIO_HUD_Y = b.defineInRange("radioLabelY", 0, -4000, 4000);
        // The reticle has no offsets, unlike the crosshair lines below it.
        RADIO_RETICLE = b.comment("The glowing ring on the ground where the Handheld Radio will plant its flare.").define("radioTargetRing", true);
        LOOK_LINES = b.comment("The line under the crosshair when you look at a turret or place a FOB Beacon.").define("crosshairLines", true);
        LOOK_X = b.defineInRange("crosshairLinesX", 0, -4000, 4000);
        LOOK_Y = b.defineInRange("crosshairLinesY", 0, -4000, 4000);
        b.pop();
        b.comment("Features that work with other mods when those mods are installed. Each does nothing without its mod.").push("integrations");
        JEI_PAGES = b.comment("JEI: Eternal Defense's pages (the Armor Platform's sets and the Weapon Platform's supplies). Read when JEI starts.").define("jeiPages", true);
        SHOULDER_RECOIL = b.comment("Shoulder Surfing with TaCZ Additions: the over-the-shoulder camera kicks with the gun's recoil.").define("shoulderSurfingRecoil", true);
        STAND_IN_ANIMATIONS = b.comment("Player Animator: the kit mannequins' bodies keep their gun animations moving.").define("standInAnimations", true);
        b.pop();
        // Every field is assigned before build, so the spec covers all of them.
        SPEC = b.build();
    }

    private DefenseClientConfig() {}

    /**
     * Forge throws IllegalStateException when a value is read before its config is loaded; this
     * returns the value passed to define instead, so RAID_MUSIC reads true then.
     */
    static boolean get(ForgeConfigSpec.BooleanValue value) {
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return value.getDefault();
        }
    }

    /** Writes and saves a setting; does nothing while the config isn't loaded. */
    static void set(ForgeConfigSpec.BooleanValue value, boolean on) {
        try {
            // The value is changed in memory first and then written to the file; if the config is
            // not loaded, both steps are skipped with no signal to the caller.
            value.set(on);
            value.save();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Applies the same fallback to integer values; since every offset here is defined with default
     * 0, an unloaded config gives 0 for all of them.
     */
    static int at(ForgeConfigSpec.IntValue value) {
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return value.getDefault();
        }
    }
}
