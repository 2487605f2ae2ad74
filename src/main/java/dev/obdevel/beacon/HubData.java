package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/**
 * The saved record of every logistics hub: where each one is placed and the items it
 * stores. Every change marks the data dirty.
 */
final class HubData extends SavedData {
	static final String NAME = "eternal_defense_logistics_hubs";

	/** One hub's record: identity, where its block lives, what it stores. */
	static final class Hub {
		final UUID id;
		/**
		 * The defaults only cover records missing from saved data; place always overwrites them.
		 */
		ResourceKey<Level> dimension = Level.f_46428_;
		BlockPos anchor = BlockPos.f_121853_;
		Direction facing = Direction.NORTH;
		boolean placed;
		final HubStorage storage = new HubStorage();

		/** Working-state cache, refreshed when {@link SupplyRules#recheck} allows. */
		private long checkedAt = Long.MIN_VALUE;
		private boolean working;
		private LazyOptional<IItemHandler> handler = LazyOptional.empty();

		Hub(UUID id) {
			this.id = id;
		}

		/** Whether the hub is placed, in this level's dimension and inside the base zone.
		 *  A hub that is not working exposes nothing. */
		boolean working(ServerLevel level) {
			long now = level.m_46467_();
			// A cached answer can lag the world until recheck allows a refresh, so a hub may
			// briefly keep working after leaving the zone.
			if (SupplyRules.recheck(checkedAt, now)) {
				checkedAt = now;
				boolean was = working;
				working = placed && level.m_46472_() == dimension && inZone(level);
				// Only a working-to-not-working change invalidates, so repeated checks while dark
				// do nothing extra.
				if (was && !working) {
					// going dark sheds every capability: exposure is re-granted only by
					// the next handler() call while once again working
					invalidate();
				}
			}
			return working;
		}

		private boolean inZone(ServerLevel level) {
			if (level.m_46472_() != Level.f_46428_) {
				return false;
			}
			CampaignData data = CampaignData.get(level.m_7654_().m_129783_());
			if (!(data.installed() && data.inside(anchor))) {
				return false;
			}
			// with the beacon unloaded the zone is not checked further
			return !level.m_46805_(data.beacon) || BaseZone.problem(level, anchor) == null;
		}

		LazyOptional<IItemHandler> handler(ServerLevel level) {
			if (!working(level)) {
				return LazyOptional.empty();
			}
			// Reuses one LazyOptional while it stays valid, so holders' invalidation listeners
			// fire together when it is invalidated.
			if (!handler.isPresent()) {
				handler = LazyOptional.of(() -> storage);
			}
			return handler;
		}

		/** Invalidates the item handler this hub exposed. */
		void invalidate() {
			handler.invalidate();
			handler = LazyOptional.empty();
		}

		double distanceSq(BlockPos pos) {
			return anchor.m_123331_(pos);
		}
	}

	private final Map<UUID, Hub> hubs = new LinkedHashMap<>();

	static HubData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(HubData::load, HubData::new, NAME);
	}

	static HubData get(ServerLevel level) {
		return get(level.m_7654_());
	}

	Hub hub(UUID id) {
		return id == null ? null : hubs.get(id);
	}

	Collection<Hub> all() {
		return Collections.unmodifiableCollection(hubs.values());
	}

	/** Places the hub record with the given id, or a new record when that id is unknown
	 *  or already placed. */
	Hub place(UUID id, ResourceKey<Level> dimension, BlockPos anchor, Direction facing) {
		Hub hub = id == null ? null : hubs.get(id);
		// Placing an already placed id makes a fresh record, so two blocks never share one store.
		// The new record starts empty.
		if (hub == null || hub.placed) {
			hub = new Hub(UUID.randomUUID());
			hubs.put(hub.id, hub);
			// Loaded hubs get this hook in load; both paths are needed for storage edits to mark
			// the data dirty.
			hub.storage.onChange = this::m_77762_;
		}
		hub.dimension = dimension;
		hub.anchor = anchor.m_7949_();
		hub.facing = facing;
		hub.placed = true;
		hub.checkedAt = Long.MIN_VALUE;
		m_77762_();
		return hub;
	}

	/** Picking a hub up powers it down; its contents stay, ready for the next placing. */
	void pickUp(Hub hub) {
		hub.placed = false;
		hub.invalidate();
		m_77762_();
	}

	/** Removes the hub record together with its items. */
	void remove(Hub hub) {
		hub.invalidate();
		hubs.remove(hub.id);
		m_77762_();
	}

	/** Working hubs in {@code level}, nearest to {@code pos} first. */
	List<Hub> working(ServerLevel level, BlockPos pos) {
		ArrayList<Hub> out = new ArrayList<>();
		for (Hub h : hubs.values()) {
			if (h.placed && h.dimension == level.m_46472_() && h.working(level)) {
				out.add(h);
			}
		}
		// The id tiebreak gives equidistant hubs a stable order.
		out.sort(Comparator.comparingDouble((Hub h) -> h.distanceSq(pos)).thenComparing(h -> h.id));
		return out;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (Hub h : hubs.values()) {
			CompoundTag t = new CompoundTag();
			t.m_128362_("Id", h.id);
			t.m_128359_("Dimension", h.dimension.m_135782_().toString());
			t.m_128356_("Anchor", h.anchor.m_121878_());
			t.m_128359_("Facing", h.facing.m_7912_());
			t.m_128379_("Placed", h.placed);
			t.m_128365_("Items", h.storage.save());
			list.add(t);
		}
		tag.m_128365_("Hubs", list);
		return tag;
	}

	static HubData load(CompoundTag tag) {
		HubData data = new HubData();
		for (Tag element : tag.m_128437_("Hubs", Tag.TAG_COMPOUND)) {
			CompoundTag entry = (CompoundTag) element;
			// Entries without an id are dropped; the id is the map key.
			if (!entry.m_128403_("Id")) {
				continue;
			}
			Hub hub = new Hub(entry.m_128342_("Id"));
			ResourceLocation dim = ResourceLocation.m_135820_(entry.m_128461_("Dimension"));
			if (dim != null) {
				hub.dimension = ResourceKey.m_135785_(Registries.f_256858_, dim);
			}
			hub.anchor = BlockPos.m_122022_(entry.m_128454_("Anchor"));
			Direction facing = Direction.m_122402_(entry.m_128461_("Facing"));
			// Only horizontal facings are accepted; anything else keeps NORTH.
			if (facing != null && facing.m_122434_().m_122479_()) {
				hub.facing = facing;
			}
			hub.placed = entry.m_128471_("Placed");
			hub.storage.load(entry.m_128437_("Items", Tag.TAG_COMPOUND));
			hub.storage.onChange = data::m_77762_;
			data.hubs.put(hub.id, hub);
		}
		return data;
	}
}
