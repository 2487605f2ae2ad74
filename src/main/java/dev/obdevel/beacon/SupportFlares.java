package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Support flares: the flare items a radio holds, and the burning flare a call plants. A planted
 * flare answers its call when its time comes: a supply parcel, a recall to the support platform,
 * a strike of the base's support cannon in the base's fire type, or the active loadout's kit.
 */
final class SupportFlares {
    /**
     * Only a holder of static calls; it is never instantiated.
     */
    private SupportFlares() {}

    /** Ticks a fire flare burns before the cannon fires: 3 seconds. */
    static final int FIRE_DELAY = 60;
    /** Ticks the ordnance falls, from the shot to the impact. */
    static final int FLIGHT = 30;
    /** Ticks a return flare burns before it recalls: 5 seconds; its portal opens at {@link #RETURN_OPEN}. */
    static final int RETURN_TICKS = 100;
    /** The tick a return flare's portal opens. */
    static final int RETURN_OPEN = 40;
    /** How close to a return flare a player must stand to be recalled. */
    static final double RETURN_RADIUS = 3.0;
    /** Ticks a loadout flare burns before the kit comes down: 5 seconds. */
    static final int LOADOUT_TICKS = 100;
    /** Ticks a flare keeps burning after its call is answered, before it goes out. */
    static final int BURN_OUT = 100;
    /** Ticks between the hits of a lingering field: one a second. */
    static final int PULSE = 20;
    /** Clear blocks above a spot for a parcel to come down under a chute rather than be set down. */
    static final int CHUTE_CLEAR = 8;

    /** The standard supply a supply flare calls: the turrets' ammunition. */
    static List<ItemStack> supply() {
        // Fresh stacks are made on every call, so no caller shares stacks with another.
        return List.of(new ItemStack(ObdeVel.MG_AMMO.get(), 16), new ItemStack(ObdeVel.SHOTGUN_AMMO.get(), 16),
                new ItemStack(ObdeVel.FLAME_FUEL.get(), 8), new ItemStack(ObdeVel.CANNON_SHELLS.get(), 8));
    }

    /** A flare of one call kind; the radio's slot of that kind takes it. */
    static final class FlareItem extends Item {
        /** The call this flare makes. */
        final SupportCalls.Kind kind;

        FlareItem(SupportCalls.Kind kind) {
            super(new Item.Properties().m_41487_(16));
            this.kind = kind;
        }
    }

    /**
     * Makes the call {@code kind} for {@code p} at {@code at}: plants a burning flare there and puts
     * the call on the air. False, with the reason told to the player, when the call cannot be
     * answered: no support platform for a supply or return call (or a return flare outside the
     * platform's world), no support cannon for a fire call, or a loadout the station cannot give.
     */
    static boolean call(ServerPlayer p, SupportCalls.Kind kind, Vec3 at) {
        ServerLevel level = p.m_284548_();
        SupportData.Base base = SupportData.get(level).of(p.m_20148_());
        LoadoutCall.Reserved reserved = null;
        switch (kind) {
            case SUPPLY, RETURN -> {
                if (base == null || base.platform == null) {
                    HandheldRadio.say(p, "support.no_platform", ChatFormatting.YELLOW);
                    return false;
                }
                // The platform lives with the overworld, and a recall never crosses worlds.
                if (kind == SupportCalls.Kind.RETURN && level != level.m_7654_().m_129783_()) {
                    HandheldRadio.say(p, "support.other_world", ChatFormatting.YELLOW);
                    return false;
                }
            }
            case FIRE -> {
                if (base == null || base.cannon == null) {
                    HandheldRadio.say(p, "support.no_cannon", ChatFormatting.YELLOW);
                    return false;
                }
            }
            case LOADOUT -> {
                String problem = LoadoutCall.problem(p);
                if (problem != null) {
                    HandheldRadio.say(p, "support." + problem, ChatFormatting.YELLOW);
                    return false;
                }
                // The coin is only held here. It is spent when the kit comes down, in loadout.
                reserved = LoadoutCall.reserve(p);
                if (reserved == null) {
                    HandheldRadio.say(p, "support.no_station", ChatFormatting.YELLOW);
                    return false;
                }
            }
        }
        FlareEntity flare = new FlareEntity(ObdeVel.FLARE.get(), level);
        flare.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        flare.owner = p.m_20148_();
        flare.reserved = reserved;
        // base is not null here, because the FIRE arm returned otherwise. The strike is fixed now,
        // so later upgrades or a change of fire type leave a flare already burning unchanged.
        flare.setup(kind, kind == SupportCalls.Kind.FIRE ? CannonUpgrades.Config.of(base.up, base.fireType()) : null);
        // If the world refuses the entity, nothing else follows: no pending loadout, no
        // after-action note, no effects or chatter.
        if (!level.m_7967_(flare)) return false;
        // The flare's own id pairs this entry with the done call in loadout.
        if (kind == SupportCalls.Kind.LOADOUT) LoadoutCall.pending(p.m_20148_(), flare.m_20148_());
        if (kind == SupportCalls.Kind.FIRE) AfterAction.supportCalled(level, base.fireType());
        Fx.send(level, Fx.Kind.FLARE_LANDED, at);
        SupportChatter.say(level, at, kind, p);
        return true;
    }

    /**
     * A planted, burning flare. Its kind, fire type, radius, the layers it shows and whether its
     * recall portal is open are synced for the client's effects ({@link Fx#flare}); the call's
     * work runs on the server.
     */
    static final class FlareEntity extends Entity {
        /** Synced: the call kind. */
        static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(FlareEntity.class, EntityDataSerializers.f_135028_);
        /** Synced: the fire type. */
        static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.m_135353_(FlareEntity.class, EntityDataSerializers.f_135028_);
        /** Synced: the layers shown. */
        static final EntityDataAccessor<Integer> SHOW = SynchedEntityData.m_135353_(FlareEntity.class, EntityDataSerializers.f_135028_);
        /** Synced: whether the recall portal is open. */
        static final EntityDataAccessor<Boolean> OPEN = SynchedEntityData.m_135353_(FlareEntity.class, EntityDataSerializers.f_135035_);
        /** Synced: the strike's radius. */
        static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(FlareEntity.class, EntityDataSerializers.f_135029_);

        /** Show bit: the healing aura. */
        static final int AURA = 1;
        /** Show bit: the frost ring at the radius. */
        static final int FROST = 2;
        /** Show bit: the fire type's lingering field. */
        static final int LINGER = 4;

        /** The player who called; null when unknown. */
        UUID owner;
        /** A fire flare's strike, fixed when it was called. */
        CannonUpgrades.Config config;
        /** A loadout flare's reserved coin. */
        LoadoutCall.Reserved reserved;
        /** Ticks since planting (saved, unlike the entity's own age). */
        private int age;
        /** The tick the call was answered and the flare began to burn out, or -1. */
        private int answered = -1;
        /** Where the ordnance of a strike comes down; the flare itself when not known. */
        private final List<Vec3> impacts = new ArrayList<>();

        FlareEntity(EntityType<? extends FlareEntity> type, Level level) {
            super(type, level);
            f_19794_ = true;
        }

        /** Sets the call, and for a fire call the strike with its type and radius. */
        void setup(SupportCalls.Kind kind, CannonUpgrades.Config strike) {
            // Only a fire call sets TYPE and RADIUS. Other calls keep the defaults, 0 and 0.
            f_19804_.m_135381_(KIND, kind.ordinal());
            config = strike;
            if (strike != null) {
                f_19804_.m_135381_(TYPE, strike.type().ordinal());
                f_19804_.m_135381_(RADIUS, (float) strike.radius());
            }
        }

/** The call this flare makes. */
        SupportCalls.Kind kind() {
            return SupportCalls.Kind.of(f_19804_.m_135370_(KIND));
        }

/** The fire type of a fire flare (the first type for other calls). */
        CannonUpgrades.FireType type() {
            return CannonUpgrades.FireType.of(f_19804_.m_135370_(TYPE));
        }

        /** The layers shown: {@link #AURA}, {@link #FROST} and {@link #LINGER} bits. */
        int show() {
            return f_19804_.m_135370_(SHOW);
        }

        /** Whether a return flare's portal is open. */
        boolean open() {
            return f_19804_.m_135370_(OPEN);
        }

        /** The strike's radius in blocks; 0 for calls other than fire. */
        double radius() {
            return f_19804_.m_135370_(RADIUS);
        }

        /** The field of the strike: the radius around the flare, two blocks down and up. */
        AABB box() {
            double r = radius();
            return new AABB(m_20182_(), m_20182_()).m_82377_(r, 2.0, r);
        }

        @Override
        protected void m_8097_() {
            // Until setup runs, a flare reads as a fire call of the first type with radius 0.
            f_19804_.m_135372_(KIND, SupportCalls.Kind.FIRE.ordinal());
            f_19804_.m_135372_(TYPE, 0);
            f_19804_.m_135372_(SHOW, 0);
            f_19804_.m_135372_(OPEN, false);
            f_19804_.m_135372_(RADIUS, 0f);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // The client only draws. It uses the entity's tick count, because age is counted on
            // the server alone.
            if (m_9236_().f_46443_) {
                Fx.client(m_9236_(), fx -> Fx.flare(fx, this, f_19797_));
                return;
            }
            ServerLevel level = (ServerLevel) m_9236_();
            // Age goes up before the checks, so the first server tick sees 1.
            age++;
            if (answered >= 0) {
                if (kind() == SupportCalls.Kind.FIRE) linger(level);
                // The flare stays for the longer of the burn-out and the linger. For example,
                // answered at 90 with a linger of 160, it goes at age 250. Without a config it
                // goes at answered + 100.
                if (age >= answered + Math.max(BURN_OUT, config == null ? 0 : config.linger())) m_146870_();
                return;
            }
            switch (kind()) {
                case SUPPLY -> {
                    if (age >= SupportRules.supplyTicks(false)) {
                        drop(level, listOf(supply()));
                        answered = age;
                    }
                }
                case RETURN -> {
                    // This is an exact match, so the portal is opened once, on tick 40.
                    if (age == RETURN_OPEN) f_19804_.m_135381_(OPEN, true);
                    if (age >= RETURN_TICKS) {
                        recall(level);
                        f_19804_.m_135381_(OPEN, false);
                        answered = age;
                    }
                }
                case LOADOUT -> {
                    if (age >= LOADOUT_TICKS) {
                        loadout(level);
                        answered = age;
                    }
                }
                case FIRE -> {
                    // The shot is an exact match, so a flare loaded past tick 60 does not fire
                    // again. Impact comes at 60 + 30 = 90, the same flight time the falling
                    // ordnance is given.
                    if (age == FIRE_DELAY) shoot(level);
                    if (age >= FIRE_DELAY + FLIGHT) {
                        impact(level);
                        answered = age;
                    }
                }
            }
        }

        /** The calling player while online, else null. */
        private ServerPlayer ownerPlayer(ServerLevel level) {
            // Null as well when the caller has gone offline.
            return owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
        }

        /** The stacks as saved item tags, as a parcel takes them. */
        private static ListTag listOf(List<ItemStack> stacks) {
            ListTag list = new ListTag();
            for (ItemStack s : stacks) list.add(s.m_41739_(new CompoundTag()));
            return list;
        }

        /** A parcel onto the flare: under a chute from the clear height when the sky is open above. */
        private void drop(ServerLevel level, ListTag items) {
            BlockPos spot = m_20183_();
            int clear = SupportCalls.clearAbove(level, spot);
            // A chute needs at least CHUTE_CLEAR clear blocks and a view of the sky. Otherwise the
            // parcel is set down.
            boolean outside = clear >= CHUTE_CLEAR && level.m_45527_(spot);
            SupportCalls.deliver(level, ownerPlayer(level), m_20182_(), items, outside, clear);
        }

        /**
         * The active loadout's kit in a capsule that comes down onto the flare's cell, facing the
         * caller; the reserved coin is spent only now.
         */
        private void loadout(ServerLevel level) {
            // With nothing reserved there is no kit, and the player is told it was lost.
            ListTag kit = reserved == null ? null : LoadoutCall.take(level, owner, reserved);
            ServerPlayer p = ownerPlayer(level);
            if (kit == null || kit.isEmpty()) {
                if (p != null) HandheldRadio.say(p, "support.loadout_lost", ChatFormatting.YELLOW);
            } else {
                LoadoutCapsule.Drop.drop(level, m_20183_(),
                        p != null ? p.m_6350_().m_122424_() : net.minecraft.core.Direction.NORTH, owner, kit, true);
            }
            // Runs whether or not the kit came down, so the pending entry made in call is always
            // cleared.
            if (owner != null) LoadoutCall.done(owner, m_20148_());
        }

        /**
         * Every player within {@link #RETURN_RADIUS} of the flare goes to the caller's platform:
         * onto the first standable ground cell of its return zone, or the zone's first cell.
         */
        private void recall(ServerLevel level) {
            SupportData.Base base = owner == null ? null : SupportData.get(level).of(owner);
            ServerLevel home = level.m_7654_().m_129783_();
            // Checked again at recall time: the platform may have been broken, or the base
            // changed, during the five seconds.
            if (base == null || base.platform == null || level != home
                    || !home.m_8055_(base.platform).m_60713_(ObdeVel.SUPPORT_PLATFORM.get())) {
                ServerPlayer p = ownerPlayer(level);
                if (p != null) HandheldRadio.say(p, "support.no_platform", ChatFormatting.YELLOW);
                return;
            }
            var facing = home.m_8055_(base.platform).m_61143_(SupportPlatform.FACING);
            List<BlockPos> zone = SupportCalls.returnZone(base.platform, facing);
            // If no cell is standable, players still go to the zone's first cell.
            BlockPos to = zone.get(0);
            for (BlockPos c : zone) {
                if (SupportCalls.standable(home, c)) {
                    to = c;
                    break;
                }
            }
            // Players face away from the platform, into the zone.
            float yaw = facing.m_122435_();
            for (ServerPlayer p : level.m_6907_()) {
                // Squared distances are compared, so 3 blocks means 9. Every nearby player in this
                // world is recalled, not only the caller, except spectators.
                if (p.m_20238_(m_20182_()) > RETURN_RADIUS * RETURN_RADIUS || p.m_5833_()) continue;
                // The +0.5 centres the player on the cell. Pitch is kept, and only the yaw is
                // turned.
                p.f_8906_.m_9774_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, yaw, p.m_146909_());
                // Fall distance is reset so a fall in progress is not carried into the landing.
                p.f_19789_ = 0f;
            }
        }

        /** The cannon fires: ordnance leaves for the impact points, in the style of the fire type. */
        private void shoot(ServerLevel level) {
            SupportData.Base base = owner == null ? null : SupportData.get(level).of(owner);
            // The flare is discarded at once, skipping burn-out, since it has nothing left to do.
            if (base == null || base.cannon == null || config == null) {
                ServerPlayer p = ownerPlayer(level);
                if (p != null) HandheldRadio.say(p, "support.no_cannon", ChatFormatting.YELLOW);
                m_146870_();
                return;
            }
            // A cannon out of reach (its chunk unloaded) still fires; only the turn and the case are lost.
            SupportCannon.fire(level.m_7654_().m_129783_(), base.cannon, m_20182_());
            CannonUpgrades.FireType type = config.type();
            impacts.clear();
            Vec3 at = m_20182_();
            if (type == CannonUpgrades.FireType.HE) {
                // The first shell on the flare, the others scattered within 60% of the radius.
                for (int i = 0; i < config.shells(); i++) impacts.add(i == 0 ? at : scatter(at, config.radius() * 0.6));
            } else {
                impacts.add(at);
            }
            int style = switch (type) {
                case CLUSTER, BUNKER -> Ordnance.BOMB;
                case MEDIC -> Ordnance.STAR;
                default -> Ordnance.SHELL;
            };
            // A gravity well needs no falling shell: its marker appears at the impact.
            if (type == CannonUpgrades.FireType.GRAVITY) return;
            for (Vec3 p : impacts) Ordnance.drop(level, p, style, type, FLIGHT, Ordnance.DROP_HEIGHT, 0, 0);
        }

        /** A point within {@code spread} blocks of {@code at}, on the same level. */
        private Vec3 scatter(Vec3 at, double spread) {
            // The square root spreads points evenly over the disc; without it they would crowd the
            // centre.
            double a = f_19796_.m_188500_() * Math.PI * 2, d = Math.sqrt(f_19796_.m_188500_()) * spread;
            return at.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
        }

        /** The ordnance lands: the fire type's blast, and its field begins to linger. */
        private void impact(ServerLevel level) {
            // answered is still set by the tick, so a flare without a config just burns out.
            if (config == null) return;
            CannonUpgrades.FireType type = config.type();
            Vec3 at = m_20182_();
            float r = (float) config.radius();
            switch (type) {
                case HE -> {
                    // impacts is not saved. If the world reloads between shot and impact, the list
                    // is empty and a single blast lands on the flare.
                    for (Vec3 p : impacts.isEmpty() ? List.of(at) : impacts) {
                        hurt(level, p, config.damage(), r);
                        Fx.send(level, Fx.Kind.SHELL, p, r);
                        Blasts.explode(level, p, 3, 1);
                    }
                }
                case CLUSTER -> {
                    Fx.send(level, Fx.Kind.CLUSTER, at, r);
                    // The bomblets scatter over twice the blast radius.
                    for (int i = 0; i < config.shells(); i++) {
                        // Each bomblet hurts with the full radius around its own point, within 2r
                        // of the flare.
                        Vec3 p = scatter(at, r * 2);
                        hurt(level, p, config.damage(), r);
                        Fx.send(level, Fx.Kind.BOMBLET, p, r);
                    }
                    Blasts.explode(level, at, 2, 1);
                }
                case BUNKER -> {
                    hurt(level, at, config.damage(), r);
                    Fx.send(level, Fx.Kind.BUNKER, at, r);
                    Fx.send(level, Fx.Kind.DEEP, at, r);
                    Blasts.explode(level, at, 4, 2);
                }
                case NAPALM -> {
                    hurt(level, at, config.damage(), r);
                    Fx.send(level, Fx.Kind.NAPALM, at, r);
                    show(LINGER);
                }
                case CRYO -> {
                    hurt(level, at, config.damage(), r);
                    Fx.send(level, Fx.Kind.CRYO, at, r);
                    show(FROST | LINGER);
                }
                case GRAVITY -> {
                    Ordnance.well(level, at, type, config.linger(), r);
                    Fx.send(level, Fx.Kind.GRAVITY, at, r);
                    show(LINGER);
                }
                case MEDIC -> {
                    Fx.send(level, Fx.Kind.STAR, at, r);
                    Fx.send(level, Fx.Kind.HEAL, at, r);
                    show(AURA);
                }
            }
        }

        /** Sets the layers the flare shows. */
        private void show(int bits) {
            f_19804_.m_135381_(SHOW, bits);
        }

        /**
         * The lingering field after the impact, for the fire type's linger ticks: napalm burns
         * and hurts, cryo slows and hurts, the gravity well pulls every tick and hurts, and the
         * medic field heals players; the hits come once a {@link #PULSE}.
         */
        private void linger(ServerLevel level) {
            if (config == null || config.linger() <= 0) return;
            // since is 1 on the first tick after the answer, so pulses fall at 20, 40, 60, and so
            // on up to the linger.
            int since = age - answered;
            if (since > config.linger()) {
                // Once the field ends, the layers are cleared, and only once.
                if (show() != 0) show(0);
                return;
            }
            Vec3 at = m_20182_();
            double r = config.radius();
            boolean pulse = since > 0 && since % PULSE == 0;
            switch (config.type()) {
                case NAPALM -> {
                    if (!pulse) return;
                    for (Mob mob : foes(level, at, r)) mob.m_20254_(3);
                    hurt(level, at, config.damage(), (float) r);
                }
                case CRYO -> {
                    if (!pulse) return;
                    // The 40-tick slowness is renewed every 20-tick pulse, so it never lapses
                    // inside the field.
                    for (Mob mob : foes(level, at, r)) mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                    hurt(level, at, config.damage(), (float) r);
                }
                case GRAVITY -> {
                    // Every tick each foe is drawn a little toward the centre.
                    for (Mob mob : foes(level, at, r)) {
                        // 0.12 blocks a tick is added to each foe's motion, toward the centre,
                        // each tick.
                        Vec3 pull = at.m_82546_(mob.m_20182_()).m_82541_().m_82490_(0.12);
                        mob.m_20256_(mob.m_20184_().m_82549_(pull));
                    }
                    if (pulse) hurt(level, at, config.damage(), (float) r);
                }
                case MEDIC -> {
                    if (!pulse) return;
                    for (ServerPlayer p : level.m_6907_()) {
                        // Heals every player in range by the strike's damage value, once a pulse,
                        // not only the caller.
                        if (p.m_20238_(at) <= r * r) p.m_5634_(config.damage());
                    }
                }
                default -> { }
            }
        }

        /** The foes within {@code r} blocks of {@code at}. */
        private static List<Mob> foes(ServerLevel level, Vec3 at, double r) {
            List<Mob> out = new ArrayList<>();
            // The box only narrows the search; the distance check keeps the field round.
            for (Mob mob : level.m_6443_(Mob.class, new AABB(at, at).m_82400_(r), Turrets::foe)) {
                if (mob.m_20238_(at) <= r * r) out.add(mob);
            }
            return out;
        }

        /**
         * {@code damage} to every foe within {@code r} of {@code at}, falling off with distance as
         * a cannon shell's blast does, credited to this flare (and its caller).
         */
        private void hurt(ServerLevel level, Vec3 at, float damage, float r) {
            Holder.Reference<DamageType> type = level.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(Turrets.damage(Turrets.Line.CANNON));
            // The flare is the direct cause and the caller the credited one. The credited one is
            // null when the caller is offline.
            DamageSource source = new DamageSource(type, this, ownerPlayer(level), at);
            for (Mob mob : foes(level, at, r)) {
                float hit = CannonShell.Arc.blastDamage(damage, mob.m_20182_().m_82554_(at), r);
                if (hit <= 0) continue;
                // Clearing the hurt cooldown lets several hits in one tick land on the same mob,
                // from HE shells and cluster bomblets.
                mob.f_19802_ = 0;
                mob.m_6469_(source, hit);
            }
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            // Written back into the synced data, so clients see a reloaded flare's kind, type,
            // layers and radius.
            f_19804_.m_135381_(KIND, tag.m_128451_("Kind"));
            f_19804_.m_135381_(TYPE, tag.m_128451_("Type"));
            f_19804_.m_135381_(SHOW, tag.m_128451_("Show"));
            f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
            owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            age = tag.m_128451_("Age");
            // With no saved answer, the flare goes back to waiting (-1).
            answered = tag.m_128441_("Answered") ? tag.m_128451_("Answered") : -1;
            reserved = tag.m_128441_("Reserved") ? LoadoutCall.Reserved.load(tag.m_128469_("Reserved")) : null;
            if (tag.m_128441_("Config")) {
                CompoundTag c = tag.m_128469_("Config");
                // Field order matches the Config that m_7380_ wrote. The radius is read as a
                // double here, but as a float for RADIUS.
                config = new CannonUpgrades.Config(CannonUpgrades.FireType.of(c.m_128451_("Type")),
                        c.m_128457_("Damage"), c.m_128459_("Radius"), c.m_128451_("Shells"), c.m_128451_("Linger"));
            }
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            tag.m_128405_("Kind", f_19804_.m_135370_(KIND));
            tag.m_128405_("Type", f_19804_.m_135370_(TYPE));
            tag.m_128405_("Show", show());
            tag.m_128350_("Radius", (float) radius());
            if (owner != null) tag.m_128362_("Owner", owner);
            tag.m_128405_("Age", age);
            if (answered >= 0) tag.m_128405_("Answered", answered);
            if (reserved != null) tag.m_128365_("Reserved", reserved.save());
            if (config != null) {
                CompoundTag c = new CompoundTag();
                c.m_128405_("Type", config.type().ordinal());
                c.m_128350_("Damage", config.damage());
                c.m_128347_("Radius", config.radius());
                c.m_128405_("Shells", config.shells());
                c.m_128405_("Linger", config.linger());
                tag.m_128365_("Config", c);
            }
        }

        @Override
        public boolean m_6087_() {
            // The flare is not picked as a target.
            return false;
        }

        @Override
        public boolean m_6094_() {
            // The flare is not pushed.
            return false;
        }

        @Override
        public AABB m_6921_() {
            // The culling box covers the field, so the lingering effects stay drawn at its edge.
            return m_20191_().m_82400_(Math.max(3, radius() + 1));
        }

        @Override
        public Packet<ClientGamePacketListener> m_5654_() {
            // A mod entity is spawned on clients through Forge's packet.
            return NetworkHooks.getEntitySpawningPacket(this);
        }
    }
}
