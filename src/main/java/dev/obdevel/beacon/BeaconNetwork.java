package dev.obdevel.beacon;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one message channel and the messages that ride it: the menu-button press, the
 * panel opener and the campaign sync defined here, and the messages the other classes define
 * with their own encode, decode and handle.
 */
final class BeaconNetwork {

    private BeaconNetwork() {}

    /** The channel's protocol version; client and server accept only the same one. */
    static final String PROTOCOL = "1";

    /** The channel every message of the mod is sent on. */
    static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("eternal_defense", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Registers every message on {@link #CHANNEL}, each under its own index in this order; the
     * mod's start calls it once. Both sides register the same list, so the indices match.
     */
    static void init() {
        // Indices are handed out by position, from 0: inserting a message ahead of others shifts
        // every later index, so new messages go at the end.
        int id = 0;
        // Messages defined here.
        CHANNEL.registerMessage(id++, MenuButton.class, MenuButton::encode, MenuButton::decode, MenuButton::handle);
        CHANNEL.registerMessage(id++, Open.class, Open::encode, Open::decode, Open::handle);
        CHANNEL.registerMessage(id++, Sync.class, Sync::encode, Sync::decode, Sync::handle);
        CHANNEL.registerMessage(id++, PanelAction.class, PanelAction::encode, PanelAction::decode, PanelAction::handle);
        // The screen refresh and the confirmation prompts.
        CHANNEL.registerMessage(id++, Hunts.TableState.class, Hunts.TableState::encode, Hunts.TableState::decode,
                Hunts.TableState::handle);
        CHANNEL.registerMessage(id++, BeaconActions.Prompt.class, BeaconActions.Prompt::encode,
                BeaconActions.Prompt::decode, BeaconActions.Prompt::handle);
        CHANNEL.registerMessage(id++, BeaconActions.Answer.class, BeaconActions.Answer::encode,
                BeaconActions.Answer::decode, BeaconActions.Answer::handle);
        // The messages of the other classes.
        CHANNEL.registerMessage(id++, DronePacks.OpenWorn.class, DronePacks.OpenWorn::encode,
                DronePacks.OpenWorn::decode, DronePacks.OpenWorn::handle);
        CHANNEL.registerMessage(id++, DronePacks.ArmThrow.class, DronePacks.ArmThrow::encode,
                DronePacks.ArmThrow::decode, DronePacks.ArmThrow::handle);
        CHANNEL.registerMessage(id++, DrinkStationMenu.View.class, DrinkStationMenu.View::encode,
                DrinkStationMenu.View::decode, DrinkStationMenu.View::handle);
        CHANNEL.registerMessage(id++, FobOutline.Sync.class, FobOutline.Sync::encode, FobOutline.Sync::decode,
                FobOutline.Sync::handle);
        CHANNEL.registerMessage(id++, Fx.Message.class, Fx.Message::encode, Fx.Message::decode, Fx.Message::handle);
        CHANNEL.registerMessage(id++, SupplyCatapult.View.class, SupplyCatapult.View::encode,
                SupplyCatapult.View::decode, SupplyCatapult.View::handle);
        CHANNEL.registerMessage(id++, RaidTypes.Marks.class, RaidTypes.Marks::encode, RaidTypes.Marks::decode,
                RaidTypes.Marks::handle);
        CHANNEL.registerMessage(id++, WeaponPlatform.Interact.class, WeaponPlatform.Interact::encode,
                WeaponPlatform.Interact::decode, WeaponPlatform.Interact::handle);
        CHANNEL.registerMessage(id++, PlatformMenu.Search.class, PlatformMenu.Search::encode,
                PlatformMenu.Search::decode, PlatformMenu.Search::handle);
        CHANNEL.registerMessage(id++, SupportHud.Sync.class, SupportHud.Sync::encode, SupportHud.Sync::decode,
                SupportHud.Sync::handle);
    }

    // ---- menu buttons -----------------------------------------------------------------------

    /**
     * Client: presses button {@code id} of the open menu {@code menu} on the server. Unlike the
     * vanilla button packet, which carries a byte, the id is a full int, so the large ids some
     * menus pack (sell buttons, fob and slot numbers) arrive whole.
     */
    static void menuButton(int menu, int id) {
        CHANNEL.sendToServer(new MenuButton(menu, id));
    }

    /** Client to server: button {@code id} of the menu with container id {@code menu}. */
    record MenuButton(int menu, int id) {
        /** Writes the container id and the button id as varints. */
        static void encode(MenuButton m, FriendlyByteBuf buf) {
            // Varints keep small container and button ids to a byte or two while large packed ids
            // still fit.
            buf.m_130130_(m.menu);
            buf.m_130130_(m.id);
        }

        /** Reads what {@link #encode} wrote, in the same order. */
        static MenuButton decode(FriendlyByteBuf buf) {
            // Java evaluates the arguments left to right, so the first read is the container id,
            // as written.
            return new MenuButton(buf.m_130242_(), buf.m_130242_());
        }

        /**
         * On the server's main thread: the press reaches the sender's open menu only when it is
         * still the menu the button belongs to and the player may still use it; a menu that
         * accepts the press sends its changes back.
         */
        static void handle(MenuButton m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // Packets arrive off the main thread; the press touches the menu only inside the
            // queued work.
            c.enqueueWork(() -> {
                // The sender is null unless the message came from a player on the server.
                ServerPlayer p = c.getSender();
                // Spectators press nothing, as with the vanilla button packet.
                if (p == null || p.m_5833_()) return;
                AbstractContainerMenu menu = p.f_36096_;
                // A press for a menu that has closed or been replaced since is dropped.
                if (menu.f_38840_ != m.menu || !menu.m_6875_(p)) return;
                // The changes go out only when the menu accepts the id; a refused id sends nothing
                // back.
                if (menu.m_6366_(p, m.id)) menu.m_38946_();
            });
            // Marked handled at once: the work itself runs later on the main thread.
            c.setPacketHandled(true);
        }
    }

    // ---- panels -----------------------------------------------------------------------------

    /**
     * Server: opens the client-side panel {@code screen} ("menu" for the beacon's panel, "guide"
     * for the how-to, "afteraction" for the raid reports) for the player, with {@code arg} for the
     * panel to read (empty for none). The campaign state goes first, so the panel opens on fresh
     * numbers wherever the player stands.
     */
    static void open(ServerPlayer p, String screen, String arg) {
        // Same channel, same player: the state arrives before the opener, so the panel never opens
        // on old numbers. CampaignData.get goes to the overworld, so the player's own level does
        // not matter.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Sync(state(p.f_8924_, CampaignData.get(p.m_284548_()))));
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Open(screen, arg));
    }

    /** Server to client: open the named panel. */
    record Open(String screen, String arg) {
        /** Writes the panel name and its argument. */
        static void encode(Open m, FriendlyByteBuf buf) {
            buf.m_130070_(m.screen);
            buf.m_130070_(m.arg);
        }

        /** Reads what {@link #encode} wrote, in the same order. */
        static Open decode(FriendlyByteBuf buf) {
            // Read in the order written: panel name, then argument.
            return new Open(buf.m_130277_(), buf.m_130277_());
        }

        /** On the client's main thread, the client opens the panel; a server runs nothing. */
        static void handle(Open m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> BeaconClient.open(m.screen, m.arg)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Client to server: a press on the beacon's panel. "collect" opens the reward box
     * ({@link RewardCache#claim}); anything else is a modifier id or "special:&lt;type&gt;" for
     * {@link RaidModifiers#toggle}.
     */
    record PanelAction(String action) {
        /** Writes the action. */
        static void encode(PanelAction m, FriendlyByteBuf buf) {
            buf.m_130070_(m.action);
        }

        /** Reads what {@link #encode} wrote. */
        static PanelAction decode(FriendlyByteBuf buf) {
            return new PanelAction(buf.m_130277_());
        }

        /**
         * On the server's main thread: runs the action for the sender and tells them its answer;
         * the players near the beacon get the campaign state again, so their panels show a choice.
         */
        static void handle(PanelAction m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                if (p == null) return;
                // The campaign is the overworld's whatever level the sender stands in, and only
                // players near the beacon there get the new state.
                ServerLevel l = p.f_8924_.m_129783_();
                CampaignData d = CampaignData.get(l);
                p.m_213846_(Component.m_237113_(m.action.equals("collect") ? RewardCache.claim(p, d)
                        : RaidModifiers.toggle(p, m.action)));
                syncNearby(l, d);
            });
            c.setPacketHandled(true);
        }
    }

    // ---- campaign state ---------------------------------------------------------------------

    /**
     * Sends the campaign's state ({@link #state}) to every player in {@code l} who is near the
     * beacon, so their panels and the zone preview show it at once.
     */
    static void syncNearby(ServerLevel l, CampaignData d) {
        // The state is built once and shared: every receiver gets the same snapshot.
        Sync sync = new Sync(state(l.m_7654_(), d));
        for (ServerPlayer p : l.m_6907_()) {
            // A player away from the beacon gets no update here; its panel gets fresh state on the
            // next open.
            if (ObdeVel.near(p, d)) CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), sync);
        }
    }

    /**
     * The campaign as the client shows it: whether a beacon is planted and where, the phase and
     * the ticks until the next raid, the raid level ({@link #prospectiveTier}) with its waves,
     * the running wave, the beacon's health, the raid types and modifiers, the counters, the
     * zone's size ("radius", "below", "above") and the filed after-action reports ("reports",
     * newest first).
     */
    static CompoundTag state(MinecraftServer server, CampaignData d) {
        CompoundTag n = new CompoundTag();
        n.m_128379_("installed", d.installed());
        // The position goes as one packed long, and only while a beacon is planted.
        if (d.installed()) n.m_128356_("beacon", d.beacon.m_121878_());
        boolean raid = d.phase.equals("raid");
        n.m_128359_("phase", d.phase);
        n.m_128356_("untilRaid", TacticalRules.untilRaid(d.rewardTier, d.preparationTicks, d.respiteTicks));
        // Worked out once so the tier and its wave count below always agree.
        int tier = prospectiveTier(server, d);
        n.m_128405_("tier", tier);
        n.m_128405_("waves", Rules.waves(tier));
        n.m_128405_("wave", d.wave);
        n.m_128405_("health", d.health);
        n.m_128405_("maxHealth", d.maximumHealth());
        n.m_128359_("raidType", d.raidType);
        n.m_128359_("nextRaidType", d.nextRaidType);
        n.m_128379_("hard", d.hardRaid);
        // Between raids the panel lists the modifiers chosen for the next raid; during one, those
        // in force.
        ListTag mods = new ListTag();
        for (String m : raid ? d.activeMods : d.chosenMods) mods.add(StringTag.m_129297_(m));
        n.m_128365_("mods", mods);
        n.m_128379_("introCompleted", d.introCompleted);
        n.m_128405_("victories", d.victories);
        n.m_128405_("score", d.score);
        n.m_128405_("radius", d.radius());
        n.m_128405_("below", d.below());
        n.m_128405_("above", d.above());
        ListTag reports = new ListTag();
        for (CompoundTag r : d.reports) reports.add(r.m_6426_());
        n.m_128365_("reports", reports);
        return n;
    }

    /** Server to client: the campaign state of {@link #state}. */
    record Sync(CompoundTag state) {
        /** Writes the state tag. */
        static void encode(Sync m, FriendlyByteBuf buf) {
            buf.m_130079_(m.state);
        }

        /** Reads the state tag; a missing tag reads as an empty one. */
        static Sync decode(FriendlyByteBuf buf) {
            CompoundTag n = buf.m_130260_();
            // The reader may give null for a missing tag; the client handler always gets a tag.
            return new Sync(n == null ? new CompoundTag() : n);
        }

        /** On the client's main thread, the client keeps the state; a server runs nothing. */
        static void handle(Sync m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> BeaconClient.sync(m.state)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * The level of the running raid, or between raids the level the next raid would have if it
     * started now: the introductory raid is level 0; after it, the campaign's building tier (from
     * its score) plus the server's factory tier.
     */
    static int prospectiveTier(MinecraftServer server, CampaignData d) {
        // During a raid the tier fixed at its start wins, so score gained mid-raid does not change
        // the shown level.
        if (d.phase.equals("raid")) return d.raidTier;
        // Before the first win the level is 0 whatever the score and factory tier.
        if (!d.introCompleted) return 0;
        // Building tiers go up to 5 and factory tiers up to 3, so the top level is 8, the first
        // whose raid brings the full seven waves.
        return Rules.buildingTier(d.score) + FactoryTiers.Data.get(server).tier;
    }

    // ---- announcements ----------------------------------------------------------------------

    /**
     * Tells every other player on the server what {@code p} did: the chat line
     * "gui.eternal_defense.announce.&lt;kind&gt;" with the player's name, then {@code a},
     * {@code b}, {@code s} and {@code t} as its arguments. The player who acted is told by the
     * caller itself.
     */
    static void announceOthers(ServerPlayer p, String kind, int a, int b, String s, String t) {
        // All four arguments go out each time; a line that names fewer leaves the rest unused.
        Component line = Component.m_237110_("gui.eternal_defense.announce." + kind, p.m_5446_(), a, b, s, t);
        for (ServerPlayer other : p.f_8924_.m_6846_().m_11314_()) {
            // Compared by identity: the acting player is skipped.
            if (other != p) other.m_213846_(line);
        }
    }
}
