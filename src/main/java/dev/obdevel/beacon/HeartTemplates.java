package dev.obdevel.beacon;

import dev.obdevel.beacon.mixin.StructureTemplateAccessor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Places the heart structure templates. {@link #place} stamps the site's template, then
 * finds every container with a loot table through the template's palettes and decides
 * which ones stay via {@link InfectedRules#keep}, seeded by world seed and position.
 * Containers that do not stay lose their loot table; chests among them are replaced with air.
 */
final class HeartTemplates {
	private HeartTemplates() {
	}

	/**
	 * Indexed by turn & 3, so any int turn maps to one of the four rotations; the order must match
	 * the turn math in HeartBlueprints.
	 */
	private static final Rotation[] TURNS = {
			Rotation.NONE, Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90
	};

	/**
	 * One site's template geometry: its size, the anchor cell (ax, stand, az) and named
	 * marks, stored relative to the anchor.
	 */
	static final class Layout {
		final InfectedRules.Site site;
		final ResourceLocation id;
		final int sx;
		final int sy;
		final int sz;
		final int ax;
		final int stand;
		final int az;
		/**
		 * Insertion-ordered, so marks under one key come back in the order they were added; box
		 * relies on this to store its two corners as entries 0 and 1.
		 */
		final Map<String, List<int[]>> marks = new LinkedHashMap<>();

		Layout(InfectedRules.Site site, int sx, int sy, int sz, int ax, int stand, int az) {
			this.site = site;
			this.id = new ResourceLocation("eternal_defense", "heart/" + site.id);
			this.sx = sx;
			this.sy = sy;
			this.sz = sz;
			this.ax = ax;
			this.stand = stand;
			this.az = az;
		}

		Layout mark(String key, int x, int y, int z) {
			// Marks are stored anchor-relative at insert time, so changing ax, stand or az after
			// construction would leave earlier marks stale.
			marks.computeIfAbsent(key, k -> new ArrayList<>()).add(local(x, y, z));
			return this;
		}

		Layout box(String key, int x0, int y0, int z0, int x1, int y1, int z1) {
			// A box is two marks under one key, the min corner then the max corner; a key used by
			// two boxes holds four entries, read in pairs.
			return mark(key, x0, y0, z0).mark(key, x1, y1, z1);
		}

		/** Template coords to coords relative to the anchor cell. */
		int[] local(int x, int y, int z) {
			// Example for the zeppelin (anchor 18, 1, 48): template cell (18, 25, 54) becomes (0,
			// 24, 6).
			return new int[] {x - ax, y - stand, z - az};
		}

		List<int[]> marks(String key) {
			return marks.getOrDefault(key, List.of());
		}

		int x0() {
			return -ax;
		}

		int x1() {
			// Inclusive upper bound: a width of 37 with anchor 18 spans -18..18.
			return sx - 1 - ax;
		}

		int y0() {
			return -stand;
		}

		int y1() {
			return sy - 1 - stand;
		}

		int z0() {
			return -az;
		}

		int z1() {
			return sz - 1 - az;
		}

		/**
		 * Takes an (x, z) pair, not an anchor-relative triple: l[1] is checked against the z
		 * range. Height is ignored.
		 */
		boolean in(int[] l) {
			return l[0] >= x0() && l[0] <= x1() && l[1] >= z0() && l[1] <= z1();
		}
	}

	static final Map<InfectedRules.Site, Layout> LAYOUTS = new EnumMap<>(InfectedRules.Site.class);

	static {
		// Arguments after the site are size (x, y, z) and then the anchor (ax, stand, az), all in
		// template cells; marks use the same frame.
		LAYOUTS.put(InfectedRules.Site.ZEPPELIN, new Layout(InfectedRules.Site.ZEPPELIN, 37, 40, 96, 18, 1, 48)
				.mark("bomb", 18, 25, 54)
				.mark("detonator", 18, 1, 1)
				.mark("objective", 18, 1, 1)
				.mark("guardian", 18, 1, 30)
				.box("teardown", 0, 6, 12, 36, 39, 95));
		LAYOUTS.put(InfectedRules.Site.CHURCH, new Layout(InfectedRules.Site.CHURCH, 80, 86, 80, 40, 1, 40)
				.mark("pillar", 32, 3, 42)
				.mark("pillar", 32, 3, 50)
				.mark("pillar", 47, 3, 42)
				.mark("pillar", 47, 3, 50)
				.mark("objective", 40, 2, 46)
				.mark("guardian", 40, 2, 34)
				.box("collapse", 21, 21, 19, 59, 85, 57)
				.box("caps", 25, 4, 19, 55, 20, 57));
		// The bunker anchor stands at y 80 of 96, so most of its template lies below origin;
		// bounds reaches down for this, footprint does not.
		LAYOUTS.put(InfectedRules.Site.BUNKER, new Layout(InfectedRules.Site.BUNKER, 96, 96, 96, 48, 80, 48)
				.mark("valve", 48, 9, 45)
				.mark("objective", 48, 9, 45)
				.mark("guardian", 48, 8, 58)
				.mark("tunnel", 48, 8, 1)
				.mark("tunnel", 48, 8, 26)
				.mark("tunnel", 48, 8, 94)
				.mark("tunnel", 48, 8, 69)
				.mark("tunnel", 1, 8, 48)
				.mark("tunnel", 26, 8, 48)
				.mark("tunnel", 94, 8, 48)
				.mark("tunnel", 69, 8, 48)
				.box("hall", 27, 8, 27, 69, 27, 69));
		LAYOUTS.put(InfectedRules.Site.TRENCHES, new Layout(InfectedRules.Site.TRENCHES, 128, 32, 64, 64, 5, 32)
				.mark("flag", 64, 11, 32)
				.mark("objective", 64, 11, 32)
				.mark("guardian", 64, 5, 12)
				.box("network", 1, 2, 1, 33, 6, 62)
				.box("network", 95, 2, 1, 127, 6, 62)
				.box("cloth", 65, 21, 31, 74, 27, 33));
	}

	static Layout get(InfectedRules.Site site) {
		return LAYOUTS.get(site);
	}

	static boolean has(InfectedRules.Site site) {
		return LAYOUTS.containsKey(site);
	}

	/** The template's turned horizontal extent around {@code origin}, from the origin's
	 *  height up to the template's top. */
	static BoundingBox footprint(InfectedRules.Site site, int turn, BlockPos origin) {
		Layout layout = get(site);
		// Only two opposite corners are turned, which is enough for rotations by multiples of 90
		// degrees; min and max then restore the ordering.
		int[] first = HeartBlueprints.turn(layout.x0(), layout.z0(), turn);
		int[] second = HeartBlueprints.turn(layout.x1(), layout.z1(), turn);
		return new BoundingBox(
				origin.m_123341_() + Math.min(first[0], second[0]), origin.m_123342_(),
				origin.m_123343_() + Math.min(first[1], second[1]),
				origin.m_123341_() + Math.max(first[0], second[0]), origin.m_123342_() + layout.y1(),
				origin.m_123343_() + Math.max(first[1], second[1]));
	}

	/** As {@link #footprint} but reaching down to the template's bottom. */
	static BoundingBox bounds(InfectedRules.Site site, int turn, BlockPos origin) {
		BoundingBox foot = footprint(site, turn, origin);
		return new BoundingBox(foot.m_162395_(), origin.m_123342_() + get(site).y0(), foot.m_162398_(),
				foot.m_162399_(), foot.m_162400_(), foot.m_162401_());
	}

	/** One container found in a template: its template-frame cell, whether its loot table
	 *  is a hardpoint one, and whether it is a chest. */
	record Container(BlockPos cell, boolean hardpoint, boolean chest) {
	}

	static StructureTemplate template(ServerLevel level, InfectedRules.Site site) {
		return level.m_7654_().m_236738_().m_230359_(get(site).id);
	}

	/** The containers of each site's template, found once and cached until {@link #forget}. */
	private static final Map<InfectedRules.Site, List<Container>> CONTAINERS = new EnumMap<>(InfectedRules.Site.class);

	/**
	 * Synchronized because the cache is a plain EnumMap shared across worldgen threads. Only the
	 * first palette is scanned, and the result is cached per site rather than per template, so a
	 * reloaded template needs forget() first.
	 */
	static synchronized List<Container> containers(StructureTemplate template, InfectedRules.Site site) {
		return CONTAINERS.computeIfAbsent(site, key -> {
			ArrayList<Container> out = new ArrayList<>();
			List<StructureTemplate.Palette> palettes =
					((StructureTemplateAccessor) template).eternal$palettes();
			if (palettes.isEmpty()) {
				// A template with no palettes yields an empty list; that empty list is cached too.
				return out;
			}
			for (StructureTemplate.StructureBlockInfo info : palettes.get(0).m_74652_()) {
				if (info.f_74677_() != null && info.f_74677_().m_128441_("LootTable")) {
					out.add(new Container(info.f_74675_().m_7949_(),
							info.f_74677_().m_128461_("LootTable").endsWith("/hardpoint"),
							info.f_74676_().m_60734_() instanceof ChestBlock));
				}
			}
			return out;
		});
	}

	/** Drops the cached container lists. */
	static void forget() {
		CONTAINERS.clear();
	}

	/** The cells kept for one quadrant: hardpoints and other containers are picked separately
	 *  by {@link InfectedRules#keep}, up to {@link InfectedRules#hardpointChests} and
	 *  {@link InfectedRules#otherChests}, seeded by world seed and quadrant. */
	static Set<BlockPos> kept(long seed, int sx, int sz, InfectedRules.Site site, List<Container> all) {
		ArrayList<BlockPos> hard = new ArrayList<>();
		ArrayList<BlockPos> other = new ArrayList<>();
		for (Container c : all) {
			(c.hardpoint() ? hard : other).add(c.cell());
		}
		HashSet<BlockPos> out = new HashSet<>();
		for (int i : InfectedRules.keep(hard.size(), InfectedRules.hardpointChests(site),
				TacticalRules.mix(seed, 50405L, sx, sz))) {
			// keep returns indices into hard. Since all comes from the cache in a fixed order, the
			// same seed always picks the same cells.
			out.add(hard.get(i));
		}
		for (int i : InfectedRules.keep(other.size(), InfectedRules.otherChests(site),
				TacticalRules.mix(seed, 50406L, sx, sz))) {
			out.add(other.get(i));
		}
		return out;
	}

	static void place(WorldGenLevel level, InfectedRules.Site site, BlockPos origin, int turn, BoundingBox chunk,
					  RandomSource random) {
		Layout lay = get(site);
		StructureTemplate template = template(level.m_6018_(), site);
		// clear growth over the template's footprint, from just below origin to above its top
		BoundingBox foot = footprint(site, turn, origin);
		// Clearing runs before stamping so the template's own blocks are not cleared. The column
		// test unturns world x/z into the template frame before calling lay.in.
		HeartBlueprints.clearGrowth(level, chunk,
				(x, z) -> lay.in(HeartBlueprints.unturn(x - origin.m_123341_(), z - origin.m_123343_(), turn)),
				origin.m_123342_() - 3, foot.m_162400_() + HeartBlueprints.TREE_CLEAR);
		// the template corner that puts its anchor cell on origin; rotation pivots around the anchor
		BlockPos corner = origin.m_7918_(-lay.ax, -lay.stand, -lay.az);
		StructurePlaceSettings settings = new StructurePlaceSettings()
				.m_74379_(TURNS[turn & 3])
				.m_74385_(new BlockPos(lay.ax, 0, lay.az))
				.m_74381_(chunk)
				.m_163782_(false)
				.m_74392_(true);
		// Flag 2 sends block updates to clients without neighbour updates during generation.
		template.m_230328_(level, corner, corner, settings, random, 2);
		Set<BlockPos> keep = HeartTemplates.kept(level.m_7328_(), InfectedRules.square(origin.m_123341_()),
				InfectedRules.square(origin.m_123343_()), site, containers(template, site));
		for (Container c : containers(template, site)) {
			if (keep.contains(c.cell())) {
				continue;
			}
			BlockPos p = world(origin, turn, lay, c.cell());
			// Cells outside this chunk are skipped here and handled when their own chunk places,
			// since kept() gives the same answer there.
			if (!chunk.m_71051_(p)) {
				continue;
			}
			if (level.m_7702_(p) instanceof RandomizableContainerBlockEntity box) {
				// The loot table is cleared before any air replacement, so non-chest containers
				// stay in place but come empty.
				box.m_59626_(null, 0L);
			}
			if (c.chest()) {
				// chests that are not kept are removed
				level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
			}
		}
	}

	/** Template-frame cell to world, through the heart blueprint's own turn math. */
	static BlockPos world(BlockPos origin, int turn, Layout lay, BlockPos cell) {
		return HeartBlueprints.world(origin, turn,
				lay.local(cell.m_123341_(), cell.m_123342_(), cell.m_123343_()));
	}
}
