package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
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
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** The drones' saved data: where the mechanic table is placed and which way it faces, the storage, waiting stacks, the sweeper, recent player deaths, recoveries in progress and parcels. */
final class DroneData extends SavedData {

    /** The save-data name. */
    static final String NAME = "eternal_defense_drones";

    /** Is the mechanic table placed in the world. */
    boolean placed;
    /** And where. */
    BlockPos anchor = BlockPos.f_121853_;
    /** The way the mechanic table faces. */
    Direction facing = Direction.NORTH;
    /** The storage. Saved per slot. */
    final SimpleContainer storage = new SimpleContainer(DroneRules.SLOTS) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            // Any change to a storage slot marks the whole saved data dirty so it gets written
            // out.
            DroneData.this.m_77762_();
        }
    };

    /** Stacks that are waiting. */
    final List<ItemStack> waiting = new ArrayList<>();
    /** Whether the sweeper is owned. */
    boolean sweeperOwned;

    /** And whether it is switched on. */
    boolean sweeperOn;

    /** Where a player died. */
    static final class Death {
        final UUID id;
        ResourceKey<Level> dimension;
        BlockPos pos = BlockPos.f_121853_;
        long at;
        /** Whether it has already been sent for. */
        boolean sent;

        Death(UUID id) {
            this.id = id;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", id);
            // A death with no dimension is saved as the overworld, so loading always yields a
            // dimension.
            tag.m_128359_("Dimension", dimension == null ? "minecraft:overworld" : dimension.m_135782_().toString());
            tag.m_128356_("Pos", pos.m_121878_());
            tag.m_128356_("At", at);
            tag.m_128379_("Sent", sent);
            return tag;
        }

        static Death load(CompoundTag tag) {
            // An entry saved without an id gets a new random one instead of failing to load.
            Death death = new Death(tag.m_128403_("Id") ? tag.m_128342_("Id") : UUID.randomUUID());
            death.dimension = dimension(tag.m_128461_("Dimension"));
            death.pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
            death.at = tag.m_128454_("At");
            death.sent = tag.m_128471_("Sent");
            return death;
        }
    }

    /** Recent deaths, per player. */
    final Map<UUID, List<Death>> deaths = new HashMap<>();

    /** A recovery run in progress for one player. */
    static final class Recovery {
        UUID player;
        /** Who it was, for the messages. */
        String name = "";
        /** When it started. */
        long start;
        /** Where it is. */
        String stage = "out";
        /** When it last moved on to a new stage. */
        long stageAt;
        /** The death spots it is sent to. */
        final List<Spot> spots = new ArrayList<>();
        /** What it has picked up so far. */
        final List<ItemStack> items = new ArrayList<>();

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Player", player);
            tag.m_128359_("Name", name);
            tag.m_128356_("Start", start);
            tag.m_128359_("Stage", stage);
            tag.m_128356_("StageAt", stageAt);
            ListTag list = new ListTag();
            for (Spot spot : spots) {
                list.add(spot.save());
            }
            tag.m_128365_("Spots", list);
            tag.m_128365_("Items", stacks(items));
            return tag;
        }

        static Recovery load(CompoundTag tag) {
            Recovery recovery = new Recovery();
            // A recovery saved without a player gets the all-zero id, which no online player
            // matches in running().
            recovery.player = tag.m_128403_("Player") ? tag.m_128342_("Player") : new UUID(0, 0);
            recovery.name = tag.m_128461_("Name");
            recovery.start = tag.m_128454_("Start");
            recovery.stage = tag.m_128461_("Stage");
            recovery.stageAt = tag.m_128454_("StageAt");
            for (Tag spot : tag.m_128437_("Spots", 10)) {
                recovery.spots.add(Spot.load((CompoundTag) spot));
            }
            recovery.items.addAll(stacks(tag.m_128437_("Items", 10)));
            return recovery;
        }
    }

    /** One death spot in a recovery. */
    static final class Spot {
        UUID death;
        ResourceKey<Level> dimension = Level.f_46428_;
        BlockPos pos = BlockPos.f_121853_;
        /** When the player died there. */
        long diedAt;
        /** Where in the collection it stands. */
        int state;
        /** When it is collected, or -1. */
        long collectAt = -1;
        static final int WAIT = 0, COLLECTING = 1, DONE = 2, LOST = 3;

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Death", death);
            tag.m_128359_("Dimension", dimension.m_135782_().toString());
            tag.m_128356_("Pos", pos.m_121878_());
            tag.m_128356_("DiedAt", diedAt);
            tag.m_128405_("State", state);
            tag.m_128356_("CollectAt", collectAt);
            return tag;
        }

        static Spot load(CompoundTag tag) {
            Spot spot = new Spot();
            spot.death = tag.m_128403_("Death") ? tag.m_128342_("Death") : new UUID(0, 0);
            spot.dimension = dimension(tag.m_128461_("Dimension"));
            spot.pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
            spot.diedAt = tag.m_128454_("DiedAt");
            spot.state = tag.m_128451_("State");
            spot.collectAt = tag.m_128454_("CollectAt");
            return spot;
        }
    }

    /** The recovery runs in progress. */
    final List<Recovery> recoveries = new ArrayList<>();

    /** A delivery parcel. */
    static final class Parcel {
        /** Who sent it, if anyone. */
        UUID sender;
        String name = "";
        /** Whether it comes down from the sky rather than through a portal. */
        boolean sky;
        /** When it started coming down. */
        long downAt;
        /** Used in working out how long it takes to come down. */
        int clear;
        /** Whether it has been shown. */
        boolean shown;
        final List<ItemStack> items = new ArrayList<>();

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            if (sender != null) {
                tag.m_128362_("Sender", sender);
            }
            tag.m_128359_("Name", name);
            tag.m_128379_("Sky", sky);
            tag.m_128356_("DownAt", downAt);
            tag.m_128405_("Clear", clear);
            tag.m_128379_("Shown", shown);
            tag.m_128365_("Items", stacks(items));
            return tag;
        }

        static Parcel load(CompoundTag tag) {
            Parcel parcel = new Parcel();
            parcel.sender = tag.m_128403_("Sender") ? tag.m_128342_("Sender") : null;
            parcel.name = tag.m_128461_("Name");
            parcel.sky = tag.m_128471_("Sky");
            parcel.downAt = tag.m_128454_("DownAt");
            parcel.clear = tag.m_128451_("Clear");
            parcel.shown = tag.m_128471_("Shown");
            parcel.items.addAll(stacks(tag.m_128437_("Items", 10)));
            return parcel;
        }

        /** When it has come all the way down. */
        long landAt() {
            // The fall time depends on whether the parcel comes from the sky or through a portal
            // and on clear; it lands 12 ticks before that time runs out.
            return downAt + DroneRules.ticks(sky ? DroneRules.Kind.PACKAGE_DOWN_SKY
                    : DroneRules.Kind.PACKAGE_DOWN_PORTAL, clear) - DroneRules.LAND_PAUSE;
        }
    }

    /** The parcels. */
    final List<Parcel> parcels = new ArrayList<>();

    /** The drone data, kept in the overworld's data storage.
     *
     * @param server the server
     * @return the data
     */
    static DroneData get(MinecraftServer server) {
        // Kept in the overworld's storage so every dimension reads and writes the same single
        // copy.
        return server.m_129783_().m_8895_().m_164861_(DroneData::load, DroneData::new, NAME);
    }

    static DroneData get(ServerLevel level) {
        return get(level.m_7654_());
    }

    /** The deaths a player can still have recovered. */
    List<Death> recent(UUID player, long now) {
        return recent(deaths, player, now);
    }

    /** The unsent, still recoverable deaths. Expired ones are left in the list. */
    static List<Death> recent(Map<UUID, List<Death>> deaths, UUID player, long now) {
        List<Death> list = deaths.get(player);
        if (list == null) {
            // A player with no recorded deaths gets an immutable empty list, which callers must
            // not add to.
            return List.of();
        }
        ArrayList<Death> out = new ArrayList<>();
        for (Death death : list) {
            if (!death.sent && DroneRules.recoverable(death.at, now)) {
                out.add(death);
            }
        }
        // Newest first.
        out.sort(Comparator.comparingLong((Death d) -> d.at).reversed());
        return out;
    }

    /** Record a player's death. */
    void died(UUID player, ResourceKey<Level> dimension, BlockPos pos, long now) {
        died(deaths, player, dimension, pos, now);
        m_77762_();
    }

    static void died(Map<UUID, List<Death>> deaths, UUID player, ResourceKey<Level> dimension, BlockPos pos, long now) {
        List<Death> list = deaths.computeIfAbsent(player, k -> new ArrayList<>());
        // Expired deaths for this player are only cleared when they die again; recent() filters
        // them out on read but leaves them in the list.
        list.removeIf(d -> !DroneRules.recoverable(d.at, now));
        Death death = new Death(UUID.randomUUID());
        death.dimension = dimension;
        death.pos = pos.m_7949_();
        death.at = now;
        list.add(death);
        // Keep at most six, dropping the oldest.
        while (list.size() > DroneRules.MAX_DEATHS) {
            list.remove(0);
        }
    }

    /** The player's recovery in progress, if there is one. */
    Recovery running(UUID player) {
        for (Recovery recovery : recoveries) {
            if (recovery.player.equals(player)) {
                return recovery;
            }
        }
        return null;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Placed", placed);
        tag.m_128356_("Anchor", anchor.m_121878_());
        tag.m_128359_("Facing", facing.m_7912_());
        ListTag items = new ListTag();
        for (int i = 0; i < storage.m_6643_(); i++) {
            ItemStack stack = storage.m_8020_(i);
            if (!stack.m_41619_()) {
                // Only filled slots are saved, each with its index, so load() can put stacks back
                // in the same slots.
                CompoundTag slot = stack.m_41739_(new CompoundTag());
                slot.m_128405_("Slot", i);
                items.add(slot);
            }
        }
        tag.m_128365_("Storage", items);
        tag.m_128365_("Waiting", stacks(waiting));
        tag.m_128379_("SweeperOwned", sweeperOwned);
        tag.m_128379_("SweeperOn", sweeperOn);
        ListTag dead = new ListTag();
        for (Map.Entry<UUID, List<Death>> entry : deaths.entrySet()) {
            CompoundTag u = new CompoundTag();
            u.m_128362_("Player", entry.getKey());
            ListTag list = new ListTag();
            for (Death death : entry.getValue()) {
                list.add(death.save());
            }
            u.m_128365_("Deaths", list);
            dead.add(u);
        }
        tag.m_128365_("Deaths", dead);
        ListTag runs = new ListTag();
        for (Recovery recovery : recoveries) {
            runs.add(recovery.save());
        }
        tag.m_128365_("Recoveries", runs);
        ListTag ps = new ListTag();
        for (Parcel parcel : parcels) {
            ps.add(parcel.save());
        }
        tag.m_128365_("Parcels", ps);
        return tag;
    }

    static DroneData load(CompoundTag tag) {
        DroneData data = new DroneData();
        data.placed = tag.m_128471_("Placed");
        data.anchor = BlockPos.m_122022_(tag.m_128454_("Anchor"));
        // Only a horizontal facing is taken; anything else keeps the default.
        Direction facing = Direction.m_122402_(tag.m_128461_("Facing"));
        if (facing != null && facing.m_122434_().m_122479_()) {
            data.facing = facing;
        }
        for (Tag x : tag.m_128437_("Storage", 10)) {
            CompoundTag slot = (CompoundTag) x;
            int i = slot.m_128451_("Slot");
            // Slot indexes outside the 108-slot storage are skipped instead of throwing.
            if (i >= 0 && i < data.storage.m_6643_()) {
                data.storage.m_6836_(i, ItemStack.m_41712_(slot));
            }
        }
        data.waiting.addAll(stacks(tag.m_128437_("Waiting", 10)));
        data.sweeperOwned = tag.m_128471_("SweeperOwned");
        data.sweeperOn = tag.m_128471_("SweeperOn");
        for (Tag x : tag.m_128437_("Deaths", 10)) {
            CompoundTag u = (CompoundTag) x;
            // Entries without a player id are dropped, because the map is keyed by that id.
            if (!u.m_128403_("Player")) {
                continue;
            }
            ArrayList<Death> list = new ArrayList<>();
            for (Tag y : u.m_128437_("Deaths", 10)) {
                list.add(Death.load((CompoundTag) y));
            }
            data.deaths.put(u.m_128342_("Player"), list);
        }
        for (Tag x : tag.m_128437_("Recoveries", 10)) {
            data.recoveries.add(Recovery.load((CompoundTag) x));
        }
        for (Tag x : tag.m_128437_("Parcels", 10)) {
            data.parcels.add(Parcel.load((CompoundTag) x));
        }
        return data;
    }

    /** A list of stacks as nbt — empty stacks are left out. */
    static ListTag stacks(List<ItemStack> list) {
        ListTag tags = new ListTag();
        for (ItemStack stack : list) {
            if (!stack.m_41619_()) {
                tags.add(stack.m_41739_(new CompoundTag()));
            }
        }
        return tags;
    }

    /**
     * Empty stacks read from the list are dropped, matching the writer, so loaded lists never hold
     * empty stacks.
     */
    static List<ItemStack> stacks(ListTag list) {
        ArrayList<ItemStack> out = new ArrayList<>();
        for (Tag x : list) {
            ItemStack stack = ItemStack.m_41712_((CompoundTag) x);
            if (!stack.m_41619_()) {
                out.add(stack);
            }
        }
        return out;
    }

    static ResourceKey<Level> dimension(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // An id that does not parse falls back to the overworld.
        return rl == null ? Level.f_46428_ : ResourceKey.m_135785_(Registries.f_256858_, rl);
    }
}
