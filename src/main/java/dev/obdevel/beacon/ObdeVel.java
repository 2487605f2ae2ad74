package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's start: Forge constructs it. It holds every registry entry the other classes name as
 * {@code ObdeVel.X}, the few helpers they share, and in its constructor starts what nothing else
 * starts: the registers, the subsystems, the configs, the network, the event holders, the ticks
 * and the commands.
 */
@Mod("eternal_defense")
public final class ObdeVel {
    /** The mod id and the namespace of every entry below. */
    static final String ID = "eternal_defense";
    /** The namespace of the display racks, kept apart from the mod's own. */
    static final String DISPLAYS = "eternal_defense_displays";

    /**
     * Each register only collects entries until the constructor attaches it to the mod bus. The
     * fields below hold the entries and resolve once registration has run.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ID);
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, ID);
    /**
     * The racks have their own block and item registers, because a register serves one namespace
     * and the racks live under DISPLAYS, not ID.
     */
    private static final DeferredRegister<Block> DISPLAY_BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, DISPLAYS);
    private static final DeferredRegister<Item> DISPLAY_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, DISPLAYS);

    /** Registers a block entity type made by {@code factory} for the given blocks. */
    private static <T extends BlockEntity> RegistryObject<BlockEntityType<T>> blockEntity(String id,
            BlockEntityType.BlockEntitySupplier<T> factory, Collection<? extends Supplier<? extends Block>> blocks) {
        // The blocks are read only inside the supplier, once blocks are registered. Reading them
        // while the static fields are built would fail, because the entries are still empty then.
        return BLOCK_ENTITIES.register(id, () -> BlockEntityType.Builder.<T>m_155273_(factory,
                blocks.stream().map(Supplier::get).toArray(Block[]::new)).m_58966_(null));
    }

    // ---- the base ------------------------------------------------------------

    /** The defense beacon: the base's heart, four levels, removed only by the Recovery Shovel. */
    static final RegistryObject<Block> BEACON = BLOCKS.register("beacon", BeaconBlock::new);
    /** The placeable beacon, which asks the player to confirm first. */
    static final RegistryObject<Item> BEACON_ITEM =
            ITEMS.register("beacon", () -> new BeaconItems.Placement(BEACON.get()));
    /** The satellite beacon, a two-high station beside the beacon. */
    static final RegistryObject<Block> SATELLITE_BEACON = BLOCKS.register("satellite_beacon", () -> new Station(false));
    /** The command table. */
    static final RegistryObject<Block> COMMAND_TABLE = BLOCKS.register("command_table", () -> new Station(false));
    /** The Recovery Shovel. */
    static final RegistryObject<Item> CONTROLLER = ITEMS.register("controller", BeaconItems.Controller::new);
    /** The Guide, which opens the how-to screen. */
    static final RegistryObject<Item> GUIDE = ITEMS.register("guide", BeaconItems.Guide::new);
    /** The cells a multi-block structure fills around its root. */
    static final RegistryObject<Block> STRUCTURE_PART = BLOCKS.register("structure_part", DefenseStructures.Part::new);
    /** The structure part's block entity. */
    static final RegistryObject<BlockEntityType<DefenseStructures.PartEntity>> STRUCTURE_PART_ENTITY =
            blockEntity("structure_part", DefenseStructures.PartEntity::new, List.of(STRUCTURE_PART));
    /** The support platform, Mk I to IV. */
    static final RegistryObject<Block> SUPPORT_PLATFORM =
            BLOCKS.register("support_platform", SupportPlatform.PlatformBlock::new);
    /** The support cannon that fire-support calls shoot from. */
    static final RegistryObject<Block> SUPPORT_CANNON = BLOCKS.register("support_cannon", SupportCannon.CannonBlock::new);
    /** The support cannon's block entity. */
    static final RegistryObject<BlockEntityType<SupportCannon.CannonEntity>> SUPPORT_CANNON_ENTITY =
            blockEntity("support_cannon", SupportCannon.CannonEntity::new, List.of(SUPPORT_CANNON));
    /** The enchanting platform. */
    static final RegistryObject<Block> ENCHANTING_TABLE = BLOCKS.register("tactical_enchanting_table",
            TacticalEnchanting.TableBlock::new);
    /** The enchanting platform's menu. */
    static final RegistryObject<MenuType<TacticalEnchanting.EnchantMenu>> ENCHANT_MENU =
            MENUS.register("tactical_enchanting_table",
                () -> IForgeMenuType.create(TacticalEnchanting.EnchantMenu::client));
    /** The weapon platform station, where guns, ammo and attachments are made (TaCZ's interact key uses it). */
    static final RegistryObject<Block> WEAPON_PLATFORM = BLOCKS.register("weapon_platform",
            () -> new WeaponPlatform.Station(BlockBehaviour.Properties.m_284310_().m_60913_(5f, 6f)
                    .m_60955_().m_60918_(SoundType.f_56743_)));
    /** The weapon platform's menu. */
    static final RegistryObject<MenuType<PlatformMenu>> WEAPON_PLATFORM_MENU = MENUS.register("weapon_platform",
            () -> IForgeMenuType.create(PlatformMenu::client));
    /** The Warlord's Seal that every tactical enchantment costs. */
    static final RegistryObject<Item> WARLORD_SEAL = ITEMS.register("warlord_seal", TacticalEnchanting.SealItem::new);

    // ---- currencies and materials --------------------------------------------

    /** Ardent energy, the currency of camps, drones and enchantments. */
    static final RegistryObject<Item> ARDENT_ENERGY = ITEMS.register("ardent_energy",
            () -> new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** The universal ammo coin that the depot takes. */
    static final RegistryObject<Item> AMMO_COIN =
            ITEMS.register("universal_ammo_coin", () -> new Item(new Item.Properties()));
    /** Reinforced plating, the armour material. */
    static final RegistryObject<Item> PLATING =
            ITEMS.register("reinforced_plating", () -> new Item(new Item.Properties()));
    /**
     * The gun parts: the receivers the gun table's recipes ask for by Age ({@link RecipeRules}),
     * the brass one among the factory's milestones ({@link FactoryTiers#MILESTONES}), and the
     * ammunition parts and alloy the recipes put in.
     */
    static final List<RegistryObject<Item>> PARTS = List.of("brass_receiver", "pressed_receiver", "hardened_receiver",
            "exotic_receiver", "cartridge_case", "propellant", "hardened_alloy").stream()
            .map(id -> ITEMS.register(id, () -> new Item(new Item.Properties()))).toList();
    /** The loadout coin that holds a printed kit. */
    static final RegistryObject<Item> LOADOUT_COIN = ITEMS.register("loadout_coin", LoadoutCoin::new);

    // ---- the defense depot, walls and traps ----------------------------------

    /** The defense depot, where coins buy turrets, ammunition and walls. */
    static final RegistryObject<Block> DEFENSE_DEPOT = BLOCKS.register("defense_depot", DefenseDepot.DepotBlock::new);
    /** The sandbag wall, which soaks ranged hits. */
    static final RegistryObject<Block> SANDBAG = BLOCKS.register("sandbag",
            () -> new DefenseWalls.Wall("sandbag", 2f, SoundType.f_56745_));
    /** The barricade wall, which soaks melee hits. */
    static final RegistryObject<Block> BARRICADE = BLOCKS.register("barricade",
            () -> new DefenseWalls.Wall("barricade", 2f, SoundType.f_56736_));
    /** Barbed wire. */
    static final RegistryObject<Block> BARBED_WIRE = BLOCKS.register("barbed_wire", DefenseWalls.BarbedWire::new);
    /** The punji trap. */
    static final RegistryObject<Block> PUNJI_TRAP = BLOCKS.register("punji_trap", PunjiTrap.TrapBlock::new);
    /** The punji trap's block entity. */
    static final RegistryObject<BlockEntityType<PunjiTrap.TrapEntity>> PUNJI_ENTITY =
            blockEntity("punji_trap", PunjiTrap.TrapEntity::new, List.of(PUNJI_TRAP));

    // ---- power ---------------------------------------------------------------

    /** The power pole. */
    static final RegistryObject<Block> POWER_POLE = BLOCKS.register("power_pole", PowerPoles.PoleBlock::new);
    /** The power pole's block entity. */
    static final RegistryObject<BlockEntityType<PowerPoles.PoleEntity>> POLE_ENTITY =
            blockEntity("power_pole", PowerPoles.PoleEntity::new, List.of(POWER_POLE));
    /** The electric wire that links poles. */
    static final RegistryObject<Item> ELECTRIC_WIRE = ITEMS.register("electric_wire", PowerPoles.WireItem::new);
    /** The shock box, which charges barbed wire. */
    static final RegistryObject<Block> SHOCK_BOX = BLOCKS.register("shock_box", ShockBoxes.BoxBlock::new);
    /** The shock box's block entity. */
    static final RegistryObject<BlockEntityType<ShockBoxes.BoxEntity>> SHOCK_BOX_ENTITY =
            blockEntity("shock_box", ShockBoxes.BoxEntity::new, List.of(SHOCK_BOX));
    /** The spotlight. */
    static final RegistryObject<Block> SPOTLIGHT = BLOCKS.register("spotlight", Spotlight.LightBlock::new);
    /** The spotlight's block entity. */
    static final RegistryObject<BlockEntityType<Spotlight.LightEntity>> SPOTLIGHT_ENTITY =
            blockEntity("spotlight", Spotlight.LightEntity::new, List.of(SPOTLIGHT));
    /** The light block a spotlight's beam leaves where it lands. */
    static final RegistryObject<Block> SPOTLIGHT_GLOW = BLOCKS.register("spotlight_glow", Spotlight.Glow::new);

    // ---- turrets -------------------------------------------------------------

    /** Every turret block by its id ({@link Turrets#id}), one per line and mark. */
    static final Map<String, RegistryObject<Block>> TURRETS = turrets();
    /** The turrets' shared block entity. */
    static final RegistryObject<BlockEntityType<Turrets.TurretEntity>> TURRET_ENTITY =
            blockEntity("turret", Turrets.TurretEntity::new, TURRETS.values());
    /** Machine-gun turret ammunition. */
    static final RegistryObject<Item> MG_AMMO =
            ITEMS.register("mg_turret_ammo", () -> new Turrets.AmmoItem(Turrets.Line.MG));
    /** Shotgun turret ammunition. */
    static final RegistryObject<Item> SHOTGUN_AMMO = ITEMS.register("shotgun_turret_ammo",
            () -> new Turrets.AmmoItem(Turrets.Line.SHOTGUN));
    /** Flame turret fuel. */
    static final RegistryObject<Item> FLAME_FUEL =
            ITEMS.register("flame_turret_fuel", () -> new Turrets.AmmoItem(Turrets.Line.FLAME));
    /** Heavy cannon shells. */
    static final RegistryObject<Item> CANNON_SHELLS = ITEMS.register("heavy_cannon_shell",
            () -> new Turrets.AmmoItem(Turrets.Line.CANNON));
    /** Incendiary heavy cannon shells. */
    static final RegistryObject<Item> INCENDIARY_SHELLS = ITEMS.register("heavy_cannon_incendiary_shell",
            () -> new Turrets.AmmoItem(Turrets.Line.CANNON, true));
    /** The heavy cannon's flying shell. */
    static final RegistryObject<EntityType<CannonShell>> TURRET_SHELL = ENTITIES.register("turret_shell",
            () -> EntityType.Builder.<CannonShell>m_20704_(CannonShell::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(8).m_20717_(1).m_20712_(ID + ":turret_shell"));
    /** The defense depot's menu. */
    static final RegistryObject<MenuType<DefenseDepot.DepotMenu>> DEPOT_MENU = MENUS.register("defense_depot",
            () -> IForgeMenuType.create(DefenseDepot.DepotMenu::client));
    /** A turret's menu. */
    static final RegistryObject<MenuType<Turrets.TurretMenu>> TURRET_MENU = MENUS.register("turret",
            () -> IForgeMenuType.create(Turrets.TurretMenu::client));

    // ---- FOBs, the drill harvester and the supply catapult -------------------

    /** The FOB beacon. */
    static final RegistryObject<Block> FOB_BEACON = BLOCKS.register("fob_beacon", FobBlocks.FobBlock::new);
    /** The FOB beacon's item. */
    static final RegistryObject<Item> FOB_BEACON_ITEM =
            ITEMS.register("fob_beacon", () -> new FobBlocks.FobItem(FOB_BEACON.get()));
    /** The FOB beacon's menu. */
    static final RegistryObject<MenuType<FobBlocks.FobMenu>> FOB_MENU = MENUS.register("fob",
            () -> IForgeMenuType.create(FobBlocks.FobMenu::client));
    /** The drill harvester. */
    static final RegistryObject<Block> DRILL_HARVESTER =
            BLOCKS.register("drill_harvester", DrillHarvester.HarvesterBlock::new);
    /** The drill harvester's item. */
    static final RegistryObject<Item> DRILL_HARVESTER_ITEM = ITEMS.register("drill_harvester",
            () -> new DrillHarvester.HarvesterItem(DRILL_HARVESTER.get()));
    /** The drill harvester's block entity. */
    static final RegistryObject<BlockEntityType<DrillHarvester.DrillEntity>> DRILL_HARVESTER_ENTITY =
            blockEntity("drill_harvester", DrillHarvester.DrillEntity::new, List.of(DRILL_HARVESTER));
    /** The supply catapult. */
    static final RegistryObject<Block> SUPPLY_CATAPULT =
            BLOCKS.register("supply_catapult", SupplyCatapult.CatapultBlock::new);
    /** The supply catapult's item. */
    static final RegistryObject<Item> SUPPLY_CATAPULT_ITEM = ITEMS.register("supply_catapult",
            () -> new SupplyCatapult.CatapultItem(SUPPLY_CATAPULT.get()));
    /** The supply catapult's block entity. */
    static final RegistryObject<BlockEntityType<SupplyCatapult.CatapultEntity>> CATAPULT_ENTITY =
            blockEntity("supply_catapult", SupplyCatapult.CatapultEntity::new, List.of(SUPPLY_CATAPULT));
    /** The sack a catapult throws. */
    static final RegistryObject<EntityType<SupplyCatapult.ThrownSupply>> THROWN_SUPPLY =
            ENTITIES.register("thrown_supply",
                () -> EntityType.Builder.<SupplyCatapult.ThrownSupply>m_20704_(SupplyCatapult.ThrownSupply::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f).m_20702_(10).m_20717_(1).m_20712_(ID + ":thrown_supply"));

    // ---- rail gates ----------------------------------------------------------

    /** The delivery gate. */
    static final RegistryObject<Block> DELIVERY_GATE = BLOCKS.register("delivery_gate",
            () -> new RailGates.GateBlock(RailGates.Kind.DELIVERY));
    /** The receiving gate. */
    static final RegistryObject<Block> RECEIVING_GATE = BLOCKS.register("receiving_gate",
            () -> new RailGates.GateBlock(RailGates.Kind.RECEIVING));
    /** The delivery gate's item. */
    static final RegistryObject<Item> DELIVERY_GATE_ITEM = ITEMS.register("delivery_gate",
            () -> new RailGates.GateItem(DELIVERY_GATE.get()));
    /** The receiving gate's item. */
    static final RegistryObject<Item> RECEIVING_GATE_ITEM = ITEMS.register("receiving_gate",
            () -> new RailGates.GateItem(RECEIVING_GATE.get()));
    /** The column a delivery gate stands its signal lamp on. */
    static final RegistryObject<Block> DELIVERY_GATE_COLUMN = BLOCKS.register("delivery_gate_column", RailGates.Column::new);
    /** The column a receiving gate stands its signal lamp on. */
    static final RegistryObject<Block> RECEIVING_GATE_COLUMN =
            BLOCKS.register("receiving_gate_column", RailGates.Column::new);
    /** A cell of a gate's frame. */
    static final RegistryObject<Block> GATE_PART = BLOCKS.register("gate_part", RailGates.Frame::new);
    /** The gates' block entity. */
    static final RegistryObject<BlockEntityType<RailGates.GateEntity>> GATE_ENTITY =
            blockEntity("rail_gate", RailGates.GateEntity::new, List.of(DELIVERY_GATE, RECEIVING_GATE));
    /** A gate's menu. */
    static final RegistryObject<MenuType<RailGates.GateMenu>> GATE_MENU = MENUS.register("rail_gate",
            () -> IForgeMenuType.create(RailGates.GateMenu::client));

    // ---- the logistics hub ---------------------------------------------------

    /** The logistics hub. */
    static final RegistryObject<Block> LOGISTICS_HUB = BLOCKS.register("logistics_hub", LogisticsHub.HubBlock::new);
    /** The cells around the hub. */
    static final RegistryObject<Block> LOGISTICS_HUB_PART =
            BLOCKS.register("logistics_hub_part", LogisticsHub.PartBlock::new);
    /** The logistics hub's item. */
    static final RegistryObject<Item> LOGISTICS_HUB_ITEM = ITEMS.register("logistics_hub",
            () -> new LogisticsHub.HubItem(LOGISTICS_HUB.get()));
    /** The hub's block entity. */
    static final RegistryObject<BlockEntityType<LogisticsHub.HubEntity>> LOGISTICS_HUB_ENTITY =
            blockEntity("logistics_hub", LogisticsHub.HubEntity::new, List.of(LOGISTICS_HUB));
    /**
     * The hub part's block entity, made by {@link LogisticsHub#partFactory}: Create's smart
     * entity when Create is loaded ({@link CreateArmCompat} sets it), the plain one otherwise;
     * the factory is read each time, so it may be set after the type is made.
     */
    static final RegistryObject<BlockEntityType<BlockEntity>> LOGISTICS_HUB_PART_ENTITY =
            BLOCK_ENTITIES.register("logistics_hub_part", () -> BlockEntityType.Builder.<BlockEntity>m_155273_(
                    (pos, state) -> LogisticsHub.partFactory.m_155267_(pos, state), LOGISTICS_HUB_PART.get()).m_58966_(null));
    /** The hub's menu. */
    static final RegistryObject<MenuType<HubMenu>> LOGISTICS_HUB_MENU = MENUS.register("logistics_hub",
            () -> IForgeMenuType.create(HubMenu::client));

    // ---- drones --------------------------------------------------------------

    /** Registers every piece of every age armour set, in set order and helmet to boots. */
    private static List<RegistryObject<Item>> armorSetPieces() {
        // The list follows set order, then armour type order, which is also the order of
        // registration.
        List<RegistryObject<Item>> out = new ArrayList<>();
        for (ArmorSetMaterials set : ArmorSetMaterials.values()) {
            for (net.minecraft.world.item.ArmorItem.Type type : net.minecraft.world.item.ArmorItem.Type.values()) {
                // Locale.ROOT keeps the lowercased id the same under any default locale of the
                // machine.
                out.add(ITEMS.register(set.key() + "_" + type.name().toLowerCase(java.util.Locale.ROOT),
                        () -> new ArmorSetItem(set, type)));
            }
        }
        // A non-empty result relies on ArmorSetMaterials having values when the class initialises.
        return out;
    }

    /** The drone pad. */
    static final RegistryObject<Block> DRONE_PAD = BLOCKS.register("drone_pad", DronePad.PadBlock::new);
    /** The drone pad's item. */
    static final RegistryObject<Item> DRONE_PAD_ITEM =
            ITEMS.register("drone_pad", () -> new DronePad.PadItem(DRONE_PAD.get()));
    /** The drone pad's block entity. */
    static final RegistryObject<BlockEntityType<DronePad.PadEntity>> DRONE_PAD_ENTITY =
            blockEntity("drone_pad", DronePad.PadEntity::new, List.of(DRONE_PAD));
    /** The drone pad's menu. */
    static final RegistryObject<MenuType<DronePadMenu>> DRONE_PAD_MENU = MENUS.register("drone_pad",
            () -> IForgeMenuType.create(DronePadMenu::client));
    /** The package drone, as an item. */
    static final RegistryObject<Item> DELIVERY_DRONE = ITEMS.register("delivery_drone", PackageDrone.DroneItem::new);
    /** The backpack bot (heal and harm potions), worn on the chest. */
    static final RegistryObject<Item> DRONE_ARM = ITEMS.register("backpack_bot", () -> new DronePacks.PackItem(false));
    /** The drone pack that carries the gun drone, worn on the chest. */
    static final RegistryObject<Item> DRONE_DEPLOYER = ITEMS.register("drone_pack", () -> new DronePacks.PackItem(true));
    /** The attack core. */
    static final RegistryObject<Item> ATTACK_CORE = ITEMS.register("attack_core", () -> new DroneCores.CoreItem(true));
    /** The support core. */
    static final RegistryObject<Item> SUPPORT_CORE = ITEMS.register("support_core", () -> new DroneCores.CoreItem(false));
    /** The seven age armour sets, four pieces each, registered as "<set>_<slot>" (e.g. "modern_helmet"). */
    static final List<RegistryObject<Item>> ARMOR_SET_PIECES = armorSetPieces();
    /** A drone pack's menu. */
    static final RegistryObject<MenuType<DronePacks.PackMenu>> DRONE_PACK_MENU = MENUS.register("drone_pack",
            () -> IForgeMenuType.create(DronePacks.PackMenu::client));
    /** A placed package drone's hold. */
    static final RegistryObject<MenuType<PackageDrone.HoldMenu>> PACKAGE_MENU = MENUS.register("package_drone",
            () -> IForgeMenuType.create(PackageDrone.HoldMenu::client));
    /** A drone on its way from the pad and back. */
    static final RegistryObject<EntityType<DroneFlight>> DRONE_FLIGHT = ENTITIES.register("drone_flight",
            () -> EntityType.Builder.<DroneFlight>m_20704_(DroneFlight::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.5f).m_20702_(10).m_20717_(1).m_20712_(ID + ":drone_flight"));
    /** The sweeper drone. */
    static final RegistryObject<EntityType<SweeperDrone>> SWEEPER_DRONE = ENTITIES.register("sweeper_drone",
            () -> EntityType.Builder.<SweeperDrone>m_20704_(SweeperDrone::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.6f).m_20702_(10).m_20717_(2).m_20712_(ID + ":sweeper_drone"));
    /** A package drone set down in the world. */
    static final RegistryObject<EntityType<PackageDrone.Placed>> PACKAGE_DRONE = ENTITIES.register("package_drone",
            () -> EntityType.Builder.<PackageDrone.Placed>m_20704_(PackageDrone.Placed::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.5f).m_20702_(10).m_20717_(2).m_20712_(ID + ":package_drone"));
    /** A thrown support flare. */
    static final RegistryObject<EntityType<SupportFlares.FlareEntity>> FLARE = ENTITIES.register("flare",
            () -> EntityType.Builder.<SupportFlares.FlareEntity>m_20704_(SupportFlares.FlareEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.6f).m_20702_(16).m_20717_(1).m_20712_(ID + ":flare"));
    /** The invisible mark that raiders strike at the defense beacon. */
    static final RegistryObject<EntityType<BeaconCombat.Objective>> BEACON_OBJECTIVE = ENTITIES.register("beacon_objective",
            () -> EntityType.Builder.<BeaconCombat.Objective>m_20704_(BeaconCombat.Objective::new, MobCategory.MISC)
                    .m_20699_(1.0f, 2.0f).m_20702_(10).m_20717_(20).m_20712_(ID + ":beacon_objective"));
    /** The gun drone. */
    static final RegistryObject<EntityType<GunDrone>> GUN_DRONE = ENTITIES.register("gun_drone",
            () -> EntityType.Builder.<GunDrone>m_20704_(GunDrone::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.6f).m_20702_(10).m_20717_(1).m_20712_(ID + ":gun_drone"));
    /** A parcel a drone or a support call drops. */
    static final RegistryObject<EntityType<SupportCrate.ParcelEntity>> PARCEL = ENTITIES.register("support_parcel",
            () -> EntityType.Builder.<SupportCrate.ParcelEntity>m_20704_(SupportCrate.ParcelEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f).m_20702_(10).m_20717_(2).m_20712_(ID + ":support_parcel"));

    // ---- support calls and the radio -----------------------------------------

    /** The supply flare. */
    static final RegistryObject<Item> SUPPLY_FLARE = ITEMS.register("supply_flare",
            () -> new SupportFlares.FlareItem(SupportCalls.Kind.SUPPLY));
    /** The return flare. */
    static final RegistryObject<Item> RETURN_FLARE = ITEMS.register("return_flare",
            () -> new SupportFlares.FlareItem(SupportCalls.Kind.RETURN));
    /** The fire-support flare. */
    static final RegistryObject<Item> FIRE_FLARE = ITEMS.register("fire_flare",
            () -> new SupportFlares.FlareItem(SupportCalls.Kind.FIRE));
    /** The loadout flare. */
    static final RegistryObject<Item> LOADOUT_FLARE = ITEMS.register("loadout_flare",
            () -> new SupportFlares.FlareItem(SupportCalls.Kind.LOADOUT));
    /** The handheld radio, which plants the flares it holds. */
    static final RegistryObject<Item> RADIO = ITEMS.register("radio", HandheldRadio.RadioItem::new);
    /** The handheld radio's menu. */
    static final RegistryObject<MenuType<HandheldRadio.RadioMenu>> RADIO_MENU = MENUS.register("radio",
            () -> IForgeMenuType.create(HandheldRadio.RadioMenu::client));
    /** Support ordnance: a shell, a bomb or a gravity well. */
    static final RegistryObject<EntityType<Ordnance>> ORDNANCE = ENTITIES.register("ordnance",
            () -> EntityType.Builder.<Ordnance>m_20704_(Ordnance::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f).m_20702_(16).m_20717_(1).m_20712_(ID + ":ordnance"));

    // ---- raids ---------------------------------------------------------------

    /** The plank bridge raiders lay. */
    static final RegistryObject<Block> RAIDER_BRIDGE = BLOCKS.register("raider_bridge", RaidBridges.BridgeBlock::new);
    /** The ladder raiders climb. */
    static final RegistryObject<Block> RAIDER_LADDER = BLOCKS.register("raider_ladder", RaidLadders.LadderBlock::new);
    /** The invisible stand-in raiders attack in place of a defense block, a block in size. */
    static final RegistryObject<EntityType<RaidTargets.Point>> DEFENSE_POINT = ENTITIES.register("defense_point",
            () -> EntityType.Builder.<RaidTargets.Point>m_20704_(RaidTargets.Point::new, MobCategory.MISC)
                    .m_20699_(1f, 1f).m_20702_(8).m_20712_(ID + ":defense_point"));

    // ---- the loadout station -------------------------------------------------

    /** The loadout station. */
    static final RegistryObject<Block> LOADOUT_STATION =
            BLOCKS.register("loadout_station", LoadoutStation.StationBlock::new);
    /** The loadout station's item. */
    static final RegistryObject<Item> LOADOUT_STATION_ITEM = ITEMS.register("loadout_station",
            () -> new LoadoutStation.StationItem(LOADOUT_STATION.get()));
    /** The loadout station's block entity. */
    static final RegistryObject<BlockEntityType<LoadoutStation.StationEntity>> LOADOUT_STATION_ENTITY =
            blockEntity("loadout_station", LoadoutStation.StationEntity::new, List.of(LOADOUT_STATION));
    /** The loadout capsule. */
    static final RegistryObject<Block> LOADOUT_CAPSULE =
            BLOCKS.register("loadout_capsule", LoadoutCapsule.CapsuleBlock::new);
    /** The loadout capsule's block entity. */
    static final RegistryObject<BlockEntityType<LoadoutCapsule.CapsuleEntity>> LOADOUT_CAPSULE_ENTITY =
            blockEntity("loadout_capsule", LoadoutCapsule.CapsuleEntity::new, List.of(LOADOUT_CAPSULE));
    /** The falling capsule a loadout call drops. */
    static final RegistryObject<EntityType<LoadoutCapsule.Drop>> CAPSULE_DROP = ENTITIES.register("capsule_drop",
            () -> EntityType.Builder.<LoadoutCapsule.Drop>m_20704_(LoadoutCapsule.Drop::new, MobCategory.MISC)
                    .m_20699_(1f, 2f).m_20702_(16).m_20717_(1).m_20712_(ID + ":capsule_drop"));
    /** The loadout station's menu. */
    static final RegistryObject<MenuType<LoadoutMenu>> LOADOUT_MENU = MENUS.register("loadout",
            () -> IForgeMenuType.create(LoadoutMenu::client));
    /** The loadout capsule's menu. */
    static final RegistryObject<MenuType<LoadoutCapsule.CapsuleMenu>> LOADOUT_CAPSULE_MENU =
            MENUS.register("loadout_capsule",
                () -> IForgeMenuType.create(LoadoutCapsule.CapsuleMenu::client));

    // ---- the kitchen ---------------------------------------------------------

    /** The drink station, Mk I. */
    static final RegistryObject<Block> DRINK_STATION =
            BLOCKS.register("drink_station", () -> new DrinkStation.StationBlock(1));
    /** The drink station, Mk II. */
    static final RegistryObject<Block> DRINK_STATION_II =
            BLOCKS.register("drink_station_ii", () -> new DrinkStation.StationBlock(2));
    /** The drink station, Mk III. */
    static final RegistryObject<Block> DRINK_STATION_III = BLOCKS.register("drink_station_iii",
            () -> new DrinkStation.StationBlock(3));
    /** The drink station, Mk IV. */
    static final RegistryObject<Block> DRINK_STATION_IV =
            BLOCKS.register("drink_station_iv", () -> new DrinkStation.StationBlock(4));
    /** The drink station's block entity, shared by every mark. */
    static final RegistryObject<BlockEntityType<DrinkStation.StationEntity>> DRINK_STATION_ENTITY =
            blockEntity("drink_station", DrinkStation.StationEntity::new,
                    List.of(DRINK_STATION, DRINK_STATION_II, DRINK_STATION_III, DRINK_STATION_IV));
    /** The drink station's menu. */
    static final RegistryObject<MenuType<DrinkStationMenu>> DRINK_STATION_MENU = MENUS.register("drink_station",
            () -> IForgeMenuType.create(DrinkStationMenu::client));
    /** The brew pot. */
    static final RegistryObject<Block> BREW_POT = BLOCKS.register("brew_pot", BrewPot.PotBlock::new);
    /** The brew pot's item. */
    static final RegistryObject<Item> BREW_POT_ITEM =
            ITEMS.register("brew_pot", () -> new BaseZone.ZoneItem(BREW_POT.get()));
    /** The brew pot's block entity. */
    static final RegistryObject<BlockEntityType<BrewPot.PotEntity>> BREW_POT_ENTITY =
            blockEntity("brew_pot", BrewPot.PotEntity::new, List.of(BREW_POT));
    /** The paper cup. */
    static final RegistryObject<Item> PAPER_CUP = ITEMS.register("paper_cup", CupDispenser.PaperCup::new);
    /** The latte. */
    static final RegistryObject<Item> LATTE = ITEMS.register("latte", Latte::new);
    /** The cup dispenser. */
    static final RegistryObject<Block> CUP_DISPENSER = BLOCKS.register("cup_dispenser", CupDispenser.DispenserBlock::new);
    /** The cup dispenser's block entity. */
    static final RegistryObject<BlockEntityType<CupDispenser.DispenserEntity>> CUP_DISPENSER_ENTITY =
            blockEntity("cup_dispenser", CupDispenser.DispenserEntity::new, List.of(CUP_DISPENSER));
    /** The cup dispenser's menu. */
    static final RegistryObject<MenuType<CupDispenser.DispenserMenu>> CUP_DISPENSER_MENU = MENUS.register("cup_dispenser",
            () -> IForgeMenuType.create(CupDispenser.DispenserMenu::client));
    /** The bowl dispenser. */
    static final RegistryObject<Block> BOWL_DISPENSER =
            BLOCKS.register("bowl_dispenser", BowlDispenser.DispenserBlock::new);
    /** The bowl dispenser's block entity. */
    static final RegistryObject<BlockEntityType<BowlDispenser.DispenserEntity>> BOWL_DISPENSER_ENTITY =
            blockEntity("bowl_dispenser", BowlDispenser.DispenserEntity::new, List.of(BOWL_DISPENSER));
    /** The bowl dispenser's menu. */
    static final RegistryObject<MenuType<BowlDispenser.DispenserMenu>> BOWL_DISPENSER_MENU =
            MENUS.register("bowl_dispenser",
                () -> IForgeMenuType.create(BowlDispenser.DispenserMenu::client));
    /** The mess hall, Mk I. */
    static final RegistryObject<Block> MESS_HALL_I = BLOCKS.register("mess_hall_i", () -> new MessHall.HallBlock(1));
    /** The mess hall, Mk II. */
    static final RegistryObject<Block> MESS_HALL_II = BLOCKS.register("mess_hall_ii", () -> new MessHall.HallBlock(2));
    /** The mess hall, Mk III. */
    static final RegistryObject<Block> MESS_HALL_III = BLOCKS.register("mess_hall_iii", () -> new MessHall.HallBlock(3));
    /** The mess hall, Mk IV. */
    static final RegistryObject<Block> MESS_HALL_IV = BLOCKS.register("mess_hall_iv", () -> new MessHall.HallBlock(4));
    /** The mess hall's menu. */
    static final RegistryObject<MenuType<MessHallMenu>> MESS_HALL_MENU = MENUS.register("mess_hall",
            () -> IForgeMenuType.create(MessHallMenu::client));
    /** The mess hall's block entity, shared by every mark. */
    static final RegistryObject<BlockEntityType<MessHall.HallEntity>> MESS_HALL_ENTITY =
            blockEntity("mess_hall", MessHall.HallEntity::new,
                    List.of(MESS_HALL_I, MESS_HALL_II, MESS_HALL_III, MESS_HALL_IV));
    /** The cook pot that a mess hall links. */
    static final RegistryObject<Block> COOK_POT = BLOCKS.register("cook_pot", CookPot.PotBlock::new);
    /** The cook pot's block entity. */
    static final RegistryObject<BlockEntityType<CookPot.PotEntity>> COOK_POT_ENTITY =
            blockEntity("cook_pot", CookPot.PotEntity::new, List.of(COOK_POT));
    /** The MRE station. */
    static final RegistryObject<Block> MRE_STATION = BLOCKS.register("mre_maker", MreStation.StationBlock::new);
    /** The MRE station's block entity. */
    static final RegistryObject<BlockEntityType<MreStation.StationEntity>> MRE_STATION_ENTITY =
            blockEntity("mre_maker", MreStation.StationEntity::new, List.of(MRE_STATION));
    /** The MRE station's menu. */
    static final RegistryObject<MenuType<MreStation.StationMenu>> MRE_STATION_MENU = MENUS.register("mre_maker",
            () -> IForgeMenuType.create(MreStation.StationMenu::client));
    /** The MRE. */
    static final RegistryObject<Item> MRE = ITEMS.register("mre", Mre::new);
    /** The marines' fuel an MRE station burns. */
    static final RegistryObject<Item> MARINES_FUEL = ITEMS.register("marines_fuel", Mre.MarinesFuel::new);
    /** The prepared sandwich. */
    static final RegistryObject<Item> SANDWICH = ITEMS.register("sandwich", PreparedSandwich::new);

    // ---- the block entity of the animated stations ---------------------------

    /** The plain block entity of the stations that only animate: beacons, tables, the FOB and the platform. */
    static final RegistryObject<BlockEntityType<AnimatedParts.PartsEntity>> ANIMATED_PARTS_ENTITY =
            blockEntity("animated_parts", AnimatedParts.PartsEntity::new,
                    List.of(BEACON, SATELLITE_BEACON, COMMAND_TABLE, FOB_BEACON, ENCHANTING_TABLE, SUPPORT_PLATFORM));

    // ---- the display racks ---------------------------------------------------

    /** The display racks, in their own namespace: narrow and wide, open and glass-fronted. */
    static final List<RegistryObject<Block>> RACKS = racks();

    // ---- the items of the blocks ---------------------------------------------

    static {
        // Kit blocks (the power network) go under the kit's zone rule, kitchen and base
        // blocks under the base zone's; walls and traps are placed anywhere.
        ITEMS.register("power_pole", () -> new PowerKit.KitItem(POWER_POLE.get(), "power_pole"));
        // Each supplier calls get() only when items register, after the blocks, so the blocks
        // exist by then.
        ITEMS.register("shock_box", () -> new PowerKit.KitItem(SHOCK_BOX.get(), "shock_box"));
        ITEMS.register("spotlight", () -> new PowerKit.KitItem(SPOTLIGHT.get(), "spotlight"));
        ITEMS.register("tactical_enchanting_table", () -> new TacticalEnchanting.TableItem(ENCHANTING_TABLE.get()));
        // A ZoneItem places its block under the base zone's rule, unlike the plain BlockItems
        // further down.
        ITEMS.register("defense_depot", () -> new BaseZone.ZoneItem(DEFENSE_DEPOT.get()));
        ITEMS.register("satellite_beacon", () -> new BaseZone.ZoneItem(SATELLITE_BEACON.get()));
        ITEMS.register("command_table", () -> new BaseZone.ZoneItem(COMMAND_TABLE.get()));
        ITEMS.register("weapon_platform", () -> new BaseZone.ZoneItem(WEAPON_PLATFORM.get()));
        ITEMS.register("support_platform", () -> new BaseZone.ZoneItem(SUPPORT_PLATFORM.get()));
        ITEMS.register("support_cannon", () -> new BaseZone.ZoneItem(SUPPORT_CANNON.get()));
        ITEMS.register("drink_station", () -> new BaseZone.ZoneItem(DRINK_STATION.get()));
        ITEMS.register("cup_dispenser", () -> new BaseZone.ZoneItem(CUP_DISPENSER.get()));
        ITEMS.register("bowl_dispenser", () -> new BaseZone.ZoneItem(BOWL_DISPENSER.get()));
        ITEMS.register("mess_hall_i", () -> new BaseZone.ZoneItem(MESS_HALL_I.get()));
        ITEMS.register("cook_pot", () -> new BaseZone.ZoneItem(COOK_POT.get()));
        ITEMS.register("mre_maker", () -> new BaseZone.ZoneItem(MRE_STATION.get()));
        // A plain BlockItem carries no zone rule, so these blocks place anywhere.
        ITEMS.register("sandbag", () -> new BlockItem(SANDBAG.get(), new Item.Properties()));
        ITEMS.register("barricade", () -> new BlockItem(BARRICADE.get(), new Item.Properties()));
        ITEMS.register("barbed_wire", () -> new BlockItem(BARBED_WIRE.get(), new Item.Properties()));
        ITEMS.register("punji_trap", () -> new BlockItem(PUNJI_TRAP.get(), new Item.Properties()));
    }

    /** Every turret block and its kit item, under {@link Turrets#id}. */
    private static Map<String, RegistryObject<Block>> turrets() {
        // The LinkedHashMap keeps line order, then mark order, while the entries are built.
        Map<String, RegistryObject<Block>> out = new LinkedHashMap<>();
        for (Turrets.Line line : Turrets.Line.values()) {
            // Marks are 1-based, as the depot lists them.
            for (int mk = 1; mk <= line.marks; mk++) {
                // The loop variable changes, so each lambda needs its own copy of the mark.
                int mark = mk;
                String id = Turrets.id(line, mk);
                RegistryObject<Block> block = BLOCKS.register(id, () -> Turrets.block(line, mark));
                // The item shares the block's id, and reads block.get() only at item registration.
                ITEMS.register(id, () -> new Turrets.TurretItem(block.get(), line, mark));
                out.put(id, block);
            }
        }
        // Map.copyOf gives an unmodifiable map with no promised order. Iterating TURRETS, as the
        // turret entity's block list does, does not follow line and mark order.
        return Map.copyOf(out);
    }

    /** The four racks and their items, in the displays namespace. */
    private static List<RegistryObject<Block>> racks() {
        List<RegistryObject<Block>> out = new ArrayList<>();
        // The two loops give four ids: gun_rack, glass_gun_rack, wide_gun_rack and
        // wide_glass_gun_rack.
        for (boolean wide : new boolean[]{false, true}) {
            for (boolean glass : new boolean[]{false, true}) {
                String id = (wide ? "wide_" : "") + (glass ? "glass_" : "") + "gun_rack";
                RegistryObject<Block> rack = DISPLAY_BLOCKS.register(id, () -> new dev.obdevel.displays.DisplayRacks.Rack(
                        BlockBehaviour.Properties.m_284310_().m_60913_(2f, 3f).m_60918_(SoundType.f_56736_).m_60955_(),
                        wide, glass));
                // The item takes the same id in the same namespace as its rack.
                DISPLAY_ITEMS.register(id, () -> new BlockItem(rack.get(), new Item.Properties()));
                out.add(rack);
            }
        }
        // The list is unmodifiable, in the order the loops built it.
        return List.copyOf(out);
    }

    // ---- the start -------------------------------------------------------------

    /** Forge's entry point: everything is started on the loading context's mod bus. */
    public ObdeVel() {
        // Forge calls this form; the context comes from the loader here.
        this(FMLJavaModLoadingContext.get());
    }

    /** Starts the mod on the mod bus of the given loading context. */
    public ObdeVel(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Every register must be attached during construction. One attached later never gets its
        // entries registered.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        MENUS.register(modBus);
        DISPLAY_BLOCKS.register(modBus);
        DISPLAY_ITEMS.register(modBus);

        // These classes attach their own registers to the same mod bus.
        InfectedMobs.register(modBus);
        InfectionBlocks.register(modBus);
        PunjiTrap.register(modBus);
        HeartStructures.register(modBus);
        DefenseSounds.register(modBus);
        MealEffects.register(modBus);
        // Create's arm points and the dynamos exist only with Create.
        if (ModList.get().isLoaded("create")) CreateArmCompat.register(modBus);
        InfectedMobs.liftHealthLimit();

        // One config is common to both sides, and the other exists only on the client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DefenseConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, DefenseClientConfig.SPEC);
        // Touching the channel builds it and registers its packets.
        BeaconNetwork.init();

        // Registering an instance subscribes its non-static @SubscribeEvent methods. ModEvents
        // listens on the mod bus, and every holder after it on the game bus.
        modBus.register(new ModEvents());
        IEventBus game = MinecraftForge.EVENT_BUS;
        game.register(new GameEvents());
        // The after-action tallies also count TaCZ's shots, so their holder needs TaCZ's classes.
        if (ModList.get().isLoaded("tacz")) game.register(new AfterAction.Events());
        game.register(new ArdentEnergy());
        game.register(new ArmorSetBonus.SetEvents());
        game.register(new BeaconItems.RecoveryCombat());
        game.register(new DrinkStation.GuardEvents());
        game.register(new Elites.Events());
        game.register(new EndlessEffects.EndlessEvents());
        game.register(new FactoryTiers.Events());
        game.register(new FireMarks.MarkEvents());
        game.register(new Fobs.FobEvents());
        game.register(new HubNotices.NoticeEvents());
        game.register(new InfectedMobs.Events());
        game.register(new Infection.Events());
        game.register(new LoadoutPrint.Events());
        game.register(new PlayerDrinks.DrinkEvents());
        game.register(new PlayerMeals.MealEvents());
        game.register(new PowerGrid.GridEvents());
        game.register(new RecipeRules.Events());
        game.register(new ReturnZone());
        game.register(new Routes.RouteEvents());
        game.register(new StructureMigration());
    }

    /** The mod bus's events: the attributes of the living entities and the client's screens. */
    static final class ModEvents {
        /** Each living entity type gets its class's own attributes, else a plain mob's. */
        @SubscribeEvent
        public void attributes(EntityAttributeCreationEvent e) {
            e.put(GUN_DRONE.get(), GunDrone.attributes().m_22265_());
            e.put(SWEEPER_DRONE.get(), SweeperDrone.attributes().m_22265_());
            e.put(DEFENSE_POINT.get(), Mob.m_21552_().m_22265_());
            e.put(BEACON_OBJECTIVE.get(), Mob.m_21552_().m_22265_());
        }

        /**
         * The screens of the menus that no client class registers already (registering a menu
         * twice fails); only on a client.
         */
        @SubscribeEvent
        public void clientSetup(FMLClientSetupEvent e) {
            if (FMLEnvironment.dist != Dist.CLIENT) return;
            e.enqueueWork(() -> MenuScreens.m_96206_(RADIO_MENU.get(), RadioScreen::new));
        }
    }

    /** The game bus's events: the ticks nothing else runs, and the commands. */
    static final class GameEvents {
        /** Once a tick, after the world moved: the FOBs, their outlines, routes, shipments, raids and hub zones. */
        @SubscribeEvent
        public void serverTick(TickEvent.ServerTickEvent e) {
            // The tick event fires at both START and END. Only END is handled, so each system runs
            // once a tick, after the world moved.
            if (e.phase != TickEvent.Phase.END) return;
            MinecraftServer server = e.getServer();
            // Every system here runs against the overworld only, whatever dimension the players
            // are in.
            ServerLevel overworld = server.m_129783_();
            // The clock is the server's tick count; each tick picks its own period from it.
            int clock = server.m_129921_();
            Fobs.tick(overworld, clock);
            FobOutline.tick(overworld, clock);
            Routes.tick(overworld, clock);
            SupplyCatapult.tick(overworld, clock);
            // Raids run only in the overworld, where the campaign lives.
            CampaignData.tick(overworld);
            // This runs after CampaignData.tick, so the bridges see the campaign state of this
            // tick.
            RaidBridges.tick(overworld, CampaignData.get(overworld));
            RaidDigging.tick(overworld);
            // Every online player is checked, in any dimension.
            for (ServerPlayer p : server.m_6846_().m_11314_()) HubZone.tick(p);
        }

        /** {@code /fob} and {@code /obdevel}: the operator tools and the after-action report. */
        @SubscribeEvent
        public void commands(RegisterCommandsEvent e) {
            e.getDispatcher().register(Fobs.command());
            // The operator tools come from OperatorCommands. Only the report is added here.
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("obdevel");
            for (LiteralArgumentBuilder<CommandSourceStack> sub : OperatorCommands.all()) root.then(sub);
            // Every player may read the reports: the chat link after a raid runs this.
            root.then(Commands.m_82127_("report").executes(c -> {
                ServerPlayer p = c.getSource().m_81375_();
                // The panel reads the client's campaign state, so the player gets a fresh one
                // first, wherever they stand.
                CampaignData d = CampaignData.get(p.f_8924_.m_129783_());
                BeaconNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                        new BeaconNetwork.Sync(BeaconNetwork.state(p.f_8924_, d)));
                BeaconNetwork.open(p, "afteraction", "");
                // 1 is the command's success count.
                return 1;
            }));
            e.getDispatcher().register(root);
        }
    }

    // ---- helpers ---------------------------------------------------------------

    /** Puts the stack into the player's inventory; what does not fit drops at their feet. */
    static void give(Player p, ItemStack stack) {
        // Adding shrinks the stack by what it placed, so only the remainder drops. An empty
        // remainder drops nothing.
        if (!p.m_150109_().m_36054_(stack) && !stack.m_41619_()) p.m_36176_(stack, false);
    }

    /** Whether the player stands in the campaign's zone around a planted beacon, in the overworld. */
    static boolean near(Player p, CampaignData d) {
        // The zone is tested only once a beacon is installed and the player is in the overworld.
        return d.installed() && p.m_9236_().m_46472_() == Level.f_46428_ && d.inside(p.m_20183_());
    }

    /** Tells every player on the server. */
    static void announce(ServerLevel l, Component message) {
        // Every player on the server is told, not only those in this level.
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_()) p.m_213846_(message);
    }

    /**
     * Spawns one raider of the type at the position: tagged as a raider with its role, armed,
     * balanced for the raid's tier at full health, counted in the campaign and the after-action
     * log. The role "boss" makes it the raid's boss: tagged {@code eternalBoss}, with
     * {@link InfectedRules#raidBossHealth} for the wave's defenders. Null when the type is no mob
     * or the level refuses it.
     */
    static Mob raider(ServerLevel l, CampaignData d, EntityType<?> type, String role, String raidType, BlockPos at) {
        // The mob exists here but is not yet in the world.
        if (!(type.m_20615_(l) instanceof Mob mob)) return null;
        // The mob is centred on the block in x and z, with a random yaw from 0 to 360 degrees.
        mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, l.f_46441_.m_188501_() * 360f, 0f);
        CompoundTag data = mob.getPersistentData();
        // These persistent tags are how a mob is later told to be a raider, and of which role.
        data.m_128379_("eternalRaider", true);
        data.m_128359_("eternalRole", role);
        // A raider never despawns before the raid is over.
        mob.m_21530_();
        RaidBalance.arm(mob);
        // Arming comes before balancing.
        RaidBalance.balance(mob, d.raidTier);
        // Tagged before it is logged, so the report names it as the boss.
        if (role.equals("boss") && mob instanceof InfectedMob boss) {
            data.m_128379_("eternalBoss", true);
            Elites.reset(mob.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_),
                    InfectedRules.raidBossHealth(boss.kind(), d.raidTier, d.wavePlayers));
        }
        // Balancing raises the cap without healing, so the raider starts at its new maximum.
        mob.m_21153_(mob.m_21233_());
        // A refused mob is returned as null, and is neither counted nor logged.
        if (!l.m_7967_(mob)) return null;
        // The raider is counted only after the level accepted it.
        d.raiders.add(mob.m_20148_());
        d.m_77762_();
        AfterAction.spawned(d, mob, false, false);
        return mob;
    }

    /**
     * A raider broke a block of the zone: it is removed without drops, counted as a break, and
     * comes back from the campaign's snapshot after the raid.
     */
    static void damageBlock(ServerLevel l, CampaignData d, BlockPos pos) {
        BlockState state = l.m_8055_(pos);
        // Air is skipped, so a block already broken is never logged twice.
        if (state.m_60795_()) return;
        // The break is logged first, while the old state is still at the position.
        AfterAction.broke(d, pos, state);
        // Setting air directly removes the block with no drops. Flag 3 updates the neighbours and
        // tells clients.
        l.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Takes the items from the player's inventory first, then from the working hubs there.
     * Nothing is taken and false answered when there are fewer than {@code count}.
     */
    static boolean consume(Supply.Where where, Item item, int count) {
        // The full count is checked first, so the loops below can assume it is met and never take
        // part of a shortfall.
        if (Supply.count(where, item) < count) return false;
        int left = count;
        Inventory inv = where.player().m_150109_();
        // The player's own stacks go before anything borrowed from a hub.
        for (List<ItemStack> part : List.of(inv.f_35974_, inv.f_35976_)) {
            for (ItemStack s : part) {
                if (left <= 0) break;
                if (!s.m_150930_(item)) continue;
                int n = Math.min(left, s.m_41613_());
                // Stacks are shrunk in place, and a stack shrunk to 0 counts as empty.
                s.m_41774_(n);
                left -= n;
            }
        }
        if (left > 0) {
            // Borrowing happens only when the player's own items fell short.
            List<Supply.Borrowed> borrowed = Supply.borrow(where, s -> s.m_150930_(item));
            for (Supply.Borrowed b : borrowed) {
                if (left <= 0) break;
                int n = Math.min(left, b.stack.m_41613_());
                b.stack.m_41774_(n);
                left -= n;
            }
            // Settling happens once, after all the taking, with every borrowed stack whether used
            // or not.
            Supply.settle(where, borrowed);
        }
        return true;
    }

    // ---- the animated stations -------------------------------------------------

    /**
     * A station that only animates and fills its structure: the satellite beacon and the command
     * table. It faces away from the player who places it.
     */
    static class Station extends Block implements EntityBlock {
        /**
         * The satellite beacon and the command table pass false, so they break like a normal
         * block.
         */
        Station(boolean unbreakable) {
            // A strength of -1 makes a block unbreakable by hand, and the large resistance keeps
            // explosions off it.
            super(BlockBehaviour.Properties.m_284310_().m_60913_(unbreakable ? -1f : 5f, unbreakable ? 3600000f : 6f)
                    .m_60955_().m_60918_(SoundType.f_56743_));
            // A station faces north until placement sets its facing.
            m_49959_(f_49792_.m_61090_().m_61124_(DefenseStructures.FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // FACING must be declared here, or setting it in the constructor fails.
            builder.m_61104_(new Property[]{DefenseStructures.FACING});
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(DefenseStructures.FACING, context.m_8125_().m_122424_());
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Every station gets the plain animated entity.
            return new AnimatedParts.PartsEntity(pos, state);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            super.m_6807_(state, level, pos, old, moving);
            // The structure is filled once the block itself is in place.
            DefenseStructures.install(level, pos, state);
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
            // A change of level keeps the parts; anything else clears them.
            if (!now.m_60713_(this)) DefenseStructures.remove(level, pos);
            // The parent runs last, after the parts are cleared.
            super.m_6810_(state, level, pos, now, moving);
        }
    }

    /**
     * The defense beacon: a station with its level, 1 to 4, unbreakable by hand (only the
     * Recovery Shovel removes it).
     */
    static final class BeaconBlock extends Station {
        BeaconBlock() {
            super(true);
            // The beacon starts at level 1, the lowest of its four.
            m_49959_(m_49966_().m_61124_(DefenseStructures.MK, 1));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // The parent declares FACING first, so both properties exist before the constructor
            // sets MK.
            super.m_7926_(builder);
            builder.m_61104_(new Property[]{DefenseStructures.MK});
        }
    }
}
