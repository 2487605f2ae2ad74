package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The support platform, Mk I to IV: the player's landing point for return flares. Placing it makes
 * it the placer's platform in {@link SupportData}; the cells in front of it are its return zone
 * ({@link SupportCalls#returnZone}), which {@link ReturnZone} keeps clear.
 */
final class SupportPlatform {
    private SupportPlatform() {}

    /** The way the platform faces; its return zone lies on this side. */
    static final DirectionProperty FACING = DefenseStructures.FACING;
    /** The platform's mark, 1 to 4. */
    static final IntegerProperty MK = DefenseStructures.MK;

    /** The platform block; its emitter animates as the other stations' parts do. */
    static final class PlatformBlock extends Block implements EntityBlock {
        PlatformBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_60913_(5f, 6f).m_60955_().m_60918_(SoundType.f_56743_));
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(MK, 1));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // FACING and MK must be registered here, or setting them in the constructor and in
            // m_5573_ throws.
            builder.m_61104_(new Property[]{FACING, MK});
        }

        /** It faces the player who places it, so its return zone opens towards them. */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Each platform has its own parts entity, which drives the emitter animation.
            return new AnimatedParts.PartsEntity(pos, state);
        }

        /** The placer's base takes this platform; a platform placed elsewhere before is replaced. */
        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity who, ItemStack stack) {
            super.m_6402_(level, pos, state, who, stack);
            // Only the server records the platform, and only for a player. When anything else
            // places one, the block stands but belongs to no base.
            if (!(level instanceof ServerLevel sl) || !(who instanceof Player p)) return;
            SupportData data = SupportData.get(sl);
            // One base holds one platform, so this overwrites any earlier one; the old block stays
            // in the world without a base.
            data.ensure(p.m_20148_()).platform = pos.m_7949_();
            // Called after every change to a base, as in m_6810_ below.
            data.m_77762_();
        }

        /** A platform that is removed (not just re-marked) leaves its base without one. */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // A change that keeps this block, such as a new facing or mark, skips this, so the
            // base keeps its platform.
            if (!next.m_60713_(this) && level instanceof ServerLevel sl) {
                SupportData data = SupportData.get(sl);
                // This is null when no base holds this position, for example an old platform whose
                // owner has since placed another.
                SupportData.Base base = data.byPlatform(pos);
                if (base != null) {
                    base.platform = null;
                    data.m_77762_();
                }
            }
            // The parent runs on every replacement, after the base has been cleared.
            super.m_6810_(state, level, pos, next, moving);
        }
    }
}
