package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The raid types: an ordinary raid ("normal") or one of the special raids, which change who comes
 * and how many; plus the client's mirror of which mobs are raiders, sent by {@link #broadcast}.
 */
final class RaidTypes {

    private RaidTypes() {}

    /** The special raid types, in the order they are offered. */
    static final List<String> SPECIAL = List.of("air", "siege", "swarm");

    /** Client side: entity ids of the running raid's raiders, as last broadcast. */
    static final Set<Integer> RAIDERS = ConcurrentHashMap.newKeySet();

    /** Client side: entity ids of the raiders that came down under a chute. */
    static final Set<Integer> CHUTED = ConcurrentHashMap.newKeySet();

    /** Persistent tag of a raider that glides in rather than walks. */
    static final String GLIDER = "eternalGlider";

    /** Persistent tag of a raider that came under a chute. */
    static final String CHUTE = "eternalChute";

    /** Whether {@code type} is one of the special raids; "normal" and unknown ids are not. */
    static boolean special(String type) {
        // Null counts as not special, so name() falls back to the ordinary raid.
        return type != null && SPECIAL.contains(type);
    }

    /** The raid type's display name; anything that is not a special raid is the ordinary raid. */
    static Component name(String type) {
        return Component.m_237115_("gui.eternal_defense.raid.special." + (special(type) ? type : "normal"));
    }

    /** A raider that glides down to the base: tagged so by the raid that spawned it. */
    static boolean glider(Mob mob) {
        return mob.getPersistentData().m_128471_(GLIDER);
    }

    /** A raider that flies: an infected flyer or a ghast. Such mobs never dig, bridge or climb. */
    static boolean flyer(Mob mob) {
        // && binds tighter than ||, so a ghast is a flyer whatever else holds.
        return mob instanceof InfectedMob infected && infected.kind().flies || mob instanceof Ghast;
    }

    /**
     * Raiders a wave of this type brings, from the ordinary count: a swarm brings half as many
     * again, a siege three quarters (its heavies make up for it), an air raid the same. At least one.
     */
    static int count(String type, int ordinary) {
        // The type must not be null, because a switch on a null string throws.
        int n = switch (type) {
            // Example with an ordinary count of 5: a swarm brings ceil(7.5) = 8 and a siege brings
            // ceil(3.75) = 4.
            case "swarm" -> (int) Math.ceil(ordinary * 1.5);
            case "siege" -> (int) Math.ceil(ordinary * 0.75);
            default -> ordinary;
        };
        // Even an ordinary count of 0 or below yields one raider.
        return Math.max(1, n);
    }

    /** Raiders alive at once for this type, from the ordinary cap: a swarm half as many again. */
    static int concurrent(String type, int ordinary) {
        // There is no floor of one here: an ordinary cap of 0 stays 0, and 4 becomes 6.
        return "swarm".equals(type) ? (int) Math.ceil(ordinary * 1.5) : ordinary;
    }

    /** Extra Ardent Energy a won special raid pays: two, and one more a raid level. */
    static int bonusEnergy(int level) {
        // A negative level counts as 0, and level 3 pays 5.
        return 2 + Math.max(0, level);
    }

    /**
     * Sends every player in the level which mobs are raiders, which came under a chute, and the
     * elite code and size of each elite (raid elites and loose ones), so their marks can be drawn.
     */
    static void broadcast(ServerLevel l, CampaignData d) {
        ArrayList<Integer> raiders = new ArrayList<>(), chuted = new ArrayList<>();
        ArrayList<Integer> elites = new ArrayList<>(), codes = new ArrayList<>();
        ArrayList<Float> scales = new ArrayList<>();
        // Raid raiders are walked first, then loose elites.
        ArrayList<UUID> ids = new ArrayList<>(d.raiders);
        ids.addAll(Elites.LOOSE);
        for (UUID id : ids) {
            Entity e = l.m_8791_(id);
            // Unloaded and dead mobs are left out; loose elites come once even if also raiders.
            if (e == null || !e.m_6084_() || elites.contains(e.m_19879_())) continue;
            // A loose elite that is not in the raid's list is sent as an elite only, never as a
            // raider.
            if (d.raiders.contains(id) && !raiders.contains(e.m_19879_())) {
                raiders.add(e.m_19879_());
                if (e.getPersistentData().m_128471_(CHUTE)) chuted.add(e.m_19879_());
            }
            Elites.Kind kind = Elites.kind(e);
            if (kind != null) {
                // The id, code and size are added together so the three lists stay aligned by
                // index, which the client's handler pairs on.
                elites.add(e.m_19879_());
                codes.add(Elites.code(kind, e.getPersistentData().m_128451_(Elites.LEVEL)));
                scales.add(Elites.size(e));
            }
        }
        // One message is built and sent to the players of this level only.
        Marks marks = new Marks(ints(raiders), ints(chuted), ints(elites), ints(codes), floats(scales));
        for (ServerPlayer p : l.m_6907_()) {
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), marks);
        }
    }

    private static int[] ints(List<Integer> list) {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    private static float[] floats(List<Float> list) {
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    /**
     * The raid marks for the client: raider and chuted entity ids, and per elite its id, code and
     * size. Each message replaces the client's whole mirror.
     */
    record Marks(int[] raiders, int[] chuted, int[] elites, int[] codes, float[] scales) {
        /**
         * The field order here must match decode exactly.
         */
        void encode(FriendlyByteBuf buf) {
            buf.m_130089_(raiders);
            buf.m_130089_(chuted);
            buf.m_130089_(elites);
            buf.m_130089_(codes);
            // The sizes go as a count and then raw floats; decode reads no more than one per
            // elite.
            buf.m_130130_(scales.length);
            for (float s : scales) buf.writeFloat(s);
        }

        /** Reads the fields in the order {@link #encode} writes them. */
        static Marks decode(FriendlyByteBuf buf) {
            int[] raiders = buf.m_130100_();
            int[] chuted = buf.m_130100_();
            int[] elites = buf.m_130100_();
            int[] codes = buf.m_130100_();
            // At most one size per elite is read, so a long length prefix cannot force a large array.
            float[] scales = new float[Math.min(elites.length, buf.m_130242_())];
            for (int i = 0; i < scales.length; i++) scales[i] = buf.readFloat();
            return new Marks(raiders, chuted, elites, codes, scales);
        }

        /** On the client's main thread, replaces the raider, chute, elite and size mirrors. */
        static void handle(Marks m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // Ids missing from this message drop out of the mirrors; nothing is kept from
                // earlier messages.
                RAIDERS.clear();
                for (int id : m.raiders) RAIDERS.add(id);
                CHUTED.clear();
                for (int id : m.chuted) CHUTED.add(id);
                Elites.KINDS.clear();
                Elites.SCALES.clear();
                for (int i = 0; i < m.elites.length; i++) {
                    // If the codes or sizes are shorter than the elite list, the extra elites get
                    // no entry rather than failing.
                    if (i < m.codes.length) Elites.KINDS.put(m.elites[i], m.codes[i]);
                    if (i < m.scales.length) Elites.SCALES.put(m.elites[i], m.scales[i]);
                }
            });
            // The packet is marked handled at once; the mirror update runs later on the main
            // thread.
            ctx.get().setPacketHandled(true);
        }
    }
}
