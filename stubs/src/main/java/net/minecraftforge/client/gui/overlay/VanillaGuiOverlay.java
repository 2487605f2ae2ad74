// Stand-in for Forge's VanillaGuiOverlay: the game's own HUD layers.
package net.minecraftforge.client.gui.overlay;

/** Each layer with its id (minecraft:name) and its NamedGuiOverlay; they draw nothing here. */
public enum VanillaGuiOverlay {
    VIGNETTE("vignette"), SPYGLASS("spyglass"), HELMET("helmet"), FROSTBITE("frostbite"), PORTAL("portal"),
    HOTBAR("hotbar"), CROSSHAIR("crosshair"), BOSS_EVENT_PROGRESS("boss_event_progress"), PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"), MOUNT_HEALTH("mount_health"),
    JUMP_BAR("jump_bar"), EXPERIENCE_BAR("experience_bar"), ITEM_NAME("item_name"), SLEEP_FADE("sleep_fade"),
    POTION_ICONS("potion_icons"), DEBUG_TEXT("debug_text"), FPS_GRAPH("fps_graph"), RECORD_OVERLAY("record_overlay"),
    TITLE_TEXT("title_text"), SUBTITLES("subtitles"), SCOREBOARD("scoreboard"), CHAT_PANEL("chat_panel"),
    PLAYER_LIST("player_list");

    private final net.minecraft.resources.ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String name) {
        this.id = new net.minecraft.resources.ResourceLocation("minecraft", name);
        // The overlay here draws nothing, unlike Forge, where each entry's overlay draws its own
        // part of the game's HUD.
        this.type = new NamedGuiOverlay(id, (gui, graphics, partialTick, width, height) -> {
        });
    }

    public net.minecraft.resources.ResourceLocation id() {
        return id;
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
