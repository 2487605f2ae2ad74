package dev.obdevel.beacon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Each player's support base, saved with the overworld: where their support platform and support
 * cannon stand, the cannon's upgrade levels and the fire type their fire flares call.
 */
final class SupportData extends SavedData {
    /** The name the data is saved under. */
    static final String NAME = "eternal_defense_support";

    /** Every player's base, by player id. */
    final Map<UUID, Base> bases = new LinkedHashMap<>();

    /** One player's support base. */
    static final class Base {
        /** The support platform that return flares bring the player back to, or null. */
        BlockPos platform;
        /** The support cannon that fire flares call on, or null. */
        BlockPos cannon;
        /** The cannon's upgrade levels, indexed by {@link CannonUpgrades.Upgrade} ordinal. */
        int[] up = new int[CannonUpgrades.Upgrade.values().length];
        /** The chosen fire type, as a {@link CannonUpgrades.FireType} ordinal. */
        int fire;

        /** The chosen fire type. */
        CannonUpgrades.FireType fireType() {
            return CannonUpgrades.FireType.of(fire);
        }

        /** The base as saved: positions as longs, the levels and the fire type. */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            // A missing key is what load reads back as null, so an unset platform or cannon is
            // left out rather than written.
            if (platform != null) t.m_128356_("Platform", platform.m_121878_());
            if (cannon != null) t.m_128356_("Cannon", cannon.m_121878_());
            t.m_128385_("Up", up);
            t.m_128405_("Fire", fire);
            return t;
        }

        /** The base {@link #save} wrote. */
        static Base load(CompoundTag t) {
            Base b = new Base();
            b.platform = t.m_128441_("Platform") ? BlockPos.m_122022_(t.m_128454_("Platform")) : null;
            b.cannon = t.m_128441_("Cannon") ? BlockPos.m_122022_(t.m_128454_("Cannon")) : null;
            // Only the first min(saved, current) levels are copied. Any extra saved entries are
            // dropped, and any missing ones stay 0.
            int[] saved = t.m_128465_("Up");
            // Levels saved before an upgrade was added keep their places; the new ones start at 0.
            System.arraycopy(saved, 0, b.up, 0, Math.min(saved.length, b.up.length));
            b.fire = t.m_128451_("Fire");
            return b;
        }
    }

    /** The support data of the world {@code level} belongs to, kept with the overworld. */
    static SupportData get(ServerLevel level) {
        // Whichever world is passed, the data comes from the overworld's storage, so every
        // dimension shares one instance. It is read with load when saved, or made new when not.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(SupportData::load, SupportData::new, NAME);
    }

    /** The player's base, or null when they have none yet. */
    Base of(UUID player) {
        return bases.get(player);
    }

    /** The player's base, made empty when they have none yet. */
    Base ensure(UUID player) {
        // The new empty base is stored in the map, so the caller can fill it in place.
        return bases.computeIfAbsent(player, id -> new Base());
    }

    /** The base whose platform stands at {@code pos}, or null. */
    Base byPlatform(BlockPos pos) {
        // A base with no platform never matches, since pos.equals(null) is false. If two bases
        // share a position, the first one added wins.
        for (Base b : bases.values()) if (pos.equals(b.platform)) return b;
        return null;
    }

    /** The base whose cannon stands at {@code pos}, or null. */
    Base byCannon(BlockPos pos) {
        for (Base b : bases.values()) if (pos.equals(b.cannon)) return b;
        return null;
    }

    /** Every base, each with its player id. */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Base> e : bases.entrySet()) {
            CompoundTag t = e.getValue().save();
            // The player id goes into the base's own tag, so Base.save must never write a "Player"
            // key.
            t.m_128362_("Player", e.getKey());
            list.add(t);
        }
        tag.m_128365_("Bases", list);
        return tag;
    }

    /** The data {@link #m_7176_} wrote. */
    static SupportData load(CompoundTag tag) {
        SupportData data = new SupportData();
        // 10 is the compound tag type, so only compound entries are read.
        ListTag list = tag.m_128437_("Bases", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // An entry without a player cannot be anyone's base and is dropped.
            if (t.m_128403_("Player")) data.bases.put(t.m_128342_("Player"), Base.load(t));
        }
        return data;
    }
}
