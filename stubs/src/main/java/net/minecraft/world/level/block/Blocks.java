// Stand-in for Minecraft's Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks this mod names: plain blocks of the right kind, registered under their ids. */
public final class Blocks {
    /**
     * Only the blocks listed here are registered, so the block registry holds a small subset of
     * Minecraft's blocks. Most entries are plain Block instances that share a few simplified
     * property sets, unlike Minecraft, which gives many of these blocks their own classes, such as
     * CraftingTableBlock, TntBlock, FireBlock, AnvilBlock and BarrelBlock, and their own hardness,
     * sounds and collision. For example, tnt, pumpkin and hay_block here have no collision, while
     * in Minecraft all three are solid.
     */
    private Blocks() {}
    /** air. */
    public static final Block f_50016_ = register("air", new AirBlock(Properties.m_284310_().m_60910_().m_222994_().m_280170_()));
    /** polished_andesite. */
    public static final Block f_50387_ = register("polished_andesite", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** grass_block. */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_284180_(MapColor.f_283824_).m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    /** dirt. */
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    /** coarse_dirt. */
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    /** podzol. */
    public static final Block f_50599_ = register("podzol", new Block(Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    /** cobblestone. */
    public static final Block f_50652_ = register("cobblestone", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** oak_planks. */
    public static final Block f_50705_ = register("oak_planks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** spruce_planks. */
    public static final Block f_50741_ = register("spruce_planks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** dark_oak_planks. */
    public static final Block f_50745_ = register("dark_oak_planks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** water. */
    public static final Block f_49990_ = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.f_76193_, Properties.m_284310_().m_284180_(MapColor.f_283864_).m_60910_().m_60978_(100.0F).m_222994_().m_280170_()));
    /** lava. */
    public static final Block f_49991_ = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.f_76195_, Properties.m_284310_().m_60910_().m_60978_(100.0F).m_222994_().m_280170_().m_60953_(s -> 15)));
    /** gravel. */
    public static final Block f_49994_ = register("gravel", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** oak_log. */
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** dark_oak_log. */
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** stripped_birch_log. */
    public static final Block f_50006_ = register("stripped_birch_log", new RotatedPillarBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** stripped_dark_oak_log. */
    public static final Block f_50009_ = register("stripped_dark_oak_log", new RotatedPillarBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** red_bed. */
    public static final Block f_50028_ = register("red_bed", new BedBlock(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** cobweb. */
    public static final Block f_50033_ = register("cobweb", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** dead_bush. */
    public static final Block f_50036_ = register("dead_bush", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** white_wool. */
    public static final Block f_50041_ = register("white_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** lime_wool. */
    public static final Block f_50099_ = register("lime_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** gray_wool. */
    public static final Block f_50101_ = register("gray_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** light_gray_wool. */
    public static final Block f_50102_ = register("light_gray_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** red_wool. */
    public static final Block f_50108_ = register("red_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** black_wool. */
    public static final Block f_50109_ = register("black_wool", new Block(Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** red_mushroom. */
    public static final Block f_50073_ = register("red_mushroom", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** iron_block. */
    public static final Block f_50075_ = register("iron_block", new Block(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** tnt. */
    public static final Block f_50077_ = register("tnt", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** fire. */
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60953_(s -> 15)));
    /** chest. */
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** crafting_table. */
    public static final Block f_50091_ = register("crafting_table", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** oak_fence. */
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** pumpkin. */
    public static final Block f_50133_ = register("pumpkin", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** oak_door. */
    public static final Block f_50154_ = register("oak_door", new DoorBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** ladder. */
    public static final Block f_50155_ = register("ladder", new LadderBlock(Properties.m_284310_().m_60978_(0.4F).m_60955_().m_60918_(SoundType.f_56748_)));
    /**
     * Rail is a plain Block in this stub, where Minecraft uses RailBlock with its shape and
     * rail-shape property. It is also the only block whose tag is bound at registration.
     */
    public static final Block f_50156_ = register("rail", new Block(Properties.m_284310_().m_60910_().m_60978_(0.7F).m_60918_(SoundType.f_56743_)),
            net.minecraft.tags.BlockTags.f_13034_);
    /** brown_mushroom_block. */
    public static final Block f_50180_ = register("brown_mushroom_block", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** red_mushroom_block. */
    public static final Block f_50181_ = register("red_mushroom_block", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** mushroom_stem. */
    public static final Block f_50182_ = register("mushroom_stem", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** iron_bars. */
    public static final Block f_50183_ = register("iron_bars", new IronBarsBlock(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** chain. */
    public static final Block f_50184_ = register("chain", new RotatedPillarBlock(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** glass_pane. */
    public static final Block f_50185_ = register("glass_pane", new IronBarsBlock(Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    /** vine. */
    public static final Block f_50191_ = register("vine", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** stone_brick_stairs. */
    public static final Block f_50194_ = register("stone_brick_stairs", new StairBlock(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** nether_brick_fence. */
    public static final Block f_50198_ = register("nether_brick_fence", new FenceBlock(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** lime_stained_glass. */
    public static final Block f_50205_ = register("lime_stained_glass", new Block(Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    /** stone_bricks. */
    public static final Block f_50222_ = register("stone_bricks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** mossy_stone_bricks. */
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** cracked_stone_bricks. */
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** cocoa. */
    public static final Block f_50262_ = register("cocoa", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** spruce_stairs. */
    public static final Block f_50269_ = register("spruce_stairs", new StairBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** anvil. */
    public static final Block f_50322_ = register("anvil", new Block(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** hay_block. */
    public static final Block f_50335_ = register("hay_block", new RotatedPillarBlock(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** red_stained_glass_pane. */
    public static final Block f_50370_ = register("red_stained_glass_pane", new IronBarsBlock(Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    /** black_stained_glass_pane. */
    public static final Block f_50371_ = register("black_stained_glass_pane", new IronBarsBlock(Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    /** dark_oak_stairs. */
    public static final Block f_50373_ = register("dark_oak_stairs", new StairBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** spruce_slab. */
    public static final Block f_50399_ = register("spruce_slab", new SlabBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** dark_oak_slab. */
    public static final Block f_50403_ = register("dark_oak_slab", new SlabBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** nether_wart_block. */
    public static final Block f_50451_ = register("nether_wart_block", new Block(Properties.m_284310_().m_60978_(1.0F).m_60918_(SoundType.f_56719_)));
    /** spruce_fence. */
    public static final Block f_50479_ = register("spruce_fence", new FenceBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** dark_oak_fence. */
    public static final Block f_50483_ = register("dark_oak_fence", new FenceBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** gray_concrete. */
    public static final Block f_50497_ = register("gray_concrete", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** light_gray_concrete. */
    public static final Block f_50498_ = register("light_gray_concrete", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** stone_brick_wall. */
    public static final Block f_50609_ = register("stone_brick_wall", new WallBlock(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** barrel. */
    public static final Block f_50618_ = register("barrel", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** cartography_table. */
    public static final Block f_50621_ = register("cartography_table", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** lectern. */
    public static final Block f_50624_ = register("lectern", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** crimson_roots. */
    public static final Block f_50654_ = register("crimson_roots", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** bell. */
    public static final Block f_50680_ = register("bell", new BellBlock(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** lantern. */
    public static final Block f_50681_ = register("lantern", new LanternBlock(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** crimson_nylium. */
    public static final Block f_50699_ = register("crimson_nylium", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** crimson_fungus. */
    public static final Block f_50700_ = register("crimson_fungus", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** weeping_vines. */
    public static final Block f_50702_ = register("weeping_vines", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** weeping_vines_plant. */
    public static final Block f_50703_ = register("weeping_vines_plant", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** composter. */
    public static final Block f_50715_ = register("composter", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** bee_nest. */
    public static final Block f_50717_ = register("bee_nest", new Block(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    /** dirt_path. */
    public static final Block f_152481_ = register("dirt_path", new Block(Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    /** candle. */
    public static final Block f_152482_ = register("candle", new CandleBlock(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    /** rooted_dirt. */
    public static final Block f_152549_ = register("rooted_dirt", new Block(Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    /** cut_copper. */
    public static final Block f_152555_ = register("cut_copper", new Block(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** copper_block. */
    public static final Block f_152559_ = register("copper_block", new Block(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** lightning_rod. */
    public static final Block f_152587_ = register("lightning_rod", new Block(Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    /** mud_bricks. */
    public static final Block f_220843_ = register("mud_bricks", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** packed_mud. */
    public static final Block f_220844_ = register("packed_mud", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** mud_brick_slab. */
    public static final Block f_220849_ = register("mud_brick_slab", new SlabBlock(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** mud_brick_wall. */
    public static final Block f_220854_ = register("mud_brick_wall", new WallBlock(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56742_)));
    /** mud. */
    public static final Block f_220864_ = register("mud", new Block(Properties.m_284310_().m_284180_(MapColor.f_283762_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    /** cherry_leaves. */
    public static final Block f_256831_ = register("cherry_leaves", new Block(Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));

    /**
     * Registers the block under the minecraft namespace and binds the given tags to its registry
     * entry straight away. Minecraft's Blocks.register only adds the block to the registry, and
     * blocks get their tags later from data-pack tag files.
     */
    @SafeVarargs
    private static <B extends Block> B register(String id, B block, net.minecraft.tags.TagKey<Block>... tags) {
        ((MappedRegistry<Block>) BuiltInRegistries.f_256975_).register(
                ResourceKey.m_135785_(Registries.f_256747_, new ResourceLocation("minecraft", id)), block)
                .bindTags(java.util.List.of(tags));
        return block;
    }
}
