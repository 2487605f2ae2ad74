/*
 * Sets the size, type, stats and gear of raid mobs and decides whether another raider may spawn.
 * defenders counts eligible nearby players, role turns a tier and roll into a role name, and type
 * turns that role into an entity type. balance then gives the mob stats: ordinary mobs get
 * role-based armour, attributes, weapons and health from health, while InfectedMob instances take
 * kind-based values in infected. canSpawn caps how many live, undefeated raiders the campaign has
 * at once.
 */
package dev.obdevel.beacon;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class RaidBalance {
	static int defenders(ServerLevel level, CampaignData campaign) {
		// Counts living players near the campaign who are neither spectators nor creative, clamped
		// to 1..8, so an empty area still counts as one defender.
		return Math.max(1, Math.min(8,
				(int) level.players().stream().filter(player -> player.isAlive() && !player.isSpectator()
						&& !player.isCreative() && ObdeVel.near(player, campaign)).count()));
	}

	static String role(int tier, int roll) {
		// Heavy needs tier 3+ and roll below 10, specialist needs tier 2+ and roll below 30. For
		// example, tier 2 with roll 5 gives "specialist", because heavy needs tier 3.
		return tier >= 3 && roll < 10 ? "heavy" : tier >= 2 && roll < 30 ? "specialist" : "grunt";
	}

	static EntityType<?> type(ServerLevel level, int tier, String role) {
		if (role.equals("heavy"))
			return InfectedMobs.type(InfectedRules.raidElite(tier, level.random.nextDouble()));
		if (role.equals("specialist")) {
			// Tier 5 and up draws from a different specialist pool.
			String[] ids = tier >= 5
					? new String[] { "born_in_chaos_v1:door_knight", "born_in_chaos_v1:dread_hound",
							"cataclysm:koboleton" }
					: new String[] { "cataclysm:koboleton", "born_in_chaos_v1:bone_imp",
							"born_in_chaos_v1:decrepit_skeleton" };
			// If the chosen id is not registered, it falls back to a raid elite type using a fresh
			// random roll.
			return BuiltInRegistries.ENTITY_TYPE.getOptional(new ResourceLocation(ids[level.random.nextInt(ids.length)]))
					.orElseGet(() -> InfectedMobs.type(InfectedRules.raidElite(tier, level.random.nextDouble())));
		}
		return InfectedMobs.type(InfectedRules.raidGrunt(level.random.nextDouble()));
	}

	static int health(String role, int tier) {
		// Tier is clamped to 0..10, so health stops rising past tier 10. For example, heavy at
		// tier 12 gives 64+40=104, specialist at tier 4 gives 44, and grunt at tier 0 gives 20.
		int clamped = Math.max(0, Math.min(10, tier));
		return role.equals("heavy") ? 64 + 4 * clamped
				: role.equals("specialist") ? 32 + 3 * clamped : 20 + 2 * clamped;
	}

	static void balance(Mob mob, int tier) {
		// Infected mobs skip role, equipment and naming and take only kind-based stats.
		if (mob instanceof InfectedMob infected) {
			infected(infected, tier);
			return;
		}
		String role = mob.getPersistentData().getString("eternalRole");
		// A missing role defaults to grunt and is stored, so later calls see the same role.
		if (role.isEmpty()) {
			role = "grunt";
			mob.getPersistentData().putString("eternalRole", role);
		}
		boolean heavy = role.equals("heavy");
		for (EquipmentSlot slot : EquipmentSlot.values())
			if (slot.getType() == EquipmentSlot.Type.ARMOR) {
				// Only heavies wear an iron helmet and chestplate; every other armour slot is
				// emptied. Drop chance is set to 0 for all armour slots.
				Item wanted = heavy && slot == EquipmentSlot.HEAD ? Items.IRON_HELMET
						: heavy && slot == EquipmentSlot.CHEST ? Items.IRON_CHESTPLATE : Items.AIR;
				// A slot that already holds the wanted item is left untouched.
				if (!mob.getItemBySlot(slot).is(wanted))
					mob.setItemSlot(slot, wanted == Items.AIR ? ItemStack.EMPTY : new ItemStack(wanted));
				mob.setDropChance(slot, 0);
			}
		set(mob, Attributes.ARMOR, heavy ? 8.0 : role.equals("specialist") ? 2.0 : 0.0);
		set(mob, Attributes.ARMOR_TOUGHNESS, 0.0);
		set(mob, Attributes.KNOCKBACK_RESISTANCE, heavy ? 0.35 : 0.0);
		// Current health is read before max health changes, so lowering the max clamps health
		// down, while raising it does not heal.
		float current = mob.getHealth();
		set(mob, Attributes.MAX_HEALTH, health(role, tier));
		mob.setHealth(Math.min(current, mob.getMaxHealth()));
		set(mob, Attributes.ATTACK_DAMAGE, (heavy ? 5 : role.equals("specialist") ? 3 : 2) + Math.max(0, Math.min(10, tier)) / 3);
		set(mob, Attributes.MOVEMENT_SPEED, heavy ? 0.22 : role.equals("specialist") ? 0.28 : 0.23);
		mob.setCanPickUpLoot(false);
		arm(mob);
		if (mob instanceof Zombie zombie)
			zombie.setBaby(false);
		// Only heavies that Elites.elite does not report get the visible "HEAVY" name.
		if (heavy && !Elites.elite(mob)) {
			mob.setCustomName(Component.literal("HEAVY — ").append(mob.getType().getDescription()));
			mob.setCustomNameVisible(true);
		}
	}

	static void infected(InfectedMob mob, int tier) {
		InfectedRules.Kind kind = mob.kind();
		float current = mob.getHealth();
		MinecraftServer server = mob.getServer();
		double health = InfectedRules.raidHealth(kind, tier);
		set(mob, Attributes.MAX_HEALTH, server == null ? health : FactoryTiers.scaled(server, health));
		mob.setHealth(Math.min(current, mob.getMaxHealth()));
		set(mob, Attributes.ATTACK_DAMAGE, InfectedRules.raidDamage(kind, tier));
		set(mob, Attributes.ARMOR, kind.armor);
		set(mob, Attributes.ARMOR_TOUGHNESS, kind.toughness);
		set(mob, Attributes.KNOCKBACK_RESISTANCE, kind.knockback);
		set(mob, Attributes.MOVEMENT_SPEED, kind.speed);
		mob.setCanPickUpLoot(false);
	}

	static void arm(Mob mob) {
		// Skeletons without a bow get one, and pillagers without a crossbow get one; other mobs
		// are unchanged.
		if (mob instanceof AbstractSkeleton && !(mob.getMainHandItem().getItem() instanceof BowItem))
			mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
		else if (mob instanceof Pillager && !(mob.getMainHandItem().getItem() instanceof CrossbowItem))
			mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
	}

	private static void set(Mob mob, Attribute attribute, double value) {
		// Every attribute write goes through Elites.reset with the mob's attribute instance.
		Elites.reset(mob.getAttribute(attribute), value);
	}

	static boolean canSpawn(ServerLevel level, CampaignData campaign) {
		// Raider entries that resolve to no entity, are dead, or count as defeated are not
		// counted.
		long alive = campaign.raiders.stream().map(level::getEntity)
				.filter(entity -> entity != null && entity.isAlive() && !SpecialForcesRaids.defeated(entity)).count();
		// Spawning is allowed only while the live count is below the cap from RaidTypes.concurrent
		// for this wave's players and tier.
		return alive < RaidTypes.concurrent(campaign.raidType, Rules.concurrentAttackers(campaign.wavePlayers, campaign.raidTier));
	}
}
