// Stand-in for Minecraft's LevelRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Renders the world (draws nothing); its static helpers are what the mod uses. */
public class LevelRenderer {
    public LevelRenderer() {
    }

    /** getLightColor: the packed light at the position; no light is tracked here, so 0. */
    public static int m_109541_(Level level, BlockPos pos) {
        // Minecraft reads block and sky light from the level.
        return 0;
    }

    /** renderLineBox: draws nothing. */
    public static void m_109646_(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b,
                                 float a) {
    }
}
