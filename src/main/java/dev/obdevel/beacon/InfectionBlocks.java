/*
 * Declares the Infection blocks and items and registers them through two deferred registers in the
 * eternal_defense namespace. Nothing here exists until register is called with an event bus.
 * Player actions on three block types go to HeartMissions: breaking the core, lighting a pillar
 * with flint and steel, and using a mission block with the main hand. Pillars and mission blocks
 * carry the shared ON property, which decides whether they show particles and whether a pillar
 * gives light. The fungal helper lets other code test whether a state is growth or vein.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * The Infection block set and its items, all registered in the {@code eternal_defense} namespace.
 */
final class InfectionBlocks {
    private InfectionBlocks() {
    }

    /**
     * Holds every block entry below; RegistryObject.get on them only works after register has
     * handed this register to the bus.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "eternal_defense");
    /**
     * Holds the two items below; only these two items are registered here.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "eternal_defense");

    /** Whether a pillar or mission block is lit. Lit blocks emit particles. */
    static final BooleanProperty ON = BooleanProperty.m_61465_("on");

    /** Unbreakable, lootless, unpushable block properties. */
    static BlockBehaviour.Properties fixed(MapColor color, SoundType sound) {
        // Destroy time -1 with resistance 3,600,000 makes the block unbreakable. Callers chain
        // more settings on the returned builder, as PillarBlock does with its light level and
        // MissionBlock with m_60955_.
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60918_(sound)
                .m_60913_(-1.0F, 3_600_000.0F).m_222994_().m_278166_(PushReaction.BLOCK);
    }

    static final RegistryObject<Block> CORE =
            BLOCKS.register("infected_core", CoreBlock::new);
    /**
     * Ordinary block with destroy time 1, unlike the fixed blocks.
     */
    static final RegistryObject<Block> GROWTH =
            BLOCKS.register("fungal_growth", () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60918_(SoundType.f_56719_).m_60978_(1F).m_222994_()));
    /**
     * A CarpetBlock with destroy time 0.2; with GROWTH it is one of the two states fungal matches.
     */
    static final RegistryObject<Block> VEIN =
            BLOCKS.register("fungal_vein", () -> new CarpetBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60918_(SoundType.f_56719_).m_60978_(0.2F)
                    .m_60955_().m_222994_()));
    static final RegistryObject<Block> PILLAR =
            BLOCKS.register("rotting_pillar", PillarBlock::new);
    /**
     * The role string is what MissionBlock branches on: "valve" gets its own particle, "bomb" and
     * "detonator" share one, and anything else, such as "flag", gets the default.
     */
    static final RegistryObject<Block> BOMB =
            BLOCKS.register("zeppelin_bomb", () -> new MissionBlock(MapColor.f_283913_, SoundType.f_56743_, "bomb"));
    static final RegistryObject<Block> DETONATOR =
            BLOCKS.register("detonator", () -> new MissionBlock(MapColor.f_283825_, SoundType.f_56736_, "detonator"));
    static final RegistryObject<Block> VALVE =
            BLOCKS.register("gas_valve", () -> new MissionBlock(MapColor.f_283906_, SoundType.f_56743_, "valve"));
    static final RegistryObject<Block> FLAG =
            BLOCKS.register("battle_flag", () -> new MissionBlock(MapColor.f_283825_, SoundType.f_56736_, "flag"));

    static final RegistryObject<Item> INFECTED_ARDENT =
            ITEMS.register("infected_ardent_energy", () -> new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    static final RegistryObject<Item> CORD = ITEMS.register("detonation_cord", CordItem::new);

    /**
     * Must run before any RegistryObject here is read, or get fails.
     */
    static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    /**
     * Calls get on both entries, so it is only usable once registration has finished.
     */
    static boolean fungal(BlockState state) {
        return state.m_60713_(GROWTH.get()) || state.m_60713_(VEIN.get());
    }

    /** The Infected Core. Breaking it is reported to the Heart missions. */
    static final class CoreBlock extends Block {
        /**
         * Breakable, with destroy time 4 and resistance 1200, unlike the fixed blocks. Its light
         * level is 12 in every state because it has no ON property.
         */
        CoreBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283909_).m_60918_(SoundType.f_56713_)
                    .m_60913_(4.0F, 1200.0F).m_60953_(state -> 12).m_222994_()
                    .m_278166_(PushReaction.BLOCK));
        }

        @Override
        public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
            // The superclass handling runs first. HeartMissions is told only on the server side
            // and only when the breaker is a ServerPlayer, who is passed on as the owner.
            super.m_5707_(level, pos, state, player);
            if (level instanceof ServerLevel server && player instanceof ServerPlayer owner) {
                HeartMissions.coreBroken(server, pos, owner);
            }
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // One call in three spawns a single red dust particle of size 1.2. It appears at a
            // random x and z inside the block, at 1.05 above its base, rising at 0.02.
            if (random.m_188503_(3) == 0) {
                level.m_7106_(new DustParticleOptions(new Vector3f(0.85F, 0.08F, 0.10F), 1.2F),
                        pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.05, pos.m_123343_() + random.m_188500_(),
                        0, 0.02, 0);
            }
        }
    }

    /** The Rotting Pillar. Ignited with flint and steel, never broken by the player. */
    static final class PillarBlock extends RotatedPillarBlock {
        PillarBlock() {
            // Light is 13 while ON is true and 0 otherwise, so lighting a pillar also makes it
            // glow.
            super(fixed(MapColor.f_283748_, SoundType.f_56736_).m_60953_(state -> state.m_61143_(ON) ? 13 : 0));
            // New and placed pillars start unlit.
            this.m_49959_(m_49966_().m_61124_(ON, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            // Adds ON beside the axis property the superclass registers; without it, reading ON
            // would fail.
            builder.m_61104_(ON);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
            ItemStack held = player.m_21120_(hand);
            // Any other held item only shows the hint. The message is sent on the server side
            // alone, so the player does not see it twice.
            if (!(held.m_41720_() instanceof FlintAndSteelItem)) {
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237115_("gui.eternal_defense.infection.pillar_hint"), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // HeartMissions.ignite decides whether the lighting counts. The sound and the one
            // point of flint-and-steel wear follow only when it returns true. The wear is skipped
            // when owner.m_7500_() is true, and the callback runs when the tool breaks.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer owner
                    && HeartMissions.ignite(server, pos, owner)) {
                level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F, 0.9F);
                if (!owner.m_7500_()) held.m_41622_(1, owner, p -> p.m_21190_(hand));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Unlit pillars emit nothing. Lit ones spawn two particles at random points inside the
            // block on every call, a second kind above the centre one call in two, and a local
            // sound one call in twenty-four.
            if (!state.m_61143_(ON)) return;
            for (int i = 0; i < 2; i++) {
                level.m_7106_(ParticleTypes.f_123744_, pos.m_123341_() + random.m_188500_(),
                        pos.m_123342_() + random.m_188500_(), pos.m_123343_() + random.m_188500_(), 0, 0.02, 0);
            }
            if (random.m_188503_(2) == 0) {
                level.m_7106_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 0, 0.05, 0);
            }
            if (random.m_188503_(24) == 0) {
                level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        SoundEvents.f_11936_, SoundSource.BLOCKS, 1.0F, 1.0F, false);
            }
        }
    }

    /**
     * The four interactive mission blocks: Zeppelin Bomb, Detonator, Gas Valve, Battle Flag. One
     * template drives them all — each differs only in its {@link #role}.
     */
    static final class MissionBlock extends HorizontalDirectionalBlock {
        /**
         * Both the particle choice and the HeartMissions.use call rely on this label, so it must
         * match the strings those compare against.
         */
        final String role;

        MissionBlock(MapColor color, SoundType sound, String role) {
            super(fixed(color, sound).m_60955_());
            this.role = role;
            // The default state faces NORTH and is unlit.
            this.m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(ON, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // Does not call super and adds both the facing and ON itself; dropping either would
            // break the default state set in the constructor.
            builder.m_61104_(f_54117_, ON);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // The facing is the opposite of context.m_8125_(), and ON stays false from the default
            // state. For example, if m_8125_ gives SOUTH, the block is placed facing NORTH.
            return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
            // One click can reach this method once for each hand. The MAIN_HAND check keeps a
            // single click from reaching HeartMissions twice.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer owner
                    && hand == InteractionHand.MAIN_HAND) {
                HeartMissions.use(server, pos, state, role, owner);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            if (!state.m_61143_(ON)) return;
            // Chosen by role: "valve" gets one particle, "bomb" or "detonator" another, and every
            // other role the third. The particle spawns one call in three above the block's
            // centre.
            var particle = role.equals("valve") ? ParticleTypes.f_123777_
                    : role.equals("bomb") || role.equals("detonator") ? ParticleTypes.f_175834_ : ParticleTypes.f_123748_;
            if (random.m_188503_(3) == 0) {
                level.m_7106_(particle, pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5, 0, 0.02, 0);
            }
        }
    }

    /** Detonation Cord — does not stack. */
    static final class CordItem extends Item {
        CordItem() {
            // Stack size is 1, so each cord is its own stack.
            super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            // Adds the gray translated tip whatever the tooltip flag is.
            tooltip.add(Component.m_237115_("item.eternal_defense.detonation_cord.tip").m_130940_(ChatFormatting.GRAY));
        }
    }
}
