// Stand-in for Minecraft's BossHealthOverlay: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/** The boss bars shown at the top of the screen, by boss event id. */
public class BossHealthOverlay {
    private final Minecraft minecraft;
    /** events: the live boss bars, in the order they arrived (read through the mod's accessor mixin). */
    final Map<UUID, LerpingBossEvent> f_93699_ = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
