package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Mess Hall — a tiered kitchen block (see {@link KitchenBlock}). It links nearby cook pots up to its
 * tier's slot count, holds the kitchen's ingredient pantry and opens the kitchen menu.
 */
final class MessHall {
    private MessHall() {}

    static final class HallBlock extends KitchenBlock {
        /** Mk tier of this hall. */
        final int mk;

        HallBlock(int mk) {
            super(true);
            this.mk = mk;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new HallEntity(pos, state);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState to, boolean moving) {
            // Ingredients drop only when the block is truly replaced; an upgrade to another
            // HallBlock keeps them in the saved data.
            if (!state.m_60713_(to.m_60734_()) && !(to.m_60734_() instanceof HallBlock)
                    && level.m_7702_(pos) instanceof HallEntity h)
                Containers.m_19002_(level, pos, h.ingredients);
            super.m_6810_(state, level, pos, to, moving);
        }
    }

    static final class HallEntity extends BlockEntity implements MenuProvider {
        /** Stable per-kitchen identity, persisted; pots store it to confirm they still belong here. */
        UUID identity = UUID.randomUUID();

        /** Linked pot positions, in link order. */
        final List<BlockPos> links = new ArrayList<>();

        /** Stew mode, only allowed when the tier supports it; permits up to three chosen effects. */
        boolean stewMode;

        public AABB getRenderBoundingBox() {
            // Widened by two blocks so the rendered model is not culled when it extends past its
            // own block.
            return new AABB(f_58858_).m_82400_(2.0);
        }

        /** Player-chosen effects; empty = the default. */
        final EnumSet<MealRules.Effect> order = EnumSet.noneOf(MealRules.Effect.class);

        boolean explicitOrder() {
            return !order.isEmpty();
        }

        /** Switches stew mode if the tier allows it; clears the chosen effects if they no longer fit the mode. */
        void setMode(boolean wanted) {
            // A tier without stew support always forces normal mode, whatever was asked.
            boolean stew = wanted && tier().stew();
            if (stewMode != stew) {
                stewMode = stew;
                // Normal mode holds at most two effects and stew mode three; a set larger than the
                // new mode allows is dropped whole.
                if (order.size() > (stew ? MealRules.STEW_EFFECTS : MealRules.NORMAL_EFFECTS)) order.clear();
                m_6596_();
            }
        }

        void setOrder(Set<MealRules.Effect> next) {
            order.clear();
            order.addAll(next);
            m_6596_();
        }

        /** The 8 ingredient slots, saved with this block entity. */
        final SimpleContainer ingredients = new SimpleContainer(8) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                HallEntity.this.m_6596_();
            }
        };

        HallEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.MESS_HALL_ENTITY.get(), pos, state);
        }

        int mk() {
            // Assumes the current block is a HallBlock; the cast fails if this entity sits on
            // another block.
            return ((HallBlock) m_58900_().m_60734_()).mk;
        }

        MealRules.Tier tier() {
            return MealRules.tier(mk());
        }

        /**
         * Buys the next Mk in place, carrying this entity's saved data over to the new block, and
         * reopens the menu on it.
         */
        boolean upgrade(ServerPlayer p) {
            Economy.Price price = Economy.kitchen(mk());
            // A null price means no further Mk can be bought, and nothing is bought outside the
            // player's Base.
            if (price == null || BaseZone.problem(f_58857_, f_58858_) != null) return false;
            // Mk 1 goes to II and Mk 2 to III; any other Mk reaches IV only because its price was
            // non-null.
            var next = (switch (mk()) {
                case 1 -> ObdeVel.MESS_HALL_II;
                case 2 -> ObdeVel.MESS_HALL_III;
                default -> ObdeVel.MESS_HALL_IV;
            }).get();
            BlockState state = next.m_49966_()
                    .m_61124_(DefenseStructures.FACING, m_58900_().m_61143_(DefenseStructures.FACING));
            // Payment is checked after placement so the player is never charged for a spot that
            // cannot hold the new block.
            if (!DefenseStructures.available(f_58857_, f_58858_, state)
                    || !Economy.pay(Supply.at(p, f_58858_), price)) return false;
            // Saved before the block is replaced, since setting the new state discards this entity
            // and its links, pantry and identity.
            CompoundTag saved = m_187482_();
            f_58857_.m_7731_(f_58858_, state, 3);
            HallEntity replacement = (HallEntity) f_58857_.m_7702_(f_58858_);
            // Loading the old tag keeps the identity, so linked pots still pass belongs() against
            // the replacement.
            replacement.m_142466_(saved);
            replacement.m_6596_();
            // The screen data holds the position and the new Mk, in that order.
            NetworkHooks.openScreen(p, replacement, b -> { b.m_130064_(f_58858_); b.m_130130_(replacement.mk()); });
            return true;
        }

        boolean inRange(BlockPos pos) {
            // Compares squared distance, so 64.0 is a radius of eight blocks.
            return f_58858_.m_123331_(pos) <= 64.0;
        }

        /** Drop loaded positions that no longer hold a pot linked back to us. */
        void prune() {
            // Only the server edits links; the client copy is left as is.
            if (f_58857_ == null || f_58857_.f_46443_) return;
            boolean changed = links.removeIf(p ->
                    f_58857_.m_46805_(p)
                            && !(f_58857_.m_7702_(p) instanceof CookPot.PotEntity pot && pot.belongs(this)));
            if (changed) m_6596_();
        }

        /** Link {@code pot} if it has a free slot; returns whether it is (now) linked. */
        boolean link(CookPot.PotEntity pot) {
            prune();
            if (!inRange(pot.m_58899_()) || pot.m_58904_() != f_58857_ || BaseZone.problem(f_58857_, f_58858_) != null) return false;
            // Already linked here?
            if (links.contains(pot.m_58899_()) && pot.belongs(this)) return true;
            // A pot with a valid link elsewhere, or one waiting for a hall, is never taken over.
            if (links.size() >= tier().pots() || pot.validLink() != null || pot.waitingForHall()) return false;
            pot.linkedHall = f_58858_;
            pot.hallIdentity = identity;
            pot.changed();
            // Stored as an immutable copy so a mutable position from the pot cannot change the
            // list later.
            links.add(pot.m_58899_().m_7949_());
            m_6596_();
            return true;
        }

        /** Active pots (linked + loaded + ours), in stable position order. */
        List<CookPot.PotEntity> pots() {
            prune();
            List<CookPot.PotEntity> out = new ArrayList<>();
            for (BlockPos p : links) {
                if (!f_58857_.m_46805_(p)) continue;
                if (f_58857_.m_7702_(p) instanceof CookPot.PotEntity pot && pot.belongs(this)) out.add(pot);
            }
            // Sorted by packed position so the order stays the same whatever order the pots were
            // linked in.
            out.sort(Comparator.comparingLong(p -> p.m_58899_().m_121878_()));
            return out;
        }

        /** Scan the kitchen radius and auto-link loaded pots up to the tier's slot count. */
        void discover() {
            if (f_58857_ == null || f_58857_.f_46443_) return;
            prune();
            List<CookPot.PotEntity> candidates = new ArrayList<>();
            int r = 8;
            // The cube of radius eight is cut to a sphere by inRange.
            for (BlockPos p : BlockPos.m_121940_(f_58858_.m_7918_(-r, -r, -r), f_58858_.m_7918_(r, r, r))) {
                if (!inRange(p) || !f_58857_.m_46805_(p)) continue;
                if (f_58857_.m_7702_(p) instanceof CookPot.PotEntity pot) candidates.add(pot);
            }
            // Nearest first so the closest pots get the free slots.
            candidates.sort(Comparator.comparingDouble((CookPot.PotEntity p) -> f_58858_.m_123331_(p.m_58899_()))
                    .thenComparingLong(p -> p.m_58899_().m_121878_()));
            for (CookPot.PotEntity pot : candidates) {
                if (links.size() >= tier().pots()) break;
                // link returns early for pots it cannot take, so the loop may pass over several
                // candidates.
                link(pot);
            }
        }

        /** Release every linked pot so it can be re-linked. */
        void removed() {
            if (f_58857_ == null || f_58857_.f_46443_) return;
            // Iterates over a copy in case unlinking the pot feeds back into this list.
            for (BlockPos p : List.copyOf(links)) {
                if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof CookPot.PotEntity pot && pot.belongs(this)) {
                    pot.unlink();
                }
            }
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128362_("Identity", identity);
            ListTag list = new ListTag();
            for (BlockPos p : links) {
                CompoundTag t = new CompoundTag();
                t.m_128356_("Pos", p.m_121878_());
                list.add(t);
            }
            tag.m_128365_("Pots", list);
            tag.m_128379_("StewMode", stewMode);
            ListTag chosen = new ListTag();
            for (MealRules.Effect e : order) chosen.add(StringTag.m_129297_(e.id));
            tag.m_128365_("Order", chosen);
            ContainerHelper.m_18973_(tag, items());
        }

        private NonNullList<ItemStack> items() {
            NonNullList<ItemStack> out = NonNullList.m_122780_(8, ItemStack.f_41583_);
            for (int i = 0; i < 8; i++) out.set(i, ingredients.m_8020_(i));
            return out;
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            if (tag.m_128403_("Identity")) identity = tag.m_128342_("Identity");
            links.clear();
            for (Tag t : tag.m_128437_("Pots", 10)) {
                BlockPos p = BlockPos.m_122022_(((CompoundTag) t).m_128454_("Pos"));
                // Loaded links are capped at four, out-of-range and duplicate entries skipped.
                if (inRange(p) && !links.contains(p) && links.size() < 4) links.add(p);
            }
            NonNullList<ItemStack> items = NonNullList.m_122780_(8, ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag, items);
            for (int i = 0; i < 8; i++) ingredients.m_6836_(i, items.get(i));
            stewMode = tag.m_128471_("StewMode");
            order.clear();
            // Tag type 8 is a string list, and type 10 above a compound list.
            for (Tag t : tag.m_128437_("Order", 8)) {
                MealRules.Effect e = MealRules.Effect.of(t.m_7916_());
                // Unknown effect ids are dropped, and the cap matches setMode, so stewMode must be
                // read first.
                if (e != null && order.size() < (stewMode ? MealRules.STEW_EFFECTS : MealRules.NORMAL_EFFECTS)) order.add(e);
            }
        }

        @Override
        public Component m_5446_() {
            return m_58900_().m_60734_().m_49954_();
        }

        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
            return new MessHallMenu(id, inv, ingredients, f_58858_, mk(), this);
        }
    }
}
