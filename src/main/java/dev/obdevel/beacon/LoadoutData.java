package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The persistent state of the loadout machines across the server, together with the per-player
 * loadout state. Stored once, in the overworld's data storage.
 */
final class LoadoutData extends SavedData {

	static final String NAME = "eternal_defense_loadout";

	/**
	 * One loadout machine: its locker, the nine shelf coin slots, and the shelf's defined kinds
	 * (one per slot, empty until first insert).
	 */
	final class Machine {
		final UUID id;
		/**
		 * Defaults stand when a saved machine has an unreadable dimension, so a loaded machine
		 * never has a null dimension.
		 */
		ResourceKey<Level> dimension = Level.f_46428_;
		BlockPos anchor = BlockPos.f_121853_;
		Direction facing = Direction.NORTH;
		/** True once the machine block has been placed in the world; the shelf is only valid while placed. */
		boolean placed;
		/** The nine shelf coin slots. A slot with no coin holds {@link ItemStack#f_41583_}. */
		final ItemStack[] coins = new ItemStack[9];
		/**
		 * The kinds defined by the shelf coins, one per coin slot: empty until that slot's first coin
		 * defines the kind, and cleared by {@link #forget}.
		 */
		final ItemStack[] kinds = new ItemStack[9];
		/** The locker's 27 storage slots. */
		final SimpleContainer locker = new SimpleContainer(27);
		/** The shelf coin slots viewed as a {@link Container}, backed directly by {@link #coins}. */
		final Container shelf = new Shelf();

		Machine(UUID id) {
			this.id = id;
			Arrays.fill(coins, ItemStack.f_41583_);
			Arrays.fill(kinds, ItemStack.f_41583_);
			// Any locker change marks this data dirty.
			locker.m_19164_(container -> m_77762_());
		}

		/** True when any shelf slot holds a coin. */
		boolean hasCoins() {
			for (ItemStack s : coins)
				if (!s.m_41619_())
					return true;
			return false;
		}

		/** True when {@code coin} may go in slot {@code i}: it is a loadout coin matching the slot's defined kind, if any. */
		boolean accepts(int i, ItemStack coin) {
			// A slot with no kind passes null, leaving LoadoutRules to judge the coin alone; a
			// coin without a tag is checked as an empty compound, never null.
			return coin.m_150930_(ObdeVel.LOADOUT_COIN.get()) && LoadoutRules.accepts(
					kinds[i].m_41619_() ? null : kinds[i].m_41783_(),
					coin.m_41783_() == null ? new CompoundTag() : coin.m_41783_());
		}

		/** The kind defined for slot {@code i}, or {@link ItemStack#f_41583_} when none is defined. */
		ItemStack kind(int i) {
			return kinds[i];
		}

		/**
		 * Clear slot {@code i}'s kind once its every coin is retrieved, so it may take a different
		 * kind. Returns true when a kind was cleared.
		 */
		boolean forget(int i) {
			// A kind is cleared only when its slot is empty; a slot still holding coins keeps its
			// kind.
			if (coins[i].m_41619_() && !kinds[i].m_41619_()) {
				kinds[i] = ItemStack.f_41583_;
				m_77762_();
				return true;
			}
			return false;
		}

		/** Take one coin from slot {@code i} and mark dirty, or null when the slot is already empty. */
		ItemStack takeOne(int i) {
			if (coins[i].m_41619_())
				return null;
			var taken = coins[i].m_41620_(1);
			if (coins[i].m_41619_())
				coins[i] = ItemStack.f_41583_;
			m_77762_();
			return taken;
		}

		/**
		 * The nine shelf coin slots viewed as a {@link Container}: a slot only accepts loadout coins
		 * matching its defined kind, and the first coin in a slot without a kind defines it.
		 */
		private final class Shelf implements Container {
			@Override public int m_6643_() { return 9; }
			@Override public boolean m_7983_() { return !hasCoins(); }
			@Override public ItemStack m_8020_(int i) { return coins[i]; }

			@Override
			public ItemStack m_7407_(int i, int n) {
				var s = coins[i];
				if (s.m_41619_() || n <= 0)
					return ItemStack.f_41583_;
				var out = s.m_41620_(n);
				// Same as in takeOne: a drained stack is replaced by the shared empty stack.
				if (s.m_41619_())
					coins[i] = ItemStack.f_41583_;
				m_77762_();
				return out;
			}

			@Override
			public ItemStack m_8016_(int i) {
				var s = coins[i];
				// Removing the whole stack leaves the slot's kind in place; only forget clears it.
				coins[i] = ItemStack.f_41583_;
				m_77762_();
				return s;
			}

			@Override
			public void m_6836_(int i, ItemStack s) {
				coins[i] = (s == null) ? ItemStack.f_41583_ : s;
				// A slot that takes a coin but has no defined kind adopts it.
				if (!coins[i].m_41619_() && kinds[i].m_41619_())
					kinds[i] = coins[i].m_255036_(1);
				m_77762_();
			}

			@Override public int m_6893_() { return 16; }

			public boolean m_7013_(int i, ItemStack s) {
				return accepts(i, s); // a loadout coin of the slot's kind
			}

			@Override
			public void m_6596_() {
				// Any slot holding a coin without a defined kind adopts that coin's kind.
				for (int i = 0; i < coins.length; i++)
					if (!coins[i].m_41619_() && kinds[i].m_41619_())
						kinds[i] = coins[i].m_255036_(1);
				m_77762_();
			}

			/**
			 * The shelf is usable only while the machine is placed.
			 */
			public boolean m_6542_(Player player) { return placed; }

			public void m_6211_() {
				// Clearing the coins leaves every defined kind in place, so each slot still
				// accepts only its earlier kind.
				Arrays.fill(coins, ItemStack.f_41583_);
				m_77762_();
			}
		}
	}

	/** Machines keyed by id. */
	private final Map<UUID, Machine> machines = new LinkedHashMap<>();
	/** Per-player active loadout slot and ready time, kept separate from {@link #machines}. */
	final LoadoutPlayers players = new LoadoutPlayers();

	static LoadoutData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				LoadoutData::load, LoadoutData::new, NAME);
	}

	static LoadoutData get(ServerLevel level) {
		return get(level.m_7654_());
	}

	/** The machine with {@code id}, or null when none. */
	Machine machine(UUID id) {
		return id == null ? null : machines.get(id);
	}

	Collection<Machine> all() {
		return Collections.unmodifiableCollection(machines.values());
	}

	/** Register a newly placed machine at {@code anchor} in {@code dimension}, facing {@code facing}. */
	Machine place(ResourceKey<Level> dimension, BlockPos anchor, Direction facing) {
		var m = new Machine(UUID.randomUUID());
		m.dimension = dimension;
		// Keep an immutable copy, so a caller reusing a mutable position cannot move a registered
		// machine.
		m.anchor = anchor.m_7949_();
		m.facing = facing;
		m.placed = true;
		machines.put(m.id, m);
		m_77762_();
		return m;
	}

	void remove(Machine m) {
		machines.remove(m.id);
		m_77762_();
	}

	/** The placed machines in {@code level}, nearest {@code pos} first, ties broken by id. */
	List<Machine> near(ServerLevel level, BlockPos pos) {
		var out = new ArrayList<Machine>();
		for (var m : machines.values())
			if (m.placed && m.dimension == level.m_46472_())
				out.add(m);
		// Ties on distance are broken by id, so machines at equal distance always come out in the
		// same order.
		out.sort(Comparator.<Machine>comparingDouble(m -> m.anchor.m_123331_(pos))
				.thenComparing(m -> m.id));
		return out;
	}

	/** Mark this data dirty. Public so callers outside this class can persist changes. */
	@Override
	public void m_77762_() {
		super.m_77762_();
	}

	public CompoundTag m_7176_(CompoundTag tag) {
		var list = new ListTag();
		for (var m : machines.values()) {
			var t = new CompoundTag();
			t.m_128362_("Id", m.id);
			t.m_128359_("Dimension", m.dimension.m_135782_().toString());
			t.m_128356_("Anchor", m.anchor.m_121878_());
			t.m_128359_("Facing", m.facing.m_7912_());
			t.m_128379_("Placed", m.placed);
			var coins = new ListTag();
			for (int i = 0; i < 9; i++) {
				// A slot is kept if it holds a coin or a defined kind (a kind can outlive its coins).
				if (m.coins[i].m_41619_() && m.kinds[i].m_41619_())
					continue;
				var c = new CompoundTag();
				c.m_128344_("Slot", (byte) i);
				if (!m.coins[i].m_41619_())
					c.m_128365_("Coins", m.coins[i].m_41739_(new CompoundTag()));
				if (!m.kinds[i].m_41619_())
					c.m_128365_("Kind", m.kinds[i].m_41739_(new CompoundTag()));
				coins.add(c);
			}
			t.m_128365_("Shelf", coins);
			var locker = new ListTag();
			for (int i = 0; i < m.locker.m_6643_(); i++)
				if (!m.locker.m_8020_(i).m_41619_()) {
					var c = m.locker.m_8020_(i).m_41739_(new CompoundTag());
					c.m_128344_("Slot", (byte) i);
					locker.add(c);
				}
			t.m_128365_("Locker", locker);
			list.add(t);
		}
		tag.m_128365_("Machines", list);
		tag.m_128365_("Players", players.save());
		return tag;
	}

	static LoadoutData load(CompoundTag tag) {
		var d = new LoadoutData();
		// 10 is the compound tag type; entries of any other type are skipped, as are machines
		// without an Id.
		for (var x : tag.m_128437_("Machines", 10)) {
			var t = (CompoundTag) x;
			if (!t.m_128403_("Id"))
				continue;
			// Built with d as the outer instance, so the machine's dirty marks reach the data
			// being loaded rather than some other instance.
			var m = d.new Machine(t.m_128342_("Id"));
			var dim = ResourceLocation.m_135820_(t.m_128461_("Dimension"));
			if (dim != null)
				m.dimension = ResourceKey.m_135785_(Registries.f_256858_, dim);
			m.anchor = BlockPos.m_122022_(t.m_128454_("Anchor"));
			var f = Direction.m_122402_(t.m_128461_("Facing"));
			// Only horizontal facings are accepted; an unknown or vertical value leaves the
			// default NORTH.
			if (f != null && f.m_122434_().m_122479_())
				m.facing = f;
			m.placed = t.m_128471_("Placed");
			for (var y : t.m_128437_("Shelf", 10)) {
				var c = (CompoundTag) y;
				int i = c.m_128445_("Slot");
				// Slot indexes outside 0..8 are ignored rather than failing the whole load.
				if (i >= 0 && i < 9) {
					if (c.m_128441_("Coins"))
						m.coins[i] = ItemStack.m_41712_(c.m_128469_("Coins"));
					if (c.m_128441_("Kind"))
						m.kinds[i] = ItemStack.m_41712_(c.m_128469_("Kind"));
				}
			}
			for (var y : t.m_128437_("Locker", 10)) {
				var c = (CompoundTag) y;
				int i = c.m_128445_("Slot");
				// Same for the locker: only 0..26 is kept.
				if (i >= 0 && i < 27)
					m.locker.m_6836_(i, ItemStack.m_41712_(c));
			}
			d.machines.put(m.id, m);
		}
		// A missing Players tag reads as an empty compound, which loads no players.
		d.players.load(tag.m_128469_("Players"));
		return d;
	}

	/**
	 * The per-player loadout state, kept apart from the machines: the active loadout slot each
	 * player has picked, and the game time at which that player next becomes ready. Both persist.
	 */
	static final class LoadoutPlayers {
		private final Map<UUID, Integer> active = new HashMap<>();
		private final Map<UUID, Long> ready = new HashMap<>();

		/** The slot a player is loaded from (defaults to slot 0). */
		int active(UUID player) {
			return active.getOrDefault(player, 0);
		}

		void setActive(UUID player, int slot) {
			// Clamp to the nine shelf slots: 12 becomes 8 and -3 becomes 0.
			active.put(player, Math.max(0, Math.min(8, slot)));
		}

		/** The game time at which a player next becomes ready (defaults to 0). */
		long readyAt(UUID player) {
			return ready.getOrDefault(player, 0L);
		}

		void setReadyAt(UUID player, long instant) {
			ready.put(player, instant);
		}

		CompoundTag save() {
			var t = new CompoundTag();
			var list = new ListTag();
			// Union of both keyed maps, sorted by player UUID so the saved order is stable.
			var ids = new TreeSet<UUID>();
			ids.addAll(active.keySet());
			ids.addAll(ready.keySet());
			for (var id : ids) {
				var c = new CompoundTag();
				c.m_128362_("Player", id);
				// A player with only a ready time saves active slot 0, the same value active
				// returns by default, so the save round-trips.
				c.m_128405_("Active", active(id));
				c.m_128356_("Ready", readyAt(id));
				list.add(c);
			}
			t.m_128365_("List", list);
			return t;
		}

		void load(CompoundTag t) {
			// Clear first so loading replaces the state instead of merging with it.
			active.clear();
			ready.clear();
			for (var x : t.m_128437_("List", 10)) {
				var c = (CompoundTag) x;
				if (!c.m_128403_("Player"))
					continue;
				var id = c.m_128342_("Player");
				// Loading goes through setActive, so an out-of-range saved slot is clamped as
				// well.
				setActive(id, c.m_128451_("Active"));
				setReadyAt(id, c.m_128454_("Ready"));
			}
		}
	}
}
