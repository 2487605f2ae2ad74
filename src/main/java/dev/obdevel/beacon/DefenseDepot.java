/*
 * Runs a coin shop for defense items. A fixed, ordered product list is built once from every
 * turret line and mark, followed by ammo and structure entries. The multi-cell depot block opens a
 * menu on use and sends its position so the client can build the same menu. A menu button id
 * indexes the product list, and buy pays coins from the supply reachable at the depot. The outcome
 * code and a bumped serial are written to synced data slots, and result turns a code into a
 * translatable message.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

final class DefenseDepot {
    private DefenseDepot() {}

    /**
     * count is the stack size handed over per purchase and price is in coins; item is a Supplier,
     * so the item is looked up only when buy calls get().
     */
    record Product(String id, Supplier<Item> item, int count, int price) {}

    /** Indexed product list shared by server (payment) and client (display). The index travels
     *  as the menu button id, so this order is part of the menu contract. */
    static final List<Product> PRODUCTS = products();

    /** {@link #buy} results, packed into the menu's result slot. */
    static final int BOUGHT = 1;
    /**
     * result maps every code other than BOUGHT and NO_COINS to the room message.
     */
    static final int NO_COINS = 2;
    static final int NO_ROOM = 3;

    /**
     * Turret products come first, one per mark from 1 to line.marks for each line in enum order,
     * so a line with 3 marks adds three entries; the eleven fixed entries follow. Reordering or
     * inserting entries shifts every later button id.
     */
    private static List<Product> products() {
        ArrayList<Product> out = new ArrayList<>();
        for (Turrets.Line line : Turrets.Line.values()) {
            for (int mk = 1; mk <= line.marks; mk++) {
                String id = Turrets.id(line, mk);
                // id is captured per iteration, and the TURRETS lookup runs only when the supplier
                // is called.
                out.add(new Product(id, () -> ObdeVel.TURRETS.get(id).get().m_5456_(), 1, price(line, mk)));
            }
        }
        out.add(new Product("mg_turret_ammo", () -> ObdeVel.MG_AMMO.get(), 4, 32));
        out.add(new Product("shotgun_turret_ammo", () -> ObdeVel.SHOTGUN_AMMO.get(), 4, 32));
        out.add(new Product("flame_turret_fuel", () -> ObdeVel.FLAME_FUEL.get(), 4, 40));
        out.add(new Product("heavy_cannon_shell", () -> ObdeVel.CANNON_SHELLS.get(), 4, 48));
        out.add(new Product("heavy_cannon_incendiary_shell", () -> ObdeVel.INCENDIARY_SHELLS.get(), 4, 64));
        out.add(new Product("sandbag", () -> ObdeVel.SANDBAG.get().m_5456_(), 4, 16));
        out.add(new Product("barricade", () -> ObdeVel.BARRICADE.get().m_5456_(), 4, 16));
        out.add(new Product("barbed_wire", () -> ObdeVel.BARBED_WIRE.get().m_5456_(), 4, 16));
        out.add(new Product("punji_trap", () -> ObdeVel.PUNJI_TRAP.get().m_5456_(), 1, 32));
        out.add(new Product("shock_box", () -> ObdeVel.SHOCK_BOX.get().m_5456_(), 1, 64));
        out.add(new Product("electric_wire", () -> ObdeVel.ELECTRIC_WIRE.get(), 4, 16));
        return List.copyOf(out);
    }

    /** Coin price of a turret mark; cannon and curse lines have a flat price. */
    static int price(Turrets.Line line, int mk) {
        // CURSE and CANNON ignore mk; other lines read TURRET_PRICE at mk - 1, so mark 1 uses
        // element 0 and the array must have at least line.marks entries.
        return switch (line) {
            case CURSE -> 192;
            case CANNON -> 512;
            default -> Economy.TURRET_PRICE[mk - 1];
        };
    }

    // ─── Block ────────────────────────────────────────────────────────────────

    static final class DepotBlock extends Block implements DefenseStructures.Footprint {
        DepotBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 6).m_60955_().m_60918_(SoundType.f_56736_)
                .m_60953_(s -> 6));
            // The default state faces north.
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }

        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(DefenseStructures.FACING);
        }

        @Override public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(DefenseStructures.FACING, context.m_8125_().m_122424_());
        }

        /**
         * The extra cells are the neighbour given by DefenseStructures.second, the cell above the
         * root and the cell above that neighbour, giving a two-by-two footprint with the root.
         */
        @Override public List<BlockPos> extra(BlockPos root, BlockState state) {
            BlockPos side = DefenseStructures.second(root, state);
            return List.of(side, root.m_7494_(), side.m_7494_());
        }

        @Override public VoxelShape whole(BlockState state) {
            Direction side = state.m_61143_(DefenseStructures.FACING).m_122427_();
            // The box is two high and stretches one cell along the side offset. A component of -1
            // gives -1 to 1 on that axis, +1 gives 0 to 2 and 0 gives 0 to 1.
            return Shapes.m_83048_(Math.min(0, side.m_122429_()), 0, Math.min(0, side.m_122431_()),
                1 + Math.max(0, side.m_122429_()), 2, 1 + Math.max(0, side.m_122431_()));
        }

        @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Collision comes only from the root cell; the extra cells are handled by
            // DefenseStructures.
            return DefenseStructures.cell(state, 0, 0, 0);
        }

        @Override public PushReaction getPistonPushReaction(BlockState state) { return PushReaction.BLOCK; }

        @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // The extra cells are installed only on the server.
            if (level instanceof ServerLevel) DefenseStructures.install(level, pos, state);
        }

        @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Runs install again on this server-side callback, so the extra cells are set up
            // another time.
            DefenseStructures.install(level, pos, state);
        }

        @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
            // The extra cells are removed only when the block type changes, so a change of state
            // within this block keeps them.
            if (!state.m_60713_(next.m_60734_())) DefenseStructures.remove(level, pos);
            super.m_6810_(state, level, pos, next, moving);
        }

        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                                   Player player, InteractionHand hand, BlockHitResult hit) {
            if (player instanceof ServerPlayer serverPlayer) {
                // The position is written into the buffer so that DepotMenu.client reads it back;
                // the write and the read must stay in step.
                NetworkHooks.openScreen(serverPlayer,
                    new SimpleMenuProvider((id, inv, ignored) -> new DepotMenu(id, inv, pos),
                        state.m_60734_().m_49954_()),
                    buf -> buf.m_130064_(pos));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
    }

    // ─── Menu ─────────────────────────────────────────────────────────────────

    /** Depot menu; syncs the coin count and the last purchase result through data slots. */
    static final class DepotMenu extends AbstractContainerMenu {
        final BlockPos pos;
        final Player player;
        final DataSlot coins = DataSlot.m_39401_();
        final DataSlot result = DataSlot.m_39401_();
        /** Bumped with every purchase attempt so an identical-outcome repeat click still
         *  changes the slot and therefore syncs the result to the client. */
        final DataSlot serial = DataSlot.m_39401_();

        /**
         * Both sides run this constructor, so the three data slots are registered in the same
         * order on each and their indices match.
         */
        DepotMenu(int id, Inventory inv, BlockPos pos) {
            super(ObdeVel.DEPOT_MENU.get(), id);
            this.pos = pos;
            this.player = inv.f_35978_;
            m_38895_(coins);
            m_38895_(result);
            m_38895_(serial);
            reach();
        }

        /**
         * Client-side factory that rebuilds the menu from the position sent when the screen
         * opened.
         */
        static DepotMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
            return new DepotMenu(id, inv, buf.m_130135_());
        }

        /** Only acts on the server side; refreshes the reachable coin count. */
        private void reach() {
            if (player instanceof ServerPlayer serverPlayer) {
                // The clamp keeps the value within a short, so 40000 reachable coins show as
                // 32767.
                coins.m_6422_(Math.min(Short.MAX_VALUE,
                    Supply.count(Supply.at(serverPlayer, pos), ObdeVel.AMMO_COIN.get())));
            }
        }

        @Override public void m_38946_() {
            reach();   // refresh the coin count on every sync, not only on click
            super.m_38946_();
        }

        @Override public boolean m_6366_(Player player, int id) {
            // Only the server buys, and an id outside 0 to PRODUCTS.size() - 1 is rejected with
            // false.
            if (!(player instanceof ServerPlayer serverPlayer) || id < 0 || id >= PRODUCTS.size()) return false;
            int code = buy(serverPlayer, pos, PRODUCTS.get(id));
            result.m_6422_(code);
            // The mask keeps the serial non-negative, so after 32767 it wraps to 0.
            serial.m_6422_((serial.m_6501_() + 1) & Short.MAX_VALUE);
            return true;
        }

        /**
         * The menu has no item slots, so this always returns the empty stack.
         */
        @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

        @Override public boolean m_6875_(Player player) {
            // The menu stays open only while the depot block is still at pos and the player's
            // distance value from the block centre is at most 64.
            return player.m_9236_().m_8055_(pos).m_60713_(ObdeVel.DEFENSE_DEPOT.get())
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
        }
    }

    /** Authoritative purchase: pays coins from the reachable supply through its transaction.
     *  Creative players bypass both the supply scan and the transaction. */
    static int buy(ServerPlayer player, BlockPos depot, Product product) {
        // The single cost is the product price in universal ammo coins.
        List<WeaponPlatform.Cost> costs = List.of(
            WeaponPlatform.cost("eternal_defense:universal_ammo_coin", product.price));
        ItemStack stack = new ItemStack(product.item.get(), product.count);
        // For non-creative players the supply is counted first, and NO_COINS is returned before
        // anything in the inventory changes.
        if (!player.m_7500_() && Supply.count(Supply.at(player, depot), ObdeVel.AMMO_COIN.get())
                < product.price) return NO_COINS;
        if (player.m_7500_()) {
            // A creative purchase always returns BOUGHT. If the stack does not fit in the
            // inventory it is passed to the second call.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            return BOUGHT;
        }
        // A false result from transact is reported as NO_ROOM whatever its cause, and the supply
        // is looked up again here after the count above.
        return WeaponPlatform.transact(Supply.at(player, depot), costs, stack) ? BOUGHT : NO_ROOM;
    }

    static Component result(int code) {
        // Any unknown code falls through to the room key.
        String key = switch (code) {
            case BOUGHT -> "bought";
            case NO_COINS -> "coins";
            default -> "room";
        };
        return Component.m_237115_("gui.eternal_defense.depot.result." + key);
    }
}
