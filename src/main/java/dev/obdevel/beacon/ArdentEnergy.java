/*
 * Decides how many ardent energy items a slain hostile mob drops and adds them to its death drops,
 * and also counts or spends the energy a player holds. The drops handler filters the dying entity
 * and gathers the inputs: whether it is marked, who gets the kill, boss status, luck and the
 * campaign drop bonus. It passes them to drop, which either pays the unmarked bonuses or delegates
 * to amount for a chance roll. The two balance methods count held stacks, and spend pays through
 * InventoryPayment.
 */
package dev.obdevel.beacon;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class ArdentEnergy {
    static final float BOSS_HEALTH = 300.0F;
    static final double BOSS_BASE = 150.0;

    /**
     * Bosses skip the roll and yield at least one. Otherwise looting below zero counts as zero and
     * the probability is clamped to 0..1. Example: chance 0.1, looting 2, bonus 0.05 gives 0.2. A
     * roll of 0.15 yields 1, or 2 when max health is at least 60, while a roll of exactly 0.2
     * yields nothing because the test is roll >= probability.
     */
    static int amount(double roll, double chance, int looting, double looting_bonus,
            boolean boss, int boss_energy, float health) {
        if (boss) {
            return Math.max(1, boss_energy);
        }
        double probability = Math.max(0.0, Math.min(1.0, chance + Math.max(0, looting) * looting_bonus));
        if (roll >= probability) {
            return 0;
        }
        return health >= 60.0F ? 2 : 1;
    }

    /**
     * Unmarked kills drop only the big-boss bonus and the elite reward. Marked kills roll the base
     * chance scaled by the multiplier, plus the elite reward.
     */
    static int drop(boolean marked, double roll, double base_chance, double raid_multiplier,
            int looting, double looting_bonus, boolean boss, int boss_energy,
            float health, int elite) {
        if (!marked) {
            // The boss bonus needs both the boss flag and at least 300 max health, and a negative
            // elite reward adds nothing.
            return (boss && health >= BOSS_HEALTH ? 1 : 0) + Math.max(0, elite);
        }
        // The raid multiplier scales only the base chance, not the looting bonus, and a negative
        // multiplier is treated as zero.
        return amount(roll, base_chance * Math.max(0.0, raid_multiplier), looting, looting_bonus,
                boss, boss_energy, health) + Math.max(0, elite);
    }

    /** Configured multiplier plus a percentage bonus, raised by a quarter per luck level. */
    static double multiplier(double base, int bonusPercent, int luck) {
        // Example: base 1.0, bonusPercent 50, luck 2 gives (1.0 + 0.5) * 1.5 = 2.25.
        return (Math.max(0.0, base) + Math.max(0, bonusPercent) / 100.0)
                * (1.0 + 0.25 * Math.max(0, luck));
    }

    /** True for a raider of a vanilla raid wave that this mod did not spawn. */
    static boolean vanillaRaider(boolean minecraft_raider, int wave, boolean eternal) {
        return minecraft_raider && wave > 0 && !eternal;
    }

    /**
     * Counts only main inventory and offhand stacks, so armor slots are never included.
     */
    static int balance(Player player) {
        int amount = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ObdeVel.ARDENT_ENERGY.get())) amount += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(ObdeVel.ARDENT_ENERGY.get())) amount += stack.getCount();
        }
        return amount;
    }

    static int balance(Supply.Where where) {
        return Supply.count(where, ObdeVel.ARDENT_ENERGY.get());
    }

    /** Creative players and non-positive amounts spend nothing. */
    static boolean spend(Supply.Where where, int amount) {
        // Any other request returns whatever InventoryPayment.commit reports for one ardent energy
        // cost of that amount.
        if (where.player().isCreative() || amount <= 0) return true;
        return InventoryPayment.commit(where, List.of(new WeaponPlatform.Cost(
                Ingredient.of(ObdeVel.ARDENT_ENERGY.get()), amount)), ItemStack.EMPTY);
    }

    @SubscribeEvent
    public void drops(LivingDropsEvent event) {
        var entity = event.getEntity();
        // Client-side deaths are ignored, so drops are only added on the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (!(entity instanceof Enemy opponent)) return;
        // A vanilla raid raider with a positive wave and no eternalRaider flag drops nothing here.
        // A raider at wave 0 falls through to the normal path.
        if (opponent instanceof Raider raider
                && vanillaRaider(true, raider.getWave(),
                        raider.getPersistentData().getBoolean("eternalRaider")))
            return;

        boolean eternal_raider = entity.getPersistentData().getBoolean("eternalRaider");
        boolean marked = eternal_raider || HuntWarband.hunter(entity);
        Player killer = entity.getKillCredit() instanceof Player player ? player
                : event.getSource().getEntity() instanceof Player source ? source : null;
        // Marked mobs drop even without a player killer, but unmarked mobs need a credited or
        // damaging player.
        if (killer == null && !marked) return;
        // A mob counts as a boss if it is flagged, tagged as a boss, or has a default max health
        // of at least 150.
        boolean boss = entity.getPersistentData().getBoolean("eternalBoss")
                || entity.getType().is(Tags.EntityTypes.BOSSES)
                || defaultHealth(entity) >= BOSS_BASE;
        int dropBonus = eternal_raider ? CampaignData.get(level).dropBonus() : 0;
        int luck = killer != null && killer.hasEffect(MobEffects.LUCK)
                ? killer.getEffect(MobEffects.LUCK).getAmplifier() + 1 : 0;
        boolean marked_boss = entity.getPersistentData().getBoolean("eternalBoss");
        int amount = drop(marked, level.random.nextDouble(),
                DefenseConfig.ENERGY_CHANCE.get(),
                multiplier(DefenseConfig.MARKED_MULTIPLIER.get(), dropBonus, luck),
                event.getLootingLevel(), DefenseConfig.LOOTING_BONUS.get(),
                marked ? marked_boss : boss, DefenseConfig.BOSS_ENERGY.get(),
                entity.getMaxHealth(), Elites.reward(entity));
        if (amount <= 0) return;
        // Only eternal raider drops are reported to AfterAction.
        if (eternal_raider) AfterAction.ardentDropped(level, amount);
        ItemEntity drop = new ItemEntity(level, entity.getX(), entity.getY() + 0.3,
                entity.getZ(), new ItemStack(ObdeVel.ARDENT_ENERGY.get(), amount));
        // Gives a horizontal kick of up to 0.1 either way and a fixed upward push of 0.25.
        drop.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.2, 0.25,
                (level.random.nextDouble() - 0.5) * 0.2);
        event.getDrops().add(drop);
    }

    @SuppressWarnings("unchecked")
    static double defaultHealth(LivingEntity entity) {
        // The cast is unchecked because the entity type is generic. Types with no default
        // attributes throw, and then the entity's current max health is used instead.
        try {
            return DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) entity.getType())
                    .getBaseValue(Attributes.MAX_HEALTH);
        } catch (RuntimeException unregistered) {
            return entity.getMaxHealth();
        }
    }
}
