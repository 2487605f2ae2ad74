/*
 * Implements a tiered block whose block entity keeps a counted store of potion bottles, runs a
 * three-bottle brewing stand on its own fuel, holds a sweetener tank and a chosen effect order for
 * mixing, and links to Brew Pot block entities within range. The server ticker drives brewing each
 * tick, and finished bottles move from the brew container into the counted storage through
 * storeFresh. Links are kept as positions, checked against the pots' own belongs() result, and
 * sent to clients through a reduced update tag holding only the identity and link list. Upgrading
 * swaps the block for the next tier and loads the saved tag into the new entity, while a
 * break-event handler refuses to break a station holding a guarded number of bottles.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/** Drink Station: stores potion bottles, brews, mixes and links nearby Brew Pots. */
final class DrinkStation {
    /**
     * Holder for the nested types only; never instantiated.
     */
    private DrinkStation() {}

    /** Drink station block; {@code mk} is its tier. */
    static final class StationBlock extends KitchenBlock {
        /**
         * Tier number read by StationEntity.mk() and passed to DrinkRules for limits and to
         * Economy for the upgrade price.
         */
        final int mk;

        StationBlock(int mk) {
            super(true);
            this.mk = mk;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Every tier creates the same entity class; the entity reads its tier from the current
            // block state through mk().
            return new StationEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // The ticker exists only on the server and only for the registered drink station
            // entity type; clients get null, so serverTick never runs client side.
            return !level.f_46443_ && type == ObdeVel.DRINK_STATION_ENTITY.get()
                    ? (l, p, s, be) -> ((StationEntity) be).serverTick() : null;
        }

        @Override
        public void m_6810_(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
            // Contents drop only when the block changes to something that is not a drink station;
            // a swap to another StationBlock, as upgrade() does, keeps storage so the saved tag
            // can be loaded into the new entity.
            if (!s.m_60713_(next.m_60734_()) && !(next.m_60734_() instanceof StationBlock)
                    && l.m_7702_(p) instanceof StationEntity st)
                st.dropAll();
            super.m_6810_(s, l, p, next, moving);
        }
    }

    static final class StationEntity extends BlockEntity implements MenuProvider {
        /**
         * Random for each new entity; load() replaces it with the saved value, and link() writes
         * it into each pot, so an upgrade that reloads the tag keeps the same identity.
         */
        UUID identity = UUID.randomUUID();
        /** positions of linked Brew Pots */
        final List<BlockPos> links = new ArrayList<>();

        // ── storage ──
        final ItemStack[] kinds = new ItemStack[DrinkRules.STORAGE_SLOTS];
        /**
         * Parallel to kinds: kinds[i] is a one-item template and counts[i] how many such bottles
         * slot i holds, up to DrinkRules.PER_SLOT; insert and takeOne keep kinds[i] empty exactly
         * when counts[i] is 0.
         */
        final int[] counts = new int[DrinkRules.STORAGE_SLOTS];

        // ── brewing ──
        final SimpleContainer brew = new SimpleContainer(5) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                // Forwarding the container's change flag to the block entity marks it dirty, so
                // edits made through the menu are saved.
                StationEntity.this.m_6596_();
            }
        }; // 0-2 bottles, 3 ingredient, 4 fuel
        /**
         * brewTime counts down from BREW_TICKS while a brew runs; fuel is the number of brew
         * starts left from the last blaze powder, each start costing one.
         */
        int brewTime, fuel;
        /**
         * Item that was in the ingredient slot when the running brew started; the brew is
         * cancelled if the slot later holds a different item.
         */
        private Item ingredient;
        /**
         * The exact stack objects doBrew left in bottle slots 0 to 2; storeFresh compares by
         * reference, so a bottle a player moved or replaced is no longer treated as fresh.
         */
        private final ItemStack[] fresh = new ItemStack[3];

        // ── mixing ──
        final SimpleContainer mix = new SimpleContainer(6) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                StationEntity.this.m_6596_();
            }
        }; // slot 5 takes sweeteners
        /**
         * Sweetener amount added by sweeten(), bounded by DrinkRules.TANK_MB and clamped to it on
         * load.
         */
        int tank;

        // ── UI state ──
        boolean latteMode;
        /**
         * Effect ids chosen in the UI, kept unique and capped at DrinkData.MAX_PARTS on load;
         * setMode trims it to limit().
         */
        final List<ResourceLocation> order = new ArrayList<>();
        int steps;

        StationEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.DRINK_STATION_ENTITY.get(), pos, state);
            // The array starts as nulls; filling it with the empty stack lets every method call
            // isEmpty on kinds without a null check.
            Arrays.fill(kinds, ItemStack.f_41583_);
        }

        int mk() {
            // Falls back to tier 1 when the block state is not a StationBlock.
            return m_58900_().m_60734_() instanceof StationBlock b ? b.mk : 1;
        }

        DrinkRules.Tier tier() {
            return DrinkRules.tier(mk());
        }

        /** how many effects the current mode allows */
        int limit() {
            return latteMode ? DrinkRules.latteEffects(mk()) : tier().effects();
        }

        void setMode(boolean latte) {
            // Returning early on no change avoids marking the entity dirty.
            if (latteMode == latte) return;
            latteMode = latte;
            // Removes the latest choices from the end until the list fits; three chosen effects
            // and a new limit of two remove only the third.
            while (order.size() > limit())
                order.remove(order.size() - 1);
            m_6596_();
        }

        /**
         * Sum of all stored bottles, used by the break guard.
         */
        int total() {
            int n = 0;
            for (int c : counts) n += c;
            return n;
        }

        static boolean storable(ItemStack stack) {
            // Only potions pass, so insert and room return 0 for anything else.
            return DrinkData.isPotion(stack);
        }

        /** fills matching kinds first, then seeds empty slots; returns how many were stored */
        int insert(ItemStack stack, int amount) {
            if (!storable(stack) || amount <= 0) return 0;
            int left = amount;
            // The first pass tops up every slot already holding the same item and tags; the second
            // fills empty slots, seeding several if needed. With a matching slot two short of
            // PER_SLOT and amount five, two go there and three seed the first empty slot.
            for (int i = 0; i < kinds.length && left > 0; i++)
                if (!kinds[i].m_41619_() && ItemStack.m_150942_(kinds[i], stack)) {
                    int n = Math.min(left, DrinkRules.PER_SLOT - counts[i]);
                    counts[i] += n;
                    left -= n;
                }
            for (int i = 0; i < kinds.length && left > 0; i++)
                if (kinds[i].m_41619_()) {
                    // Only a one-item copy is kept as the template; the given stack is never
                    // shrunk, so the caller must remove the returned amount itself.
                    kinds[i] = stack.m_255036_(1);
                    int n = Math.min(left, DrinkRules.PER_SLOT);
                    counts[i] = n;
                    left -= n;
                }
            // Marks dirty only when something was stored; any amount beyond free room is simply
            // left out of the result.
            if (left != amount) m_6596_();
            return amount - left;
        }

        /**
         * Free capacity for this stack: PER_SLOT for each empty slot plus the unused part of each
         * matching slot, the same space insert would fill.
         */
        int room(ItemStack stack) {
            if (!storable(stack)) return 0;
            int n = 0;
            for (int i = 0; i < kinds.length; i++)
                n += kinds[i].m_41619_() ? DrinkRules.PER_SLOT
                        : ItemStack.m_150942_(kinds[i], stack) ? DrinkRules.PER_SLOT - counts[i] : 0;
            return n;
        }

        ItemStack takeOne(int i) {
            // Out-of-range indexes and empty slots yield the empty stack instead of throwing.
            if (i < 0 || i >= kinds.length || kinds[i].m_41619_() || counts[i] <= 0) return ItemStack.f_41583_;
            ItemStack out = kinds[i].m_255036_(1);
            // Taking the last bottle clears the template so the slot can later hold a different
            // kind.
            if (--counts[i] <= 0) {
                counts[i] = 0;
                kinds[i] = ItemStack.f_41583_;
            }
            m_6596_();
            return out;
        }

        /** slot of the highest-level mixable stored bottle carrying {@code effect}, or -1 */
        int find(MobEffect effect) {
            // level starts at -1 so even amplifier 0 qualifies; the strict comparison keeps the
            // lowest slot among equal levels, and non-mixable bottles are skipped.
            int best = -1, level = -1;
            for (int i = 0; i < kinds.length; i++) {
                if (kinds[i].m_41619_() || !DrinkData.mixable(kinds[i])) continue;
                var fx = DrinkData.effectOf(kinds[i]);
                if (fx.m_19544_() == effect && fx.m_19564_() > level) {
                    best = i;
                    level = fx.m_19564_();
                }
            }
            return best;
        }

        // ─────────── brewing ───────────

        private NonNullList<ItemStack> brewList() {
            // Holds the container's own stacks, so shrinking the ingredient taken from it in
            // doBrew changes the container's stack too.
            var l = NonNullList.m_122780_(5, ItemStack.f_41583_);
            for (int i = 0; i < 5; i++) l.set(i, brew.m_8020_(i));
            return l;
        }

        private boolean brewable() {
            ItemStack ing = brew.m_8020_(3);
            // The ingredient slot must be non-empty and the Forge registry must find a recipe for
            // at least one of bottle slots 0 to 2.
            return !ing.m_41619_() && BrewingRecipeRegistry.canBrew(brewList(), ing, BOTTLES);
        }

        void serverTick() {
            // The ticker may run before the entity has a level.
            if (f_58857_ == null) return;
            // one blaze powder refuels once the fuel runs out
            ItemStack fuelStack = brew.m_8020_(4);
            // Refuelling happens only at zero fuel, so a powder stack is used one at a time; with
            // no powder, fuel stays 0 and no new brew can start.
            if (fuel <= 0 && fuelStack.m_150930_(Items.f_42593_)) {
                fuel = DrinkRules.FUEL_USES;
                fuelStack.m_41774_(1);
                brew.m_6596_();
            }
            boolean brewable = brewable();
            ItemStack ing = brew.m_8020_(3);
            if (brewTime > 0) {
                // A running brew finishes when the countdown reaches 0 and a recipe still applies;
                // otherwise it is cancelled once the recipe no longer applies or the ingredient
                // item changed, which also covers a countdown that reached 0 without a recipe.
                if (--brewTime == 0 && brewable) doBrew();
                else if (!brewable || !ing.m_150930_(ingredient)) {
                    brewTime = 0;
                    m_6596_();
                }
            } else if (brewable && fuel > 0) {
                // Starting a brew costs one fuel and records the ingredient item; the countdown
                // then runs for DrinkRules.BREW_TICKS ticks.
                fuel--;
                brewTime = DrinkRules.BREW_TICKS;
                ingredient = ing.m_41720_();
                m_6596_();
            }
            // periodically move finished bottles into storage
            if (f_58857_.m_46467_() % 10 == 0) storeFresh();
        }

        private void doBrew() {
            NonNullList<ItemStack> items = brewList();
            // A cancelled brew event leaves every slot untouched; since brewTime is already 0, the
            // next tick may start another brew and spend more fuel.
            if (ForgeEventFactory.onPotionAttemptBrew(items)) return;
            ItemStack ing = items.get(3);
            // Replaces the list entries of bottle slots 0 to 2 with their results; the ingredient
            // stack is handled below.
            BrewingRecipeRegistry.brewPotions(items, ing, BOTTLES);
            ForgeEventFactory.onPotionBrewed(items);
            // the remainder replaces a used-up ingredient, otherwise it drops above the station
            if (ing.hasCraftingRemainingItem()) {
                ItemStack rest = ing.getCraftingRemainingItem();
                ing.m_41774_(1);
                // A single ingredient with a remainder leaves the remainder in slot 3, while a
                // larger stack shrinks by one and its remainder drops.
                if (ing.m_41619_()) ing = rest;
                else net.minecraft.world.Containers.m_18992_(f_58857_, f_58858_.m_123341_(),
                        f_58858_.m_123342_() + 1, f_58858_.m_123343_(), rest);
            } else ing.m_41774_(1);
            items.set(3, ing);
            // All five entries are written back, since brewing produced new bottle stacks and the
            // ingredient may have been replaced.
            for (int i = 0; i < 5; i++) brew.m_6836_(i, items.get(i));
            // Records the new bottle stacks by reference so storeFresh can tell them from later
            // edits.
            for (int i = 0; i < 3; i++) fresh[i] = brew.m_8020_(i);
            f_58857_.m_46796_(1035, f_58858_, 0); // brewing-finished sound
            storeFresh();
            m_6596_();
        }

        /** moves bottles that are still the exact stacks the last brew produced, carry an
         *  effect and cannot be brewed further with the current ingredient into storage */
        void storeFresh() {
            ItemStack ing = brew.m_8020_(3);
            for (int i = 0; i < 3; i++) {
                ItemStack bottle = brew.m_8020_(i);
                // A slot whose stack is no longer the recorded object stops being tracked until
                // the next brew records it again.
                if (fresh[i] == null || bottle != fresh[i] || bottle.m_41619_()) {
                    fresh[i] = null;
                    continue;
                }
                // A bottle with no effects stays, as does one the current ingredient could brew
                // further or one storage has no room for; such a bottle stays tracked for the next
                // periodic call.
                if (!DrinkData.effects(bottle).isEmpty()
                        && (ing.m_41619_() || !BrewingRecipeRegistry.hasOutput(bottle, ing))
                        && insert(bottle, 1) == 1) {
                    brew.m_6836_(i, ItemStack.f_41583_);
                    fresh[i] = null;
                }
            }
        }

        /** pours the sweetener in mix slot 5 into the tank and hands back a glass bottle */
        boolean sweeten(ServerPlayer who) {
            ItemStack in = mix.m_8020_(5);
            int mb = DrinkData.sweetener(in);
            // Rejects an unknown sweetener, which yields 0, and any pour that would overflow: if
            // TANK_MB were 1000, with 900 held a sweetener worth 250 is refused and nothing is
            // taken.
            if (mb == 0 || tank + mb > DrinkRules.TANK_MB) return false;
            tank += mb;
            mix.m_7407_(5, 1);
            ObdeVel.give(who, new ItemStack(Items.f_42590_));
            m_6596_();
            return true;
        }

        // ─────────── links ───────────

        boolean inRange(BlockPos pos) {
            // Shared bound for link(), discover() and load(); positions outside it are refused or
            // dropped.
            return f_58858_.m_123331_(pos) <= 64.0;
        }

        void prune() {
            if (f_58857_ == null || f_58857_.f_46443_) return;
            // Only loaded positions are judged; a pot in an unloaded chunk keeps its link, while a
            // loaded position without a pot that belongs to this station is dropped.
            boolean changed = links.removeIf(p -> f_58857_.m_46805_(p)
                    && !(f_58857_.m_7702_(p) instanceof BrewPot.PotEntity pot && pot.belongs(this)));
            // changed() also sends a block update, so clients see the shorter list.
            if (changed) changed();
        }

        boolean link(BrewPot.PotEntity pot) {
            // Pruning first frees slots held by vanished pots before the tier limit is checked.
            prune();
            // Refused when out of range, in another level, or when BaseZone.problem reports a
            // problem at the station.
            if (!inRange(pot.m_58899_()) || pot.m_58904_() != f_58857_
                    || BaseZone.problem(f_58857_, f_58858_) != null) return false;
            if (links.contains(pot.m_58899_()) && pot.belongs(this)) return true; // idempotent
            // A new link also needs a free slot below tier().pots(), a null validLink() from the
            // pot, and a pot that is not waitingForStation().
            if (links.size() >= tier().pots() || pot.validLink() != null || pot.waitingForStation())
                return false;
            // The pot records this station's position and identity before the station records the
            // pot, and both sides are marked changed.
            pot.linkedStation = f_58858_;
            pot.stationIdentity = identity;
            pot.changed();
            // An immutable copy is stored so the list never holds a position object that can
            // change.
            links.add(pot.m_58899_().m_7949_());
            changed();
            return true;
        }

        /** loaded linked pots, sorted by position */
        List<BrewPot.PotEntity> pots() {
            prune();
            var out = new ArrayList<BrewPot.PotEntity>();
            // Each link is checked again because prune keeps unloaded positions; those are left
            // out here.
            for (BlockPos p : links)
                if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof BrewPot.PotEntity pot && pot.belongs(this))
                    out.add(pot);
            // Sorting by the packed position gives an order that does not depend on the order
            // links were made.
            out.sort(java.util.Comparator.comparingLong(p -> p.m_58899_().m_121878_()));
            return out;
        }

        /** links nearby pots, nearest first, up to the tier's limit */
        void discover() {
            if (f_58857_ == null || f_58857_.f_46443_) return;
            prune();
            var candidates = new ArrayList<BrewPot.PotEntity>();
            int r = DrinkRules.LINK_RANGE;
            // The cube of side 2r+1 is scanned and inRange trims it; the iterator's position is
            // only read here, while link stores the pot's own position.
            for (BlockPos p : BlockPos.m_121940_(f_58858_.m_7918_(-r, -r, -r), f_58858_.m_7918_(r, r, r)))
                if (inRange(p) && f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof BrewPot.PotEntity pot)
                    candidates.add(pot);
            // Nearest first by distance, ties broken by packed position, so the same layout always
            // links the same pots.
            candidates.sort(java.util.Comparator.<BrewPot.PotEntity>comparingDouble(p -> f_58858_.m_123331_(p.m_58899_()))
                    .thenComparingLong(p -> p.m_58899_().m_121878_()));
            for (BrewPot.PotEntity pot : candidates) {
                // Stops at the tier limit; link() still refuses pots that fail its checks, and
                // those use no slot.
                if (links.size() >= tier().pots()) break;
                link(pot);
            }
        }

        void removed() {
            if (f_58857_ == null || f_58857_.f_46443_) return;
            // A copy is iterated so nothing done while unlinking can disturb the loop; this
            // station's own list is not cleared here.
            for (BlockPos p : List.copyOf(links))
                if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof BrewPot.PotEntity pot
                        && pot.belongs(this))
                    pot.unlink();
        }

        // ─────────── upgrade ───────────

        boolean upgrade(ServerPlayer p) {
            // No price for the current tier means no upgrade.
            var price = Economy.drinkStation(mk());
            if (price == null || BaseZone.problem(f_58857_, f_58858_) != null) return false;
            // Tier 1 becomes II, tier 2 becomes III, and any other tier becomes IV.
            Block next = switch (mk()) {
                case 1 -> ObdeVel.DRINK_STATION_II.get();
                case 2 -> ObdeVel.DRINK_STATION_III.get();
                default -> ObdeVel.DRINK_STATION_IV.get();
            };
            // Keeps the facing of the current block.
            BlockState state = next.m_49966_()
                    .m_61124_(DefenseStructures.FACING, m_58900_().m_61143_(DefenseStructures.FACING));
            // Payment is tried only after the placement check passes, so a blocked placement costs
            // nothing.
            if (!DefenseStructures.available(f_58857_, f_58858_, state)
                    || !Economy.pay(Supply.at(p, f_58858_), price)) return false;
            // Saved before setBlock, since the swap creates a fresh entity with a new random
            // identity; StationBlock skips dropping contents because the new block is also a
            // StationBlock.
            var saved = m_187482_();
            f_58857_.m_7731_(f_58858_, state, 3);
            var n = (StationEntity) f_58857_.m_7702_(f_58858_);
            // Loading the old tag restores storage, containers, links, settings and the identity
            // the pots recorded; discover() then fills any extra link slots of the higher tier.
            n.m_142466_(saved);
            n.changed();
            n.discover();
            // The position and new tier are written to the screen-opening buffer in that order.
            NetworkHooks.openScreen(p, n, b -> {
                b.m_130064_(f_58858_);
                b.m_130130_(n.mk());
            });
            return true;
        }

        void dropAll() {
            if (f_58857_ == null || f_58857_.f_46443_) return;
            // Unlinks pots first, then drops both containers and each stored bottle one at a time
            // at the station, clearing the counted storage.
            removed();
            Containers.m_19002_(f_58857_, f_58858_, brew);
            Containers.m_19002_(f_58857_, f_58858_, mix);
            for (int i = 0; i < kinds.length; i++) {
                for (int n = 0; n < counts[i]; n++)
                    Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(),
                            f_58858_.m_123343_(), kinds[i].m_255036_(1));
                counts[i] = 0;
                kinds[i] = ItemStack.f_41583_;
            }
        }

        // ─────────── persistence ───────────

        void changed() {
            // Besides marking dirty, sends a block update on the server so clients receive the tag
            // from getUpdateTag.
            m_6596_();
            if (f_58857_ != null && !f_58857_.f_46443_)
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        protected void m_183515_(CompoundTag n) {
            super.m_183515_(n);
            // Identity and links are written by the same helper that builds the client update tag.
            saveShared(n);
            ListTag store = new ListTag();
            for (int i = 0; i < kinds.length; i++)
                if (!kinds[i].m_41619_() && counts[i] > 0) {
                    CompoundTag t = kinds[i].m_41739_(new CompoundTag());
                    t.m_128344_("Slot", (byte) i);
                    t.m_128405_("Bottles", counts[i]);
                    store.add(t);
                }
            n.m_128365_("Storage", store);
            n.m_128365_("Brew", items(brew));
            n.m_128365_("Mix", items(mix));
            n.m_128405_("BrewTime", brewTime);
            n.m_128405_("Fuel", fuel);
            // Stored as its registry id string and omitted while no brew has ever started.
            if (ingredient != null)
                n.m_128359_("Ingredient", ForgeRegistries.ITEMS.getKey(ingredient).toString());
            n.m_128405_("Tank", tank);
            n.m_128379_("Latte", latteMode);
            ListTag chosen = new ListTag();
            for (var e : order) chosen.add(StringTag.m_129297_(e.toString()));
            n.m_128365_("Order", chosen);
            n.m_128405_("Steps", steps);
        }

        private void saveShared(CompoundTag n) {
            n.m_128362_("Identity", identity);
            ListTag list = new ListTag();
            for (BlockPos p : links) {
                CompoundTag t = new CompoundTag();
                // Each link is saved as one packed long position.
                t.m_128356_("Pos", p.m_121878_());
                list.add(t);
            }
            n.m_128365_("Pots", list);
        }

        /**
         * Only occupied slots are written, each tagged with its index.
         */
        private static ListTag items(SimpleContainer c) {
            ListTag l = new ListTag();
            for (int i = 0; i < c.m_6643_(); i++)
                if (!c.m_8020_(i).m_41619_()) {
                    CompoundTag t = c.m_8020_(i).m_41739_(new CompoundTag());
                    t.m_128344_("Slot", (byte) i);
                    l.add(t);
                }
            return l;
        }

        private static void items(SimpleContainer c, ListTag l) {
            // Clears first so slots absent from the list end up empty.
            c.m_6211_();
            for (Tag t : l) {
                CompoundTag tag = (CompoundTag) t;
                int slot = tag.m_128445_("Slot");
                // Out-of-range slot indexes are ignored.
                if (slot >= 0 && slot < c.m_6643_()) c.m_6836_(slot, ItemStack.m_41712_(tag));
            }
        }

        @Override
        public void m_142466_(CompoundTag n) {
            super.m_142466_(n);
            // A tag without Identity keeps the current one.
            if (n.m_128403_("Identity")) identity = n.m_128342_("Identity");
            links.clear();
            for (Tag t : n.m_128437_("Pots", 10)) {
                BlockPos p = BlockPos.m_122022_(((CompoundTag) t).m_128454_("Pos"));
                // Restored links must be in range and unique, and at most three are kept.
                if (inRange(p) && !links.contains(p) && links.size() < 3) links.add(p);
            }
            // The client update tag carries only Identity and Pots, so loading it stops here and
            // leaves storage, containers and settings as they were.
            if (!n.m_128441_("Storage")) return;
            Arrays.fill(kinds, ItemStack.f_41583_);
            Arrays.fill(counts, 0);
            for (Tag t : n.m_128437_("Storage", 10)) {
                CompoundTag tag = (CompoundTag) t;
                int slot = tag.m_128445_("Slot");
                ItemStack stack = ItemStack.m_41712_(tag);
                // Bad slots and non-potion items are skipped; saved counts are clamped to 1
                // through PER_SLOT, so a restored entry always keeps at least one bottle.
                if (slot < 0 || slot >= kinds.length || !storable(stack)) continue;
                kinds[slot] = stack.m_255036_(1);
                counts[slot] = Math.max(1, Math.min(DrinkRules.PER_SLOT, tag.m_128451_("Bottles")));
            }
            items(brew, n.m_128437_("Brew", 10));
            items(mix, n.m_128437_("Mix", 10));
            // Each number read back is clamped to its rule range, and a missing key reads as 0.
            brewTime = Math.max(0, Math.min(DrinkRules.BREW_TICKS, n.m_128451_("BrewTime")));
            fuel = Math.max(0, Math.min(DrinkRules.FUEL_USES, n.m_128451_("Fuel")));
            var ing = ResourceLocation.m_135820_(n.m_128461_("Ingredient"));
            // An id that does not parse leaves no ingredient.
            ingredient = ing == null ? null : ForgeRegistries.ITEMS.getValue(ing);
            tank = Math.max(0, Math.min(DrinkRules.TANK_MB, n.m_128451_("Tank")));
            latteMode = n.m_128471_("Latte");
            steps = DrinkRules.clampSteps(n.m_128451_("Steps"));
            order.clear();
            // String entries are kept only if they parse, name a registered effect, are not yet
            // present and fit under DrinkData.MAX_PARTS.
            for (Tag t : n.m_128437_("Order", 8)) {
                var id = ResourceLocation.m_135820_(t.m_7916_());
                if (id != null && ForgeRegistries.MOB_EFFECTS.containsKey(id)
                        && !order.contains(id) && order.size() < DrinkData.MAX_PARTS)
                    order.add(id);
            }
        }

        @Override
        public CompoundTag m_5995_() {
            // Only shared link data goes to clients, which is why load() returns early without a
            // Storage key.
            CompoundTag n = new CompoundTag();
            saveShared(n);
            return n;
        }

        @Override
        public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket m_58483_() {
            // The packet carries the tag from getUpdateTag.
            return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public net.minecraft.world.phys.AABB getRenderBoundingBox() {
            // Widened by two blocks on each side so anything drawn around the station stays
            // visible.
            return new net.minecraft.world.phys.AABB(f_58858_).m_82400_(2);
        }

        @Override
        public Component m_5446_() {
            // The title is the block's own name, so each tier shows its own.
            return m_58900_().m_60734_().m_49954_();
        }

        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
            // The menu gets the entity's own containers, so slot edits go straight into them.
            return new DrinkStationMenu(id, inv, brew, mix, f_58858_, mk(), this);
        }

        /**
         * Brew container slots that hold bottles, passed to the Forge brewing calls.
         */
        private static final int[] BOTTLES = {0, 1, 2};
    }

    // ─────────── guard ───────────

    /** Cancels breaking a station whose stored bottle count is guarded. */
    static final class GuardEvents {
        @SubscribeEvent
        public void breaking(BlockEvent.BreakEvent e) {
            // Only full Level instances are handled; other level types pass through.
            if (!(e.getLevel() instanceof Level level)) return;
            // The broken position is resolved through DefenseStructures.anchor, and the station
            // entity is looked up there.
            BlockPos root = DefenseStructures.anchor(level, e.getPos());
            if (!(level.m_7702_(root) instanceof StationEntity st)
                    || !DrinkRules.guarded(st.total())) return;
            e.setCanceled(true);
            // The refusal message, with the total and the guard value as arguments, is shown to
            // the player in gold on the action bar.
            e.getPlayer().m_5661_(Component.m_237110_("gui.eternal_defense.drinks.guard",
                    st.total(), DrinkRules.BREAK_GUARD).m_130940_(ChatFormatting.GOLD), true);
        }
    }
}
