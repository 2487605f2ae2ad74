package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Powered defense turrets: machine gun, shotgun, flamethrower, tesla coil,
 * heavy cannon and curse totem. Fed lines take ammunition items (by hand,
 * through the menu, or piped in through the item capability); all lines need
 * grid power and fire faster with more rotational speed ({@link PowerKit}).
 */
final class Turrets {
    static final int SLOTS = 4;
    static final float INCENDIARY_SHARE = 0.5F;
    static final float CHAIN_FALLOFF = 0.85F;
    static final int CANNON_MIN = 5;
    static final int CANNON_TRIES = 8;
    static final int CANNON_SEEK = 20;
    static final double WAVE_SPEED = 1.0;
    static final int CURSE_SLOW_TICKS = 60;
    static final int CURSE_SLOW_LEVEL = 1;
    static final int CURSE_FATIGUE_TICKS = 60;
    static final int CURSE_FATIGUE_LEVEL = 0;
    static final int CURSE_POISON_TICKS = 60;
    static final int ACTIVE_TICKS = 60;
    static final float PUNCH = 0.4F;
    static final int FLAME_HOLD = 10;

    private Turrets() {}

    /** Every turret line; {@link #marks} is how many tiers stand up. */
    enum Line {
        MG("mg", 3), SHOTGUN("shotgun", 3), FLAME("flame", 3),
        TESLA("tesla", 3), CANNON("heavy_cannon", 1), CURSE("curse_totem", 1);

        final String id;
        final int marks;

        Line(String id, int marks) {
            this.id = id;
            this.marks = marks;
        }

        /** Lines that consume stocked ammunition (tesla & totem are free — but gated behind the power grid). */
        boolean fed() {
            return this != TESLA && this != CURSE;
        }

        /** Lines whose shots play the recoil event. */
        boolean recoils() {
            return this == MG || this == SHOTGUN || this == CANNON;
        }
    }

    /** Per-tier combat profile; Mk scales range, damage and fire rate together. */
    record Stats(int range, int cooldown, float damage, int pellets, float spread, int stress, int burn,
                 float hardness) {}

    static Stats stats(Line l, int mk) {
        return switch (l) {
            // quick long-range bullet
            case MG -> switch (mk) {
                case 1 -> new Stats(18, 6, 2.16f, 1, 1.5f, 8, 0, 6f);
                case 2 -> new Stats(22, 4, 2.52f, 1, 1.5f, 12, 0, 8f);
                default -> new Stats(26, 3, 2.88f, 1, 2.0f, 20, 0, 10f);
            };
            // close spread burst of pellets, slow
            case SHOTGUN -> switch (mk) {
                case 1 -> new Stats(10, 24, 1.35f, 6, 12.0f, 8, 0, 6f);
                case 2 -> new Stats(12, 16, 1.44f, 7, 11.0f, 12, 0, 8f);
                default -> new Stats(14, 10, 1.53f, 8, 12.0f, 20, 0, 10f);
            };
            // short solid jet — reads as a continuous stream
            case FLAME -> switch (mk) {
                case 1 -> new Stats(8, 5, 2.7f, 1, 2.0f, 12, 5, 6f);
                case 2 -> new Stats(10, 5, 3.6f, 1, 2.5f, 16, 6, 8f);
                default -> new Stats(12, 5, 4.5f, 1, 3.0f, 24, 7, 10f);
            };
            // chain lightning: pellets = bodies in the chain, spread = jump radius
            case TESLA -> switch (mk) {
                case 1 -> new Stats(10, 30, 5.4f, 3, 5.0f, 30, 0, 6f);
                case 2 -> new Stats(12, 26, 6.3f, 5, 5.5f, 42, 0, 8f);
                default -> new Stats(14, 22, 7.2f, 7, 6.0f, 66, 0, 10f);
            };
            // long-range lobbed shell
            case CANNON -> new Stats(40, 80, 54.0f, 1, 4.0f, 32, 0, 10f);
            // curse totem; Mk1 only, deals no damage itself
            case CURSE -> new Stats(16, 40, 0f, 1, 0f, 48, 0, 8f);
        };
    }

    /** Rounds one loaded item adds (0 = the line takes no stocked ammo). */
    static int perItem(Line l) {
        return switch (l) {
            case MG -> 32;
            case SHOTGUN -> 6;
            case FLAME -> 20;
            case CANNON -> 2;
            default -> 0;
        };
    }

    static Item ammo(Line l) {
        return switch (l) {
            case MG -> ObdeVel.MG_AMMO.get();
            case SHOTGUN -> ObdeVel.SHOTGUN_AMMO.get();
            case FLAME -> ObdeVel.FLAME_FUEL.get();
            case CANNON -> ObdeVel.CANNON_SHELLS.get();
            default -> null;
        };
    }

    static boolean accepts(Line l, ItemStack s) {
        return s.m_41720_() instanceof AmmoItem a && a.line == l;
    }

    /** Damage type per line. */
    static ResourceKey<DamageType> damage(Line l) {
        return switch (l) {
            case MG -> DefenseWalls.key("turret_bullet");
            case SHOTGUN -> DefenseWalls.key("turret_pellet");
            case FLAME -> DefenseWalls.key("turret_flame");
            case TESLA -> DefenseWalls.key("turret_tesla");
            case CANNON -> DefenseWalls.key("turret_shell");
            case CURSE -> DefenseWalls.key("turret_curse");
        };
    }

    /** Yaw in radians facing along (dx, dz). */
    static float yaw(double dx, double dz) {
        return (float) Math.atan2(-dx, -dz);
    }

    /** Pitch in radians: positive up, negative down. */
    static float pitch(double dy, double flat) {
        return (float) Math.atan2(dy, flat);
    }

    /** Muzzle offset relative to the root block. */
    static Vec3 middle(Line l, int mk) {
        return switch (l) {
            case TESLA -> mk >= 3 ? new Vec3(1.0, 2.0, 1.0)
                : new Vec3(0.5, (mk == 2 ? 31.5 : 30.5) / 16.0, 0.5);
            case CANNON -> new Vec3(1.0, 1.25, 1.0);
            case CURSE -> new Vec3(0.5, 1.85, 0.5);
            default -> mk >= 3 ? new Vec3(1.0, 1.25, 1.0)
                : new Vec3(0.5, 1.2, 0.5);
        };
    }

    /** Whether the turret occupies a 2×2×2 footprint. */
    static boolean wide(Line l, int mk) {
        return mk >= 3 || l == Line.CANNON;
    }

    static String id(Line l, int mk) {
        return l.marks > 1 ? l.id + "_turret_mk" + mk : l.id;
    }

    static TurretBlock block(Line l, int mk) {
        return l == Line.TESLA ? new TeslaBlock(mk) : l == Line.CURSE ? new TotemBlock() : new TurretBlock(l, mk);
    }

    // ───────────────────────────── blocks ─────────────────────────────

    /** The turret chassis: a feed-slotted block entity (or free totem). */
    static class TurretBlock extends Block implements EntityBlock, DefenseStructures.Footprint {
        final Line line;
        final int mk;

        TurretBlock(Line line, int mk) {
            this(line, mk, BlockBehaviour.Properties.m_284310_());
        }

        TurretBlock(Line line, int mk, BlockBehaviour.Properties props) {
            super(props
                .m_60913_(stats(line, mk).hardness(), 12f)
                .m_60955_()
                .m_60918_(SoundType.f_56743_));
            this.line = line;
            this.mk = mk;
        }

        // DefenseStructures.Footprint
        @Override
        public List<BlockPos> extra(BlockPos p, BlockState s) {
            if (!wide(line, mk)) return List.of(p.m_7494_());
            List<BlockPos> out = new ArrayList<>();
            for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++)
                if (!(x == 0 && y == 0 && z == 0)) out.add(p.m_7918_(x, y, z));
            return out;
        }

        @Override
        public VoxelShape whole(BlockState s) {
            if (line == Line.TESLA)
                return mk >= 3
                    ? Shapes.m_83048_(0, 0, 0, 2, 2, 2)
                    : Shapes.m_83048_(0.0625, 0, 0.0625, 0.9375, 1.9, 0.9375);
            if (line == Line.CURSE) return Shapes.m_83048_(0.0625, 0, 0.0625, 0.9375, 1.9, 0.9375);
            return wide(line, mk)
                ? Shapes.m_83048_(0, 0, 0, 2, 1.75, 2)
                : Shapes.m_83048_(0.0625, 0, 0.0625, 0.9375, 1.75, 0.9375);
        }

        @Override
        public boolean ports() {
            return line.fed();
        }

        @Override
        public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return DefenseStructures.cell(s, 0, 0, 0);
        }

        @Override
        public PushReaction getPistonPushReaction(BlockState s) {
            return PushReaction.BLOCK;
        }

        @Override
        public BlockEntity m_142194_(BlockPos p, BlockState s) {
            return new TurretEntity(p, s);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s,
                                                                       BlockEntityType<T> type) {
            if (type != ObdeVel.TURRET_ENTITY.get()) return null;
            if (l.f_46443_) {
                // only lines that keep a client animation get a ticker — a static
                // turret pays no per-tick client cost
                return line == Line.FLAME ? (lvl, p, st, be) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TurretEffectsClient.flame((TurretEntity) be))
                    : line == Line.TESLA ? (lvl, p, st, be) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TurretEffectsClient.tesla((TurretEntity) be))
                    : line == Line.CURSE ? (lvl, p, st, be) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> TurretEffectsClient.curse((TurretEntity) be)) : null;
            }
            // Every line ticks on the server, even when idle, because the sync window, flame dwell
            // and totem wave run there.
            return (lvl, p, st, be) -> ((TurretEntity) be).serverTick();
        }

        @Override
        public void m_6807_(BlockState s, Level l, BlockPos p, BlockState old, boolean moved) {
            super.m_6807_(s, l, p, old, moved);
            if (l instanceof ServerLevel) DefenseStructures.install(l, p, s);
        }

        @Override
        public void m_213897_(BlockState s, ServerLevel l, BlockPos p, RandomSource rand) {
            DefenseStructures.install(l, p, s);
        }

        @Override
        public boolean m_8133_(BlockState s, Level l, BlockPos p, int id, int param) {
            super.m_8133_(s, l, p, id, param);
            BlockEntity be = l.m_7702_(p);
            return be != null && be.m_7531_(id, param);
        }

        @Override
        public void m_6810_(BlockState s, Level l, BlockPos p, BlockState next, boolean moved) {
            if (!s.m_60713_(next.m_60734_())) {
                if (l.m_7702_(p) instanceof TurretEntity be)
                    for (int i = 0; i < SLOTS; i++)
                        Containers.m_18992_(l, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                            be.ammo.getStackInSlot(i));
                DefenseStructures.remove(l, p);
            }
            super.m_6810_(s, l, p, next, moved);
        }

        @Override
        public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player pl, InteractionHand h,
                                          BlockHitResult hit) {
            if (!(l.m_7702_(p) instanceof TurretEntity be)) return InteractionResult.PASS;
            // wires are used on turrets (PowerPoles) — never open a screen then
            if (pl.m_21120_(h).m_41720_() instanceof PowerPoles.WireItem) return InteractionResult.PASS;
            if (pl instanceof ServerPlayer sp) {
                ItemStack held = pl.m_21120_(h);
                // free turrets show their status; quick-feeding takes a held
                // cartridge of this line — otherwise the feed-slot menu opens
                if (!line.fed()) {
                    sp.m_5661_(be.status(), true);
                } else if (accepts(line, held)) {
                    int put = held.m_41613_() - ItemHandlerHelper.insertItem(be.ammo, held.m_41777_(), false).m_41613_();
                    // Creative players keep the held stack. Only the amount actually inserted is
                    // removed, so any remainder past full slots stays in the hand.
                    if (!pl.m_7500_()) held.m_41774_(put);
                    if (put > 0) l.m_5594_(null, p, SoundEvents.f_11677_, SoundSource.BLOCKS, 0.96f, 1.2f);
                    sp.m_5661_(be.status(), true);
                } else {
                    NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                        (id, inv, player) -> new TurretMenu(id, inv, be.ammo, p, be, line, mk), m_49954_()),
                        buf -> {
                            buf.m_130064_(p);
                            buf.writeByte(line.ordinal());
                            buf.writeByte(mk);
                        });
                }
            }
            return InteractionResult.m_19078_(l.f_46443_);
        }
    }

    /** Tesla: its block state carries a POWERED flag that lights the coil. */
    static final class TeslaBlock extends TurretBlock {
        static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

        TeslaBlock(int mk) {
            super(Line.TESLA, mk, BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> s.m_61143_(POWERED) ? 7 : 0));
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(POWERED, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(POWERED);
        }
    }

    /** Curse totem: a directional obelisk that glows and smokes soul fire while its wave is active. */
    static final class TotemBlock extends TurretBlock {
        static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

        TotemBlock() {
            super(Line.CURSE, 1, BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> s.m_61143_(ACTIVE) ? 6 : 3));
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH)
                .m_61124_(ACTIVE, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            b.m_61104_(DefenseStructures.FACING, ACTIVE);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext c) {
            return this.m_49966_().m_61124_(DefenseStructures.FACING, c.m_8125_().m_122424_());
        }

        @Override
        public void m_214162_(BlockState s, Level l, BlockPos p, RandomSource r) {
            if (!s.m_61143_(ACTIVE)) return;
            for (int i = 0; i < 2; i++)
                l.m_7106_(ParticleTypes.f_123771_,
                    p.m_123341_() + 0.2 + r.m_188500_() * 0.6,
                    p.m_123342_() + 1.35 + r.m_188500_() * 0.5,
                    p.m_123343_() + 0.2 + r.m_188500_() * 0.6,
                    0, 0.02, 0);
            if (r.m_188503_(3) == 0)
                l.m_7106_(ParticleTypes.f_123799_,
                    p.m_123341_() + 0.5,
                    p.m_123342_() + 1.9,
                    p.m_123343_() + 0.5,
                    (r.m_188500_() - 0.5) * 0.03, 0.02, (r.m_188500_() - 0.5) * 0.03);
        }
    }

    /** Client record of one tesla chain: the struck mob ids and when it started. */
    static final class Zap {
        final List<Integer> mobs = new ArrayList<>();
        final long at;

        Zap(long at) {
            this.at = at;
        }
    }

    /** The chassis state: locked target, rounds, fire rate, client FX. */
    static final class TurretEntity extends BlockEntity implements PowerGrid.Consumer {
        final ItemStackHandler ammo = new ItemStackHandler(SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return block().line.fed() && accepts(block().line, stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                TurretEntity.this.m_6596_(); // persist the cartridges
                // Only a flag is set here; serverTick sends the refreshed loaded count at most
                // once per 10-tick window, so a burst of slot changes costs one sync instead of
                // one per change.
                TurretEntity.this.shown = true; // the client's loaded count is refreshed on the next sync window
            }
        };
        // piped-in insertion only; nothing can be pulled back out
        private final IItemHandler loader = new IItemHandler() {
            @Override
            public int getSlots() {
                return ammo.getSlots();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ammo.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean sim) {
                return ammo.insertItem(slot, stack, sim);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean sim) {
                return ItemStack.f_41583_;
            }

            @Override
            public int getSlotLimit(int slot) {
                return ammo.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return ammo.isItemValid(slot, stack);
            }
        };
        private LazyOptional<IItemHandler> loaderCap = LazyOptional.of(() -> loader);

        int rounds; // unloaded ammunition in the breech
        int targetId = -1; // locked entity
        boolean powered; // false ⇒ the turret idles
        float cooldown, rate = 0.8f, rpm; // reload clock + fire-rate multiplier from the grid speed
        boolean flaming; // server→client: nozzle ignited (Line.FLAME)
        long lastFlame;
        boolean high; // server→client: cannon arcs high
        boolean incendiary; // breech holds incendiary rounds
        long waveAt = -1000L; // curse totem: start of the current wave
        final Set<Integer> waved = new HashSet<>();
        boolean shown; // ammo changed since the last sync
        int loadedShown; // client: loaded count from the last sync
        long shotAt = -100L; // client: last shot time (recoil kick visual)
        float drawYaw, drawPitch, drawnAt; // client: smoothed muzzle aiming
        final List<Zap> zaps = new ArrayList<>(); // client-only: packet-started chains

        TurretEntity(BlockPos pos, BlockState state) {
            super(ObdeVel.TURRET_ENTITY.get(), pos, state);
        }

        TurretBlock block() {
            return (TurretBlock) m_58900_().m_60734_();
        }

        Stats stats() {
            return Turrets.stats(block().line, block().mk);
        }

        @Override
        public void onLoad() {
            super.onLoad();
            if (f_58857_ instanceof ServerLevel l) PowerGrid.joinTurret(l, f_58858_);
        }

        @Override
        public float stress() {
            return stats().stress();
        }

        @Override
        public void speed(float rpm) {
            this.rpm = rpm;
            rate = PowerKit.fireRate(rpm);
        }

        @Override
        public void power(boolean on) {
            if (powered != on) {
                powered = on;
                if (!on) {
                    aimAt(null); // losing power drops the lock
                    flaming = false;
                }
                sync();
            }
            // the tesla's lit coil follows the power state
            BlockState s = m_58900_();
            // The tesla's POWERED state is updated even when the powered field did not change,
            // which also repairs a block state that fell out of step.
            if (f_58857_ != null && s.m_61138_(TeslaBlock.POWERED)
                && s.m_61143_(TeslaBlock.POWERED) != on)
                f_58857_.m_7731_(f_58858_, s.m_61124_(TeslaBlock.POWERED, on), 3);
        }

        void flaming(boolean on) {
            if (flaming != on) {
                flaming = on;
                sync();
            }
        }

        int loaded() {
            int n = rounds;
            for (int i = 0; i < SLOTS; i++)
                n += ammo.getStackInSlot(i).m_41613_() * Turrets.perItem(block().line);
            return n;
        }

        Component status() {
            return status(loaded());
        }

        /** Status line for a given loaded count. */
        Component status(int loaded) {
            MutableComponent id = block().m_49954_();
            boolean fed = block().line.fed();
            if (!powered) return (fed
                    ? Component.m_237110_("gui.eternal_defense.turret.unpowered", id, loaded, 8)
                    : Component.m_237110_("gui.eternal_defense.turret.unpowered_free", id, 8))
                .m_130940_(ChatFormatting.GOLD);
            if (fed && loaded == 0)
                return Component.m_237110_("gui.eternal_defense.turret.empty",
                    id, Turrets.ammo(block().line).m_41466_()).m_130940_(ChatFormatting.GOLD);
            MutableComponent speed = Component.m_237110_("gui.eternal_defense.turret.speed",
                PowerKit.percent(rate), PowerPoles.fmt(rpm));
            return (fed
                    ? Component.m_237110_("gui.eternal_defense.turret.ready", id, loaded, stats().range(), speed)
                    : Component.m_237110_("gui.eternal_defense.turret.ready_free", id, stats().range(), speed))
                .m_130940_(ChatFormatting.AQUA);
        }

        // ── targeting (server) ──

        Vec3 muzzle() {
            return Vec3.m_82528_(f_58858_)
                .m_82549_(Turrets.middle(block().line, block().mk));
        }

        /** Alive, hostile, in range, and a clear line from the muzzle. */
        boolean valid(Mob m, Vec3 eye, int range) {
            if (!Turrets.foe(m)) return false;
            Vec3 p = aim(m);
            if (p.m_82557_(eye) > range * range) return false;
            return f_58857_.m_45547_(new Sight(eye, p, f_58858_)).m_6662_()
                == HitResult.Type.MISS;
        }

        /** Cannon rules: within range but no closer than the minimum distance; no sight needed. */
        boolean inReach(Mob m, Vec3 eye, int range) {
            if (!Turrets.foe(m)) return false;
            double d = aim(m).m_82557_(eye);
            return d <= range * range && d >= 25;
        }

        static Vec3 aim(Mob m) {
            return m.m_20182_().m_82520_(0, m.m_20206_() * 0.55, 0);
        }

        void serverTick() {
            if (!(f_58857_ instanceof ServerLevel l)) return;
            Line line = block().line;
            // Pairs with onContentsChanged and the per-shot shown flag: the loaded count reaches
            // clients on ticks divisible by 10, so it can lag by up to 9 ticks.
            if (shown && l.m_46467_() % 10 == 0) {
                shown = false;
                sync(); // throttled refresh of the client's loaded count — never per shot
            }
            if (flaming && l.m_46467_() - lastFlame > FLAME_HOLD) flaming(false); // nozzle dwell
            // the totem's wave keeps spreading even unpowered
            if (line == Line.CURSE) wave(l);
            // The cooldown runs down even when unpowered or targetless, so a turret that regains
            // power with nothing queued fires on its first valid tick. At rate 0.8 an MG Mk1
            // (cooldown 6) waits 6/0.8 = 7.5 ticks per shot.
            cooldown = countDown(cooldown, rate); // a faster grid reloads faster
            if (!powered) return;

            Stats s = stats();
            Vec3 eye = muzzle();
            Mob current = targetId >= 0 && l.m_6815_(targetId) instanceof Mob m ? m : null;
            // The cannon keeps a lock without sight, because its shell is lobbed. Direct-fire
            // lines drop a target as soon as a wall blocks the line from the muzzle.
            if (current != null && (line == Line.CANNON
                ? !inReach(current, eye, s.range()) : !valid(current, eye, s.range())))
                current = null;
            // the cannon only looks for a new target near the end of its reload
            if (current == null && l.m_46467_() % 4 == 0 && (line != Line.CANNON || cooldown <= CANNON_SEEK))
                current = pick(l, eye, s);
            aimAt(current);
            if (current == null || cooldown > 0) return;

            if (line.fed()) {
                // A round is taken from the slots only once the breech is empty. One extracted
                // item adds perItem rounds, for example 32 for the MG.
                if (rounds <= 0 && !reload()) {
                    // The dry-fire click plays at most once every 40 ticks, not on every tick the
                    // turret is starved.
                    if (l.m_46467_() % 40 == 0)
                        l.m_5594_(null, f_58858_, SoundEvents.f_11797_, SoundSource.BLOCKS, 0.72f, 1.4f);
                    return;
                }
            }
            // a launch the ballistics can't place HOLDS the shell
            if (!fire(l, eye, current, s)) {
                aimAt(null);
                return;
            }
            // shots are counted for the campaign only in the overworld
            if (l.m_46472_() == Level.f_46428_) AfterAction.turretShot(CampaignData.get(l), line);
            if (line.fed()) {
                rounds--;
                m_6596_();
                shown = true;
            }
            // Added rather than assigned, so any fractional overshoot below zero carries into the
            // next reload and the average fire rate stays exactly cooldown/rate ticks.
            cooldown += s.cooldown();
            // Block event 1 reaches clients through triggerEvent and starts the recoil kick and
            // the shot effect there.
            if (line.recoils()) l.m_7696_(f_58858_, m_58900_().m_60734_(), 1, 0);
        }

        /** The nearest mob the line can engage: direct-fire lines need sight, the cannon a plannable arc. */
        private Mob pick(ServerLevel l, Vec3 eye, Stats s) {
            Line line = block().line;
            List<Mob> near = new ArrayList<>();
            // The box query is a cube of half-width range; the squared-distance check trims it to
            // a sphere around the aim point (55% of mob height).
            for (Mob m : l.m_6443_(Mob.class, new AABB(eye, eye).m_82400_(s.range()), Turrets::foe))
                if (aim(m).m_82557_(eye) <= s.range() * s.range()) near.add(m);
            near.sort(Comparator.comparingDouble(
                m -> aim(m).m_82557_(eye))); // nearest first
            if (line == Line.CANNON) {
                // the nearest reachable mob whose arc actually clears the walls —
                // never lock onto a lob that drops into a wall
                int tried = 0;
                for (Mob m : near) {
                    if (!inReach(m, eye, s.range())) continue;
                    // Only mobs that pass inReach count toward the limit, so at most CANNON_TRIES
                    // arc plans run per search, no matter how many mobs are nearby.
                    if (++tried > CANNON_TRIES) break; // bounds the planning cost per tick
                    if (CannonShell.plan(l, f_58858_, m) != null) return m;
                }
                return null;
            }
            for (Mob m : near)
                if (valid(m, eye, s.range())) return m;
            return null;
        }

        private boolean reload() {
            for (int i = 0; i < SLOTS; i++) {
                ItemStack got = ammo.extractItem(i, 1, false);
                if (!got.m_41619_()) {
                    rounds += Turrets.perItem(block().line);
                    // the breech remembers whether it holds incendiary rounds
                    incendiary = got.m_41720_() instanceof AmmoItem a && a.incendiary;
                    return true;
                }
            }
            return false;
        }

        private void aimAt(@Nullable Mob m) {
            int id = m == null ? -1 : m.m_19879_();
            if (id != targetId) {
                // the client computes its own aim from targetId
                targetId = id;
                // The target id travels in the update tag, and the client aims toward it on its
                // own. Syncing only when the lock changes keeps traffic off steady tracking.
                sync(); // sync only on a (re)lock
            }
        }

        /**
         * One shot. Returns false only for a cannon shot that could not be
         * placed — the caller HOLDS the shell (and drops the lock).
         */
        private boolean fire(ServerLevel l, Vec3 eye, Mob target, Stats s) {
            Line line = block().line;
            Holder.Reference<DamageType> type =
                l.m_9598_().m_175515_(Registries.f_268580_).m_246971_(damage(line));
            // The source has no attacker entity, only a position at the muzzle, so damage is not
            // credited to any player.
            DamageSource src = new DamageSource(type, null, null, eye);
            Vec3 aim = aim(target);
            Vec3 dir = aim.m_82546_(eye).m_82541_();

            switch (line) {
                case FLAME -> {
                    // the jet pitches within the mount clamp
                    Vec3 jet = mount(dir);
                    // walls stop the jet, then every mob inside the tube up to
                    // that point is burned
                    BlockHitResult stop = l.m_45547_(new Sight(eye,
                        eye.m_82549_(jet.m_82490_(s.range())), f_58858_));
                    double length = stop.m_6662_() == HitResult.Type.MISS
                        ? s.range() : stop.m_82450_().m_82554_(eye);
                    // The flame's spread is used as the tube's diameter. For example, Mk3 has
                    // spread 3.0, so mobs within 1.5 blocks of the jet axis are burned.
                    double half = s.spread() / 2;
                    for (Mob m : l.m_6443_(Mob.class,
                        new AABB(eye, eye.m_82549_(jet.m_82490_(length))).m_82400_(half), Turrets::foe)) {
                        if (!inJet(m.m_20191_(), eye, jet, length, half)) continue;
                        // Clearing the hurt-invulnerability timer lets the jet, pellets and chain
                        // damage a mob that was hit only a few ticks earlier.
                        m.f_19802_ = 0;
                        // Fire is applied only when the hurt call succeeds, so an immune or
                        // cancelled hit does not set the mob burning.
                        if (m.m_6469_(src, s.damage())) m.m_20254_(s.burn());
                    }
                    lastFlame = l.m_46467_(); // keeps the jet visible a few ticks
                    flaming(true);
                }
                case TESLA -> zap(l, target, s, src);
                case CANNON -> {
                    CannonShell.Arc.Shot shot = CannonShell.plan(l, f_58858_, target);
                    if (shot == null) return false; // no arc reaches the target any more
                    // incendiary rounds halve their impact damage
                    CannonShell.fire(l, shot,
                        incendiary ? s.damage() * INCENDIARY_SHARE : s.damage(),
                        s.spread(), f_58858_, incendiary);
                    if (high != shot.high()) {
                        high = shot.high();
                        sync(); // the barrel shows the arc — once per change
                    }
                    l.m_5594_(null, f_58858_, DefenseSounds.CANNON_SHOT.get(), SoundSource.BLOCKS,
                        1.0f, 0.95f + l.f_46441_.m_188501_() * 0.1f);
                }
                case CURSE -> pulse(l);
                default -> {
                    // bullets stop at walls; pellets merge per mob per shot
                    Map<Mob, Float> hits = new HashMap<>();
                    for (int p = 0; p < s.pellets(); p++) {
                        Vec3 ray = spread(dir, s.spread(), l.f_46441_);
                        Stop stop = pellet(l, eye, ray, s.range(), f_58858_);
                        if (stop.hit() != null) hits.merge(stop.hit(), s.damage(), Float::sum);
                    }
                    // only the shotgun knocks its targets back
                    float push = knockback(line, block().mk);
                    for (var e : hits.entrySet()) {
                        Mob m = e.getKey();
                        m.f_19802_ = 0;
                        if (m.m_6469_(src, e.getValue()) && push > 0f)
                            m.m_147240_(push, -dir.f_82479_, -dir.f_82481_);
                    }
                    if (line == Line.MG) l.m_5594_(null, f_58858_, DefenseSounds.MG_SHOT.get(), SoundSource.BLOCKS,
                        1.0f, 0.95f + l.f_46441_.m_188501_() * 0.1f);
                    else
                        l.m_5594_(null, f_58858_, DefenseSounds.SHOTGUN_SHOT.get(), SoundSource.BLOCKS,
                            1.0f, 0.95f + l.f_46441_.m_188501_() * 0.1f);
                }
            }
            return true;
        }

        private void zap(ServerLevel l, Mob target, Stats s, DamageSource src) {
            // the chain starts at the target and jumps to the nearest visible
            // foe within the jump radius, up to `pellets` bodies
            List<Mob> chain = new ArrayList<>();
            chain.add(target);
            // At most pellets bodies are hit (3, 5 or 7). Each jump picks the closest foe in sight
            // within spread blocks of the previous body, and no mob is hit twice.
            while (chain.size() < s.pellets()) {
                Mob last = chain.get(chain.size() - 1);
                Vec3 from = aim(last);
                Mob next = null;
                // The best distance starts at the jump radius squared, so candidates are limited
                // to the radius sphere even though the query box is a cube.
                double best = s.spread() * s.spread();
                for (Mob m : l.m_6443_(Mob.class, new AABB(from, from).m_82400_(s.spread()), Turrets::foe)) {
                    if (chain.contains(m)) continue;
                    double d = aim(m).m_82557_(from);
                    if (d <= best
                        && l.m_45547_(new Sight(from, aim(m), f_58858_)).m_6662_()
                        == HitResult.Type.MISS) {
                        best = d;
                        next = m;
                    }
                }
                if (next == null) break;
                chain.add(next);
            }
            Block block = m_58900_().m_60734_();
            for (int i = 0; i < chain.size(); i++) {
                Mob m = chain.get(i);
                // event 2 starts a new chain on the client, event 3 extends it
                l.m_7696_(f_58858_, block, i == 0 ? 2 : 3, m.m_19879_());
                m.f_19802_ = 0;
                // Damage falls off by jump index. With 7.2 at Mk3 the hits are 7.2, 6.12, 5.2 and
                // so on.
                m.m_6469_(src, chainDamage(s.damage(), i));
            }
        }

        // ── curse totem's wave ──

        /** Starts a new wave: tells clients, plays the sound and lights the totem. */
        private void pulse(ServerLevel l) {
            waveAt = l.m_46467_();
            waved.clear();
            l.m_7696_(f_58858_, m_58900_().m_60734_(), 4, 0);
            l.m_5594_(null, f_58858_, DefenseSounds.CURSE_WAVE.get(), SoundSource.BLOCKS,
                1.0f, 0.9f + l.f_46441_.m_188501_() * 0.2f);
            setActive(l, true);
        }

        private void wave(ServerLevel l) {
            // waveAt starts at -1000, so a totem that has never pulsed sees an age above
            // ACTIVE_TICKS and only clears its lit state.
            long age = l.m_46467_() - waveAt;
            if (age > ACTIVE_TICKS) {
                setActive(l, false);
                return;
            }
            Stats s = stats();
            // The wave front grows WAVE_SPEED blocks per tick up to the range: 16 blocks after 16
            // ticks, and the remaining ticks up to 60 only hold the state.
            double reach = Math.min(s.range(), age * WAVE_SPEED);
            Vec3 eye = muzzle();
            for (Mob m : l.m_6443_(Mob.class, new AABB(eye, eye).m_82400_(reach), Turrets::foe)) {
                // Each mob is cursed at most once per wave. The waved set is cleared only by
                // pulse, and the reach test uses horizontal distance.
                if (waved.contains(m.m_19879_()) || flat(m.m_20182_(), eye) > reach) continue;
                // one sight rule for everything: walls shield
                if (!valid(m, eye, s.range())) continue;
                waved.add(m.m_19879_());
                curse(l, m);
            }
        }

        /** One victim: slowness and fatigue scaled by magic resistance, plus poison. */
        private static void curse(ServerLevel l, Mob m) {
            double resist = RaidAdaptation.resistance(m, RaidAdaptation.Kind.MAGIC);
            int slow = cursedTicks(CURSE_SLOW_TICKS, resist);
            int fatigue = cursedTicks(CURSE_FATIGUE_TICKS, resist);
            // Effects are skipped when resistance rounds the duration to zero ticks.
            if (slow > 0) m.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slow, CURSE_SLOW_LEVEL));
            if (fatigue > 0) m.m_7292_(new MobEffectInstance(MobEffects.f_19599_, fatigue, CURSE_FATIGUE_LEVEL));
            // poison ignores magic resistance
            m.m_7292_(new MobEffectInstance(MobEffects.f_19614_, CURSE_POISON_TICKS, 0));
        }

        private void setActive(ServerLevel l, boolean on) {
            BlockState s = m_58900_();
            // The hasProperty check lets this run on any block state without throwing, and the
            // comparison avoids a block update when nothing changes.
            if (s.m_61138_(TotemBlock.ACTIVE) && s.m_61143_(TotemBlock.ACTIVE) != on)
                l.m_7731_(f_58858_, s.m_61124_(TotemBlock.ACTIVE, on), 3);
        }

        // ── client: block events start the shot, zap and wave effects ──

        /** Jitters a direction with gaussian noise scaled by the spread angle. */
        static Vec3 spread(Vec3 dir, float degrees, RandomSource rand) {
            double r = Math.toRadians(degrees) / 2;
            // The noise is added to a unit vector and then renormalised, so spread is only roughly
            // angular. Each axis gets sigma = radians(degrees)/4.
            return dir.m_82520_(rand.m_188583_() * r * 0.5, rand.m_188583_() * r * 0.5,
                rand.m_188583_() * r * 0.5).m_82541_();
        }

        record Stop(Vec3 end, @Nullable Mob hit) {}

        /** One ray: stop at walls, take the first mob the ray passes through. */
        static Stop pellet(Level l, Vec3 eye, Vec3 ray, int range, BlockPos owner) {
            // The ray is cut short at the first solid block other than the turret's own structure.
            // A mob counts as hit only if its box, grown by 0.2, crosses the shortened segment.
            Vec3 end = eye.m_82549_(ray.m_82490_(range));
            BlockHitResult block = l.m_45547_(new Sight(eye, end, owner));
            if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
            Mob hit = null;
            double best = Double.MAX_VALUE;
            for (Mob m : l.m_6443_(Mob.class, new AABB(eye, end).m_82400_(1.0), Turrets::foe)) {
                Optional<Vec3> box =
                    m.m_20191_().m_82400_(0.2).m_82371_(eye, end);
                if (box.isPresent()) {
                    double dd = box.get().m_82557_(eye);
                    if (dd < best) {
                        best = dd;
                        hit = m;
                    }
                }
            }
            return hit == null ? new Stop(end, null)
                : new Stop(eye.m_82549_(ray.m_82490_(Math.sqrt(best))), hit);
        }

        @Override
        public boolean m_7531_(int id, int arg) {
            if (id == 1) {
                if (f_58857_ != null && f_58857_.f_46443_) {
                    shotAt = f_58857_.m_46467_(); // the recoil kick is a client clock
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TurretEffectsClient.shot(this));
                }
                return true;
            }
            if (id == 2 || id == 3) {
                // one event per chain body; a body the client can't find gets no spark
                if (f_58857_ != null && f_58857_.f_46443_) {
                    // An extend event with no chain in progress starts one, so a lost start event
                    // still shows the sparks.
                    if (id == 2 || zaps.isEmpty()) {
                        zaps.clear();
                        zaps.add(new Zap(f_58857_.m_46467_()));
                    }
                    zaps.get(0).mobs.add(arg);
                    Level l = f_58857_;
                    Fx.client(l, e -> {
                        Entity en = l.m_6815_(arg);
                        if (en instanceof Mob m) Fx.spark(e, aim(m));
                    });
                }
                return true;
            }
            if (id == 4) {
                if (f_58857_ != null && f_58857_.f_46443_) {
                    waveAt = f_58857_.m_46467_(); // client runs the wave visuals on its own
                    waved.clear();
                }
                return true;
            }
            return super.m_7531_(id, arg);
        }

        /** Marks the entity dirty and sends its update tag to clients. */
        void sync() {
            m_6596_();
            if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            if (cap == ForgeCapabilities.ITEM_HANDLER && block().line.fed()) return loaderCap.cast();
            return super.getCapability(cap, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            loaderCap.invalidate();
        }

        @Override
        public void reviveCaps() {
            super.reviveCaps();
            loaderCap = LazyOptional.of(() -> loader);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("Ammo", ammo.serializeNBT());
            tag.m_128405_("Rounds", rounds);
            tag.m_128379_("Incendiary", incendiary);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            ammo.deserializeNBT(tag.m_128469_("Ammo"));
            rounds = tag.m_128451_("Rounds");
            incendiary = tag.m_128471_("Incendiary");
            // client: the locked target and power state arrive with sync data
            if (tag.m_128441_("Target")) targetId = tag.m_128451_("Target");
            if (tag.m_128441_("Powered")) powered = tag.m_128471_("Powered");
        }

        @Override
        public CompoundTag m_5995_() {
            CompoundTag t = new CompoundTag();
            // only what the client renders: target, power, ammo count, flame and arc
            t.m_128405_("Target", targetId);
            t.m_128379_("Powered", powered);
            t.m_128405_("Rounds", rounds);
            t.m_128405_("Loaded", loaded());
            t.m_128379_("Flaming", flaming);
            t.m_128379_("High", high);
            return t;
        }

        @Override
        public void handleUpdateTag(CompoundTag tag) {
            targetId = tag.m_128451_("Target");
            powered = tag.m_128471_("Powered");
            rounds = tag.m_128451_("Rounds");
            // client: drives the ready/empty light
            loadedShown = tag.m_128451_("Loaded");
            flaming = tag.m_128471_("Flaming");
            high = tag.m_128471_("High");
        }

        /** The status light: off, empty or ready (free lines never run empty). */
        String light() {
            // Free lines pass 1 as their loaded count, so they show either off or ready.
            return lightOf(powered, block().line.fed() ? loadedShown : 1);
        }

        @Override
        @Nullable
        public Packet<ClientGamePacketListener> m_58483_() {
            return ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
            // Clients ignore packets without a tag, which leaves the previous render state in
            // place.
            if (packet.m_131708_() != null) handleUpdateTag(packet.m_131708_());
        }

        @Override
        public AABB getRenderBoundingBox() {
            Line line = block().line;
            if (line == Line.TESLA || line == Line.CURSE)
                return new AABB(f_58858_).m_82400_(stats().range() + 2);
            if (line == Line.CANNON)
                return new AABB(f_58858_.m_123341_() - 1.5, f_58858_.m_123342_(),
                    f_58858_.m_123343_() - 1.5, f_58858_.m_123341_() + 3.5, f_58858_.m_123342_() + 4,
                    f_58858_.m_123343_() + 3.5);
            return new AABB(f_58858_).m_82400_(2);
        }
    }

    // ───────────────────────────── items ─────────────────────────────

    /** One power kit per line/tier — recipes, tooltips and tab entries share it. */
    static final class TurretItem extends PowerKit.KitItem {
        final Line line;
        final int mk;

        TurretItem(Block block, Line line, int mk) {
            super(block, line.marks > 1 ? line.id + "_turret" : line.id);
            this.line = line;
            this.mk = mk;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                             TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            Stats s = Turrets.stats(line, mk);
            String slow = PowerPoles.fmt(dps(line, mk, 0.8f));
            String fast = PowerPoles.fmt(dps(line, mk, 1.2f));
            // own line so the description wrapper can't split the numbers
            MutableComponent statLine = line.fed()
                ? Component.m_237110_("tooltip.eternal_defense.turret_stats",
                s.range(), slow, fast, 8, 256, s.stress(), perItem(line))
                : line == Line.CURSE
                ? Component.m_237110_("tooltip.eternal_defense.turret_stats_curse",
                s.range(), PowerPoles.fmt(every(line, mk, 0.8f)),
                PowerPoles.fmt(every(line, mk, 1.2f)), 8, 256, s.stress())
                : Component.m_237110_("tooltip.eternal_defense.turret_stats_free",
                s.range(), slow, fast, 8, 256, s.stress());
            // The stats line is inserted before the last existing tooltip line, and at index 1 or
            // later.
            lines.add(Math.max(1, lines.size() - 1), statLine.m_130940_(ChatFormatting.GOLD));
        }
    }

    /** Ammunition for one fed line, optionally incendiary. */
    static final class AmmoItem extends Item {
        final Line line;
        final boolean incendiary;

        AmmoItem(Line line) {
            this(line, false);
        }

        AmmoItem(Line line, boolean incendiary) {
            super(new Item.Properties());
            this.line = line;
            this.incendiary = incendiary;
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                             TooltipFlag flag) {
            lines.add(Component.m_237110_(
                "tooltip.eternal_defense." + (line.marks > 1 ? line.id + "_turret" : line.id)
                    + (incendiary ? "_incendiary" : "") + "_ammo", perItem(line))
                .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Sight ray that passes through the turret's own structure. */
    static final class Sight extends ClipContext {
        final BlockPos root;

        Sight(Vec3 eye, Vec3 end, BlockPos root) {
            super(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null);
            this.root = root;
        }

        @Override
        public VoxelShape m_45694_(BlockState s, BlockGetter l, BlockPos p) {
            // our own structure sits inside the ray — pass through it, stop at
            // anything else
            if (p.equals(root) || (s.m_60734_() instanceof DefenseStructures.Part
                && DefenseStructures.anchor(l, p).equals(root)))
                return Shapes.m_83040_();
            return super.m_45694_(s, l, p);
        }
    }

    // ───────────────────────────── pure core ─────────────────────────────

    /** A foe = alive hostile or tagged raider, never a raid target or objective. */
    static boolean foe(Mob m) {
        // Both alive and not removed are required, since a just-killed mob can still turn up in
        // box queries during the same tick.
        return m.m_6084_() && !m.m_213877_()
            && (m instanceof Enemy || m.getPersistentData().m_128471_("eternalRaider"))
            && !(m instanceof RaidTargets.Point) && !(m instanceof BeaconCombat.Objective);
    }

    /** Damage per second at a fire-rate multiplier of 1. */
    static float dps(Line line, int mk) {
        Stats s = stats(line, mk);
        // Tesla counts damage once because pellets is the chain length there; later bodies take
        // falloff damage that isn't counted. MG Mk1 gives 2.16*1*20/6 = 7.2 per second.
        return s.damage() * (line == Line.TESLA ? 1 : s.pellets()) * 20f / s.cooldown();
    }

    static float dps(Line line, int mk, float rate) {
        return dps(line, mk) * rate;
    }

    /** Counts a cooldown down by the fire rate, snapping near-zero to zero. */
    static float countDown(float cooldown, float rate) {
        // A cooldown already at or below zero is left as is; serverTick adds the next shot's
        // cooldown on top, so a small negative remainder is kept.
        if (cooldown <= 0) return cooldown;
        float next = cooldown - rate;
        // Repeated float subtraction leaves residues like 1e-7 that would cost a whole extra tick;
        // anything within 0.001 of zero counts as zero.
        return Math.abs(next) < 0.001f ? 0f : next;
    }

    /** Seconds between shots at a given fire rate. */
    static float every(Line line, int mk, float rate) {
        return Turrets.stats(line, mk).cooldown() / rate / 20f;
    }

    /** Tesla chain damage: each jump hits 85% of the one before. */
    static float chainDamage(float first, int jumps) {
        return first * (float) Math.pow(CHAIN_FALLOFF, jumps);
    }

    /** Horizontal distance. */
    static double flat(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** A curse's debuff, scaled by magic resistance (perfect resistance → none). */
    static int cursedTicks(int base, double resistance) {
        // Resistance is clamped to 0..1 first. With 60 ticks, 0.5 gives 30 ticks and 1 or more
        // gives 0.
        return (int) Math.round(base * (1 - Mth.m_14008_(resistance, 0, 1)));
    }

    /** Knock-back strength: only the shotgun pushes, harder with each tier. */
    static float knockback(Line line, int mk) {
        return line == Line.SHOTGUN ? PUNCH * (mk + 1) / 16f : 0f;
    }

    /** Flame jet direction with its pitch clamped to the mount's range. */
    static Vec3 mount(Vec3 dir) {
        double flat = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // The pitch is clamped to -15..20 degrees, so a mob right under or above the nozzle is hit
        // only if the clamped tube still reaches it.
        double p = Math.toRadians(clampPitch((float) Math.toDegrees(Math.atan2(dir.f_82480_, flat))));
        double h = Math.cos(p);
        // A straight up or down direction has no horizontal heading, so the jet falls back to
        // facing north (-Z).
        return flat < 1e-6 ? new Vec3(0, Math.sin(p), -h)
            : new Vec3(dir.f_82479_ / flat * h, Math.sin(p), dir.f_82481_ / flat * h);
    }

    /** The mount's pitch range in degrees. */
    static float clampPitch(float degrees) {
        return Mth.m_14036_(degrees, -15f, 20f);
    }

    /** Does a box sit inside the jet tube (closest axis point vs the inflated box)? */
    static boolean inJet(AABB box, Vec3 eye, Vec3 dir, double length, double half) {
        Vec3 c = box.m_82399_();
        // The box centre is projected onto the axis and clamped to the jet's length. The box,
        // grown by half the tube width, must contain that axis point.
        double t = Mth.m_14008_(c.m_82546_(eye).m_82526_(dir), 0, length);
        return box.m_82400_(half).m_82390_(eye.m_82549_(dir.m_82490_(t)));
    }

    /** ready/empty/off status light. */
    static String lightOf(boolean powered, int loaded) {
        return !powered ? "off" : loaded <= 0 ? "empty" : "ready";
    }

    static final class TurretMenu extends AbstractContainerMenu {
        static final int AMMO_X = 53;
        static final int AMMO_Y = 118;
        static final int INV_Y = 150;

        final IItemHandler ammo;
        final BlockPos pos;
        final @Nullable TurretEntity owner;
        final Line line;
        final int mk;
        final DataSlot powered = DataSlot.m_39401_();
        final DataSlot loaded = DataSlot.m_39401_();
        final DataSlot speed = DataSlot.m_39401_();
        final DataSlot rpm = DataSlot.m_39401_();

        TurretMenu(int id, Inventory inv, IItemHandler ammo, BlockPos pos,
                   @Nullable TurretEntity owner, Line line, int mk) {
            super(ObdeVel.TURRET_MENU.get(), id);
            this.ammo = ammo;
            this.pos = pos;
            this.owner = owner;
            this.line = line;
            this.mk = mk;
            for (int i = 0; i < SLOTS; i++)
                m_38897_(new SlotItemHandler(ammo, i, AMMO_X + i * 18, AMMO_Y) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return accepts(line, stack);
                    }
                });
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    m_38897_(new Slot(inv, 9 + row * 9 + col, 8 + col * 18, INV_Y + row * 18));
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
            m_38895_(powered);
            m_38895_(loaded);
            m_38895_(speed);
            m_38895_(rpm);
        }

        static TurretMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
            BlockPos pos = buf.m_130135_();
            Line line = Line.values()[buf.readByte()];
            int mk = buf.readByte();
            // With no owner on the client, stillValid is false there, and the data slots are only
            // written server-side.
            return new TurretMenu(id, inv, new ItemStackHandler(SLOTS), pos, null, line, mk);
        }

        @Override
        public void m_38946_() {
            if (owner != null) {
                powered.m_6422_(owner.powered ? 1 : 0);
                // Capped at Short.MAX_VALUE because a data slot travels as a short.
                loaded.m_6422_(Math.min(Short.MAX_VALUE, owner.loaded()));
                // server-side values mirrored to the screen
                speed.m_6422_(PowerKit.percent(owner.rate));
                rpm.m_6422_(Math.round(owner.rpm));
            }
            super.m_38946_();
        }

        @Override
        public boolean m_6875_(Player player) {
            // Only the server menu has an owner, and it stays valid only while that same block
            // entity is at pos and the player is within 8 blocks (64 squared).
            return !player.m_5833_() && owner != null
                && player.m_9236_().m_7702_(pos) == owner
                && player.m_20238_(Vec3.m_82512_(pos)) <= 64;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
            Slot slot = f_38839_.get(index);
            if (!slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            // Indices 0-3 are the ammo slots. Shift-click moves them into the player inventory
            // last to first, and inventory items move into ammo only if this line accepts them.
            if (index < SLOTS) {
                if (!m_38903_(stack, SLOTS, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (accepts(line, stack)) {
                if (!m_38903_(stack, 0, SLOTS, false)) return ItemStack.f_41583_;
            } else return ItemStack.f_41583_;
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            slot.m_142406_(player, stack);
            return copy;
        }
    }
}
