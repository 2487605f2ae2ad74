/*
 * Builds and registers cuboid geometry for seven armor sets, four slot layers each, and maps a set
 * name and equipment slot back to the matching layer key. SETS names the sets, the twenty-eight
 * ModelLayerLocation constants are the keys, register pairs each key with the static builder that
 * makes its LayerDefinition, and layer picks a key with a nested switch. Every builder starts from
 * its own MeshDefinition and declares the same seven root parts with the same poses, filling only
 * the parts its slot covers and leaving the rest without boxes. The class holds no mutable state.
 * Adding or renaming a set means changing SETS, the constants, register and layer together.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * Procedural geometry for the custom armor sets. Each set has four slot layers
 * (helmet/chestplate/leggings/boots), each with its own layer-definition method here.
 */
public final class ArmorSetLayers {
    /**
     * Same spellings as the case labels in layer and as the last path segment of each set's
     * ResourceLocation. List.of gives an unmodifiable list that rejects null entries. Nothing in
     * this class reads the list, so it is kept in step by hand: a name added here without a case
     * in layer still makes layer throw for that name.
     */
    public static final List<String> SETS = List.of("frontier", "worldwars", "modern", "advanced", "exotic", "d7_fire_support", "a7_potion_seller");

    /**
     * Each set's four keys share one ResourceLocation in the eternal_defense namespace, with path
     * armor/ followed by the set name, and differ only in the layer string: helmet, chestplate,
     * leggings or boots. ResourceLocation rejects uppercase letters in a path, and every current
     * set name is lowercase.
     */
    public static final ModelLayerLocation FRONTIER_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/frontier"), "helmet");
    public static final ModelLayerLocation FRONTIER_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/frontier"), "chestplate");
    public static final ModelLayerLocation FRONTIER_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/frontier"), "leggings");
    public static final ModelLayerLocation FRONTIER_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/frontier"), "boots");

    /**
     * Only the path string ties a constant group to its set. A group copied without changing the
     * path would give two sets identical keys, and two register calls would then target the same
     * key.
     */
    public static final ModelLayerLocation WORLDWARS_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/worldwars"), "helmet");
    public static final ModelLayerLocation WORLDWARS_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/worldwars"), "chestplate");
    public static final ModelLayerLocation WORLDWARS_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/worldwars"), "leggings");
    public static final ModelLayerLocation WORLDWARS_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/worldwars"), "boots");

    public static final ModelLayerLocation MODERN_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/modern"), "helmet");
    public static final ModelLayerLocation MODERN_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/modern"), "chestplate");
    public static final ModelLayerLocation MODERN_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/modern"), "leggings");
    public static final ModelLayerLocation MODERN_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/modern"), "boots");

    public static final ModelLayerLocation ADVANCED_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/advanced"), "helmet");
    public static final ModelLayerLocation ADVANCED_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/advanced"), "chestplate");
    public static final ModelLayerLocation ADVANCED_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/advanced"), "leggings");
    public static final ModelLayerLocation ADVANCED_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/advanced"), "boots");

    public static final ModelLayerLocation EXOTIC_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/exotic"), "helmet");
    public static final ModelLayerLocation EXOTIC_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/exotic"), "chestplate");
    public static final ModelLayerLocation EXOTIC_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/exotic"), "leggings");
    public static final ModelLayerLocation EXOTIC_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/exotic"), "boots");

    /**
     * Digits and underscores are valid path characters, so names such as d7_fire_support are used
     * unchanged in the path, in SETS and in the switch label in layer.
     */
    public static final ModelLayerLocation D7_FIRE_SUPPORT_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/d7_fire_support"), "helmet");
    public static final ModelLayerLocation D7_FIRE_SUPPORT_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/d7_fire_support"), "chestplate");
    public static final ModelLayerLocation D7_FIRE_SUPPORT_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/d7_fire_support"), "leggings");
    public static final ModelLayerLocation D7_FIRE_SUPPORT_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/d7_fire_support"), "boots");

    public static final ModelLayerLocation A7_POTION_SELLER_HELMET     = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/a7_potion_seller"), "helmet");
    public static final ModelLayerLocation A7_POTION_SELLER_CHESTPLATE = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/a7_potion_seller"), "chestplate");
    public static final ModelLayerLocation A7_POTION_SELLER_LEGGINGS   = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/a7_potion_seller"), "leggings");
    public static final ModelLayerLocation A7_POTION_SELLER_BOOTS      = new ModelLayerLocation(new ResourceLocation("eternal_defense", "armor/a7_potion_seller"), "boots");

    /**
     * Passes the event one method reference per key, twenty-eight in all. The builders are handed
     * over uncalled, so no geometry is built during this method. A key paired with another set's
     * builder would still compile and register, but it would carry the wrong shape, so the prefix
     * on both sides of each line must match.
     */
    public static void register(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each group follows the order helmet, chestplate, leggings, boots, the same order as the
        // constants and the inner switch arms in layer, which makes a missing or swapped line easy
        // to spot.
        event.registerLayerDefinition(FRONTIER_HELMET, ArmorSetLayers::frontierHelmet);
        event.registerLayerDefinition(FRONTIER_CHESTPLATE, ArmorSetLayers::frontierChestplate);
        event.registerLayerDefinition(FRONTIER_LEGGINGS, ArmorSetLayers::frontierLeggings);
        event.registerLayerDefinition(FRONTIER_BOOTS, ArmorSetLayers::frontierBoots);

        event.registerLayerDefinition(WORLDWARS_HELMET, ArmorSetLayers::worldwarsHelmet);
        event.registerLayerDefinition(WORLDWARS_CHESTPLATE, ArmorSetLayers::worldwarsChestplate);
        event.registerLayerDefinition(WORLDWARS_LEGGINGS, ArmorSetLayers::worldwarsLeggings);
        event.registerLayerDefinition(WORLDWARS_BOOTS, ArmorSetLayers::worldwarsBoots);

        event.registerLayerDefinition(MODERN_HELMET, ArmorSetLayers::modernHelmet);
        event.registerLayerDefinition(MODERN_CHESTPLATE, ArmorSetLayers::modernChestplate);
        event.registerLayerDefinition(MODERN_LEGGINGS, ArmorSetLayers::modernLeggings);
        event.registerLayerDefinition(MODERN_BOOTS, ArmorSetLayers::modernBoots);

        event.registerLayerDefinition(ADVANCED_HELMET, ArmorSetLayers::advancedHelmet);
        event.registerLayerDefinition(ADVANCED_CHESTPLATE, ArmorSetLayers::advancedChestplate);
        event.registerLayerDefinition(ADVANCED_LEGGINGS, ArmorSetLayers::advancedLeggings);
        event.registerLayerDefinition(ADVANCED_BOOTS, ArmorSetLayers::advancedBoots);

        event.registerLayerDefinition(EXOTIC_HELMET, ArmorSetLayers::exoticHelmet);
        event.registerLayerDefinition(EXOTIC_CHESTPLATE, ArmorSetLayers::exoticChestplate);
        event.registerLayerDefinition(EXOTIC_LEGGINGS, ArmorSetLayers::exoticLeggings);
        event.registerLayerDefinition(EXOTIC_BOOTS, ArmorSetLayers::exoticBoots);

        // The builder names for the last two sets keep the underscores of the set string, as in
        // d7_fire_supportHelmet: each builder name is the set name followed by the slot word.
        event.registerLayerDefinition(D7_FIRE_SUPPORT_HELMET, ArmorSetLayers::d7_fire_supportHelmet);
        event.registerLayerDefinition(D7_FIRE_SUPPORT_CHESTPLATE, ArmorSetLayers::d7_fire_supportChestplate);
        event.registerLayerDefinition(D7_FIRE_SUPPORT_LEGGINGS, ArmorSetLayers::d7_fire_supportLeggings);
        event.registerLayerDefinition(D7_FIRE_SUPPORT_BOOTS, ArmorSetLayers::d7_fire_supportBoots);

        event.registerLayerDefinition(A7_POTION_SELLER_HELMET, ArmorSetLayers::a7_potion_sellerHelmet);
        event.registerLayerDefinition(A7_POTION_SELLER_CHESTPLATE, ArmorSetLayers::a7_potion_sellerChestplate);
        event.registerLayerDefinition(A7_POTION_SELLER_LEGGINGS, ArmorSetLayers::a7_potion_sellerLeggings);
        event.registerLayerDefinition(A7_POTION_SELLER_BOOTS, ArmorSetLayers::a7_potion_sellerBoots);
    }


    /**
     * Picks a key by switching first on the set name, then on the slot. HEAD, CHEST and LEGS map
     * to helmet, chestplate and leggings, and every other slot falls to the default and gets
     * boots, so layer("modern", EquipmentSlot.MAINHAND) returns MODERN_BOOTS. The string match is
     * exact and case-sensitive: "Modern" reaches the outer default and throws
     * IllegalArgumentException. A null set or null slot makes the switch throw
     * NullPointerException before any case is tested.
     */
    public static ModelLayerLocation layer(String set, EquipmentSlot slot) {
        // Both switches are expressions, so each arm must yield a key or throw, and no case falls
        // through into the next set.
        return switch (set) {
            case "frontier" -> switch (slot) {
                case HEAD -> FRONTIER_HELMET;
                case CHEST -> FRONTIER_CHESTPLATE;
                case LEGS -> FRONTIER_LEGGINGS;
                default -> FRONTIER_BOOTS;
            };
            case "worldwars" -> switch (slot) {
                case HEAD -> WORLDWARS_HELMET;
                case CHEST -> WORLDWARS_CHESTPLATE;
                case LEGS -> WORLDWARS_LEGGINGS;
                default -> WORLDWARS_BOOTS;
            };
            case "modern" -> switch (slot) {
                case HEAD -> MODERN_HELMET;
                case CHEST -> MODERN_CHESTPLATE;
                case LEGS -> MODERN_LEGGINGS;
                default -> MODERN_BOOTS;
            };
            case "advanced" -> switch (slot) {
                case HEAD -> ADVANCED_HELMET;
                case CHEST -> ADVANCED_CHESTPLATE;
                case LEGS -> ADVANCED_LEGGINGS;
                default -> ADVANCED_BOOTS;
            };
            case "exotic" -> switch (slot) {
                case HEAD -> EXOTIC_HELMET;
                case CHEST -> EXOTIC_CHESTPLATE;
                case LEGS -> EXOTIC_LEGGINGS;
                default -> EXOTIC_BOOTS;
            };
            case "d7_fire_support" -> switch (slot) {
                case HEAD -> D7_FIRE_SUPPORT_HELMET;
                case CHEST -> D7_FIRE_SUPPORT_CHESTPLATE;
                case LEGS -> D7_FIRE_SUPPORT_LEGGINGS;
                default -> D7_FIRE_SUPPORT_BOOTS;
            };
            case "a7_potion_seller" -> switch (slot) {
                case HEAD -> A7_POTION_SELLER_HELMET;
                case CHEST -> A7_POTION_SELLER_CHESTPLATE;
                case LEGS -> A7_POTION_SELLER_LEGGINGS;
                default -> A7_POTION_SELLER_BOOTS;
            };
            // Only this outer default can fail. Every inner switch ends in a default, so each
            // known set returns a key for any slot value.
            default -> throw new IllegalArgumentException("unknown armor set " + set);
        };
    }

    /**
     * Frontier helmet: all six boxes go on head, and the other six root parts are declared with no
     * boxes. Comments below call the six float arguments of each box call f1 to f6, in order, and
     * the integer pair before each call its pair. In every builder in the class, each pair's first
     * value stays below 128 and its second below 64, the two numbers passed with the mesh at the
     * end.
     */
    public static LayerDefinition frontierHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        // Each builder starts from a new MeshDefinition and takes its root from it, so no part is
        // shared between layers or between repeated calls of the same builder.
        PartDefinition root = mesh.m_171576_();
        // Deformation is 0 on four boxes, 0.25 on the third and -0.25 on the fourth and fifth. A
        // positive amount enlarges a box on every side and a negative amount shrinks it, so the
        // box with f4 = 14.0 ends up 13.5 along that axis, while the third box's 10.0 becomes
        // 10.5. The second box sits on the first: its f2 of -11.0 plus f5 of 1.0 gives -10.0, the
        // first box's f2.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(32, 17).m_171488_(-5.0F, -10.0F, -5.0F, 10.0F, 4.0F, 10.0F, new CubeDeformation(0.0F))
                .m_171514_(90, 45).m_171488_(-4.0F, -11.0F, -3.0F, 8.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 30).m_171488_(-5.0F, -7.5F, -5.0F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.25F))
                .m_171514_(72, 0).m_171488_(-7.0F, -6.5F, -7.0F, 14.0F, 1.0F, 14.0F, new CubeDeformation(-0.25F))
                .m_171514_(122, 52).m_171488_(1.0F, -8.5F, -6.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.25F))
                .m_171514_(84, 48).m_171488_(-6.0F, -10.5F, 1.0F, 1.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The remaining root parts get no boxes in a helmet layer but are still declared with
        // fixed poses: right_arm from (-5, 2, 0), left_arm from (5, 2, 0), right_leg and left_leg
        // from (-1.9, 12, 0) and (1.9, 12, 0), and body and hat with the same pose constant as
        // head. Every builder declares these seven names with these poses, so code that looks any
        // of them up finds it in every layer.
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Each call builds and returns a separate LayerDefinition, and nothing is cached in this
        // class. The pair 128 and 64 is the same in every builder.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Frontier chestplate: fifteen boxes on body, three on each arm and one on each leg, while
     * head and hat stay empty. The leg boxes belong to the chestplate key, not the leggings key,
     * so they come with this layer whatever the leggings layer holds.
     */
    public static LayerDefinition frontierChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // After the main box come a vertical strip, a cross piece and ten 3-by-2-by-1 boxes in
        // five pairs. In each pair, f1 and f2 are equal and f3 is -4 for one box and 3 for the
        // other. From pair to pair, f1 steps -4, -2.5, -1, 0.5, 1.5 and f2 steps 1, 3, 5, 7, 9, a
        // diagonal run across both faces. The last two boxes close it off with a 0.25-deformed
        // band at f2 10.5.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -0.5F, -3.0F, 10.0F, 13.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 19).m_171488_(-1.5F, 0.5F, -3.5F, 3.0F, 10.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 31).m_171488_(-4.0F, 0.0F, -4.0F, 2.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 52).m_171488_(-4.0F, 1.0F, -4.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 55).m_171488_(-4.0F, 1.0F, 3.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(8, 55).m_171488_(-2.5F, 3.0F, -4.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(16, 55).m_171488_(-2.5F, 3.0F, 3.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 55).m_171488_(-1.0F, 5.0F, -4.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(32, 55).m_171488_(-1.0F, 5.0F, 3.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 55).m_171488_(0.5F, 7.0F, -4.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(48, 55).m_171488_(0.5F, 7.0F, 3.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(56, 55).m_171488_(1.5F, 9.0F, -4.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 55).m_171488_(1.5F, 9.0F, 3.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(58, 41).m_171488_(-5.0F, 10.5F, -3.0F, 10.0F, 1.0F, 6.0F, new CubeDeformation(0.25F))
                .m_171514_(84, 54).m_171488_(-1.0F, 10.5F, -4.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // Arm boxes pair with left_arm by a mirror rule: the left box's f1 equals -(f1 + f4) of
        // the right box. Here -(-3.5 + 5.0) = -1.5, -(-4.0 + 4.0) = 0.0, and the banded third box
        // again gives -1.5. Editing one arm without recomputing the other breaks that match.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-3.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 31).m_171488_(-4.0F, -3.0F, -3.0F, 4.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 48).m_171488_(-3.5F, 7.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(52, 0).m_171488_(-1.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 40).m_171488_(0.0F, -3.0F, -3.0F, 4.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 48).m_171488_(-1.5F, 7.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // One flat box per leg. The left box has f1 -2.5 = -(-3.5 + 6.0) by the mirror rule, and
        // its f2 and f3, 0.45 and 2.45, are each 0.05 lower than the right box's 0.5 and 2.5.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(112, 37).m_171488_(-3.5F, 0.5F, 2.5F, 6.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(44, 40).m_171488_(-2.5F, 0.45F, 2.45F, 6.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // hat stays empty here and in every other builder. Only head ever receives helmet boxes.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Frontier leggings: only the legs carry boxes, five on the right and three on the left. The
     * first three boxes pair across legs. The right leg's last two boxes, both at f1 -4.5, have no
     * left counterpart, so the two legs are not symmetric.
     */
    public static LayerDefinition frontierLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The main box here is (-2.5, -0.5, -2.5) with f4 to f6 of 5, 10, 5. The left leg's main
        // box has the same f1 and sizes but f2 -0.55 and f3 -2.55, 0.05 lower on both. That shift
        // recurs across most leg pairs in the class and keeps left and right boxes from sharing
        // exact coordinates on those two axes.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(72, 15).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 49).m_171488_(-2.5F, 0.5F, -3.5F, 4.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 15).m_171488_(-3.5F, 0.5F, -3.5F, 1.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 45).m_171488_(-4.5F, 2.0F, -1.5F, 1.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 55).m_171488_(-4.5F, 1.0F, -1.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // By the mirror rule, the left side box's f1 of 2.5 equals -(-3.5 + 1.0) from the right
        // side box, and the left front box's f1 of -1.5 equals -(-2.5 + 4.0). Both also carry the
        // 0.05 shift in f2 and f3.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(92, 15).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(34, 49).m_171488_(-1.5F, 0.45F, -3.55F, 4.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 26).m_171488_(2.5F, 0.45F, -3.55F, 1.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Frontier boots: six boxes on each leg, all other parts empty. Every left box repeats its
     * right counterpart with f2 and f3 lowered by 0.05, for example 7.5 to 7.45 and -3.0 to -3.05.
     * The small 1-by-1-by-1 box moves from (11.25, 4.0) to (11.2, 3.95).
     */
    public static LayerDefinition frontierBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The first two boxes start at the same (-3.0, 7.5, -3.0). The second has f5 of 1 and
        // deformation 0.25, so its faces stand 0.25 outside the first box's instead of coinciding
        // with them. The main, front and back boxes all end at 12.5: 7.5 + 5, 10.5 + 2 and 11.5 +
        // 1. The last three boxes chain outward in f3: 3.0 + 1 = 4.0 and 4.0 + 1 = 5.0.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 19).m_171488_(-3.0F, 7.5F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 41).m_171488_(-3.0F, 7.5F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.25F))
                .m_171514_(90, 52).m_171488_(-2.5F, 10.5F, -4.0F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(96, 55).m_171488_(-2.5F, 11.5F, 3.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 55).m_171488_(-0.5F, 11.25F, 4.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(78, 55).m_171488_(-1.0F, 10.75F, 5.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // Same six shapes as the right leg with the same pairs of f1 and sizes. Only f2 and f3
        // differ, by 0.05, and each box has its own integer pair.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 30).m_171488_(-3.0F, 7.45F, -3.05F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 48).m_171488_(-3.0F, 7.45F, -3.05F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.25F))
                .m_171514_(102, 52).m_171488_(-2.5F, 10.45F, -4.05F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(108, 55).m_171488_(-2.5F, 11.45F, 2.95F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(124, 55).m_171488_(-0.5F, 11.2F, 3.95F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(90, 55).m_171488_(-1.0F, 10.7F, 4.95F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Worldwars helmet: ten boxes on head, all other parts empty. The top piece sits on the main
     * box, since -10.0 + 1.0 = -9.0. The front pieces chain in f3: the box at f3 -6 reaches -5,
     * where the main box starts, and the box at f3 -7 reaches -6.
     */
    public static LayerDefinition worldwarsHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Side pieces pair across zero by the rule that one box's f1 equals -(f1 + f4) of the
        // other. The 1-by-3-by-7 pair at -6 and 5 satisfies it, since -(-6 + 1) = 5, and so does
        // the 1-by-2-by-1 pair. The third box's -0.25 deformation shrinks it a quarter unit on
        // each side.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(72, 0).m_171488_(-5.0F, -9.0F, -5.0F, 10.0F, 4.0F, 10.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 30).m_171488_(-4.0F, -10.0F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 14).m_171488_(-6.0F, -5.5F, -6.0F, 12.0F, 1.0F, 12.0F, new CubeDeformation(-0.25F))
                .m_171514_(40, 46).m_171488_(-6.0F, -5.0F, 5.0F, 12.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(96, 27).m_171488_(-6.0F, -5.0F, -2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 27).m_171488_(5.0F, -5.0F, -2.0F, 1.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(12, 50).m_171488_(-6.0F, -2.0F, 0.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(16, 50).m_171488_(5.0F, -2.0F, 0.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(78, 51).m_171488_(-5.0F, -7.0F, -6.0F, 10.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 50).m_171488_(-3.0F, -7.5F, -7.0F, 6.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Worldwars chestplate: twelve boxes on body, four on the right arm and three on the left,
     * with head, legs and hat empty. Four 1-by-10-by-1 posts sit at f1 -3.5 and 2.5 and at f3 -3.5
     * and 2.5, one pair on each face, mirrored because -(-3.5 + 1) = 2.5.
     */
    public static LayerDefinition worldwarsChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Besides the posts, the body has a 0.25-deformed band at f2 9.5, two 3-by-3 plates with a
        // 2-by-2 box between them on the f3 -4 side, and three boxes on the f3 3 side whose f1
        // values are not mirrored.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -0.5F, -3.0F, 10.0F, 13.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 0).m_171488_(-3.5F, 0.0F, -3.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(124, 0).m_171488_(2.5F, 0.0F, -3.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 11).m_171488_(-3.5F, 0.0F, 2.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(124, 11).m_171488_(2.5F, 0.0F, 2.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(80, 37).m_171488_(-5.0F, 9.5F, -3.0F, 10.0F, 2.0F, 6.0F, new CubeDeformation(0.25F))
                .m_171514_(120, 42).m_171488_(-4.5F, 9.0F, -4.0F, 3.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 46).m_171488_(1.5F, 9.0F, -4.0F, 3.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(12, 47).m_171488_(-1.0F, 9.5F, -4.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 39).m_171488_(1.0F, 7.5F, 3.0F, 3.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 37).m_171488_(-2.5F, 1.0F, 3.0F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(120, 37).m_171488_(-3.0F, 7.0F, 3.0F, 3.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The right arm has a second 0.25-deformed band at f2 2.0 that the left arm lacks, so the
        // arms differ by one box. The other three pair by the mirror rule: -(-3.5 + 5) = -1.5,
        // -(-3.5 + 3) = 0.5, and -1.5 again.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-3.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(66, 46).m_171488_(-3.5F, -3.5F, -1.5F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 39).m_171488_(-3.5F, 8.5F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                .m_171514_(20, 45).m_171488_(-3.5F, 2.0F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // Left arm: main box, shoulder box at 0.5 and one band at f2 8.5. There is no second band.
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(52, 0).m_171488_(-1.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 47).m_171488_(0.5F, -3.5F, -1.5F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 41).m_171488_(-1.5F, 8.5F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Worldwars leggings: three boxes per leg, arms and torso empty. The thin box sits on top of
     * the main box, since -0.5 + 1 = 0.5, the main box's f2. The lower box at f2 6.0 overlaps the
     * main box, which reaches 0.5 + 7 = 7.5.
     */
    public static LayerDefinition worldwarsLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // Each box here has f1 equal to minus half its f4, for example -3.0 with 6.0, so by the
        // mirror rule it matches itself, and both legs use the same f1 values.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(32, 17).m_171488_(-3.0F, 0.5F, -3.0F, 6.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(80, 45).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(56, 27).m_171488_(-2.5F, 6.0F, -2.5F, 5.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // Same three boxes as the right leg. f2 and f3 are lowered by 0.05 (0.45, -0.55, 5.95 and
        // -3.05, -2.55), while f1 and the sizes are unchanged.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 19).m_171488_(-3.0F, 0.45F, -3.05F, 6.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(100, 45).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(76, 27).m_171488_(-2.5F, 5.95F, -2.55F, 5.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Worldwars boots: three boxes per leg. Left copies keep f1 and the sizes and lower f2 and f3
     * by 0.05.
     */
    public static LayerDefinition worldwarsBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // All three right-leg boxes end at 12.5 in f2: 9.5 + 3, 10.5 + 2 and 11.5 + 1. The front
        // box meets the main box in f3, since -4.0 + 1 = -3.0, and the back box starts at 3.0,
        // where the main box ends (-3.0 + 6).
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-3.0F, 9.5F, -3.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(54, 50).m_171488_(-2.5F, 10.5F, -4.0F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 51).m_171488_(-2.5F, 11.5F, 3.0F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(56, 37).m_171488_(-3.0F, 9.45F, -3.05F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(66, 50).m_171488_(-2.5F, 10.45F, -4.05F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(20, 51).m_171488_(-2.5F, 11.45F, 2.95F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Modern helmet: thirteen boxes on head, all other parts empty, with no deformation anywhere.
     * The top piece sits on the main box, since -10 + 1 = -9.
     */
    public static LayerDefinition modernHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // A chain of boxes runs out along f3, each one ending where the next begins: -10 + 2 = -8,
        // -8 + 1 = -7, -7 + 1 = -6, and -6 + 1 = -5, the main box's f3. Side pieces pair by the
        // mirror rule, for example -(-6 + 1) = 5, -(-7 + 1) = 6 and -(-6.5 + 2) = 4.5.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(70, 15).m_171488_(-5.0F, -9.0F, -5.0F, 10.0F, 4.0F, 10.0F, new CubeDeformation(0.0F))
                .m_171514_(82, 29).m_171488_(-4.0F, -10.0F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(10, 47).m_171488_(-6.0F, -6.0F, 5.0F, 12.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(82, 38).m_171488_(-6.0F, -6.0F, -2.0F, 1.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(98, 38).m_171488_(5.0F, -6.0F, -2.0F, 1.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(82, 51).m_171488_(-5.0F, -6.0F, -6.0F, 10.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 8).m_171488_(-7.0F, -6.0F, -3.0F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 15).m_171488_(6.0F, -6.0F, -3.0F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(10, 52).m_171488_(-1.0F, -7.0F, -7.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 43).m_171488_(-1.0F, -9.0F, -8.0F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(36, 47).m_171488_(-2.0F, -10.0F, -10.0F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 46).m_171488_(-6.5F, -4.5F, -1.5F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 47).m_171488_(4.5F, -4.5F, -1.5F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Modern chestplate: fourteen boxes on body and three on each arm, with head, legs and hat
     * empty. The main body box has f3 -2.5 and f6 5, narrower than the 6-deep main boxes in the
     * frontier, worldwars and exotic chestplates.
     */
    public static LayerDefinition modernChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Three 2-by-4-by-1 boxes at f1 -3.5, -1 and 1.5, spaced 2.5 apart, each topped by a
        // 1-by-1-by-1 box at f1 0.5 further in. Each top box ends at f2 5 + 1 = 6, where its lower
        // box starts. The 4-by-3 plate above them ends at 2 + 3 = 5, meeting the top boxes. On the
        // other side, the thin box at f2 -1 ends at 4, where the box below it starts.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -0.5F, -2.5F, 10.0F, 13.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(30, 17).m_171488_(-4.0F, 0.0F, -4.0F, 8.0F, 10.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 17).m_171488_(-4.0F, 0.0F, 2.0F, 8.0F, 10.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 29).m_171488_(-5.5F, 8.0F, -3.0F, 11.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 28).m_171488_(-3.5F, 6.0F, -5.0F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(48, 47).m_171488_(-3.0F, 5.0F, -5.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 33).m_171488_(-1.0F, 6.0F, -5.0F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(48, 49).m_171488_(-0.5F, 5.0F, -5.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 38).m_171488_(1.5F, 6.0F, -5.0F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(48, 51).m_171488_(2.0F, 5.0F, -5.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(106, 50).m_171488_(-2.0F, 2.0F, -5.0F, 4.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 22).m_171488_(1.0F, 4.0F, 4.0F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 22).m_171488_(2.0F, -1.0F, 4.5F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 0).m_171488_(-3.0F, 2.0F, 4.0F, 3.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // Each arm has a main box, a side box and a 0.25-deformed band. The side boxes pair by the
        // mirror rule, -(-4.5 + 1) = 3.5.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(30, 0).m_171488_(-3.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 29).m_171488_(-4.5F, 0.0F, -1.5F, 1.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(52, 39).m_171488_(-3.5F, 8.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(50, 0).m_171488_(-1.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 36).m_171488_(3.5F, 0.0F, -1.5F, 1.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(52, 46).m_171488_(-1.5F, 8.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Modern leggings: three boxes per leg, all mirrored pairs. The side box pairs -(-3.5 + 1) =
     * 2.5, and the left copies are lowered by 0.05 in f2 and f3.
     */
    public static LayerDefinition modernLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // Main box from f2 -0.5 with f5 10, a 5-by-3 plate whose f3 of -3.5 ends at -2.5 where the
        // main box starts, and a side box.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(70, 0).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(82, 47).m_171488_(-2.5F, 4.0F, -3.5F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 39).m_171488_(-3.5F, 1.0F, -1.5F, 1.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(90, 0).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(94, 47).m_171488_(-2.5F, 3.95F, -3.55F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 43).m_171488_(2.5F, 0.95F, -1.55F, 1.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Modern boots: three boxes per leg. Unlike the frontier and worldwars boots, not every box
     * ends at the same f2: the sole ends at 11.5 + 1 = 12.5, while the other two end at 11.5.
     */
    public static LayerDefinition modernBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The first box, with f5 1 and f6 7, starts at f3 -4, one unit past the second box's -3.
        // The 5-by-2 front box starts at f3 -4 too. Left copies lower f2 and f3 by 0.05.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 39).m_171488_(-3.0F, 11.5F, -4.0F, 6.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(34, 29).m_171488_(-3.0F, 7.5F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(116, 50).m_171488_(-2.5F, 9.5F, -4.0F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(26, 39).m_171488_(-3.0F, 11.45F, -4.05F, 6.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(58, 29).m_171488_(-3.0F, 7.45F, -3.05F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(36, 51).m_171488_(-2.5F, 9.45F, -4.05F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Advanced helmet. From this set on, builders keep the PartDefinition returned for a part
     * whenever they add a child named glow under it. Parts without a child are added without
     * keeping the result. Only the advanced, exotic, d7_fire_support and a7_potion_seller builders
     * create glow children, and each of their builders adds at least one.
     */
    public static LayerDefinition advancedHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Six head boxes. The main box is 10-by-9-by-10 from (-5, -9.5, -5). The ridge at f2 -10.5
        // sits on top of it, since -10.5 + 1 = -9.5. The side pieces pair by the mirror rule, -(-6
        // + 1) = 5.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -9.5F, -5.0F, 10.0F, 9.0F, 10.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 54).m_171488_(-5.0F, -6.5F, -6.0F, 10.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(110, 45).m_171488_(-4.0F, -3.5F, -6.0F, 8.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(46, 45).m_171488_(-1.0F, -10.5F, -3.0F, 2.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 0).m_171488_(-6.0F, -7.5F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 8).m_171488_(5.0F, -7.5F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The glow child uses the same pose constant as head and holds two boxes. The single
        // 1-by-1-by-1 box at f1 -7 has no partner at 6, so the glow is one-sided.
        head.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-4.0F, -5.5F, -6.0F, 8.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(74, 55).m_171488_(-7.0F, -5.5F, -1.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Advanced chestplate: four body boxes and four per arm, each of those three parts with a glow
     * child, while head, legs and hat stay empty. Its main body box has f5 12, not 13 as in the
     * frontier, worldwars and exotic chestplates, and a box at f2 11.5 follows below it.
     */
    public static LayerDefinition advancedChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The back box starts at f3 3.0, where the main box ends (-3 + 6), and itself reaches 3 +
        // 3 = 6.0.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171488_(-5.0F, -0.5F, -3.0F, 10.0F, 12.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 45).m_171488_(-4.0F, 11.5F, -2.5F, 8.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 24).m_171488_(-2.0F, 3.0F, -4.0F, 4.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 0).m_171488_(-4.0F, 1.0F, 3.0F, 8.0F, 9.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The two 2-by-3-by-1 glow boxes start at f3 6.0, where the back box ends. They pair by
        // the mirror rule, -(-3 + 2) = 1. The front glow box at f3 -5 reaches -4, where the 4-by-4
        // front plate starts.
        body.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(122, 53).m_171488_(-1.0F, 4.0F, -5.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 49).m_171488_(-3.0F, 6.0F, 6.0F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 51).m_171488_(1.0F, 6.0F, 6.0F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // Four right-arm boxes, each paired by the mirror rule with a left-arm box: -(-3.5 + 5) =
        // -1.5, -(-5.5 + 6) = -0.5, -(-5 + 5) = 0, and -(-4 + 6) = -2.
        PartDefinition right_arm = root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(94, 0).m_171488_(-3.5F, 2.5F, -2.5F, 5.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(92, 12).m_171488_(-5.5F, -3.0F, -3.5F, 6.0F, 4.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 40).m_171488_(-5.0F, 1.0F, -3.0F, 5.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(66, 24).m_171488_(-4.0F, 5.0F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // The first glow box ends at f1 -6.5 + 1 = -5.5, where the shoulder box starts. The
        // second, at f1 -5, ends at -4, where the lower sleeve box starts.
        right_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(78, 51).m_171488_(-6.5F, -2.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(42, 48).m_171488_(-5.0F, 6.0F, -1.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_arm = root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(72, 12).m_171488_(-1.5F, 2.5F, -2.5F, 5.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 18).m_171488_(-0.5F, -3.0F, -3.5F, 6.0F, 4.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 41).m_171488_(0.0F, 1.0F, -3.0F, 5.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(26, 29).m_171488_(-2.0F, 5.0F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // Mirrored glow for the left arm: -(-6.5 + 1) = 5.5 and -(-5 + 1) = 4.
        left_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(84, 51).m_171488_(5.5F, -2.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(90, 51).m_171488_(4.0F, 6.0F, -1.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Advanced leggings: five boxes and one glow child per leg. The thin box sits on the main box
     * (-0.5 + 1 = 0.5). The front plate and the glow box both start at f3 -4 and end at -3, where
     * the main box starts.
     */
    public static LayerDefinition advancedLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The 1-by-7-by-1 side box at f1 -4 ends at -3, the main box's f1. On the left leg it
        // becomes f1 3.0, by the mirror rule -(-4 + 1).
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 30).m_171488_(-3.0F, 0.5F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(90, 45).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 49).m_171488_(-2.5F, 4.0F, -4.0F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 35).m_171488_(-2.5F, 4.5F, -2.5F, 5.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 16).m_171488_(-4.0F, 2.0F, -1.0F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The right-leg glow box (-0.5, 0.5, -4) with f5 3 has its left counterpart at (-0.5,
        // 0.45, -4.05).
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(94, 51).m_171488_(-0.5F, 0.5F, -4.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_leg = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(90, 34).m_171488_(-3.0F, 0.45F, -3.05F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(22, 48).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(110, 49).m_171488_(-2.5F, 3.95F, -4.05F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(70, 35).m_171488_(-2.5F, 4.45F, -2.55F, 5.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(122, 16).m_171488_(3.0F, 1.95F, -1.05F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Left-leg glow, same as the right with the 0.05 shift in f2 and f3.
        left_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(98, 51).m_171488_(-0.5F, 0.45F, -4.05F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Advanced boots: three boxes and two glow boxes per leg. In f3 the pieces chain: the front
     * box ends at -5 + 1 = -4, where the 7-deep main box starts; the main box ends at -4 + 7 = 3,
     * where the back box starts; and the back box ends at 4, where the first glow box starts.
     */
    public static LayerDefinition advancedBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The main box is 6-by-4-by-7 and ends at f2 8.5 + 4 = 12.5. The back box ends at 9.5 + 2
        // = 11.5, one unit short of the others.
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 19).m_171488_(-3.0F, 8.5F, -4.0F, 6.0F, 4.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(42, 53).m_171488_(-2.5F, 10.5F, -5.0F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(54, 53).m_171488_(-1.5F, 9.5F, 3.0F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The side glow box at f1 -4 ends at -3, the main box's f1. Its left copy sits at 3.0 by
        // the mirror rule.
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(62, 55).m_171488_(-1.0F, 10.5F, 4.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(12, 49).m_171488_(-4.0F, 9.5F, -2.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_leg = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(92, 23).m_171488_(-3.0F, 8.45F, -4.05F, 6.0F, 4.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(102, 53).m_171488_(-2.5F, 10.45F, -5.05F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 53).m_171488_(-1.5F, 9.45F, 2.95F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Left glow: (-1, 10.45, 3.95) and (3, 9.45, -2.05), the right glow's values mirrored and
        // shifted by 0.05.
        left_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(68, 55).m_171488_(-1.0F, 10.45F, 3.95F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 51).m_171488_(3.0F, 9.45F, -2.05F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Exotic helmet: five head boxes plus a five-box glow child, all other parts empty. The third
     * box repeats the main box's f1 and f3 with f5 1 and deformation 0.25, so it stands a quarter
     * unit proud of the main box's faces.
     */
    public static LayerDefinition exoticHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Side pieces pair by the mirror rule, -(-7 + 2) = 5. The front plate at f3 -6 ends at -5,
        // where the main box starts.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -9.5F, -5.0F, 10.0F, 9.0F, 10.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 49).m_171488_(-4.0F, -5.5F, -6.0F, 8.0F, 5.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 19).m_171488_(-5.0F, -7.0F, -5.0F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.25F))
                .m_171514_(114, 8).m_171488_(-7.0F, -6.5F, -1.5F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(114, 15).m_171488_(5.0F, -6.5F, -1.5F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The glow boxes above the head end where the main box starts in f2: -13.5 + 4 = -9.5 and
        // -11.5 + 2 = -9.5. Three 2-by-2-by-2 boxes sit around the central 2-by-4-by-2 column, two
        // pairing by the mirror rule (-(-4 + 2) = 2) and one at f3 2.
        head.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(48, 54).m_171488_(-3.0F, -4.5F, -7.0F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 49).m_171488_(-1.0F, -13.5F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(68, 49).m_171488_(-4.0F, -11.5F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(76, 49).m_171488_(2.0F, -11.5F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(84, 49).m_171488_(-1.0F, -11.5F, 2.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Exotic chestplate: five body boxes and three per arm, each of those parts with a glow child.
     * The two 0.25-deformed bands at f2 8.5 and 10.5 share the main box's f1 and f3.
     */
    public static LayerDefinition exoticChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The back plate starts at f3 3, where the main box ends (-3 + 6). The 4-by-4 front plate
        // at f3 -4 reaches -3, the main box's f3.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171488_(-5.0F, -0.5F, -3.0F, 10.0F, 13.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(42, 49).m_171488_(-2.0F, 3.0F, -4.0F, 4.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 42).m_171488_(-5.0F, 10.5F, -3.0F, 10.0F, 1.0F, 6.0F, new CubeDeformation(0.25F))
                .m_171514_(76, 42).m_171488_(-5.0F, 8.5F, -3.0F, 10.0F, 1.0F, 6.0F, new CubeDeformation(0.25F))
                .m_171514_(0, 19).m_171488_(-4.0F, 0.0F, 3.0F, 8.0F, 13.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // One glow box at f3 -5, ending at -4 against the front plate, the same placement as in
        // the advanced chestplate.
        body.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(96, 53).m_171488_(-1.0F, 4.0F, -5.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // Right arm: main box, shoulder and lower cuff. These pair with the left arm by the mirror
        // rule: -(-4.5 + 5) = -0.5 and -(-4 + 6) = -2.
        PartDefinition right_arm = root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(72, 0).m_171488_(-3.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 40).m_171488_(-4.5F, -3.0F, -3.0F, 5.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 30).m_171488_(-4.0F, 6.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // The upper glow box spans f2 -6 to -3, ending where the shoulder box starts. The lower
        // one ends at f1 -5 + 1 = -4, where the cuff starts.
        right_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(52, 49).m_171488_(-3.0F, -6.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(92, 49).m_171488_(-5.0F, 7.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_arm = root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(92, 0).m_171488_(-1.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(22, 40).m_171488_(-0.5F, -3.0F, -3.0F, 5.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(42, 30).m_171488_(-2.0F, 6.0F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // Mirrored glow for the left arm: -(-3 + 2) = 1 and -(-5 + 1) = 4.
        left_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(60, 49).m_171488_(1.0F, -6.0F, -1.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(98, 49).m_171488_(4.0F, 7.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Exotic leggings: two boxes and a two-box glow child per leg. The band at f2 1.5 keeps the
     * main box's f1 and f3 with deformation 0.25, so it stands a quarter unit outside the main
     * box.
     */
    public static LayerDefinition exoticLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(72, 17).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(108, 42).m_171488_(-2.5F, 1.5F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The glow boxes chain out in f3: -4.5 + 1 = -3.5, where the 1-by-7-by-1 strip starts, and
        // -3.5 + 1 = -2.5, where the main box starts.
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(114, 0).m_171488_(-0.5F, 1.5F, -3.5F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(102, 53).m_171488_(-1.0F, 4.0F, -4.5F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_leg = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(92, 17).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(108, 48).m_171488_(-2.5F, 1.45F, -2.55F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Left glow: the same chain shifted by 0.05, -4.55 to -3.55 to -2.55.
        left_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(-0.5F, 1.45F, -3.55F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(42, 54).m_171488_(-1.0F, 3.95F, -4.55F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Exotic boots: three boxes and one glow box per leg. The main box and the back glow box both
     * end at f2 12.5 (8.5 + 4 and 9.5 + 3). The glow starts at f3 3, where the main box ends.
     */
    public static LayerDefinition exoticBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The front box ends at f3 -4 + 1 = -3, the main box's f3. The side box at f1 -4 ends at
        // -3, the main box's f1, and mirrors to 3.0 on the left leg.
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(66, 32).m_171488_(-3.0F, 8.5F, -3.0F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 53).m_171488_(-2.5F, 10.5F, -4.0F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(26, 49).m_171488_(-4.0F, 6.5F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(104, 49).m_171488_(-0.5F, 9.5F, 3.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_leg = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(90, 32).m_171488_(-3.0F, 8.45F, -3.05F, 6.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(84, 53).m_171488_(-2.5F, 10.45F, -4.05F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(34, 49).m_171488_(3.0F, 6.45F, -1.05F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Left glow at (-0.5, 9.45, 2.95), the right glow with the 0.05 shift.
        left_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(68, 53).m_171488_(-0.5F, 9.45F, 2.95F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * D7_fire_support helmet: eleven head boxes plus an eight-box glow child, all other parts
     * empty. The main head box uses deformation -0.25, so it is slightly smaller than the
     * 10-by-10-by-10 its floats give. Several small pieces use -0.3 or -0.2.
     */
    public static LayerDefinition d7_fire_supportHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The 1-by-6-by-1 post at f1 4.5 and f2 -13.5, deformed by -0.3, has no partner on the
        // other side, and neither does the 1-by-2-by-2 block under it. The side boxes pair by the
        // mirror rule, -(-5.5 + 1) = 4.5.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -9.5F, -5.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(-0.25F))
                .m_171514_(92, 47).m_171488_(-5.0F, -6.0F, -5.5F, 10.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(68, 17).m_171488_(-3.0F, -10.0F, -4.0F, 6.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(68, 40).m_171488_(-3.0F, -3.0F, -5.5F, 6.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 30).m_171488_(-5.5F, -4.0F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 36).m_171488_(4.5F, -4.0F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(48, 40).m_171488_(-5.5F, -6.5F, -6.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(92, 39).m_171488_(-4.5F, -6.5F, -7.0F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(8, 42).m_171488_(4.5F, -8.0F, 1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(52, 27).m_171488_(4.5F, -13.5F, 1.5F, 1.0F, 6.0F, 1.0F, new CubeDeformation(-0.3F))
                .m_171514_(92, 44).m_171488_(-2.0F, -2.5F, 4.4F, 4.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F))
                , PartPose.f_171404_);
        // Glow pairs follow the mirror rule: -(-5 + 1) = 4 and -(-5.75 + 1) = 4.75. The
        // 1-by-1-by-1 box at (4.5, -13.75, 1.5) shares f1 and f3 with the post and starts 0.25
        // lower in f2. It has deformation -0.25, against the post's -0.3.
        head.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(108, 43).m_171488_(-4.0F, -5.0F, -5.25F, 8.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(32, 40).m_171488_(-5.0F, -5.0F, -5.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 40).m_171488_(4.0F, -5.0F, -5.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(66, 47).m_171488_(-5.75F, -3.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(70, 47).m_171488_(4.75F, -3.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(60, 45).m_171488_(-4.0F, -6.0F, -7.5F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(74, 47).m_171488_(4.5F, -13.75F, 1.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.25F))
                .m_171514_(120, 46).m_171488_(-1.0F, -8.0F, 4.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * D7_fire_support chestplate: thirteen body boxes and five per arm, each of those parts with a
     * glow child. The main body and arm boxes use deformation -0.1, and the bands at the top and
     * bottom of the arms use 0.15.
     */
    public static LayerDefinition d7_fire_supportChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The body mixes deformations of -0.1, 0, 0.2 and -0.3. The 7-by-1-by-5 box at f2 -1 ends
        // at -0.5 + 0.5 = 0, overlapping the main box, which starts at -0.5. The front pieces are
        // not mirrored: f1 values 1.5 and -3.5 have no partners under the mirror rule.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171488_(-4.5F, -0.5F, -2.5F, 9.0F, 13.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(60, 34).m_171488_(-3.5F, -1.0F, -2.5F, 7.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(32, 34).m_171488_(-4.5F, 11.0F, -2.5F, 9.0F, 1.0F, 5.0F, new CubeDeformation(0.2F))
                .m_171514_(114, 46).m_171488_(-1.0F, 11.0F, -3.2F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(60, 26).m_171488_(-4.0F, 1.0F, -3.4F, 8.0F, 7.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 40).m_171488_(1.5F, 2.5F, -4.4F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(6, 46).m_171488_(1.75F, 0.8F, -4.15F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F))
                .m_171514_(102, 39).m_171488_(-3.5F, 2.5F, -4.4F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 42).m_171488_(-1.5F, 8.0F, -3.4F, 3.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(14, 42).m_171488_(-4.0F, 9.5F, -3.7F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(80, 45).m_171488_(1.5F, 10.5F, -3.7F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(10, 46).m_171488_(1.5F, 8.75F, -3.45F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F))
                .m_171514_(14, 46).m_171488_(2.5F, 8.75F, -3.45F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F))
                , PartPose.f_171404_);
        // Four glow boxes, each with its own deformation from 0 to -0.4. The one at f3 1.9 with
        // -0.4 lies within the main box's f3 range of -2.5 to 2.5.
        body.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(102, 44).m_171488_(-1.0F, 5.5F, 1.9F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.4F))
                .m_171514_(18, 48).m_171488_(1.5F, 2.5F, -4.9F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F))
                .m_171514_(52, 45).m_171488_(-1.5F, 8.5F, -3.9F, 3.0F, 2.0F, 1.0F, new CubeDeformation(-0.25F))
                .m_171514_(22, 48).m_171488_(-3.5F, 10.5F, -4.2F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The side box at f1 -4.4 mirrors to 3.4 on the left arm, since -(-4.4 + 1) = 3.4. The
        // lowest side box (f1 -4.4, f2 5.5, sizes 1-by-3-by-4) differs from the left arm's (3.4,
        // 6.5, 2-by-2-by-4), so the arms are not full mirrors.
        PartDefinition right_arm = root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171488_(-3.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(96, 17).m_171488_(-4.4F, 0.5F, -2.5F, 1.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 29).m_171488_(-3.5F, -2.5F, -2.5F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(88, 26).m_171488_(-3.5F, 8.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(108, 30).m_171488_(-4.4F, 5.5F, -2.0F, 1.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // The glow box sits 0.5 further out in f1 than the lower side box (-4.9 against -4.4) and
        // 0.5 inside it in f2 and f3 (6.0 and -1.5 against 5.5 and -2.0), with a size of 2-by-3
        // against 3-by-4.
        right_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(56, 40).m_171488_(-4.9F, 6.0F, -1.5F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.25F))
                , PartPose.f_171404_);
        PartDefinition left_arm = root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(88, 0).m_171488_(-1.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(20, 20).m_171488_(3.4F, 0.5F, -2.5F, 1.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(16, 29).m_171488_(0.5F, -2.5F, -2.5F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(32, 27).m_171488_(-1.5F, 8.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(20, 36).m_171488_(3.4F, 6.5F, -3.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The left glow is a single 1-by-1-by-1 box at (3.9, 7, -3.5) with no right-arm
        // counterpart of that shape.
        left_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(26, 48).m_171488_(3.9F, 7.0F, -3.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * D7_fire_support leggings: three boxes per leg, with a glow child only on the right leg. The
     * left leg's result is therefore not kept.
     */
    public static LayerDefinition d7_fire_supportLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The main box uses deformation -0.1. The front plate's f1 of -1.6 mirrors to -1.4 on the
        // left (-(-1.6 + 3)). The side box (-3.4, 1, -2) with sizes 1-by-4-by-4 differs from the
        // left side box (2.4, 2, -1.5) with sizes 1-by-3-by-3.
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(108, 0).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(20, 45).m_171488_(-1.6F, 4.5F, -3.4F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(78, 26).m_171488_(-3.4F, 1.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The glow box is 0.5 further out in f1 than the side box (-3.9 against -3.4) and inset by
        // 0.5 in f2 and f3 with a size of 3 against 4. Its deformation of -0.25 shrinks it
        // further.
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(108, 37).m_171488_(-3.9F, 1.5F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(-0.25F))
                , PartPose.f_171404_);
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(108, 15).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 10.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(28, 45).m_171488_(-1.4F, 4.45F, -3.45F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(84, 39).m_171488_(2.4F, 2.0F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * D7_fire_support boots: four boxes and one glow box per leg. The main box uses deformation
     * 0.15. The 0.25-deformed 5-by-1-by-5 band starts at f2 8.0, half a unit above the main box's
     * 8.5, and shares its f1 and f3.
     */
    public static LayerDefinition d7_fire_supportBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The front box ends at f3 -3.5 + 1 = -2.5, where the main box starts, and the back box
        // starts at 2.5, where it ends.
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(40, 18).m_171488_(-2.5F, 8.5F, -2.5F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(20, 42).m_171488_(-2.5F, 10.5F, -3.5F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(88, 33).m_171488_(-2.5F, 8.0F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                .m_171514_(36, 45).m_171488_(-1.5F, 10.5F, 2.5F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The glow box at f1 -3.1 mirrors to 2.1 on the left leg, since -(-3.1 + 1) = 2.1. Its
        // deformation of -0.2 shrinks it on every side.
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(86, 45).m_171488_(-3.1F, 10.5F, 0.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        PartDefinition left_leg = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-2.5F, 8.45F, -2.55F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(68, 44).m_171488_(-2.5F, 10.45F, -3.55F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 36).m_171488_(-2.5F, 7.95F, -2.55F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                .m_171514_(44, 45).m_171488_(-1.5F, 10.45F, 2.45F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Left glow at (2.1, 10.45, -0.05), mirrored in f1 and shifted by 0.05 in f2 and f3.
        left_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(0, 46).m_171488_(2.1F, 10.45F, -0.05F, 1.0F, 1.0F, 2.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * A7_potion_seller helmet: nine head boxes plus a six-box glow child, all other parts empty.
     * As in the d7_fire_support helmet, the main box is 10-by-10-by-10 with deformation -0.25, and
     * the back piece at (-2, -2.5, 4.4) with -0.3 appears in both.
     */
    public static LayerDefinition a7_potion_sellerHelmet() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The two 2-by-2-by-2 boxes pair by the mirror rule, -(-4 + 2) = 2. The side boxes at 4.5
        // and -5.25 do not exactly mirror, since -(4.5 + 1) = -5.5.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.0F, -9.5F, -5.0F, 10.0F, 10.0F, 10.0F, new CubeDeformation(-0.25F))
                .m_171514_(68, 17).m_171488_(-5.0F, -7.0F, -5.0F, 10.0F, 1.0F, 10.0F, new CubeDeformation(-0.15F))
                .m_171514_(84, 41).m_171488_(-4.0F, -6.0F, -5.25F, 8.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 41).m_171488_(-2.0F, -3.0F, -6.25F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(10, 42).m_171488_(-4.0F, -2.0F, -7.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(18, 42).m_171488_(2.0F, -2.0F, -7.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 30).m_171488_(4.5F, -4.5F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(100, 35).m_171488_(-5.25F, -4.5F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(96, 45).m_171488_(-2.0F, -2.5F, 4.4F, 4.0F, 2.0F, 1.0F, new CubeDeformation(-0.3F))
                , PartPose.f_171404_);
        // Glow pairs follow the mirror rule: -(-3.75 + 2) = 1.75 and -(-3.5 + 1) = 2.5. The single
        // box at f1 4.75 has no partner at -5.75, so the side glow is one-sided.
        head.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(30, 46).m_171488_(-3.75F, -5.5F, -5.75F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(36, 46).m_171488_(1.75F, -5.5F, -5.75F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 46).m_171488_(-3.5F, -1.5F, -7.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(76, 46).m_171488_(2.5F, -1.5F, -7.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(80, 46).m_171488_(4.75F, -4.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(66, 46).m_171488_(-1.0F, -8.25F, 4.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * A7_potion_seller chestplate: sixteen body boxes, six on the right arm and five on the left,
     * with glow on body and both arms. The first four body boxes and the main arm boxes repeat the
     * d7_fire_support chestplate's floats and deformations, so a change meant for both must be
     * made in each.
     */
    public static LayerDefinition a7_potion_sellerChestplate() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Five 1-by-1-by-1 caps at f2 1.7 with f1 -3.75, -2.25, -0.75, 0.75, 2.25, spaced 1.5.
        // With deformation -0.2, each cap spans 1.9 to 2.5 in f2, ending exactly where the glow
        // columns at f2 2.5 begin.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(40, 0).m_171488_(-4.5F, -0.5F, -2.5F, 9.0F, 13.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(0, 36).m_171488_(-3.5F, -1.0F, -2.5F, 7.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(72, 35).m_171488_(-4.5F, 11.0F, -2.5F, 9.0F, 1.0F, 5.0F, new CubeDeformation(0.2F))
                .m_171514_(60, 46).m_171488_(-1.0F, 11.0F, -3.2F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(20, 20).m_171488_(-4.0F, 1.5F, -3.4F, 8.0F, 8.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 42).m_171488_(-2.0F, 6.0F, -4.4F, 4.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(106, 46).m_171488_(-2.75F, 7.0F, -4.15F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(42, 48).m_171488_(1.75F, 7.0F, -4.15F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(42, 46).m_171488_(-4.0F, 4.0F, -4.6F, 8.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(46, 48).m_171488_(-3.75F, 1.7F, -4.4F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(50, 48).m_171488_(-2.25F, 1.7F, -4.4F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(54, 48).m_171488_(-0.75F, 1.7F, -4.4F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(58, 48).m_171488_(0.75F, 1.7F, -4.4F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(62, 48).m_171488_(2.25F, 1.7F, -4.4F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(70, 48).m_171488_(-3.5F, 8.7F, -4.2F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                .m_171514_(78, 48).m_171488_(2.5F, 8.7F, -4.2F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        // The five 1-by-3-by-1 glow columns reuse the caps' f1 values at f2 2.5. Two 2-by-2-by-2
        // boxes at f1 -4 and 2 pair by the mirror rule, -(-4 + 2) = 2, each with a small box above
        // at f2 9.5.
        body.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(24, 46).m_171488_(-1.0F, 5.5F, 1.9F, 2.0F, 2.0F, 1.0F, new CubeDeformation(-0.4F))
                .m_171514_(16, 46).m_171488_(-1.5F, 6.5F, -4.9F, 3.0F, 2.0F, 1.0F, new CubeDeformation(-0.25F))
                .m_171514_(102, 41).m_171488_(-3.75F, 2.5F, -4.4F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(42, 42).m_171488_(-2.25F, 2.5F, -4.4F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(46, 42).m_171488_(-0.75F, 2.5F, -4.4F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 42).m_171488_(0.75F, 2.5F, -4.4F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(54, 42).m_171488_(2.25F, 2.5F, -4.4F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(26, 42).m_171488_(-4.0F, 10.5F, -4.7F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(66, 48).m_171488_(-3.5F, 9.5F, -4.2F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(34, 42).m_171488_(2.0F, 10.5F, -4.7F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(74, 48).m_171488_(2.5F, 9.5F, -4.2F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        // The right arm carries an extra 1-by-1-by-1 box at f2 8.7 with deformation -0.3 that the
        // left arm lacks. Its lower side box is 1-by-4-by-4 from f2 5.0, while the left's is
        // 1-by-3-by-4 from 5.5.
        PartDefinition right_arm = root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171488_(-3.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(38, 27).m_171488_(-4.4F, 0.5F, -2.5F, 1.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(92, 28).m_171488_(-3.5F, -2.5F, -2.5F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(72, 28).m_171488_(-3.5F, 8.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(62, 28).m_171488_(-4.4F, 5.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .m_171514_(82, 48).m_171488_(-4.4F, 8.7F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.3F))
                , PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // The right glow is a 1-by-3-by-1 strip at f1 -4.9, half a unit further out than the side
        // box at -4.4.
        right_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(58, 42).m_171488_(-4.9F, 5.5F, -1.0F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.f_171404_);
        PartDefinition left_arm = root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(88, 0).m_171488_(-1.5F, -2.5F, -2.5F, 5.0F, 12.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(50, 27).m_171488_(3.4F, 0.5F, -2.5F, 1.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(20, 29).m_171488_(0.5F, -2.5F, -2.5F, 3.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(0, 29).m_171488_(-1.5F, 8.5F, -2.5F, 5.0F, 2.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(108, 30).m_171488_(3.4F, 5.5F, -2.0F, 1.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The left glow box is 1-by-2-by-3 at (3.9, 6, -1.5) with deformation -0.25. It sits half
        // a unit out from the left side box at 3.4 and half a unit inside it in f2 and f3.
        left_arm.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(108, 37).m_171488_(3.9F, 6.0F, -1.5F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.25F))
                , PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * A7_potion_seller leggings: three boxes per leg, with glow only on the right. The main and
     * front boxes match the d7_fire_support leggings on both legs, as does the left side box. Only
     * the right side box and the glow differ.
     */
    public static LayerDefinition a7_potion_sellerLeggings() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // The right side box spans f3 -1.5 to 1.5 (-1.5 + 3), and the three glow strips below
        // together cover that same span.
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(108, 0).m_171488_(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(110, 45).m_171488_(-1.6F, 4.5F, -3.4F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(64, 36).m_171488_(-3.4F, 2.5F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // Three 1-by-3-by-1 glow strips at f3 -1.5, -0.5 and 0.5, each ending where the next
        // starts (-1.5 + 1 = -0.5, -0.5 + 1 = 0.5). All share f1 -3.4 with the side box and use
        // deformation -0.1.
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(62, 42).m_171488_(-3.4F, 1.0F, -1.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.1F))
                .m_171514_(66, 42).m_171488_(-3.4F, 1.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.1F))
                .m_171514_(106, 42).m_171488_(-3.4F, 1.0F, 0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(-0.1F))
                , PartPose.f_171404_);
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(108, 15).m_171488_(-2.5F, -0.55F, -2.55F, 5.0F, 10.0F, 5.0F, new CubeDeformation(-0.1F))
                .m_171514_(118, 45).m_171488_(-1.4F, 4.45F, -3.45F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(118, 36).m_171488_(2.4F, 2.0F, -1.5F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * A7_potion_seller boots: four boxes and one glow box per leg. The non-glow boxes repeat the
     * d7_fire_support boots' floats and deformations exactly, so only the integer pairs and the
     * glow differ.
     */
    public static LayerDefinition a7_potion_sellerBoots() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        PartDefinition right_leg = root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(40, 18).m_171488_(-2.5F, 8.5F, -2.5F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(110, 42).m_171488_(-2.5F, 10.5F, -3.5F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(24, 36).m_171488_(-2.5F, 8.0F, -2.5F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                .m_171514_(0, 46).m_171488_(-1.5F, 10.5F, 2.5F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // A 1-by-1-by-1 glow box at f3 3.0 with deformation -0.2, on the far side of the back box
        // that starts at 2.5.
        right_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(86, 48).m_171488_(-0.5F, 10.5F, 3.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        PartDefinition left_leg = root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-2.5F, 8.45F, -2.55F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.15F))
                .m_171514_(84, 45).m_171488_(-2.5F, 10.45F, -3.55F, 5.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 36).m_171488_(-2.5F, 7.95F, -2.55F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.25F))
                .m_171514_(8, 46).m_171488_(-1.5F, 10.45F, 2.45F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                , PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Left glow at (-0.5, 10.45, 2.95), the right glow with the 0.05 shift in f2 and f3.
        left_leg.m_171599_("glow", CubeListBuilder.m_171558_().m_171514_(90, 48).m_171488_(-0.5F, 10.45F, 2.95F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.2F))
                , PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * All members are static, and the private constructor keeps the class from being instantiated.
     */
    private ArmorSetLayers() {}
}
