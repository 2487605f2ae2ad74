/*
 * Defines a box block and its block entity that takes part in PowerGrid, keeps up to MAX_LINKS
 * linked positions and holds a charge counter. The entity joins PowerGrid when it loads on a
 * server level; PowerGrid's calls to power set powered and refill charge to PowerKit.SHOCK_CHARGE,
 * drain counts charge down only while unpowered, and show copies charged() into the block's
 * f_61448_ property. Links and charge are written to the tag and sent to clients through the block
 * entity data packet. When the block is replaced by a different one, the link count is passed to
 * PowerPoles.refund.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

final class ShockBoxes {
    /**
     * link refuses a new target once links already holds this many entries.
     */
    static final int MAX_LINKS = 4;

    private ShockBoxes() {
    }

    /**
     * Inset by 0.125 on each horizontal side and 0.9 tall; the shape method returns it for every
     * state.
     */
    static final VoxelShape BOX = Shapes.m_83048_(0.125, 0.0, 0.125, 0.875, 0.9, 0.875);

    static final class BoxBlock extends Block implements EntityBlock {
        BoxBlock() {
            // The last argument maps the f_61448_ property to 7 when true and 0 when false, so
            // this value follows whatever show() writes into the state.
            super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 6.0F).m_60955_()
                    .m_60918_(SoundType.f_56743_)
                    .m_60953_(state -> state.m_61143_(BlockStateProperties.f_61448_) ? 7 : 0));
            // A new box starts facing NORTH with f_61448_ false, and stays that way until show
            // finds a charge.
            m_49959_(this.f_49792_.m_61090_()
                    .m_61124_(DefenseStructures.FACING, Direction.NORTH)
                    .m_61124_(BlockStateProperties.f_61448_, false));
        }

        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // Both properties must be registered here, because the constructor, placement and show
            // all set them with m_61124_.
            builder.m_61104_(new Property[]{DefenseStructures.FACING, BlockStateProperties.f_61448_});
        }

        public BlockState m_5573_(BlockPlaceContext context) {
            return this.m_49966_()
                    .m_61124_(DefenseStructures.FACING, context.m_8125_().m_122424_());
        }

        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                CollisionContext context) {
            return BOX;
        }

        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new BoxEntity(pos, state);
        }

        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next,
                boolean movedByPiston) {
            // The refund runs only when the check against next's block fails and the entity at pos
            // is a BoxEntity, and it happens before the superclass call.
            if (!state.m_60713_(next.m_60734_())
                    && level.m_7702_(pos) instanceof BoxEntity entity) {
                PowerPoles.refund(level, pos, entity.links.size());
            }
            super.m_6810_(state, level, pos, next, movedByPiston);
        }

        public InteractionResult m_6227_(BlockState state, Level level,
                BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Returns PASS so this block does not consume the click while a PowerPoles.WireItem is
            // held.
            if (player.m_21120_(hand).m_41720_() instanceof PowerPoles.WireItem) {
                return InteractionResult.PASS;
            }
            // Only server players get the status. The key is box_on when powered, box_battery when
            // unpowered with charge left, and box_off otherwise. The first argument is charge as a
            // truncated percentage, so half of SHOCK_CHARGE shows 50; the second is the link
            // count.
            if (player instanceof ServerPlayer && level.m_7702_(pos) instanceof BoxEntity entity) {
                ((ServerPlayer) player).m_5661_(
                        Component.m_237110_(
                                entity.powered ? "gui.eternal_defense.power.box_on"
                                        : (entity.charged() ? "gui.eternal_defense.power.box_battery"
                                        : "gui.eternal_defense.power.box_off"),
                                entity.charge * 100 / PowerKit.SHOCK_CHARGE, entity.links.size())
                                .m_130940_(entity.powered
                                        ? ChatFormatting.AQUA
                                        : ChatFormatting.GOLD),
                        true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    static final class BoxEntity extends BlockEntity implements PowerGrid.Consumer {
        /**
         * Holds the positions wired from this box, at most MAX_LINKS and without duplicates; saved
         * under "Links" and used for the render bounds.
         */
        final List<BlockPos> links = new ArrayList<>();
        /**
         * Ticks of reserve: set to SHOCK_CHARGE by power(true), reduced by drain and saved under
         * "Charge".
         */
        int charge;
        /**
         * Set only by power and not written to the tag, so after loading it stays false until
         * PowerGrid calls power.
         */
        boolean powered;

        BoxEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.SHOCK_BOX_ENTITY.get(), pos, state);
        }

        @Override
        public void onLoad() {
            super.onLoad();
            // Only server-side copies join the grid; client copies never register.
            if (this.f_58857_ instanceof ServerLevel level) {
                PowerGrid.joinBox(level, this.f_58858_);
            }
        }

        @Override
        public float stress() {
            return PowerKit.SHOCK_STRESS;
        }

        @Override
        public void power(boolean value) {
            this.powered = value;
            // Gaining power refills charge to full, while losing power leaves charge untouched so
            // drain can spend it later.
            if (value) {
                this.charge = PowerKit.SHOCK_CHARGE;
            }
            show();
        }

        void drain(int ticks) {
            // A powered or empty box is left alone. Otherwise the subtraction clamps at zero:
            // charge 5 drained by 20 becomes 0, and show then clears the property.
            if (!this.powered && this.charge > 0) {
                this.charge = Math.max(0, this.charge - ticks);
                m_6596_();
                show();
            }
        }

        boolean charged() {
            return this.charge > 0;
        }

        private void show() {
            // The level can be null before the entity is attached, and then there is no state to
            // update.
            if (this.f_58857_ == null) {
                return;
            }
            BlockState state = m_58900_();
            boolean on = charged();
            // The block state is written, with flag 3, only when the property differs from
            // charged().
            if (state.m_61143_(BlockStateProperties.f_61448_) != on) {
                this.f_58857_.m_7731_(this.f_58858_,
                        state.m_61124_(BlockStateProperties.f_61448_, on), 3);
            }
        }

        boolean link(BlockPos target) {
            // Duplicates are rejected by equality on BlockPos; the stored value is
            // target.m_7949_() rather than target itself.
            if (this.links.contains(target) || this.links.size() >= MAX_LINKS) {
                return false;
            }
            this.links.add(target.m_7949_());
            sync();
            return true;
        }

        void sync() {
            // Marks the entity changed, then notifies the level with identical old and new states
            // and flag 3; the block state itself does not change.
            m_6596_();
            if (this.f_58857_ != null) {
                this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
            }
        }

        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Only links and charge are saved; powered is left out.
            tag.m_128365_("Links", PowerPoles.save(this.links));
            tag.m_128405_("Charge", this.charge);
        }

        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            PowerPoles.read(tag.m_128437_("Links", 10), this.links);
            this.charge = tag.m_128451_("Charge");
        }

        public CompoundTag m_5995_() {
            // The update tag reuses the save method, so clients get the same links and charge the
            // server stores.
            CompoundTag tag = new CompoundTag();
            m_183515_(tag);
            return tag;
        }

        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        public AABB getRenderBoundingBox() {
            // PowerPoles.reach derives the render bounds from the box position and its links.
            return PowerPoles.reach(this.f_58858_, this.links);
        }
    }
}
