/*
 * Exposes the boss health overlay's own map of displayed boss events, keyed by event UUID, so
 * other code can read the live entries directly.
 */
package dev.obdevel.beacon.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the boss overlay's live event map.
 */
@Mixin(BossHealthOverlay.class)
public interface BossOverlayAccessor {
    @Accessor("events")
    Map<UUID, LerpingBossEvent> eternal$events();
}
