// Stand-in for Minecraft's EntityDataSerializers: only the serializers this mod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/** The kinds of synced entity values. */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /** byte. */
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>("byte");
    /** int. */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    /** float. */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float");
    /** item stack. */
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>("item_stack");
    /** boolean. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean");
    /** block pos. */
    public static final EntityDataSerializer<BlockPos> f_135038_ = new EntityDataSerializer<>("block_pos");
    /** optional uuid. */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>("optional_uuid");
    /** long. */
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>("long");
}
