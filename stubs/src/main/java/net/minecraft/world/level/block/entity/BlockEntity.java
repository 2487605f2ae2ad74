// Stand-in for Minecraft's BlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra state kept at a block position: its type, position, block state and level. */
public class BlockEntity implements net.minecraftforge.common.capabilities.ICapabilityProvider {
    private final BlockEntityType<?> type;
    /** level. */
    protected Level f_58857_;
    /** worldPosition. */
    protected final BlockPos f_58858_;
    /** remove. */
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getType. */
    public BlockEntityType<?> m_58903_() { return type; }

    /** getBlockPos. */
    public BlockPos m_58899_() { return f_58858_; }

    /** getBlockState. */
    public BlockState m_58900_() { return blockState; }

    /** setBlockState. */
    public void m_155250_(BlockState state) { this.blockState = state; }

    /** getLevel. */
    public Level m_58904_() { return f_58857_; }

    /** setLevel. */
    public void m_142339_(Level level) { this.f_58857_ = level; }

    /** load: reads the block entity's data. */
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
    }

    /** saveAdditional: writes the block entity's data. */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    /** saveWithoutMetadata. */
    public final CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveWithId: the data plus the type id. */
    public final CompoundTag m_187482_() {
        CompoundTag tag = m_187480_();
        net.minecraft.resources.ResourceLocation id = BlockEntityType.m_58954_(type);
        // An unregistered type is saved without an id here, whereas the game throws.
        if (id != null) tag.m_128359_("id", id.toString());
        return tag;
    }

    /** setChanged: the level keeps no save state, so there is nothing to mark. */
    public void m_6596_() {}

    /** getUpdateTag: nothing by default. */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** getUpdatePacket: none by default. */
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        return null;
    }


    /** isRemoved. */
    public boolean m_58901_() { return f_58859_; }

    /** setRemoved. */
    public void m_7651_() {
        f_58859_ = true;
        invalidateCaps();
    }

    /** clearRemoved. */
    public void m_6339_() { f_58859_ = false; }

    /** triggerEvent: a block event; not handled by default. */
    public boolean m_7531_(int id, int param) { return false; }

    /** Forge: the block entity was added to a level. */
    public void onLoad() {}

    /** Forge: the chunk holding it was unloaded. */
    public void onChunkUnloaded() {}

    /** Forge: capabilities stop being handed out. */
    public void invalidateCaps() {}

    /** Forge: capabilities are handed out again. */
    public void reviveCaps() {}

    /** Forge: none by default. */
    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
            net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
        // Always empty here, while the game's block entity also hands out capabilities attached to
        // it.
        return net.minecraftforge.common.util.LazyOptional.empty();
    }

    /** Forge: the box outside which the block entity's renderer is culled; the block's own box. */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(),
                f_58858_.m_123341_() + 1, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 1);
    }

    /** Forge: a data packet arrived; loads its tag. */
    public void onDataPacket(net.minecraft.network.Connection connection,
            net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    /** Forge: an update tag arrived; loads it. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    /** Forge: data other mods may attach. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
