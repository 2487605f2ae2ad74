// Stand-in for Forge's RegisterGuiOverlaysEvent: HUD overlays on the mod bus.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Keeps the registered overlays in order (ids are namespaced by the mod id). */
public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private final String modId;

    public RegisterGuiOverlaysEvent() {
        this("eternal_defense");
    }

    public RegisterGuiOverlaysEvent(String modId) {
        this.modId = modId;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(new net.minecraft.resources.ResourceLocation(modId, id), overlay));
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        overlays.add(0, new NamedGuiOverlay(new net.minecraft.resources.ResourceLocation(modId, id), overlay));
    }

    /**
     * Ignores other and appends the overlay, unlike Forge, which places it directly above other;
     * registerBelow below also appends instead of going below other.
     */
    public void registerAbove(net.minecraft.resources.ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(new net.minecraft.resources.ResourceLocation(modId, id), overlay));
    }

    public void registerBelow(net.minecraft.resources.ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(new net.minecraft.resources.ResourceLocation(modId, id), overlay));
    }

    public List<NamedGuiOverlay> getOverlays() {
        return overlays;
    }
}
