package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Weapon Platform: its catalogue of TaCZ gun smith recipes (guns, ammo, attachments) and
 * display racks, what each entry costs, and buying from the reachable supply.
 *
 * <p>TaCZ's recipe classes are read by reflection, matched by class name, so nothing here needs
 * them at compile time (as in {@link RecipeParts}).
 */
final class WeaponPlatform {
    private WeaponPlatform() {}

    /** The class name of TaCZ's gun smith table recipe. */
    static final String GUN_SMITH_RECIPE = "com.tacz.guns.crafting.GunSmithTableRecipe";

    /** One line of a bill: {@code count} items that {@code ingredient} accepts. */
    record Cost(Ingredient ingredient, int count) {}

    /**
     * What an entry is and when it unlocks: the Age (1 to 5; 0 for display racks), the kind
     * ({@code gun}, {@code ammo}, {@code attachment}, {@code display} or {@code armor}), its id (the
     * gun, ammo or attachment id, the rack's block id or the armor piece's item id) and its display
     * name.
     */
    record Gate(int age, String kind, String id, String name) {}

    /** One thing the platform makes: the recipe it comes from (null for racks), its gate and what it gives. */
    record Entry(ResourceLocation recipeId, Recipe<?> recipe, Gate gate, ItemStack output) {}

    /** One of an item by id; an unknown id gives an ingredient of air, which nothing pays. */
    static Cost cost(String id, int amount) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
        return new Cost(Ingredient.m_43929_(item), amount);
    }

    // ─── the catalogue ───────────────────────────────────────────────────────

    /**
     * The entries of one kind whose name or id contains {@code query} (case-insensitive; blank
     * matches all), in Age order. Guns, ammo and attachments come from the gun smith recipes;
     * {@code display} gives the racks, {@code armor} the managed armor pieces.
     */
    static List<Entry> entries(RecipeManager recipes, String kind, String query) {
        // Racks and armor skip the recipe scan and apply the query themselves.
        if (kind.equals("display")) return DisplayRacks.entries(query);
        if (kind.equals("armor")) return ArmorPlatform.entries(query);
        // The query is lowered once. Names are lowered per entry, while ids and recipe ids are
        // compared as they are.
        String q = query.toLowerCase(Locale.ROOT);
        ArrayList<Entry> found = new ArrayList<>();
        // Catalogued: recipes whose Age is set by an Age line; the rest get one from CraftBalance.
        Set<String> catalogued = new HashSet<>();
        for (Recipe<?> recipe : recipes.m_44051_()) {
            // Subclasses are skipped, as RecipeParts skips them.
            if (!recipe.getClass().getName().equals(GUN_SMITH_RECIPE)) continue;
            ItemStack output = recipe.m_8043_(RegistryAccess.f_243945_);
            // kind(output) is null for untagged results, and kind.equals(null) is false, so those
            // results never match.
            if (output.m_41619_() || !kind.equals(kind(output))) continue;
            // Crafting materials dressed as attachments (fitting no gun) are not sold as attachments.
            if (kind.equals("attachment") && RecipeParts.part(recipes, output)) continue;
            String id = id(output, recipe.m_6423_());
            String name = output.m_41786_().getString();
            Integer age = CraftBalance.override(id, recipe.m_6423_().toString());
            // This set holds recipe ids, as strings, whose Age came from an override.
            if (age != null) catalogued.add(recipe.m_6423_().toString());
            // Uncatalogued guns are aged by CraftBalance; other uncatalogued entries take the factory
            // gate's Age (RecipeRules.age).
            found.add(new Entry(recipe.m_6423_(), recipe, new Gate(age == null ? RecipeRules.age(kind, id) : age, kind, id, name), output));
        }
        // Aged over the whole kind before the query narrows it, since CraftBalance keeps what it
        // learns from the catalogued guns for the whole recipe manager.
        List<Entry> aged = CraftBalance.aged(found, catalogued, kind, recipes);
        ArrayList<Entry> out = new ArrayList<>();
        // A blank query keeps every aged entry.
        for (Entry e : aged)
            if (q.isBlank() || e.gate().name().toLowerCase(Locale.ROOT).contains(q)
                    || e.gate().id().contains(q) || e.recipeId().toString().contains(q)) out.add(e);
        // One entry per ammo item, however many recipes make it.
        if (kind.equals("ammo")) return AmmoCatalogue.canonical(out);
        // Ordered by Age, then name, with the recipe id breaking ties, so equal names keep one
        // order across loads.
        out.sort(Comparator.comparingInt((Entry e) -> e.gate().age())
                .thenComparing(e -> e.gate().name())
                .thenComparing(e -> e.recipeId().toString()));
        return out;
    }

    /** The kind of a gun smith result by the TaCZ id its tag carries; null for anything else. */
    private static String kind(ItemStack output) {
        CompoundTag tag = output.m_41783_();
        if (tag == null) return null;
        if (tag.m_128441_("GunId")) return "gun";
        if (tag.m_128441_("AmmoId")) return "ammo";
        if (tag.m_128441_("AttachmentId")) return "attachment";
        return null;
    }

    /** The TaCZ id of a result (gun, ammo or attachment id), or the recipe id when it has none. */
    private static String id(ItemStack output, ResourceLocation recipeId) {
        CompoundTag tag = output.m_41783_();
        // GunId is checked first, then AmmoId, then AttachmentId, the same precedence kind() uses.
        // A tag carrying several ids reports the gun's.
        for (String key : List.of("GunId", "AmmoId", "AttachmentId"))
            if (tag != null && tag.m_128441_(key)) return tag.m_128461_(key);
        return recipeId.toString();
    }

    /**
     * What making one entry costs: a rack's plain resources, an armor piece's price, or the
     * recipe's own inputs plus, for a gun well above its Age, the rare-part surcharge. Throws when
     * the recipe cannot be read.
     */
    static List<Cost> costs(Entry e) throws ReflectiveOperationException {
        // Racks are recognised by DisplayRacks.entry before the armor kind is checked.
        if (DisplayRacks.entry(e)) return DisplayRacks.costs(e);
        if (e.gate().kind().equals("armor")) return ArmorPlatform.costs(e);
        ArrayList<Cost> out = new ArrayList<>();
        Object recipe = e.recipe();
        // A missing method throws NoSuchMethodException. A return of another type fails its cast
        // instead.
        for (Object input : (List<?>) recipe.getClass().getMethod("getInputs").invoke(recipe)) {
            Ingredient ingredient = (Ingredient) input.getClass().getMethod("getIngredient").invoke(input);
            int count = (Integer) input.getClass().getMethod("getCount").invoke(input);
            out.add(new Cost(ingredient, count));
        }
        // The surcharge sees the recipe's own inputs and is appended as the last line.
        Cost rare = CraftBalance.surcharge(e, out);
        if (rare != null) out.add(rare);
        return out;
    }

    // ─── paying ──────────────────────────────────────────────────────────────

    /**
     * The bill as screen rows: for each line the item to show ({@code item}), the count needed
     * ({@code count}) and how many the player can draw there ({@code have}).
     */
    static ListTag costTags(Supply.Where where, List<Cost> costs) {
        ListTag out = new ListTag();
        for (Cost c : costs) {
            ItemStack[] items = c.ingredient().m_43908_();
            // A tag ingredient shows its first item, and any item it accepts counts as held.
            ItemStack shown = items.length == 0 ? ItemStack.f_41583_ : new ItemStack(items[0].m_41720_());
            // Each distinct item is counted once. For example, two listed stacks of oak planks add
            // the supply of oak planks a single time.
            Set<Item> counted = new HashSet<>();
            int have = 0;
            for (ItemStack s : items) if (counted.add(s.m_41720_())) have += Supply.count(where, s.m_41720_());
            CompoundTag row = new CompoundTag();
            row.m_128365_("item", shown.m_41739_(new CompoundTag()));
            row.m_128405_("count", c.count());
            row.m_128405_("have", have);
            out.add(row);
        }
        return out;
    }

    /**
     * Pays the bill and gives {@code out} (nothing when empty), all or nothing; creative players
     * pay nothing. False when the bill cannot be paid or {@code out} does not fit.
     */
    static boolean transact(Supply.Where where, List<Cost> costs, ItemStack out) {
        return InventoryPayment.commit(where, where.player().m_7500_() ? List.of() : costs, out);
    }

    // ─── the block ───────────────────────────────────────────────────────────

    /**
     * A weapon platform station: a structure block facing its user, two cells wide and two high
     * when {@link DefenseStructures#WIDE} and {@link DefenseStructures#TALL} are set.
     */
    static final class Station extends Block {
        /** A station facing north at its full size; placing turns it to face its user. */
        Station(BlockBehaviour.Properties properties) {
            super(properties);
            // The default state is north, wide and tall. m_5573_ changes only the facing.
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH)
                    .m_61124_(DefenseStructures.WIDE, true).m_61124_(DefenseStructures.TALL, true));
        }

        /** Facing, wide and tall: the properties the structure code reads and rewrites. */
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(DefenseStructures.FACING, DefenseStructures.WIDE, DefenseStructures.TALL);
        }

        /** Faces the placing player: the opposite of their horizontal facing. */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(DefenseStructures.FACING, context.m_8125_().m_122424_());
        }

        /** Placed: fills the structure's cells with parts, as the other stations do. */
        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // Parts are installed after super has placed the block.
            DefenseStructures.install(level, pos, state);
        }

        /** Used (or its interact key pressed): opens the platform's menu on the server. */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            if (player instanceof ServerPlayer sp) PlatformMenu.open(sp, pos);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        /** Removed (not merely resized): clears its parts. */
        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
            // Parts are cleared only when a different block replaces this one. A state change of
            // the same block keeps them.
            if (!now.m_60713_(this)) DefenseStructures.remove(level, pos);
            super.m_6810_(state, level, pos, now, moving);
        }
    }

    /**
     * Client to server: the player pressed TaCZ's interact key on a station cell. The server treats
     * it as a use of the station's anchor block.
     */
    record Interact(BlockPos pos) {
        /** Writes the aimed cell. */
        static void encode(Interact m, FriendlyByteBuf b) {
            // The write here and the read in decode must stay in the same order.
            b.m_130064_(m.pos);
        }

        /** Reads the aimed cell. */
        static Interact decode(FriendlyByteBuf b) {
            return new Interact(b.m_130135_());
        }

        /** On the server thread: uses the station whose structure holds the aimed cell. */
        static void handle(Interact m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // World access waits for the server thread. The network thread must not touch the
            // level.
            c.enqueueWork(() -> {
                // The reach check below compares squared distance from the cell's centre: 64 is 8
                // squared.
                ServerPlayer p = c.getSender();
                // Within the reach a menu allows (8 blocks), as any container checks.
                if (p == null || !p.m_6084_() || p.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                        m.pos.m_123343_() + 0.5) > 64) return;
                var level = p.m_284548_();
                // Any cell of the structure counts: the use goes to its anchor.
                BlockPos root = DefenseStructures.anchor(level, m.pos);
                BlockState state = level.m_8055_(root);
                // A cell whose anchor is not a Station, or empty ground, is ignored.
                if (!(state.m_60734_() instanceof Station)) return;
                // The synthetic hit is at the anchor's centre, on its top face, with the main
                // hand.
                state.m_60734_().m_6227_(state, level, root, p, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.m_82512_(root), Direction.UP, root, false));
            });
            // The packet is marked handled at once, not inside the queued work.
            c.setPacketHandled(true);
        }
    }
}
