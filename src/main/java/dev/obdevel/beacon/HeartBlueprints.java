/*
 * Builds the voxel layout for each of the five Heart sites once, caches it, and stamps it into a
 * world-generation level one chunk box at a time under a quarter turn about an origin. Each site
 * builder draws into a Blueprint from a fixed-seed Random, so the same site always gets the same
 * layout. get() then sets fence, bar and wall connections and fills the rotated palettes under its
 * lock before the layout is shared. place() first clears growth over the footprint, then maps each
 * world column in the chunk back to blueprint coordinates with unturn(). It writes every non-zero
 * cell from the rotated palette, gives chests the loot table, schedules fluid ticks and spawns the
 * villager marks that fall in that chunk.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Hand-built layouts for the five Heart sites. A {@link Blueprint} is a voxel
 *  map of {@link BlockState}s plus named {@code marks}; local (0,0,0) is ground
 *  level at {@code origin}. Marks: {@code guardian}, {@code objective},
 *  {@code flag}, {@code bomb}/{@code detonator}, {@code collapse},
 *  {@code bell}, {@code valve}, {@code pillar}, {@code villager}. Blueprints
 *  are placed turned by a quarter turn. */
final class HeartBlueprints {
    /**
     * Holds only static members and is never instantiated.
     */
    private HeartBlueprints() {}

    /** Loot table for the Heart's chests. */
    static final ResourceLocation LOOT =
            new ResourceLocation("eternal_defense", "chests/infection_heart");

    /** Quarter turns, indexed by turn. */
    private static final Rotation[] TURNS = {Rotation.NONE, Rotation.CLOCKWISE_90,
            Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90};

    /**
     * Number of layers above the blueprint's top that place() still clears growth from, so tree
     * tops standing over the footprint are removed as well.
     */
    static final int TREE_CLEAR = 32;

    /** How far past the chunk edge hanging leaves are still cleared. */
    static final int OVERHANG = 6;

    /**
     * Box-shaped voxel store whose cells hold one-byte palette indexes. Index 0 means the world
     * block is left as it is, and 1 is the carve-air state. All coordinates given to its methods
     * are blueprint-local and inclusive of both corners.
     */
    static final class Blueprint {
        /**
         * Inclusive corner coordinates; local y 0 is ground level at the origin, so negative y
         * values lie underground.
         */
        final int x0, y0, z0, x1, y1, z1;
        /**
         * Extent per axis, counted inclusively; the zeppelin's x range -38..30 gives w = 69.
         */
        final int w, h, d;
        /**
         * One palette index per cell, read back as an unsigned byte, so at most 256 distinct
         * palette entries fit.
         */
        final byte[] cells;
        final List<BlockState> palette = new ArrayList<>();
        /**
         * Reverse lookup that keeps each distinct state at a single palette index however many
         * cells use it.
         */
        private final Map<BlockState, Integer> index = new HashMap<>();
        /**
         * Keeps keys in the order they were first marked; each key's list keeps its positions in
         * the order mark() added them.
         */
        final Map<String, List<int[]>> marks = new LinkedHashMap<>();
        /**
         * Stays null until turned() first runs; get() fills it under the cache lock.
         */
        private BlockState[][] turned; // [turn][palette index], built lazily

        Blueprint(int x0, int y0, int z0, int x1, int y1, int z1) {
            this.x0 = x0; this.y0 = y0; this.z0 = z0;
            this.x1 = x1; this.y1 = y1; this.z1 = z1;
            // The +1 counts both end cells: x0 = -5 and x1 = 5 give 11 cells.
            this.w = x1 - x0 + 1; this.h = y1 - y0 + 1; this.d = z1 - z0 + 1;
            // A new byte array starts at zero, so every cell is "leave untouched" until set()
            // writes it.
            this.cells = new byte[w * h * d];
            // Palette slots 0 and 1 are fixed before any set() call, and the rest of the class
            // relies on those positions.
            palette.add(null); // 0 = leave untouched
            palette.add(Blocks.f_50016_.m_49966_()); // 1 = carve air
            // Registering air as 1 makes later air writes reuse slot 1 instead of adding a second
            // air entry.
            index.put(Blocks.f_50016_.m_49966_(), 1);
        }

        /** Is (x,y,z) inside this blueprint's bounding box? */
        boolean in(int x, int y, int z) {
            return x >= x0 && x <= x1 && y >= y0 && y <= y1 && z >= z0 && z <= z1;
        }

        /**
         * Flattens a local position with x outermost, then z, and y fastest, so a column's cells
         * are adjacent. For the bunker (x0 = -18, y0 = -9, z0 = -16, d = 35, h = 16),
         * at(-18,-8,-16) = 1 and at(-17,-9,-16) = (1*35+0)*16 = 560.
         */
        private int at(int x, int y, int z) {
            return ((x - x0) * d + (z - z0)) * h + (y - y0);
        }

        void set(int x, int y, int z, BlockState s) {
            // Positions outside the box are dropped without error, so builders may draw shapes
            // that run past the edges.
            if (!in(x, y, z)) return;
            Integer i = index.get(s);
            if (i == null) {
                // A new state takes the next free index; once indexes 0..255 are all used, the
                // next new state throws instead of wrapping in the byte.
                i = palette.size();
                if (i > 255) throw new IllegalStateException("palette full");
                palette.add(s);
                index.put(s, i);
            }
            // Unboxes and narrows to a byte; indexes 128..255 are stored as negative bytes and
            // recovered by the & 0xFF reads.
            cells[at(x, y, z)] = (byte) (int) i;
        }

        /**
         * Shortcut that stores the block's m_49966_ state.
         */
        void set(int x, int y, int z, Block b) {
            set(x, y, z, b.m_49966_());
        }

        /** The block at (x,y,z), or null for untouched/out-of-bounds cells. */
        BlockState get(int x, int y, int z) {
            if (!in(x, y, z)) return null;
            // The mask undoes byte sign extension, so stored -1 reads back as index 255.
            int v = cells[at(x, y, z)] & 0xFF;
            // An untouched cell and an out-of-box position both read as null, so callers cannot
            // tell them apart.
            return v == 0 ? null : palette.get(v);
        }

        /**
         * True only for a set cell whose state fails m_60795_ and passes m_60815_; untouched and
         * out-of-box cells are never solid.
         */
        boolean solid(int x, int y, int z) {
            BlockState s = get(x, y, z);
            return s != null && !s.m_60795_() && s.m_60815_();
        }

        /**
         * Corners may be given in any order, since each axis runs from its min to its max. Cells
         * outside the box are clipped by set(), and later boxes overwrite earlier ones.
         */
        void box(int ax, int ay, int az, int bx, int by, int bz, BlockState s) {
            for (int x = Math.min(ax, bx); x <= Math.max(ax, bx); x++)
                for (int y = Math.min(ay, by); y <= Math.max(ay, by); y++)
                    for (int z = Math.min(az, bz); z <= Math.max(az, bz); z++)
                        set(x, y, z, s);
        }

        void box(int ax, int ay, int az, int bx, int by, int bz, Block b) {
            box(ax, ay, az, bx, by, bz, b.m_49966_());
        }

        /**
         * Writes palette index 1, which carves the world block on placement, unlike index 0, which
         * keeps it.
         */
        void air(int ax, int ay, int az, int bx, int by, int bz) {
            box(ax, ay, az, bx, by, bz, Blocks.f_50016_);
        }

        /**
         * Appends without checking for duplicates; positions stay in unrotated blueprint
         * coordinates and are mapped through world() when used.
         */
        void mark(String key, int x, int y, int z) {
            marks.computeIfAbsent(key, k -> new ArrayList<>()).add(new int[]{x, y, z});
        }

        List<int[]> marks(String key) {
            // An unknown key yields an immutable empty list, so the loop in place() simply does
            // nothing for sites without villagers.
            return marks.getOrDefault(key, List.of());
        }

        /** Highest non-air local y in the column, or y0-1 if the column is empty. */
        int top(int x, int z) {
            // Scans down from the top layer and stops at the first set cell that fails m_60795_,
            // whether or not it is solid.
            for (int y = y1; y >= y0; y--) {
                BlockState s = get(x, y, z);
                if (s != null && !s.m_60795_()) return y;
            }
            // y0 - 1 lies outside the box, so get() on the result returns null; fungus() relies on
            // that to skip empty columns.
            return y0 - 1;
        }

        /** The palette rotated for {@code turn}; index 0 stays null (leave
         * untouched). Built on the first call. */
        BlockState[] turned(int turn) {
            // Rotations are built from the palette as it stands at the first call, so cells set
            // afterwards with new states would have no rotated entry.
            if (turned == null) {
                BlockState[][] t = new BlockState[4][];
                for (int q = 0; q < 4; q++) {
                    t[q] = new BlockState[palette.size()];
                    // Starts at 1, so slot 0 stays null in every turn and keeps meaning "leave
                    // untouched".
                    for (int i = 1; i < palette.size(); i++)
                        t[q][i] = palette.get(i).m_60717_(TURNS[q]);
                }
                // Published only after all four rows are complete.
                turned = t;
            }
            // & 3 folds any int into 0..3; a turn of -1 reads row 3, and a turn of 5 reads row 1.
            return turned[turn & 3];
        }
    }

    /** Rotate a local (x, z) offset by {@code turn} quarter turns. */
    static int[] turn(int x, int z, int turn) {
        // Each case applies one quarter turn of (x, z) repeatedly. With turn 1, (1, 0) becomes (0,
        // 1), and (0, 1) becomes (-1, 0). This follows the same clockwise order as TURNS, so block
        // facings and positions rotate together.
        return switch (turn & 3) {
            case 1 -> new int[]{-z, x};
            case 2 -> new int[]{-x, -z};
            case 3 -> new int[]{z, -x};
            default -> new int[]{x, z};
        };
    }

    /** Exact inverse of {@link #turn}: world-local offset back into blueprint
     * coordinates. */
    static int[] unturn(int x, int z, int turn) {
        // (4 - t) & 3 is the complementary turn. For turn 1: turn(1, 0, 1) = (0, 1), and unturn(0,
        // 1, 1) = turn(0, 1, 3) = (1, 0).
        return turn(x, z, (4 - (turn & 3)) & 3);
    }

    /** World position of a blueprint-local cell stamped at {@code origin}. */
    static BlockPos world(BlockPos origin, int turn, int[] local) {
        // local is {x, y, z}; only x and z rotate, while y is carried over unchanged as the
        // vertical offset.
        int[] t = turn(local[0], local[2], turn);
        return origin.m_7918_(t[0], local[1], t[1]);
    }

    /** Rotated bounding footprint of the blueprint placed at {@code origin},
     * from ground level up to its top. */
    static BoundingBox footprint(InfectedRules.Site site, int turn, BlockPos origin) {
        // Rotates two opposite corners and takes min and max per axis, since a turn can swap which
        // corner is lower. For the zeppelin at turn 1, (-38, -14) maps to (14, -38) and (30, 14)
        // maps to (-14, 30), giving x -14..14 and z -38..30. The box runs from the origin's y up
        // to y1, leaving out the underground layers.
        HeartBlueprints.Blueprint b = get(site);
        int[] a = turn(b.x0, b.z0, turn);
        int[] c = turn(b.x1, b.z1, turn);
        return new BoundingBox(origin.m_123341_() + Math.min(a[0], c[0]), origin.m_123342_(),
                origin.m_123343_() + Math.min(a[1], c[1]),
                origin.m_123341_() + Math.max(a[0], c[0]), origin.m_123342_() + b.y1,
                origin.m_123343_() + Math.max(a[1], c[1]));
    }

    /** The footprint extended down to the blueprint's lowest layer. */
    static BoundingBox bounds(InfectedRules.Site site, int turn, BlockPos origin) {
        // Keeps the footprint's horizontal extent and top, and moves only the bottom down by y0
        // (for example 5 layers for the church).
        BoundingBox f = footprint(site, turn, origin);
        return new BoundingBox(f.m_162395_(), origin.m_123342_() + get(site).y0, f.m_162398_(),
                f.m_162399_(), f.m_162400_(), f.m_162401_());
    }

    /** Orient a blueprint-authored facing by the blueprint's quarter-turn. */
    static Direction turned(Direction facing, int turn) {
        // Rotates a facing through the same TURNS entry as the palette, so facings that builders
        // set by hand line up with the stamped blocks.
        return TURNS[turn & 3].m_55954_(facing);
    }

    /** Logs, leaves and ground plants that are cleared ahead of the blocks. */
    static boolean growth(BlockState s) {
        // Two tag tests plus six specific blocks; a state counts as growth if any one of them
        // matches.
        return s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)
                || s.m_60713_(Blocks.f_50191_) || s.m_60713_(Blocks.f_50262_)
                || s.m_60713_(Blocks.f_50717_) || s.m_60713_(Blocks.f_50182_)
                || s.m_60713_(Blocks.f_50181_) || s.m_60713_(Blocks.f_50180_);
    }

    /** Clear growth over the blueprint's columns between {@code y0} and
     * {@code y1}: everything growth() knows about inside the chunk, and only
     * leaves in the {@link #OVERHANG} ring around it. */
    static void clearGrowth(WorldGenLevel level, BoundingBox chunk, Columns heart,
            int y0, int y1) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Clamps the requested range to the level's height limits, so nothing outside the
        // buildable range is read or written.
        int minY = Math.max(level.m_141937_(), y0);
        int maxY = Math.min(level.m_151558_() - 1, y1);
        // Walks the chunk box widened by OVERHANG on every side; a 16-wide chunk gives 28 columns
        // per axis.
        for (int wx = chunk.m_162395_() - OVERHANG; wx <= chunk.m_162399_() + OVERHANG; wx++) {
            for (int wz = chunk.m_162398_() - OVERHANG; wz <= chunk.m_162401_() + OVERHANG; wz++) {
                // Columns outside the blueprint's footprint are skipped, so growth around the site
                // is kept.
                if (!heart.in(wx, wz)) continue;
                boolean inside = wx >= chunk.m_162395_() && wx <= chunk.m_162399_()
                        && wz >= chunk.m_162398_() && wz <= chunk.m_162401_();
                for (int wy = minY; wy <= maxY; wy++) {
                    cursor.m_122178_(wx, wy, wz);
                    BlockState s = level.m_8055_(cursor);
                    // Inside the chunk the full growth() test applies; in the surrounding ring
                    // only the second tag is cleared, matching the leaves-only rule in the doc
                    // comment.
                    if (inside ? growth(s) : s.m_204336_(BlockTags.f_13035_))
                        level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /** Whether a world column lies inside the blueprint's footprint. */
    interface Columns {
        /**
         * Answers in world x and z, so callers do any rotation inside the test.
         */
        boolean in(int x, int z);
    }

    /** Stamp the blueprint's cells that fall in {@code chunk}, turned by
     * {@code turn} about {@code origin}. Chests get the Heart's loot table,
     * fluids are scheduled to tick, and false villagers spawn at their marks. */
    static void place(WorldGenLevel level, InfectedRules.Site site, BlockPos origin,
                      int turn, BoundingBox chunk, RandomSource random) {
        HeartBlueprints.Blueprint b = get(site);
        // Cell indexes are resolved against this rotated row rather than against palette, so
        // stairs, doors and other facings match the turn.
        BlockState[] states = b.turned(turn);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int minY = level.m_141937_();
        int maxY = level.m_151558_() - 1;
        // Clearing runs before stamping so that it cannot remove logs or plants the blueprint
        // itself places in the same columns.
        clearGrowth(level, chunk,
                (x, z) -> {
                    // Maps the world offset back into blueprint space, so a column passes exactly
                    // when its local x and z fall inside the box.
                    int[] l = unturn(x - origin.m_123341_(), z - origin.m_123343_(), turn);
                    return l[0] >= b.x0 && l[0] <= b.x1 && l[1] >= b.z0 && l[1] <= b.z1;
                }, origin.m_123342_() + b.y0, origin.m_123342_() + b.y1 + TREE_CLEAR);
        // Only the columns of this chunk are stamped, so a site wider than one chunk is completed
        // across several calls with different boxes.
        for (int wx = chunk.m_162395_(); wx <= chunk.m_162399_(); wx++) {
            for (int wz = chunk.m_162398_(); wz <= chunk.m_162401_(); wz++) {
                // The rotation is a one-to-one map on integer columns, so each blueprint column is
                // written by at most one world column.
                int[] l = unturn(wx - origin.m_123341_(), wz - origin.m_123343_(), turn);
                if (l[0] < b.x0 || l[0] > b.x1 || l[1] < b.z0 || l[1] > b.z1) continue;
                for (int ly = b.y0; ly <= b.y1; ly++) {
                    // Reads the raw byte directly; the column has already been checked to lie
                    // inside the box, which keeps at() in range.
                    int v = b.cells[b.at(l[0], ly, l[1])] & 0xFF;
                    if (v == 0) continue;
                    int wy = origin.m_123342_() + ly;
                    // Layers that fall below or above the level's height range are skipped, while
                    // the rest of the column is still written.
                    if (wy < minY || wy > maxY) continue;
                    BlockState s = states[v];
                    cursor.m_122178_(wx, wy, wz);
                    level.m_7731_(cursor, s, 2);
                    // Checks the block type of the placed state; chests get the Heart loot table
                    // bound to their position with this call's random source.
                    if (s.m_60734_() instanceof ChestBlock)
                        RandomizableContainerBlockEntity.m_222766_(level, random, cursor, LOOT);
                    else if (!s.m_60819_().m_76178_())
                        level.m_186469_(cursor, s.m_60819_().m_76152_(), 1);
                }
            }
        }
        // each villager is spawned by the chunk that holds its mark
        for (int[] m : b.marks("villager")) {
            // The mark is rotated and offset the same way as the cells, so the villager stands on
            // its stamped spot.
            BlockPos p = world(origin, turn, m);
            // Only the chunk whose box holds the mark spawns it, so overlapping calls for other
            // chunks do not add duplicates.
            if (!chunk.m_71051_(p)) continue;
            InfectedMob mob = InfectedMobs.type(InfectedRules.Kind.FALSE_VILLAGER)
                    .m_20615_(level.m_6018_());
            // If the entity type yields no instance, that mark is skipped and the rest are still
            // processed.
            if (mob == null) continue;
            // Centres the mob on the block and gives it a random yaw from 0 up to 360 degrees.
            mob.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5,
                    random.m_188501_() * 360.0F, 0.0F);
            mob.m_21530_();
            // Tags the mob in its persistent data under "eternalInfection", so other code can
            // recognise it as part of the infection.
            mob.getPersistentData().m_128379_("eternalInfection", true);
            // Finalises the mob with the STRUCTURE spawn type and the difficulty at its position
            // before it is added to the level.
            mob.m_6518_(level, level.m_6436_(p), MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(mob);
        }
    }

    /**
     * EnumMap is not thread-safe; every access goes through the synchronized get().
     */
    private static final Map<InfectedRules.Site, Blueprint> CACHE = new EnumMap<>(InfectedRules.Site.class);

    /** The site's blueprint, built once with its fences and walls connected. */
    static synchronized Blueprint get(InfectedRules.Site site) {
        // A builder runs only on the first request for its site; later calls return the same
        // Blueprint instance. The switch covers all five sites.
        return CACHE.computeIfAbsent(site, s -> {
            Blueprint b = switch (s) {
                case ZEPPELIN -> zeppelin();
                case CHURCH -> church();
                case BELL_TOWER -> bellTower();
                case BUNKER -> bunker();
                case TRENCHES -> trenches();
            };
            // Connections are computed after the whole layout is drawn, so each block sees its
            // final neighbours.
            connect(b);
            // Building the rotated palettes inside the lock means the lazy field is already filled
            // before other threads receive the blueprint.
            b.turned(0);
            return b;
        });
    }

    /**
     * Uniform choice among the given states.
     */
    static BlockState pick(Random r, BlockState... s) {
        return s[r.nextInt(s.length)];
    }

    /** One of {@code blocks}, chosen with the matching {@code weights}. */
    static BlockState mix(Random r, double[] weights, Block... blocks) {
        // Picks by walking the cumulative weights. With weights {6, 2, 1} the sum is 9; a draw of
        // 7.5 leaves 1.5 after the first weight and -0.5 after the second, so the second block is
        // returned. Every weight counts in the sum, so weights needs at least as many entries as
        // blocks.
        double x = r.nextDouble() * Arrays.stream(weights).sum();
        for (int i = 0; i < blocks.length; i++) {
            x -= weights[i];
            if (x < 0.0) return blocks[i].m_49966_();
        }
        // Reached only if rounding leaves x at or above zero after the last weight, and falls back
        // to the last block.
        return blocks[blocks.length - 1].m_49966_();
    }

    /** Ground pad: top layer at y=-1, dirt below, air up to {@code clear}. */
    static void pad(Blueprint b, int ax, int az, int bx, int bz, int clear, Supplier<BlockState> top) {
        // top is called once per column, so each column draws its own random surface and consumes
        // the builder's Random in a fixed order.
        for (int x = ax; x <= bx; x++) {
            for (int z = az; z <= bz; z++) {
                b.set(x, -1, z, top.get());
                for (int y = -4; y <= -2; y++) b.set(x, y, z, Blocks.f_50493_);
                // Clearance is inclusive, so clear = 16 carves layers 0 through 16, which is 17
                // layers.
                for (int y = 0; y <= clear; y++) b.set(x, y, z, Blocks.f_50016_);
            }
        }
    }

    /**
     * Sets the facing and half on the block's m_49966_ state; the slab, log, facing, chest and
     * lantern helpers below work the same way for their own property.
     */
    static BlockState stairs(Block b, Direction facing, boolean top) {
        return b.m_49966_().m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    static BlockState slab(Block b, boolean top) {
        return b.m_49966_().m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    static BlockState log(Block b, Direction.Axis axis) {
        return b.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
    }

    static BlockState facing(Block b, Direction f) {
        return b.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, f);
    }

    static BlockState chest(Direction f) {
        return Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, f);
    }

    static BlockState lantern(boolean hanging) {
        return Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, hanging);
    }

    /**
     * Writes both halves with the same facing, the lower at y and the upper at y + 1, so a door
     * never appears as half a block.
     */
    static void door(Blueprint b, int x, int y, int z, Block door, Direction f) {
        b.set(x, y, z, door.m_49966_().m_61124_(DoorBlock.f_52726_, f)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        b.set(x, y + 1, z, door.m_49966_().m_61124_(DoorBlock.f_52726_, f)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }

    /**
     * The foot goes at (x, z) and the head one cell further along f; with f = SOUTH the head lands
     * at z + 1.
     */
    static void bed(Blueprint b, int x, int y, int z, Block bed, Direction f) {
        b.set(x, y, z, bed.m_49966_().m_61124_(BedBlock.f_54117_, f)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        b.set(x + f.m_122429_(), y, z + f.m_122431_(), bed.m_49966_().m_61124_(BedBlock.f_54117_, f)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD));
    }

    /**
     * Fills ya through yb inclusive with ladders facing f.
     */
    static void ladder(Blueprint b, int x, int ya, int yb, int z, Direction f) {
        for (int y = ya; y <= yb; y++)
            b.set(x, y, z, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, f));
    }

    /** Scatter infection growth and veins over the topmost solid blocks. */
    static void fungus(Blueprint b, Random r, int count, int ax, int az, int bx, int bz) {
        BlockState vein = InfectionBlocks.VEIN.get().m_49966_();
        BlockState growth = InfectionBlocks.GROWTH.get().m_49966_();
        for (int i = 0; i < count; i++) {
            // Picks a column uniformly inside the inclusive rectangle; with ax = -36 and bx = 28
            // there are 65 x choices.
            int x = ax + r.nextInt(bx - ax + 1);
            int z = az + r.nextInt(bz - az + 1);
            int y = b.top(x, z);
            BlockState s = b.get(x, y, z);
            // Skips empty columns (top() returned y0 - 1, so get() is null), non-solid tops, and
            // tops on the highest layer where nothing fits above.
            if (s == null || s.m_60795_() || !s.m_60815_() || y + 1 > b.y1) continue;
            // Draws k once: below 0.25 (25%) turns the top block into growth. Between 0.25 and
            // 0.32 (7%) sets f_50073_ above, but only when the cell above is already set; an
            // untouched cell there falls through to a vein. Otherwise a vein goes above.
            double k = r.nextDouble();
            if (k < 0.25) b.set(x, y, z, growth);
            else if (k < 0.32 && b.get(x, y + 1, z) != null) b.set(x, y + 1, z, Blocks.f_50073_);
            else b.set(x, y + 1, z, vein);
        }
    }

    /** Set the side connections of fences, bars and walls from their neighbours. */
    static void connect(Blueprint b) {
        // Visits every cell once; a new state is written back through set(), so each distinct
        // connection pattern takes its own palette slot.
        for (int x = b.x0; x <= b.x1; x++)
            for (int y = b.y0; y <= b.y1; y++)
                for (int z = b.z0; z <= b.z1; z++) {
                    BlockState s = b.get(x, y, z);
                    if (s == null) continue;
                    Block block = s.m_60734_();
                    if (block instanceof CrossCollisionBlock) {
                        // Each side flag comes from joins() on one horizontal neighbour: z-1, z+1,
                        // x+1 and x-1 in turn.
                        s = s.m_61124_(CrossCollisionBlock.f_52309_, joins(b, block, x, y, z - 1))
                                .m_61124_(CrossCollisionBlock.f_52311_, joins(b, block, x, y, z + 1))
                                .m_61124_(CrossCollisionBlock.f_52310_, joins(b, block, x + 1, y, z))
                                .m_61124_(CrossCollisionBlock.f_52312_, joins(b, block, x - 1, y, z));
                        b.set(x, y, z, s);
                    } else if (block instanceof WallBlock) {
                        // The names n, so, e and w stand for the z-1, z+1, x+1 and x-1 neighbours.
                        boolean n = joins(b, block, x, y, z - 1);
                        boolean so = joins(b, block, x, y, z + 1);
                        boolean e = joins(b, block, x + 1, y, z);
                        boolean w = joins(b, block, x - 1, y, z);
                        // The post is dropped only on a straight run: n and so joined with neither
                        // e nor w, or e and w joined with neither n nor so. A lone wall or a
                        // corner such as n with e keeps its post.
                        s = s.m_61124_(WallBlock.f_57951_, n ? WallSide.LOW : WallSide.NONE)
                                .m_61124_(WallBlock.f_57952_, so ? WallSide.LOW : WallSide.NONE)
                                .m_61124_(WallBlock.f_57950_, e ? WallSide.LOW : WallSide.NONE)
                                .m_61124_(WallBlock.f_57953_, w ? WallSide.LOW : WallSide.NONE)
                                // no post on a straight run
                                .m_61124_(WallBlock.f_57949_, (!n || !so || e || w) && (!e || !w || n || so));
                        b.set(x, y, z, s);
                    }
                }
    }

    /**
     * Untouched, out-of-box and m_60795_ cells never join, and the same block always joins itself.
     * Fences join fences only when both or neither are f_50198_, and also join gates and m_60815_
     * blocks. Bars and walls join each other and m_60815_ blocks, and any other block type joins
     * nothing.
     */
    private static boolean joins(Blueprint b, Block self, int x, int y, int z) {
        BlockState s = b.get(x, y, z);
        if (s == null || s.m_60795_()) return false;
        Block o = s.m_60734_();
        if (o == self) return true;
        if (self instanceof FenceBlock)
            return o instanceof FenceBlock && (o == Blocks.f_50198_) == (self == Blocks.f_50198_)
                    || o instanceof FenceGateBlock || s.m_60815_();
        if (self instanceof IronBarsBlock)
            return o instanceof IronBarsBlock || o instanceof WallBlock || s.m_60815_();
        if (self instanceof WallBlock)
            return o instanceof WallBlock || o instanceof IronBarsBlock || s.m_60815_();
        return false;
    }

    /**
     * The fixed seed keeps the layout the same on every build; adding or reordering any random
     * draw below shifts every later draw.
     */
    static Blueprint zeppelin() {
        Blueprint b = new Blueprint(-38, -5, -14, 30, 48, 14);
        Random r = new Random(11929L);
        // Ground pad with 16 layers of clearance, slightly inside the blueprint box.
        pad(b, -36, -12, 28, 12, 16,
                () -> mix(r, new double[]{5.0, 3.0, 1.0}, Blocks.f_50440_, Blocks.f_50546_, Blocks.f_50599_));
        // mooring mast
        int mx = 22;
        // Four corner posts at (±2, ±2) around x = 22 and a centre column from y 0 to 33. Every
        // fourth layer from 4 to 32 gets cross bracing along all four sides of the square.
        for (int y = 0; y <= 33; y++) {
            for (int sx : new int[]{-2, 2})
                for (int sz : new int[]{-2, 2})
                    b.set(mx + sx, y, sz, Blocks.f_152555_);
            b.set(mx, y, 0, Blocks.f_152559_);
            if (y % 4 == 0 && y > 0) {
                for (int i = -1; i <= 1; i++) {
                    b.set(mx + i, y, 2, Blocks.f_50183_);
                    b.set(mx - 2, y, i, Blocks.f_50183_);
                    b.set(mx + 2, y, i, Blocks.f_50183_);
                    if (y >= 4) b.set(mx + i, y, -2, Blocks.f_50183_);
                }
            }
        }
        // The ladder reaches y 34, but the platform box on the next line overwrites that top cell,
        // so the line after restores it.
        ladder(b, mx, 0, 34, -1, Direction.NORTH);
        b.box(mx - 3, 34, -3, mx + 3, 34, 3, Blocks.f_50741_);
        b.set(mx, 34, -1, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH));
        // Railing around the platform; the west side leaves a gap for i from -1 to 1, where the
        // walkway at y 34 meets the platform.
        for (int i = -3; i <= 3; i++) {
            b.set(mx + i, 35, -3, Blocks.f_50479_);
            b.set(mx + i, 35, 3, Blocks.f_50479_);
            b.set(mx + 3, 35, i, Blocks.f_50479_);
            if (Math.abs(i) > 1) b.set(mx - 3, 35, i, Blocks.f_50479_);
        }
        // Opens two cells above the ladder so the climb leads onto the platform.
        b.air(mx, 35, -1, mx, 36, -1);
        for (int y = 35; y <= 38; y++) b.set(mx, y, 0, Blocks.f_50183_);
        b.set(mx, 39, 0, Blocks.f_152587_);
        b.set(mx + 1, 35, 1, lantern(false));
        // Walkway at y 34 from x = 8 to x = 18, joining the mast platform to the hull.
        b.box(8, 34, -1, mx - 4, 34, 1, Blocks.f_50741_);
        for (int x = 10; x <= mx - 4; x++) {
            b.set(x, 35, -2, Blocks.f_50479_);
            b.set(x, 35, 2, Blocks.f_50479_);
        }
        // envelope: an ellipsoid shell, hollow inside, ribbed every 6 blocks
        int cx = -10;
        int cy = 39;
        double a = 24.0;
        double bh = 7.5;
        double bc = 7.5;
        // Tests each cell against an ellipsoid centred at (cx, cy, 0) with semi-axes 24, 7.5 and
        // 7.5. Cells with v below 0.78 are hollowed, and cells with v from 0.78 to 1 form the
        // shell. On the axis line (y = cy, z = 0) the shell is the cells with |x - cx| from 22 to
        // 24, which are x = -34..-32 and x = 12..14.
        for (int x = -35; x <= 15; x++) {
            for (int y = 30; y <= 48; y++) {
                for (int z = -9; z <= 9; z++) {
                    double v = Math.pow((x - cx) / a, 2.0) + Math.pow((y - cy) / bh, 2.0) + Math.pow(z / bc, 2.0);
                    if (v > 1.0) continue;
                    if (v < 0.78) {
                        b.set(x, y, z, Blocks.f_50016_);
                        continue;
                    }
                    double k = r.nextDouble();
                    // Ribs sit where x - cx is a multiple of 6 whatever k is. Otherwise 5% of
                    // upper-half shell cells become holes, the next 7% become one of three odd
                    // blocks, and the rest use the weighted mix.
                    if (Math.floorMod(x - cx, 6) == 0) b.set(x, y, z, log(Blocks.f_50006_, Direction.Axis.Y));
                    else if (k < 0.05 && y > cy) b.set(x, y, z, Blocks.f_50016_);
                    else if (k < 0.12)
                        b.set(x, y, z, pick(r, Blocks.f_50451_.m_49966_(), Blocks.f_50181_.m_49966_(),
                                InfectionBlocks.GROWTH.get().m_49966_()));
                    else
                        b.set(x, y, z, mix(r, new double[]{7.0, 2.0, 1.0}, Blocks.f_50102_, Blocks.f_50041_,
                                Blocks.f_50101_));
                }
            }
        }
        // tail fins
        for (int x = -35; x <= -28; x++) {
            // The upper fin grows one layer every two x steps, from cy + 7 at x = -35 until it is
            // capped at 48. The lower fin and the side fins shrink by one cell every three x
            // steps.
            int up = Math.min(48, cy + 7 + (x + 35) / 2);
            for (int y = cy + 5; y <= up; y++) b.set(x, y, 0, Blocks.f_50745_);
            for (int y = cy - 8 + (x + 35) / 3; y <= cy - 5; y++) b.set(x, y, 0, Blocks.f_50745_);
            for (int z = 7; z <= 11 - (x + 35) / 3; z++) {
                b.set(x, cy, z, Blocks.f_50745_);
                b.set(x, cy, -z, Blocks.f_50745_);
            }
        }
        // One pod on each side: s = -1 puts it at z = -9..-10, and s = 1 at z = 9..10.
        for (int s : new int[]{-1, 1}) {
            b.box(-20, 35, s * 9, -16, 36, s * 10, Blocks.f_50745_);
            b.set(-21, 35, s * 9, Blocks.f_50183_);
            b.set(-21, 36, s * 9, Blocks.f_50183_);
            b.set(-21, 35, s * 10, Blocks.f_50183_);
            b.set(-15, 36, s * 8, Blocks.f_50183_);
        }
        // Cabin floor inside the hollow envelope. The air run that follows extends to x = 13 and
        // cuts through any shell cells in its path.
        b.box(-26, 34, -1, 10, 34, 1, Blocks.f_50741_);
        b.air(-26, 35, -1, 13, 36, 1);
        // Posts at x = -26, -22, ..., 6 on both sides of the cabin, with a lantern on top of each
        // z = -2 post.
        for (int x = -26; x <= 6; x += 4) {
            b.set(x, 35, -2, Blocks.f_50479_);
            b.set(x, 35, 2, Blocks.f_50479_);
            b.set(x, 36, -2, lantern(false));
        }
        b.set(-10, 35, 1, facing(InfectionBlocks.BOMB.get(), Direction.SOUTH));
        // The mark records the bomb's unrotated position, so it can be located after placement
        // with world().
        b.mark("bomb", -10, 35, 1);
        b.set(-11, 35, 1, Blocks.f_50184_);
        b.set(-9, 35, 1, Blocks.f_50077_);
        b.set(-24, 35, 0, chest(Direction.EAST));
        b.set(6, 35, 1, chest(Direction.WEST));
        // gondola
        b.box(-18, 27, -2, -6, 31, 2, Blocks.f_50745_);
        // Carving one cell in from each face leaves a one-block hull around the gondola.
        b.air(-17, 28, -1, -7, 30, 1);
        for (int x = -16; x <= -8; x += 2) {
            b.set(x, 29, -2, Blocks.f_50185_);
            b.set(x, 29, 2, Blocks.f_50185_);
        }
        // The shaft wall, air and ladder join the gondola to the cabin. The ladder's top cell at y
        // 34 overwrites the cabin floor at (-14, 34, 0), which opens a hatch.
        b.box(-14, 28, 1, -14, 33, 1, Blocks.f_50745_);
        b.air(-14, 31, 0, -14, 33, 0);
        ladder(b, -14, 28, 34, 0, Direction.NORTH);
        b.set(-8, 28, -1, chest(Direction.SOUTH));
        b.set(-16, 28, -1, Blocks.f_50618_);
        b.set(-12, 30, 0, lantern(true));
        int dx = 14;
        int dz = 6;
        b.set(dx, 0, dz, facing(InfectionBlocks.DETONATOR.get(), Direction.WEST));
        // The detonator's cell is also the site's objective mark further down.
        b.mark("detonator", dx, 0, dz);
        // Forty steps around a circle of radius 5 centred on the detonator. Steps whose i % 10 is
        // 0 or 1 are skipped, which leaves four gaps; rounding can land two steps on the same
        // cell.
        for (int i = 0; i < 40; i++) {
            double t = i * Math.PI * 2.0 / 40.0;
            int x = (int) Math.round(dx + Math.cos(t) * 5.0);
            int z = (int) Math.round(dz + Math.sin(t) * 5.0);
            if (i % 10 >= 2) b.set(x, 0, z, Blocks.f_220854_);
        }
        for (int x = 2; x <= 7; x++) {
            for (int z = 4; z <= 8; z++) {
                // Height is 2 at z = 6, 1 at z = 5 or 7, and 0 at z = 4 or 8; one block is placed
                // at that height, with nothing filled below it.
                int hgt = 2 - Math.abs(z - 6);
                if (hgt >= 0) b.set(x, hgt, z, Blocks.f_50041_);
            }
        }
        b.set(8, 0, -6, Blocks.f_50618_);
        b.set(9, 0, -6, Blocks.f_50618_);
        b.set(8, 1, -6, Blocks.f_50618_);
        b.set(10, 0, 9, chest(Direction.NORTH));
        for (int[] p : new int[][]{{4, -4}, {12, -2}, {-2, 8}}) {
            b.set(p[0], 0, p[1], Blocks.f_50479_);
            b.set(p[0], 1, p[1], Blocks.f_50479_);
            b.set(p[0], 2, p[1], lantern(false));
        }
        // Runs after every structure is drawn, so veins and growth land on the final top surfaces.
        fungus(b, r, 520, -36, -12, 28, 12);
        b.mark("guardian", 0, 0, 0);
        b.mark("objective", dx, 0, dz);
        return b;
    }

    static Blueprint church() {
        // The church box spans x and z ±20 and ±12, from y -5 to 27.
        Blueprint b = new Blueprint(-20, -5, -12, 20, 27, 12);
        Random r = new Random(50372L);
        pad(b, -19, -11, 19, 11, 14,
                () -> mix(r, new double[]{6.0, 2.0, 1.0}, Blocks.f_50440_, Blocks.f_50546_, Blocks.f_152549_));
        // A new weighted draw on each call, so neighbouring stone cells vary.
        Supplier<BlockState> stone = () -> mix(r, new double[]{6.0, 3.0, 2.0}, Blocks.f_50222_, Blocks.f_50223_,
                Blocks.f_50224_);
        // Floor under the nave: the centre aisle (|z| <= 1) is one block, and the rest draws from
        // stone.
        for (int x = -12; x <= 12; x++)
            for (int z = -6; z <= 6; z++)
                b.set(x, -1, z, Math.abs(z) <= 1 ? Blocks.f_50741_.m_49966_() : stone.get());
        // nave walls
        for (int y = 0; y <= 7; y++)
            for (int x = -12; x <= 12; x++)
                for (int z = -6; z <= 6; z++) {
                    // Keeps only the outer ring of the 25 by 13 nave for walls and hollows the
                    // inside, repeated on each of layers 0 to 7.
                    if (x != -12 && x != 12 && z != -6 && z != 6) b.set(x, y, z, Blocks.f_50016_);
                    else b.set(x, y, z, stone.get());
                }
        // Windows at x = -9, -5, -1, 3 and 7 on both long walls; the bottom and top rows use a
        // different glass block from the middle rows.
        for (int x = -9; x <= 9; x += 4) {
            for (int y = 2; y <= 5; y++) {
                Block glass = y != 2 && y != 5 ? Blocks.f_50370_ : Blocks.f_50371_;
                b.set(x, y, -6, glass);
                b.set(x, y, 6, glass);
            }
        }
        for (int x = -10; x <= 10; x += 4) {
            for (int y = 0; y <= 5; y++) {
                b.set(x, y, -7, Blocks.f_50609_);
                b.set(x, y, 7, Blocks.f_50609_);
            }
        }
        // Opening in the west end wall, three wide and four high, which lines up with the tower
        // passage.
        b.air(-12, 0, -1, -12, 3, 1);
        // roof
        for (int i = 0; i <= 7; i++) {
            // Each layer i moves one step inward from z = ±7. At i = 7 both slopes write z = 0 at
            // y 15 and the north-facing stair wins, but the slab on the next line then replaces
            // that ridge.
            for (int x = -13; x <= 13; x++) {
                b.set(x, 8 + i, -7 + i, stairs(Blocks.f_50373_, Direction.SOUTH, false));
                b.set(x, 8 + i, 7 - i, stairs(Blocks.f_50373_, Direction.NORTH, false));
            }
        }
        for (int x = -13; x <= 13; x++) b.set(x, 15, 0, slab(Blocks.f_50403_, false));
        // Fills the gable triangles: y 8 spans |z| <= 6, and y 14 leaves only z = 0.
        for (int y = 8; y <= 14; y++) {
            for (int z = -(14 - y); z <= 14 - y; z++) {
                b.set(-12, y, z, stone.get());
                b.set(12, y, z, stone.get());
            }
        }
        for (int x = -11; x <= 11; x++) {
            b.set(x, 8, -3, log(Blocks.f_50004_, Direction.Axis.X));
            b.set(x, 8, 3, log(Blocks.f_50004_, Direction.Axis.X));
        }
        // Each pillar is a column from 0 to 7 marked at its base. Growth is placed beside it on
        // the +x side and one cell under the floor toward the aisle; for (-6, -3) that gives (-5,
        // 0, -3) and (-6, -1, -2).
        for (int[] p : new int[][]{{-6, -3}, {-6, 3}, {5, -3}, {5, 3}}) {
            for (int y = 0; y <= 7; y++) b.set(p[0], y, p[1], InfectionBlocks.PILLAR.get().m_49966_());
            b.mark("pillar", p[0], 0, p[1]);
            b.set(p[0] + 1, 0, p[1], InfectionBlocks.GROWTH.get());
            b.set(p[0], -1, p[1] + (p[1] < 0 ? 1 : -1), InfectionBlocks.GROWTH.get());
        }
        // pews
        for (int x = -9; x <= 3; x += 2)
            for (int z : new int[]{-5, -4, -3, -2, 2, 3, 4, 5})
                if (r.nextDouble() < 0.85) b.set(x, 0, z, stairs(Blocks.f_50269_, Direction.WEST, false));
        // Altar across the aisle at the east end, with the candle on its middle block.
        b.box(10, 0, -1, 10, 0, 1, Blocks.f_50387_);
        b.set(10, 1, 0, Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152790_, 3));
        b.set(11, 0, 0, chest(Direction.WEST));
        b.set(8, 0, 5, chest(Direction.NORTH));
        b.box(9, 0, -5, 11, 2, -4, InfectionBlocks.GROWTH.get());
        // tower
        for (int y = 0; y <= 18; y++)
            for (int x = -17; x <= -13; x++)
                for (int z = -2; z <= 2; z++) {
                    // Hollow 5 by 5 tower west of the nave, with walls from y 0 to 18.
                    if (x != -17 && x != -13 && z != -2 && z != 2) b.set(x, y, z, Blocks.f_50016_);
                    else b.set(x, y, z, stone.get());
                }
        // Doorway in the tower's west face, plus a passage through both the tower's east wall and
        // the nave's west wall into the church.
        b.air(-17, 0, 0, -17, 2, 0);
        b.air(-13, 0, -1, -12, 3, 1);
        b.box(-16, -1, -1, -14, -1, 1, Blocks.f_50741_);
        b.set(-16, 0, -1, chest(Direction.EAST));
        b.set(-16, 0, 1, chest(Direction.EAST));
        // half = 2 - k / 2 gives a 5 by 5 layer for k 0 and 1, 3 by 3 for k 2 and 3, and a single
        // cell for k 4 and 5, from y 19 to 24.
        for (int k = 0; k <= 5; k++) {
            int half = 2 - k / 2;
            for (int x = -15 - half; x <= -15 + half; x++)
                for (int z = -half; z <= half; z++)
                    b.set(x, 19 + k, z, Blocks.f_50745_);
        }
        b.set(-15, 25, 0, Blocks.f_50483_);
        b.set(-15, 26, 0, Blocks.f_50483_);
        // Graves at x = -8, -5, ..., 7 in rows z 9 and 10, each with a 70% chance, plus a marker
        // block in the ground one cell further out.
        for (int x = -8; x <= 8; x += 3) {
            for (int z = 9; z <= 10; z++) {
                if (r.nextDouble() < 0.7) {
                    b.set(x, 0, z, Blocks.f_50609_);
                    b.set(x, -1, z + 1, Blocks.f_50546_);
                }
            }
        }
        // Around 0.4% of the cells at y 1 across the pad; twelve more are scattered over the nave
        // ceiling layer.
        for (int x = -19; x <= 19; x++)
            for (int z = -10; z <= 10; z++)
                if (r.nextDouble() < 0.004) b.set(x, 1, z, Blocks.f_50033_);
        for (int i = 0; i < 12; i++) b.set(-11 + r.nextInt(23), 7, -5 + r.nextInt(11), Blocks.f_50033_);
        fungus(b, r, 320, -19, -11, 19, 11);
        b.mark("guardian", 0, 0, 0);
        b.mark("objective", 0, 0, 0);
        // The two collapse marks sit at opposite corners: one low outside the west end of the
        // north wall, and one at roof height on the south east side.
        b.mark("collapse", -13, 0, -7);
        b.mark("collapse", 13, 16, 7);
        return b;
    }

    static Blueprint bellTower() {
        // A square box ±38 wide, from y -5 to 30, large enough to hold the whole village.
        Blueprint b = new Blueprint(-38, -5, -38, 38, 30, 38);
        Random r = new Random(48657L);
        pad(b, -36, -36, 36, 36, 10, () -> mix(r, new double[]{8.0, 1.0}, Blocks.f_50440_, Blocks.f_50546_));
        // ring path and cross paths
        for (int x = -36; x <= 36; x++) {
            for (int z = -36; z <= 36; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Path blocks go on cells within 1.1 of radius 13, or in three-wide cross lanes
                // reaching ±30; each qualifying cell has a 90% chance.
                if ((Math.abs(d - 13.0) < 1.1 || Math.abs(x) <= 1 && Math.abs(z) <= 30
                        || Math.abs(z) <= 1 && Math.abs(x) <= 30) && r.nextDouble() < 0.9)
                    b.set(x, -1, z, Blocks.f_152481_);
            }
        }
        Supplier<BlockState> stone = () -> mix(r, new double[]{6.0, 2.0, 2.0}, Blocks.f_50222_, Blocks.f_50223_,
                Blocks.f_50224_);
        // Hollow 7 by 7 tower with stone walls from y 0 to 22.
        for (int y = 0; y <= 22; y++)
            for (int x = -3; x <= 3; x++)
                for (int z = -3; z <= 3; z++) {
                    if (Math.abs(x) != 3 && Math.abs(z) != 3) b.set(x, y, z, Blocks.f_50016_);
                    else b.set(x, y, z, stone.get());
                }
        b.box(-2, -1, -2, 2, -1, 2, Blocks.f_50222_);
        // Doorway three wide and four high in the south face.
        b.air(-1, 0, 3, 1, 3, 3);
        // Floors at y 5 and 11, each with a hole at (0, -2); the ladder drawn next fills those
        // holes.
        for (int y : new int[]{5, 11}) {
            b.box(-2, y, -2, 2, y, 2, Blocks.f_50741_);
            b.set(0, y, -2, Blocks.f_50016_);
        }
        ladder(b, 0, 0, 17, -2, Direction.SOUTH);
        b.set(0, 11, -2, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        // The bell hangs from the ceiling of the y 5 floor, and its mark records the same cell.
        b.set(0, 4, 0, Blocks.f_50680_.m_49966_()
                .m_61124_(BellBlock.f_49680_, BellAttachType.CEILING).m_61124_(BellBlock.f_49679_, Direction.SOUTH));
        b.mark("bell", 0, 4, 0);
        b.set(-2, 0, -2, chest(Direction.SOUTH));
        b.set(2, 0, -2, Blocks.f_50618_);
        // belfry openings
        for (int y = 18; y <= 21; y++) {
            for (int i = -1; i <= 1; i++) {
                // Layer 18 is skipped, so each face gets a three-wide opening from y 19 to 21.
                if (y == 18) continue;
                b.set(i, y, -3, Blocks.f_50016_);
                b.set(i, y, 3, Blocks.f_50016_);
                b.set(-3, y, i, Blocks.f_50016_);
                b.set(3, y, i, Blocks.f_50016_);
            }
        }
        // The belfry floor box overwrites the ladder's top cell at y 17, so the next line puts the
        // ladder back.
        b.box(-2, 17, -2, 2, 17, 2, Blocks.f_50741_);
        b.set(0, 17, -2, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        // spire
        for (int k = 0; k <= 5; k++) {
            // Square rings shrink from 9 by 9 at y 23 to a single cell at y 27; at k = 5 the half
            // size would be -1, so the loop stops.
            int half = 4 - k;
            if (half < 0) break;
            for (int x = -half; x <= half; x++)
                for (int z = -half; z <= half; z++)
                    if (Math.abs(x) == half || Math.abs(z) == half) b.set(x, 23 + k, z, Blocks.f_50741_);
        }
        b.set(0, 28, 0, Blocks.f_50479_);
        b.set(0, 29, 0, Blocks.f_152587_);
        // Six houses around the tower; the last argument decides whether the house gets a chest,
        // and two of them do not.
        house(b, r, -22, -12, Direction.EAST, true);
        house(b, r, 22, -12, Direction.WEST, true);
        house(b, r, -22, 12, Direction.EAST, true);
        house(b, r, 22, 12, Direction.WEST, false);
        house(b, r, -10, 26, Direction.NORTH, true);
        house(b, r, 10, 26, Direction.NORTH, false);
        // well
        b.box(-1, -1, -21, 1, 0, -19, Blocks.f_50652_);
        // Replaces the centre of the well's base at y -1 and carves the cell above it to air.
        b.set(0, -1, -20, Blocks.f_49990_);
        b.set(0, 0, -20, Blocks.f_50016_);
        for (int[] p : new int[][]{{-1, -21}, {1, -21}, {-1, -19}, {1, -19}}) {
            b.set(p[0], 1, p[1], Blocks.f_50479_);
            b.set(p[0], 2, p[1], Blocks.f_50479_);
        }
        b.box(-1, 3, -21, 1, 3, -19, slab(Blocks.f_50399_, false));
        // Eight posts at radius 15, 45 degrees apart and offset by 0.4 radians, each with a
        // lantern on top.
        for (int i = 0; i < 8; i++) {
            double t = i * Math.PI / 4.0 + 0.4;
            int x = (int) Math.round(Math.cos(t) * 15.0);
            int z = (int) Math.round(Math.sin(t) * 15.0);
            b.set(x, 0, z, Blocks.f_50479_);
            b.set(x, 1, z, Blocks.f_50479_);
            b.set(x, 2, z, lantern(false));
        }
        // Field plot whose ground alternates by x parity. Each cell has an 8% chance of one crop
        // and a 12% chance of another.
        for (int x = 18; x <= 30; x++) {
            for (int z = -32; z <= -22; z++) {
                b.set(x, -1, z, x % 2 == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_152549_.m_49966_());
                double k = r.nextDouble();
                if (k < 0.08) b.set(x, 0, z, Blocks.f_50133_);
                else if (k < 0.2) b.set(x, 0, z, Blocks.f_50036_);
            }
        }
        b.box(-30, 0, 22, -28, 1, 23, Blocks.f_50335_);
        b.set(-27, 0, 22, Blocks.f_50715_);
        // Eight villager marks; place() spawns each one once, in the chunk that holds it.
        for (int[] p : new int[][]{{-16, -8}, {-16, 8}, {16, -8}, {16, 8}, {-6, 20}, {6, 20}, {-26, 0}, {26, 0}})
            b.mark("villager", p[0], 0, p[1]);
        fungus(b, r, 900, -36, -36, 36, 36);
        b.mark("guardian", 0, 0, 10);
        b.mark("objective", 0, 0, 4);
        return b;
    }

    /** A 7x7 village house centred on (cx, cz) with its door on the {@code door} side. */
    static void house(Blueprint b, Random r, int cx, int cz, Direction door, boolean chest) {
        b.box(cx - 3, -1, cz - 3, cx + 3, -1, cz + 3, Blocks.f_50652_);
        for (int y = 0; y <= 3; y++) {
            for (int x = cx - 3; x <= cx + 3; x++) {
                for (int z = cz - 3; z <= cz + 3; z++) {
                    boolean corner = Math.abs(x - cx) == 3 && Math.abs(z - cz) == 3;
                    boolean edge = Math.abs(x - cx) == 3 || Math.abs(z - cz) == 3;
                    // Corners are vertical logs, edge cells are planks with a 6% chance of a gap,
                    // and everything inside is carved to air.
                    if (corner) b.set(x, y, z, log(Blocks.f_49999_, Direction.Axis.Y));
                    else if (edge)
                        b.set(x, y, z, r.nextDouble() < 0.06 ? Blocks.f_50016_.m_49966_() : Blocks.f_50705_.m_49966_());
                    else b.set(x, y, z, Blocks.f_50016_);
                }
            }
        }
        // Windows at y 1 and 2 in the middle of each wall except the door side.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            int wx = cx + side.m_122429_() * 3;
            int wz = cz + side.m_122431_() * 3;
            if (side == door) continue;
            b.set(wx, 1, wz, Blocks.f_50185_);
            b.set(wx, 2, wz, Blocks.f_50185_);
        }
        // The door is set in the middle of the door-side wall and faces door.m_122424_(), the
        // direction the code later names back.
        door(b, cx + door.m_122429_() * 3, 0, cz + door.m_122431_() * 3, Blocks.f_50154_, door.m_122424_());
        // When the door side lies on the x axis the slopes rise along z and the ridge runs along
        // x; otherwise the roles swap. At i = 4 both slopes write the ridge row, and the second
        // write wins.
        boolean alongX = door.m_122434_() == Direction.Axis.X;
        for (int i = 0; i <= 4; i++) {
            for (int j = -4; j <= 4; j++) {
                int y = 4 + i;
                if (alongX) {
                    b.set(cx + j, y, cz - 4 + i, stairs(Blocks.f_50269_, Direction.SOUTH, false));
                    b.set(cx + j, y, cz + 4 - i, stairs(Blocks.f_50269_, Direction.NORTH, false));
                } else {
                    b.set(cx - 4 + i, y, cz + j, stairs(Blocks.f_50269_, Direction.EAST, false));
                    b.set(cx + 4 - i, y, cz + j, stairs(Blocks.f_50269_, Direction.WEST, false));
                }
            }
        }
        // gable ends
        for (int i = 1; i <= 3; i++) {
            for (int j = -(3 - i); j <= 3 - i; j++) {
                if (alongX) {
                    b.set(cx - 3, 3 + i, cz + j, Blocks.f_50705_);
                    b.set(cx + 3, 3 + i, cz + j, Blocks.f_50705_);
                } else {
                    b.set(cx + j, 3 + i, cz - 3, Blocks.f_50705_);
                    b.set(cx + j, 3 + i, cz + 3, Blocks.f_50705_);
                }
            }
        }
        Direction back = door.m_122424_();
        // The bed's foot sits two cells toward the back and one sideways, with its head pointing
        // toward the door.
        bed(b, cx + back.m_122429_() * 2 + back.m_122427_().m_122429_(), 0,
                cz + back.m_122431_() * 2 + back.m_122427_().m_122431_(), Blocks.f_50028_, door);
        // The two sideways directions of back put furniture in opposite back corners, and the
        // chest goes only where the caller asked for one.
        b.set(cx + back.m_122428_().m_122429_() * 2, 0, cz + back.m_122428_().m_122431_() * 2, Blocks.f_50091_);
        if (chest)
            b.set(cx + back.m_122429_() * 2 + back.m_122428_().m_122429_() * 2, 0,
                    cz + back.m_122431_() * 2 + back.m_122428_().m_122431_() * 2, chest(door));
        b.set(cx + back.m_122427_().m_122429_() * 2, 0, cz + back.m_122427_().m_122431_() * 2, lantern(false));
    }

    static Blueprint bunker() {
        // The box runs from y -9 to 6, because most of the bunker lies underground.
        Blueprint b = new Blueprint(-18, -9, -16, 18, 6, 18);
        Random r = new Random(45232L);
        // Pad first; the buried shell below overwrites the pad's underground layers wherever they
        // overlap.
        pad(b, -17, -15, 17, 17, 6, () -> mix(r, new double[]{7.0, 2.0}, Blocks.f_50440_, Blocks.f_50546_));
        Supplier<BlockState> concrete = () -> mix(r, new double[]{6.0, 3.0, 2.0}, Blocks.f_50498_, Blocks.f_50497_,
                Blocks.f_50224_);
        // buried shell
        for (int x = -12; x <= 12; x++)
            for (int z = -9; z <= 9; z++)
                for (int y = -7; y <= -1; y++) {
                    // The shell is the bottom, the roof and the outer ring of a 25 by 19 by 7
                    // block; all interior cells are carved.
                    boolean shell = y == -7 || y == -1 || Math.abs(x) == 12 || Math.abs(z) == 9;
                    b.set(x, y, z, shell ? concrete.get() : Blocks.f_50016_.m_49966_());
                }
        // Each cell over the roof has a 75% chance of a top block, which hides the concrete from
        // the surface.
        for (int x = -11; x <= 11; x++)
            for (int z = -8; z <= 8; z++)
                if (r.nextDouble() < 0.75) b.set(x, 0, z, Blocks.f_50440_);
        // inner walls
        for (int x = -11; x <= 11; x++) {
            // Walls at z = ±3 split the bunker into three rooms running east to west.
            for (int y = -6; y <= -2; y++) {
                b.set(x, y, -3, concrete.get());
                b.set(x, y, 3, concrete.get());
            }
        }
        // Cross walls at x = -3 and 5 divide the north and south rooms.
        for (int z : new int[]{-8, -7, -6, -5, -4, 4, 5, 6, 7, 8}) {
            for (int y = -6; y <= -2; y++) {
                b.set(-3, y, z, concrete.get());
                b.set(5, y, z, concrete.get());
            }
        }
        // Doorways three cells high through both long inner walls at x = -7, 1 and 8.
        for (int x : new int[]{-7, 1, 8})
            for (int z : new int[]{-3, 3})
                b.air(x, -6, z, x, -4, z);
        // The valve is also the site's objective cell, so both marks point to the same position.
        b.set(-11, -5, -6, facing(InfectionBlocks.VALVE.get(), Direction.EAST));
        b.mark("valve", -11, -5, -6);
        // Two tanks, each with a base, a 2 by 2 body three layers high, and a cap.
        for (int[] t : new int[][]{{-9, -8}, {-6, -8}}) {
            b.set(t[0], -6, t[1], Blocks.f_50075_);
            b.box(t[0], -5, t[1], t[0] + 1, -3, t[1] + 1, Blocks.f_50205_);
            b.set(t[0], -2, t[1], Blocks.f_50075_);
        }
        for (int x = -10; x <= -4; x++) b.set(x, -2, -5, Blocks.f_50183_);
        for (int x : new int[]{-2, 0, 2, 4}) b.set(x, -6, -8, chest(Direction.SOUTH));
        b.set(-1, -6, -8, Blocks.f_50618_);
        b.set(3, -6, -8, Blocks.f_50618_);
        // Both beds face south, so each foot is at z = -8 and each head at z = -7.
        bed(b, 7, -6, -8, Blocks.f_50028_, Direction.SOUTH);
        bed(b, 10, -6, -8, Blocks.f_50028_, Direction.SOUTH);
        b.set(11, -6, -4, chest(Direction.WEST));
        b.set(-8, -6, 6, Blocks.f_50621_);
        b.set(-6, -6, 6, Blocks.f_50624_);
        b.set(-11, -6, 8, chest(Direction.EAST));
        b.set(-2, -6, 8, chest(Direction.NORTH));
        b.set(4, -6, 8, chest(Direction.NORTH));
        b.set(1, -6, 8, Blocks.f_50322_);
        b.set(0, -6, 8, Blocks.f_50618_);
        b.set(2, -6, 8, Blocks.f_50618_);
        // Lanterns hang from the ceiling layer at y -2, directly under the shell roof.
        for (int[] p : new int[][]{{-7, -6}, {1, -6}, {8, -6}, {-7, 6}, {1, 6}, {8, 6}, {-6, 0}, {6, 0}})
            b.set(p[0], -2, p[1], lantern(true));
        // entrance stairway up to the surface
        b.air(8, -6, 9, 9, -4, 9);
        // Each step i moves one cell south and one up: i = 0 puts the tread at z 10, y -6, with
        // support at y -7. Air is carved above every tread up to y 0, and side walls rise to y -1,
        // so the stairs end at the surface at z = 15.
        for (int i = 0; i <= 5; i++) {
            int z = 10 + i;
            int y = -6 + i;
            b.box(7, y - 1, z, 10, y - 1, z, concrete.get());
            b.set(8, y, z, stairs(Blocks.f_50194_, Direction.SOUTH, false));
            b.set(9, y, z, stairs(Blocks.f_50194_, Direction.SOUTH, false));
            b.air(8, y + 1, z, 9, 0, z);
            for (int yy = y; yy <= -1; yy++) {
                b.set(7, yy, z, concrete.get());
                b.set(10, yy, z, concrete.get());
            }
        }
        // pillbox
        for (int x = -6; x <= -2; x++)
            for (int z = -6; z <= -2; z++)
                for (int y = 0; y <= 2; y++) {
                    // Hollow 5 by 5 pillbox; layer 2 is its roof.
                    boolean wall = x == -6 || x == -2 || z == -6 || z == -2 || y == 2;
                    b.set(x, y, z, wall ? concrete.get() : Blocks.f_50016_.m_49966_());
                }
        // Four single-cell loopholes at y 1, one in the middle of each wall.
        b.air(-4, 1, -6, -4, 1, -6);
        b.air(-4, 1, -2, -4, 1, -2);
        b.air(-6, 1, -4, -6, 1, -4);
        b.air(-2, 1, -4, -2, 1, -4);
        for (int x = 5; x <= 12; x++) b.set(x, 0, 16, Blocks.f_220854_);
        b.set(11, 0, 15, Blocks.f_220854_);
        b.set(6, 0, 15, Blocks.f_220854_);
        fungus(b, r, 260, -17, -15, 17, 17);
        // Sixty random tries on the bunker floor. Only cells that are set and pass m_60795_ are
        // changed, getting growth 30% of the time and a vein otherwise.
        for (int i = 0; i < 60; i++) {
            int x = -11 + r.nextInt(23);
            int z = -8 + r.nextInt(17);
            if (b.get(x, -6, z) != null && b.get(x, -6, z).m_60795_())
                b.set(x, -6, z, r.nextDouble() < 0.3 ? InfectionBlocks.GROWTH.get().m_49966_()
                        : InfectionBlocks.VEIN.get().m_49966_());
        }
        b.mark("guardian", 8, 0, 14);
        b.mark("objective", -11, -5, -6);
        return b;
    }

    static Blueprint trenches() {
        // The box spans ±32 by ±34 and runs from y -6 to 13.
        Blueprint b = new Blueprint(-32, -6, -34, 32, 13, 34);
        Random r = new Random(32382L);
        pad(b, -30, -32, 30, 32, 12,
                () -> mix(r, new double[]{4.0, 2.0, 2.0, 1.0}, Blocks.f_50546_, Blocks.f_50599_, Blocks.f_49994_,
                        Blocks.f_220864_));
        // side = -1 builds the west trench and side = 1 the east one, as mirror images around x =
        // 0.
        for (int side : new int[]{-1, 1}) {
            // zig-zag trench, shifting sideways every 8 blocks
            for (int z = -30; z <= 30; z++) {
                // seg counts 8-row segments from z = -30, and odd segments shift the trench two
                // cells outward. next is the offset of the following row, so the last row of a
                // segment digs across both offsets. For side 1 at z = -23, x0 = 20 and next = 22,
                // so x 20 to 23 are dug.
                int seg = Math.floorDiv(z + 30, 8);
                int x0 = side * 20 + (seg % 2 == 0 ? 0 : side * 2);
                int next = side * 20 + (Math.floorDiv(z + 31, 8) % 2 == 0 ? 0 : side * 2);
                for (int x = Math.min(x0, next); x <= Math.max(x0, next) + 1; x++) {
                    b.air(x, -3, z, x, 0, z);
                    b.set(x, -4, z, Blocks.f_50741_);
                }
                // Side walls rise from y -4 to -1, except where a cell is already set and passes
                // m_60795_, so a segment joint stays open.
                b.set(x0 - 1, -4, z, Blocks.f_220843_);
                b.set(x0 + 2, -4, z, Blocks.f_220843_);
                for (int y = -3; y <= -1; y++) {
                    if (b.get(x0 - 1, y, z) == null || !b.get(x0 - 1, y, z).m_60795_())
                        b.set(x0 - 1, y, z, Blocks.f_50741_);
                    if (b.get(x0 + 2, y, z) == null || !b.get(x0 + 2, y, z).m_60795_())
                        b.set(x0 + 2, y, z, Blocks.f_50741_);
                }
                // front is the wall toward x = 0, and rear the wall away from it.
                int front = side > 0 ? x0 - 1 : x0 + 2;
                int rear = side > 0 ? x0 + 2 : x0 - 1;
                // An 85% chance of a parapet block on the front edge (70% of those are one block,
                // the rest another), and a 40% chance of a slab on the rear edge.
                if (r.nextDouble() < 0.85)
                    b.set(front, 0, z, r.nextDouble() < 0.7 ? Blocks.f_220844_.m_49966_() : Blocks.f_220843_.m_49966_());
                if (r.nextDouble() < 0.4) b.set(rear, 0, z, slab(Blocks.f_220849_, false));
                // A ladder every 16 rows, at z = -24, -8, 8 and 24, on the trench's inner column,
                // with the parapet above it removed.
                if (Math.floorMod(z, 16) == 8) {
                    Direction face = side > 0 ? Direction.EAST : Direction.WEST;
                    ladder(b, side > 0 ? x0 : x0 + 1, -3, 0, z, face);
                    b.set(front, 0, z, Blocks.f_50016_);
                }
            }
            // dugouts behind the trench
            for (int zc : new int[]{-15, 15}) {
                // Both zc values fall in odd segments. For side 1 at zc = -15, x0 = 22 and back =
                // 24, so the dugout spans x 24 to 28. Its air runs from x 24 to 27, which opens
                // the back wall into it.
                int seg = Math.floorDiv(zc + 30, 8);
                int x0 = side * 20 + (seg % 2 == 0 ? 0 : side * 2);
                int back = side > 0 ? x0 + 2 : x0 - 1;
                int xa = side > 0 ? back : back - 4;
                int xb = side > 0 ? back + 4 : back;
                b.box(xa, -4, zc - 2, xb, -1, zc + 2, Blocks.f_50741_);
                b.air(side > 0 ? xa : xa + 1, -3, zc - 1, side > 0 ? xb - 1 : xb, -2, zc + 1);
                b.set(side > 0 ? xb - 1 : xa + 1, -3, zc, chest(side > 0 ? Direction.WEST : Direction.EAST));
                b.set(side > 0 ? xa + 2 : xb - 2, -2, zc, lantern(true));
            }
        }
        // shell craters, kept clear of the centre
        for (int i = 0; i < 8; i++) {
            // cx stays within ±14 and rad within 2 to 3, so crater cells stay within |x| <= 17,
            // short of the nearest trench wall at |x| = 18. The three random draws are made before
            // the centre check, so a skipped crater still advances the sequence.
            int cx = -14 + r.nextInt(29);
            int cz = -28 + r.nextInt(57);
            int rad = 2 + r.nextInt(2);
            if (Math.abs(cx) < 5 && Math.abs(cz) < 5) continue;
            for (int x = cx - rad; x <= cx + rad; x++) {
                for (int z = cz - rad; z <= cz + rad; z++) {
                    double dd = Math.hypot(x - cx, z - cz);
                    if (dd > rad + 0.5) continue;
                    // Depth grows toward the centre: for rad 3, the centre cell gets round(3.6) =
                    // 4 layers of air and a bottom block at y -5.
                    int depth = (int) Math.round((rad - dd) * 1.2);
                    for (int y = -1; y >= -depth; y--) b.set(x, y, z, Blocks.f_50016_);
                    b.set(x, -depth - 1, z, Blocks.f_50546_);
                }
            }
        }
        // Lines at x = ±11; every fourth z gets a post, and each other cell has a 70% chance of a
        // different block.
        for (int s : new int[]{-11, 11}) {
            for (int z = -28; z <= 28; z++) {
                if (Math.floorMod(z, 4) == 0) b.set(s, 0, z, Blocks.f_50132_);
                else if (r.nextDouble() < 0.7) b.set(s, 0, z, Blocks.f_50033_);
            }
        }
        // dead tree stumps
        for (int i = 0; i < 6; i++) {
            int x = -15 + r.nextInt(31);
            int z = -28 + r.nextInt(57);
            // Heights run from 3 to 6. The draws happen before the centre check, and a side branch
            // sticks out toward +x two layers below the stump's top.
            int tall = 3 + r.nextInt(4);
            if (Math.abs(x) < 4 && Math.abs(z) < 4) continue;
            for (int y = 0; y < tall; y++) b.set(x, y, z, log(Blocks.f_50009_, Direction.Axis.Y));
            b.set(x + 1, tall - 2, z, log(Blocks.f_50009_, Direction.Axis.X));
        }
        // Twenty-eight steps around a circle of radius 4 around the flag. Steps where i % 7 is 0
        // are skipped, which leaves four gaps.
        for (int i = 0; i < 28; i++) {
            double t = i * Math.PI * 2.0 / 28.0;
            int x = (int) Math.round(Math.cos(t) * 4.0);
            int z = (int) Math.round(Math.sin(t) * 4.0);
            if (i % 7 != 0) b.set(x, 0, z, Blocks.f_220854_);
        }
        b.set(0, 0, 0, facing(InfectionBlocks.FLAG.get(), Direction.EAST));
        b.mark("flag", 0, 0, 0);
        // The pole stands on the flag block, from y 1 to 12.
        for (int y = 1; y <= 12; y++) b.set(0, y, 0, Blocks.f_50479_);
        // The cloth is three by two beside the top of the pole, with the lower outer corner left
        // empty; each cell has a 30% chance of the second colour.
        for (int x = 1; x <= 3; x++)
            for (int y = 11; y <= 12; y++)
                if (x != 3 || y != 11) b.set(x, y, 0, r.nextDouble() < 0.3 ? Blocks.f_50109_ : Blocks.f_50108_);
        fungus(b, r, 520, -30, -32, 30, 32);
        // The guardian starts 22 cells north of the flag, between the two trenches.
        b.mark("guardian", 0, 0, -22);
        b.mark("objective", 0, 0, 0);
        return b;
    }
}
