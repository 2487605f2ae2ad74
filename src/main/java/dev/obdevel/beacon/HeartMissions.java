/*
 * Runs the objectives at infection hearts. Using a heart's devices (valve, bomb and detonator,
 * flag, pillars, bell) moves it from DORMANT to ACTIVE, and a pass each tick then advances every
 * active heart once a second: it fills progress, spawns capped waves and calls minibosses and the
 * guardian. A completed objective moves the heart to GUARDIAN or CORE, the guardian's death places
 * a core block, and breaking that core reclaims the heart. Mark coordinates from a template or a
 * blueprint become world positions through the heart's origin and turn. Boss bars, pillar fall
 * times and teardown queues live in three static maps; lasting progress sits on the heart and is
 * flagged for saving after each change.
 */
package dev.obdevel.beacon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The missions at infection hearts: using a heart's devices, holding its objective, waves,
 * summons, the guardian and its core, teardown and reclaiming.
 *
 * <p>Sites built from a template ({@code layout >= 2}, see {@link #template(InfectionData.Heart)})
 * read their marks from {@link HeartTemplates}; the others from {@link HeartBlueprints}.
 */
final class HeartMissions {
	/**
	 * Persistent-data key on a summoned guardian that holds its heart's key; guardianDied reads it
	 * back to find the heart.
	 */
	static final String GUARDIAN = "eternalGuardian";

	private HeartMissions() {
	}

	// ---------------------------------------------------------------------------------------------
	// Runtime state; none of it is saved.

	/** heart key -> the boss bar carrying its objective. */
	private static final Map<Long, ServerBossEvent> BARS = new HashMap<>();
	/** pillar base -> the tick at which it falls. */
	private static final Map<BlockPos, Long> BURNING = new HashMap<>();
	/** heart key -> what is left to take apart, front first. */
	private static final Map<Long, ArrayDeque<BlockPos>> TEARDOWN = new HashMap<>();

	/**
	 * Each bar drops its viewers before the maps are emptied, so no player keeps a stale bar.
	 * Pending pillar falls are lost. A heart still flagged demolish rebuilds its queue from region
	 * on its next tick.
	 */
	static void forget() {
		BARS.values().forEach(ServerBossEvent::m_7706_);
		BARS.clear();
		BURNING.clear();
		TEARDOWN.clear();
	}

	// ---------------------------------------------------------------------------------------------
	// Geometry.

	/** Built from a named template rather than a {@link HeartBlueprints blueprint}. */
	static boolean template(InfectionData.Heart h) {
		// Both conditions are needed: a heart with layout 2 or more whose site has no registered
		// template still reads the blueprint.
		return h.layout >= 2 && HeartTemplates.has(h.site);
	}

	/**
	 * Raw local mark coordinates from the source template(h) picks; HeartBlueprints.world must
	 * still turn them into world positions.
	 */
	static List<int[]> local(InfectionData.Heart h, String key) {
		return template(h) ? HeartTemplates.get(h.site).marks(key) : HeartBlueprints.get(h.site).marks(key);
	}

	/** The world position of the first {@code key} mark, or the heart's own point if it has none. */
	static BlockPos mark(InfectionData.Heart h, String key) {
		var m = local(h, key);
		return m.isEmpty() ? h.origin : HeartBlueprints.world(h.origin, h.turn, m.get(0));
	}

	/** The world positions of every {@code key} mark. */
	static List<BlockPos> marks(InfectionData.Heart h, String key) {
		var out = new ArrayList<BlockPos>();
		for (int[] m : local(h, key)) {
			out.add(HeartBlueprints.world(h.origin, h.turn, m));
		}
		return out;
	}

	static BoundingBox bounds(InfectionData.Heart h) {
		return template(h) ? HeartTemplates.bounds(h.site, h.turn, h.origin)
				: HeartBlueprints.bounds(h.site, h.turn, h.origin);
	}

	/** The {@code i}-th volume assigned to {@code key}, in world space. */
	static BoundingBox box(InfectionData.Heart h, String key, int i) {
		// Volume marks come in pairs. Volume i uses entries 2i and 2i+1 as opposite corners, so i
		// = 1 reads entries 2 and 3; a key with too few marks throws from List.get.
		var m = local(h, key);
		return BoundingBox.m_162375_(HeartBlueprints.world(h.origin, h.turn, m.get(i * 2)),
				HeartBlueprints.world(h.origin, h.turn, m.get(i * 2 + 1)));
	}

	static BlockPos objective(InfectionData.Heart h) {
		return mark(h, "objective");
	}

	// ---------------------------------------------------------------------------------------------
	// Messages.

	static void say(ServerLevel l, BlockPos near, Component text) {
		for (ServerPlayer p : l.m_6907_()) {
			// The 128-block reach is compared squared against block distance; players in the level
			// beyond it get no chat line.
			if (p.m_20183_().m_123331_(near) <= 128.0 * 128.0) {
				p.m_213846_(Component.m_237113_("[Infection] ").m_130940_(ChatFormatting.DARK_RED).m_7220_(text));
			}
		}
	}

	static void tell(Player p, String key, Object... args) {
		// The true flag shows the message on the action bar instead of in chat.
		p.m_5661_(Component.m_237110_("gui.eternal_defense.infection." + key, args), true);
	}

	// ---------------------------------------------------------------------------------------------
	// Activating a heart.

	static void start(ServerLevel l, InfectionData d, InfectionData.Heart h, String key) {
		// Only a dormant heart resets its ticks. Starting a heart that is already active keeps its
		// progress and only repeats the message and sound.
		if (h.state == InfectionData.State.DORMANT) {
			h.state = InfectionData.State.ACTIVE;
			h.ticks = 0;
		}
		// Marks the saved data dirty so the state change is written out.
		d.m_77762_();
		say(l, objective(h), Component.m_237115_("gui.eternal_defense.infection." + key));
		l.m_5594_(null, objective(h), SoundEvents.f_12355_.m_203334_(), net.minecraft.sounds.SoundSource.HOSTILE, 4, 0.7f);
	}

	// ---------------------------------------------------------------------------------------------
	// Using a heart's devices.

	static void use(ServerLevel l, BlockPos pos, BlockState state, String role, ServerPlayer p) {
		InfectionData d = InfectionData.get(l);
		InfectionData.Heart h = Infection.heart(l, pos);
		// A position outside any heart gets the same reply as a reclaimed heart.
		if (h == null || h.state == InfectionData.State.RECLAIMED) {
			tell(p, "cleansed");
			return;
		}
		switch (role) {
			case "valve" -> {
				// The valve starts the bunker's gas.
				if (h.state != InfectionData.State.DORMANT) {
					tell(p, "hold_on");
					return;
				}
				// Turning the valve ON leaves the device visibly used; flag 3 updates neighbours
				// and sends the change to clients.
				l.m_7731_(pos, state.m_61124_(InfectionBlocks.ON, true), 3);
				l.m_5594_(null, pos, SoundEvents.f_11937_, net.minecraft.sounds.SoundSource.BLOCKS, 2, 0.5f);
				start(l, d, h, "gas_released");
			}
			case "bomb" -> {
				// Arming the bomb hands out a cord for the detonator; once wired it stays wired.
				if (h.step >= 2) {
					tell(p, "bomb_wired");
					return;
				}
				h.step = 1;
				d.m_77762_();
				l.m_7731_(pos, state.m_61124_(InfectionBlocks.ON, true), 3);
				ItemStack cord = new ItemStack(InfectionBlocks.CORD.get());
				// When the inventory cannot take the cord, it is dropped at the player instead.
				if (!p.m_150109_().m_36054_(cord)) {
					p.m_36176_(cord, false);
				}
				l.m_5594_(null, pos, SoundEvents.f_12522_, net.minecraft.sounds.SoundSource.BLOCKS, 1, 0.8f);
				tell(p, "bomb_rewired");
			}
			case "detonator" -> {
				if (h.step < 1) {
					tell(p, "bomb_first");
					return;
				}
				// At step 1 one cord is taken from the first slot holding one. At step 2 this
				// block is skipped and only the heart's state is checked.
				if (h.step == 1) {
					int slot = findCord(p);
					if (slot < 0) {
						tell(p, "cord_needed");
						return;
					}
					p.m_150109_().m_7407_(slot, 1);
					h.step = 2;
					l.m_7731_(pos, state.m_61124_(InfectionBlocks.ON, true), 3);
					l.m_5594_(null, pos, SoundEvents.f_12524_, net.minecraft.sounds.SoundSource.BLOCKS, 1, 1.0f);
				}
				// Only the first use after wiring starts the heart; later uses just tell the
				// player to hold on.
				if (h.state == InfectionData.State.DORMANT) {
					start(l, d, h, "hold_detonator");
				} else {
					tell(p, "hold_on");
				}
			}
			case "flag" -> {
				// Raising the flag clears what held it down, then starts it up the pole.
				if (h.state != InfectionData.State.DORMANT) {
					tell(p, "hold_on");
					return;
				}
				l.m_7731_(pos, state.m_61124_(InfectionBlocks.ON, true), 3);
				if (template(h)) {
					// Clear the marked cloth volume.
					for (BlockPos at : BlockPos.m_121976_(box(h, "cloth", 0).m_162395_(), box(h, "cloth", 0).m_162396_(),
							box(h, "cloth", 0).m_162398_(), box(h, "cloth", 0).m_162399_(), box(h, "cloth", 0).m_162400_(),
							box(h, "cloth", 0).m_162401_())) {
						// Only blocks in that tag are cleared, so anything else inside the cloth
						// volume stays.
						if (l.m_8055_(at).m_204336_(BlockTags.f_13089_)) {
							l.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
						}
					}
				} else {
					// Blueprint flags use fixed ranges rather than marks: rows 8 to 13 above the
					// device, 1 to 3 cells across the face, clearing two block kinds.
					for (int y = 8; y <= 13; y++) {
						for (int i = 1; i <= 3; i++) {
							for (BlockPos at : sideways(h, pos, i, y)) {
								if (l.m_8055_(at).m_60713_(Blocks.f_50108_) || l.m_8055_(at).m_60713_(Blocks.f_50109_)) {
									l.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
								}
							}
						}
					}
				}
				start(l, d, h, "flag_raised");
				// Progress 0 puts the cloth at the foot of the pole. For the trenches, second()
				// redraws it as progress grows.
				raiseFlag(l, h, 0.0);
			}
			default -> {
			}
		}
	}

	private static int findCord(Player p) {
		// Scans every inventory slot and takes the first match; -1 means the player has no cord.
		for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
			if (p.m_150109_().m_8020_(i).m_150930_(InfectionBlocks.CORD.get())) {
				return i;
			}
		}
		return -1;
	}

	/** A cell {@code i} blocks out from {@code base} and {@code y} above it, across a face. */
	private static List<BlockPos> sideways(InfectionData.Heart h, BlockPos base, int i, int y) {
		// East is turned by the heart's turn, so the same offset lands on the matching side for
		// every rotation. The list always holds exactly one cell.
		Direction dir = HeartBlueprints.turned(Direction.EAST, h.turn);
		return List.of(base.m_5484_(dir, i).m_6630_(y));
	}

	/** Walks the cloth up the pole, bar by bar. */
	private static void raiseFlag(ServerLevel l, InfectionData.Heart h, double t) {
		BlockPos base = mark(h, "flag");
		// A template's flag is wider, taller and climbs further than the blueprint's.
		boolean tall = template(h);
		int half = tall ? 5 : 3;
		int sail = tall ? 3 : 2;
		int y0 = tall ? 0 : 1;
		int run = tall ? 15 : 9;
		// Worked example: a template at t = 0.5 gives top = 0 + round(7.5) = 8, so the cloth fills
		// rows 8 to 10, five cells out. A blueprint at t = 1 gives top = 1 + 9 = 10, so the cloth
		// fills rows 10 and 11.
		int top = y0 + (int) Math.round(t * run);
		// The loop covers the whole run plus the sail height, so cloth left at an earlier height
		// is removed. Only the cloth block kind is ever touched.
		for (int y = y0; y <= y0 + run + sail; y++) {
			for (int i = 1; i <= half; i++) {
				for (BlockPos p : sideways(h, base, i, y)) {
					boolean cloth = y >= top && y < top + sail;
					BlockState s = l.m_8055_(p);
					if (cloth && !s.m_60713_(Blocks.f_50099_)) {
						l.m_7731_(p, Blocks.f_50099_.m_49966_(), 3);
					} else if (!cloth && s.m_60713_(Blocks.f_50099_)) {
						l.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
					}
				}
			}
		}
	}

	/**
	 * Lights a pillar. The column finds its own base — a torch may be held at any height — every
	 * block of it is set alight, and it falls 200 ticks later.
	 */
	static boolean ignite(ServerLevel l, BlockPos pos, ServerPlayer p) {
		InfectionData d = InfectionData.get(l);
		InfectionData.Heart h = Infection.heart(l, pos);
		if (h == null || h.state == InfectionData.State.RECLAIMED) {
			return false;
		}
		BlockPos base = pos;
		// Walks down while the block below is still pillar, so base ends at the lowest block of
		// the stack that was clicked.
		while (l.m_8055_(base.m_7495_()).m_60713_(InfectionBlocks.PILLAR.get())) {
			base = base.m_7495_();
		}
		// In a template, any of the four stacks of a 2x2 maps to its group mark. All four then
		// share one BURNING key, and lighting a second stack of a burning group is refused.
		BlockPos group = pillarOf(h, base);
		if (group != null) {
			base = group;
		}
		if (BURNING.containsKey(base)) {
			return false;
		}
		for (BlockPos col : columns(h, base)) {
			// Each column is lit from its base upward until the first block that is not pillar.
			for (BlockPos at = col; l.m_8055_(at).m_60713_(InfectionBlocks.PILLAR.get()); at = at.m_7494_()) {
				l.m_7731_(at, l.m_8055_(at).m_61124_(InfectionBlocks.ON, true), 3);
			}
		}
		// tick() calls pillarFalls once game time reaches this value.
		BURNING.put(base.m_7949_(), l.m_46467_() + InfectedRules.PILLAR_BURN_TICKS);
		if (h.state == InfectionData.State.DORMANT) {
			start(l, d, h, "pillar_lit");
		} else {
			// Lighting another pillar at an active heart only starts its countdown; the heart is
			// not started again.
			tell(p, "pillar_burning");
		}
		return true;
	}

	/** The column's mark if {@code base} stands in one, else {@code null}. */
	private static BlockPos pillarOf(InfectionData.Heart h, BlockPos base) {
		if (!template(h)) {
			return null;
		}
		for (BlockPos m : marks(h, "pillar")) {
			for (BlockPos c : columns(h, m)) {
				// Only x and z are compared, so a base at any height in a marked column matches.
				if (c.m_123341_() == base.m_123341_() && c.m_123343_() == base.m_123343_()) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * The bases of every column belonging to {@code mark}: a template marks one corner of a
	 * <b>2x2</b>, so all four are lit and put out together.
	 */
	private static List<BlockPos> columns(InfectionData.Heart h, BlockPos mark) {
		if (!template(h)) {
			return List.of(mark);
		}
		var m = local(h, "pillar");
		var out = new ArrayList<BlockPos>();
		// Only the mark equal to the given position expands. For example, a local mark (4, 0, 6)
		// yields (4,0,6), (5,0,6), (4,0,7) and (5,0,7). The offsets are added in local space, so
		// the 2x2 rotates with the heart.
		for (int[] c : m) {
			BlockPos w = HeartBlueprints.world(h.origin, h.turn, c);
			if (!w.equals(mark)) {
				continue;
			}
			for (int dx = 0; dx < 2; dx++) {
				for (int dz = 0; dz < 2; dz++) {
					out.add(HeartBlueprints.world(h.origin, h.turn, new int[] { c[0] + dx, c[1], c[2] + dz }));
				}
			}
		}
		// A position that matches no mark is treated as a single column.
		return out.isEmpty() ? List.of(mark) : out;
	}

	// ---------------------------------------------------------------------------------------------
	// Ringing the bell tower's bell.

	static void bell(ServerLevel l, BlockPos pos, Player p) {
		InfectionData d = InfectionData.get(l);
		InfectionData.Heart h = Infection.heart(l, pos);
		// Only the bell at the bell tower's bell mark counts; any other bell is ignored.
		if (h == null || h.site != InfectedRules.Site.BELL_TOWER || !pos.equals(mark(h, "bell"))) {
			return;
		}
		// Once the waves are over or the heart is reclaimed, ringing only reports that it is
		// cleansed.
		if (h.state == InfectionData.State.RECLAIMED || h.state == InfectionData.State.CORE
				|| h.state == InfectionData.State.GUARDIAN) {
			tell(p, "cleansed");
			return;
		}
		// Only one wave runs at a time; ringing during a wave reports the wave count.
		if (h.waveOn) {
			tell(p, "wave_on", h.step, InfectedRules.BELL_WAVES);
			return;
		}
		// After the last wave has begun, further rings do nothing.
		if (h.step >= InfectedRules.BELL_WAVES) {
			return;
		}
		if (h.state == InfectionData.State.DORMANT) {
			h.state = InfectionData.State.ACTIVE;
		}
		// step counts waves begun. ticks is reset so that second() times this wave from zero.
		h.step++;
		h.waveOn = true;
		h.ticks = 0;
		d.m_77762_();
		say(l, pos, Component.m_237110_("gui.eternal_defense.infection.wave_start", h.step, InfectedRules.BELL_WAVES));
		// Every wave before the last brings one miniboss.
		if (h.step < InfectedRules.BELL_WAVES) {
			callMiniboss(l, d, h);
		} else {
			// The last wave brings the guardian.
			callGuardian(l, d, h);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// The tick.

	static void tick(ServerLevel l) {
		InfectionData d = InfectionData.get(l);
		long now = l.m_46467_();

		// Expired entries are removed through the iterator; removing them through the map during
		// the loop would throw.
		var burn = BURNING.entrySet().iterator();
		while (burn.hasNext()) {
			var e = burn.next();
			if (now >= e.getValue()) {
				burn.remove();
				pillarFalls(l, d, e.getKey());
			}
		}

		for (InfectionData.Heart h : d.hearts.values()) {
			// Teardown runs every tick, whatever the heart's state, until its queue is empty.
			if (h.demolish) {
				teardown(l, d, h);
			}
			// Checked every 20 ticks while the core's chunk is loaded; this stops once the heart
			// is reclaimed.
			if (h.core != null && h.state != InfectionData.State.RECLAIMED && now % 20 == 0
					&& l.m_46805_(h.core) && !l.m_8055_(h.core).m_60713_(InfectionBlocks.CORE.get())) {
				// Puts the core back if something removed it.
				l.m_7731_(h.core, InfectionBlocks.CORE.get().m_49966_(), 3);
			}
			// Hearts that are neither ACTIVE nor GUARDIAN lose their bar and skip the objective
			// logic.
			if (h.state != InfectionData.State.ACTIVE && h.state != InfectionData.State.GUARDIAN) {
				bar(l, h, null, 0);
				continue;
			}
			// The objective logic runs only when game time is a multiple of 20 and the objective's
			// chunk is loaded, so every timing in second() moves in 20-tick steps.
			if (!l.m_46805_(objective(h)) || now % 20 != 0) {
				continue;
			}
			second(l, d, h);
		}
	}

	private static void second(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		BlockPos c = objective(h);
		int holders = holders(l, c);
		if (holders > 0) {
			// seen records the last second anyone held the objective; the near check below uses
			// it.
			h.seen = l.m_46467_();
		}

		// In the guardian phase the bar stays full, and nothing runs but the guardian check: no
		// progress and no waves.
		if (h.state == InfectionData.State.GUARDIAN) {
			bar(l, h, Component.m_237115_("gui.eternal_defense.infection.bar.guardian"), 1);
			guardianCheck(l, d, h);
			return;
		}

		// Waves continue only while someone has held the objective within the last 2400 ticks and
		// a non-spectator is within 64 blocks. If nobody holds it for 2400 ticks, waves stop even
		// with players close by.
		boolean near = l.m_46467_() - h.seen < 2400
				&& nearby(l, c, 64);

		switch (h.site) {
			case ZEPPELIN, BUNKER, TRENCHES -> {
				if (holders > 0) {
					// Each second with at least one holder adds 20 ticks, however many players
					// hold. The total is capped at HARDPOINT_TICKS and is never lowered here.
					h.ticks = Math.min(InfectedRules.HARDPOINT_TICKS, h.ticks + 20);
					d.m_77762_();
				}
				double t = InfectedRules.progress(h.ticks);
				// Past the threshold the zeppelin calls its guardian once and one miniboss.
				// minibosses rises even when a summon fails, so the miniboss is tried only once.
				if (h.site == InfectedRules.Site.ZEPPELIN && t >= InfectedRules.ZEPPELIN_BOSSES) {
					if (!h.guardianCalled) {
						callGuardian(l, d, h);
					}
					if (h.minibosses == 0) {
						callMiniboss(l, d, h);
					}
				}
				if (h.site == InfectedRules.Site.TRENCHES) {
					raiseFlag(l, h, t);
					int passed = InfectedRules.marksPassed(t);
					// The summons made so far are minibosses plus one if the guardian was called,
					// and each passed mark is owed one. Up to three are caught up per second.
					// Summons go to minibosses until their count reaches TRENCH_MARKS.length − 1,
					// and after that to the guardian.
					for (int i = 0; i < 3 && h.minibosses + (h.guardianCalled ? 1 : 0) < passed; i++) {
						if (h.minibosses < InfectedRules.TRENCH_MARKS.length - 1) {
							callMiniboss(l, d, h);
						} else {
							callGuardian(l, d, h);
						}
					}
				}
				if (h.site == InfectedRules.Site.BUNKER) {
					gas(l, h, c);
				}
				// The bar text carries whole percent; for example, t = 0.374 shows 37.
				bar(l, h, Component.m_237110_("gui.eternal_defense.infection.bar." + h.site.id, (int) Math.round(t * 100)), (float) t);
				if (near) {
					wave(l, d, h, c);
				}
				// Full progress completes the objective in the same second it is reached.
				if (t >= 1) {
					complete(l, d, h);
				}
			}
			case CHURCH -> {
				// Church progress is fallen pillars out of PILLARS; the count rises in
				// pillarFalls.
				bar(l, h, Component.m_237110_("gui.eternal_defense.infection.bar.church", h.step, InfectedRules.PILLARS), h.step / (float) InfectedRules.PILLARS);
				if (near) {
					wave(l, d, h, c);
				}
				// Lit columns that are not counting down yet fall shortly.
				for (BlockPos base : marks(h, "pillar")) {
					if (l.m_46805_(base) && l.m_8055_(base).m_60713_(InfectionBlocks.PILLAR.get())
							&& l.m_8055_(base).m_61143_(InfectionBlocks.ON) && !BURNING.containsKey(base)) {
						BURNING.put(base, l.m_46467_() + 40);
					}
				}
			}
			case BELL_TOWER -> {
				if (h.waveOn) {
					// The guardian is retried every second of the last wave until a summon
					// succeeds.
					if (h.step >= InfectedRules.BELL_WAVES && !h.guardianCalled) {
						callGuardian(l, d, h);
					}
					if (holders > 0) {
						// The wave timer fills only while the objective is held, and stops at
						// BELL_WAVE_TICKS.
						h.ticks = Math.min(InfectedRules.BELL_WAVE_TICKS, h.ticks + 20);
						d.m_77762_();
					}
					if (near) {
						wave(l, d, h, c);
					}
					// An earlier wave ends when its timer is full. The last wave also needs the
					// guardian dead, which is shown by its core having been placed.
					if (h.ticks >= InfectedRules.BELL_WAVE_TICKS) {
						if (h.step < InfectedRules.BELL_WAVES) {
							h.waveOn = false;
							d.m_77762_();
							say(l, c, Component.m_237110_("gui.eternal_defense.infection.wave_held", h.step, InfectedRules.BELL_WAVES));
						} else if (guardianDown(l, h)) {
							h.waveOn = false;
							complete(l, d, h);
						}
					}
				}
				// The countdown is in whole seconds: a 1200-tick wave with 300 ticks done shows
				// 45. Between waves the bar shows the fraction of waves done.
				bar(l, h, Component.m_237110_(h.waveOn ? "gui.eternal_defense.infection.bar.bell" : "gui.eternal_defense.infection.bar.bell_wait",
						h.step, InfectedRules.BELL_WAVES, Math.max(0, (InfectedRules.BELL_WAVE_TICKS - h.ticks) / 20)), h.waveOn ? h.ticks / (float) InfectedRules.BELL_WAVE_TICKS : h.step / (float) InfectedRules.BELL_WAVES);
			}
		}
	}

	private static int holders(ServerLevel l, BlockPos c) {
		// Counts alive non-spectators within 16 blocks vertically. The horizontal test uses the
		// player's own y, so it measures only the x/z distance against HARDPOINT_RADIUS.
		int r = InfectedRules.HARDPOINT_RADIUS;
		int n = 0;
		for (ServerPlayer p : l.m_6907_()) {
			if (p.m_6084_() && !p.m_5833_() && Math.abs(p.m_20186_() - c.m_123342_()) <= 16
					&& p.m_20275_(c.m_123341_() + 0.5, p.m_20186_(), c.m_123343_() + 0.5) <= r * r) {
				n++;
			}
		}
		return n;
	}

	private static boolean nearby(ServerLevel l, BlockPos c, double r) {
		for (ServerPlayer p : l.m_6907_()) {
			// Uses full 3D distance to the block centre. Spectators are excluded, but dead players
			// are not.
			if (!p.m_5833_() && p.m_20238_(Vec3.m_82512_(c)) <= r * r) {
				return true;
			}
		}
		return false;
	}

	private static int players(ServerLevel l, BlockPos c) {
		int n = 0;
		for (ServerPlayer p : l.m_6907_()) {
			if (!p.m_5833_() && p.m_20238_(Vec3.m_82512_(c)) <= 96.0 * 96.0) {
				n++;
			}
		}
		// Never below 1, so the wave cap is worked out as if at least one player were present.
		return Math.max(1, n);
	}

	// ---------------------------------------------------------------------------------------------
	// Waves, capped by the number of players around.

	private static void wave(ServerLevel l, InfectionData d, InfectionData.Heart h, BlockPos c) {
		// second() only runs on multiples of 20, so a wave spawns only when game time is a
		// multiple of both 20 and WAVE_SPAWN_TICKS.
		if (l.m_46467_() % InfectedRules.WAVE_SPAWN_TICKS != 0) {
			return;
		}
		int level = Infection.level(l);
		// At or above the cap for the nearby players and the infection level, no mob is added this
		// time.
		if (alive(l, h, c) >= InfectedRules.waveCap(players(l, c), level)) {
			return;
		}
		RandomSource r = l.f_46441_;
		// Two random draws: first a rank from the level, then a kind of that rank.
		InfectedRules.Kind k = InfectedRules.spawn(InfectedRules.rank(level, false, r.m_188500_()), false, r.m_188500_());
		if (k.boss()) {
			// Waves never bring bosses.
			k = InfectedRules.spawn(InfectedRules.Rank.ELITE, false, r.m_188500_());
		}
		InfectedMob mob = null;
		if (inside(h)) {
			// Inside spots may fail, so up to six are tried, each with the same kind.
			for (int i = 0; i < 6 && mob == null; i++) {
				mob = spawnInside(l, h, k, r);
			}
		} else {
			double a = r.m_188500_() * Math.PI * 2;
			double dist = 18 + r.m_188500_() * 10;
			// Open sites spawn on a ring 18 to 28 blocks from the objective centre, at a random
			// angle.
			mob = spawn(l, h, k, c.m_123341_() + 0.5 + Math.cos(a) * dist, c.m_123343_() + 0.5 + Math.sin(a) * dist);
		}
		if (mob != null) {
			Player t = l.m_45930_(mob, 96);
			// Creative players are never chosen as the first target.
			if (t != null && !t.m_7500_()) {
				mob.m_6710_(t);
			}
		}
	}

	static int alive(ServerLevel l, InfectionData.Heart h, BlockPos c) {
		long key = h.key();
		// Counts live mobs tagged with this heart's key inside a cube reaching 80 blocks from c on
		// each axis.
		return l.m_6443_(Mob.class, new AABB(c).m_82400_(80),
				m -> m.m_6084_() && m.getPersistentData().m_128441_("eternalHeart")
						&& m.getPersistentData().m_128454_("eternalHeart") == key).size();
	}

	/** True where waves spawn inside the structure rather than around it. */
	static boolean inside(InfectionData.Heart h) {
		// Template trenches spawn inside; blueprint trenches use the open ring in wave().
		return h.site == InfectedRules.Site.BUNKER || (h.site == InfectedRules.Site.TRENCHES && template(h));
	}

	/**
	 * A spot for a wave inside the structure: the bunker's tunnels or hall, or the trenches'
	 * network.
	 */
	static InfectedMob spawnInside(ServerLevel l, InfectionData.Heart h, InfectedRules.Kind kind, RandomSource r) {
		if (h.site == InfectedRules.Site.BUNKER && template(h)) {
			// Only small bodies are tried in the tunnels.
			if (kind.width <= 2.0f && kind.height <= 3.5f) {
				var t = local(h, "tunnel");
				// Tunnel marks are pairs of end points. One pair is picked, and x and z are
				// interpolated at fraction f, with y taken from the first end. For example, a =
				// (0,−5,0), b = (10,−5,4), f = 0.25 gives (3,−5,1).
				int pair = r.m_188503_(t.size() / 2);
				int[] a = t.get(pair * 2);
				int[] b = t.get(pair * 2 + 1);
				double f = r.m_188500_();
				BlockPos w = HeartBlueprints.world(h.origin, h.turn, new int[] {
						(int) Math.round(a[0] + (b[0] - a[0]) * f),
						a[1],
						(int) Math.round(a[2] + (b[2] - a[2]) * f)
				});
				InfectedMob mob = spawn(l, h, kind, w.m_123341_() + 0.5, w.m_123343_() + 0.5, w.m_123342_(), w.m_123342_() + 3, false);
				if (mob != null) {
					return mob;
				}
			}
			// Otherwise somewhere in the hall, at least 8 blocks from the objective.
			BoundingBox hall = box(h, "hall", 0);
			BlockPos c = objective(h);
			for (int i = 0; i < 8; i++) {
				// Up to eight random hall cells are tried.
				int x = hall.m_162395_() + r.m_188503_(hall.m_71056_());
				int z = hall.m_162398_() + r.m_188503_(hall.m_71058_());
				// A cell less than 8 blocks from the objective is skipped: dx = 5, dz = 6 gives 61
				// < 64.
				if ((x - c.m_123341_()) * (x - c.m_123341_()) + (z - c.m_123343_()) * (z - c.m_123343_()) < 64) {
					continue;
				}
				InfectedMob mob = spawn(l, h, kind, x + 0.5, z + 0.5, hall.m_162396_(), hall.m_162396_() + 3, false);
				if (mob != null) {
					return mob;
				}
			}
			return null;
		} else if (h.site == InfectedRules.Site.BUNKER) {
			BlockPos c = objective(h);
			for (int i = 0; i < 24; i++) {
				// A blueprint bunker samples fixed local x −11..11 and z −8..8 on the old floor,
				// with 24 tries. The 3D squared distance must reach 64.
				BlockPos w = HeartBlueprints.world(h.origin, h.turn, new int[] {
						-11 + r.m_188503_(23), InfectedRules.OLD_BUNKER_FLOOR, -8 + r.m_188503_(17)
				});
				if (w.m_123331_(c) < 64) {
					continue;
				}
				InfectedMob mob = spawn(l, h, kind, w.m_123341_() + 0.5, w.m_123343_() + 0.5, w.m_123342_(), w.m_123342_() + 1, false);
				if (mob != null) {
					return mob;
				}
			}
			return null;
		}
		// Picks one network volume, then a random x and z inside it, with y from one above its
		// floor to its top.
		BoundingBox network = box(h, "network", r.m_188503_(local(h, "network").size() / 2));
		return spawn(l, h, kind, network.m_162395_() + r.m_188503_(network.m_71056_()) + 0.5, network.m_162398_() + r.m_188503_(network.m_71058_()) + 0.5,
				network.m_162396_() + 1, network.m_162400_(), false);
	}

	/** In open ground, on the surface near the heart. */
	static InfectedMob spawn(ServerLevel l, InfectionData.Heart h, InfectedRules.Kind kind, double x, double z) {
		// Surface spawns search from 3 below the heart's origin up to the top of the column.
		return spawn(l, h, kind, x, z, h.origin.m_123342_() - 3, Integer.MAX_VALUE, true);
	}

	static InfectedMob spawn(ServerLevel l, InfectionData.Heart h, InfectedRules.Kind kind, double x, double z,
			int yMin, int yMax, boolean surface) {
		InfectedMob mob = InfectedMobs.type(kind).m_20615_(l);
		if (mob == null) {
			return null;
		}
		int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
		// On the surface the top comes from the heightmap at that column; indoors it is the given
		// yMax.
		int top = surface ? l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz) : yMax;
		if (!l.m_46805_(new BlockPos(bx, yMin, bz))) {
			// Never spawn into an unloaded chunk.
			return null;
		}
		boolean placed = false;
		BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos();
		// Scans upward to the first y whose block below has a sturdy top face and where the mob
		// fits without collision. For example, yMin 61 and top 70 tries y 61 to 70.
		for (int y = Math.min(top, yMin); y <= Math.min(top, yMax) && !placed; y++) {
			below.m_122178_(bx, y - 1, bz);
			if (l.m_8055_(below).m_60783_(l, below, Direction.UP)) {
				mob.m_7678_(x, y, z, l.f_46441_.m_188501_() * 360, 0);
				placed = l.m_45786_(mob);
			}
		}
		if (!placed && !surface) {
			// Indoors there is no surface to fall back to.
			return null;
		}
		if (!placed) {
			// The surface fallback puts the mob at the heightmap top, and it still fails if the
			// mob collides there.
			mob.m_7678_(x, top, z, l.f_46441_.m_188501_() * 360, 0);
			if (!l.m_45786_(mob)) {
				return null;
			}
		}
		// Spawned mobs are kept from despawning and tagged with the heart's key, which alive()
		// counts, and with the infection flag.
		mob.m_21530_();
		mob.getPersistentData().m_128356_("eternalHeart", h.key());
		mob.getPersistentData().m_128379_("eternalInfection", true);
		// Returns null when adding the entity to the level fails.
		return l.m_7967_(mob) ? mob : null;
	}

	// ---------------------------------------------------------------------------------------------
	// Summons.

	static void callMiniboss(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		// The count rises before any spawn, so a failed summon still counts toward the trench and
		// zeppelin checks.
		h.minibosses++;
		d.m_77762_();
		BlockPos c = objective(h);
		// One base angle is drawn. Each try turns it by one radian, stays 16 blocks from the
		// objective, and draws a new miniboss kind.
		double a = l.f_46441_.m_188500_() * Math.PI * 2;
		InfectedMob mob = null;
		for (int i = 0; i < 6 && mob == null; i++) {
			InfectedRules.Kind k = InfectedRules.spawn(InfectedRules.Rank.MINIBOSS, false, l.f_46441_.m_188500_());
			mob = h.site == InfectedRules.Site.BUNKER
					? spawnInside(l, h, k, l.f_46441_)
					: spawn(l, h, k, c.m_123341_() + 0.5 + Math.cos(a + i) * 16, c.m_123343_() + 0.5 + Math.sin(a + i) * 16);
		}
		// The fallback first tries the guardian mark itself, then Gaussian offsets with spread 3,
		// all with one kind.
		if (mob == null && h.site == InfectedRules.Site.BUNKER && !template(h)) {
			// A blueprint bunker falls back to the surface around the guardian mark.
			BlockPos in = mark(h, "guardian");
			InfectedRules.Kind k = InfectedRules.spawn(InfectedRules.Rank.MINIBOSS, false, l.f_46441_.m_188500_());
			for (int i = 0; i < 6 && mob == null; i++) {
				mob = spawn(l, h, k, in.m_123341_() + 0.5 + (i == 0 ? 0 : l.f_46441_.m_188583_() * 3),
						in.m_123343_() + 0.5 + (i == 0 ? 0 : l.f_46441_.m_188583_() * 3));
			}
		}
		if (mob == null) {
			return;
		}
		// Only a miniboss that actually spawned is announced and given a target.
		say(l, c, Component.m_237110_("gui.eternal_defense.infection.miniboss", mob.m_6095_().m_20676_()));
		Player t = l.m_45930_(mob, 96);
		if (t != null) {
			mob.m_6710_(t);
		}
	}

	static void callGuardian(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		// At most one guardian per heart until guardianCheck clears the flag.
		if (h.guardianCalled) {
			return;
		}
		InfectedRules.Kind kind = InfectedRules.guardian(Infection.level(l), l.f_46441_.m_188500_());
		BlockPos at = mark(h, "guardian");
		InfectedMob mob = null;
		if (h.site == InfectedRules.Site.BUNKER) {
			// The bunker's guardian is first tried inside, on the lower floor.
			BlockPos in = template(h) ? at : HeartBlueprints.world(h.origin, h.turn, new int[] { 0, InfectedRules.OLD_BUNKER_FLOOR, 0 });
			for (int i = 0; i < 8 && mob == null; i++) {
				mob = spawn(l, h, kind, in.m_123341_() + 0.5 + (i == 0 ? 0 : l.f_46441_.m_188583_() * (template(h) ? 6 : 3)),
						in.m_123343_() + 0.5 + (i == 0 ? 0 : l.f_46441_.m_188583_() * (template(h) ? 6 : 1)),
						in.m_123342_(), in.m_123342_() + 2, false);
			}
			// On success the message and sound follow the mob's spot, and the surface loop below
			// is skipped.
			if (mob != null) {
				at = mob.m_20183_();
			}
		}
		// Surface tries start exactly at the mark, then use Gaussian offsets with spread 6.
		for (int i = 0; i < 8 && mob == null; i++) {
			mob = spawn(l, h, kind, at.m_123341_() + 0.5 + (i == 0 ? 0 : l.f_46441_.m_188583_() * 6),
					at.m_123343_() + 0.5 + (i == 0 ? 0 : l.f_46441_.m_188583_() * 6));
		}
		// On failure guardianCalled stays false, so callers try again on a later second.
		if (mob == null) {
			return;
		}
		h.guardianCalled = true;
		// The UUID lets guardianCheck look for the guardian later.
		h.guardian = mob.m_20148_();
		d.m_77762_();
		mob.getPersistentData().m_128356_(GUARDIAN, h.key());
		mob.m_6593_(Component.m_237110_("gui.eternal_defense.infection.guardian_name", mob.m_6095_().m_20676_())
				.m_130940_(ChatFormatting.DARK_RED));
		Player t = l.m_45930_(mob, 96);
		if (t != null) {
			mob.m_6710_(t);
		}
		say(l, at, Component.m_237110_("gui.eternal_defense.infection.guardian", mob.m_6095_().m_20676_()));
		l.m_5594_(null, at, SoundEvents.f_12563_, net.minecraft.sounds.SoundSource.HOSTILE, 3, 0.6f);
	}

	private static boolean guardianDown(ServerLevel l, InfectionData.Heart h) {
		// Within this file only guardianDied sets core, so a placed core stands for a dead
		// guardian.
		return h.guardianCalled && h.core != null;
	}

	private static void guardianCheck(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		// If the core already exists, the heart moves on to CORE.
		if (h.core != null) {
			h.state = InfectionData.State.CORE;
			d.m_77762_();
			return;
		}
		if (!h.guardianCalled) {
			callGuardian(l, d, h);
			return;
		}
		// A guardian that is gone while players stand near its mark is summoned again.
		if (h.guardian != null && l.m_8791_(h.guardian) == null
				&& nearby(l, mark(h, "guardian"), 24)
				&& l.m_6249_((Entity) null, new AABB(objective(h)).m_82400_(96), e -> e.m_20148_().equals(h.guardian)).isEmpty()) {
			h.guardianCalled = false;
			h.guardian = null;
			callGuardian(l, d, h);
		}
	}

	/** Places the heart's core where its guardian died. */
	static void guardianDied(ServerLevel l, Mob mob) {
		// The heart is found by the key in the GUARDIAN tag. A heart that already has a core
		// ignores further deaths.
		long key = mob.getPersistentData().m_128454_(GUARDIAN);
		InfectionData d = InfectionData.get(l);
		InfectionData.Heart h = d.hearts.get(key);
		if (h == null || h.core != null) {
			return;
		}
		// On the ground under where it fell, at the first replaceable block.
		BlockPos at = mob.m_20183_();
		// Starts at the lower of the death height and the heightmap top, then climbs to the first
		// replaceable block, stopping one below build height. A death at y 80 over ground at 64
		// starts at 64.
		int y = l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_());
		BlockPos pos = new BlockPos(at.m_123341_(), Math.min(at.m_123342_(), y), at.m_123343_());
		while (!l.m_8055_(pos).m_247087_() && pos.m_123342_() < l.m_151558_() - 1) {
			pos = pos.m_7494_();
		}
		l.m_7731_(pos, InfectionBlocks.CORE.get().m_49966_(), 3);
		h.core = pos.m_7949_();
		// Only a heart whose objective is done becomes CORE. An ACTIVE heart keeps a locked core
		// until complete() sees it and goes straight to CORE.
		if (h.state == InfectionData.State.GUARDIAN) {
			h.state = InfectionData.State.CORE;
		}
		d.m_77762_();
		Fx.send(l, Fx.Kind.RED_BLAST, Vec3.m_82512_(pos), 3);
		say(l, pos, Component.m_237115_(h.state == InfectionData.State.CORE
				? "gui.eternal_defense.infection.core_ready" : "gui.eternal_defense.infection.core_locked"));
		Hunts.heartGuardianDown(l, key);
	}

	// ---------------------------------------------------------------------------------------------
	// Burning and falling.

	private static void pillarFalls(ServerLevel l, InfectionData d, BlockPos base) {
		// A template column is a 2x2: every stack of it comes down.
		InfectionData.Heart h0 = Infection.heart(l, base);
		// height is the tallest stack removed and sets the size of the fall effect.
		int height = 0;
		// Without a heart the base is taken as a single column.
		for (BlockPos col : (h0 == null ? List.of(base) : columns(h0, base))) {
			int n = 0;
			for (BlockPos at = col; l.m_8055_(at).m_60713_(InfectionBlocks.PILLAR.get()); at = at.m_7494_()) {
				l.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
				n++;
			}
			height = Math.max(height, n);
		}
		// If nothing was left to remove, there is no effect, step or miniboss.
		if (height == 0) {
			return;
		}
		Fx.send(l, Fx.Kind.PILLAR_FALL, Vec3.m_82539_(base), height);
		l.m_5594_(null, base, SoundEvents.f_12601_, SoundSource.BLOCKS, 3, 0.5f);
		// Leave rubble where the column stood.
		if (l.m_8055_(base).m_60795_()) {
			l.m_7731_(base, Blocks.f_50083_.m_49966_(), 3);
		}
		InfectionData.Heart h = Infection.heart(l, base);
		if (h == null) {
			return;
		}
		// Each fall adds a step and a miniboss, and reaching PILLARS completes the heart.
		h.step++;
		d.m_77762_();
		// Each fallen column calls a miniboss.
		callMiniboss(l, d, h);
		say(l, base, Component.m_237110_("gui.eternal_defense.infection.pillar_fell", h.step, InfectedRules.PILLARS));
		if (h.step >= InfectedRules.PILLARS) {
			complete(l, d, h);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Completion, teardown, the bunker gas.

	static void complete(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		// Only an ACTIVE heart completes, so repeated calls do nothing.
		if (h.state != InfectionData.State.ACTIVE) {
			return;
		}
		// A core placed while the heart was active, because the guardian died early, sends the
		// heart straight to CORE.
		h.state = h.core != null ? InfectionData.State.CORE : InfectionData.State.GUARDIAN;
		h.waveOn = false;
		if (h.site == InfectedRules.Site.ZEPPELIN || h.site == InfectedRules.Site.CHURCH) {
			h.demolish = true;
			// Removing any old queue makes teardown build a fresh one from region.
			TEARDOWN.remove(h.key());
		}
		cleanse(l, h);
		// A heart that never called its guardian calls it now.
		if (!h.guardianCalled) {
			callGuardian(l, d, h);
		}
		d.m_77762_();
		say(l, objective(h), Component.m_237115_("gui.eternal_defense.infection.done." + h.site.id));
		if (h.core != null) {
			say(l, h.core, Component.m_237115_("gui.eternal_defense.infection.core_ready"));
		}
		l.m_5594_(null, objective(h), SoundEvents.f_12496_, net.minecraft.sounds.SoundSource.PLAYERS, 2, 1);
	}

	private static void teardown(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		// The queue is built once and kept across ticks, with up to 900 positions taken each tick.
		ArrayDeque<BlockPos> q = TEARDOWN.computeIfAbsent(h.key(), k -> region(h));
		for (int i = 0; i < 900 && !q.isEmpty(); i++) {
			BlockPos p = q.poll();
			// Positions in unloaded chunks are dropped, not retried.
			if (!l.m_46805_(p)) {
				continue;
			}
			BlockState s = l.m_8055_(p);
			// Air, the core and blocks that falls() rejects are skipped.
			if (s.m_60795_() || s.m_60713_(InfectionBlocks.CORE.get()) || !falls(h, p, s)) {
				continue;
			}
			// Most of it becomes air; now and then a block of rubble settles on solid ground.
			l.m_7731_(p, l.f_46441_.m_188503_(40) == 0 && l.m_8055_(p.m_7495_()).m_280296_()
					? Blocks.f_50083_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
			if (l.f_46441_.m_188503_(120) == 0) {
				Fx.send(l, h.site == InfectedRules.Site.ZEPPELIN ? Fx.Kind.RED_BLAST : Fx.Kind.PILLAR_FALL,
						Vec3.m_82512_(p), 3);
			}
		}
		// An empty queue ends the teardown and saves the cleared flag; until then a sound plays
		// every 10 ticks.
		if (q.isEmpty()) {
			h.demolish = false;
			TEARDOWN.remove(h.key());
			d.m_77762_();
		} else if (l.m_46467_() % 10 == 0) {
			l.m_5594_(null, objective(h), h.site == InfectedRules.Site.ZEPPELIN
					? SoundEvents.f_11913_ : SoundEvents.f_12601_, SoundSource.BLOCKS, 4, 0.6f);
		}
	}

	/**
	 * Whether a block in the teardown region comes down. In a template church, everything from the
	 * collapse volume's floor up except one kind of block falls, and below it only a few kinds do;
	 * elsewhere everything falls.
	 */
	private static boolean falls(InfectionData.Heart h, BlockPos p, BlockState s) {
		if (template(h) && h.site == InfectedRules.Site.CHURCH) {
			// The split height is the minimum y of the collapse volume.
			if (p.m_123342_() >= box(h, "collapse", 0).m_162396_()) {
				return !s.m_60713_(Blocks.f_50182_);
			}
			return s.m_60713_(Blocks.f_50181_) || s.m_60713_(Blocks.f_50702_) || s.m_60713_(Blocks.f_50703_);
		}
		return true;
	}

	private static ArrayDeque<BlockPos> region(InfectionData.Heart h) {
		if (template(h)) {
			var out = new ArrayList<BlockPos>();
			// The zeppelin comes down whole; the church only where the template marks it.
			for (String key : h.site == InfectedRules.Site.ZEPPELIN ? List.of("teardown") : List.of("collapse", "caps")) {
				BoundingBox b = box(h, key, 0);
				for (int y = b.m_162400_(); y >= b.m_162396_(); y--) {
					for (int x = b.m_162395_(); x <= b.m_162399_(); x++) {
						for (int z = b.m_162398_(); z <= b.m_162401_(); z++) {
							out.add(new BlockPos(x, y, z));
						}
					}
				}
			}
			return new ArrayDeque<>(out);
		}
		HeartBlueprints.Blueprint b = HeartBlueprints.get(h.site);
		int x0, y0, z0, x1, y1, z1;
		if (h.site == InfectedRules.Site.ZEPPELIN) {
			// A blueprint zeppelin's teardown is fixed: from the blueprint's minimum x to x 13,
			// and from y 27 to the blueprint's top.
			x0 = b.x0; y0 = 27; z0 = b.z0; x1 = 13; y1 = b.y1; z1 = b.z1;
		} else {
			// The first collapse mark must be the lower corner, since the loops run from it up to
			// the second.
			var m = b.marks("collapse");
			x0 = m.get(0)[0]; y0 = m.get(0)[1]; z0 = m.get(0)[2];
			x1 = m.get(1)[0]; y1 = m.get(1)[1]; z1 = m.get(1)[2];
		}
		var out = new ArrayList<BlockPos>();
		for (int y = y1; y >= y0; y--) {
			for (int x = x0; x <= x1; x++) {
				for (int z = z0; z <= z1; z++) {
					BlockState s = b.get(x, y, z);
					// Only cells where the blueprint places a non-air block are queued.
					if (s == null || s.m_60795_()) {
						continue;
					}
					out.add(HeartBlueprints.world(h.origin, h.turn, new int[] { x, y, z }));
				}
			}
		}
		return new ArrayDeque<>(out);
	}

	/** Clears fungal blocks around the heart; growth is turned back into ground. */
	static void cleanse(ServerLevel l, InfectionData.Heart h) {
		// A template cleanses a box of CLEANSE_REACH horizontally and 8 vertically around the
		// objective; a blueprint cleanses its whole bounds.
		BoundingBox box = template(h) ? BoundingBox.m_162375_(objective(h).m_7918_(-InfectedRules.CLEANSE_REACH, -8, -InfectedRules.CLEANSE_REACH), objective(h).m_7918_(InfectedRules.CLEANSE_REACH, 8, InfectedRules.CLEANSE_REACH)) : HeartBlueprints.bounds(h.site, h.turn, h.origin);
		var p = new BlockPos.MutableBlockPos();
		for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
			for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
				// Loading is checked at the column's bottom, and unloaded columns are skipped.
				if (!l.m_46805_(p.m_122178_(x, box.m_162396_(), z))) {
					continue;
				}
				for (int y = box.m_162396_(); y <= box.m_162400_(); y++) {
					p.m_122178_(x, y, z);
					BlockState s = l.m_8055_(p);
					if (InfectionBlocks.fungal(s)) {
						// Growth becomes the ground block, and every other fungal block becomes
						// air.
						l.m_7731_(p, s.m_60713_(InfectionBlocks.GROWTH.get()) ? Blocks.f_50546_.m_49966_()
								: Blocks.f_50016_.m_49966_(), 2);
					}
				}
			}
		}
	}

	/**
	 * The bunker gas: it spreads with progress, hurts players and monsters, blinds mobs, and clears
	 * fungal and some other blocks within its reach.
	 */
	private static void gas(ServerLevel l, InfectionData.Heart h, BlockPos c) {
		double r = InfectedRules.GAS_RADIUS;
		double t = InfectedRules.progress(h.ticks);
		// Reach grows with progress and is never under 4. With GAS_RADIUS 20 and t = 0.2 it is 20
		// × 0.55 = 11; from t = 0.5 it is the full radius.
		double reach = Math.max(4, r * Math.min(1, 0.25 + t * 1.5));
		DamageSource gas = InfectedMobs.source(l, "infected_gas", null, null);
		// The box is narrowed to a sphere of radius reach around the objective centre.
		for (LivingEntity e : l.m_6443_(LivingEntity.class, new AABB(c).m_82400_(reach),
				z -> z.m_6084_() && z.m_20238_(Vec3.m_82512_(c)) <= reach * reach)) {
			if (e instanceof Player p) {
				// Creative and spectator players take no gas damage and are skipped for the rest.
				if (!p.m_7500_() && !p.m_5833_()) {
					p.m_6469_(gas, (float) InfectedRules.GAS_PLAYER_DAMAGE);
				}
				continue;
			}
			if (e instanceof Mob) {
				e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, InfectedRules.GAS_BLIND_TICKS, 0));
			}
			if (e instanceof Enemy) {
				// Resetting the invulnerability timer lets the gas damage land even right after
				// another hit.
				e.f_19802_ = 0;
				e.m_6469_(gas, (float) InfectedRules.GAS_MOB_DAMAGE);
			}
		}
		// Three gas puffs at random points within reach, each sized at most 6.
		for (int i = 0; i < 3; i++) {
			double a = l.f_46441_.m_188500_() * Math.PI * 2;
			double dd = l.f_46441_.m_188500_() * reach;
			Fx.send(l, Fx.Kind.GAS, c.m_123341_() + 0.5 + Math.cos(a) * dd, c.m_123342_(), c.m_123343_() + 0.5 + Math.sin(a) * dd,
					(float) Math.min(6, reach / 2));
		}
		var p = new BlockPos.MutableBlockPos();
		int radius = (int) reach;
		// Forty random samples each second, in a square of ±reach around the objective and from 6
		// below to 7 above it.
		for (int i = 0; i < 40; i++) {
			p.m_122178_(c.m_123341_() - radius + l.f_46441_.m_188503_(2 * radius + 1), c.m_123342_() - 6 + l.f_46441_.m_188503_(14),
					c.m_123343_() - radius + l.f_46441_.m_188503_(2 * radius + 1));
			if (!l.m_46805_(p)) {
				continue;
			}
			BlockState s = l.m_8055_(p);
			if (InfectionBlocks.fungal(s) || s.m_60713_(Blocks.f_50654_) || s.m_60713_(Blocks.f_50700_) || s.m_60713_(Blocks.f_50702_) || s.m_60713_(Blocks.f_50703_)) {
				l.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
			} else if (s.m_60713_(Blocks.f_50699_)) {
				l.m_7731_(p, Blocks.f_50546_.m_49966_(), 3);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// The core.

	static void coreBroken(ServerLevel l, BlockPos pos, ServerPlayer p) {
		InfectionData.Heart h = Infection.heart(l, pos);
		// Only the heart's recorded core position counts as its core.
		if (h == null || h.core == null || !h.core.equals(pos)) {
			return;
		}
		reclaim(l, InfectionData.get(l), h);
	}

	static void reclaim(ServerLevel l, InfectionData d, InfectionData.Heart h) {
		// The state is set first, so tick() stops restoring the core and drops the bar for this
		// heart.
		h.state = InfectionData.State.RECLAIMED;
		d.reclaim(h.key());
		cleanse(l, h);
		bar(l, h, null, 0);
		Infection.turnBack(l, h.sx, h.sz, true);
		// The effect is centred on the core, or on the objective if no core was placed.
		Fx.send(l, Fx.Kind.RECLAIM, Vec3.m_82512_(h.core != null ? h.core : objective(h)), 12);
		say(l, objective(h), Component.m_237115_("gui.eternal_defense.infection.reclaimed"));
		l.m_5594_(null, objective(h), SoundEvents.f_11736_, net.minecraft.sounds.SoundSource.PLAYERS, 3, 0.8f);
	}

	// ---------------------------------------------------------------------------------------------
	// Objective readout: a boss bar shown to players in this level within 96 blocks.

	private static void bar(ServerLevel l, InfectionData.Heart h, Component text, float progress) {
		ServerBossEvent bar = BARS.get(h.key());
		// A null text removes the bar entirely; it is built again on the next call with text.
		if (text == null) {
			if (bar != null) {
				bar.m_7706_();
				BARS.remove(h.key());
			}
			return;
		}
		if (bar == null) {
			BARS.put(h.key(), bar = new ServerBossEvent(text, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS));
		}
		bar.m_6456_(text);
		// Progress is clamped to 0 to 1 before it is set.
		bar.m_142711_(Math.max(0, Math.min(1, progress)));
		BlockPos c = objective(h);
		// Every online player is rechecked on each call. Those in another level or beyond 96
		// blocks are removed from the bar.
		for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) {
			if (p.m_9236_() == l && p.m_20238_(Vec3.m_82512_(c)) <= 96 * 96) {
				bar.m_6543_(p);
			} else {
				bar.m_6539_(p);
			}
		}
	}
}
