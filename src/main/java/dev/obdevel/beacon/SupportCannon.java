package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The support cannon: the gun that answers fire flares. Placing it makes it the placer's cannon in
 * {@link SupportData}; a strike turns it toward the flare and fires it (block event 1, which throws
 * its spent case on clients). Its turning is {@link #spin}, shared with the supply catapult.
 */
final class SupportCannon {
    private SupportCannon() {}

    /** The fastest turn, in degrees a tick. */
    static final float MAX_SPEED = 12f;

    /**
     * One tick of a turn toward {@code target}: {@code motor} holds {yaw, speed} in degrees and
     * degrees a tick, and is updated in place. The speed changes by at most {@code accel} a tick
     * and never exceeds what still lets the turn stop on the target, so the yaw eases in and out
     * without overshooting; once within a twentieth of a degree at a crawl it lands exactly.
     */
    static void spin(float[] motor, float target, float accel) {
        // spin works only through the array, so callers copy their yaw and speed in and back out
        // around it, as tick does.
        float yaw = motor[0], speed = motor[1];
        // The difference is not wrapped. Keep the target within 180 degrees of the yaw, as aim
        // does, or the turn goes the long way round.
        float diff = target - yaw;
        // The fastest speed from which braking at accel, one step a tick, still stops at the
        // target: moving v this tick and then v - a, v - 2a, ... covers about v^2 / 2a + v / 2,
        // so v = sqrt(a^2 / 4 + 2 a d) - a / 2 (for a = 0.8 and d = 90, about 11.6).
        float want = Math.signum(diff) * Math.min(MAX_SPEED,
                (float) (Math.sqrt(accel * accel / 4 + 2 * accel * Math.abs(diff)) - accel / 2));
        // The speed moves toward the wanted speed by at most accel this tick, whichever way it
        // must change.
        speed += Mth.m_14036_(want - speed, -accel, accel);
        yaw += speed;
        // The snap needs both closeness and a slow speed. Without it the yaw could keep creeping
        // around the target and never settle.
        if (Math.abs(target - yaw) < 0.05f && Math.abs(speed) <= accel) {
            yaw = target;
            speed = 0;
        }
        motor[0] = yaw;
        motor[1] = speed;
    }

    /** The yaw in degrees (0 north, 90 east, as the case ejection reads it) from {@code from} toward {@code to}. */
    static float yawTo(BlockPos from, Vec3 to) {
        // The turn is measured from the block's centre. Worked through the formula below, a point
        // due west gives 90, due east gives -90, and the result lies in (-180, 180].
        double dx = to.f_82479_ - (from.m_123341_() + 0.5), dz = to.f_82481_ - (from.m_123343_() + 0.5);
        // The barrel points along (-sin yaw, -cos yaw), so north (-z) is 0 and west (-x) is 90.
        return (float) Math.toDegrees(Math.atan2(-dx, -dz));
    }

    /** Turns the cannon at {@code pos} toward {@code at} and fires it; false when no cannon stands there. */
    static boolean fire(ServerLevel level, BlockPos pos, Vec3 at) {
        // If the first test fails or another block entity stands there, nothing fires: no event,
        // no sound and no effect.
        if (!level.m_46749_(pos) || !(level.m_7702_(pos) instanceof CannonEntity cannon)) return false;
        cannon.aim(yawTo(pos, at));
        level.m_7696_(pos, level.m_8055_(pos).m_60734_(), 1, 0);
        level.m_5594_(null, pos, DefenseSounds.CANNON_SHOT.get(), SoundSource.BLOCKS, 3.0f, 0.7f);
        Vec3 muzzle = Vec3.m_82512_(pos).m_82520_(0, 1.7, 0);
        Fx.send(level, Fx.Kind.CANNON_FIRE, muzzle);
        return true;
    }

    /** The cannon block. */
    static final class CannonBlock extends Block implements EntityBlock {
        CannonBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_60913_(5f, 6f).m_60955_().m_60918_(SoundType.f_56743_));
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new CannonEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                BlockEntityType<T> type) {
            // The ticker does not check the level's side, so the turret turns on both client and
            // server.
            return type == ObdeVel.SUPPORT_CANNON_ENTITY.get() ? (lvl, pos, st, be) -> ((CannonEntity) be).tick() : null;
        }

        /** The placer's base takes this cannon; a cannon placed elsewhere before is replaced. */
        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity who, ItemStack stack) {
            super.m_6402_(level, pos, state, who, stack);
            // Only a player placing on the server claims the cannon. Any other placer leaves
            // SupportData as it was.
            if (!(level instanceof ServerLevel sl) || !(who instanceof Player p)) return;
            SupportData data = SupportData.get(sl);
            // An earlier cannon of this player stays in the world, but its base no longer points
            // at it.
            data.ensure(p.m_20148_()).cannon = pos.m_7949_();
            data.m_77762_();
        }

        /** A removed cannon leaves its base without one. */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // A new state of this same block keeps the base's cannon. Only a change to another
            // block clears it.
            if (!next.m_60713_(this) && level instanceof ServerLevel sl) {
                SupportData data = SupportData.get(sl);
                SupportData.Base base = data.byCannon(pos);
                if (base != null) {
                    base.cannon = null;
                    data.m_77762_();
                }
            }
            // The base is looked up and cleared before the block is handed on to the parent class.
            super.m_6810_(state, level, pos, next, moving);
        }
    }

    /** The cannon's turret: its commanded yaw, and the visible yaw homing onto it. */
    static final class CannonEntity extends BlockEntity {
        /** The commanded yaw, in degrees. */
        float target;
        /** The visible yaw and turning speed, and the yaw of the last tick for the renderer. */
        float yaw, prevYaw, speed;
        /** Scratch {yaw, speed} pair for {@link #spin}. */
        private final float[] motor = new float[2];

        CannonEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.SUPPORT_CANNON_ENTITY.get(), pos, state);
        }

        /** Aims at {@code goal} by the shortest turn, and tells clients. */
        void aim(float goal) {
            // Wrapped into [-180, 180) from the current yaw, as the catapult aims.
            float diff = (goal - yaw) % 360f;
            // Java's % keeps the sign of the dividend, so 540 is added to make the value positive
            // first. For example, yaw 170 and goal -170 give a diff of 20.
            diff = (diff + 540f) % 360f - 180f;
            // The target is set relative to the current yaw rather than to the goal. In the case
            // above it becomes 190, so the yaw can grow past ±180 over many turns.
            target = yaw + diff;
            m_6596_();
            // The block update is what carries the new target to clients.
            if (f_58857_ instanceof ServerLevel level) level.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        /** The yaw between the last tick and this one. */
        float yaw(float partial) {
            return Mth.m_14179_(partial, prevYaw, yaw);
        }

        void tick() {
            // The old yaw is kept before the step, so the renderer can blend between the two
            // ticks.
            prevYaw = yaw;
            motor[0] = yaw;
            motor[1] = speed;
            spin(motor, target, 0.8f);
            yaw = motor[0];
            speed = motor[1];
        }

        /** Event 1 is a shot: clients throw the spent case from the breech. */
        @Override
        public boolean m_7531_(int id, int param) {
            if (id == 1) {
                if (f_58857_ != null && f_58857_.f_46443_) {
                    // The case is thrown only on a client level. The nested supplier keeps
                    // TurretEffectsClient from being touched on a server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TurretEffectsClient.supportCase(this));
                }
                // Event 1 is claimed on both sides, not only where the case is thrown.
                return true;
            }
            return super.m_7531_(id, param);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Only the target is saved. Yaw and speed are rebuilt from it on load.
            tag.m_128350_("Target", target);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            target = tag.m_128457_("Target");
            // On load the turret starts at rest on its target instead of turning in from 0.
            yaw = prevYaw = target;
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            // The update tag carries only the target, so clients never receive the server's yaw or
            // speed.
            tag.m_128350_("Target", target);
            return tag;
        }

        @Override
        public void handleUpdateTag(CompoundTag tag) {
            // Later updates are homed on rather than jumped to.
            target = tag.m_128457_("Target");
        }

        public void onDataPacket(net.minecraft.network.Connection net,
                net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket pkt) {
            CompoundTag tag = pkt.m_131708_();
            // A packet without a tag leaves the target as it was.
            if (tag != null) handleUpdateTag(tag);
        }

        @Override
        public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
            return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
        }
    }
}
