/*
 * Server and client menu for a drink-mixing station. On the server it wraps the station's live
 * brew and mix containers; on the client, client() builds it from a buffer with fresh
 * SimpleContainers and no station. Player actions arrive as numbered buttons in m_6366_, which
 * dispatches to brewing, gathering, take-back, storage moves and order toggles, and each of these
 * can record a notice. After each action, and on every m_38946_ call, the server builds a
 * CompoundTag snapshot of station state and sends it as a View packet, but only when it differs
 * from the last one sent, with the effect catalogue attached once. On the client, latte() reads
 * its mode from that received view, so slot activity follows the server.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

final class DrinkStationMenu extends AbstractContainerMenu {
    /**
     * Pixel layout of the screen; the constructor places slots from these values, so moving a
     * value here moves its slot too.
     */
    static final int WIDTH = 424;
    static final int HEIGHT = 238;
    static final int BREW_X = 8, BREW_Y = 30, BREW_U = 12, BREW_V = 12, BREW_W = 108, BREW_H = 66;
    static final int STORE_X = 8, STORE_Y = 114, STORE_COLS = 9;
    static final int RX = 192, RW = 224, TAB_Y = 29, STRIP_Y = 46, TILE_Y = 63;
    static final int TILE = 18, TILE_PITCH = 20, TILE_COLS = 11, POTS_Y = 85, POT_W = 40, POT_PITCH = 42;
    static final int SLOT_Y = 106, PREVIEW_Y = 127, BUTTON_Y = 138;
    static final int INV_X = 193, INV_Y = 159, HOT_Y = 217;
    static final int CUP_X = 193, MIX_X = 217, MIX_PITCH = 20, OUT_X = 287, SWEET_X = 287, BAR_X = 308, BAR_W = 62, STEPS_X = 374, STEPS_W = 40;

    /**
     * Converts a position in brewing-texture coordinates to screen coordinates: u 56 gives 8 + 56
     * - 12 = 52.
     */
    static int brewSlotX(int u) { return BREW_X + u - BREW_U; }
    static int brewSlotY(int v) { return BREW_Y + v - BREW_V; }

    /**
     * Button ids for m_6366_: fixed ids up to STEPS, then EFFECT + catalogue index, POT + offered
     * index, and STORE + 2 * storage slot (+1 for shift). The ranges stay apart only while the
     * catalogue has at most 60 entries and fewer than 100 pots are offered.
     */
    static final int MODE_POT = 0, MODE_LATTE = 1, BREW = 2, UPGRADE = 3, CLEAR = 4, GATHER = 5, TAKE_BACK = 6, REPLACE = 7, STEPS = 8, EFFECT = 40, POT = 100, STORE = 200;
    /**
     * Menu slot indices in the order the constructor adds them: 0-2 bottles, 3 ingredient, 4 the
     * f_42593_ slot, 5-7 mixing, 8 cup, 9 latte output, 10 sweetener, and 11 onward the player's
     * 36 slots.
     */
    static final int SLOT_BREW = 0, SLOT_MIX = 5, SLOT_CUP = 8, SLOT_OUT = 9, SLOT_SWEET = 10, PLAYER_START = 11;
    /**
     * Notice kinds, sent as NoticeKind in the snapshot.
     */
    static final int INFO = 0, WARN = 1, DONE = 2;

    /**
     * brew has 5 slots; mix has 6: 0-2 mixing ingredients, 3 cup, 4 latte output, 5 sweetener.
     */
    final Container brew, mix;
    final BlockPos pos;
    /**
     * Station tier, passed to DrinkRules and Economy to get mixing unlock, effect limits, pot
     * capacity and upgrade price.
     */
    final int mk;
    /**
     * Null on the client, so every path that uses station must run only after a station null
     * check, m_6875_ or a ServerPlayer check.
     */
    final DrinkStation.StationEntity station;
    final Player player;
    /**
     * view is the client's copy of the last received snapshot, used by latte() when there is no
     * station; lastView is the server's copy of the last snapshot sent, used to skip unchanged
     * sends.
     */
    CompoundTag view = new CompoundTag(), lastView;
    /**
     * Pot positions in station.pots() order, rebuilt on each sync; a POT button's offset indexes
     * into this list.
     */
    List<BlockPos> offered = List.of();
    BlockPos selected;
    final List<ResourceLocation> catalogue = new ArrayList<>();
    private boolean catalogueSent;
    /**
     * noticeSeq rises with every notice, so the client can show a repeat of the same key and args
     * again.
     */
    private int noticeSeq, noticeKind;
    private String noticeKey = "";
    private List<String> noticeArgs = List.of();

    DrinkStationMenu(int id, Inventory inv, Container brew, Container mix, BlockPos pos, int mk, DrinkStation.StationEntity station) {
        super(ObdeVel.DRINK_STATION_MENU.get(), id);
        this.brew = brew;
        this.mix = mix;
        this.pos = pos;
        this.mk = mk;
        this.station = station;
        this.player = inv.f_35978_;
        // Bottle slot positions in brewing-texture coordinates, converted by brewSlotX/brewSlotY.
        int[][] bottles = {{56, 51}, {79, 58}, {102, 51}};
        for (int i = 0; i < 3; i++) {
            m_38897_(new Slot(brew, i, brewSlotX(bottles[i][0]), brewSlotY(bottles[i][1])) {
                // Accepts an f_42590_ item or any valid brewing input, one per slot.
                public boolean m_5857_(ItemStack s) { return s.m_150930_(Items.f_42590_) || BrewingRecipeRegistry.isValidInput(s); }
                public int m_6641_() { return 1; }
            });
        }
        m_38897_(new Slot(brew, 3, brewSlotX(79), brewSlotY(17)) {
            public boolean m_5857_(ItemStack s) { return BrewingRecipeRegistry.isValidIngredient(s); }
        });
        m_38897_(new Slot(brew, 4, brewSlotX(17), brewSlotY(17)) {
            public boolean m_5857_(ItemStack s) { return s.m_150930_(Items.f_42593_); }
        });

        for (int i = 0; i < 3; i++) {
            // Copy of the loop index that the anonymous slot can capture.
            int mixing = i;
            m_38897_(new Slot(mix, i, MIX_X + i * MIX_PITCH, SLOT_Y) {
                @Override
                public boolean m_6659_() { return mixing < limit(); }
                public boolean m_5857_(ItemStack s) {
                    if (!m_6659_()) return false;
                    // Empty string means accepted; otherwise it is the key suffix of the refusal.
                    // The warning is only recorded on the server, because notices reach the client
                    // through the server's snapshot.
                    String why = refusal(s, mixing);
                    if (!why.isEmpty() && !DrinkStationMenu.this.player.m_9236_().f_46443_) notice(WARN, "refuse." + why);
                    return why.isEmpty();
                }
                public int m_6641_() { return 1; }
            });
        }
        // Cup and output slots exist only in latte mode with mixing unlocked.
        m_38897_(new Slot(mix, 3, CUP_X, SLOT_Y) {
            public boolean m_6659_() { return latte() && DrinkRules.tier(mk).mixing(); }
            public boolean m_5857_(ItemStack s) { return m_6659_() && CupDispenser.cup(s); }
        });
        m_38897_(new Slot(mix, 4, OUT_X, SLOT_Y) {
            public boolean m_6659_() { return latte() && DrinkRules.tier(mk).mixing(); }
            // The player can never place into the output; only brew() fills it.
            public boolean m_5857_(ItemStack s) { return false; }
        });
        // The sweetener slot shares OUT_X with the output slot, but it is active in the other
        // mode, so with mixing unlocked only one of the two shows there.
        m_38897_(new Slot(mix, 5, OUT_X, SLOT_Y) {
            public boolean m_6659_() { return DrinkRules.tier(mk).mixing() && !latte(); }
            public boolean m_5857_(ItemStack s) {
                if (!m_6659_()) return false;
                boolean ok = DrinkData.sweetener(s) > 0;
                if (!ok && !DrinkStationMenu.this.player.m_9236_().f_46443_) notice(WARN, "sweet_only");
                return ok;
            }
            public int m_6641_() { return 1; }
        });
        // Main inventory indices 9-35 in three rows, then hotbar 0-8, giving menu slots 11-46.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, 9 + r * 9 + c, INV_X + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, INV_X + c * 18, HOT_Y));
    }

    /**
     * Reads pos and then mk, so the server's buffer must write them in that order.
     */
    static DrinkStationMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        return new DrinkStationMenu(id, inv, new SimpleContainer(5), new SimpleContainer(6), buf.m_130135_(), buf.m_130242_(), null);
    }

    @Override
    public boolean m_6875_(Player p) {
        // Passes only with a station, so it is never true on the client. It also requires that the
        // block entity at pos is still this same station, that BaseZone reports no problem, and
        // that the player's distance check to the block centre stays within 64.
        return !p.m_5833_()
                && station != null
                && p.m_9236_().m_46805_(pos)
                && p.m_9236_().m_7702_(pos) == station
                && BaseZone.problem(p.m_9236_(), pos) == null
                && p.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64;
    }

    /**
     * Without a station, falls back to the "Latte" flag of the last view.
     */
    boolean latte() { return station != null ? station.latteMode : view.m_128471_("Latte"); }
    int limit() { return latte() ? DrinkRules.latteEffects(mk) : DrinkRules.tier(mk).effects(); }

    /**
     * Collects the effect types in the other two mixing slots, so DrinkData.refusal can judge the
     * stack against them.
     */
    String refusal(ItemStack stack, int index) {
        Set<MobEffect> others = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            if (i == index) continue;
            MobEffectInstance fx = DrinkData.effectOf(mix.m_8020_(i));
            if (fx != null) others.add(fx.m_19544_());
        }
        return DrinkData.refusal(stack, others);
    }

    /**
     * Overwrites any earlier notice; only the latest one set before a sync reaches the client.
     */
    private void notice(int kind, String key, Object... args) {
        noticeKind = kind;
        noticeKey = key;
        noticeArgs = java.util.Arrays.stream(args).map(String::valueOf).toList();
        noticeSeq++;
    }

    /**
     * For example, two ids give "fx:minecraft:speed,minecraft:jump_boost".
     */
    private static String fx(Collection<ResourceLocation> ids) {
        return "fx:" + String.join(",", ids.stream().map(ResourceLocation::toString).toList());
    }

    private void sound(net.minecraft.sounds.SoundEvent event, float pitch) {
        if (player instanceof net.minecraft.server.level.ServerPlayer sp)
        sp.m_6330_(event, net.minecraft.sounds.SoundSource.BLOCKS, 0.7F, pitch);
    }

    List<DrinkData.Part> parts() {
        ArrayList<DrinkData.Part> out = new ArrayList<>();
        for (int i = 0; i < limit(); i++) {
            ItemStack s = mix.m_8020_(i);
            if (s.m_41619_() || !DrinkData.mixable(s)) continue;
            MobEffectInstance fx = DrinkData.effectOf(s);
            ResourceLocation id = DrinkData.id(fx.m_19544_());
            if (out.stream().noneMatch(p -> p.effect().equals(id))) out.add(new DrinkData.Part(id, fx.m_19564_()));
        }
        return out;
    }

    DrinkData preview() {
        List<DrinkData.Part> parts = parts();
        // Latte drinks always use duration 12000; pot drinks take their duration from
        // station.steps. Returns null when nothing is mixable.
        return parts.isEmpty() ? null : new DrinkData(parts, latte() ? 12000 : DrinkRules.duration(station.steps), latte());
    }

    private List<BrewPot.PotEntity> pots() {
        return station.pots();
    }

    /**
     * Null when nothing is selected or the selected pot is no longer among the station's pots.
     */
    private BrewPot.PotEntity target() {
        if (selected == null) return null;
        return pots().stream().filter(p -> p.m_58899_().equals(selected)).findFirst().orElse(null);
    }

    /**
     * Returns "" when a brew can go ahead; otherwise it returns the key of the first failing
     * check, so the order of checks decides which problem the client sees.
     */
    String problem() {
        if (!DrinkRules.tier(mk).mixing()) return "locked";
        for (int i = 0; i < 3; i++) {
            ItemStack s = mix.m_8020_(i);
            if (!s.m_41619_() && (i >= limit() || !DrinkData.mixable(s))) return "invalid";
        }
        List<DrinkData.Part> parts = parts();
        HashSet<ResourceLocation> have = new HashSet<>();
        parts.forEach(p -> have.add(p.effect()));
        // A non-empty order must match the mixed effects exactly: with order {speed} and speed
        // plus jump mixed, the result is "extra"; with nothing mixed, it is "empty" rather than
        // "missing".
        if (!station.order.isEmpty()) {
            if (!have.containsAll(station.order)) return parts.isEmpty() ? "empty" : "missing";
            if (!station.order.containsAll(have)) return "extra";
        }
        if (parts.isEmpty()) return "empty";
        if (latte()) {
            if (!CupDispenser.cup(mix.m_8020_(3))) return "cup";
            ItemStack out = mix.m_8020_(4), made = Latte.create(preview());
            // The output must be empty, or hold the same item and tags as the new latte with room
            // for one more, because brew() grows it by one.
            return out.m_41619_() || ItemStack.m_150942_(out, made) && out.m_41613_() < out.m_41741_() ? "" : "output";
        }
        // Pot mode charges sweetener from the tank, and the cost depends on the step setting.
        if (station.tank < DrinkRules.sweetenerCost(station.steps)) return "sweet_short";
        BrewPot.PotEntity pot = target();
        // "pot_full" is the only problem that brew(true) overrides.
        return pot == null ? "pot" : pot.empty() ? "" : "pot_full";
    }

    /**
     * replace allows an occupied pot to be overwritten. Ingredients are consumed only after the
     * drink is placed.
     */
    boolean brew(boolean replace) {
        if (!m_6875_(player)) return false;
        String problem = problem();
        if (!problem.isEmpty() && (!replace || !problem.equals("pot_full"))) {
            notice(WARN, "problem." + problem);
            return false;
        }
        DrinkData drink = preview();
        List<ResourceLocation> ids = drink.parts().stream().map(DrinkData.Part::effect).toList();
        if (latte()) {
            // Uses up one cup.
            mix.m_7407_(3, 1);
            ItemStack out = mix.m_8020_(4);
            // problem() has already ensured the output is empty or stackable with this latte.
            if (out.m_41619_()) mix.m_6836_(4, Latte.create(drink));
            else {
                out.m_41769_(1);
                mix.m_6596_();
            }
            notice(DONE, "latte_made", fx(ids));
        } else {
            BrewPot.PotEntity pot = target();
            // Captured before fill changes the pot, so the notice can name the drink that was
            // replaced.
            boolean replaced = !pot.empty();
            String old = replaced ? pot.drink.name().getString() : "";
            // The tank is only charged after fill succeeds.
            if (!pot.fill(station, drink, replace)) return false;
            station.tank -= DrinkRules.sweetenerCost(station.steps);
            station.m_6596_();
            // 1-based position of the pot in the station's list, shown in the notice.
            int number = pots().indexOf(pot) + 1;
            if (replaced) notice(DONE, "replaced", fx(ids), number, DrinkRules.minutes(drink.duration()), old);
            else notice(DONE, "brewed", fx(ids), number, DrinkRules.minutes(drink.duration()));
        }
        // Each occupied active mixing slot loses one item, and the player receives one f_42590_
        // item for it.
        for (int i = 0; i < limit(); i++) if (!mix.m_8020_(i).m_41619_()) {
            mix.m_7407_(i, 1);
            if (player instanceof net.minecraft.server.level.ServerPlayer sp)
            ObdeVel.give(sp, new ItemStack(Items.f_42590_));
        }
        // Sound and particles only on a server level; a latte uses pitch 1.3.
        if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
            level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_11772_, net.minecraft.sounds.SoundSource.BLOCKS, 0.8F, latte() ? 1.3F : 1F);
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123806_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 6, 0.25, 0.1, 0.25, 0.02);
        }
        // Pushes the new state at once instead of waiting for the next sync.
        m_38946_();
        return true;
    }

    /**
     * Removes the effect if it is already ordered, even when the order is full; otherwise it adds
     * the effect if there is room. With limit 2 and order [a, b], toggling a removes it, while
     * toggling c is refused with "order_full".
     */
    private boolean toggle(ResourceLocation effect) {
        if (!DrinkRules.tier(mk).mixing()) {
            notice(WARN, "problem.locked");
            return false;
        }
        List<ResourceLocation> order = station.order;
        if (order.remove(effect)) {
            station.m_6596_();
            return true;
        }
        if (order.size() >= limit()) {
            notice(WARN, "order_full", limit());
            return false;
        }
        order.add(effect);
        station.m_6596_();
        return true;
    }

    /**
     * Takes one item with the given effect, trying station storage first, then the player's main
     * inventory, then Supply around the station. Returns an empty stack if none is found.
     */
    private ItemStack fetch(MobEffect effect, net.minecraft.server.level.ServerPlayer sp) {
        int slot = station.find(effect);
        if (slot >= 0) return station.takeOne(slot);
        Inventory inv = sp.m_150109_();
        // best and level track the highest amplifier seen; ties keep the earliest slot.
        int best = -1, level = -1;
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack s = inv.f_35974_.get(i);
            if (!DrinkData.mixable(s)) continue;
            MobEffectInstance fx = DrinkData.effectOf(s);
            if (fx.m_19544_() == effect && fx.m_19564_() > level) {
                best = i;
                level = fx.m_19564_();
            }
        }
        if (best >= 0) return inv.f_35974_.get(best).m_41620_(1);
        Supply.Where w = Supply.at(sp, pos);
        Supply.Borrowed pick = null;
        for (var b : Supply.borrow(w, s -> DrinkData.mixable(s) && DrinkData.effectOf(s).m_19544_() == effect)) {
            int amp = DrinkData.effectOf(b.stack).m_19564_();
            // level is still -1 here, because no inventory match was found, so the first borrowed
            // match is always taken, and later ones replace it only with a strictly higher
            // amplifier.
            if (pick != null && amp <= level) continue;
            pick = b;
            level = amp;
        }
        if (pick == null) return ItemStack.f_41583_;
        // Split before settling, so settle sees the reduced stack.
        ItemStack one = pick.stack.m_41620_(1);
        Supply.settle(w, List.of(pick));
        return one;
    }

    /**
     * Puts as much of the stack into station storage as it accepts, and hands any remainder to the
     * player.
     */
    private void putBack(net.minecraft.server.level.ServerPlayer sp, ItemStack s) {
        if (s.m_41619_()) return;
        int n = station.insert(s, s.m_41613_());
        s.m_41774_(n);
        if (!s.m_41619_()) ObdeVel.give(sp, s);
    }

    /**
     * Fills the mixing slots to match the order. Returns true only if every ordered effect and, in
     * latte mode, a cup was found.
     */
    private boolean gather(net.minecraft.server.level.ServerPlayer sp) {
        if (station.order.isEmpty()) {
            notice(WARN, "gather_choose");
            return false;
        }
        ArrayList<ResourceLocation> wanted = new ArrayList<>(station.order), missing = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ItemStack s = mix.m_8020_(i);
            if (s.m_41619_()) continue;
            MobEffectInstance fx = DrinkData.effectOf(s);
            ResourceLocation id = fx == null ? null : DrinkData.id(fx.m_19544_());
            // wanted.remove lets each ordered effect claim one slot. With order [speed, jump] and
            // slots speed, speed, empty, the second speed is put back, and jump is fetched into
            // slot 1.
            if (i >= limit() || !DrinkData.mixable(s) || id == null || !wanted.remove(id)) putBack(sp, mix.m_8016_(i));
        }
        for (ResourceLocation id : wanted) {
            int free = -1;
            // Finds the first empty active slot; if there is none, the effect counts as missing
            // without fetching anything.
            for (int i = 0; i < limit(); i++) if (mix.m_8020_(i).m_41619_()) {
                free = i;
                break;
            }
            // An id that is not in the registry is counted as missing.
            var effect = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getValue(id);
            ItemStack got = free >= 0 && effect != null ? fetch(effect, sp) : ItemStack.f_41583_;
            if (got.m_41619_()) missing.add(id);
            else mix.m_6836_(free, got);
        }
        boolean cupMissing = false;
        // In latte mode an empty cup slot is filled from the player's inventory first, then from
        // Supply.
        if (latte() && mix.m_8020_(3).m_41619_()) {
            Inventory inv = sp.m_150109_();
            int at = -1;
            for (int i = 0; i < inv.f_35974_.size(); i++) if (CupDispenser.cup(inv.f_35974_.get(i))) {
                at = i;
                break;
            }
            if (at >= 0) mix.m_6836_(3, inv.f_35974_.get(at).m_41620_(1));
            else {
                Supply.Where w = Supply.at(sp, pos);
                List<Supply.Borrowed> cups = Supply.borrow(w, CupDispenser::cup);
                if (cups.isEmpty()) cupMissing = true;
                else {
                    mix.m_6836_(3, cups.get(0).stack.m_41620_(1));
                    Supply.settle(w, List.of(cups.get(0)));
                }
            }
        }
        // fetch and the cup step may have split stacks in the player's inventory.
        sp.m_150109_().m_6596_();
        mix.m_6596_();
        // Only one notice is kept: missing effects outrank a missing cup.
        if (!missing.isEmpty()) notice(WARN, "gather_missing", fx(missing));
        else if (cupMissing) notice(WARN, "gather_cup");
        else notice(DONE, "gathered", station.order.size());
        sound(net.minecraft.sounds.SoundEvents.f_184215_, 1F);
        return missing.isEmpty() && !cupMissing;
    }

    /**
     * Empties mixing slots 0-2 into storage, with overflow to the player, and gives the cup
     * straight to the player. The latte output and sweetener slots are left alone. moved counts
     * items, not stacks.
     */
    private boolean takeBack(net.minecraft.server.level.ServerPlayer sp) {
        int moved = 0;
        for (int i = 0; i < 4; i++) {
            ItemStack s = mix.m_8016_(i);
            if (!s.m_41619_()) {
                moved += s.m_41613_();
                if (i == 3) ObdeVel.give(sp, s);
                else putBack(sp, s);
            }
        }
        mix.m_6596_();
        if (moved == 0) {
            notice(INFO, "table_empty");
            return false;
        }
        notice(INFO, "returned", moved);
        sound(net.minecraft.sounds.SoundEvents.f_184216_, 1F);
        return true;
    }

    /**
     * A stack on the cursor is always deposited first, with any rest kept on the cursor. With an
     * empty cursor, a plain click puts one item from the slot onto the cursor; a shift click moves
     * items one at a time into the inventory until the slot empties or the inventory refuses one,
     * and that one goes back into storage.
     */
    private boolean storage(net.minecraft.server.level.ServerPlayer sp, int slot, boolean shift) {
        ItemStack carried = m_142621_();
        if (!carried.m_41619_()) {
            if (!DrinkStation.StationEntity.storable(carried)) {
                notice(WARN, "storage_only");
                return false;
            }
            int n = station.insert(carried, carried.m_41613_());
            if (n == 0) {
                notice(WARN, "storage_full");
                return false;
            }
            carried.m_41774_(n);
            m_142503_(carried);
            sound(net.minecraft.sounds.SoundEvents.f_11770_, 1.2F);
            return true;
        }
        // A bad index or an empty storage slot fails with no notice.
        if (slot < 0 || slot >= DrinkRules.STORAGE_SLOTS || station.kinds[slot].m_41619_()) return false;
        if (!shift) {
            m_142503_(station.takeOne(slot));
            sound(net.minecraft.sounds.SoundEvents.f_11769_, 1.2F);
            return true;
        }
        int taken = 0;
        Inventory inv = sp.m_150109_();
        while (!station.kinds[slot].m_41619_()) {
            ItemStack one = station.takeOne(slot);
            if (!inv.m_36054_(one)) {
                station.insert(one, 1);
                break;
            }
            taken++;
        }
        if (taken == 0) {
            notice(WARN, "pack_full");
            return false;
        }
        inv.m_6596_();
        notice(INFO, "took", taken);
        sound(net.minecraft.sounds.SoundEvents.f_11769_, 1.2F);
        return true;
    }

    @Override
    public boolean m_6366_(Player p, int button) {
        // Only the menu's own server player, while the menu is valid, can press buttons.
        if (!m_6875_(p) || p != player || !(p instanceof net.minecraft.server.level.ServerPlayer sp)) return false;
        boolean ok = true;
        // storage buttons come in pairs per slot: even = take one, odd = shift-take all
        if (button >= STORE && button < STORE + DrinkRules.STORAGE_SLOTS * 2) ok = storage(sp, (button - STORE) / 2, ((button - STORE) % 2) == 1);
        else switch (button) {
            // Mode changes require mixing, and discover() refreshes the station's pots after the
            // switch.
            case MODE_POT, MODE_LATTE -> {
                if (!DrinkRules.tier(mk).mixing()) {
                    notice(WARN, "problem.locked");
                    ok = false;
                } else {
                    station.setMode(button == MODE_LATTE);
                    station.discover();
                }
            }
            case BREW -> ok = brew(false);
            case REPLACE -> ok = brew(true);
            case CLEAR -> {
                station.order.clear();
                station.m_6596_();
            }
            case GATHER -> ok = gather(sp);
            case TAKE_BACK -> ok = takeBack(sp);
            // Returns directly, skipping the sync below.
            case UPGRADE -> {
                return station.upgrade(sp);
            }
            case STEPS -> {
                // Cycles 0, 1, 2, 0.
                station.steps = (station.steps + 1) % 3;
                station.m_6596_();
            }
            default -> {
                // The pot range uses offered from the last sync. An unknown id returns false
                // without syncing.
                if (button >= EFFECT && button < EFFECT + DrinkData.catalogue().size())
                    ok = toggle(DrinkData.id(DrinkData.catalogue().get(button - EFFECT)));
                else if (button >= POT && button < POT + offered.size()) selected = offered.get(button - POT);
                else return false;
            }
        }
        m_38946_();
        return ok;
    }

    /**
     * Effect types the player could gather from station storage, main inventory and the current
     * mixing slots; Supply is not counted.
     */
    private Set<MobEffect> available(net.minecraft.server.level.ServerPlayer sp) {
        HashSet<MobEffect> set = new HashSet<>();
        java.util.function.Consumer<ItemStack> add = s -> {
            if (!s.m_41619_() && DrinkData.mixable(s)) set.add(DrinkData.effectOf(s).m_19544_());
        };
        for (ItemStack k : station.kinds) add.accept(k);
        for (ItemStack s : sp.m_150109_().f_35974_) add.accept(s);
        for (int i = 0; i < 3; i++) add.accept(mix.m_8020_(i));
        return set;
    }

    /**
     * Cached fit code per catalogue index, recomputed when the catalogue size changes or on every
     * fifth call.
     */
    private int[] fit = new int[0];
    private int fitTick;

    @Override
    public void m_38946_() {
        // A sweetener in mix slot 5 is fed to the station before the snapshot, so the tank value
        // sent already includes it.
        if (station != null && player instanceof net.minecraft.server.level.ServerPlayer who && !mix.m_8020_(5).m_41619_() && station.sweeten(who))
            sound(net.minecraft.sounds.SoundEvents.f_11769_, 0.9F);
        super.m_38946_();
        if (!(player instanceof net.minecraft.server.level.ServerPlayer sp) || station == null) return;
        // Rediscovers pots when the player's f_19797_ counter is a multiple of 100.
        if (sp.f_19797_ % 100 == 0) station.discover();
        List<BrewPot.PotEntity> pots = pots();
        offered = pots.stream().map(BlockEntity::m_58899_).toList();
        // Keeps the selection while it is still offered; otherwise it picks the first empty pot,
        // then the first pot, then null.
        if (selected == null || !offered.contains(selected)) selected = pots.stream().filter(BrewPot.PotEntity::empty).map(BlockEntity::m_58899_).findFirst().orElse(offered.isEmpty() ? null : offered.get(0));
        List<MobEffect> cat = DrinkData.catalogue();
        // fitTick++ only runs when the lengths match, because the || short-circuits.
        if (fit.length != cat.size() || fitTick++ % 5 == 0) {
            Set<MobEffect> have = available(sp);
            fit = new int[cat.size()];
            // 3 = ordered and available, 4 = ordered but missing, 2 = available, 0 = neither
            for (int i = 0; i < cat.size(); i++) {
                fit[i] = station.order.contains(DrinkData.id(cat.get(i))) ? have.contains(cat.get(i)) ? 3 : 4 : have.contains(cat.get(i)) ? 2 : 0;
            }
        }
        // Snapshot of everything the screen shows; its equality with lastView decides whether a
        // packet is sent.
        CompoundTag n = new CompoundTag();
        n.m_128379_("Latte", station.latteMode);
        n.m_128405_("Steps", station.steps);
        n.m_128405_("Tank", station.tank);
        n.m_128359_("Problem", problem());
        // A preview is only built while mixing is unlocked.
        DrinkData drink = DrinkRules.tier(mk).mixing() ? preview() : null;
        if (drink != null) n.m_128365_("Preview", drink.save());
        n.m_128385_("Fit", fit);
        int[] order = new int[station.order.size()];
        // The order is sent as catalogue indices; an id not in the catalogue becomes -1.
        for (int i = 0; i < order.length; i++) order[i] = indexOf(cat, station.order.get(i));
        n.m_128385_("Order", order);
        boolean gatherable = !station.order.isEmpty();
        for (ResourceLocation id : station.order) {
            int at = indexOf(cat, id);
            if (at < 0 || fit[at] < 3) gatherable = false;
        }
        n.m_128379_("Gatherable", gatherable);
        n.m_128405_("Limit", limit());
        n.m_128405_("BrewTime", station.brewTime);
        n.m_128405_("Fuel", station.fuel);
        n.m_128405_("Total", station.total());
        ListTag store = new ListTag();
        // Only non-empty storage kinds are sent, each tagged with its slot index and its bottle
        // count.
        for (int i = 0; i < station.kinds.length; i++) if (!station.kinds[i].m_41619_()) {
            CompoundTag t = station.kinds[i].m_41739_(new CompoundTag());
            t.m_128344_("Slot", (byte) i);
            t.m_128405_("Bottles", station.counts[i]);
            store.add(t);
        }
        n.m_128365_("Storage", store);
        n.m_128405_("NoticeSeq", noticeSeq);
        n.m_128405_("NoticeKind", noticeKind);
        n.m_128359_("Notice", noticeKey);
        ListTag args = new ListTag();
        noticeArgs.forEach(a -> args.add(net.minecraft.nbt.StringTag.m_129297_(a)));
        n.m_128365_("NoticeArgs", args);
        // Sent as a packed long.
        if (selected != null) n.m_128356_("Selected", selected.m_121878_());
        ListTag list = new ListTag();
        for (BrewPot.PotEntity pot : pots) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("Pos", pot.m_58899_().m_121878_());
            if (pot.drink != null) c.m_128365_("Drink", pot.drink.save());
            list.add(c);
        }
        n.m_128365_("Pots", list);
        n.m_128405_("Capacity", DrinkRules.tier(mk).pots());
        Economy.Price price = Economy.drinkStation(mk);
        // Upgrade fields are omitted when Economy gives no price. When sp.m_7500_() holds, the
        // full amount is reported as owned.
        if (price != null) {
            n.m_128365_("UpgradeItem", new ItemStack(price.item(), price.amount()).m_41739_(new CompoundTag()));
            n.m_128405_("UpgradeCost", price.amount());
            n.m_128405_("UpgradeHave", sp.m_7500_() ? price.amount() : Economy.have(Supply.at(sp, pos), price.item()));
        }
        if (!n.equals(lastView) || !catalogueSent) {
            // Copies are taken, so the Catalogue added to the packet never enters lastView and
            // never affects the comparison.
            lastView = n.m_6426_();
            CompoundTag packet = n.m_6426_();
            if (!catalogueSent) {
                ListTag ids = new ListTag();
                for (MobEffect e : cat) ids.add(net.minecraft.nbt.StringTag.m_129297_(DrinkData.id(e).toString()));
                packet.m_128365_("Catalogue", ids);
                catalogueSent = true;
            }
            // f_38840_ lets the client match the view to this menu.
            BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new View(f_38840_, pos, packet));
        }
    }

    private static int indexOf(List<MobEffect> cat, ResourceLocation id) {
        for (int i = 0; i < cat.size(); i++) if (DrinkData.id(cat.get(i)).equals(id)) return i;
        return -1;
    }

    @Override
    public ItemStack m_7648_(Player p, int index) {
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_() || !slot.m_8010_(p)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < PLAYER_START) {
            if (!m_38903_(stack, PLAYER_START, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (stack.m_150930_(Items.f_42593_)) {
            if (!m_38903_(stack, 4, 5, false) && !m_38903_(stack, 3, 4, false)) return ItemStack.f_41583_;
        } else if (BrewingRecipeRegistry.isValidIngredient(stack) && !DrinkData.isPotion(stack)) {
            if (!m_38903_(stack, 3, 4, false)) return ItemStack.f_41583_;
        } else if (CupDispenser.cup(stack) && f_38839_.get(SLOT_CUP).m_6659_()) {
            // The range end is exclusive, so only the cup slot is tried.
            if (!m_38903_(stack, SLOT_CUP, SLOT_OUT, false)) return ItemStack.f_41583_;
        } else if (stack.m_150930_(Items.f_42590_) || DrinkData.isPotion(stack) && DrinkData.effects(stack).isEmpty() && BrewingRecipeRegistry.isValidInput(stack)) {
            if (!m_38903_(stack, 0, 3, false)) {
                // Bottle slots were full; potions then fall back to station storage, which is done
                // on the server only.
                if (!DrinkData.isPotion(stack) || p.m_9236_().f_46443_ || station == null) return ItemStack.f_41583_;
                int n = station.insert(stack, stack.m_41613_());
                if (n == 0) return ItemStack.f_41583_;
                stack.m_41774_(n);
            }
        } else {
            if (!DrinkData.isPotion(stack) || p.m_9236_().f_46443_ || station == null) return ItemStack.f_41583_;
            int n = station.insert(stack, stack.m_41613_());
            if (n == 0) {
                notice(WARN, "storage_full");
                return ItemStack.f_41583_;
            }
            stack.m_41774_(n);
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(p, stack);
        return copy;
    }

    /**
     * Packet carrying a menu id, station position and snapshot; encode and decode must read and
     * write the fields in the same order.
     */
    record View(int menu, BlockPos pos, CompoundTag data) {
        static void encode(View p, FriendlyByteBuf b) {
            b.m_130130_(p.menu);
            b.m_130064_(p.pos);
            b.m_130079_(p.data);
        }

        static View decode(FriendlyByteBuf b) {
            int id = b.m_130242_();
            BlockPos pos = b.m_130135_();
            CompoundTag n = b.m_130260_();
            // A null tag is read as an empty one.
            return new View(id, pos, n == null ? new CompoundTag() : n);
        }

        static void handle(View p, Supplier<NetworkEvent.Context> ctx) {
            // Deferred to the main thread and run only on the client, where DrinkClient.view
            // applies it.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DrinkClient.view(p)));
            ctx.get().setPacketHandled(true);
        }
    }
}
