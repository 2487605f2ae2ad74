/*
 * Registers one entity type per infected kind plus a spore projectile type, and attaches attribute
 * and spawn-placement listeners to the mod event bus through register. The other helpers turn a
 * kind into its attributes, hitbox parts, sounds, pitch and spore effects, and a concurrent cache
 * maps registered types back to kinds. Children are linked to their parent by the parent's UUID
 * string in persistent data, which offspring counts and which spawnChild and summonRats rely on.
 * Villager conversion stores the whole villager tag under the VILLAGER key so revert can restore
 * it later. Every type lookup through MOBS needs the registry to have been filled first.
 */
package dev.obdevel.beacon;

import dev.obdevel.beacon.mixin.RangedAttributeAccessor;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registration and helpers for the infected creatures: one entity type per kind.
 */
final class InfectedMobs {
    private InfectedMobs() {}

    /**
     * All types share the "eternal_defense" namespace, which the builder ids below repeat as a
     * prefix.
     */
    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "eternal_defense");

    /**
     * The static block fills this with one entry per kind, in enum order.
     */
    @SuppressWarnings("unchecked")
    static final Map<InfectedRules.Kind, RegistryObject<EntityType<InfectedMob>>> MOBS = new EnumMap<>(InfectedRules.Kind.class);
    /**
     * Assigned once, in the static block that follows.
     */
    static final RegistryObject<EntityType<SporeShot>> SPORE;

    static {
        // Each kind's id becomes its registry name, so ids must differ between kinds, because a
        // duplicate name fails registration.
        for (InfectedRules.Kind kind : InfectedRules.Kind.values()) {
            // The supplier runs later, at registration time. The factory captures kind, so create
            // builds the matching subclass. The third builder value is 16 for the Grave Titan, 12
            // for other bosses and 8 otherwise.
            MOBS.put(kind, TYPES.register(kind.id, () -> EntityType.Builder
                    .<InfectedMob>m_20704_((type, level) -> create(type, level, kind), MobCategory.MONSTER)
                    .m_20699_(kind.width, kind.height)
                    .m_20702_(kind == InfectedRules.Kind.GRAVE_TITAN ? 16 : (kind.boss() ? 12 : 8))
                    .m_20712_("eternal_defense:" + kind.id)));
        }
        // A MISC-category projectile with a 0.25 by 0.25 box and builder values 4 and 10.
        SPORE = TYPES.register("spore_shot", () -> EntityType.Builder.<SporeShot>m_20704_(SporeShot::new, MobCategory.MISC)
                .m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(10).m_20712_("eternal_defense:spore_shot"));
    }

    /**
     * Must be given the mod event bus before registration runs, so that the types and both
     * listeners are in place.
     */
    static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(InfectedMobs::attributeCreation);
        bus.addListener(InfectedMobs::spawnPlacement);
    }

    /**
     * Every kind's type receives the attribute map built by attributes(kind).
     */
    private static void attributeCreation(EntityAttributeCreationEvent event) {
        for (InfectedRules.Kind kind : InfectedRules.Kind.values()) {
            event.put(MOBS.get(kind).get(), attributes(kind).m_22265_());
        }
    }

    /**
     * Flying kinds may spawn anywhere, and the others only on the ground. REPLACE overwrites any
     * placement already registered for the same type.
     */
    private static void spawnPlacement(SpawnPlacementRegisterEvent event) {
        for (InfectedRules.Kind kind : InfectedRules.Kind.values()) {
            event.register(MOBS.get(kind).get(),
                    kind.flies ? SpawnPlacements.Type.NO_RESTRICTIONS : SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Monster::m_219013_,
                    SpawnPlacementRegisterEvent.Operation.REPLACE);
        }
    }

    @SuppressWarnings("unchecked")
    private static InfectedMob create(EntityType<InfectedMob> type, Level level, InfectedRules.Kind kind) {
        // The three bosses get their own classes. Any other kind is a shooter only when
        // kind.ranged() is true.
        return switch (kind) {
            case GRAVE_TITAN -> new InfectedBosses.GraveTitan(type, level);
            case BROODMAW_MAGGOT -> new InfectedBosses.Broodmaw(type, level);
            case PALE_WEB_SPIDER -> new InfectedBosses.PaleWebSpider(type, level);
            default -> kind.ranged() ? new InfectedShooter(type, level) : new InfectedMob(type, level);
        };
    }

    static AttributeSupplier.Builder attributes(InfectedRules.Kind kind) {
        // Starts from the Monster defaults and overrides them with the kind's stats. Bosses get 64
        // instead of 40 for the sixth attribute.
        AttributeSupplier.Builder builder = Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, kind.health)
                .m_22268_(Attributes.f_22284_, kind.armor)
                .m_22268_(Attributes.f_22285_, kind.toughness)
                .m_22268_(Attributes.f_22281_, kind.damage)
                .m_22268_(Attributes.f_22279_, kind.speed)
                .m_22268_(Attributes.f_22277_, kind.boss() ? 64.0D : 40.0D)
                .m_22268_(Attributes.f_22278_, kind.knockback)
                // Only bosses knock their targets back.
                .m_22268_(Attributes.f_22282_, kind.boss() ? 1.5D : 0.0D);
        // Flying kinds add one more attribute at 1.6 times their speed, so a speed of 0.25 gives
        // 0.4.
        if (kind.flies) {
            builder.m_22268_(Attributes.f_22280_, kind.speed * 1.6D);
        }
        return builder;
    }

    /**
     * Filled lazily by kind(type). A concurrent map lets callers on different threads read and
     * fill it at the same time.
     */
    private static final Map<EntityType<?>, InfectedRules.Kind> KINDS = new ConcurrentHashMap<>();

    /** Cached reverse lookup: entity type → kind. */
    static InfectedRules.Kind kind(EntityType<?> type) {
        // On a miss, only the path of the registry key is matched against the kinds, so the
        // namespace plays no part.
        InfectedRules.Kind kind = KINDS.get(type);
        if (kind == null) {
            var key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
            // An unregistered type or an unknown path falls back to BLIGHT_ZOMBIE.
            kind = key == null ? InfectedRules.Kind.BLIGHT_ZOMBIE : InfectedRules.Kind.of(key.m_135815_());
            if (kind == null) kind = InfectedRules.Kind.BLIGHT_ZOMBIE;
            // The fallback is cached too, so later lookups for the same type skip the registry.
            KINDS.put(type, kind);
        }
        return kind;
    }

    static EntityType<InfectedMob> type(InfectedRules.Kind kind) {
        return MOBS.get(kind).get();
    }

    /**
     * False for any entity that is not an InfectedMob.
     */
    static boolean boss(Entity entity) {
        return entity instanceof InfectedMob mob && mob.kind().boss();
    }

    /** Hitbox parts: the Grave Titan's body and limbs, otherwise a maw and a tail. */
    static InfectedPart[] parts(InfectedMob mob) {
        // Arguments after the name are width, height, then the left, up and forward offsets. The
        // Titan's head, for example, sits 7.2 blocks up and 4.3 forward. Each call builds new part
        // objects.
        return mob.kind() == InfectedRules.Kind.GRAVE_TITAN
                ? new InfectedPart[]{
                        new InfectedPart(mob, "body", 9.0F, 7.5F, 0.0D, 4.4D, 0.9D),
                        new InfectedPart(mob, "head", 3.2F, 3.3F, 0.0D, 7.2D, 4.3D),
                        new InfectedPart(mob, "arm_left_upper", 3.3F, 3.3F, 4.9D, 5.6D, 1.4D),
                        new InfectedPart(mob, "arm_right_upper", 3.3F, 3.3F, -4.9D, 5.6D, 1.4D),
                        new InfectedPart(mob, "arm_left_lower", 4.3F, 5.0F, 5.4D, 0.3D, 2.7D),
                        new InfectedPart(mob, "arm_right_lower", 4.3F, 5.0F, -5.4D, 0.3D, 2.7D),
                        new InfectedPart(mob, "leg_left", 4.3F, 5.0F, 2.3D, 0.0D, 0.1D),
                        new InfectedPart(mob, "leg_right", 4.3F, 5.0F, -2.3D, 0.0D, 0.1D) }
                : new InfectedPart[]{
                        new InfectedPart(mob, "maw", 3.4F, 3.8F, 0.0D, 0.0D, 3.0D),
                        new InfectedPart(mob, "tail", 3.0F, 2.6F, 0.0D, 0.0D, -3.2D) };
    }

    // ==================== health ====================

    /** Raises the max-health attribute's upper bound to 1,000,000 if it is lower. */
    static void liftHealthLimit() {
        try {
            // Only raises the bound and never lowers it. The accessor cast depends on the mixin
            // being applied.
            if (Attributes.f_22276_ instanceof RangedAttribute range && range.m_147362_() < InfectedRules.HEALTH_LIMIT) {
                ((RangedAttributeAccessor) range).eternal$setMaxValue(InfectedRules.HEALTH_LIMIT);
            }
        } catch (RuntimeException | LinkageError e) {
            // If the cast or the call fails, the failure is logged as a warning and the old limit
            // stays.
            Compat.warn("The raised health limit", e);
        }
    }

    /** Max health from the base value and modifiers, without the attribute's range clamp. */
    static double wantedHealth(LivingEntity entity) {
        // Without the attribute, this falls back to the entity's own max health.
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) return entity.m_21233_();
        double base = instance.m_22115_();
        // The steps run in the attribute order: additions first, then base multipliers, then total
        // multipliers. For example, base 100 with +20 gives 120, a MULTIPLY_BASE of 0.5 adds 60
        // for 180, and a MULTIPLY_TOTAL of 1.0 doubles that to 360.
        for (AttributeModifier modifier : instance.m_22104_(AttributeModifier.Operation.ADDITION)) base += modifier.m_22218_();
        double out = base;
        for (AttributeModifier modifier : instance.m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) out += base * modifier.m_22218_();
        for (AttributeModifier modifier : instance.m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) out *= 1.0D + modifier.m_22218_();
        return out;
    }

    /**
     * The handler is an instance method, so an Events object has to be registered on the bus.
     */
    public static final class Events {
        @SubscribeEvent
        public void infectedHurt(LivingHurtEvent event) {
            LivingEntity target = event.getEntity();
            // Runs only on the server side.
            if (target.m_9236_().f_46443_) return;
            // Bleeding Vulnerable: +25% per level.
            MobEffectInstance vulnerable = target.m_21124_(PunjiTrap.Bleeding.VULNERABLE.get());
            if (vulnerable != null) event.setAmount((float) (event.getAmount() * (1.0D + InfectedRules.VULNERABLE * (vulnerable.m_19564_() + 1))));
            // Fangs summoned by an infected priest deal the priest's damage.
            if (event.getSource().m_7640_() instanceof EvokerFangs fangs && fangs.m_19749_() instanceof InfectedMob priest) {
                // This replaces the amount outright, so for priest fangs any Vulnerable boost
                // applied above is discarded.
                event.setAmount(InfectedShots.damage(priest));
            }
            // Scale the damage by the share InfectedRules.hide gives for the unclamped max health.
            if (target instanceof InfectedMob) {
                // Applied only when the share is below 1, so this step can lower damage but never
                // raise it. A share of 0.5, for example, turns 40 damage into 20.
                double share = InfectedRules.hide(wantedHealth(target), target.m_21233_());
                if (share < 1.0D) event.setAmount((float) (event.getAmount() * share));
            }
        }
    }

    // ==================== bleeding Vulnerable ====================

    static final class Vulnerable extends MobEffect {
        /**
         * The number is the effect's color.
         */
        Vulnerable() { super(MobEffectCategory.HARMFUL, 0x9C4A86); }
    }

    // ==================== spore effects ====================

    /** Spore payload ids → effect instances. */
    static MobEffect sporeEffect(String id) {
        // Any unknown id yields null, which callers must handle.
        return switch (id) {
            case "slowness" -> MobEffects.f_19597_;
            case "weakness" -> MobEffects.f_19613_;
            case "poison" -> MobEffects.f_19614_;
            case "mining_fatigue" -> MobEffects.f_19599_;
            case "nausea" -> MobEffects.f_19604_;
            case "hunger" -> MobEffects.f_19612_;
            case "vulnerable" -> PunjiTrap.Bleeding.VULNERABLE.get();
            default -> null;
        };
    }

    static int sporeLevel(String id) {
        // Slowness and hunger use amplifier 1, which is level II, and every other id uses 0.
        return id.equals("slowness") || id.equals("hunger") ? 1 : 0;
    }

    // ==================== sounds ====================

    static SoundEvent sound(InfectedRules.Kind kind, int which) {
        // With no default branch, the compiler requires every kind to be listed here. Some kinds
        // share a trio, such as the Grave Titan with the Carrion Bastion and the Broodmaw with the
        // Giant Rat.
        SoundEvent[] trio = switch (kind) {
            case GRAVE_TITAN -> new SoundEvent[]{ SoundEvents.f_12356_, SoundEvents.f_12360_, SoundEvents.f_12359_ };
            case BROODMAW_MAGGOT -> new SoundEvent[]{ SoundEvents.f_12419_, SoundEvents.f_12421_, SoundEvents.f_12420_ };
            case PALE_WEB_SPIDER -> new SoundEvent[]{ SoundEvents.f_12432_, SoundEvents.f_12434_, SoundEvents.f_12433_ };
            case GIANT_RAT -> new SoundEvent[]{ SoundEvents.f_12419_, SoundEvents.f_12421_, SoundEvents.f_12420_ };
            case SHOTGUN_HUSK -> new SoundEvent[]{ SoundEvents.f_12043_, SoundEvents.f_12046_, SoundEvents.f_12045_ };
            case WHITE_SKELETON -> new SoundEvent[]{ SoundEvents.f_12423_, SoundEvents.f_12381_, SoundEvents.f_12424_ };
            case SPORE_RUNNER -> new SoundEvent[]{ SoundEvents.f_12548_, SoundEvents.f_12552_, SoundEvents.f_12550_ };
            case BLOAT_MOSQUITO -> new SoundEvent[]{ SoundEvents.f_12227_, SoundEvents.f_12231_, SoundEvents.f_12229_ };
            case TRI_HOUND -> new SoundEvent[]{ SoundEvents.f_12619_, SoundEvents.f_12621_, SoundEvents.f_12618_ };
            case FALSE_VILLAGER -> new SoundEvent[]{ SoundEvents.f_12615_, SoundEvents.f_12646_, SoundEvents.f_12645_ };
            case CAVALRY_RIDER -> new SoundEvent[]{ SoundEvents.f_12425_, SoundEvents.f_12427_, SoundEvents.f_12426_ };
            case SLENDER_PRIEST -> new SoundEvent[]{ SoundEvents.f_11861_, SoundEvents.f_11866_, SoundEvents.f_11864_ };
            case CARRION_BASTION -> new SoundEvent[]{ SoundEvents.f_12356_, SoundEvents.f_12360_, SoundEvents.f_12359_ };
            case BASTION_TURTLE, BASTION_TURTLE_AT -> new SoundEvent[]{ SoundEvents.f_12530_, SoundEvents.f_12536_, SoundEvents.f_12531_ };
            case BLIGHT_ZOMBIE, WHITE_ZOMBIE, HOLLOW_LANTERN -> new SoundEvent[]{ SoundEvents.f_12598_, SoundEvents.f_12608_, SoundEvents.f_12603_ };
        };
        // which is clamped to 0–2, so -1 picks the first sound and 5 the last.
        return trio[Math.max(0, Math.min(2, which))];
    }

    /** Pitch each kind's borrowed sounds are played at. */
    static float pitch(InfectedRules.Kind kind) {
        // Kinds not listed get 0.7 if they are bosses and 0.9 otherwise.
        return switch (kind) {
            case GRAVE_TITAN -> 0.45F;
            case BROODMAW_MAGGOT -> 0.35F;
            case GIANT_RAT -> 0.7F;
            case PALE_WEB_SPIDER -> 0.6F;
            case BASTION_TURTLE, BASTION_TURTLE_AT -> 0.6F;
            case CARRION_BASTION -> 0.75F;
            default -> kind.boss() ? 0.7F : 0.9F;
        };
    }

    // ==================== reproduction (lineage-counted) ====================

    static final String INFECTION = "eternalInfection";
    /**
     * Persistent-data keys. PARENT holds the parent's UUID string, INFECTION and HEART are copied
     * to children, and VILLAGER holds a full saved villager tag.
     */
    static final String PARENT = "eternalParent";
    static final String HEART = "eternalHeart";
    static final String VILLAGER = "eternalVillager";

    /** Living children of this parent of this kind within 48 blocks of it. */
    static int offspring(ServerLevel level, InfectedMob parent, InfectedRules.Kind kind) {
        // Only living mobs of the given kind inside the parent's box grown by 48 blocks are
        // counted. Children that have wandered farther do not count toward a cap.
        String parentId = parent.m_20148_().toString();
        return level.m_6443_(InfectedMob.class, parent.m_20191_().m_82400_(48.0D),
                other -> other.m_6084_() && other.kind() == kind
                        && parentId.equals(other.getPersistentData().m_128461_(PARENT))).size();
    }

    /** Spawns a child of the parent at the given spot. Null if it doesn't fit or can't be added. */
    static InfectedMob spawnChild(ServerLevel level, InfectedMob parent, InfectedRules.Kind kind, Vec3 spot) {
        // Creation can return null, and null is then passed on.
        InfectedMob child = type(kind).m_20615_(level);
        if (child == null) return null;
        // The child faces the parent's yaw with a level pitch.
        child.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, parent.m_146908_(), 0.0F);
        if (!level.m_45786_(child)) {
            // Blocked spot: retry once on the ground of the same column.
            BlockPos seat = InfectedShots.ground(level, spot.f_82479_, spot.f_82481_);
            // The second try keeps x and z and uses the height of the ground block in that column.
            child.m_7678_(spot.f_82479_, seat.m_123342_(), spot.f_82481_, parent.m_146908_(), 0.0F);
            if (!level.m_45786_(child)) return null;
        }
        CompoundTag data = child.getPersistentData();
        CompoundTag mine = parent.getPersistentData();
        // The tag is written before the child is added, so offspring counts it as soon as it is in
        // the level.
        data.m_128359_(PARENT, parent.m_20148_().toString());
        // The infection and heart tags pass to the child.
        for (String key : new String[]{ InfectedMobs.INFECTION, HEART }) {
            // The child gets a copy of each tag the parent has. Missing keys are skipped.
            if (mine.m_128441_(key)) data.m_128365_(key, mine.m_128423_(key).m_6426_());
        }
        // A parent that is kept from despawning passes that to its child.
        if (parent.m_21532_()) child.m_21530_();
        // If the level refuses the child, no raid bookkeeping happens and null is returned.
        if (!level.m_7967_(child)) return null;
        // A raider's child joins the raid while it lasts.
        if (mine.m_128471_("eternalRaider")) {
            CampaignData campaign = CampaignData.get(level);
            // Outside the "raid" phase, the child stays out of the raid even if its parent is a
            // raider.
            if (campaign.phase.equals("raid")) {
                data.m_128379_("eternalRaider", true);
                data.m_128359_("eternalRole", "grunt");
                campaign.raiders.add(child.m_20148_());
                // Marks the campaign data as changed so the new raider is saved.
                campaign.m_77762_();
            }
        }
        // The child takes on the parent's target.
        child.m_6710_(parent.m_5448_());
        return child;
    }

    /**
     * The priest summons up to three rats at a time, keeping at most six of its
     * own alive.
     */
    static void summonRats(ServerLevel level, InfectedMob priest) {
        // The number spawned is min(cap − alive, SUMMON_COUNT). For example, a cap of 6 with 4
        // alive and a count of 3 gives 2 rats. When alive reaches the cap, the bound is zero or
        // negative and the loop does nothing.
        int cap = InfectedRules.SUMMON_MAX;
        int alive = offspring(level, priest, InfectedRules.Kind.GIANT_RAT);
        for (int i = 0; i < Math.min(cap - alive, InfectedRules.SUMMON_COUNT); i++) {
            // Each rat lands on the ground at a random angle and 2 to 4 blocks from the priest.
            double angle = priest.m_217043_().m_188500_() * Math.PI * 2.0D;
            double distance = 2.0D + priest.m_217043_().m_188500_() * 2.0D;
            BlockPos spot = InfectedShots.ground(level,
                    priest.m_20185_() + Math.cos(angle) * distance,
                    priest.m_20189_() + Math.sin(angle) * distance);
            InfectedMob rat = spawnChild(level, priest, InfectedRules.Kind.GIANT_RAT, Vec3.m_82539_(spot));
            if (rat != null) {
                // The effect is sent only for rats that actually spawned.
                Fx.send(level, Fx.Kind.GATE_TELEGRAPH, rat.m_20182_());
            }
        }
        // The animation plays whenever there was room, even if every spawn failed.
        if (cap - alive > 0) priest.triggerAnim("action", "attack");
    }

    // ==================== conversion (true form, both directions) ====================

    /**
     * Turns an infected mob back into its vanilla form; a False Villager gets
     * its saved villager back. Null if the new mob can't be made.
     */
    static Mob revert(ServerLevel level, InfectedMob mob) {
        if (mob.kind() == InfectedRules.Kind.FALSE_VILLAGER) {
            Villager villager = EntityType.f_20492_.m_20615_(level);
            if (villager == null) return null;
            // A missing key reads as an empty tag, which leaves a plain new villager.
            CompoundTag saved = mob.getPersistentData().m_128469_(VILLAGER);
            if (!saved.m_128456_()) {
                // Fresh identity and position; the rest of the saved villager comes back.
                saved.m_128473_("UUID");
                saved.m_128473_("Pos");
                villager.m_20258_(saved);
            }
            villager.m_7678_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(), mob.m_146909_());
            villager.m_21530_();
            // The restored villager is tagged with eternalInfectionChecked.
            villager.getPersistentData().m_128379_("eternalInfectionChecked", true);
            // The infected mob is discarded before the villager is added in its place.
            mob.m_146870_();
            level.m_7967_(villager);
            return villager;
        }
        // Other kinds convert to the vanilla type named by kind.vanilla in the minecraft
        // namespace.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", mob.kind().vanilla));
        if (type == null) return null;
        @SuppressWarnings("unchecked")
        Mob converted = mob.m_21406_((EntityType<? extends Mob>) type, false);
        if (converted != null) {
            // A successful conversion is finalized as a CONVERSION spawn, using the difficulty at
            // its position.
            converted.m_6518_(level, level.m_6436_(converted.m_20183_()), MobSpawnType.CONVERSION, null, null);
        }
        return converted;
    }

    /** Replaces a villager with a False Villager that keeps the villager's saved data. */
    static InfectedMob infectVillager(ServerLevel level, Villager villager) {
        InfectedMob mob = type(InfectedRules.Kind.FALSE_VILLAGER).m_20615_(level);
        if (mob == null) return null;
        CompoundTag saved = new CompoundTag();
        // The villager's full tag is saved, so revert can bring it back.
        villager.m_20240_(saved);
        mob.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(), villager.m_146909_());
        mob.m_21530_();
        mob.getPersistentData().m_128365_(VILLAGER, saved);
        // The new mob is marked as infected, and a custom name carries over from the villager.
        mob.getPersistentData().m_128379_(InfectedMobs.INFECTION, true);
        if (villager.m_8077_()) mob.m_6593_(villager.m_7770_());
        // The villager is removed before the False Villager is added.
        villager.m_146870_();
        level.m_7967_(mob);
        return mob;
    }

    /** UUID from a string, or null. */
    static UUID uuid(String value) {
        // Malformed strings return null instead of throwing.
        try { return UUID.fromString(value); } catch (IllegalArgumentException ignored) { return null; }
    }

    static AABB around(BlockPos center, double range) {
        // The block's box grows by range on every side, so a range of 2 gives a 5×5×5 box.
        return new AABB(center).m_82400_(range);
    }

    static DamageSource source(ServerLevel level, String type, Entity direct, Entity owner) {
        // The damage type comes from the level's registry under DefenseWalls.key(type), with
        // direct as the causing entity and owner as the one credited.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DefenseWalls.key(type)), direct, owner);
    }
}
