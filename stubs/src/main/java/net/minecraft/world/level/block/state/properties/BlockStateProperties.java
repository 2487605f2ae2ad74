// Stand-in for Minecraft's BlockStateProperties: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared block state properties. */
public final class BlockStateProperties {
    private BlockStateProperties() {}

    /** UP. */
    public static final BooleanProperty f_61366_ = BooleanProperty.m_61465_("up");
    /** NORTH. */
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
    /** EAST. */
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
    /** SOUTH. */
    public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
    /** WEST. */
    public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
    /** HANGING. */
    public static final BooleanProperty f_61435_ = BooleanProperty.m_61465_("hanging");
    /** OPEN. */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    /** POWERED. */
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    /** HORIZONTAL_FACING. */
    public static final DirectionProperty f_61374_ = DirectionProperty.m_61549_("facing",
            d -> d != Direction.UP && d != Direction.DOWN);
    /** AXIS. */
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    /** BED_PART. */
    public static final EnumProperty<BedPart> f_61391_ = EnumProperty.m_61587_("part", BedPart.class);
    /** BELL_ATTACHMENT. */
    public static final EnumProperty<BellAttachType> f_61392_ = EnumProperty.m_61587_("attachment", BellAttachType.class);
    /** SLAB_TYPE. */
    public static final EnumProperty<SlabType> f_61397_ = EnumProperty.m_61587_("type", SlabType.class);
    /** DOUBLE_BLOCK_HALF. */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** HALF. */
    public static final EnumProperty<Half> f_61402_ = EnumProperty.m_61587_("half", Half.class);
    /** EAST_WALL. */
    public static final EnumProperty<WallSide> f_155999_ = EnumProperty.m_61587_("east", WallSide.class);
    /** NORTH_WALL. */
    public static final EnumProperty<WallSide> f_156000_ = EnumProperty.m_61587_("north", WallSide.class);
    /** SOUTH_WALL. */
    public static final EnumProperty<WallSide> f_156001_ = EnumProperty.m_61587_("south", WallSide.class);
    /** WEST_WALL. */
    public static final EnumProperty<WallSide> f_156002_ = EnumProperty.m_61587_("west", WallSide.class);
    /** CANDLES. */
    public static final IntegerProperty f_155993_ = IntegerProperty.m_61631_("candles", 1, 4);
}
