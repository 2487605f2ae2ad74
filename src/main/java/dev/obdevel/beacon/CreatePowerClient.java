/*
 * Registers block entity renderers for both dynamo entities when the renderer event fires on the
 * mod bus. The shaft renderer draws Create's shaft halves on the horizontal faces and the cog
 * renderer draws a single partial model, and both turn them by Create's kinetic angle for the
 * entity so they spin in step with the network.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Client-only setup for Create integration: it must never load on a dedicated server. */
final class CreatePowerClient {

    private CreatePowerClient() {}

    /**
     * Static, so it is created when this client-only class loads.
     */
    static final PartialModel COG =
            PartialModel.of(new ResourceLocation("eternal_defense", "block/cog_dynamo_cog"));

    static void register(IEventBus bus) {
        // The entity type holders are read inside the listener, after registration has filled
        // them.
        bus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerBlockEntityRenderer(CreatePower.SHAFT_ENTITY.get(), c -> new ShaftRenderer());
            e.registerBlockEntityRenderer(CreatePower.COG_ENTITY.get(), c -> new CogRenderer());
        });
    }

    /** Shaft halves on each horizontal face, rotating about their own axis. */
    static final class ShaftRenderer implements BlockEntityRenderer<CreatePower.ShaftEntity> {
        @Override
        public void m_6922_(CreatePower.ShaftEntity be, float partial, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            BlockState state = be.m_58900_();
            BlockPos pos = be.m_58899_();
            VertexConsumer out = buffers.m_6299_(RenderType.m_110451_());
            // Each horizontal direction gets its own half; opposite directions share an axis, so
            // east and west both turn about X, and north and south about Z.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                Direction.Axis axis = dir.m_122434_();
                SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, dir);
                KineticBlockEntityRenderer.kineticRotationTransform(shaft, be, axis,
                        KineticBlockEntityRenderer.getAngleForBe(be, pos, axis), light)
                        .renderInto(pose, out);
            }
        }
    }

    /** A cog wheel spinning around the vertical axis. */
    static final class CogRenderer implements BlockEntityRenderer<CreatePower.CogEntity> {
        @Override
        public void m_6922_(CreatePower.CogEntity be, float partial, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            // A single cog is rotated about Y, the axis both dynamo blocks report.
            SuperByteBuffer cog = CachedBuffers.partial(COG, be.m_58900_());
            float angle = KineticBlockEntityRenderer.getAngleForBe(be, be.m_58899_(), Direction.Axis.Y);
            KineticBlockEntityRenderer.kineticRotationTransform(cog, be, Direction.Axis.Y, angle, light)
                    .renderInto(pose, buffers.m_6299_(RenderType.m_110457_()));
        }
    }
}
