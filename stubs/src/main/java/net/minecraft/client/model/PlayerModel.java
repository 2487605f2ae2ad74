// Stand-in for Minecraft's PlayerModel: only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player model: the biped plus the outer layers (which this stand-in does not separate). */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        // Unlike Minecraft, no sleeve, jacket, pants, ear or cloak children are looked up.
        super(root);
        this.slim = slim;
    }
}
