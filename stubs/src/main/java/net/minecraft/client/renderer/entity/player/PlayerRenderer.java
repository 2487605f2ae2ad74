// Stand-in for Minecraft's PlayerRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws players (nothing is drawn here); layers added to it are kept. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** A player renderer over an already-made model. */
    public PlayerRenderer(EntityRendererProvider.Context context, PlayerModel<AbstractClientPlayer> model) {
        super(context, model, 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        // Always Steve; Minecraft returns the player's own skin.
        return new ResourceLocation("textures/entity/player/wide/steve.png");
    }
}
