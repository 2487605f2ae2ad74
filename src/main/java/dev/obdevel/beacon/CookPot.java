package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The cook pot: a kitchen pot that a nearby Mess Hall links, up to the hall's Mk, and that holds one
 * stew the hall cooked into it. It remembers its hall by position and identity, so a hall rebuilt
 * on the same spot does not inherit it. Using it with a bowl serves the stew; anything else reads
 * its status.
 */
final class CookPot {
    private CookPot() {}

    /** The pot block: looks for a hall when placed and lets go of it when removed. */
    static final class PotBlock extends KitchenBlock {
        /** The cook pot block. */
        PotBlock() {
            // One cell, lit by its flame.
            super(false, 10);
        }

        /** The pot's block entity. */
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new PotEntity(pos, state);
        }

        /** Links to a hall right after placement. */
        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity who, ItemStack stack) {
            super.m_6402_(level, pos, state, who, stack);
            // Linking runs on the server only, right after placement.
            if (!level.f_46443_ && level.m_7702_(pos) instanceof PotEntity pot) pot.connect();
        }

        /** Lets go of the hall when the pot goes. */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // Only a real removal unlinks; a state change of the same block keeps the link.
            if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof PotEntity pot) pot.unlink();
            // Unlinks before calling super, while the pot's block entity can still be found at
            // this position.
            super.m_6810_(state, level, pos, next, moving);
        }
    }

    /** The pot's saved state: its stew, the hall's position and the hall's identity. */
    static final class PotEntity extends BlockEntity {
        /** The stew in the pot; null when empty. */
        MealData stew;
        /** The linked hall's position; null when unlinked. */
        BlockPos linkedHall;
        /** The linked hall's identity; null when unlinked. */
        UUID hallIdentity;

        /** An empty, unlinked pot. */
        PotEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.COOK_POT_ENTITY.get(), pos, state);
        }

        /** Whether the remembered hall is this one, not a rebuilt one on its coordinates. */
        boolean belongs(MessHall.HallEntity hall) {
            // Both fields are null on an unlinked pot and equals(null) is false, so such a pot
            // belongs to no hall.
            return hall.m_58899_().equals(linkedHall) && hall.identity.equals(hallIdentity);
        }

        /** True while the remembered hall sits in a chunk that is not loaded; the link is kept meanwhile. */
        boolean waitingForHall() {
            return linkedHall != null && f_58857_ != null && !f_58857_.m_46805_(linkedHall);
        }

        /**
         * The remembered hall, once it is loaded, still ours, in range and still lists this pot;
         * any other loaded answer drops the link. Unknown answers (unloaded, no level) give null
         * and keep it.
         */
        MessHall.HallEntity validLink() {
            // The unloaded check comes before the lookup, so a hall in an unloaded chunk is never
            // taken for a missing one and the link survives.
            if (linkedHall == null || f_58857_ == null || waitingForHall()) return null;
            // A loaded position with no hall (broken or replaced) ends the link.
            if (!(f_58857_.m_7702_(linkedHall) instanceof MessHall.HallEntity hall)) {
                unlink();
                return null;
            }
            // A loaded hall turns the pot away in three ways: it is a rebuild with a new identity,
            // its range no longer reaches the pot, or it has struck the pot from its list.
            if (!belongs(hall) || !hall.inRange(f_58858_) || !hall.links.contains(f_58858_)) {
                unlink();
                return null;
            }
            return hall;
        }

        /** Forgets the hall; a loaded hall that is ours drops this pot from its list (server only). */
        void unlink() {
            // Only a loaded hall that is still ours is edited; a rebuilt hall on the same spot
            // keeps its list, and the client never edits hall lists.
            if (f_58857_ != null && !f_58857_.f_46443_ && linkedHall != null && f_58857_.m_46805_(linkedHall)
                    && f_58857_.m_7702_(linkedHall) instanceof MessHall.HallEntity hall && belongs(hall)) {
                hall.links.remove(f_58858_);
                hall.m_6596_();
            }
            // The pot forgets the hall even when the hall was unloaded or rebuilt and its list was
            // left as it was.
            linkedHall = null;
            hallIdentity = null;
            changed();
        }

        /** Keeps a valid link, or links to the nearest hall that takes this pot. */
        MessHall.HallEntity connect() {
            // validLink may unlink as a side effect, after which waitingForHall is false and the
            // search below runs.
            MessHall.HallEntity old = validLink();
            // A pending hall keeps its link, so no other is searched while it is unloaded.
            if (old != null || waitingForHall()) return old;
            ArrayList<MessHall.HallEntity> halls = new ArrayList<>();
            // r = 8 gives a 17 x 17 x 17 box, 4913 positions per search; a hall more than 8 blocks
            // away on any axis is never found, whatever its own range.
            int r = 8;
            // A 17-block cube around the pot; each hall's own inRange decides.
            for (BlockPos p : BlockPos.m_121940_(f_58858_.m_7918_(-r, -r, -r), f_58858_.m_7918_(r, r, r))) {
                // The loaded check skips positions in chunks that are not loaded, so only loaded
                // halls are considered.
                if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof MessHall.HallEntity hall && hall.inRange(f_58858_))
                    halls.add(hall);
            }
            // Nearest first, then by position, so equal distances choose the same hall every time.
            halls.sort(Comparator.comparingDouble((MessHall.HallEntity h) -> f_58858_.m_123331_(h.m_58899_()))
                    .thenComparingLong(h -> h.m_58899_().m_121878_()));
            for (MessHall.HallEntity hall : halls)
                if (hall.link(this)) return hall;
            return null;
        }

        /** Saves and resends the pot, so clients and the hall's menu see the link change. */
        void changed() {
            m_6596_();
            // Old and new state are the same, so this only resends the block entity; flag 3
            // notifies neighbours and sends the update to clients.
            if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        /** Whether the pot holds no stew. */
        boolean empty() {
            return stew == null;
        }

        /** The linked hall pours a stew in; only an empty pot of that live hall takes it. */
        boolean fill(MessHall.HallEntity hall, MealData meal) {
            // belongs short-circuits first; validLink runs last among the link checks and may
            // unlink a stale pot. A meal that is not a stew is refused even when all else holds.
            if (!empty() || !belongs(hall) || validLink() != hall || !meal.stew()) return false;
            stew = meal;
            changed();
            return true;
        }

        /**
         * A click: re-checks the link (linking anew if need be). With a bowl in hand the stew is
         * served and eaten; with anything else the pot tells what it holds and whether it has a
         * hall.
         */
        void use(ServerPlayer player, InteractionHand hand) {
            // Spectators get neither service nor status.
            if (player.m_5833_()) return;
            // Linking runs before the bowl check, so reading the status also repairs or makes a
            // link.
            MessHall.HallEntity hall = connect();
            if (!player.m_21120_(hand).m_150930_(Items.f_42399_)) {
                // Durations are in ticks; dividing by 1200 gives whole minutes at 20 ticks a
                // second, so 6000 shows as 5 and anything under 1200 as 0.
                player.m_213846_(empty() ? Component.m_237115_("gui.eternal_defense.meal.pot_empty")
                        : Component.m_237110_("gui.eternal_defense.meal.pot_status", stew.name(), stew.duration() / 1200));
                if (!empty()) for (MealData.Bonus bonus : stew.bonuses()) player.m_213846_(bonus.description(false));
                if (hall == null) player.m_213846_(Component.m_237115_("gui.eternal_defense.meal.no_hall"));
                return;
            }
            // Without a live hall the stew stays in the pot.
            if (hall == null) {
                player.m_5661_(Component.m_237115_("gui.eternal_defense.meal.no_hall"), true);
                return;
            }
            if (empty()) {
                player.m_5661_(Component.m_237115_("gui.eternal_defense.meal.pot_empty"), true);
                return;
            }
            // Emptied and saved before the effects go on, so one stew serves once.
            MealData served = stew;
            stew = null;
            changed();
            PlayerMeals.eat(player, served);
            // Creative players keep their bowl.
            if (!player.m_150110_().f_35937_) player.m_21120_(hand).m_41774_(1);
            // A null player sends the sound to everyone nearby, the eater included.
            f_58857_.m_5594_(null, player.m_20183_(), SoundEvents.f_11911_, SoundSource.PLAYERS, 0.8F, 1.0F);
            player.m_5661_(Component.m_237110_("gui.eternal_defense.meal.served", served.name(),
                    served.duration() / 1200), true);
        }

        /** Saves the stew and the link. */
        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            if (stew != null) tag.m_128365_("Stew", stew.save());
            // The position is packed into one long, which m_122022_ unpacks on load.
            if (linkedHall != null) tag.m_128356_("Hall", linkedHall.m_121878_());
            if (hallIdentity != null) tag.m_128362_("HallIdentity", hallIdentity);
        }

        /** Loads the stew and the link. */
        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // A missing key, as on a new pot, means empty.
            stew = tag.m_128441_("Stew") ? MealData.load(tag.m_128469_("Stew")) : null;
            // Only a stew belongs in a pot.
            if (stew != null && !stew.stew()) stew = null;
            linkedHall = tag.m_128441_("Hall") ? BlockPos.m_122022_(tag.m_128454_("Hall")) : null;
            // Without a stored identity the pot belongs to no hall, since belongs needs both
            // fields.
            hallIdentity = tag.m_128403_("HallIdentity") ? tag.m_128342_("HallIdentity") : null;
        }

        /** The client gets the stew and the link with the chunk. */
        @Override
        public CompoundTag m_5995_() {
            CompoundTag tag = new CompoundTag();
            // The client receives the same fields as the save: stew and link.
            m_183515_(tag);
            return tag;
        }

        /** Block updates carry the saved tag. */
        @Override
        public Packet m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        /** Widened by two blocks so the flame is not culled at the edge of view. */
        public AABB getRenderBoundingBox() {
            // Inflating by 2 on every side gives a 5 x 5 x 5 box centred on the pot.
            return new AABB(f_58858_).m_82400_(2.0);
        }
    }
}
