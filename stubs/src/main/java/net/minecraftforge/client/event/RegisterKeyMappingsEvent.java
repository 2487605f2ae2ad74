// Stand-in for Forge's RegisterKeyMappingsEvent: key mappings on the mod bus.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

/** Keeps the registered key mappings. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<net.minecraft.client.KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(net.minecraft.client.KeyMapping key) {
        mappings.add(key);
    }

    public List<net.minecraft.client.KeyMapping> getMappings() {
        return mappings;
    }
}
