// Stand-in for Forge's ModelEvent: model registration on the mod bus.
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraftforge.eventbus.api.Event;

/** The model events this mod subscribes to. */
public class ModelEvent extends Event {
    /** Extra models to load and bake by id; keeps the ids registered. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<net.minecraft.resources.ResourceLocation> models;

        public RegisterAdditional() {
            this(new LinkedHashSet<>());
        }

        public RegisterAdditional(Set<net.minecraft.resources.ResourceLocation> models) {
            this.models = models;
        }

        public void register(net.minecraft.resources.ResourceLocation model) {
            models.add(model);
        }

        public Set<net.minecraft.resources.ResourceLocation> getModels() {
            return models;
        }
    }
}
