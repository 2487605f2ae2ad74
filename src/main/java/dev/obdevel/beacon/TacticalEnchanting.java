/*
 * Implements a single per-server enchanting station made of four parts: a facing block that
 * records its position in shared saved data, a one-slot menu that holds the gear, and server-side
 * button handling. That handling buys enchantments with Ardent Energy, spends Warlord Seals to
 * raise the level caps of treasure enchantments, and raises the MK level that discounts prices.
 * Client clicks arrive as integer button ids, and `button` decodes each one into an upgrade,
 * unlock or buy action. Each action returns a message key, after which `refresh` pushes a new
 * state snapshot to that player. The saved table position, MK level and seal counts are shared by
 * every player. The catalogue is built once from the registry and cached, so buy indices depend on
 * its sorted order.
 */
package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * The tactical enchanting table: puts enchantments on gear for Ardent Energy, unlocks treasure
 * enchantment levels with Warlord Seals and upgrades its MK discount.
 */
final class TacticalEnchanting {
    /**
     * Holds only static members and is never instantiated.
     */
    private TacticalEnchanting() {}

    // menu button ids: upgrade, first treasure unlock, first buy
    static final int UPGRADE = 1;
    /**
     * Unlock ids run from 10 up to 10 + TREASURE.size() - 1, one for each treasure id in list
     * order. `button` ignores ids between that range and BUY without sending a refresh.
     */
    static final int UNLOCK = 10;
    /**
     * Each catalogue entry owns 8 consecutive ids starting at BUY + index * 8. `button` recovers
     * the index with /8 and the level with %8.
     */
    static final int BUY = 1000;

    /** Button id for buying the catalogue enchantment at {@code index} at {@code level} (clamped to 1..7). */
    static int buyButton(int index, int level) {
        // For example, index 3 at level 5 gives 1000 + 24 + 5 = 1029. Level 9 clamps to 7, giving
        // 1031, and level 0 clamps to 1, so this method never produces the unused slot 0 of each
        // group.
        return BUY + index * 8 + Math.max(1, Math.min(7, level));
    }

    /**
     * World-wide table record. It is reached through the server rather than through the calling
     * level, so every caller shares the same instance. It must be marked dirty after each change
     * or the change is not saved.
     */
    static final class EnchantData extends SavedData {
        /**
         * Storage key used to find this data. Renaming it makes `get` start from fresh, empty
         * data.
         */
        static final String NAME = "eternal_defense_enchanting_v1";

        /**
         * Position of the placed table, or null when none is recorded. It is set when the table is
         * placed and cleared only when the block at this exact position is removed.
         */
        BlockPos table;
        /**
         * Indexes EnchantRules.DISCOUNT in `upgrade`. `load` enforces the range, and `upgrade`
         * raises it only while Economy still offers a price for the next level.
         */
        int mk; // 0..3
        /** Warlord Seals fused per TREASURE enchantment id (only ids with at least one). */
        final Map<String, Integer> seals = new TreeMap<>();

        /**
         * Returns the stored instance, reading it with `load` if saved data exists or creating an
         * empty one with the constructor otherwise.
         */
        static EnchantData get(ServerLevel level) {
            return level.m_7654_().m_129783_().m_8895_()
                    .m_164861_(EnchantData::load, EnchantData::new, NAME);
        }

        static EnchantData load(CompoundTag tag) {
            EnchantData data = new EnchantData();
            // When no table was saved the key is absent, so `table` stays null.
            if (tag.m_128441_("table")) data.table = BlockPos.m_122022_(tag.m_128454_("table"));
            // Clamps stale or edited values, so a stored 5 reads back as 3 and -1 as 0.
            data.mk = Math.max(0, Math.min(3, tag.m_128451_("mk")));
            CompoundTag seals = tag.m_128469_("seals");
            // Only ids still listed in EnchantRules.TREASURE are read back, so counts saved for
            // other ids are dropped. Counts of zero or less are skipped, which keeps the map
            // holding only positive counts.
            for (String id : EnchantRules.TREASURE) {
                if (seals.m_128451_(id) > 0) data.seals.put(id, seals.m_128451_(id));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Writes the table only when one is set, so the key check in `load` can tell "no
            // table" apart.
            if (table != null) tag.m_128356_("table", table.m_121878_());
            tag.m_128405_("mk", mk);
            CompoundTag seals = new CompoundTag();
            // Each entry is written as an int under its enchantment id, which is the layout `load`
            // reads.
            this.seals.forEach(seals::m_128405_);
            tag.m_128365_("seals", seals);
            return tag;
        }

        int seals(String id) {
            // Returns 0 for ids that have never been sealed.
            return seals.getOrDefault(id, 0);
        }
    }

    // -- the table ------------------------------------------------------------------------

    static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** Faces the player when placed. */
    static final class TableBlock extends Block implements EntityBlock {
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Every table carries an AnimatedParts.PartsEntity block entity.
            return new AnimatedParts.PartsEntity(pos, state);
        }

        TableBlock() {
            // Uses strength 3/6, no occlusion, a constant light level of 7 in every state, and
            // metal sounds.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(3.0F, 6.0F).m_60955_().m_60953_(state -> 7).m_60918_(SoundType.f_56736_));
            // Until placement logic picks a direction, the default state faces north.
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // Faces opposite to the placing player's horizontal direction, so the front of the
            // table looks back at them.
            return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Both the outline and the collision shape come from DefenseStructures.cell for this
            // state at offset 0,0,0.
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        @Override
        public PushReaction getPistonPushReaction(BlockState state) {
            // Pistons cannot move the block, so the position stored in EnchantData keeps matching
            // where the block is.
            return PushReaction.BLOCK;
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // The structure is installed only on the server when the block is added.
            if (level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Installs the structure again on this tick callback.
            DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity who, ItemStack stack) {
            super.m_6402_(level, pos, state, who, stack);
            if (level instanceof ServerLevel server) {
                EnchantData data = EnchantData.get(server);
                // Stores an immutable copy, because the passed position may be mutable. The data
                // is then marked dirty so the new position is saved.
                data.table = pos.m_7949_();
                data.m_77762_();
            }
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
            // Runs only when the block is replaced by a different block, not when only its state
            // changes, such as its facing.
            if (!state.m_60713_(newState.m_60734_())) {
                DefenseStructures.remove(level, pos);
                if (level instanceof ServerLevel server) {
                    EnchantData data = EnchantData.get(server);
                    // Clears the record only if it points at this block, so removing some other
                    // table leaves the stored position intact.
                    if (pos.equals(data.table)) {
                        data.table = null;
                        data.m_77762_();
                    }
                }
            }
            super.m_6810_(state, level, pos, newState, moving);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
            // Opens the menu only for server players whom BaseZone.disabled does not block.
            if (player instanceof ServerPlayer sp && !BaseZone.disabled(level, pos, sp)) {
                open(sp, pos);
            }
            // Returns a sided result based on whether the level is client-side, so the click is
            // treated as handled on both sides.
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    /** Only one table per server. */
    static final class TableItem extends BaseZone.ZoneItem {
        TableItem(Block block) {
            super(block);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
            tip.add(Component.m_237115_("tooltip.eternal_defense.tactical_enchanting_table")
                    .m_130940_(ChatFormatting.GRAY));
            super.m_7373_(stack, level, tip, flag);
        }

        @Override
        String extra(BlockPlaceContext ctx) {
            // On the client nothing is refused here, because the check needs the server's saved
            // data.
            if (!(ctx.m_43725_() instanceof ServerLevel server)) return null;
            EnchantData data = EnchantData.get(server);
            // An existing table counts only when the stored position is loaded and still holds the
            // enchanting table block. A stale record, or one whose chunk is unloaded, lets
            // placement through.
            boolean exists = data.table != null && server.m_46805_(data.table)
                    && server.m_8055_(data.table).m_60713_(ObdeVel.ENCHANTING_TABLE.get());
            return exists ? "only_one_enchanting" : null;
        }
    }

    /** The Warlord Seal: inert item, fused on the table against TREASURE enchantments only. */
    static final class SealItem extends Item {
        SealItem() {
            // Stacks to 16 and has epic rarity.
            super(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC));
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            // Always shows the enchantment glint.
            return true;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
            tip.add(Component.m_237115_("tooltip.eternal_defense.warlord_seal").m_130940_(ChatFormatting.GRAY));
        }
    }

    // -- the menu ---------------------------------------------------------------------------

    static final class EnchantMenu extends AbstractContainerMenu {
        /**
         * Screen positions of the gear slot and of the top-left player inventory slot.
         */
        static final int GEAR_X = 18, GEAR_Y = 50;
        static final int INV_X = 14, INV_Y = 176;

        final BlockPos pos;
        /**
         * The server-side menu gets an empty tag. The client side gets the state tag that `open`
         * wrote into the buffer.
         */
        CompoundTag data;
        final SimpleContainer gear = new SimpleContainer(1);

        EnchantMenu(int id, Inventory inventory, BlockPos pos, CompoundTag data) {
            super(ObdeVel.ENCHANT_MENU.get(), id);
            this.pos = pos;
            this.data = data;
            // Slot 0 accepts only stacks that `enchantable` approves, and it holds at most one
            // item.
            m_38897_(new Slot(gear, 0, GEAR_X, GEAR_Y) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return enchantable(stack);
                }

                @Override
                public int m_6641_() {
                    return 1;
                }
            });
            // Menu slots 1 to 27 map to inventory indices 9 to 35, three rows of 9 at an 18-pixel
            // pitch.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    m_38897_(new Slot(inventory, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
                }
            }
            // Menu slots 28 to 36 map to the hotbar, indices 0 to 8. They sit at INV_Y + 58, four
            // pixels below the third row, which ends at INV_Y + 54.
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, INV_X + col * 18, INV_Y + 58));
        }

        static EnchantMenu client(int id, Inventory inventory, FriendlyByteBuf buf) {
            // Reads the position and then the tag, in the same order the lambda in `open` writes
            // them. A null tag becomes an empty one.
            BlockPos pos = buf.m_130135_();
            CompoundTag data = buf.m_130260_();
            return new EnchantMenu(id, inventory, pos, data == null ? new CompoundTag() : data);
        }

        @Override
        public boolean m_6366_(Player player, int id) {
            // Returns true for every id. Ids that do not match an action are dropped inside
            // `button`.
            if (player instanceof ServerPlayer sp) button(sp, this, id);
            return true;
        }

        @Override
        public void m_6877_(Player player) {
            super.m_6877_(player);
            // Hands the gear back to the player when the menu closes, so the item is not lost with
            // the menu.
            if (player instanceof ServerPlayer) m_150411_(player, gear); // the gear goes back to the player
        }

        @Override
        public boolean m_6875_(Player player) {
            // The menu stays valid only while the block at `pos` is still the table and the player
            // is within 8 blocks of its centre, which is a squared distance of 64.
            return player.m_9236_().m_8055_(pos).m_60713_(ObdeVel.ENCHANTING_TABLE.get())
                    && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            if (index < 0 || index >= this.f_38839_.size()) return ItemStack.f_41583_;
            Slot slot = this.f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack current = slot.m_7993_();
            ItemStack copy = current.m_41777_();
            // Shift-clicking the gear moves it into the player slots, filling from the end of the
            // range first.
            if (index == 0) {
                if (!this.m_38903_(current, 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (enchantable(current) && !this.f_38839_.get(0).m_6657_()) {
                if (!this.m_38903_(current, 0, 1, false)) return ItemStack.f_41583_;
            } else {
                return ItemStack.f_41583_;
            }
            // Clears the slot once it is emptied, and otherwise marks it changed. The copy of the
            // original stack is returned to signal that the move succeeded.
            if (current.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            slot.m_142406_(player, current);
            return copy;
        }
    }

    // -- catalogue: derived from the live registry, never hardcoded --

    private static List<Enchantment> catalogue;

    /** Vanilla enchantments, sorted by id; curses are left out, treasures only if EnchantRules lists them. */
    static List<Enchantment> catalogue() {
        // Built on the first call and cached in the static field. Later registry changes are not
        // picked up, and the buy indices in button ids refer to this order.
        if (catalogue == null) {
            ArrayList<Enchantment> list = new ArrayList<>();
            for (Enchantment enchantment : BuiltInRegistries.f_256876_) {
                ResourceLocation key = BuiltInRegistries.f_256876_.m_7981_(enchantment);
                // Skips entries outside the "minecraft" namespace and all curses.
                if (key == null || !key.m_135827_().equals("minecraft") || enchantment.m_6589_()) continue;
                // Treasure-only enchantments are kept only when their full id, such as
                // "minecraft:mending", appears in EnchantRules.TREASURE.
                if (enchantment.m_6591_() && !EnchantRules.TREASURE.contains(key.toString())) continue;
                list.add(enchantment);
            }
            // Sorting by full id string, for example "minecraft:aqua_affinity" before
            // "minecraft:bane_of_arthropods", gives a stable index order.
            list.sort(Comparator.comparing(e -> BuiltInRegistries.f_256876_.m_7981_(e).toString()));
            catalogue = List.copyOf(list);
        }
        return catalogue;
    }

    static String id(Enchantment enchantment) {
        // String.valueOf turns a missing key into the text "null" instead of throwing.
        return String.valueOf(BuiltInRegistries.f_256876_.m_7981_(enchantment));
    }

    static boolean treasure(Enchantment enchantment) {
        return EnchantRules.TREASURE.contains(id(enchantment));
    }

    /** A single item, not a book or enchanted book, that takes at least one catalogue enchantment. */
    static boolean enchantable(ItemStack stack) {
        // Rejects empty stacks, books, enchanted books and any stack whose count is not exactly 1.
        // The item then needs only one catalogue enchantment that can apply to it.
        if (stack.m_41619_() || stack.m_150930_(Items.f_42517_) || stack.m_150930_(Items.f_42690_) || stack.m_41613_() != 1) return false;
        for (Enchantment enchantment : catalogue()) {
            if (enchantment.m_6081_(stack)) return true;
        }
        return false;
    }

    static EnchantRules.Rarity rarity(Enchantment enchantment) {
        // Maps the vanilla rarity to EnchantRules.Rarity by ordinal, capped at 3, so only the
        // first four constants are ever returned.
        return EnchantRules.Rarity.values()[Math.min(3, enchantment.m_44699_().ordinal())];
    }

    static int price(Enchantment enchantment, int level, int mk) {
        // The base price comes from rarity, level and the treasure flag, and the discount for the
        // current MK is then applied to it.
        return EnchantRules.discounted(EnchantRules.price(rarity(enchantment), level, treasure(enchantment)), mk);
    }

    static String problem(ItemStack gear, Enchantment enchantment, int level, int fobs, int seals) {
        boolean compatible = true;
        Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(gear);
        // The item counts as incompatible if any existing enchantment other than this one
        // conflicts with it. The enchantment itself is skipped so that an existing level can be
        // re-bought.
        for (Enchantment other : current.keySet()) {
            if (other != enchantment && !enchantment.m_44695_(other)) {
                compatible = false;
                break;
            }
        }
        // treasures only go as high as their seals have unlocked
        int shown = treasure(enchantment) ? EnchantRules.unlockedLevel(id(enchantment), seals, enchantment.m_6586_()) : enchantment.m_6586_();
        // Passes whether the item accepts the enchantment, the unlocked cap, the requested and
        // maximum levels, the current level of the same enchantment and the active FOB count.
        // `buy` treats a null result as allowed.
        return EnchantRules.problem(enchantment.m_6081_(gear), compatible, treasure(enchantment), shown, level,
                enchantment.m_6586_(), current.getOrDefault(enchantment, 0), fobs);
    }

    static int activeFobs(ServerLevel level) {
        // Counts only FOBs in the ACTIVE state.
        return FobData.get(level).count(FobRules.State.ACTIVE);
    }

    // -- opening, state, interaction ----------------------------------------------------------

    static void open(ServerPlayer player, BlockPos pos) {
        // Resolves the structure's anchor position. The menu, its validity check and the buy sound
        // all use that root position instead of the clicked block.
        BlockPos root = DefenseStructures.anchor(player.m_9236_(), pos);
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inventory, p) -> new EnchantMenu(id, inventory, root, new CompoundTag()),
                Component.m_237115_("block.eternal_defense.tactical_enchanting_table")), out -> {
            // The position is written first and the state tag second, matching the read order in
            // EnchantMenu.client.
            out.m_130064_(root);
            out.m_130079_(state(player, ""));
        });
    }

    static void refresh(ServerPlayer player, String key) {
        refresh(player, key, null);
    }

    static void refresh(ServerPlayer player, String key, Component detail) {
        CompoundTag state = state(player, key);
        if (detail != null) state.m_128359_("detail", Component.Serializer.m_130703_(detail));
        // Sends the snapshot to this player only. When `detail` is given, it is stored as
        // serialised JSON text under "detail".
        BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Hunts.TableState(state));
    }

    /** Snapshot of the table's state for the client screen. */
    static CompoundTag state(ServerPlayer player, String key) {
        ServerLevel level = player.m_284548_();
        EnchantData data = EnchantData.get(level);
        CompoundTag state = new CompoundTag();
        // Tags the snapshot as enchanting-table state.
        state.m_128379_("enchant", true);
        state.m_128405_("fobs", activeFobs(level));
        state.m_128405_("mk", data.mk);
        Supply.Where where = Supply.here(player);
        state.m_128405_("energy", ArdentEnergy.balance(where));
        state.m_128379_("creative", player.m_7500_());

        // the next MK upgrade, if there is one
        Economy.Price upgrade = Economy.enchantingUpgrade(data.mk + 1);
        // The upgrade keys are written only while a next MK level has a price. At the maximum they
        // are absent.
        if (upgrade != null) {
            state.m_128405_("upgradeAmount", upgrade.amount());
            state.m_128365_("upgradeItem", new ItemStack(upgrade.item()).m_41739_(new CompoundTag()));
            // What the player has is counted as energy or as items of the price's item, depending
            // on what the price is paid in.
            state.m_128405_("upgradeHave", upgrade.ardent() ? ArdentEnergy.balance(where) : Economy.have(where, upgrade.item()));
        }

        CompoundTag seals = new CompoundTag();
        data.seals.forEach(seals::m_128405_);
        state.m_128365_("seals", seals);
        state.m_128405_("sealsCarried", Economy.have(where, ObdeVel.WARLORD_SEAL.get()));
        state.m_128359_("message", key);
        return state;
    }

    static void button(ServerPlayer player, EnchantMenu menu, int id) {
        // Ignores clicks when the menu is no longer valid or when BaseZone reports a problem at
        // the table.
        if (!menu.m_6875_(player) || BaseZone.problem(player.m_9236_(), menu.pos) != null) return;
        String key;
        Component detail = null;
        if (id == UPGRADE) {
            key = upgrade(player);
        } else if (id >= UNLOCK && id < UNLOCK + EnchantRules.TREASURE.size()) {
            key = unlock(player, EnchantRules.TREASURE.get(id - UNLOCK));
        } else if (id >= BUY) {
            // For example, id 1029 decodes to index 3 and tier 5. Id 1000 decodes to tier 0, which
            // `buy` reports as gone.
            int index = (id - BUY) / 8, tier = (id - BUY) % 8;
            key = buy(player, menu, index, tier);
            // For locked results, adds a detail line with the enchantment name and tier numeral,
            // the FOBs that tier needs, and the current active count.
            if (key.startsWith("enchant.locked.")) {
                Enchantment enchantment = catalogue().get(index);
                detail = Component.m_237110_("gui.eternal_defense." + key,
                        Component.m_237115_(enchantment.m_44704_()).m_130946_(" " + EnchantRules.roman(tier)),
                        EnchantRules.fobsFor(tier, enchantment.m_6586_()), activeFobs(player.m_284548_()));
            }
        } else return;
        refresh(player, key, detail);
    }

    static String buy(ServerPlayer player, EnchantMenu menu, int index, int tier) {
        ServerLevel level = player.m_284548_();
        List<Enchantment> catalogue = catalogue();
        // Tier never exceeds 7 here, because it comes from a value mod 8.
        if (index < 0 || index >= catalogue.size() || tier < 1) return "enchant.result.gone";
        Enchantment enchantment = catalogue.get(index);
        ItemStack gear = menu.gear.m_8020_(0);
        if (gear.m_41619_()) return "enchant.result.no_gear";
        String problem = problem(gear, enchantment, tier, activeFobs(level), EnchantData.get(level).seals(id(enchantment)));
        // All checks run before any energy is spent, so a refusal changes nothing.
        if (problem != null) return "enchant.locked." + problem;
        EnchantData data = EnchantData.get(level);
        int price = price(enchantment, tier, data.mk);
        // Energy is drawn from the supply at the table. If spending fails, the gear is left
        // untouched.
        if (!ArdentEnergy.spend(Supply.at(player, menu.pos), price)) return "enchant.result.no_energy";
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(gear);
        // A `put` replaces any existing level of the same enchantment instead of adding to it.
        enchantments.put(enchantment, tier);
        EnchantmentHelper.m_44865_(enchantments, gear);
        // Marks the container changed and broadcasts it, so the client sees the new enchantments
        // on the gear.
        menu.gear.m_6596_();
        menu.m_38946_();
        level.m_5594_(null, menu.pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0F, 1.0F);
        LogUtils.getLogger().info("[enchant] {} bought {} {} for {} Ardent Energy", player.m_36316_().getName(), id(enchantment), tier, price);
        return "enchant.result.done";
    }

    static String upgrade(ServerPlayer player) {
        EnchantData data = EnchantData.get(player.m_284548_());
        Economy.Price price = Economy.enchantingUpgrade(data.mk + 1);
        // Returns max_mk when no price exists for the next level.
        if (price == null) return "enchant.result.max_mk";
        // The refusal key depends on whether the price is paid in Ardent Energy or in items.
        if (!Economy.pay(Supply.here(player), price)) return price.ardent() ? "enchant.result.no_energy" : "enchant.result.no_parts";
        data.mk++;
        data.m_77762_();
        Fobs.announce(player.m_284548_(), Component.m_237110_("gui.eternal_defense.enchant.upgraded",
                player.m_5446_(), EnchantRules.roman(data.mk), EnchantRules.DISCOUNT[data.mk]));
        return "enchant.result.upgraded";
    }

    static String unlock(ServerPlayer player, String target) {
        ServerLevel level = player.m_284548_();
        EnchantData data = EnchantData.get(level);
        Enchantment enchantment = BuiltInRegistries.f_256876_.m_7745_(new ResourceLocation(target));
        // Returns gone when the id no longer resolves in the registry.
        if (enchantment == null) return "enchant.result.gone";
        // When sealsForNext returns 0, every level is already unlocked, and no seal is taken.
        if (EnchantRules.sealsForNext(target, data.seals(target), enchantment.m_6586_()) == 0) return "enchant.result.unlocked_all";
        // Creative players unlock without using up a seal.
        if (!player.m_7500_() && !ObdeVel.consume(Supply.here(player), ObdeVel.WARLORD_SEAL.get(), 1)) return "enchant.result.no_seal";
        // Adds one seal, starting the count at 1 for an id that had none.
        data.seals.merge(target, 1, Integer::sum);
        data.m_77762_();
        // Recomputes the unlocked level with the new count so the announcement shows the cap after
        // this seal.
        int unlocked = EnchantRules.unlockedLevel(target, data.seals(target), enchantment.m_6586_());
        Fobs.announce(level, Component.m_237110_("gui.eternal_defense.enchant.unlocked_all",
                player.m_5446_(), Component.m_237115_(enchantment.m_44704_()), EnchantRules.roman(unlocked)));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11897_, SoundSource.PLAYERS, 0.8F, 1.2F);
        return "enchant.result.unlocked";
    }
}
