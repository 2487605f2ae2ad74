/*
 * Adds the infection heart to world generation: four Forge deferred registers hold its structure
 * type, placement type, piece types and loot modifier codec, and they only take effect once
 * register attaches them to the mod bus. Each square's heart block is recomputed from the world
 * seed through InfectedRules.heart, using a climate dryness test, and is kept in a shared
 * per-square memo. The placement and the structure both accept a chunk only when it holds its
 * square's heart. There the structure picks a height and adds a template piece, plus a procedural
 * piece when the site has no saved schematic. The loot modifier thins the heart's template chest
 * tables and fills the blueprint's chest.
 */
package dev.obdevel.beacon;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

/** The infection heart's worldgen: structure type, placement, pieces and chest loot modifier.
 *  <p>Heart positions are never stored: {@link #heart} recomputes them from the world seed
 *  and memoizes them per square. */
final class HeartStructures {
    private HeartStructures() {}

    /**
     * Each register here uses the "eternal_defense" namespace, and no entry it holds exists until
     * register(bus) has run.
     */
    private static final net.minecraftforge.registries.DeferredRegister<
            net.minecraft.world.level.levelgen.structure.StructureType<?>> TYPES =
            net.minecraftforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.f_256938_,
                    "eternal_defense");
    private static final net.minecraftforge.registries.DeferredRegister<
            net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType<?>> PLACEMENTS =
            net.minecraftforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.f_256888_,
                    "eternal_defense");
    private static final net.minecraftforge.registries.DeferredRegister<
            net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> PIECES =
            net.minecraftforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.f_256786_,
                    "eternal_defense");
    private static final net.minecraftforge.registries.DeferredRegister<
            com.mojang.serialization.Codec<? extends net.minecraftforge.common.loot.IGlobalLootModifier>> LOOT =
            net.minecraftforge.registries.DeferredRegister.create(
                    net.minecraftforge.registries.ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "eternal_defense");

    /**
     * The outer lambda is the registry supplier and the inner one is the StructureType itself,
     * which hands out HeartStructure's codec.
     */
    static final net.minecraftforge.registries.RegistryObject<
            net.minecraft.world.level.levelgen.structure.StructureType<HeartStructure>> HEART =
            TYPES.register("infection_heart", () -> () -> HeartStructure.CODEC);
    static final net.minecraftforge.registries.RegistryObject<
            net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType<SquarePlacement>> SQUARES =
            PLACEMENTS.register("infected_squares", () -> () -> SquarePlacement.CODEC);
    /**
     * HeartPiece::new resolves to the (context, tag) constructor, which is the one used to rebuild
     * saved pieces of this type.
     */
    static final net.minecraftforge.registries.RegistryObject<
            net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> PIECE =
            PIECES.register("infection_heart", () -> HeartPiece::new);
    /** The piece that places the saved schematic; it places nothing when the site has none. */
    static final net.minecraftforge.registries.RegistryObject<
            net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType> TEMPLATE_PIECE =
            PIECES.register("infection_heart_template", () -> TemplatePiece::new);
    /**
     * CODEC is a memoized supplier, so this entry and HeartLoot.codec() return the same codec
     * instance.
     */
    static final net.minecraftforge.registries.RegistryObject<
            com.mojang.serialization.Codec<HeartLoot>> HEART_LOOT =
            LOOT.register("infection_heart_loot", () -> HeartLoot.CODEC.get());

    /**
     * The key reuses the "infection_heart" path of the structure type, but it points into the
     * structure registry rather than the type registry.
     */
    static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> KEY =
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256944_,
                    new net.minecraft.resources.ResourceLocation("eternal_defense", "infection_heart"));
    // Sampled climate value above which a column counts as dry.
    static final long DRY = -1100L;

    /**
     * This must run once on the mod bus before any RegistryObject above is read with get().
     */
    static void register(IEventBus bus) {
        TYPES.register(bus);
        PLACEMENTS.register(bus);
        PIECES.register(bus);
        LOOT.register(bus);
    }

    // ── the dry bed ─────────────────────────────────────────────────────

    /** Whether a column counts as dry: the climate sampled at y = 64 lies above {@link #DRY}. */
    static boolean dry(RandomState state, int x, int z) {
        // Both sides of the comparison are longs and it is strict, so a sampled value of exactly
        // -1100 counts as not dry.
        return state.m_224579_().m_183445_(QuartPos.m_175400_(x), QuartPos.m_175400_(64), QuartPos.m_175400_(z))
                .f_187005_() > DRY;
    }

    // ── the one-square answer ───────────────────────────────────────────

    private static final int[] NONE = new int[0];
    /**
     * The key is InfectedRules.key(sx, sz). The map is static and shared by every thread that asks
     * for hearts.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Long, int[]> HEARTS =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Long.MIN_VALUE marks "no seed seen yet". After forget() resets it, the next call clears the
     * map again and records its seed.
     */
    private static volatile long seedOf = Long.MIN_VALUE;

    /** The square's heart block as {x, z}, or null. Computed by {@link InfectedRules#heart}
     *  and memoized per square; the memo is dropped when the seed changes. */
    static int[] heart(long seed, RandomState state, int sx, int sz) {
        // A new seed wipes every memoized heart first, so hearts computed for another world are
        // never returned.
        if (seed != seedOf) {
            HEARTS.clear();
            seedOf = seed;
        }
        int[] h = HEARTS.computeIfAbsent(InfectedRules.key(sx, sz), k -> {
            // The dryness test captures this call's RandomState, so the value memoized for a
            // square depends on the state passed the first time that square is computed.
            int[] c = InfectedRules.heart(seed, sx, sz, (x, z) -> dry(state, x, z));
            return c == null ? NONE : c;
        });
        // The returned array is the memoized instance itself, so a caller that writes to it
        // changes the answer for every later caller.
        return h.length == 0 ? null : h;
    }

    /** Drops the memoized hearts so they are recomputed. */
    static void forget() {
        HEARTS.clear();
        seedOf = Long.MIN_VALUE;
    }

    // ── placement: only the heart's chunk in each square ────────────────

    static final class SquarePlacement
            extends net.minecraft.world.level.levelgen.structure.placement.StructurePlacement {
        static final com.mojang.serialization.Codec<SquarePlacement> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> m_227041_(i)
                        .apply(i, SquarePlacement::new));

        SquarePlacement(net.minecraft.core.Vec3i locate,
                net.minecraft.world.level.levelgen.structure.placement.StructurePlacement.FrequencyReductionMethod method,
                float frequency, int salt, Optional<ExclusionZone> zone) {
            super(locate, method, frequency, salt, zone);
        }

        /**
         * Each chunk tests the square that holds its centre block. For example, cx = 3 gives block
         * 3 * 16 + 8 = 56. The arithmetic shift floors negative coordinates, so a heart at x = -20
         * lies in chunk -2, and only that chunk passes.
         */
        @Override
        protected boolean m_214090_(net.minecraft.world.level.chunk.ChunkGeneratorStructureState state,
                int cx, int cz) {
            int[] h = heart(state.m_254887_(), state.m_255046_(),
                    InfectedRules.square(cx * 16 + 8), InfectedRules.square(cz * 16 + 8));
            return h != null && h[0] >> 4 == cx && h[1] >> 4 == cz;
        }

        @Override
        public net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType<?> m_203443_() {
            return SQUARES.get();
        }
    }

    // ── the structure ───────────────────────────────────────────────────

    static final class HeartStructure extends net.minecraft.world.level.levelgen.structure.Structure {
        static final Codec<HeartStructure> CODEC = m_226607_(HeartStructure::new);

        HeartStructure(StructureSettings settings) {
            super(settings);
        }

        @Override
        protected Optional<GenerationStub> m_214086_(GenerationContext c) {
            ChunkPos cp = c.f_226628_();
            int sx = InfectedRules.square(cp.m_151390_());
            int sz = InfectedRules.square(cp.m_151393_());
            int[] h = heart(c.f_226627_(), c.f_226624_(), sx, sz);
            // This repeats the placement test, so a start can only form in the chunk that holds
            // the heart, even when this method is reached without that placement.
            if (h == null || h[0] >> 4 != cp.f_45578_ || h[1] >> 4 != cp.f_45579_) return Optional.empty();
            // Site and turn come only from the seed and the square, so every chunk and every
            // reload of the same square gets the same values.
            InfectedRules.Site site = InfectedRules.site(c.f_226627_(), sx, sz);
            int turn = InfectedRules.turn(c.f_226627_(), sx, sz);
            // Height: the median surface over the heart column and the footprint's four corners.
            net.minecraft.world.level.levelgen.structure.BoundingBox flat =
                    HeartTemplates.footprint(site, turn, new BlockPos(h[0], 0, h[1]));
            // The five heights are the heart column and the four corners of the turned footprint.
            // After sorting, ys[2] is the median; for example {60, 62, 70, 64, 63} sorts to {60,
            // 62, 63, 64, 70} and gives 63, so one spike or pit does not move the origin.
            int[] ys = new int[5];
            int i = 0;
            for (int[] p : new int[][]{
                    {h[0], h[1]},
                    {flat.m_162395_(), flat.m_162398_()}, {flat.m_162399_(), flat.m_162398_()},
                    {flat.m_162395_(), flat.m_162401_()}, {flat.m_162399_(), flat.m_162401_()}}) {
                ys[i++] = c.f_226622_().m_214096_(p[0], p[1],
                        net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG,
                        c.f_226629_(), c.f_226624_());
            }
            java.util.Arrays.sort(ys);
            // Never below sea level.
            BlockPos origin = new BlockPos(h[0],
                    Math.max(ys[2], c.f_226622_().m_6337_()), h[1]);
            // The template piece is always added, but its postProcess places nothing without a
            // schematic. The procedural piece is added only in that case, so exactly one of the
            // two puts down blocks.
            return Optional.of(new GenerationStub(origin,
                    b -> {
                        b.m_142679_(new TemplatePiece(site, turn, origin));
                        if (!HeartTemplates.has(site)) b.m_142679_(new HeartPiece(site, turn, origin));
                    }));
        }

        @Override
        public net.minecraft.world.level.levelgen.structure.StructureType<?> m_213658_() {
            return HEART.get();
        }
    }

    /** Places the site's saved schematic, if there is one. */
    static final class TemplatePiece extends net.minecraft.world.level.levelgen.structure.StructurePiece {
        /**
         * These three fields are written under the tags "Site", "Turn" and "Origin", and the
         * reading constructor must use the same keys and types.
         */
        final InfectedRules.Site site;
        final int turn;
        final BlockPos origin;

        TemplatePiece(InfectedRules.Site site, int turn, BlockPos origin) {
            // The bounding box comes from HeartTemplates.footprint, while HeartPiece takes its box
            // from HeartBlueprints.footprint, so the two pieces can cover different areas for the
            // same site and turn.
            super(TEMPLATE_PIECE.get(), 0, HeartTemplates.footprint(site, turn, origin));
            this.site = site;
            this.turn = turn;
            this.origin = origin;
        }

        TemplatePiece(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext ctx,
                net.minecraft.nbt.CompoundTag tag) {
            super(TEMPLATE_PIECE.get(), tag);
            // Site.of reads back the site.id string written in the save method below.
            site = InfectedRules.Site.of(tag.m_128461_("Site"));
            turn = tag.m_128451_("Turn");
            // Origin is stored as a single packed long and unpacked here.
            origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
        }

        @Override
        protected void m_183620_(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext ctx,
                net.minecraft.nbt.CompoundTag tag) {
            tag.m_128359_("Site", site.id);
            tag.m_128405_("Turn", turn);
            tag.m_128356_("Origin", origin.m_121878_());
        }

        @Override
        public void m_213694_(net.minecraft.world.level.WorldGenLevel level,
                net.minecraft.world.level.StructureManager manager,
                net.minecraft.world.level.chunk.ChunkGenerator generator,
                net.minecraft.util.RandomSource random,
                net.minecraft.world.level.levelgen.structure.BoundingBox chunk,
                ChunkPos pos, BlockPos pivot) {
            if (!HeartTemplates.has(site)) return; // no saved schematic for this site
            // The chunk box is passed on exactly as it was handed to this call, together with the
            // stored origin and turn.
            HeartTemplates.place(level, site, origin, turn, chunk, random);
        }
    }

    /** Places the procedural blueprint. */
    static final class HeartPiece extends net.minecraft.world.level.levelgen.structure.StructurePiece {
        final InfectedRules.Site site;
        final int turn;
        final BlockPos origin;

        HeartPiece(InfectedRules.Site site, int turn, BlockPos origin) {
            // The box here comes from the blueprint footprint, which matches what
            // HeartBlueprints.place builds.
            super(PIECE.get(), 0, HeartBlueprints.footprint(site, turn, origin));
            this.site = site;
            this.turn = turn;
            this.origin = origin;
        }

        HeartPiece(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext ctx,
                net.minecraft.nbt.CompoundTag tag) {
            super(PIECE.get(), tag);
            site = InfectedRules.Site.of(tag.m_128461_("Site"));
            turn = tag.m_128451_("Turn");
            origin = BlockPos.m_122022_(tag.m_128454_("Origin"));
        }

        @Override
        protected void m_183620_(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext ctx,
                net.minecraft.nbt.CompoundTag tag) {
            tag.m_128359_("Site", site.id);
            tag.m_128405_("Turn", turn);
            tag.m_128356_("Origin", origin.m_121878_());
        }

        @Override
        public void m_213694_(net.minecraft.world.level.WorldGenLevel level,
                net.minecraft.world.level.StructureManager manager,
                net.minecraft.world.level.chunk.ChunkGenerator generator,
                net.minecraft.util.RandomSource random,
                net.minecraft.world.level.levelgen.structure.BoundingBox chunk,
                ChunkPos pos, BlockPos pivot) {
            HeartBlueprints.place(level, site, origin, turn, chunk, random);
        }
    }

    // ── the reward ──────────────────────────────────────────────────────

    /** Heart chest loot. The mod's {@code chests/heart/} template tables are thinned by the
     *  infection level, with infected ardent added for the hardpoint table; the blueprint's
     *  heart chest is filled by the day's loot tier plus infected ardent. */
    static final class HeartLoot extends net.minecraftforge.common.loot.LootModifier {
        /**
         * The codec is built on the first get() and then reused, which lets HEART_LOOT and codec()
         * share one instance.
         */
        static final java.util.function.Supplier<Codec<HeartLoot>> CODEC =
                com.google.common.base.Suppliers.memoize(() -> com.mojang.serialization.codecs
                        .RecordCodecBuilder.create(i -> codecStart(i)
                                .apply(i, HeartLoot::new)));

        static final String TABLES = "chests/heart/";

        HeartLoot(net.minecraft.world.level.storage.loot.predicates.LootItemCondition[] conditions) {
            super(conditions);
        }

        @Override
        protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot,
                net.minecraft.world.level.storage.loot.LootContext ctx) {
            net.minecraft.resources.ResourceLocation id = ctx.getQueriedLootTableId();
            boolean templateTable = id.m_135827_().equals("eternal_defense")
                    && id.m_135815_().startsWith(TABLES);
            // Any table in the "eternal_defense" namespace whose path starts with "chests/heart/"
            // is thinned. Only a path ending in "/hardpoint", such as "chests/heart/hardpoint",
            // also receives ardent.
            if (templateTable) return template(loot, ctx, id.m_135815_().endsWith("/hardpoint"));
            // Every other table except the blueprint's heart chest table passes through unchanged.
            if (!HeartBlueprints.LOOT.equals(id)) return loot;
            net.minecraft.server.level.ServerLevel level = ctx.m_78952_();
            // Integer division by TacticalRules.DAY gives the day number, which then selects both
            // the loot tier and the infection level.
            long day = level.m_7654_().m_129783_().m_46468_() / TacticalRules.DAY;
            // One long drawn from the context's random seeds a java.util.Random, and every later
            // draw for this chest comes from it.
            java.util.Random random = new java.util.Random(ctx.m_230907_().m_188505_());
            for (InfectedRules.Loot line : InfectedRules.loot(InfectedRules.lootTier(day), random)) {
                Item item = ForgeRegistries.ITEMS.getValue(
                        new net.minecraft.resources.ResourceLocation(line.id()));
                // Ids that resolve to null or to Items.f_41852_ are skipped, so an unknown id in a
                // loot line adds nothing.
                if (item != null && item != Items.f_41852_) loot.add(new ItemStack(item, line.count()));
            }
            // The infected ardent stack is always added to the blueprint chest. Its count comes
            // from the day's infection level and one random draw.
            loot.add(new ItemStack(InfectionBlocks.INFECTED_ARDENT.get(),
                    InfectedRules.infectedArdent(InfectedRules.level(day), random.nextDouble())));
            net.minecraft.world.phys.Vec3 at = ctx.m_78953_(
                    net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_);
            // This only logs and only when the loot context carries the origin parameter; the loot
            // is not changed.
            if (at != null) com.mojang.logging.LogUtils.getLogger()
                    .debug("[infection] heart chest opened at {}", at);
            return loot;
        }

        /** Keeps each stack of a template table with the infection level's
         *  {@link InfectedRules#lootShare} chance; the hardpoint table also gets
         *  {@link InfectedRules#hardpointArdent} infected ardent. */
        private static ObjectArrayList<ItemStack> template(ObjectArrayList<ItemStack> loot,
                net.minecraft.world.level.storage.loot.LootContext ctx, boolean hardpoint) {
            net.minecraft.server.level.ServerLevel level = ctx.m_78952_();
            int infection = InfectedRules.level(level.m_7654_().m_129783_().m_46468_() / TacticalRules.DAY);
            java.util.Random random = new java.util.Random(ctx.m_230907_().m_188505_());
            ObjectArrayList<ItemStack> kept = new ObjectArrayList<>();
            double share = InfectedRules.lootShare(infection);
            // Each stack is kept independently with probability share. For example, with share
            // 0.5, a six-stack table keeps three stacks on average.
            for (ItemStack stack : loot) if (random.nextDouble() < share) kept.add(stack);
            // A non-empty table always keeps at least one stack.
            if (kept.isEmpty() && !loot.isEmpty()) kept.add(loot.get(random.nextInt(loot.size())));
            // The ardent is added after thinning, so the thinning can never drop it.
            if (hardpoint)
                kept.add(new ItemStack(InfectionBlocks.INFECTED_ARDENT.get(),
                        InfectedRules.hardpointArdent(infection, random.nextDouble())));
            // A new list is returned and the incoming list is left as it was.
            return kept;
        }

        @Override
        public Codec<? extends IGlobalLootModifier> codec() {
            return CODEC.get();
        }
    }
}
