/*
 * When Create is present, sets LogisticsHub to build hub cells as CreateHubPart and registers a
 * mechanical-arm interaction point type for hub blocks under the eternal_defense namespace. It
 * then passes the mod bus on to CreatePower.
 */
package dev.obdevel.beacon;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPoint;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Create 在场时的接入：枢纽格子换成 Create 的方块实体，并注册一种机械手交互点。
 */
public final class CreateArmCompat {

    private CreateArmCompat() {
    }

    /**
     * 在 Create 在场时调用。
     */
    public static void register(IEventBus modBus) {
        // Hub cells created after this line use the Create block entity.
        LogisticsHub.partFactory = CreateHubPart::new;
        DeferredRegister<ArmInteractionPointType> types = DeferredRegister.create(
                CreateRegistries.ARM_INTERACTION_POINT_TYPE, "eternal_defense");
        // Registered as "logistics_hub"; the DeferredRegister only takes effect once it is
        // attached to the mod bus on the next line.
        types.register("logistics_hub", HubType::new);
        types.register(modBus);
        CreatePower.register(modBus);
    }

    /**
     * Accepts any block state that LogisticsHub.isHub recognises and builds a plain interaction
     * point with no behaviour of its own.
     */
    static final class HubType extends ArmInteractionPointType {

        @Override
        public boolean canCreatePoint(Level level, BlockPos pos, BlockState state) {
            return LogisticsHub.isHub(state);
        }

        @Override
        public ArmInteractionPoint createPoint(Level level, BlockPos pos, BlockState state) {
            return new ArmInteractionPoint(this, level, pos, state);
        }
    }
}
