package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * The elite system. An elite is a <em>tagged</em> regular mob, not a new entity type:
 * most abilities are attribute modifiers, and only the few that are not a stat (the
 * healing aura, the Matrioska split, the long shot, the melee effects, the armour)
 * run live code here.
 */
final class Elites {
	private Elites() {}

	/** Set on every elite: its ability id. */
	static final String TAG = "eternalElite";

	/** The elite's level (1-5 for a Badass, 1 otherwise). */
	static final String LEVEL = "eternalEliteLevel";

	/** 0 for the original mob; one higher for each Matrioska copy born from it. */
	static final String GEN = "eternalEliteGen";

	/** Set only on a size-changing elite (a Badass). */
	static final String SCALE = "eternalEliteScale";

	enum Kind {
		BADASS("badass", 25, 0xFFC233),
		SPEEDSTER("speedster", 12, 0xFFF04D),
		HEALER("healer", 9, 0x4DFF73),
		MATRIOSKA("matrioska", 9, 0xFF66CC),
		LONG_SHOT("long_shot", 10, 0x4DD2FF),
		FLAK_ARMOR("flak_armor", 9, 0xC8D2E6),
		BODY_ARMOR("body_armor", 9, 0xE0A050),
		VAMPIRIC("vampiric", 6, 0xE0245E),
		FROSTBITE("frostbite", 6, 0x9BE7FF),
		BERSERKER("berserker", 6, 0xFF7A1A);

		/** Saved in the entity's persistent data. */
		final String id;
		/** Selection weight when an elite kind is drawn. */
		final int weight;
		/** The ring and label color; a Badass of level 4+ uses red instead (see {@link #color(int)}). */
		final int color;

		Kind(String id, int weight, int color) {
			this.id = id;
			this.weight = weight;
			this.color = color;
		}

		static Kind of(String id) {
			for (Kind k : values()) if (k.id.equals(id)) return k;
			return null;
		}
	}

	// ---------- waves ----------

	/** The mean number of sightings per wave: 1 at level 5, 3 at level 10. */
	static double perWave(int level) {
		int l = Math.max(0, Math.min(10, level));
		// Two slopes: 0.2 per level up to 5, then 0.4 per level. Example: level 8 gives 1.0 + 3 *
		// 0.4 = 2.2.
		return l <= 5 ? l / 5.0 : 1.0 + (l - 5) * 0.4;
	}

	/**
	 * One wave's actual sightings: the cadre lifts the mean by one, the fractional part
	 * is rolled, and below level 5 the chosen wave gets at least one.
	 */
	static int count(int level, int wave, int chosenWave, double roll, boolean cadre) {
		double e = perWave(level) + (cadre ? 1 : 0);
		// Adds the whole part of the mean, plus one more when the roll lands under the fraction.
		// Example: level 7 with cadre gives e = 2.8 + 1 = 3.8, so n is 3, or 4 when roll < 0.8.
		int n = (int) e + (roll < e - (int) e ? 1 : 0);
		// Below level 5 the mean can round down to zero, so this keeps the chosen wave from
		// passing without a sighting.
		if (level < 5 && wave == chosenWave) n = Math.max(n, 1);
		return n;
	}

	/**
	 * Should this spawn be an elite, with {@code left} elites still owed over
	 * {@code remaining} spawns? Once the spawns run short of the elites owed, every
	 * spawn is one.
	 */
	static boolean pick(int left, int remaining, double roll) {
		// The max(1, ...) guards a zero divisor; remaining <= left already covers that case once
		// left > 0. Example: 2 left over 8 spawns gives a 25% chance per spawn.
		return left > 0 && (remaining <= left || roll < (double) left / Math.max(1, remaining));
	}

	/** One intro elite on the chosen wave, none otherwise. */
	static int introCount(int wave, int chosenWave) {
		return wave == chosenWave ? 1 : 0;
	}

	/** The intro elite is Badass I; otherwise the level is rolled. */
	static int badassLevel(boolean intro, int raidLevel, double roll) {
		return intro ? 1 : badassLevel(raidLevel, roll);
	}

	// ---------- numbers ----------

	/** Badass level weights, level 1 heaviest. */
	static final int[] BADASS_WEIGHTS = {40, 25, 17, 11, 7};

	/** The highest Badass level for a raid tier: one more per two tiers, up to 5. */
	static int maxBadass(int raidLevel) {
		// Example: tier 0 or 1 gives 1, tier 4 gives 3, and tier 8 and up is capped at 5. A
		// negative tier counts as 0.
		return Math.max(1, Math.min(5, 1 + Math.max(0, raidLevel) / 2));
	}

	/** Weighted Badass level for a raid, capped by {@link #maxBadass(int)}. */
	static int badassLevel(int raidLevel, double roll) {
		// Only the first max weights go into the total, so a low tier never draws a level above
		// its cap. Example: max 2 gives a total of 65, and level 1 takes the rolls below 40/65.
		int max = maxBadass(raidLevel), total = 0;
		for (int i = 0; i < max; i++) total += BADASS_WEIGHTS[i];
		double r = roll * total;
		for (int i = 0; i < max; i++) {
			r -= BADASS_WEIGHTS[i];
			if (r < 0) return i + 1;
		}
		// This is reached only when roll is 1.0 or more and r never goes negative.
		return max;
	}

	/** Hitbox and model scale per Badass level (index 0 = level 1). */
	static final float[] BADASS_SIZES = {1.5f, 2.2f, 3.0f, 4.0f, 5.0f};

	/** From this size a Badass counts as a giant (see {@link #giant(Entity)}). */
	static final float GIANT = 2.0f;

	/** Badass max-health multiplier per level. */
	static final int BADASS_HEALTH = 3;

	/** Slowdown per Badass level. */
	static final double BADASS_SLOW = 0.025;

	/** A Creeper takes this multiple of the Badass slowdown. */
	static final double CREEPER_SLOW = 1.5;

	/** Matrioska: how many generations of copies a lineage may split into. */
	static final int MATRIOSKA_SPLITS = 2;

	/** Matrioska: copies per death. */
	static final int MATRIOSKA_COPIES = 2;

	/** Matrioska: death-detonation blast radius. */
	static final float MATRIOSKA_BLAST = 2.2f;

	/** Long Shot: arrow impact blast radius. */
	static final float LONG_SHOT_BLAST = 1.6f;

	/** Speedster: movement speed bonus (multiplied into the total). */
	static final double SPEEDSTER_SPEED = 0.8;

	/** Healer: heal radius and amount per pulse. */
	static final double HEALER_RADIUS = 8.0;
	static final float HEALER_HEAL = 2.0f;

	/** Vampiric: fraction of melee damage dealt healed back. */
	static final double VAMPIRIC_SHARE = 0.5;

	/** Long Shot: maximum firing distance. */
	static final double LONG_SHOT_RANGE = 75.0;

	/** Long Shot: minimum firing distance. */
	static final double LONG_SHOT_CLOSE = 10.0;

	/** Long Shot: arrow speed. */
	static final float LONG_SHOT_SPEED = 3.0f;

	/** Long Shot: arrow inaccuracy. */
	static final float LONG_SHOT_SPREAD = 0.5f;

	/** Long Shot: ticks between shots. */
	static final int LONG_SHOT_INTERVAL = 40;

	// ---------- pure rules ----------

	/** The kind's max-health modifier (multiplied into the total). */
	static double healthBonus(Kind kind, int level) {
		return switch (kind) {
			case BADASS -> BADASS_HEALTH * Math.max(1, level);
			case MATRIOSKA -> -0.5;
			case FLAK_ARMOR, BODY_ARMOR, VAMPIRIC, FROSTBITE, BERSERKER -> 0.5;
			default -> 0.0;
		};
	}

	/** The size a Badass wears; 1.0 for everyone else. */
	static float scale(Kind kind, int level) {
		// The level is clamped to 1-5 before it is used as an index, so out-of-range levels can't
		// overflow the array.
		return kind == Kind.BADASS ? BADASS_SIZES[Math.max(1, Math.min(5, level)) - 1] : 1f;
	}

	/** Extra step height for a grown elite, so it climbs in proportion to its size. */
	static double stride(float scale) {
		// Example: a scale of 3.0 adds 0.6 * 2.0 = 1.2 blocks of step height.
		return scale <= 1f ? 0.0 : 0.6 * (scale - 1f);
	}

	/** Badass walks slower the more levels it holds (a Creeper slows 1.5x more). */
	static double slowdown(int level, boolean creeper) {
		// Example: a level 3 Creeper gets 0.025 * 3 * 1.5 = 0.1125, applied as -11.25% of total
		// speed.
		return BADASS_SLOW * Math.max(1, Math.min(5, level)) * (creeper ? CREEPER_SLOW : 1.0);
	}

	/** A Badass Creeper's blast radius, grown with its scale but never below the original. */
	static int blast(int radius, float scale) {
		// The result is rounded to a whole block radius. Example: radius 3 at scale 2.2 gives
		// round(6.6) = 7.
		return Math.max(radius, Math.round(radius * scale));
	}

	/** The melee abilities. */
	static boolean melee(Kind k) {
		return k == Kind.VAMPIRIC || k == Kind.FROSTBITE || k == Kind.BERSERKER;
	}

	/**
	 * Can this mob hold this ability? Long Shot only on a bowman; melee abilities only on
	 * mobs that neither shoot nor use a bow; the rest on anyone.
	 */
	static boolean fits(Kind k, boolean bow, boolean shooter) {
		// Reads as: Long Shot only if bow; otherwise non-melee kinds always fit, and melee kinds
		// fit only when the mob is neither a shooter nor a bowman.
		return k == Kind.LONG_SHOT ? bow : !melee(k) || !shooter && !bow;
	}

	/** Weighted kind from a roll; only kinds that fit the mob are drawn. */
	static Kind choose(double roll, boolean bow, boolean shooter) {
		int total = 0;
		// Kinds that don't fit add no weight, so the draw is renormalised over the kinds this mob
		// can take.
		for (Kind k : Kind.values()) if (fits(k, bow, shooter)) total += k.weight;
		double r = roll * total;
		for (Kind k : Kind.values()) {
			if (fits(k, bow, shooter)) {
				r -= k.weight;
				if (r < 0) return k;
			}
		}
		// Reached only when roll is 1.0 or more. BADASS always fits, so this fallback stays valid
		// for every mob.
		return Kind.BADASS;
	}

	/** Cores on a kill; 0 for any Matrioska copy, so a split stack can't be farmed. */
	static int reward(Kind kind, int level, int generation) {
		// Generation 0 is the only rewarded mob, and a null kind is a plain mob.
		if (kind == null || generation > 0) return 0;
		return switch (kind) {
			case BADASS -> Math.max(1, level);
			case MATRIOSKA, LONG_SHOT, HEALER -> 2;
			default -> 1;
		};
	}

	/** Armour damage factor: < 1 resists, > 1 weak. */
	static double damageFactor(Kind kind, String source) {
		if (kind == Kind.FLAK_ARMOR) return switch (source) {
			case "explosion" -> 0.4;   // 60% resist
			case "melee", "bullet" -> 1.2; // 20% weak
			default -> 1.0;
		};
		if (kind == Kind.BODY_ARMOR) return switch (source) {
			case "bullet" -> 0.4;      // 60% resist
			case "explosion", "melee" -> 1.2;
			default -> 1.0;
		};
		return 1.0;
	}

	/** Berserker: +1% outgoing (capped 2x) per 1% missing health. */
	static double berserk(float health, float max) {
		// The max(1, max) guards against division by zero. Health at or above max gives 1.0, and 0
		// health gives 2.0. Example: 25% missing gives 1.25.
		return 1f + Math.max(0f, Math.min(1f, 1f - health / Math.max(1f, max)));
	}

	// ---------- the one stat-writer ----------
	// Each attribute owns one modifier UUID of ours, replaced in place, so nothing stacks.

	/** Our modifier ids. */
	static final UUID HEALTH = UUID.fromString("5e1c0a1e-0001-4c2a-9d1e-e7e7e7e7e701"),
			SPEED = UUID.fromString("5e1c0a1e-0002-4c2a-9d1e-e7e7e7e7e702"),
			RANGE = UUID.fromString("5e1c0a1e-0003-4c2a-9d1e-e7e7e7e7e703"),
			RAID_HEALTH = UUID.fromString("5e1c0a1e-0004-4c2a-9d1e-e7e7e7e7e704"),
			RAID_SPEED = UUID.fromString("5e1c0a1e-0005-4c2a-9d1e-e7e7e7e7e705"),
			STEP = UUID.fromString("5e1c0a1e-0006-4c2a-9d1e-e7e7e7e7e706"), INTRO_HEALTH = UUID.fromString("5e1c0a1e-0007-4c2a-9d1e-e7e7e7e7e707");

	/** The full set, for sweeps. */
	static final Set<UUID> OURS = Set.of(HEALTH, SPEED, RANGE, RAID_HEALTH, RAID_SPEED, STEP, INTRO_HEALTH);

	/**
	 * SET {@code id} on {@code attribute} to {@code amount}: added when absent, replaced
	 * when our modifier is already there, left alone for a zero. Never a stack.
	 */
	static void modifier(Mob mob, Attribute attribute, UUID id, String name, double amount,
			AttributeModifier.Operation op) {
		AttributeInstance instance = mob.m_21051_(attribute);
		// A zero amount leaves any existing modifier with this id untouched. It is not removed.
		if (instance == null || amount == 0.0) return;
		// The old modifier with this id is removed first, so adding it again replaces it instead
		// of stacking.
		instance.m_22120_(id);
		instance.m_22125_(new AttributeModifier(id, name, amount, op));
	}

	/** Drop every modifier that isn't ours, then set the base value. */
	static void reset(AttributeInstance instance, double base) {
		if (instance == null) return;
		// The list is copied because removing entries while iterating the live collection would
		// break the loop.
		for (var mod : List.copyOf(instance.m_22122_())) {
			// Modifiers with our UUIDs are kept, so the elite and raid bonuses survive a reset.
			if (!OURS.contains(mod.m_22209_())) instance.m_22120_(mod.m_22209_());
		}
		instance.m_22100_(base);
	}

	// ---------- identity ----------

	/** The elite kind a mob wears, from its tag. */
	static Kind kind(Entity e) {
		return e == null ? null : Kind.of(e.getPersistentData().m_128461_(TAG));
	}

	static boolean elite(Entity e) {
		return kind(e) != null;
	}

	/** Is this a Badass grown to at least {@link #GIANT}? */
	static boolean giant(Entity e) {
		// A missing SCALE key reads as 0, so an untagged Badass never counts as a giant.
		return kind(e) == Kind.BADASS && e.getPersistentData().m_128457_(SCALE) >= GIANT;
	}

	static final Set<UUID> LOOSE = ConcurrentHashMap.newKeySet();

	/** The kill reward, or 0 for a copy ({@link #reward(Kind, int, int)}). */
	static int reward(Entity e) {
		Kind k = kind(e);
		return k == null ? 0
				: reward(k, e.getPersistentData().m_128451_(LEVEL), e.getPersistentData().m_128451_(GEN));
	}

	/** Bow users: skeletons and pillagers. */
	static boolean ranged(Mob mob) {
		return mob instanceof AbstractSkeleton || mob instanceof Pillager;
	}

	/** Any mob that attacks from range. */
	static boolean shooter(Mob mob) {
		return ranged(mob) || mob instanceof Blaze || mob instanceof Ghast
				|| mob instanceof RangedAttackMob;
	}

	/**
	 * The display name: the kind (with its Roman level for a Badass) and the mob type,
	 * gold, or red for a Badass of level 4 and up.
	 */
	static Component title(Kind kind, int level, Entity mob) {
		MutableComponent name = Component.m_237115_("gui.eternal_defense.elite." + kind.id);
		// A Badass name comes from its own key and carries the Roman level; the level is clamped
		// to 1-5 to stay inside ROMAN.
		if (kind == Kind.BADASS) name = Component.m_237110_("gui.eternal_defense.elite.badass_level",
				ROMAN[Math.max(1, Math.min(5, level))]);
		return Component.m_237119_().m_7220_(name).m_130946_(" ").m_7220_(mob.m_6095_().m_20676_())
				.m_130940_(kind == Kind.BADASS && level >= 4 ? ChatFormatting.RED : ChatFormatting.GOLD);
	}

	/** Roman numerals for the names. */
	static final String[] ROMAN = {"", "I", "II", "III", "IV", "V"};

	// ---------- shared: makes an ALREADY-SPAWNED mob an elite ----------

	private static Field radius;

	/**
	 * Dress a mob as {@code kind}/{@code level}. {@code generation} is the Matrioska lineage
	 * depth: a copy is generation 1+, and yields no reward.
	 */
	static void make(Mob mob, Kind kind, int level, int generation) {
		CompoundTag tag = mob.getPersistentData();
		tag.m_128359_(TAG, kind.id);
		tag.m_128405_(LEVEL, level);
		tag.m_128405_(GEN, generation);

		// Health: replaced, never stacked.
		double bonus = healthBonus(kind, level);
		// MULTIPLY_TOTAL means 0.5 raises max health by 50%, and the Matrioska's -0.5 halves it.
		if (bonus != 0) modifier(mob, Attributes.f_22276_, HEALTH, "Elite health", bonus, AttributeModifier.Operation.MULTIPLY_TOTAL);

		if (kind == Kind.SPEEDSTER)
			modifier(mob, Attributes.f_22279_, SPEED, "Elite speed", SPEEDSTER_SPEED, AttributeModifier.Operation.MULTIPLY_TOTAL);
		if (kind == Kind.BADASS) {
			// Heavier per level; a Creeper slows more.
			modifier(mob, Attributes.f_22279_, SPEED, "Elite weight",
					-slowdown(level, mob instanceof Creeper), AttributeModifier.Operation.MULTIPLY_TOTAL);
		}
		// The current radius is scaled, so calling make twice on one creeper would grow it twice.
		if (kind == Kind.BADASS && mob instanceof Creeper creeper)
			setBlast(creeper, blast(blast(creeper), scale(kind, level)));
		if (kind == Kind.LONG_SHOT) {
			// Follow range wide enough to track targets across the whole firing distance.
			modifier(mob, Attributes.f_22277_, RANGE, "Elite range", 85.0, AttributeModifier.Operation.ADDITION);
			// Priority -1 places this goal ahead of every vanilla goal, which uses 0 or higher.
			mob.f_21345_.m_25352_(LongShotGoal.PRIORITY, new LongShotGoal(mob));
		}

		// A scaled elite gets a matching step height.
		float s = scale(kind, level);
		if (s != 1.0f) {
			// The scale is written to the tag before m_6210_ recomputes the size, because
			// eliteSize reads the saved scale on the server.
			tag.m_128350_(SCALE, s);
			mob.m_6210_();
			modifier(mob, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "Elite stride", stride(s),
					AttributeModifier.Operation.ADDITION);
		}
		mob.m_6593_(title(kind, level, mob));
		mob.m_20340_(true);
		// This runs after the health modifier, so the mob starts at its new full maximum.
		mob.m_21153_(mob.m_21233_());
	}

	/** A creeper's live blast radius, read by reflection (the field is private). */
	static int blast(Creeper creeper) {
		try {
			return radiusField().getInt(creeper);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// When reflection fails, a radius of 3 is assumed.
			return 3; // vanilla default radius
		}
	}

	static void setBlast(Creeper creeper, int r) {
		try {
			radiusField().setInt(creeper, r);
		} catch (ReflectiveOperationException | RuntimeException e) {
			LogUtils.getLogger()
					.warn("[Eternal Defense] creeper blast radius not set: {}", e.toString());
		}
	}

	private static Field radiusField() {
		// The field is looked up once and then cached. Until a lookup succeeds, every call tries
		// it again.
		if (radius == null) radius = ObfuscationReflectionHelper
				.findField(Creeper.class, "f_32272_"); // explosionRadius
		return radius;
	}

	/** Re-adds the Long Shot goal to a loaded Long Shot elite, since goals aren't saved. */
	static void restore(Mob mob) {
		// This checks for an existing goal so that a join event never adds a second LongShotGoal.
		if (kind(mob) == Kind.LONG_SHOT
				&& mob.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_() instanceof LongShotGoal))
			mob.f_21345_.m_25352_(LongShotGoal.PRIORITY, new LongShotGoal(mob));
	}

	/** Roll + make an elite for a spawning mob; counts it. Returns the kind (null = a normal mob). */
	static Kind roll(ServerLevel l, CampaignData d, Mob mob) {
		// This runs before pick so that a boss never uses up one of the elites owed.
		if (InfectedMobs.boss(mob)) return null; // bosses never become elites
		if (!pick(d.eliteLeft, d.spawnRemaining, l.f_46441_.m_188500_())) return null;
		Kind kind = choose(l.f_46441_.m_188500_(), ranged(mob), shooter(mob));
		// On the intro raid every Badass is level 1; otherwise the level is weighted by the raid
		// tier.
		int level = kind == Kind.BADASS ? badassLevel(d.introRaid, d.raidTier, l.f_46441_.m_188500_()) : 1;
		make(mob, kind, level, 0);
		// Decremented only after make succeeds. The caller is expected to keep spawnRemaining
		// counted down for pick.
		d.eliteLeft--;
		// Announce only the first sighting of each wave.
		if (!d.eliteThisWave) {
			d.eliteThisWave = true;
			d.eliteWaves++;
			ObdeVel.announce(l, Component.m_237110_("gui.eternal_defense.elite.sighted", d.wave, title(kind, level, mob)));
		}
		// Marks the campaign data dirty so the counters are saved.
		d.m_77762_();
		return kind;
	}

	// ---------- abilities that need live logic ----------

	/** Healer aura: heals hurt monsters nearby and sends the effect with the healed count. */
	static void tick(ServerLevel l, Mob mob) {
		if (kind(mob) != Kind.HEALER) return;
		double rr = HEALER_RADIUS * HEALER_RADIUS;
		int healed = 0;
		for (LivingEntity e : l.m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(HEALER_RADIUS),
				e -> e instanceof Enemy && e.m_6084_() && e.m_21223_() < e.m_21233_())) {
			// The box query is square, and this keeps only the targets inside the circular radius.
			// Squared distance avoids a square root.
			if (e.m_20280_(mob) <= rr) {
				e.m_5634_(HEALER_HEAL);
				healed++;
			}
		}
		// The pulse is sent even when nobody was healed, and then healed is 0.
		Fx.send(l, Fx.Kind.HEALER, mob.m_20182_(), new float[] { (float) HEALER_RADIUS, healed });
	}

	/** The damage's family, for the armour factor: explosion, bullet, melee or other. */
	static String source(DamageSource s) {
		if (s.m_269533_(DamageTypeTags.f_268415_)) return "explosion";
		// TACZ bullets are recognised by the projectile's or the damage type's namespace.
		Entity direct = s.m_7640_();
		if (direct != null && BuiltInRegistries.f_256780_.m_7981_(direct.m_6095_()).m_135827_().equals("tacz"))
			return "bullet";
		if (s.m_269150_().m_203543_().map(k -> k.m_135782_().m_135827_().equals("tacz")).orElse(false)
				|| s.m_269533_(DamageTypeTags.f_268524_)) return "bullet";
		// A hit counts as melee only when the direct entity is the living attacker itself, so
		// projectiles and indirect damage don't qualify.
		if (direct instanceof LivingEntity && direct == s.m_7639_()) return "melee";
		return "other";
	}

	/** Long Shot: stands still and fires exploding arrows at targets 10-75 blocks away every 2s. */
	static final class LongShotGoal extends Goal {
		/** Runs ahead of the mob's other goals. */
		static final int PRIORITY = -1;

		final Mob mob;
		int cooldown = 20;

		LongShotGoal(Mob mob) {
			this.mob = mob;
			m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		/** The current target, if alive. */
		LivingEntity target() {
			LivingEntity t = mob.m_5448_();
			return t != null && t.m_6084_() ? t : null;
		}

		@Override
		public boolean m_8036_() {
			LivingEntity t = target();
			// No shots while channeling at a gate, nor outside the firing band or line of sight.
			if (t == null || RaiderGates.channeling(mob.m_20148_())) return false;
			double d = mob.m_20280_(t);
			// Squared distances are checked against the 10-75 block band. An out-of-band or unseen
			// target ends the goal, and the mob's other goals take over.
			return d <= LONG_SHOT_RANGE * LONG_SHOT_RANGE && d >= LONG_SHOT_CLOSE * LONG_SHOT_CLOSE && mob.m_21574_().m_148306_(t);
		}

		@Override public boolean m_8045_() { return m_8036_(); }
		@Override public boolean m_183429_() { return true; }

		@Override
		public void m_8037_() {
			LivingEntity t = target();
			if (t == null) return;
			// The mob stops moving while this goal holds MOVE.
			mob.m_21573_().m_26573_();
			mob.m_21563_().m_24960_(t, 30f, 30f);
			// The first shot comes about 20 ticks after the goal starts. Later shots come every
			// LONG_SHOT_INTERVAL ticks.
			if (--cooldown > 0) return;
			cooldown = LONG_SHOT_INTERVAL;

			AbstractArrow arrow = ProjectileUtil.m_37300_(mob, new ItemStack(Items.f_42412_), 1.0f);
			// Aim at the target's live position.
			double dx = t.m_20185_() - mob.m_20185_();
			double dz = t.m_20189_() - mob.m_20189_();
			double dy = t.m_20227_(0.5) - arrow.m_20186_();
			// Compensate for gravity over the arrow's flight time.
			double flat = Math.sqrt(dx * dx + dz * dz);
			double ticks = flat / LONG_SHOT_SPEED;
			// Raises the aim by about half the drop. Example: 60 blocks at speed 3 is 20 ticks,
			// which adds 0.05 * 400 * 0.55 = 11 blocks.
			dy += 0.05 * ticks * ticks * 0.55;
			arrow.m_6686_(dx, dy, dz, LONG_SHOT_SPEED, LONG_SHOT_SPREAD);
			// Explodes on impact (see Events#eliteImpact).
			arrow.getPersistentData().m_128379_(LONG_SHOT_ARROW, true);
			mob.m_5496_(SoundEvents.f_12382_, 1.0f, 0.6f);
			mob.m_9236_().m_7967_(arrow);
		}
	}

	static final String LONG_SHOT_ARROW = "eternalLongShot";

	/** Elite event hooks: armour, melee abilities, Matrioska split, Long Shot impact, healer aura, size. */
	public static final class Events {
		@SubscribeEvent
		public void eliteHurt(LivingHurtEvent e) {
			if (e.getEntity().m_9236_().f_46443_) return;
			Kind victim = Elites.kind(e.getEntity());
			// The armour factor is applied before the melee effects, so a Berserker's multiplier
			// works on the already-reduced amount.
			if (victim == Kind.FLAK_ARMOR || victim == Kind.BODY_ARMOR)
				e.setAmount((float) (e.getAmount() * Elites.damageFactor(victim, Elites.source(e.getSource()))));
			// Melee abilities apply only to direct hits by an elite mob.
			if (e.getSource().m_7639_() instanceof Mob attacker && e.getSource().m_7640_() == attacker) {
				Kind kind = Elites.kind(attacker);
				// Return is safe here because the armour step above has already run.
				if (kind == null) return;
				switch (kind) {
					// Heals from the amount after the armour factor has been applied.
					case VAMPIRIC -> attacker.m_5634_((float) (e.getAmount() * VAMPIRIC_SHARE));
					case FROSTBITE -> {
						e.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
						e.getEntity().m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 0));
					}
					case BERSERKER -> e.setAmount((float) (e.getAmount() * Elites.berserk(attacker.m_21223_(), attacker.m_21233_())));
					default -> { }
				}
			}
		}

		@SubscribeEvent
		public void eliteDeath(LivingDeathEvent e) {
			if (!(e.getEntity() instanceof Mob mob && mob.m_9236_() instanceof ServerLevel l
					&& Elites.kind(mob) == Kind.MATRIOSKA)) return;
			// The blast happens on every Matrioska death, including the final generation.
			mob.m_9236_().m_254849_(mob, mob.m_20185_(), mob.m_20186_() + 0.5, mob.m_20189_(), MATRIOSKA_BLAST,
					Level.ExplosionInteraction.TNT);
			int generation = mob.getPersistentData().m_128451_(GEN);
			// With MATRIOSKA_SPLITS 2, generations 0 and 1 split and generation 2 only explodes.
			if (generation >= MATRIOSKA_SPLITS) return;
			CampaignData d = CampaignData.get(l.m_7654_().m_129783_());
			// Copies only spawn during a raid in the overworld.
			if (!d.phase.equals("raid") || l != l.m_7654_().m_129783_()) return;
			String role = mob.getPersistentData().m_128461_("eternalRole");
			if (role.isEmpty()) role = "grunt";
			BlockPos here = mob.m_20183_();
			for (int i = 0; i < MATRIOSKA_COPIES; i++) {
				Mob copy = null;
				// Try a few spots around the dead mob until one spawns.
				for (BlockPos at : List.of(here.m_7918_(i == 0 ? -1 : 1, 0, 0), here,
						here.m_7918_(0, 0, i == 0 ? -1 : 1), here.m_7918_(i == 0 ? 1 : -1, 0, 0),
						here.m_7494_())) {
					// Spots are tried in order until one succeeds. The two copies use mirrored
					// offsets so they don't share a first spot.
					if ((copy = ObdeVel.raider(l, d, mob.m_6095_(), role, d.raidType, at)) != null) break;
				}
				if (copy != null) {
					Elites.make(copy, Kind.MATRIOSKA, 1, generation + 1);
					copy.m_6710_(mob.m_5448_());
				}
			}
			RaidTypes.broadcast(l, d);
			d.m_77762_();
		}

		@SubscribeEvent
		public void eliteImpact(ProjectileImpactEvent e) {
			Projectile p = e.getProjectile();
			if (p.m_9236_().f_46443_ || !p.getPersistentData().m_128471_(LONG_SHOT_ARROW)) return;
			Vec3 at = e.getRayTraceResult().m_82450_();
			// The tag is cleared and the arrow discarded so a second impact event can't explode it
			// again.
			p.getPersistentData().m_128473_(LONG_SHOT_ARROW);
			p.m_9236_().m_254849_(p, at.f_82479_, at.f_82480_, at.f_82481_, LONG_SHOT_BLAST, Level.ExplosionInteraction.TNT);
			p.m_146870_();
			// The explosion replaces the arrow's own hit damage.
			e.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
		}

		@SubscribeEvent
		public void eliteTick(LivingEvent.LivingTickEvent e) {
			LivingEntity entity = e.getEntity();
			// Healer pulse once per second.
			if (entity.f_19797_ % 20 == 0 && entity.m_9236_() instanceof ServerLevel l && entity instanceof Mob mob
					&& Elites.kind(mob) == Kind.HEALER)
				Elites.tick(l, mob);
		}

		@SubscribeEvent
		public void eliteJoin(EntityJoinLevelEvent e) {
			if (!e.getLevel().f_46443_ && e.getEntity() instanceof Mob mob) Elites.restore(mob);
		}

		@SubscribeEvent
		public void eliteSize(EntityEvent.Size e) {
			Entity entity = e.getEntity();
			// Size events can fire during construction, before the entity has a level.
			if (entity.m_9236_() == null) return;
			float s = Elites.size(entity);
			if (s == 1.0f) return;
			float eye = e.getNewEyeHeight();
			// Both the size and the eye height are scaled by the same factor so they stay in
			// proportion.
			e.setNewSize(e.getNewSize().m_20388_(s), false);
			e.setNewEyeHeight(eye * s);
		}
	}

	/**
	 * An entity's scale: the client mirror on the client, the saved scale on the server;
	 * 1.0 when unset or not positive.
	 */
	static float size(Entity e) {
		float s;
		if (e.m_9236_() != null && e.m_9236_().f_46443_) {
			Float f = SCALES.get(e.m_19879_());
			s = f == null ? 1f : f;
		} else {
			s = e.getPersistentData().m_128441_(SCALE) ? e.getPersistentData().m_128457_(SCALE) : 1f;
		}
		return s > 0f ? s : 1f;
	}

	/** Client-side scale by entity id. */
	static final Map<Integer, Float> SCALES = new ConcurrentHashMap<>();

	/** Client-side elite code by entity id (see {@link #code}). */
	static final Map<Integer, Integer> KINDS = new ConcurrentHashMap<>();

	/** Packs kind and level into one int: ordinal * 8 + level (1-5). Never 0 for a kind. */
	static int code(Kind kind, int level) {
		// Eight slots per kind leave room for levels 1-5. Example: BADASS level 4 is 0 * 8 + 4 =
		// 4, and HEALER level 1 is 2 * 8 + 1 = 17.
		return kind.ordinal() * 8 + Math.max(1, Math.min(5, level));
	}

	static Kind kindOf(int code) {
		Kind[] all = Kind.values();
		// The shift by 3 undoes the * 8, and the low three bits hold the level.
		int k = code >> 3;
		return k >= 0 && k < all.length ? all[k] : null;
	}

	/** The ring id for a {@link #code}: {@code badass_top} for a Badass of level 4+, else the kind id. */
	static String ring(int code) {
		Kind k = kindOf(code);
		// An unknown code falls back to the plain badass ring.
		if (k == null) return "badass";
		return k == Kind.BADASS && (code & 7) >= 4 ? "badass_top" : k.id;
	}

	/** The label color for a {@link #code}, matching {@link #ring(int)}: red for a Badass of level 4+. */
	static int color(int code) {
		Kind k = kindOf(code);
		if (k == null) return 0xFFFFFF;
		return k == Kind.BADASS && (code & 7) >= 4 ? 0xFF3B30 : k.color;
	}
}
