// Stand-in for Minecraft's Registries: only the registry keys this mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the registries. */
public final class Registries {
    private Registries() {}

    /** item. */
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> f_256913_ = key("item");
    /** item, mapped name. */
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> ITEM = f_256913_;
    /** block. */
    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> f_256747_ = key("block");
    /** entity_type. */
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> f_256939_ = key("entity_type");
    /** damage_type. */
    public static final ResourceKey<Registry<net.minecraft.world.damagesource.DamageType>> f_268580_ = key("damage_type");
    /** dimension. */
    public static final ResourceKey<Registry<net.minecraft.world.level.Level>> f_256858_ = key("dimension");
    /** worldgen/structure. */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.Structure>> f_256944_ =
            key("worldgen/structure");
    /** worldgen/structure_type. */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>>> f_256938_ =
            key("worldgen/structure_type");
    /** worldgen/structure_placement. */
    public static final ResourceKey<Registry<
            net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType<?>>> f_256888_ =
            key("worldgen/structure_placement");
    /** worldgen/structure_piece. */
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType>>
            f_256786_ = key("worldgen/structure_piece");
    /** point_of_interest_type. */
    public static final ResourceKey<Registry<net.minecraft.world.entity.ai.village.poi.PoiType>> f_256805_ =
            key("point_of_interest_type");

    private static <T> ResourceKey<Registry<T>> key(String id) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", id));
    }
}
