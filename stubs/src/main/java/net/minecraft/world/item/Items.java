// Stand-in for Minecraft's Items: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vanilla items the mod names, as plain Item objects with their ids. Their ids are held
 * here ({@link #byId}, {@link #idOf}); the mod's own items are looked up in ForgeRegistries.ITEMS.
 */
public final class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();
    private static final Map<Item, String> IDS = new HashMap<>();

    private Items() {}

    public static final Item f_41852_ = vanilla("air", new Item(new Item.Properties()));
    public static final Item f_41904_ = vanilla("glass", new Item(new Item.Properties()));
    public static final Item f_41905_ = vanilla("tinted_glass", new Item(new Item.Properties()));
    /**
     * Block items such as this are plain Items here, not BlockItem as in the game, so they place
     * no block.
     */
    public static final Item f_42009_ = vanilla("chest", new Item(new Item.Properties()));
    public static final Item f_42155_ = vanilla("hopper", new Item(new Item.Properties()));
    public static final Item f_42399_ = vanilla("bowl", new Item(new Item.Properties()));
    public static final Item f_42411_ = vanilla("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /**
     * This is a plain Item, unlike the game's ArrowItem.
     */
    public static final Item f_42412_ = vanilla("arrow", new Item(new Item.Properties()));
    public static final Item f_42415_ = vanilla("diamond", new Item(new Item.Properties()));
    public static final Item f_42468_ = vanilla("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42469_ = vanilla("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42470_ = vanilla("iron_leggings", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42471_ = vanilla("iron_boots", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42516_ = vanilla("paper", new Item(new Item.Properties()));
    public static final Item f_42517_ = vanilla("book", new Item(new Item.Properties()));
    public static final Item f_42543_ = vanilla("brewing_stand", new Item(new Item.Properties()));
    public static final Item f_42573_ = vanilla("filled_map", new MapItem(new Item.Properties()));
    public static final Item f_42589_ = vanilla("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42590_ = vanilla("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42593_ = vanilla("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_42616_ = vanilla("emerald", new Item(new Item.Properties()));
    public static final Item f_42656_ = vanilla("name_tag", new Item(new Item.Properties()));
    /**
     * This is a plain Item, so instanceof EnchantedBookItem checks fail, unlike in the game.
     */
    public static final Item f_42690_ = vanilla("enchanted_book", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42717_ = vanilla("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    public static final Item f_42736_ = vanilla("splash_potion", new ThrowablePotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = vanilla("lingering_potion", new ThrowablePotionItem(new Item.Properties().m_41487_(1)));
    /**
     * This is a plain Item, so instanceof ShieldItem checks fail, unlike in the game.
     */
    public static final Item f_42740_ = vanilla("shield", new Item(new Item.Properties().m_41503_(336)));

    /** Mapped names used by some files. */
    public static final Item AIR = f_41852_;
    public static final Item BOW = f_42411_;
    public static final Item CROSSBOW = f_42717_;
    public static final Item IRON_HELMET = f_42468_;
    public static final Item IRON_CHESTPLATE = f_42469_;

    /** Vanilla items the mod names only by their ids ("minecraft:iron_ingot" in its prices). */
    static {
        vanilla("iron_ingot", new Item(new Item.Properties()));
        vanilla("gold_ingot", new Item(new Item.Properties()));
        vanilla("redstone", new Item(new Item.Properties()));
        vanilla("string", new Item(new Item.Properties()));
        // The heart's pillars are lit with it (the mod checks for its class).
        vanilla("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64)));
    }

    /** Vanilla foods a player carries (the MRE station and the kitchen read any food by its properties). */
    static {
        vanilla("bread", new Item(new Item.Properties().m_41489_(food(5, 0.6f))));
        vanilla("apple", new Item(new Item.Properties().m_41489_(food(4, 0.3f))));
        vanilla("carrot", new Item(new Item.Properties().m_41489_(food(3, 0.6f))));
        vanilla("baked_potato", new Item(new Item.Properties().m_41489_(food(5, 0.6f))));
        vanilla("cooked_beef", new Item(new Item.Properties().m_41489_(food(8, 0.8f))));
        vanilla("cooked_chicken", new Item(new Item.Properties().m_41489_(food(6, 0.6f))));
        vanilla("mushroom_stew", new BowlFoodItem(new Item.Properties().m_41487_(1).m_41489_(food(6, 0.6f))));
    }

    /** Route goods the game stacks to 1: the turtle helmet and the fish buckets. */
    static {
        // These are plain Items, so the turtle helmet is no armor and the buckets place nothing,
        // unlike the game.
        for (String id : "turtle_helmet tropical_fish_bucket pufferfish_bucket".split(" "))
            vanilla(id, new Item(new Item.Properties().m_41487_(1)));
    }

    /** The goods the routes haul, named by id in the mod's loot lists (RouteRules); those above stay as they are. */
    static {
        for (String id : (
                "andesite apple arrow beef beetroot blackstone blaze_powder blaze_rod blue_ice bone "
                + "brown_mushroom cactus calcite carrot charcoal chicken clay coal cocoa_beans cod "
                + "dragon_breath dried_kelp dripstone_block emerald ender_pearl fermented_spider_eye fern "
                + "flint ghast_tear glistering_melon_slice glow_berries glowstone glowstone_dust gold_nugget "
                + "golden_carrot gunpowder iron_ingot kelp leather lily_pad magma_cream melon_slice "
                + "moss_block mutton nautilus_shell nether_wart packed_ice phantom_membrane podzol "
                + "pointed_dripstone porkchop potato prismarine_crystals prismarine_shard pufferfish "
                + "pufferfish_bucket pumpkin rabbit rabbit_foot rabbit_hide red_mushroom red_sand "
                + "red_sandstone redstone rooted_dirt rotten_flesh salmon sand sea_pickle shulker_shell "
                + "slime_ball small_dripleaf spider_eye string sugar sugar_cane sweet_berries tropical_fish "
                + "tropical_fish_bucket turtle_helmet vine wheat wither_skeleton_skull").split(" ")) {
            // Goods that are edible in the game, such as beef or melon_slice, get no food
            // properties here.
            if (!BY_ID.containsKey("minecraft:" + id)) vanilla(id, new Item(new Item.Properties()));
        }
    }

    /** The trader's goods RouteRules builds by name: flowers, seeds, saplings, dyes and coral blocks. */
    static {
        for (String id : ("dandelion poppy blue_orchid allium azure_bluet red_tulip orange_tulip white_tulip pink_tulip "
                + "oxeye_daisy cornflower lily_of_the_valley wheat_seeds beetroot_seeds pumpkin_seeds melon_seeds "
                + "acacia_sapling birch_sapling dark_oak_sapling jungle_sapling oak_sapling spruce_sapling cherry_sapling "
                + "mangrove_propagule").split(" ")) {
            vanilla(id, new Item(new Item.Properties()));
        }
        for (String color : ("white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue "
                + "brown green red black").split(" ")) {
            vanilla(color + "_dye", new Item(new Item.Properties()));
        }
        for (String coral : "tube brain bubble fire horn".split(" ")) vanilla(coral + "_coral_block", new Item(new Item.Properties()));
    }

    /** The Age 5 materials the armor bills name by id (Economy's armor set, the rare part of balance.json). */
    static {
        vanilla("netherite_ingot", new Item(new Item.Properties()));
        vanilla("netherite_scrap", new Item(new Item.Properties()));
    }

    /** A plank, for the display racks' planks tag. */
    static {
        vanilla("oak_planks", new Item(new Item.Properties()), net.minecraft.tags.ItemTags.f_13168_);
    }

    private static net.minecraft.world.food.FoodProperties food(int nutrition, float saturationModifier) {
        return new net.minecraft.world.food.FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturationModifier).m_38767_();
    }

    /**
     * Holds the item under its id here and in the item registry, as the game registers its items,
     * with its registry entry bound to the given vanilla tags.
     */
    @SafeVarargs
    private static Item vanilla(String path, Item item, net.minecraft.tags.TagKey<Item>... tags) {
        String id = "minecraft:" + path;
        BY_ID.put(id, item);
        IDS.put(item, id);
        ((net.minecraft.core.MappedRegistry<Item>) net.minecraft.core.registries.BuiltInRegistries.f_257033_).register(
                net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256913_,
                        new net.minecraft.resources.ResourceLocation(id)), item).bindTags(java.util.List.of(tags));
        return item;
    }

    /** The vanilla items held here, by id ("minecraft:paper"). */
    public static Map<String, Item> vanilla() {
        return java.util.Collections.unmodifiableMap(BY_ID);
    }

    /**
     * The item of an id: a vanilla item held here, else the one registered in the item registry;
     * null if neither knows it (the registry itself gives air). A missing namespace means "minecraft".
     */
    public static Item byId(String id) {
        if (id == null || id.isEmpty()) return null;
        String full = id.indexOf(':') < 0 ? "minecraft:" + id : id;
        Item item = BY_ID.get(full);
        if (item != null) return item;
        return net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_6612_(new net.minecraft.resources.ResourceLocation(full)).orElse(null);
    }

    /** The id of an item: vanilla ones from here, others from ForgeRegistries.ITEMS ("minecraft:air" if unknown). */
    public static String idOf(Item item) {
        String id = IDS.get(item);
        if (id != null) return id;
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        return key == null ? "minecraft:air" : key.toString();
    }
}
