// Stand-in for Minecraft's CrossCollisionBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A block that connects on four sides. */
public class CrossCollisionBlock extends Block {
    /** NORTH. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52309_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61368_;
    /** EAST. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52310_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61369_;
    /** SOUTH. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52311_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61370_;
    /** WEST. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52312_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61371_;

    public CrossCollisionBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        // Registers only the four sides, unlike Minecraft, where fences, bars and panes also carry
        // WATERLOGGED.
        builder.m_61104_(f_52309_, f_52310_, f_52311_, f_52312_);
    }
}
