package dev.obdevel.beacon;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.util.AttachmentDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A flying drone that fires the gun stored in the wearer's drone pack through a real TaCz {@link IGunOperator}.
 * It launches from the pack's dock pad, orbits the player and shoots the nearest foe, docks on the pack to
 * reload, and writes its gun and ammo reserve back to the pack when it retires.
 */
public class GunDrone extends LivingEntity {

    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(GunDrone.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<ItemStack> GUN =
            SynchedEntityData.m_135353_(GunDrone.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Byte> STATE =
            SynchedEntityData.m_135353_(GunDrone.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.m_135353_(GunDrone.class, EntityDataSerializers.f_135028_);

    static final byte LAUNCH = 0, FIGHT = 1, RETURN = 2, DOCKED = 3;

    /** The live gun drone of each player. */
    private static final Map<UUID, GunDrone> FLYING = new HashMap<>();

    private ItemStack gun = ItemStack.f_41583_;
    private int stateTicks;
    private int idle;
    private int sinceSync;
    /** Ticks into the docked refill from the player's pockets, or -1 when not refilling. */
    private int refilling = -1;
    /** The gun is drawn once per drone — re-drawing every tick would restart TaCz's deploy animation forever. */
    private boolean drawn;
    /** A pocket refill has run; a gun still dry afterwards is truly bare. */
    private boolean refilled;
    private LivingEntity target;
    /** The drone's own ammo reserve (3 slots). Taken from the pack on launch, written back to it later. */
    private final ItemStackHandler slots = new ItemStackHandler(DroneRules.AMMO_SLOTS);
    private final LazyOptional<IItemHandler> ammo = LazyOptional.of(() -> slots);

    public GunDrone(EntityType<? extends GunDrone> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    static AttributeSupplier.Builder attributes() {
        return LivingEntity.m_21183_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(GUN, ItemStack.f_41583_);
        this.f_19804_.m_135372_(STATE, LAUNCH);
        this.f_19804_.m_135372_(TARGET, -1);
    }

    UUID owner() {
        return this.f_19804_.m_135370_(OWNER).orElse(null);
    }

    ItemStack shownGun() {
        return this.f_19804_.m_135370_(GUN);
    }

    byte state() {
        return this.f_19804_.m_135370_(STATE);
    }

    /** Entity id of the current target, or -1. */
    int target() {
        return this.f_19804_.m_135370_(TARGET);
    }

    @Nullable
    ServerPlayer ownerPlayer() {
        return owner() != null && this.m_9236_() instanceof ServerLevel sl
                ? sl.m_7654_().m_6846_().m_11259_(owner()) : null;
    }

    // ---------------------------------------------------------------------------------- the watch

    /** Launch a drone for the pack's gun when this player has none flying. */
    static void watch(ServerPlayer p, @Nullable CompoundTag pack) {
        GunDrone live = FLYING.get(p.m_20148_());
        // A registry entry that was removed or left behind in another dimension counts as no
        // drone, so a fresh one may launch.
        if (live != null && (live.m_213877_() || live.m_9236_() != p.m_9236_())) live = null;
        // Launch attempts run at most every 10 player ticks, which keeps the foe scan and ray
        // casts off every tick.
        if (live == null && p.f_19797_ % 10 == 0 && pack != null) {
            ItemStack gun = DronePacks.gun(pack);
            if (!gun.m_41619_() && DronePacks.isGun(gun)) {
                // No foe in sight: no launch.
                if (GunDrone.nearestFoe(p.m_284548_(), p, p.m_146892_(), p) == null) return;
                boolean creative = p.m_150110_().f_35937_;
                if (!creative && !DroneCores.ready(p, true, 1.0)) return;

                NonNullList<ItemStack> held = DronePacks.ammo(pack);
                boolean slotted = held.stream().anyMatch(s -> !s.m_41619_() && DronePacks.ammoFor(gun, s));
                // Any one source of rounds lets the drone fly: a loaded gun, creative mode,
                // matching ammo in the pack reserve, or matching ammo in the main inventory.
                if (!loaded(gun) && !creative && !slotted && !stocked(p, gun)) {
                    warn(p, gun);
                    return;
                }
                // A dry gun whose refill failed recently is not relaunched for 600 ticks.
                if (!loaded(gun) && !creative
                        && FAILED.getOrDefault(p.m_20148_(), -1000L) + WARN_EVERY > p.m_284548_().m_46467_()) return;

                GunDrone d = new GunDrone(ObdeVel.GUN_DRONE.get(), p.m_284548_());
                for (int i = 0; i < held.size(); i++) d.slots.setStackInSlot(i, held.get(i));
                d.f_19804_.m_135381_(OWNER, Optional.of(p.m_20148_()));
                d.gun = gun;
                // The synced copy is what clients render; the server keeps firing from the live
                // stack held in gun.
                d.f_19804_.m_135381_(GUN, gun.m_41777_());
                // A dry gun starts docked so it reloads on the pack before it heads to the fight.
                boolean ready = loaded(gun) || creative;
                if (!ready) d.f_19804_.m_135381_(STATE, DOCKED);
                Vec3 at = dock(p);
                d.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), 0);
                // If the level refuses the entity, nothing is written to the pack and the registry
                // stays empty, so the next watch tries again.
                if (!p.m_284548_().m_7967_(d)) return;
                // The pack records this drone's UUID; mine() matches against it, and any drone
                // whose id differs retires itself on its next tick.
                pack.m_128362_("DroneId", d.m_20148_());
                pack.m_128379_("Out", ready);
                FLYING.put(p.m_20148_(), d);
                if (ready) p.m_284548_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_11696_, SoundSource.PLAYERS, 0.9f, 0.6f);
                return;
            }
            return;
        }
    }

    /** Dump a player's drone back and vanish it. No-op when he has none out. */
    static void recall(ServerPlayer p) {
        GunDrone d = FLYING.remove(p.m_20148_());
        // The entry is removed before retire() runs, so retire()'s own identity check finds
        // nothing left to clear.
        if (d != null && !d.m_213877_()) d.retire(p);
    }

    /** True only while this player's drone is DOCKED and refilling or reloading. */
    static boolean busy(ServerPlayer p) {
        GunDrone d = FLYING.get(p.m_20148_());
        return d != null && !d.m_213877_() && d.state() == DOCKED
                && (d.refilling >= 0 || (d.drawn && d.operator().getSynReloadState().getStateType().isReloading()));
    }

    // ---------------------------------------------------------------------------------- launching

    /** Last no-ammo warning and last failed refill per player; both gate on WARN_EVERY ticks. */
    private static final Map<UUID, Long> WARNED = new HashMap<>();
    private static final Map<UUID, Long> FAILED = new HashMap<>();
    private static final int WARN_EVERY = 600;

    /** Clears the failed-refill cooldown. */
    static void forgive(ServerPlayer p) {
        FAILED.remove(p.m_20148_());
    }

    /** One line, one HUD slot, no chat spam. */
    private static void warn(ServerPlayer p, ItemStack gun) {
        long now = p.m_284548_().m_46467_();
        // Example: a warning at tick 1000 silences further ones until tick 1600.
        if (WARNED.getOrDefault(p.m_20148_(), -1000L) + WARN_EVERY > now) return;
        WARNED.put(p.m_20148_(), now);
        p.m_5661_(Component.m_237110_(
                "gui.eternal_defense.drone.deployer.no_ammo", gun.m_41786_()), true);
    }

    /** The pack's dock pad on the player's back — the launch spot and the recall target. */
    static Vec3 dock(Player p) {
        double yaw = Math.toRadians(p.f_20883_);
        // Body yaw rather than head yaw keeps the pad fixed on the back while the player looks
        // around; 0.45 blocks behind and 1.05 up.
        return p.m_20182_().m_82520_(Math.sin(yaw) * 0.45, 1.05, -Math.cos(yaw) * 0.45);
    }

    /** True when the player's main inventory holds ammo the gun takes. */
    static boolean stocked(ServerPlayer p, ItemStack gun) {
        for (ItemStack s : p.m_150109_().f_35974_)
            if (!s.m_41619_() && DronePacks.ammoFor(gun, s)) return true;
        return false;
    }

    /** True when the gun has rounds in the magazine or a bullet chambered. */
    static boolean loaded(ItemStack gun) {
        IGun g = IGun.getIGunOrNull(gun);
        return g != null && (g.getCurrentAmmoCount(gun) > 0 || g.hasBulletInBarrel(gun));
    }

    /** Whether a reload can succeed: inventory-ammo guns need matching ammo on {@code who}, other guns
     *  ask the gun item itself. */
    static boolean canReload(LivingEntity who, ItemStack gun) {
        IGun g = IGun.getIGunOrNull(gun);
        if (g == null) return false;
        if (g.useInventoryAmmo(gun)) return g.hasInventoryAmmo(who, gun, true);
        // Guns that do not use inventory ammo decide for themselves through AbstractGunItem; any
        // other item cannot reload.
        return gun.m_41720_() instanceof AbstractGunItem ag && ag.canReload(who, gun);
    }

    /** Creative top-up: set the magazine count to the gun's full capacity, attachments included. */
    private static void refill(ItemStack gun) {
        IGun g = IGun.getIGunOrNull(gun);
        if (g == null) return;
        TimelessAPI.getCommonGunIndex(g.getGunId(gun)).ifPresent(index ->
                g.setCurrentAmmoCount(gun, AttachmentDataUtils.getAmmoCountWithAttachment(gun, index.getGunData())));
    }

    // ---------------------------------------------------------------------------------- flight + combat

    private IGunOperator operator() {
        return IGunOperator.fromLivingEntity(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        ServerPlayer p = owner() == null ? null : level.m_7654_().m_6846_().m_11259_(owner());
        // Owner gone, dead, in another dimension, pack taken off, or the pack now points at a
        // different drone: in each case the drone stows its gun and vanishes.
        if (p == null || !p.m_6084_() || p.m_9236_() != level || !DronePacks.worn(p, true)
                || !mine(DronePacks.wornData(p))) {
            retire(p);
            return;
        }
        // The gun is empty after a retire, and it is also empty when the field was never set, so
        // it is pulled from the worn pack; with no gun there the drone retires.
        if (gun.m_41619_()) {
            gun = DronePacks.gun(DronePacks.wornData(p));
            if (gun.m_41619_()) { retire(p); return; }
        }
        IGunOperator op = operator();
        if (!drawn) {
            // The draw also primes the operator's data holder.
            op.initialData();
            op.draw(() -> gun);
            drawn = true;
        }
        // stateTicks is reset by set(), so each state's timeouts count from its own start.
        stateTicks++;
        // A drone more than 32 blocks from the player snaps back to its dock pad.
        if (this.m_20280_(p) > 1024.0) this.m_146884_(dock(p));

        switch (state()) {
            case LAUNCH -> {
                Vec3 to = station(p);
                fly(to, 0.45);
                // Launch ends after 12 ticks even if the station was never reached, so a moving
                // orbit point cannot keep the drone stuck in LAUNCH.
                if (stateTicks >= 12 || this.m_20182_().m_82557_(to) < 0.1) set(FIGHT);
            }
            case FIGHT -> fight(level, p, op);
            case RETURN -> {
                Vec3 to = dock(p);
                fly(to, 0.6);
                if (this.m_20182_().m_82557_(to) < 0.12) {
                    set(DOCKED);
                    docked(p, op);
                }
            }
            // DOCKED and any unknown state value both park on the pack.
            default -> stayDocked(level, p, op);
        }
        // Every 100 ticks the pack is synced so a crash or an odd removal loses at most that much
        // reserve change.
        if (++sinceSync >= DroneRules.SYNC_EVERY) {
            sinceSync = 0;
            writeBack(p, state() != DOCKED);
        }
    }

    /** True when this entity is the drone the pack recorded. */
    private boolean mine(@Nullable CompoundTag t) {
        return t != null && t.m_128403_("DroneId") && t.m_128342_("DroneId").equals(this.m_20148_());
    }

    private void set(byte s) {
        f_19804_.m_135381_(STATE, s);
        stateTicks = 0;
    }

    /** Orbit slot for the current tick, leaning toward the target. */
    private Vec3 station(Player p) {
        double[] o = DroneRules.orbit(f_19797_);
        Vec3 to = p.m_20182_().m_82520_(o[0], o[1], o[2]);
        if (target != null) {                       // lean the station toward the foe
            Vec3 toward = target.m_20182_().m_82546_(p.m_20182_());
            toward = new Vec3(toward.f_82479_, 0, toward.f_82481_);
            if (toward.m_82556_() > 0.01) to = to.m_82549_(toward.m_82541_().m_82490_(0.6));
        }
        // The station block's collision shape is tested; if it is solid the drone hovers half a
        // block above the player's head.
        if (!m_9236_().m_8055_(BlockPos.m_274446_(to)).m_60812_(m_9236_(), BlockPos.m_274446_(to)).m_83281_())
            to = p.m_20182_().m_82520_(0, p.m_20206_() + 0.5, 0);     // a blocked station means: stay above the player
        return to;
    }

    /** Straight flight capped at 0.6 blocks per tick; ease scales the shorter steps so docking eases in. */
    private void fly(Vec3 to, double ease) {
        Vec3 d = to.m_82546_(this.m_20182_());
        double len = d.m_82553_();
        // Example: 3 blocks away moves 0.6; 0.5 away with ease 0.3 moves 0.15, and each step
        // shrinks as the gap closes. The 0.2 floor keeps tiny steps from stalling.
        if (len > DroneRules.FLY_SPEED) d = d.m_82490_(DroneRules.FLY_SPEED / len); else d = d.m_82490_(Math.max(ease, 0.2));
        this.m_146884_(this.m_20182_().m_82549_(d));
        // Velocity is cleared so the drone's position comes only from fly() and nothing drifts on.
        this.m_20256_(Vec3.f_82478_);
    }

    private void fight(ServerLevel level, ServerPlayer p, IGunOperator op) {
        fly(station(p), 0.3);
        // Besides a lost target, a rescan runs every 10 ticks so a nearer foe can take over.
        if (target == null || !valid(level, p, target) || f_19797_ % 10 == 0) {
            // Rescan from the drone's eye; keep the old target when nothing new is found and it is still valid.
            LivingEntity t = nearestFoe(level, p, this.m_146892_(), this);
            if (t != null || target == null || !valid(level, p, target)) target = t;
        }
        f_19804_.m_135381_(TARGET, target == null ? -1 : target.m_19879_());
        if (target == null) {
            // After 200 ticks with no target, about 10 seconds, the drone goes back to dock.
            if (++idle > DroneRules.IDLE_DOCK) set(RETURN);
            return;
        }
        idle = 0;

        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(this.m_146892_());
        // atan2 gives radians measured from the x axis; the factor turns them into degrees and the
        // -90 matches Minecraft's yaw, where 0 faces +z.
        float yaw = (float) (Mth.m_14136_(aim.f_82481_, aim.f_82479_) * 57.295776F) - 90;
        float pitch = (float) -(Mth.m_14136_(aim.f_82480_,
                Math.sqrt(aim.f_82479_ * aim.f_82479_ + aim.f_82481_ * aim.f_82481_)) * 57.295776F);
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        this.m_146926_(pitch);

        // Friendly living cover blocks the shot.
        if (!clearShot(level, p, target)) return;
        boolean creative = p.m_150110_().f_35937_;
        if (!creative && !DroneCores.ready(p, true, 1.0)) { set(RETURN); return; }
        // Creative: top the gun off once its rounds run dry.
        if (creative && !loaded(gun)) refill(gun);
        // Fire through TaCz's own operator.
        ShootResult result = op.shoot(() -> pitch, () -> yaw, System.currentTimeMillis() - op.getDataHolder().baseTimestamp);
        if (result == ShootResult.NEED_BOLT) op.bolt();
        else if (result == ShootResult.NO_AMMO && !creative) set(RETURN);
    }

    /** Just docked: write the pack back, then reload (creative: top the gun off). */
    private void docked(ServerPlayer p, IGunOperator op) {
        // The pack gets the reserve, with Out false, before the reload changes it.
        writeBack(p, false);
        if (p.m_150110_().f_35937_) refill(gun);
        else if (canReload(this, gun)) op.reload();
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    /** Parked on the pack: wait out a reload or a pocket refill, reload or refill a dry gun (retiring it when
     *  nothing is left), then launch again when a foe shows up or retire after a while without one. */
    private void stayDocked(ServerLevel level, ServerPlayer p, IGunOperator op) {
        this.m_146884_(dock(p));
        // While TaCz is reloading, nothing else happens, including the foe scan and the retire
        // timeout.
        if (op.getSynReloadState().getStateType().isReloading()) return;
        if (refilling >= 0) {
            // The refill takes 160 ticks, which is the 8 seconds shown in the HUD message.
            if (++refilling >= DroneRules.REFILL_TICKS) {
                refilling = -1;             // the refill has played out: the reserve fills now
                load(p);
                writeBack(p, false);
            }
            return;
        }
        if (stateTicks < 10) return;        // give a fresh docking's reload a moment to start
        if (!loaded(gun)) {
            if (canReload(this, gun)) {
                refilled = false;
                op.reload();
                return;
            }
            // refilled is set by load(); a gun that still cannot reload after one refill is
            // retired rather than refilled again and again.
            if (refilled) {
                // Refilled once and still dry: the gun is bare, so stamp the cooldown and retire.
                refilled = false;
                FAILED.put(p.m_20148_(), level.m_46467_());
                warn(p, gun);
                retire(p);
                return;
            }
            if (!stocked(p, gun)) {
                warn(p, gun);               // nothing to load anywhere: one line in the HUD slot, no chat
                retire(p);
                return;
            }
            // Start the timed refill of the reserve from the player's pockets.
            refilling = 0;
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_11672_, SoundSource.PLAYERS, 0.7f, 0.8f);
            p.m_5661_(Component.m_237110_(
                    "gui.eternal_defense.drone.deployer.refill", 8), true);
            return;
        }
        // Without core power the drone goes home instead of relaunching; creative skips the check.
        if (!p.m_150110_().f_35937_ && !DroneCores.ready(p, true, 1.0)) { retire(p); return; }
        if (nearestFoe(level, p, p.m_146892_(), p) != null) {
            set(LAUNCH);
            writeBack(p, true);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_11696_, SoundSource.PLAYERS, 0.9f, 0.6f);
        } else if (stateTicks > 60) {
            retire(p);                      // parked with no use: go home
        }
    }

    /** Refill the reserve: rounds that don't fit the gun go back to the player, empty slots take matching
     *  ammo from his main inventory. */
    private void load(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        refilled = true;
        for (int i = 0; i < slots.getSlots(); i++) {
            ItemStack s = slots.getStackInSlot(i);
            // Rounds that fit the gun stay; other stacks are handed back and drop at the player's
            // feet when the inventory is full.
            if (s.m_41619_() || DronePacks.ammoFor(gun, s)) continue;
            slots.setStackInSlot(i, ItemStack.f_41583_);
            ItemStack back = s.m_41777_();
            inv.m_36054_(back);
            if (!back.m_41619_()) p.m_36176_(back, false);
        }
        for (int i = 0; i < slots.getSlots(); i++) {
            if (!slots.getStackInSlot(i).m_41619_()) continue;
            // Each empty slot takes the first matching stack whole, so at most three stacks move
            // per refill.
            for (int j = 0; j < inv.f_35974_.size(); j++) {
                ItemStack s = inv.m_8020_(j);
                if (s.m_41619_() || !DronePacks.ammoFor(gun, s)) continue;
                slots.setStackInSlot(i, s.m_41777_());
                inv.m_6836_(j, ItemStack.f_41583_);
                break;
            }
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /** Write the gun and reserve back to the pack recorded for this drone, with its "Out" flag. */
    private void writeBack(@Nullable ServerPlayer p, boolean out) {
        // With an empty gun there is nothing to stow; this also makes writeBack a no-op after
        // retire().
        if (p == null || gun.m_41619_()) return;
        for (CompoundTag s : packs(p))
            if (mine(s)) {
                stow(s);
                s.m_128379_("Out", out);
                return;
            }
    }

    /** Store the carried gun and a copy of the reserve in this pack record. */
    private void stow(CompoundTag p) {
        DronePacks.setGun(p, gun.m_41777_());
        ArrayList<ItemStack> held = new ArrayList<>();
        for (int i = 0; i < slots.getSlots(); i++) held.add(slots.getStackInSlot(i).m_41777_());
        DronePacks.setAmmo(p, held);
    }

    /** Every pack record on this player: chest slot, main inventory and the carried stack. */
    private static List<CompoundTag> packs(ServerPlayer p) {
        List<CompoundTag> out = new ArrayList<>();
        List<ItemStack> stacks = new ArrayList<>();
        stacks.add(p.m_6844_(EquipmentSlot.CHEST));
        stacks.addAll(p.m_150109_().f_35974_);
        stacks.add(p.f_36096_.m_142621_());
        for (ItemStack s : stacks) {
            CompoundTag d = DronePacks.data(s, false);
            if (d != null) out.add(d);
        }
        return out;
    }

    /** Stow the gun and reserve back in the pack, unlink the record, and vanish the entity. */
    void retire(@Nullable ServerPlayer p) {
        // Guards against a second retire, for example from tick and recall in the same tick.
        if (this.m_213877_()) return;
        if (p != null) {
            for (CompoundTag s : packs(p)) {
                if (!mine(s)) continue;
                if (!gun.m_41619_()) stow(s);
                // Only the first matching record is touched; the drone id is unique, so there is
                // at most one.
                DronePacks.unlink(s);       // no stale link left behind
                break;
            }
        }
        // Only the current flight drops out of the registry: a stale drone retiring itself must not
        // clobber the live drone's entry.
        if (p != null && FLYING.get(p.m_20148_()) == this) FLYING.remove(p.m_20148_());
        gun = ItemStack.f_41583_;
        this.m_146870_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Covers removals that bypass retire(): write the gun back and unlink the pack. retire() clears
        // the gun first, so nothing is written twice.
        if (!this.m_9236_().f_46443_ && !gun.m_41619_() && this.m_9236_() instanceof ServerLevel sl
                && owner() != null) {
            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(owner());
            if (p != null) {
                writeBack(p, false);
                for (CompoundTag s : packs(p)) if (mine(s)) DronePacks.unlink(s);
            }
            // Removing by value clears the entry whatever key holds this drone.
            FLYING.values().remove(this);
        }
        super.m_142687_(reason);
    }

    private static boolean valid(ServerLevel level, Player p, LivingEntity t) {
        // 24 * 24 is squared distance, so targets stay within 24 blocks of the player, not of the
        // drone.
        return DronePacks.foe(t, p) && t.m_9236_() == level && t.m_20280_(p) <= DroneRules.ENGAGE * DroneRules.ENGAGE;
    }

    /** Nearest foe within 24 blocks of the player that has no block between {@code eye} and its body.
     *  {@code looker} is the entity the ray is cast for. */
    static LivingEntity nearestFoe(ServerLevel level, Player p, Vec3 eye, Entity looker) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(DroneRules.ENGAGE),
                x -> DronePacks.foe(x, p))) {
            double d = e.m_20280_(p);
            // Cheap distance tests come first, so the ray cast only runs for a foe that would be
            // the new nearest.
            if (d > DroneRules.ENGAGE * DroneRules.ENGAGE || d >= bestD) continue;
            // Skip foes hidden behind blocks.
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, looker));
            if (hit.m_6662_() != HitResult.Type.MISS) continue;
            best = e;
            bestD = d;
        }
        return best;
    }

    /** True when no player, villager, tamed animal or iron golem stands between the drone and the target.
     *  Entities only; block cover is checked by {@link #nearestFoe}. */
    private boolean clearShot(ServerLevel level, Player p, LivingEntity t) {
        Vec3 from = this.m_146892_();
        Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.6, 0);
        // The box spans the whole line of fire plus one block, so every entity that could stand in
        // the way is among the candidates.
        AABB box = this.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x != t && x != this && x.m_6084_() && (x instanceof Player || x instanceof AbstractVillager
                        || (x instanceof TamableAnimal ta && ta.m_21824_())
                        || x instanceof IronGolem)))
            if (e.m_20191_().m_82400_(0.3).m_82371_(from, to).isPresent()) return false;
        return true;
    }

    // ---------------------------------------------------------------------------------- no-physics body

    @Override public void m_7023_(Vec3 input) { /* flight moves itself */ }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * Only damage tagged to bypass invulnerability, such as the void, can reach the drone.
     */
    @Override public boolean m_6673_(DamageSource source) { return !source.m_269533_(DamageTypeTags.f_268738_); }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity e) { }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_5801_() { return false; }
    @Override public boolean m_142066_() { return false; }
    @Override public boolean m_5789_() { return false; }
    /**
     * Eye height is half the body height, so aiming and rays start from mid-body.
     */
    @Override protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.5f; }
    @Override public Iterable<ItemStack> m_6168_() { return List.of(); }
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        // Clients render the synced copy; the server returns the stack that TaCz actually fires
        // and changes.
        return slot == EquipmentSlot.MAINHAND ? (this.m_9236_().f_46443_ ? shownGun() : gun) : ItemStack.f_41583_;
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { }
    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    /** Exposes the ammo reserve in {@code slots} as an item handler on the server. */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Clients get no handler because the reserve exists only on the server.
        if (cap == ForgeCapabilities.ITEM_HANDLER && !this.m_9236_().f_46443_) return ammo.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The reserve's optional is dropped with the entity, so holders no longer reach the stale
        // handler.
        ammo.invalidate();
    }

    // Transient entity: nothing to persist.
    @Override public void m_7378_(CompoundTag nbt) { }
    /**
     * Nothing is saved; after a reload the pack still records the gun and reserve from the last
     * write-back.
     */
    @Override public void m_7380_(CompoundTag nbt) { }
    /**
     * Forge's spawn packet is needed because this is a modded living entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
