// Stand-in for Minecraft's BlockBehaviour: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** What every block shares: its properties and the behaviour that blocks override. */
public abstract class BlockBehaviour {
    /** The properties this block was made with. */
    protected final Properties properties;
    /** Whether entities collide with this block. */
    protected final boolean hasCollision;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    /** The properties this block was made with. */
    public Properties properties() { return properties; }

    // ── overridable behaviour; the defaults do what a plain block does ──

    /** use: a player uses the block. */
    public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** attack: a player starts hitting the block. */
    public void m_6256_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player) {}

    /** onPlace: the state was just set at pos. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}

    /** onRemove: the state at pos is being replaced by newState; drops a block entity the new state does not keep. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    /** getShape: the outline; a full block. */
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return net.minecraft.world.phys.shapes.Shapes.m_83048_(0, 0, 0, 1, 1, 1);
    }

    /** getCollisionShape: the outline, or empty for blocks without collision. */
    public net.minecraft.world.phys.shapes.VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return hasCollision ? m_5940_(state, level, pos, context) : net.minecraft.world.phys.shapes.Shapes.m_83040_();
    }

    /** tick: a scheduled tick. */
    public void m_213897_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
            net.minecraft.util.RandomSource random) {}

    /** randomTick: a random tick. */
    public void m_213898_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
            net.minecraft.util.RandomSource random) {}

    /** getRenderShape. */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** rotate. */
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    /** getDestroyProgress: the share of the block broken per tick, without tools. */
    public float m_5880_(BlockState state, net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
        // The player's dig speed counts as 1 and the divisor is always 30, as with the right tool.
        // The game uses the player's speed and 100 without that tool. Hardness 1.5 gives 1 / 1.5 /
        // 30 ≈ 0.022, about 45 ticks.
        float speed = state.m_60800_(level, pos);
        if (speed < 0) return 0f;
        return speed == 0 ? 1f : 1f / speed / 30f;
    }

    /** triggerEvent: a block event arrives; nothing handles it. */
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }

    /** entityInside: an entity stands in the block. */
    public void m_7892_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {}

    /** getDrops: no loot tables are loaded, so nothing drops. */
    public List<net.minecraft.world.item.ItemStack> m_49635_(BlockState state,
            net.minecraft.world.level.storage.loot.LootParams.Builder builder) {
        return new java.util.ArrayList<>();
    }

    /** canSurvive. */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** getFluidState: a plain block holds no fluid. */
    public FluidState m_5888_(BlockState state) { return net.minecraft.world.level.material.Fluids.f_76191_.m_76145_(); }

    /** The block this behaviour belongs to. */
    public abstract Block m_7374_();

    /** Forge: how pistons treat the block. */
    public PushReaction getPistonPushReaction(BlockState state) { return properties.pushReaction; }

    /** Forge: the block is blown up; it turns to air. */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
        // The block's wasExploded hook is not called afterwards, as Forge does.
        level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
    }

    /** Forge: whether the entity may break the block. */
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        // Always true here. Forge refuses the ender dragon and the wither for blocks in their
        // immune tags.
        return true;
    }

    /** Forge: whether an explosion drops the block. */
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos,
            net.minecraft.world.level.Explosion explosion) {
        return true;
    }

    /** Forge: a player breaks the block; it is replaced by the fluid's block (air when there is none). */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, boolean willHarvest, FluidState fluid) {
        state.m_60734_().m_5707_(level, pos, state, player);
        return level.m_7731_(pos, fluid.m_76188_(), level.f_46443_ ? 11 : 3);
    }

    /** Forge: whether fire can catch on the face. */
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        // Always false here. Forge answers from the fire block's flammability, so planks or wool
        // would be true.
        return false;
    }

    /** Forge: whether entities can climb the block. */
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, net.minecraft.world.entity.LivingEntity entity) {
        // Always false here. Forge checks the climbable block tag, so ladders and vines would be
        // true.
        return false;
    }

    /** A block's settings: collision, occlusion, sound, strength, light and so on. */
    public static class Properties {
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean isRandomlyTicking;
        public boolean replaceable;
        public boolean noLoot;
        public boolean dynamicShape;
        public boolean forceSolidOff;
        public float destroyTime;
        public float explosionResistance;
        public SoundType soundType = SoundType.f_56742_;
        public MapColor mapColor = MapColor.f_283808_;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public ToIntFunction<BlockState> lightEmission = s -> 0;

        protected Properties() {}

        /** of: default properties. */
        public static Properties m_284310_() { return new Properties(); }

        /** noCollission. */
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        /** noOcclusion. */
        public Properties m_60955_() { canOcclude = false; return this; }
        /** sound. */
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        /** lightLevel. */
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        /** strength(destroyTime, explosionResistance). */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0f, explosionResistance);
            return this;
        }
        /** strength(both). */
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        /** instabreak. */
        public Properties m_60966_() { return m_60913_(0f, 0f); }
        /** randomTicks. */
        public Properties m_60977_() { isRandomlyTicking = true; return this; }
        /** dynamicShape. */
        public Properties m_60988_() { dynamicShape = true; return this; }
        /** noLootTable. */
        public Properties m_222994_() { noLoot = true; return this; }
        /** replaceable. */
        public Properties m_280170_() { replaceable = true; return this; }
        /** forceSolidOff. */
        public Properties m_280574_() { forceSolidOff = true; return this; }
        /** mapColor. */
        public Properties m_284180_(MapColor color) { mapColor = color; return this; }
        /** pushReaction. */
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
    }

    /** The state-dependent queries, answered from the block and its properties. */
    public abstract static class BlockStateBase {
        protected BlockStateBase() {}

        /** getBlock. */
        public abstract Block m_60734_();

        /** getBlock (mapped name). */
        public Block getBlock() { return m_60734_(); }

        /** The state itself. */
        protected abstract BlockState m_7160_();

        /** is(block). */
        public boolean m_60713_(Block block) { return m_60734_() == block; }

        /** is(tag): whether the block's registry entry is in the tag (vanilla tags as Blocks binds them). */
        public boolean m_204336_(net.minecraft.tags.TagKey<Block> tag) {
            var blocks = (net.minecraft.core.MappedRegistry<Block>) net.minecraft.core.registries.BuiltInRegistries.f_256975_;
            net.minecraft.resources.ResourceLocation id = blocks.m_7981_(m_60734_());
            return id != null && blocks.m_246971_(net.minecraft.resources.ResourceKey.m_135785_(
                    net.minecraft.core.registries.Registries.f_256747_, id)).m_203656_(tag);
        }

        /** isAir. */
        public boolean m_60795_() { return m_60734_() instanceof net.minecraft.world.level.block.AirBlock; }

        /** isAir (mapped name). */
        public boolean isAir() { return m_60795_(); }

        /** isSolid: a full, occluding collision shape. */
        public boolean m_280296_() {
            return !m_60795_() && m_60815_() && m_60734_().properties().hasCollision && !m_60734_().properties().forceSolidOff;
        }

        /** canBeReplaced. */
        public boolean m_247087_() { return m_60734_().properties().replaceable || m_60795_(); }

        /** getFluidState. */
        public FluidState m_60819_() { return m_60734_().m_5888_(m_7160_()); }

        /** canOcclude. */
        public boolean m_60815_() { return m_60734_().properties().canOcclude; }

        /** hasBlockEntity. */
        public boolean m_155947_() { return m_60734_() instanceof net.minecraft.world.level.block.EntityBlock; }

        /** getShape. */
        public net.minecraft.world.phys.shapes.VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
            return m_60734_().m_5940_(m_7160_(), level, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82749_());
        }

        /** getCollisionShape. */
        public net.minecraft.world.phys.shapes.VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return m_60734_().m_5939_(m_7160_(), level, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82749_());
        }

        /** getCollisionShape (mapped name). */
        public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return m_60812_(level, pos);
        }

        /** getCollisionShape with a context. */
        public net.minecraft.world.phys.shapes.VoxelShape m_60742_(BlockGetter level, BlockPos pos,
                net.minecraft.world.phys.shapes.CollisionContext context) {
            return m_60734_().m_5939_(m_7160_(), level, pos, context);
        }

        /** getDestroySpeed: the hardness. */
        public float m_60800_(BlockGetter level, BlockPos pos) { return m_60734_().properties().destroyTime; }

        /** getDestroySpeed (mapped name). */
        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return m_60800_(level, pos); }

        /** canSurvive. */
        public boolean m_60710_(LevelReader level, BlockPos pos) { return m_60734_().m_7898_(m_7160_(), level, pos); }

        /** getSoundType. */
        public SoundType m_60827_() { return m_60734_().properties().soundType; }

        /** getMapColor. */
        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return m_60734_().properties().mapColor; }

        /** isFaceSturdy: a collision shape that fills the whole block counts as sturdy. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
            // Unlike the game, the face and the shape are ignored. Any non-air block that occludes
            // and collides is sturdy on all six faces.
            return m_60815_() && m_60734_().properties().hasCollision && !m_60795_();
        }

        /** rotate. */
        public BlockState m_60717_(Rotation rotation) { return m_60734_().m_6843_(m_7160_(), rotation); }

        /** onPlace. */
        public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moved) {
            m_60734_().m_6807_(m_7160_(), level, pos, old, moved);
        }

        /** onRemove. */
        public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moved) {
            m_60734_().m_6810_(m_7160_(), level, pos, next, moved);
        }

        /** tick. */
        public void m_222963_(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
            m_60734_().m_213897_(m_7160_(), level, pos, random);
        }

    }
}
