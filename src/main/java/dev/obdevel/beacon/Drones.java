package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;

/**
 * The drone services: buying them, the Recovery Drone's missions, the Package Drone's landings
 * and the pad door.
 *
 * <p>A Recovery Drone flies out, visits every recorded death place, loading the chunks around
 * them with a ticket, collects the player's tagged drops and graves, and stores the haul on the
 * pad. A Package Drone's parcel is counted down here and stored on the pad when it lands.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense")
public final class Drones {
    private Drones() {
    }

    /** Chunk ticket that keeps a recovery place loaded. */
    static final TicketType<ChunkPos> TICKET =
            TicketType.m_9465_("eternal_defense_recovery",
                    Comparator.comparingLong(ChunkPos::m_45588_), 100);

    /** Persistent-data key stamped on a player's death drops, holding the owner's UUID. */
    static final String DROP_TAG = "eternalDeathDrop";

    // === the screen's tabs, as prices ==========================================================

    static List<WeaponPlatform.Cost> costs(int tab) {
        return switch (tab) {
            case DronePadMenu.RECOVERY -> Economy.recovery();
            case DronePadMenu.SWEEPER -> Economy.sweeper();
            case DronePadMenu.PACKAGE -> Economy.packageDrones();
            case DronePadMenu.ARM -> Economy.droneArm();
            case DronePadMenu.DEPLOYER -> Economy.droneDeployer();
            case DronePadMenu.CORES -> Economy.attackCore();
            default -> List.of();
        };
    }

    // === buying ================================================================================

    /** Buys what the given tab offers and returns a status code for the screen. */
    static int buy(ServerPlayer p, BlockPos pos, int tab) {
        ServerLevel home = p.f_8924_.m_129783_();
        DroneData d = DroneData.get(home);
        Supply.Where w = Supply.at(p, pos);
        switch (tab) {
            case DronePadMenu.RECOVERY -> { // Recovery Drone - paid in Ardent Energy, then launched. One run at a time.
                if (d.running(p.m_20148_()) != null) return DronePadMenu.FLYING;
                var list = d.recent(p.m_20148_(), home.m_46467_());
                if (list.isEmpty()) return DronePadMenu.NO_DEATHS;
                if (!ArdentEnergy.spend(w, 6)) return DronePadMenu.SHORT;
                launch(home, d, p, list);
                return DronePadMenu.SENT;
            }
            case DronePadMenu.SWEEPER -> { // Sweeper Drone - a one-time buy.
                if (d.sweeperOwned) return DronePadMenu.OWNED;
                if (!ArdentEnergy.spend(w, 24)) return DronePadMenu.SHORT;
                d.sweeperOwned = true;
                d.sweeperOn = true;
                d.m_77762_();
                log("{} bought the Sweeper Drone", p.m_36316_().getName());
                return DronePadMenu.BOUGHT;
            }
            case DronePadMenu.PACKAGE, DronePadMenu.ARM, DronePadMenu.DEPLOYER -> { // the Package Drone / Drone Arm / Drone Deployer
                ItemStack out = switch (tab) {
                    case DronePadMenu.PACKAGE -> new ItemStack(ObdeVel.DELIVERY_DRONE.get(), DroneRules.PACKAGE_PER_BUY);
                    case DronePadMenu.ARM -> new ItemStack(ObdeVel.DRONE_ARM.get());
                    default -> new ItemStack(ObdeVel.DRONE_DEPLOYER.get());
                };
                var plan = InventoryPayment.plan(w, costs(tab));
                if (!p.m_7500_() && !plan.payable()) return DronePadMenu.SHORT;
                return WeaponPlatform.transact(w, costs(tab), out) ? DronePadMenu.BOUGHT : DronePadMenu.ROOM;
            }
            case DronePadMenu.CORES -> { // the Attack Core
                return buyCore(p, pos, true);
            }
            default -> { return 0; }
        }
    }

    /** Buys an Attack or Support Core; creative players skip the affordability check. */
    static int buyCore(ServerPlayer p, BlockPos pos, boolean attack) {
        Supply.Where w = Supply.at(p, pos);
        List<WeaponPlatform.Cost> costs = attack ? Economy.attackCore() : Economy.supportCore();
        if (!p.m_7500_() && !InventoryPayment.plan(w, costs).payable()) return DronePadMenu.SHORT;
        return WeaponPlatform.transact(w, costs, DroneCores.fresh(attack)) ? DronePadMenu.BOUGHT : DronePadMenu.ROOM;
    }

    /** Recharges every Drone Core the player carries. */
    static int recharge(ServerPlayer p, BlockPos pos) {
        if (DroneCores.cores(p, true).isEmpty() && DroneCores.cores(p, false).isEmpty()) return DronePadMenu.NO_CORES;
        int need = DroneCores.rechargeCost(p);
        if (need <= 0) return DronePadMenu.FULL; // nothing to do - and a player must not pay for a no-op
        if (!p.m_7500_() && !WeaponPlatform.transact(Supply.at(p, pos),
                Economy.coreRecharge(need), ItemStack.f_41583_)) return DronePadMenu.SHORT;
        DroneCores.rechargeAll(p);
        p.m_284548_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8F, 1.3F);
        return DronePadMenu.CHARGED;
    }

    /** Switches an owned Sweeper on or off, free of charge. */
    static int toggleSweeper(ServerPlayer p) {
        DroneData d = DroneData.get(p.f_8924_.m_129783_());
        if (!d.sweeperOwned) return DronePadMenu.NOT_OWNED;
        d.sweeperOn = !d.sweeperOn;
        d.m_77762_();
        return d.sweeperOn ? DronePadMenu.SWEEPER_ON : DronePadMenu.SWEEPER_OFF;
    }

    // === deaths ================================================================================

    /** Records where a player died and recalls their drone packs. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void died(LivingDeathEvent e) {
        if (e.isCanceled() || !(e.getEntity() instanceof ServerPlayer p)) return;
        DroneData.get(p.f_8924_).died(p.m_20148_(),
                p.m_9236_().m_46472_(), p.m_20183_(), p.f_8924_.m_129783_().m_46467_());
        DronePacks.recall(p);
    }

    /** Tags a player's death drops with their UUID so a Recovery Drone can find them. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent e) {
        if (e.isCanceled() || !(e.getEntity() instanceof ServerPlayer p)) return;
        for (net.minecraft.world.entity.item.ItemEntity item : e.getDrops()) {
            item.getPersistentData().m_128362_(DROP_TAG, p.m_20148_());
            // keep the drop alive long enough for a recovery to reach it
            item.lifespan = Math.max(item.lifespan, item.m_32059_() + DroneRules.KEEP_DROPS);
        }
    }

    // === the cycle =============================================================================

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        ServerLevel home = e.getServer().m_129783_();
        DroneData d = DroneData.get(home);
        long now = home.m_46467_();
        // Between missions and parcels this body runs only once a second; any active recovery or
        // parcel makes it run every tick so stage timings stay exact.
        if (d.recoveries.isEmpty() && d.parcels.isEmpty() && now % 20L != 0L) return;
        BlockPos pad = DronePad.working(home);
        // Copies: finished missions are removed while iterating.
        for (DroneData.Recovery r : List.copyOf(d.recoveries)) {
            if (step(home, d, r, now, pad)) { d.recoveries.remove(r); d.m_77762_(); }
        }
        for (DroneData.Parcel parcel : List.copyOf(d.parcels)) {
            if (step(home, d, parcel, now, pad)) { d.parcels.remove(parcel); d.m_77762_(); }
        }
        // The door is recomputed every tick, after the missions have advanced, so it follows the
        // stage changes made this same tick.
        door(home, d, now, pad);
        if (now % 20L == 0L) {
            DronePad.settle(d);
            SweeperDrone.keep(home, d, pad);
            // Pruning every 1200 ticks, one minute at 20 ticks per second, is enough because
            // recoverability only changes with game time.
            if (now % 1200L == 0L) prune(d, now);
        }
    }

    /** The pad door, computed rather than stored: open only while a Recovery Drone is leaving or
     * arriving. */
    private static void door(ServerLevel home, DroneData d, long now, BlockPos pad) {
        if (pad == null || !home.m_46805_(pad)) return;
        boolean open = false;
        for (DroneData.Recovery r : d.recoveries) {
            // For example, a mission that entered "back" at tick 1000 keeps the door open from
            // tick 1040 until tick 1089, and one in "out" keeps it open for its first 60 ticks.
            long age = now - r.stageAt;
            // Any single mission in a door window opens it; the door closes only when no mission
            // is in one.
            if ((r.stage.equals("out") && age < DroneRules.OUT_DOOR_SHUT)
                    || (!r.stage.equals("out") && !r.stage.equals("away")
                    && age >= DroneRules.BACK_DOOR_OPEN && age < DroneRules.BACK_DOOR_SHUT)) {
                open = true;
            }
        }
        // door(...) is called only on a change, so an unchanged state costs nothing each tick.
        if (home.m_7702_(pad) instanceof DronePad.PadEntity be && be.open != open) be.door(open);
    }

    /** Forget a death that can never be recovered any more, so the list cannot grow without
     * bound. */
    private static void prune(DroneData d, long now) {
        boolean changed = false;
        for (var it = d.deaths.values().iterator(); it.hasNext(); ) {
            var list = it.next();
            // Deaths that are no longer recoverable are dropped; a player whose list empties loses
            // their entry altogether.
            changed |= list.removeIf(x -> !DroneRules.recoverable(x.at, now));
            if (list.isEmpty()) it.remove();
        }
        if (changed) d.m_77762_();
    }

    /** Send one Recovery Drone: one mission, one round trip for every given death. */
    static void launch(ServerLevel home, DroneData d, ServerPlayer p, List<DroneData.Death> deaths) {
        DroneData.Recovery r = new DroneData.Recovery();
        r.player = p.m_20148_();
        r.name = p.m_36316_().getName();
        r.start = home.m_46467_();
        r.stage = "out";
        r.stageAt = r.start;
        for (DroneData.Death x : deaths) {
            x.sent = true; // claimed, so a second launch cannot fly to the same place
            DroneData.Spot s = new DroneData.Spot();
            s.death = x.id;
            s.dimension = x.dimension;
            s.pos = x.pos;
            s.diedAt = x.at;
            r.spots.add(s);
        }
        d.recoveries.add(r);
        d.m_77762_();
        BlockPos pad = DronePad.working(home);
        if (pad != null && home.m_143340_(pad)) {
            DroneFlight.spawn(home, DroneRules.Kind.RECOVERY_OUT, pad, d.facing, 0);
        }
        p.m_213846_(Component.m_237110_("gui.eternal_defense.drone.recovery.sent", r.spots.size())
                .m_130940_(ChatFormatting.GOLD));
        log("{} sent the Recovery Drone to {} places", r.name, r.spots.size());
    }

    /** The mission state machine; returns true once the mission can be forgotten. */
    private static boolean step(ServerLevel home, DroneData d, DroneData.Recovery r, long now, BlockPos pad) {
        // The stages run "out" -> "away" -> "back" -> "home", and age always counts from the last
        // stage change.
        long age = now - r.stageAt;
        switch (r.stage) {
            case "out" -> {
                // The outbound flight lasts 110 ticks before the drone counts as being at the
                // places.
                if (age >= DroneRules.OUT_TICKS) {
                    r.stage = "away";
                    r.stageAt = now;
                    d.m_77762_();
                }
            }
            case "away" -> {
                boolean waiting = false;
                for (DroneData.Spot s : r.spots) {
                    // Spot states: 0 not yet visited, 1 collection scheduled, 2 done, 3 lost. Only
                    // 0 and 1 are handled here; 2 and 3 are final.
                    if (s.state == DroneData.Spot.WAIT) {
                        ServerLevel level = home.m_7654_().m_129880_(s.dimension);
                        // A dimension that no longer exists makes the spot lost straight away
                        // rather than leaving the mission waiting on it.
                        if (level == null) { s.state = DroneData.Spot.LOST; d.m_77762_(); continue; }
                        // re-ticketed every second while the drone is there
                        if (now % 20L == 0L) {
                            // The ticket is renewed each second so the chunk stays loaded for as
                            // long as the spot is pending.
                            level.m_7726_().m_8387_(TICKET, new ChunkPos(s.pos), 2, new ChunkPos(s.pos));
                        }
                        if (!level.m_143340_(s.pos)) {
                            // give up on a place that has not loaded in time
                            if (age >= DroneRules.AWAY_MAX) { s.state = DroneData.Spot.LOST; d.m_77762_(); }
                            else waiting = true;
                            continue;
                        }
                        if (watched(level, s.pos)) {
                            // Someone can see it: the drone flies in and collects after a delay.
                            DroneFlight.spawn(level, DroneRules.Kind.RECOVERY_FIELD, s.pos, Direction.NORTH, 0);
                            // The 40-tick delay lets the visible field drone arrive before the
                            // items vanish.
                            s.collectAt = now + DroneRules.FIELD_COLLECT;
                            s.state = DroneData.Spot.COLLECTING;
                            waiting = true;
                        } else {
                            r.items.addAll(collect(level, s.pos, r.player));
                            s.state = DroneData.Spot.DONE;
                        }
                        d.m_77762_();
                    } else if (s.state == DroneData.Spot.COLLECTING) {
                        ServerLevel level = home.m_7654_().m_129880_(s.dimension);
                        // Keeps the mission in "away" until the scheduled collection time.
                        if (now < s.collectAt) { waiting = true; continue; }
                        // If the place unloaded in the meantime, the spot is still marked done,
                        // with nothing collected.
                        if (level != null && level.m_143340_(s.pos)) r.items.addAll(collect(level, s.pos, r.player));
                        s.state = DroneData.Spot.DONE;
                        d.m_77762_();
                    }
                }
                // head home once nothing is pending
                if (!waiting && age >= DroneRules.AWAY_MIN) {
                    r.stage = "back";
                    r.stageAt = now;
                    d.m_77762_();
                    if (pad != null && home.m_143340_(pad)) {
                        DroneFlight.spawn(home, DroneRules.Kind.RECOVERY_BACK, pad, d.facing, 0);
                    }
                }
            }
            case "back" -> {
                if (age >= DroneRules.BACK_UNLOAD) {
                    r.stage = "home";
                    // The count is taken before the items are stored and cleared, so the message
                    // reports what was brought back.
                    int stacks = r.items.size();
                    int lost = 0;
                    for (DroneData.Spot s : r.spots) if (s.state == DroneData.Spot.LOST) lost++;
                    DronePad.store(d, r.items);
                    r.items.clear();
                    d.m_77762_();
                    ServerPlayer p = home.m_7654_().m_6846_().m_11259_(r.player);
                    if (p != null) {
                        p.m_213846_(Component.m_237110_(stacks == 0
                                        ? "gui.eternal_defense.drone.recovery.empty"
                                        : "gui.eternal_defense.drone.recovery.back", stacks)
                                .m_130940_(ChatFormatting.GOLD));
                        if (lost > 0) {
                            p.m_213846_(Component.m_237110_("gui.eternal_defense.drone.recovery.lost", lost)
                                    .m_130940_(ChatFormatting.YELLOW));
                        }
                    }
                    log("the Recovery Drone of {} came back with {} stacks"
                            + " ({} places out of reach)", r.name, stacks, lost);
                }
            }
            // "home" and any unknown stage are kept 100 ticks after their last change, then
            // forgotten.
            default -> { return age >= 100L; }
        }
        return false;
    }

    /** Whether a non-spectator player is within 48 blocks of the place. */
    private static boolean watched(ServerLevel level, BlockPos pos) {
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue; // spectators do not count
            // The distance is squared, so 2304 is compared against a squared distance from the
            // block centre.
            if (p.m_20238_(pos.m_252807_()) < 48.0D * 48.0D) return true;
        }
        return false;
    }

    // === pulling things out ====================================================================

    /** Gathers the player's tagged death drops near the place and, if enabled, the contents of
     * their graves, and returns them. */
    static List<ItemStack> collect(ServerLevel level, BlockPos pos, UUID player) {
        ArrayList<ItemStack> out = new ArrayList<>();
        // The box spans 24 blocks in every direction around the death block.
        AABB near = new AABB(pos).m_82400_(24.0D);
        for (ItemEntity item : level.m_6443_(ItemEntity.class, near,
                i -> i.m_6084_() && i.getPersistentData().m_128403_(DROP_TAG)
                        && player.equals(i.getPersistentData().m_128342_(DROP_TAG)))) {
            // A copy is kept and the entity is discarded, so the item cannot exist twice.
            out.add(item.m_32055_().m_41777_());
            item.m_146870_();
        }
        // Graves may be entities or block entities; both are searched.
        if (!DefenseConfig.on(DefenseConfig.GRAVE_RECOVERY)) return out;
        AABB graves = new AABB(pos).m_82400_(8.0D);
        // Players and item entities are excluded because they are never graves and item drops were
        // handled above.
        for (var e : level.m_6249_((net.minecraft.world.entity.Entity) null, graves,
                x -> x.m_6084_() && !(x instanceof Player) && !(x instanceof ItemEntity))) {
            out.addAll(drain(e, player));
        }
        int r = 4; // reach for the block half only
        // A cube of 9 by 9 by 9 blocks, 729 positions, is scanned for block-entity graves.
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-r, -r, -r), pos.m_7918_(r, r, r))) {
            BlockEntity be = level.m_7702_(p);
            if (be != null) out.addAll(drain(be, player));
        }
        // The effect plays only when something was actually collected.
        if (!out.isEmpty()) swirl(level, pos);
        return out;
    }

    private static void swirl(ServerLevel level, BlockPos pos) {
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 40, 1.0D, 1.0D, 1.0D, 0.4D);
        level.m_5594_(null, pos, SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.8F, 1.4F);
    }

    /** Empty one grave: a stored player death, reflectively, or a grave-like container owned by
     * the player or by nobody. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<ItemStack> drain(Object holder, UUID player) {
        Object death = death(holder);
        // A grave exposing a stored death is drained only through that death, never through its
        // item handler as well.
        if (death != null) return drainDeath(holder, death, player);
        String id = holder instanceof net.minecraft.world.entity.Entity e
                ? String.valueOf(BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()))
                : holder instanceof BlockEntity be
                ? String.valueOf(BuiltInRegistries.f_257049_.m_7981_(be.m_58903_())) + " "
                + String.valueOf(BuiltInRegistries.f_256975_.m_7981_(be.m_58900_().m_60734_()))
                : null;
        if (!DroneRules.graveLike(id)) return List.of();
        // an ownerless grave is drained too; only another player's is refused
        if (owner(holder) != null && !player.equals(owner(holder))) return List.of();
        ArrayList<ItemStack> out = new ArrayList<>();
        var ih = holder instanceof net.minecraft.world.entity.Entity e
                ? e.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve()
                : holder instanceof BlockEntity be ? be.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve()
                : java.util.Optional.<IItemHandler>empty();
        if (ih.isPresent()) {
            IItemHandler h = ih.get();
            for (int i = 0; i < h.getSlots(); i++) {
                // Each slot is extracted repeatedly until it returns empty, because one extraction
                // may hand back less than the slot holds.
                for (ItemStack s = h.extractItem(i, Integer.MAX_VALUE, false); !s.m_41619_();
                        s = h.extractItem(i, Integer.MAX_VALUE, false)) {
                    out.add(s);
                }
            }
        } else if (holder instanceof Container c) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8016_(i);
                if (!s.m_41619_()) out.add(s);
            }
            // The container is marked changed so the emptied slots are saved.
            c.m_6596_();
        }
        return out;
    }

    /** getDeath() or nothing. Reflective because grave mods are optional. A non-null answer has
     * a getPlayerUUID(). */
    private static Object death(Object holder) {
        try {
            java.lang.reflect.Method m = holder.getClass().getMethod("getDeath");
            Object d = m.invoke(holder);
            // A death without getPlayerUUID is treated as no death, which lets drainDeath rely on
            // that getter existing.
            return d != null && hasMethod(d, "getPlayerUUID") ? d : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException x) {
            return null;
        }
    }

    private static boolean hasMethod(Object o, String name) {
        try { o.getClass().getMethod(name); return true; } catch (NoSuchMethodException x) { return false; }
    }

    /** The owner of a grave, from the first of the usual getters that answers with a UUID, or
     * null. */
    private static UUID owner(Object holder) {
        for (String name : new String[]{"getPlayerUUID", "getOwnerUUID", "getOwnerId"}) {
            try {
                Object o = holder.getClass().getMethod(name).invoke(holder);
                if (o instanceof UUID u) return u;
                // Getters returning an Optional<UUID> are unwrapped too; an empty Optional moves
                // on to the next getter.
                if (o instanceof java.util.Optional<?> opt && opt.orElse(null) instanceof UUID u) return u;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException x) {
                // try the next getter
            }
        }
        return null;
    }

    /** Empty a stored player death in place: its lists are live, so clearing them empties the
     * {@code getDeath()} the holder keeps handing back. Only the owner's death is touched. The
     * holder is then given the death back so it saves the change. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<ItemStack> drainDeath(Object holder, Object death, UUID player) {
        ArrayList<ItemStack> out = new ArrayList<>();
        try {
            // Someone else's death is left untouched, and an empty list is returned.
            if (!player.equals(death.getClass().getMethod("getPlayerUUID").invoke(death))) return out;
            for (String list : new String[]{
                    "getMainInventory", "getArmorInventory", "getOffHandInventory", "getAdditionalItems"}) {
                Object o;
                try { o = death.getClass().getMethod(list).invoke(death); }
                catch (NoSuchMethodException x) { continue; }
                if (o instanceof List<?> items) {
                    List<ItemStack> l = (List<ItemStack>) items;
                    for (int i = 0; i < l.size(); i++) {
                        ItemStack s = l.get(i);
                        // Each slot is set to empty rather than removed, so the list keeps its
                        // size and slot positions.
                        if (s != null && !s.m_41619_()) { out.add(s.m_41777_()); l.set(i, ItemStack.f_41583_); }
                    }
                }
            }
            try {
                Object eq = death.getClass().getMethod("getEquipment").invoke(death);
                if (eq instanceof List<?> l) {
                    // The equipment list is cleared but not collected, so these items are not
                    // added to the haul.
                    for (int i = 0; i < l.size(); i++) ((List<ItemStack>) l).set(i, ItemStack.f_41583_);
                }
            } catch (NoSuchMethodException ignored) {
                // no equipment list on this death
            }
            for (java.lang.reflect.Method m : holder.getClass().getMethods()) {
                if (m.getName().equals("setDeath") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(death)) {
                    m.invoke(holder, death); // same object, so this updates the save only
                } else if (m.getName().equals("setEquipment") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(net.minecraft.core.NonNullList.class)) {
                    Object eq = holder.getClass().getMethod("getEquipment").invoke(holder);
                    @SuppressWarnings("rawtypes")
                    int size = eq instanceof List<?> l ? l.size() : 6;
                    m.invoke(holder, net.minecraft.core.NonNullList.m_122780_(size, ItemStack.f_41583_));
                }
            }
            // Block entities are marked changed so the emptied grave is written when the chunk
            // saves.
            if (holder instanceof BlockEntity be) be.m_6596_();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException x) {
            // A failure partway through keeps whatever was already copied to out, so a partly
            // drained grave still returns its items.
            LogUtils.getLogger().warn("[drones] could not empty a {}: {}",
                    holder.getClass().getName(), x.toString());
        }
        return out;
    }

    // === Package Drones ========================================================================

    private static boolean step(ServerLevel home, DroneData d, DroneData.Parcel parcel, long now, BlockPos pad) {
        // Nothing happens before the parcel's scheduled descent time.
        if (now < parcel.downAt) return false;
        if (!parcel.shown) {
            parcel.shown = true;
            // Resetting downAt to the current tick means a server that was behind still plays the
            // whole descent.
            parcel.downAt = now; // from here the clock counts down to the landing
            if (pad != null && home.m_143340_(pad)) {
                parcel.clear = DronePad.clearAbove(home, d);
                // Too little clearance for the sky run: arrive through the portal instead.
                if (parcel.clear < 8) parcel.sky = false;
                DroneFlight.spawn(home, parcel.sky
                        ? DroneRules.Kind.PACKAGE_DOWN_SKY : DroneRules.Kind.PACKAGE_DOWN_PORTAL,
                        pad, d.facing, parcel.clear);
            } else {
                // No loaded pad: nothing is shown, a default clearance is assumed.
                parcel.clear = 24;
            }
            d.m_77762_();
        }
        // The landing time depends on downAt and clear as set above.
        if (now < parcel.landAt()) return false;
        int stacks = parcel.items.size();
        DronePad.store(d, parcel.items);
        parcel.items.clear();
        // A parcel with no sender is still stored; only the message is skipped.
        ServerPlayer p = parcel.sender == null ? null
                : home.m_7654_().m_6846_().m_11259_(parcel.sender);
        if (p != null) {
            p.m_213846_(Component.m_237110_("gui.eternal_defense.drone.package.landed", stacks)
                    .m_130940_(ChatFormatting.GOLD));
        }
        if (pad != null && home.m_46805_(pad)) {
            home.m_5594_(null, pad, SoundEvents.f_12013_, SoundSource.BLOCKS, 1.0F, 0.7F);
        }
        log("a Package Drone of {} landed with {} stacks", parcel.name, stacks);
        return true;
    }

    static void log(String text, Object... args) {
        LogUtils.getLogger().info("[drones] " + text, args);
    }
}
