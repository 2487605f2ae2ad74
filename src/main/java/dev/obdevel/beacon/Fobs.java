/*
 * Runs every FOB Beacon action on the server: registering a planted block, tagging the villagers
 * in its zone, calling and ending its raid, the beacon screen and its buttons, research donations,
 * renaming, removal and the operator /fob command. Each FOB lives in the overworld's FobData, and
 * nearly every path looks it up there by block position or id, changes its fields and then reopens
 * the screens of players who are viewing it. The one-second tick sends running raids through
 * FobRules to an outcome, ends them and re-tags villagers; the nested event handler cancels damage
 * to tagged villagers while their FOB has no raid. The screen is fed one CompoundTag built by
 * state(), sent either when a screen opens or as a refresh packet. Horn cooldowns are kept in a
 * static map keyed by FOB id, and that map lasts for the whole server run.
 */
package dev.obdevel.beacon;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * The FOB Beacon: planting, villager tags, raids, the beacon screen and its buttons, removal and
 * the /fob command.
 */
final class Fobs {

    /**
     * Holds only static members; no instance is ever made.
     */
    private Fobs() {}

    /**
     * Whether a tagged villager is shielded: only while its FOB exists and no raid runs, and never
     * against damage that bypasses invulnerability.
     */
    static boolean protect(boolean fobExists, boolean raidRunning, boolean bypassesInvulnerability) {
        // Example: a villager whose FOB was deleted gets fobExists false and takes damage
        // normally, and while its FOB's raid runs raiders can hurt it too.
        return fobExists && !raidRunning && !bypassesInvulnerability;
    }

    /**
     * Always opens a new screen with no message.
     */
    static void open(ServerPlayer p, BlockPos pos) { open(p, pos, "", true); }

    /**
     * Not fresh, so a screen that already shows this FOB is updated in place rather than reopened.
     */
    static void open(ServerPlayer p, BlockPos pos, String message) { open(p, pos, message, false); }

    /**
     * Looks up the FOB at pos, builds its state tag, and then either pushes that tag to an open
     * menu of the same FOB or opens a new menu whose buffer carries the position and the tag to
     * the client.
     */
    static void open(ServerPlayer p, BlockPos pos, String message, boolean fresh) {
        ServerLevel l = p.m_284548_();
        FobData.Fob f = FobData.get(l).at(pos);
        // An unregistered position opens nothing and only tells the player.
        if (f == null) { Fobs.say(p, "fob.unregistered"); return; }
        CompoundTag state = state(p, f, message);
        // Refresh an already-open screen of this FOB instead of reopening it; `fresh` forces a
        // new open.
        if (!fresh && p.f_36096_ instanceof FobBlocks.FobMenu menu && menu.pos.equals(pos)) {
            menu.message = message;
            // Only this player receives the refreshed state tag, wrapped in a Hunts.TableState
            // packet.
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Hunts.TableState(state));
            return;
        }
        // The server-side menu gets an empty tag; the client gets the position and then the state,
        // written in that order, so the client's reader must take them in the same order.
        NetworkHooks.openScreen(p,
                new SimpleMenuProvider((id, inv, pl) -> new FobBlocks.FobMenu(id, inv, pos, new CompoundTag()),
                        Component.m_237113_(f.name)),
                buf -> { buf.m_130064_(pos); buf.m_130079_(state); });
        // The message is set after opening because the menu is created inside openScreen; a
        // message key set here stays on the menu.
        if (p.f_36096_ instanceof FobBlocks.FobMenu menu) menu.message = message;
    }

    /**
     * Builds the whole screen state in one tag: identity, zone counts, raid progress, shop prices,
     * route and research data, SOS and catapult status, and the result message last.
     */
    static CompoundTag state(ServerPlayer p, FobData.Fob f, String message) {
        ServerLevel l = p.m_284548_();
        // A Drill Harvester has no zone.
        Set<Long> zone = f.harvester ? Set.<Long>of() : FobZone.of(l, f);
        CompoundTag n = new CompoundTag();
        n.m_128356_("fobId", f.id);
        n.m_128359_("name", f.name);
        n.m_128359_("state", f.state.id());
        n.m_128379_("activated", f.activated);
        n.m_128356_("pos", f.pos.m_121878_());
        int villagers = FobZone.villagers(l, zone).size();
        // homesAndJobs returns two counts: index 0 is stored as beds, index 1 as jobs.
        int[] places = FobZone.homesAndJobs(l, zone);
        n.m_128405_("villagers", villagers);
        n.m_128405_("beds", places[0]);
        n.m_128405_("jobs", places[1]);
        n.m_128405_("sections", zone.size());
        n.m_128379_("showZone", f.showZone);
        n.m_128379_("raid", f.raidRunning());
        // Raid fields are written only while a raid runs; wave and raider counts are added only
        // when the raid is still found by its id.
        if (f.raidRunning()) {
            Raid raid = l.m_8905_().m_37958_(f.raidId);
            n.m_128405_("raidStart", f.raidVillagers);
            n.m_128405_("raidAlive", livingVillagers(l, f));
            if (raid != null) {
                n.m_128405_("wave", raid.m_37771_());
                // The wave total depends on the level's current difficulty, so it can change
                // between refreshes.
                n.m_128405_("waves", raid.m_37724_(l.m_46791_()));
                n.m_128405_("raiders", raid.m_37778_());
            }
        }
        n.m_128379_("mayCallRaid", FobRules.mayCallRaid(f.state, f.raidRunning()));
        n.m_128379_("raidsPossible", raidsPossible(l));
        n.m_128405_("energy", ArdentEnergy.balance(p));
        n.m_128379_("creative", p.m_7500_());
        SupportData.Base base = SupportData.get(l).of(p.m_20148_());
        n.m_128379_("hasPlatform", base != null && base.platform != null);
        n.m_128379_("hasCannon", base != null && base.cannon != null);
        // One price per shop row, under keys such as price.supply and price.loadout.
        for (String id : SHOP) n.m_128405_("price." + id, price(id));

        // The route tab: whether a gate is placed here, and the gate's and the catapult's bills.
        n.m_128379_("hasGate", f.deliveryGate != null);
        // Both bills are worked out against the player's Pack, so each player sees what they
        // themselves can pay.
        n.m_128365_("gateCost", WeaponPlatform.costTags(Supply.pack(p),
                Economy.fabrication("supply_delivery_gate")));
        n.m_128365_("catapultCost", WeaponPlatform.costTags(Supply.pack(p),
                Economy.fabrication("supply_catapult")));
        Routes.tribute(f, n);
        // A route counts only once it exists and has been commissioned.
        n.m_128379_("hasRoute", f.hasRoute() && f.commissioned);
        n.m_128405_("villagers", villagers);
        for (int i = 0; i < RESEARCH_ITEMS.size(); i++)
            n.m_128405_("carry." + RESEARCH_ITEMS.get(i), carried(p, researchItem(i)));
        // Ticks left on the online clock until the next passive delivery, clamped at 0 when
        // overdue and -1 when none is scheduled. Example: nextPassive 1200 with onlineTicks 1000
        // gives 200.
        n.m_128356_("nextIn", f.nextPassive > 0L ? Math.max(0L, f.nextPassive - FobData.get(l).onlineTicks) : -1L);
        FobSos.state(FobData.get(l), f, n);
        // A null from SupplyCatapult.closed is shown as online; any other value is the reason
        // string the screen displays.
        n.m_128359_("catapult", Objects.requireNonNullElse(SupplyCatapult.closed(l, f), "online"));
        // The seller's buttons carry this FOB's place in the seller's list; its offers follow "specialty".
        n.m_128405_("sellIndex", SupplyCatapult.list(FobData.get(l)).indexOf(f));
        if (f.harvester) {
            DrillHarvester.state(l, f, n);
            // A harvester reports its route state in the shared catapult field.
            n.m_128359_("catapult", n.m_128461_("route").equals("open") ? "online" : n.m_128461_("route"));
        }
        // The result or problem key for the screen to show; empty when there is none.
        n.m_128359_("message", message);
        return n;
    }

    /**
     * Every flare price comes from Economy, so the screen's prices and the charge in button()
     * match.
     */
    static int price(String id) { return Economy.fobFlare(id); }

    /**
     * Any id that is not return, loadout or supply, including fire, gives the fire flare.
     */
    static net.minecraft.world.item.Item flare(String id) {
        return switch (id) {
            case "return" -> ObdeVel.RETURN_FLARE.get();
            case "loadout" -> ObdeVel.LOADOUT_FLARE.get();
            case "supply" -> ObdeVel.SUPPLY_FLARE.get();
            default -> ObdeVel.FIRE_FLARE.get();
        };
    }

    /**
     * Key in a villager's persistent data holding the owning FOB's id; a value of 0 is treated as
     * untagged everywhere in this class.
     */
    static final String VILLAGER_TAG = "eternalFob";
    /** Buttons. */
    static final int BUY_SUPPLY = 1, BUY_RETURN = 2, BUY_FIRE = 3, CALL_RAID = 4, BUY_GATE = 5, REPAIR = 6,
            OUTLINE = 7, BUY_CATAPULT = 8, BUY_LOADOUT = 9, RESEARCH = 10, RESEARCH_TEN = 3;

    /** The research items' names, by kind (emerald, diamond, ardent). */
    static final List<String> RESEARCH_ITEMS = List.of("emerald", "diamond", "ardent");
    /** The flare rows of the shop, in order. */
    static final List<String> SHOP = List.of("supply", "return", "fire", "loadout");

    /**
     * Kind follows RESEARCH_ITEMS' order; any kind other than 0 or 1 gives Ardent Energy.
     */
    static Item researchItem(int kind) {
        return switch (kind) {
            case 0 -> Items.f_42616_;
            case 1 -> Items.f_42415_;
            default -> ObdeVel.ARDENT_ENERGY.get();
        };
    }

    /** The button id of a shop row. */
    static int buyButton(int row) { return row < 3 ? BUY_SUPPLY + row : BUY_LOADOUT; }

    /**
     * The inverse of buyButton: ids 1 to 3 map to rows 0 to 2, BUY_LOADOUT to row 3, and every
     * other id to -1.
     */
    static int shopRow(int id) { return id == BUY_LOADOUT ? 3 : (id >= BUY_SUPPLY && id <= BUY_FIRE ? id - 1 : -1); }

    /** How many of this item the player carries in the main inventory and the offhand. */
    static int carried(Player p, Item item) {
        // Armour slots are not counted.
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        for (ItemStack s : p.m_150109_().f_35976_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** Sells a Supply Catapult for its fabrication cost. */
    static String buyCatapult(ServerPlayer p, FobData.Fob f) {
        // A FOB that is not working refuses before any payment is attempted.
        if (!FobRules.working(f.state)) return "fob.result.closed";
        // A false result from transact is reported as missing materials.
        return WeaponPlatform.transact(Supply.pack(p), Economy.fabrication("supply_catapult"),
                new ItemStack(ObdeVel.SUPPLY_CATAPULT_ITEM.get()))
                ? "fob.result.bought.catapult" : "fob.result.no_materials";
    }

    /** How many research points one item of each kind is worth. */
    static int researchXp(int kind) {
        // Kind 0 and 1 have their own values; any other kind is rated as Ardent.
        return kind == 0 ? RouteRules.XP_EMERALD : (kind == 1 ? RouteRules.XP_DIAMOND : RouteRules.XP_ARDENT);
    }

    /**
     * Takes up to count items of one kind from the player, turns them into research points on the
     * FOB and announces any levels gained. It returns a result key for the screen.
     */
    static String research(ServerLevel l, FobData.Fob f, ServerPlayer p, int kind, int count) {
        if (!FobRules.working(f.state)) return "fob.research.closed";
        int before = f.level();
        // At the top level nothing is taken.
        if (before >= RouteRules.MAX_LEVEL) return "fob.research.max";
        // Nothing beyond the ladder's end: only what reaching the top level needs is taken.
        int per = researchXp(kind);
        // Ceiling division of the points still missing to the top. Example: top needs 1000, the
        // FOB has 950 and an item is worth 20, so (50 + 19) / 20 = 3 items at most.
        int need = (RouteRules.RESEARCH_XP[RouteRules.MAX_LEVEL] - f.researchXp + per - 1) / per;
        Item item = researchItem(kind);
        int n = Math.min(count, need);
        // Creative players are not limited by what they carry, and the payment step below is
        // skipped for them.
        if (!p.m_7500_()) n = Math.min(n, carried(p, item));
        // Zero means the player carries none of the item or count was zero; the key names the
        // missing kind.
        if (n <= 0) return "fob.research.short." + RESEARCH_ITEMS.get(kind);
        if (!p.m_7500_()) {
            // Build the whole payment on the Pack's working copy and commit it only when it is
            // payable.
            var plan = InventoryPayment.plan(Supply.pack(p),
                    List.of(new WeaponPlatform.Cost(Ingredient.m_43929_(item), n)));
            if (!plan.payable()) return "fob.research.short." + RESEARCH_ITEMS.get(kind);
            // The planned inventory lists the main slots first and then the offhand slots, which
            // is why offhand slot i is read at main + i.
            List<ItemStack> slots = plan.inventory();
            int main = p.m_150109_().f_35974_.size();
            for (int i = 0; i < main; i++) p.m_150109_().f_35974_.set(i, slots.get(i));
            for (int i = 0; i < p.m_150109_().f_35976_.size(); i++)
                p.m_150109_().f_35976_.set(i, slots.get(main + i));
            // Sends the rewritten slots to the player's client.
            InventoryPayment.sync(p);
        }
        // Clamped at the top level's points. Continuing the example: 950 + 3 × 20 = 1010 is stored
        // as 1000.
        f.researchXp = Math.min(RouteRules.RESEARCH_XP[RouteRules.MAX_LEVEL], f.researchXp + n * per);
        FobData.get(l).m_77762_();
        log("{}: {} gave {} {} to the research ({} points, level {})",
                f.name, p.m_36316_().getName(), n, RESEARCH_ITEMS.get(kind), f.researchXp, f.level());
        int after = f.level();
        // Levels are compared before and after, so the announcement and refreshes happen only when
        // the donation actually raised the level.
        if (after > before) {
            // A donation can cross several unlock levels at once: each one is announced.
            ArrayList<String> opens = new ArrayList<>();
            if (after >= RouteRules.UNLOCK_A && before < RouteRules.UNLOCK_A) opens.add(".a");
            if (after >= RouteRules.UNLOCK_S && before < RouteRules.UNLOCK_S) opens.add(".s");
            if (after >= CatapultRules.SELLER_LEVEL && before < CatapultRules.SELLER_LEVEL) opens.add(".seller");
            // With no unlock crossed, the plain level-up message is sent with an empty key suffix.
            if (opens.isEmpty()) opens.add("");
            for (String o : opens)
                Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.research.levelup" + o, f.name, after));
            // Players viewing either of this FOB's gates have that gate screen reopened, so it
            // reflects the new level; a null gate is skipped.
            for (BlockPos pos : new BlockPos[]{f.deliveryGate, f.receivingGate}) {
                if (pos == null) continue;
                for (ServerPlayer viewer : l.m_7654_().m_6846_().m_11314_())
                    if (viewer.f_36096_ instanceof RailGates.GateMenu m && m.pos.equals(pos))
                        Routes.open(viewer, pos, "");
            }
            refreshScreens(l, f);
            return "fob.research.up";
        }
        return "fob.research.given";
    }

    /**
     * Renames the FOB at pos from a name tag held by the player, after cleaning the name and
     * checking it against the other FOBs' names.
     */
    static void rename(ServerPlayer p, BlockPos pos, ItemStack tag) {
        ServerLevel l = p.m_284548_();
        FobData d = FobData.get(l);
        FobData.Fob f = d.at(pos);
        if (f == null) { Fobs.say(p, "fob.unregistered"); return; }
        if (!tag.m_41788_()) { Fobs.say(p, "fob.rename.blank"); return; }
        String name = FobRules.clean(tag.m_41786_().getString());
        // The new name is checked against the other FOBs' names.
        String problem = FobRules.nameProblem(name, d.names(f.id));
        // The problem key from FobRules becomes the message suffix, with the rejected name as its
        // argument.
        if (problem != null) { Fobs.say(p, "fob.rename." + problem, name); return; }
        String old = f.name;
        f.name = name;
        d.m_77762_();
        // Route names are refreshed before the announcement so gate screens and routes carry the
        // new name.
        Routes.refreshNames(l, f);
        // One tag is used up, except for creative players.
        if (!p.m_7500_()) tag.m_41774_(1);
        Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.renamed", old, name));
        refreshScreens(l, f);
    }

    // ---- Removal ----------------------------------------------------------

    /**
     * Asks to remove the FOB at the clicked block. A block without a registered FOB is removed
     * and handed back at once; a registered FOB goes through BeaconActions' confirmation.
     */
    static void requestRemoval(ServerPlayer p, BlockPos clicked) {
        ServerLevel l = p.m_284548_();
        // The FOB is registered at the structure's anchor block.
        BlockPos root = DefenseStructures.anchor(l, clicked);
        FobData.Fob f = FobData.get(l).at(root);
        if (f == null) {
            // Checked before the block is removed, because it decides whether a harvester or a
            // beacon item is handed back.
            boolean drill = l.m_8055_(root).m_60713_(ObdeVel.DRILL_HARVESTER.get());
            l.m_7471_(root, false);
            give(p, drill);
            say(p, "fob.removed_plain");
            return;
        }
        // Only asks for confirmation here; the FOB is deleted later by remove() with this id.
        BeaconActions.requestFobRemoval(p, f.id, f.name);
    }

    /** Removes a confirmed FOB; the player must be in the overworld within 8 blocks of it. */
    static boolean remove(ServerPlayer p, long id) {
        // Always works in the server's overworld, whatever level the player is in.
        ServerLevel l = p.f_8924_.m_129783_();
        FobData d = FobData.get(l);
        FobData.Fob f = d.byId(id);
        // 64 is 8 squared, compared against the squared distance from the block's centre. Example:
        // a player 6 blocks off on two axes is at 72 and is refused.
        if (f == null || p.m_9236_() != l || p.m_20275_(f.pos.m_123341_() + 0.5, f.pos.m_123342_() + 0.5,
                f.pos.m_123343_() + 0.5) > 64.0) return false;
        // The raid is stopped before the FOB disappears, so nothing is left tracking a deleted
        // FOB.
        if (f.raidRunning()) {
            Raid raid = l.m_8905_().m_37958_(f.raidId);
            if (raid != null) raid.m_37774_();
        }
        // FobSos is told while the FOB is still in the data; the map entry, cached zone and route
        // runs are dropped after it.
        FobSos.removed(l, f);
        d.fobs.remove(f.id);
        d.m_77762_();
        FobZone.forget(f.id);
        Routes.RUNS.remove(f.id);
        // The block is removed only if it is still a beacon or a harvester, so anything else now
        // standing there is left alone.
        if (l.m_8055_(f.pos).m_60713_(ObdeVel.FOB_BEACON.get()) || l.m_8055_(f.pos).m_60713_(ObdeVel.DRILL_HARVESTER.get()))
            l.m_7471_(f.pos, false);
        give(p, f.harvester);
        // Returns how many stored items were handed back; the message is sent only when there were
        // any.
        int handed = Routes.spill(l, f, p);
        if (handed > 0) say(p, "fob.removed_storage", handed);
        Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.removed", p.m_5446_(), f.name));
        log("{} removed by {}", f.name, p.m_36316_().getName());
        return true;
    }

    /** The beacon block is gone from the world: the FOB is deleted with it. */
    static void blockGone(ServerLevel l, BlockPos pos) {
        FobData d = FobData.get(l);
        FobData.Fob f = d.at(pos);
        if (f == null) return;
        if (f.raidRunning()) {
            Raid raid = l.m_8905_().m_37958_(f.raidId);
            if (raid != null) raid.m_37774_();
        }
        FobSos.removed(l, f);
        d.fobs.remove(f.id);
        d.m_77762_();
        FobZone.forget(f.id);
        Routes.RUNS.remove(f.id);
        log("{}: its block was removed; the FOB is deleted", f.name);
        Routes.spill(l, f, null);
    }

    private static void give(ServerPlayer p, boolean harvester) {
        ItemStack stack = new ItemStack(harvester ? ObdeVel.DRILL_HARVESTER_ITEM.get() : ObdeVel.FOB_BEACON_ITEM.get());
        // When the inventory cannot take the item, it is dropped at the player instead.
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
    }

    /** Registers a freshly placed FOB, tags its villagers, sounds the horn and calls its raid. */
    static void planted(ServerLevel l, BlockPos pos, ServerPlayer p) {
        FobData d = FobData.get(l);
        // Placing on a position that already holds a FOB registers nothing again.
        if (d.at(pos) != null) return; // already registered here
        // The FOB's section coordinates are derived from its block coordinates and stored together
        // with the current game time.
        FobData.Fob f = d.add(pos, SectionPos.m_123209_(SectionPos.m_123171_(pos.m_123341_()),
                SectionPos.m_123171_(pos.m_123342_()),
                SectionPos.m_123171_(pos.m_123343_())), l.m_46467_());
        // Drops any zone cached under this id, so the new FOB's zone is walked fresh.
        FobZone.forget(f.id);
        int villagers = tagVillagers(l, f);
        Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.planted", p.m_5446_(), f.name, villagers));
        horn(l, f);
        log("{} planted at {} by {} ({} villagers)", f.name, pos.m_123344_(), p.m_36316_().getName(), villagers);

        // The raid is called at once; a failure only tells the planter, and the FOB stays
        // registered in its PLANTED state so the raid can be called again from its screen.
        String problem = callRaid(l, f, p);
        if (problem != null) Fobs.say(p, "fob.raid." + problem);
    }

    /**
     * Volume passed to the war horn sound, together with a pitch of 1.
     */
    static final float HORN_VOLUME = 8.0F;
    /** A FOB sounds its horn at most once in this many ticks. */
    static final int HORN_TICKS = 240;

    /** When each FOB last sounded its horn, in game time. */
    private static final Map<Long, Long> LAST_HORN = new HashMap<>();
    /** How many horns this server has sounded. */
    static int hornsSounded;

    static void horn(ServerLevel l, FobData.Fob f) {
        long now = l.m_46467_();
        Long last = LAST_HORN.get(f.id);
        // Skips the horn while fewer than HORN_TICKS have passed since the last one. Example: last
        // at 1000, now 1200 gives 200 and is skipped, while 1240 sounds. A negative difference,
        // with time set back, lets it sound.
        if (last != null && now - last >= 0L && now - last < HORN_TICKS) return;
        LAST_HORN.put(f.id, now);
        hornsSounded++;
        // Played at the beacon's position with no source player, so no player is left out of
        // hearing it.
        l.m_5594_(null, f.pos, DefenseSounds.WAR_HORN.get(), SoundSource.HOSTILE, HORN_VOLUME, 1.0F);
    }

    /**
     * Calls the FOB's raid: the caller, standing in the FOB's zone, gets Bad Omen and starts it.
     * Returns a problem key or {@code null}.
     */
    static String callRaid(ServerLevel l, FobData.Fob f, ServerPlayer p) {
        // The checks run in this order, so a player far away from a FOB that may not raid yet
        // hears not_now rather than come_closer.
        if (!FobRules.mayCallRaid(f.state, f.raidRunning())) return "not_now";
        if (!raidsPossible(l)) return "impossible";
        if (p.m_5833_() || p.m_9236_() != l || !FobZone.inside(l, f, p.m_20183_())) return "come_closer";
        // A 600-tick effect is given first; when no raid comes of it, it is taken back so the
        // player keeps no stray effect.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 600, 0, false, false, true));
        Raid raid = l.m_8905_().m_37963_(p);
        if (raid == null) {
            p.m_21195_(MobEffects.f_19594_);
            return "impossible";
        }
        f.raidId = raid.m_37781_();
        // The villagers are tagged at the raid's start, and that count is kept as the baseline
        // that tick() compares the living villagers against.
        f.raidVillagers = tagVillagers(l, f);
        FobData.get(l).m_77762_();
        Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.raid_started",
                f.name, f.raidVillagers, (f.raidVillagers + 1) / 2));
        horn(l, f);
        log("{}: raid {} started at {}, {} villagers", f.name, raid.m_37781_(), raid.m_37780_().m_123344_(),
                f.raidVillagers);
        refreshScreens(l, f); // the screen's state line names the raid while it runs
        return null;
    }

    static boolean raidsPossible(ServerLevel l) {
        // All three conditions must hold: a difficulty other than Peaceful, the game rule off, and
        // the flag read from the level's dimension type.
        return l.m_46791_() != Difficulty.PEACEFUL && !l.m_46469_().m_46207_(GameRules.f_46154_)
                && l.m_6042_().m_63963_();
    }

    /** The FOB whose zone holds this position, in the overworld only. */
    static FobData.Fob zoneAt(ServerLevel l, BlockPos pos) {
        // Only overworld positions can be in a zone.
        if (l.m_46472_() != Level.f_46428_) return null;
        // When zones overlap, the first FOB in the map's iteration order wins.
        for (FobData.Fob f : FobData.get(l).fobs.values())
            if (FobZone.inside(l, f, pos)) return f;
        return null;
    }

    /** The FOB whose zone holds this position, if that FOB is working. */
    static FobData.Fob workingZoneAt(ServerLevel l, BlockPos pos) {
        FobData.Fob f = zoneAt(l, pos);
        return f != null && FobRules.working(f.state) ? f : null;
    }

    // ---- Plant check ------------------------------------------------------

    static String plantProblem(ServerLevel l, BlockPos pos) {
        // The zone is walked once here and passed on.
        return plantProblem(l, pos, l.m_46472_() == Level.f_46428_ ? FobZone.sections(l, pos) : Set.<Long>of());
    }

    /** The preview's variant: the caller already walked the spot's zone. */
    static String plantProblem(ServerLevel l, BlockPos pos, Set<Long> zone) {
        // Checks in order: overworld only, then whether the campaign beacon is installed, the
        // village count, whether raids can happen, whether the zone is empty, whether it overlaps
        // an existing FOB, and how many villagers it holds. FobRules turns these into a problem
        // key or null.
        if (l.m_46472_() != Level.f_46428_) return "overworld";
        FobData d = FobData.get(l);
        boolean beacon = CampaignData.get(l.m_7654_().m_129783_()).installed();
        boolean taken = false;
        for (FobData.Fob f : d.fobs.values())
            if (FobZone.contains(zone, f.pos) || FobZone.inside(l, f, pos)) { taken = true; break; }
        // An empty zone reports zero villagers without scanning.
        return FobRules.plantProblem(beacon, d.villages(), raidsPossible(l),
                !zone.isEmpty(), taken, zone.isEmpty() ? 0 : FobZone.villagers(l, zone).size());
    }

    /**
     * Tags the zone's villagers for this FOB and returns how many of its tagged villagers are alive.
     */
    static int tagVillagers(ServerLevel l, FobData.Fob f) {
        FobData d = FobData.get(l);
        // Re-walks the zone, tags unowned villagers, then counts the living tagged ones, which may
        // also stand outside the zone.
        for (Villager v : FobZone.villagers(l, FobZone.of(l, f))) {
            long id = v.getPersistentData().m_128454_(VILLAGER_TAG);
            // A villager owned by another existing FOB stays with it; one whose FOB is gone is
            // adopted.
            if (id == f.id || (id != 0L && d.byId(id) != null)) continue;
            v.getPersistentData().m_128356_(VILLAGER_TAG, f.id);
        }
        int alive = livingVillagers(l, f);
        // workers is written only when the count changed.
        if (alive != f.workers) {
            f.workers = alive;
            d.m_77762_();
        }
        return alive;
    }

    // ---- Outcome ------------------------------------------------------------

    static void tick(ServerLevel l, int clock) {
        // Runs once every 20 ticks and only while players are online; the 100-tick re-tag below
        // therefore happens on every fifth run.
        if (clock % 20 != 0 || l.m_7654_().m_6846_().m_11309_() == 0) return;
        FobData d = FobData.get(l);
        // Iterates over a copy so the loop is unaffected if the code it calls changes the FOB map.
        for (FobData.Fob f : List.copyOf(d.fobs.values())) {
            if (f.harvester) continue; // a Drill Harvester has no villagers and no raid
            // Unloaded FOBs neither fail their raid on villager counts nor re-tag, since their
            // villagers cannot be counted.
            boolean loaded = l.m_143340_(f.pos);
            if (f.raidRunning()) {
                Raid raid = l.m_8905_().m_37958_(f.raidId);
                // The raid's presence and three of its flags decide the outcome; a missing raid
                // passes false for every flag.
                FobRules.Outcome outcome = FobRules.outcome(raid != null,
                        raid != null && raid.m_37767_(), raid != null && raid.m_37768_(),
                        raid != null && raid.m_37762_());
                if (outcome == FobRules.Outcome.RUNNING) {
                    // A running raid is stopped and lost once too few of its villagers are alive.
                    if (loaded && FobRules.raidFailed(f.raidVillagers, livingVillagers(l, f))) {
                        raid.m_37774_();
                        end(l, f, FobRules.Outcome.LOST, true);
                    }
                } else {
                    // Any finished outcome ends the raid without the lost-villagers wording.
                    end(l, f, outcome, false);
                }
            }
            // Loaded FOBs re-tag their villagers every 100 ticks.
            if (loaded && clock % 100 == 0) tagVillagers(l, f);
        }
        // The SOS runs on the same one-second step.
        FobSos.second(l, d);
    }

    /**
     * Clears the raid id, moves the state through FobRules.after, marks a win as activated,
     * announces the result unless FobSos takes over, and refreshes screens.
     */
    static void end(ServerLevel l, FobData.Fob f, FobRules.Outcome outcome, boolean villagersLost) {
        FobData d = FobData.get(l);
        FobRules.State before = f.state;
        f.raidId = 0;
        f.state = FobRules.after(f.state, outcome);
        // activated only ever becomes true here; /fob reset is what clears it again.
        if (outcome == FobRules.Outcome.WON) f.activated = true;
        d.m_77762_();
        // FobSos may take over the announcement; otherwise the outcome is announced here.
        if (!FobSos.raidEnded(l, f, outcome)) {
        switch (outcome) {
            case WON -> Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.won", f.name));
            case LOST -> Fobs.announce(l, Component.m_237110_(
                    villagersLost ? "gui.eternal_defense.fob.lost_villagers" : "gui.eternal_defense.fob.lost",
                    f.name));
            default -> Fobs.announce(l, Component.m_237110_("gui.eternal_defense.fob.raid_over", f.name));
        }
        }
        log("{}: raid ended {} ({} -> {})", f.name, outcome, before, f.state);
        refreshScreens(l, f);
    }

    /** Counts the living villagers tagged for this FOB within 48 blocks of its zone. */
    static int livingVillagers(ServerLevel l, FobData.Fob f) {
        // A missing box, as for an empty zone, falls back to the beacon's own block; either way it
        // is grown by 48 blocks on every side.
        AABB box = FobZone.box(FobZone.of(l, f));
        if (box == null) box = new AABB(f.pos);
        return l.m_6443_(Villager.class, box.m_82400_(48.0),
                v -> v.m_6084_() && v.getPersistentData().m_128454_(VILLAGER_TAG) == f.id).size();
    }

    // ---- Screen -------------------------------------------------------------

    static void refreshScreens(ServerLevel l, FobData.Fob f) {
        // Uses the open() variant that refreshes in place, so open screens update and their
        // message is cleared.
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_())
            if (p.f_36096_ instanceof FobBlocks.FobMenu menu && menu.pos.equals(f.pos)) open(p, f.pos, "");
    }

    /** Adds the FOB counts and the FOB the player stands in to the HUD status tag. */
    static void status(ServerPlayer p, CompoundTag n) {
        // Players outside the overworld get no FOB keys.
        if (p.m_9236_().m_46472_() != Level.f_46428_) return;
        ServerLevel l = p.m_284548_();
        FobData d = FobData.get(l);
        // With no FOBs placed nothing is added at all, including the SOS part.
        if (d.fobs.isEmpty()) return;
        FobSos.status(d, n);
        n.m_128405_("fobPlaced", d.villages());
        n.m_128405_("fobActive", d.count(FobRules.State.ACTIVE));
        FobData.Fob f = zoneAt(l, p.m_20183_());
        if (f == null) return;
        CompoundTag here = new CompoundTag();
        here.m_128359_("name", f.name);
        here.m_128359_("state", f.state.id());
        here.m_128379_("raid", f.raidRunning());
        // A harvester has no zone scan and reports zero villagers.
        here.m_128405_("villagers", f.harvester ? 0 : FobZone.villagers(l, FobZone.of(l, f)).size());
        if (f.harvester) {
            here.m_128379_("harvester", true);
            // Drilling means DrillHarvester.closed found no reason to stop.
            here.m_128379_("drilling", DrillHarvester.closed(l, f) == null);
        }
        n.m_128365_("fobHere", here);
    }

    // ---- Buttons ------------------------------------------------------------

    static void button(ServerPlayer p, BlockPos pos, int id) {
        // Handles one screen button; the branch order matters because the ranges overlap, and
        // BUY_CATAPULT, OUTLINE and the seller ids are checked before the shop fallback.
        ServerLevel l = p.m_284548_();
        FobData.Fob f = FobData.get(l).at(pos);
        // The player must have a FOB screen open that is still valid.
        if (f == null || !(p.f_36096_ instanceof FobBlocks.FobMenu menu) || !menu.m_6875_(p)) return;

        // A Drill Harvester refuses the raid, gate, repair and research buttons.
        if (f.harvester && (id == CALL_RAID || id == BUY_GATE || id == REPAIR
                || (id >= RESEARCH && id < RESEARCH + 2 * RESEARCH_TEN))) return;
        // Each branch reopens the screen with its result, except the outline branch, which
        // refreshes every viewer.
        if (id == CALL_RAID) {
            String problem = callRaid(l, f, p);
            open(p, pos, problem == null ? "fob.result.raid_called" : "fob.raid." + problem);
        } else if (id == BUY_GATE) {
            String result = Routes.buyGate(p, f);
            log("{}: {} asked for the Delivery Gate: {}", f.name, p.m_36316_().getName(), result);
            open(p, pos, result);
        } else if (id == BUY_CATAPULT) {
            String result = buyCatapult(p, f);
            log("{}: {} asked for a Supply Catapult: {}", f.name, p.m_36316_().getName(), result);
            open(p, pos, result);
        } else if (id == REPAIR) {
            String result = FobSos.repair(p, f);
            open(p, pos, result);
        } else if (id >= RESEARCH && id < RESEARCH + 2 * RESEARCH_TEN) {
            // The first three research buttons give one item each, the next three ten.
            int kind = (id - RESEARCH) % 3;
            // RESEARCH is 10 and RESEARCH_TEN is 3, so ids 10 to 15 are research. Example: id 14
            // gives kind 4 % 3 = 1 (diamond) and, since 4 ≥ 3, ten items.
            open(p, pos, research(l, f, p, kind, id - RESEARCH >= RESEARCH_TEN ? 10 : 1));
        } else if (id == OUTLINE) {
            f.showZone = !f.showZone;
            FobData.get(l).m_77762_();
            log("{}: {} turned the zone outline {}", f.name, p.m_36316_().getName(), f.showZone ? "on" : "off");
            refreshScreens(l, f);
        } else if (id >= SupplyCatapult.SELL) {
            // The catapult seller's lot buttons: the sale itself checks the FOB, its queue and the Ardent.
            open(p, pos, SupplyCatapult.buy(p, l, id));
        } else {
            // Only ids 1 to 3 and BUY_LOADOUT reach a shop row; any other id returns without
            // reopening the screen.
            int index = shopRow(id);
            if (index < 0 || index >= SHOP.size()) return;
            String item = SHOP.get(index);
            if (!FobRules.working(f.state)) { open(p, pos, "fob.result.closed"); return; }
            // The energy is spent before the flare is made, and a closed FOB is refused before any
            // spending.
            if (!ArdentEnergy.spend(Supply.pack(p), price(item))) { open(p, pos, "fob.result.no_energy"); return; }
            ItemStack stack = new ItemStack(flare(item));
            // A full inventory drops the flare at the player.
            if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
            log("{}: {} bought a {} flare", f.name, p.m_36316_().getName(), item);
            open(p, pos, "fob.result.bought." + item);
        }
    }

    // ---- Messages -----------------------------------------------------------

    /** Broadcasts a FOB message to every player under a [FOB] header. */
    static void announce(ServerLevel l, Component text) {
        // The header is dark green and the message, a copy of text, is grey.
        MutableComponent line = Component.m_237113_("[FOB] ")
                .m_130940_(ChatFormatting.DARK_GREEN).m_7220_(text.m_6881_().m_130940_(ChatFormatting.GRAY));
        l.m_7654_().m_6846_().m_240416_(line, false);
    }

    static void say(ServerPlayer p, String key, Object... args) {
        // Sends to one player only; the key gets the gui.eternal_defense. prefix.
        p.m_5661_(Component.m_237110_("gui.eternal_defense." + key, args), true);
    }

    // ---- Commands -----------------------------------------------------------

    static LiteralArgumentBuilder<CommandSourceStack> command() {
        // Needs permission level 2. Every subcommand works on the server's overworld FobData, and
        // most act on the FOB nearest the command's position.
        return Commands.m_82127_("fob").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("list").executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    FobData d = FobData.get(l);
                    if (d.fobs.isEmpty()) {
                        c.getSource().m_288197_(() -> Component.m_237113_("No FOBs placed."), false);
                        return 1;
                    }
                    for (FobData.Fob f : d.fobs.values()) {
                        String line = describe(l, f);
                        c.getSource().m_288197_(() -> Component.m_237113_(line), false);
                    }
                    String sos = FobSos.describe(l, d);
                    c.getSource().m_288197_(() -> Component.m_237113_(sos), false);
                    // The command result is the number of FOBs listed.
                    return d.fobs.size();
                }))
                .then(Commands.m_82127_("status").executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    FobData.Fob f = nearest(l, BlockPos.m_274446_(c.getSource().m_81371_()));
                    String line = f == null ? "No FOBs placed." : describe(l, f);
                    c.getSource().m_288197_(() -> Component.m_237113_(line), false);
                    return f == null ? 0 : 1;
                }))
                .then(Commands.m_82127_("complete").executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    FobData.Fob f = nearest(l, BlockPos.m_274446_(c.getSource().m_81371_()));
                    if (f == null) { c.getSource().m_81352_(Component.m_237113_("No FOBs placed.")); return 0; }
                    if (f.raidRunning()) {
                        Raid raid = l.m_8905_().m_37958_(f.raidId);
                        if (raid != null) raid.m_37774_();
                    }
                    // Forces a win whether or not a raid ran, going through end() so the state,
                    // announcement and screens follow the normal path.
                    end(l, f, FobRules.Outcome.WON, false);
                    c.getSource().m_288197_(() -> Component.m_237113_(f.name + " is ACTIVE."), true);
                    return 1;
                }))
                .then(Commands.m_82127_("reset").executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    FobData.Fob f = nearest(l, BlockPos.m_274446_(c.getSource().m_81371_()));
                    if (f == null) { c.getSource().m_81352_(Component.m_237113_("No FOBs placed.")); return 0; }
                    if (f.raidRunning()) {
                        Raid raid = l.m_8905_().m_37958_(f.raidId);
                        if (raid != null) raid.m_37774_();
                    }
                    // Clears the raid, state and activated flag directly without end(), so nothing
                    // is announced.
                    f.raidId = 0;
                    f.state = FobRules.State.PLANTED;
                    f.activated = false;
                    FobData.get(l).m_77762_();
                    refreshScreens(l, f);
                    c.getSource().m_288197_(() -> Component.m_237113_(f.name + " is PLANTED again: call its raid from the FOB Beacon."), true);
                    return 1;
                }))

                // Brings the nearest FOB's next passive delivery within a second.
                .then(Commands.m_82127_("deliver").executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    FobData d = FobData.get(l);
                    FobData.Fob f = nearest(l, BlockPos.m_274446_(c.getSource().m_81371_()));
                    // A FOB with no delivery scheduled (nextPassive 0) is refused.
                    if (f == null || f.nextPassive == 0L) {
                        c.getSource().m_81352_(Component.m_237113_(f == null ? "No FOBs placed."
                                : f.name + " delivers nothing by itself now (no route, inspection overdue, FOB not ACTIVE or the reward chest backed up)."));
                        return 0;
                    }
                    // Setting the due tick to the current online tick makes the delivery due at
                    // once, and the screen's nextIn reads 0.
                    f.nextPassive = d.onlineTicks;
                    d.m_77762_();
                    c.getSource().m_288197_(() -> Component.m_237113_(f.name + ": its next delivery comes within a second."), true);
                    return 1;
                }))

                // Makes the nearest FOB's route inspection run out within a second.
                .then(Commands.m_82127_("overdue").executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    FobData.Fob f = nearest(l, BlockPos.m_274446_(c.getSource().m_81371_()));
                    // Only a commissioned route with a positive inspection clock can be made
                    // overdue.
                    if (f == null || !f.commissioned || f.clock <= 0L) {
                        c.getSource().m_81352_(Component.m_237113_(f == null ? "No FOBs placed."
                                : f.name + " has no running inspection."));
                        return 0;
                    }
                    // 20 ticks is one second.
                    f.clock = 20L;
                    FobData.get(l).m_77762_();
                    c.getSource().m_288197_(() -> Component.m_237113_(f.name + ": its route inspection runs out within a second (while the FOB is ACTIVE)."), true);
                    return 1;
                }))

                .then(Commands.m_82127_("sos")
                        .then(Commands.m_82127_("expire").executes(c -> {
                            ServerLevel l = c.getSource().m_81377_().m_129783_();
                            FobData d = FobData.get(l);
                            if (d.sosFob == 0L) {
                                c.getSource().m_81352_(Component.m_237113_("No SOS is open."));
                                return 0;
                            }
                            // Leaves 20 ticks, one second, on the open SOS.
                            d.sosLeft = 20L;
                            d.m_77762_();
                            c.getSource().m_288197_(() -> Component.m_237113_("The open SOS runs out within a second (unless its raid is running)."), true);
                            return 1;
                        }))
                        .executes(c -> {
                            ServerLevel l = c.getSource().m_81377_().m_129783_();
                            FobData d = FobData.get(l);
                            // The nearest ACTIVE FOB calls the SOS.
                            BlockPos at = BlockPos.m_274446_(c.getSource().m_81371_());
                            FobData.Fob f = null;
                            double best = Double.MAX_VALUE;
                            // Picks the ACTIVE FOB nearest the command's position by squared
                            // distance; the open-SOS check follows this search.
                            for (FobData.Fob o : d.fobs.values())
                                if (o.state == FobRules.State.ACTIVE && o.pos.m_123331_(at) < best) {
                                    best = o.pos.m_123331_(at);
                                    f = o;
                                }
                            if (d.sosFob != 0L) {
                                FobData.Fob open = d.byId(d.sosFob);
                                c.getSource().m_81352_(Component.m_237113_("An SOS is already open"
                                        + (open == null ? "" : " at " + open.name) + ": only one at a time."));
                                return 0;
                            }
                            if (f == null) {
                                c.getSource().m_81352_(Component.m_237113_("No ACTIVE FOB can call."));
                                return 0;
                            }
                            // fire may return null, which is reported as an error.
                            FobData.Fob called = FobSos.fire(l, d, f);
                            String name = called == null ? "" : called.name;
                            if (called == null) {
                                c.getSource().m_81352_(Component.m_237113_("No SOS could be called."));
                                return 0;
                            }
                            c.getSource().m_288197_(() -> Component.m_237113_("SOS called at " + name + "."), true);
                            return 1;
                        }));
    }

    /**
     * Compares squared distances; on a tie the first FOB in iteration order is kept. It returns
     * null when there are no FOBs.
     */
    static FobData.Fob nearest(ServerLevel l, BlockPos pos) {
        FobData.Fob best = null;
        double bestDistance = Double.MAX_VALUE;
        for (FobData.Fob f : FobData.get(l).fobs.values()) {
            double dist = f.pos.m_123331_(pos);
            if (dist < bestDistance) { bestDistance = dist; best = f; }
        }
        return best;
    }

    static String describe(ServerLevel l, FobData.Fob f) {
        // An unloaded non-harvester FOB reads not loaded instead of having its zone walked.
        boolean loaded = l.m_143340_(f.pos); // an unloaded zone is not scanned
        return f.name + " (#" + f.id + ") " + f.state
                + (f.activated ? "" : " (never won)")
                + " at " + f.pos.m_123344_()
                + (f.harvester
                ? ", Drill Harvester, " + String.format(Locale.ROOT, "%.2f", f.harvested)
                + " Infected Ardent Energy drawn, route "
                + Objects.requireNonNullElse(DrillHarvester.closed(l, f), "open")
                : loaded
                ? ", " + FobZone.villagers(l, FobZone.of(l, f)).size() + " villagers, zone " + FobZone.of(l, f).size() + " sections" : ", not loaded")
                + (f.raidRunning() ? ", raid " + f.raidId + " running (" + f.raidVillagers + " villagers at its start)" : "")
                + (f.hasRoute() ? ", route " + (f.commissioned
                    ? "open (T " + f.baseline + " ticks, inspection " + f.clock + " ticks)" : "not ridden yet")
                    : (f.deliveryGate != null || f.receivingGate != null ? ", one gate placed" : ""));
    }

    /**
     * Every FOB log line goes to the info level with a [fob] prefix.
     */
    private static void log(String text, Object... args) { LogUtils.getLogger().info("[fob] " + text, args); }

    /** Shields FOB villagers while no raid runs and keeps the FOB caches in step with the server. */
    static final class FobEvents {

        /**
         * Runs at the highest priority, so a shielded villager's attack is cancelled early.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void attack(LivingAttackEvent e) {
            if (!(e.getEntity() instanceof Villager v) || !(v.m_9236_() instanceof ServerLevel l)) return;
            long id = v.getPersistentData().m_128454_(VILLAGER_TAG);
            // Untagged villagers are not handled here.
            if (id == 0L) return;
            FobData.Fob f = FobData.get(l).byId(id);
            // Damage that bypasses invulnerability is passed to protect, which never shields
            // against it.
            if (protect(f != null, f != null && f.raidRunning(), e.getSource().m_269533_(DamageTypeTags.f_268738_))) e.setCanceled(true);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void lightning(EntityStruckByLightningEvent e) {
            if (!(e.getEntity() instanceof Villager v) || !(v.m_9236_() instanceof ServerLevel l)) return;
            long id = v.getPersistentData().m_128454_(VILLAGER_TAG);
            if (id == 0L) return;
            FobData.Fob f = FobData.get(l).byId(id);
            // Lightning strikes are cancelled by the same rule as attacks.
            if (protect(f != null, f != null && f.raidRunning(), false)) e.setCanceled(true);
        }

        /**
         * Clears the zone and outline caches on each server start.
         */
        @SubscribeEvent
        public void started(ServerStartedEvent e) { FobZone.clear(); FobOutline.clear(); }

        @SubscribeEvent
        public void outlineLogin(PlayerEvent.PlayerLoggedInEvent e) {
            if (e.getEntity() instanceof ServerPlayer p) FobOutline.forget(p);
        }

        @SubscribeEvent
        public void outlineTravel(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) {
            if (e.getEntity() instanceof ServerPlayer p) FobOutline.forget(p);
        }

        /**
         * Runs last and ignores cancelled deaths, so only deaths that go through reach FobSos, and
         * only while the villager's FOB has a raid running.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void death(LivingDeathEvent e) {
            if (e.isCanceled() || !(e.getEntity() instanceof Villager v) || !(v.m_9236_() instanceof ServerLevel l)) return;
            long id = v.getPersistentData().m_128454_(VILLAGER_TAG);
            if (id == 0L) return;
            FobData.Fob f = FobData.get(l).byId(id);
            if (f != null && f.raidRunning()) FobSos.lost(l, f, v);
        }

        /**
         * Lets FobSos bring each player who logs in up to date.
         */
        @SubscribeEvent
        public void fobLogin(PlayerEvent.PlayerLoggedInEvent e) {
            if (e.getEntity() instanceof ServerPlayer p) FobSos.login(p);
        }
    }
}
