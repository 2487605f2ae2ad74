package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Every price of the campaign in one place: what the shops, upgrades, drones, repairs and
 * fabrications cost, and paying a single-item price from the reachable supply.
 */
final class Economy {
    private Economy() {}

    /**
     * A price in one item: {@code amount} of {@code item}. Ardent Energy prices are told apart so
     * that screens and errors can speak of energy rather than parts.
     */
    record Price(Item item, int amount) {
        /** Whether this price is paid in Ardent Energy. */
        boolean ardent() {
            // Compares against the registered Ardent Energy item itself.
            return item == ObdeVel.ARDENT_ENERGY.get();
        }
    }

    /** One material of a generated set: an item id, or an item tag written as {@code #namespace:path}, and how many a full set takes. */
    record SetPart(String id, int amount) {}

    // ─── Ammo Coins ──────────────────────────────────────────────────────────

    /** Universal Ammo Coins for a turret of Mk 1, 2 and 3 (index = Mk - 1); each Mk doubles the last. */
    static final int[] TURRET_PRICE = {64, 128, 256};

    // ─── Ardent Energy ───────────────────────────────────────────────────────

    /** Ardent Energy for one flare from the FOB shop, by its shop id. */
    static int fobFlare(String id) {
        // Only these four ids are priced; any other id throws, so a new flare needs a case here.
        return switch (id) {
            case "supply" -> 4;
            case "return" -> 2;
            case "fire" -> 8;
            case "loadout" -> 6;
            default -> throw new IllegalArgumentException("no FOB flare " + id);
        };
    }

    /** Ardent Energy for bringing a lost villager back, by the villager's level 1 (novice) to 5 (master). */
    static final int[] VILLAGER_REPAIR = {4, 8, 12, 16, 24};

    /** Ardent Energy for one lost villager of the given level; levels past the table pay master's price. */
    static int fobRepairVillager(int level) {
        return SosRules.villagerCost(VILLAGER_REPAIR, level);
    }

    /** Ardent Energy for standing a downed FOB up again, on top of its villagers. */
    static int fobRepairBase() {
        return 16;
    }

    /** Ardent Energy for one lot from a FOB's seller. */
    static int sellerLotPrice() {
        return 4;
    }

    // ─── Upgrades ────────────────────────────────────────────────────────────

    /** The price of raising the Tactical Enchanting platform to {@code mk} (1 to {@link EnchantRules#MAX_MK}); null past the top. */
    static Price enchantingUpgrade(int mk) {
        // Only Mk 1 to 3 are priced. 0, negatives and anything above 3 all give null.
        return switch (mk) {
            case 1 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 32);
            case 2 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 64);
            // The last Mk asks for parts rather than energy.
            case 3 -> new Price(ObdeVel.PLATING.get(), 32);
            default -> null;
        };
    }

    /** The price of upgrading a Drink Station from {@code mk} to the next Mk; null at Mk IV. */
    static Price drinkStation(int mk) {
        // mk is the current Mk, so Mk 1 pays 16 to reach Mk II, and each step doubles the last. An
        // mk below 1 also gives null.
        return switch (mk) {
            case 1 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 16);
            case 2 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 32);
            case 3 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 64);
            default -> null;
        };
    }

    /** The price of upgrading a Mess Hall kitchen from {@code mk} to the next Mk; null at Mk IV. */
    static Price kitchen(int mk) {
        // These are the same steps as the Drink Station, kept separately, so changing one leaves
        // the other as it is.
        return switch (mk) {
            case 1 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 16);
            case 2 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 32);
            case 3 -> new Price(ObdeVel.ARDENT_ENERGY.get(), 64);
            default -> null;
        };
    }

    /** How many of {@code item} the player can draw from their inventory and the hubs there. */
    static int have(Supply.Where where, Item item) {
        return Supply.count(where, item);
    }

    /** Pays a price from the player's inventory and the hubs; creative players pay nothing. False when short. */
    static boolean pay(Supply.Where where, Price price) {
        // Checked first, so a creative player passes even when short, and commit is never called.
        if (where.player().m_7500_()) return true;
        // The single-item price goes through the same payment as the material bills, as a one-line
        // cost. Commit's answer is returned as it stands.
        return InventoryPayment.commit(where,
                List.of(new WeaponPlatform.Cost(Ingredient.m_43929_(price.item()), price.amount())), ItemStack.f_41583_);
    }

    // ─── Material bills ──────────────────────────────────────────────────────

    /** What fabricating a FOB structure costs, by its id ({@code supply_delivery_gate} or {@code supply_catapult}). */
    static List<WeaponPlatform.Cost> fabrication(String id) {
        // Any id but these two throws.
        return switch (id) {
            case "supply_delivery_gate" -> List.of(
                    WeaponPlatform.cost("minecraft:iron_ingot", 24),
                    WeaponPlatform.cost("minecraft:redstone", 8),
                    WeaponPlatform.cost("minecraft:diamond", 2));
            case "supply_catapult" -> List.of(
                    WeaponPlatform.cost("minecraft:iron_ingot", 32),
                    WeaponPlatform.cost("minecraft:string", 16),
                    WeaponPlatform.cost("minecraft:redstone", 8),
                    WeaponPlatform.cost("minecraft:diamond", 4));
            default -> throw new IllegalArgumentException("no fabrication " + id);
        };
    }

    /** Ardent Energy as a cost line. */
    private static WeaponPlatform.Cost ardent(int amount) {
        // Every Ardent Energy line in the bills below is built here, so they all price the same
        // item.
        return new WeaponPlatform.Cost(Ingredient.m_43929_(ObdeVel.ARDENT_ENERGY.get()), amount);
    }

    /** The Recovery Drone's run: 6 Ardent Energy, the amount the Drone Pad spends. */
    static List<WeaponPlatform.Cost> recovery() {
        return List.of(ardent(6));
    }

    /** The Sweeper Drone, a one-time buy: 24 Ardent Energy, the amount the Drone Pad spends. */
    static List<WeaponPlatform.Cost> sweeper() {
        return List.of(ardent(24));
    }

    /** A pair of Package Drones. */
    static List<WeaponPlatform.Cost> packageDrones() {
        return List.of(ardent(4), WeaponPlatform.cost("minecraft:iron_ingot", 12), WeaponPlatform.cost("minecraft:redstone", 4));
    }

    /** The Drone Arm. */
    static List<WeaponPlatform.Cost> droneArm() {
        return List.of(ardent(8), WeaponPlatform.cost("minecraft:iron_ingot", 16), WeaponPlatform.cost("minecraft:redstone", 8),
                WeaponPlatform.cost("minecraft:diamond", 1));
    }

    /** The Drone Deployer. */
    static List<WeaponPlatform.Cost> droneDeployer() {
        return List.of(ardent(16), WeaponPlatform.cost("minecraft:iron_ingot", 24), WeaponPlatform.cost("minecraft:redstone", 8),
                WeaponPlatform.cost("minecraft:diamond", 2));
    }

    /** A fresh Attack Core. */
    static List<WeaponPlatform.Cost> attackCore() {
        return List.of(ardent(12), WeaponPlatform.cost("minecraft:iron_ingot", 16), WeaponPlatform.cost("minecraft:redstone", 8),
                WeaponPlatform.cost("minecraft:diamond", 2));
    }

    /** A fresh Support Core. */
    static List<WeaponPlatform.Cost> supportCore() {
        return List.of(ardent(8), WeaponPlatform.cost("minecraft:iron_ingot", 16), WeaponPlatform.cost("minecraft:redstone", 8),
                WeaponPlatform.cost("minecraft:gold_ingot", 4));
    }

    /**
     * Refilling the carried cores: {@code need} Infected Ardent Energy, one for each unit
     * {@link DroneCores#rechargeCost} asks. It is the first and only line, which the Drone Pad reads.
     */
    static List<WeaponPlatform.Cost> coreRecharge(int need) {
        return List.of(new WeaponPlatform.Cost(Ingredient.m_43929_(InfectionBlocks.INFECTED_ARDENT.get()), need));
    }

    /** Packing a kit into a Loadout Coin: 4 Plating and 1 Ardent Energy, the fee the Loadout screen shows. */
    static List<WeaponPlatform.Cost> coinFee() {
        return List.of(new WeaponPlatform.Cost(Ingredient.m_43929_(ObdeVel.PLATING.get()), 4), ardent(1));
    }

    // ─── Generated sets ──────────────────────────────────────────────────────

    /**
     * The materials of a full armor set of an age (1 to 5), main material first. The main material
     * is {@link ArmorBalance#SET_UNITS} units, as a vanilla set of four pieces takes.
     */
    static List<SetPart> armorSet(int age) {
        // Ages are clamped, so 0 pays as Age 1 and 7 as Age 5; the default case is Age 5.
        return switch (Math.max(1, Math.min(5, age))) {
            case 1 -> List.of(new SetPart("minecraft:leather", ArmorBalance.SET_UNITS), new SetPart("#minecraft:wool", 4));
            // Ages 2 and 3 share iron as the main material, and Ages 4 and 5 share diamond. Only
            // the second line tells each pair apart.
            case 2 -> List.of(new SetPart("minecraft:iron_ingot", ArmorBalance.SET_UNITS), new SetPart("minecraft:leather", 4));
            case 3 -> List.of(new SetPart("minecraft:iron_ingot", ArmorBalance.SET_UNITS), new SetPart("minecraft:diamond", 8));
            case 4 -> List.of(new SetPart("minecraft:diamond", ArmorBalance.SET_UNITS), new SetPart("minecraft:iron_ingot", 8));
            default -> List.of(new SetPart("minecraft:diamond", ArmorBalance.SET_UNITS), new SetPart("minecraft:netherite_ingot", 4));
        };
    }

    /** The materials of a full vision set (goggles and the like) of an age (1 to 5), main material first. */
    static List<SetPart> vision(int age) {
        // This is clamped like armorSet. Unlike it, the main material here is a fixed count for
        // each Age, not SET_UNITS.
        return switch (Math.max(1, Math.min(5, age))) {
            case 1 -> List.of(new SetPart("minecraft:leather", 4), new SetPart("minecraft:glass", 2));
            case 2 -> List.of(new SetPart("minecraft:iron_ingot", 4), new SetPart("minecraft:glass", 2));
            case 3 -> List.of(new SetPart("minecraft:iron_ingot", 6), new SetPart("minecraft:glass", 2), new SetPart("minecraft:redstone", 4));
            case 4 -> List.of(new SetPart("minecraft:diamond", 2), new SetPart("minecraft:glass", 2), new SetPart("minecraft:redstone", 8));
            default -> List.of(new SetPart("minecraft:diamond", 4), new SetPart("minecraft:glass", 2), new SetPart("minecraft:ender_eye", 2));
        };
    }
}
