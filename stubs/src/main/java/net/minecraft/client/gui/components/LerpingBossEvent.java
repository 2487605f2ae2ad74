// Stand-in for Minecraft's LerpingBossEvent: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar as the client shows it. */
public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossEvent.BossBarColor color,
                            BossEvent.BossBarOverlay overlay, boolean darkenScreen, boolean bossMusic,
                            boolean worldFog) {
        // The three flags are dropped, unlike Minecraft.
        super(id, name, color, overlay);
        m_142711_(progress);
    }
}
