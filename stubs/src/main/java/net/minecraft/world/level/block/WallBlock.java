// Stand-in for Minecraft's WallBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A wall: a post and four sides. */
public class WallBlock extends Block {
    /** UP. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_57949_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61366_;
    /** EAST_WALL. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.WallSide> f_57950_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_155999_;
    /** NORTH_WALL. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.WallSide> f_57951_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_156000_;
    /** SOUTH_WALL. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.WallSide> f_57952_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_156001_;
    /** WEST_WALL. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.WallSide> f_57953_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_156002_;

    public WallBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Declares only the post and the four sides here, unlike the game's wall, which also
        // declares waterlogged.
        builder.m_61104_(f_57949_, f_57950_, f_57951_, f_57952_, f_57953_);
    }
}
