package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Two kinds of drone cores — the Attack Drone Core and the Support Drone Core. Each one belongs to its half: an attack core only serves the attack half and a support core only the support half. The player's damage on enemies charges them. */
@Mod.EventBusSubscriber(modid = "eternal_defense")
public final class DroneCores {
    /** The charge value is stored like this in the item data. */
    static final String CHARGE = "Charge";

    private DroneCores() {
    }

    /** Shared by both cores — which half it belongs to is carried in the registered item. The bar shows how full the charge is. */
    public static final class CoreItem extends Item {
        final boolean attack;

        CoreItem(boolean attack) {
            super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
            this.attack = attack;
        }

        @Override
        public boolean m_142522_(ItemStack stack) {
            return true;
        }

        @Override
        public int m_142158_(ItemStack stack) {
            // Maps charge onto the 13-pixel durability bar: half of full charge gives round(6.5),
            // which is 7.
            return Math.round(13f * (float) Math.min(1, charge(stack) / DroneRules.full(attack)));
        }

        @Override
        public int m_142159_(ItemStack stack) {
            return attack ? 0xFF5A3C : 0xC07DFF;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag advanced) {
            lines.add(Component.m_237115_(attack
                    ? "tooltip.eternal_defense.attack_core" : "tooltip.eternal_defense.support_core")
                    .m_130940_(ChatFormatting.GRAY));
            double data = charge(stack);
            if (attack) {
                lines.add(Component.m_237110_("tooltip.eternal_defense.attack_core.charge",
                        (int) Math.floor(data), DroneRules.ATTACK_CORE)
                        .m_130940_(data >= 1 ? ChatFormatting.DARK_AQUA : ChatFormatting.RED));
            } else {
                lines.add(Component.m_237110_("tooltip.eternal_defense.support_core.charge",
                        DroneRules.throwsLeft(data, false), DroneRules.throwsLeft(data, true))
                        .m_130940_(DroneRules.throwsLeft(data, true) > 0 ? ChatFormatting.DARK_AQUA : ChatFormatting.RED));
            }
            lines.add(Component.m_237115_("tooltip.eternal_defense.drone_core.recharge")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** Reads and writes a core wherever it is stored — inside a pack, or as an item in the inventory. */
    interface Ref {
        ItemStack get();

        void set(ItemStack stack);
    }

    /** Is this stack one of the drone cores for this half? */
    static boolean isCore(ItemStack stack, boolean attack) {
        return stack.m_41720_() instanceof CoreItem core && core.attack == attack;
    }

    /** The charge written to it. A core with no charge stored counts as full. */
    static double charge(ItemStack stack) {
        if (!(stack.m_41720_() instanceof CoreItem core)) {
            return 0;
        }
        CompoundTag tag = stack.m_41783_();
        // A missing tag or missing key reads as full, which is why fresh() and a newly crafted
        // core both start at full charge.
        if (tag == null || !tag.m_128441_(CHARGE)) {
            return DroneRules.full(core.attack);
        }
        // Stored values are clamped on read as well, so a value outside zero to full in the item
        // data still reads within range.
        return Math.max(0, Math.min(DroneRules.full(core.attack), tag.m_128459_(CHARGE)));
    }

    static void setCharge(ItemStack stack, double charge) {
        if (stack.m_41720_() instanceof CoreItem core) {
            stack.m_41784_().m_128347_(CHARGE, Math.max(0, Math.min(DroneRules.full(core.attack), charge)));
        }
    }

    /** A full new core. */
    static ItemStack fresh(boolean attack) {
        ItemStack stack = new ItemStack(attack ? ObdeVel.ATTACK_CORE.get() : ObdeVel.SUPPORT_CORE.get());
        setCharge(stack, DroneRules.full(attack));
        return stack;
    }

    /** A core reference that writes back into a pack's data right away. */
    static Ref inPack(CompoundTag data) {
        return new Ref() {
            @Override
            public ItemStack get() {
                return DronePacks.stack(data, "Core");
            }

            @Override
            public void set(ItemStack stack) {
                DronePacks.setStack(data, "Core", stack);
            }
        };
    }

    /** A core reference that writes back into the inventory slot right away. */
    static Ref inInventory(Player player, int slot) {
        return new Ref() {
            @Override
            public ItemStack get() {
                return player.m_150109_().m_8020_(slot);
            }

            @Override
            public void set(ItemStack stack) {
                player.m_150109_().m_6836_(slot, stack);
            }
        };
    }

    /** Every core for this half the player is carrying — in the worn pack first, then the inventory, then anything stored inside another pack. */
    static List<Ref> cores(ServerPlayer player, boolean attack) {
        ArrayList<Ref> out = new ArrayList<>();
        CompoundTag worn = DronePacks.wornData(player);
        // The worn pack is listed first, so fill() tops it up before any other core.
        if (worn != null && isCore(DronePacks.stack(worn, "Core"), attack)) {
            out.add(inPack(worn));
        }
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            if (isCore(inv.m_8020_(i), attack)) {
                out.add(inInventory(player, i));
            }
        }
        // A second pass over the same slots picks up cores stored inside carried packs, after all
        // loose cores.
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            CompoundTag data = DronePacks.data(inv.m_8020_(i), false);
            if (data != null && isCore(DronePacks.stack(data, "Core"), attack)) {
                out.add(inPack(data));
            }
        }
        return out;
    }

    /** Is there enough charge in a core for this half to deploy? If the one in the worn pack is not, another from the inventory that is gets swapped in. In Creative Mode it always is. */
    static boolean ready(ServerPlayer player, boolean attack, double need) {
        if (player.m_150110_().f_35937_) {
            return true;
        }
        CompoundTag worn = DronePacks.wornData(player);
        if (worn == null) {
            return false;
        }
        Ref core = inPack(worn);
        // The 1e-9 slack lets a core whose stored charge sits a rounding step below the need still
        // count as enough, so a core filled to exactly the cost can deploy.
        if (isCore(core.get(), attack) && charge(core.get()) + 1e-9 >= need) {
            return true;
        }
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!isCore(stack, attack) || charge(stack) + 1e-9 < need) {
                continue;
            }
            // Swapping rather than copying keeps the old core, empty or not, in the inventory slot
            // the charged one came from, so no core is lost or duplicated.
            ItemStack old = core.get();
            // A copy goes into the pack because the inventory slot is overwritten on the next line
            // and must not keep sharing the same stack.
            core.set(stack.m_41777_());
            inv.m_6836_(i, old);
            player.m_5661_(Component.m_237115_(attack
                    ? "gui.eternal_defense.drone.core.swap.attack"
                    : "gui.eternal_defense.drone.core.swap.support").m_130940_(ChatFormatting.AQUA), true);
            player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 0.6f, 1.6f);
            return true;
        }
        warn(player, attack);
        return false;
    }

    /** Drain the core in the worn pack for this half by the given amount. Nothing is used in Creative Mode. */
    static void spend(ServerPlayer player, boolean attack, double amount) {
        if (player.m_150110_().f_35937_) {
            return;
        }
        CompoundTag worn = DronePacks.wornData(player);
        if (worn == null) {
            return;
        }
        Ref core = inPack(worn);
        ItemStack stack = core.get();
        if (!isCore(stack, attack)) {
            return;
        }
        // setCharge clamps, so spending more than is left stops at zero instead of going negative.
        setCharge(stack, charge(stack) - amount);
        core.set(stack);
    }

    /** Charge the cores for the worn pack's half with damage the player has dealt: in full for attack (1.5 times with the D7 fire support set), a tenth for support. What one core cannot take goes on to the next. */
    static void fill(ServerPlayer player, double damage) {
        CompoundTag worn = DronePacks.wornData(player);
        if (worn == null) {
            return;
        }
        DronePacks.PackItem type = DronePacks.type(player.m_6844_(EquipmentSlot.CHEST));
        if (type == null) {
            return;
        }
        boolean attack = type.deployer;
        // With 20 damage dealt, the attack half gains 20, or 30 with the D7 fire support set, and
        // the support half gains 2.
        double gain = damage * (attack ? DroneRules.ATTACK_PER_DAMAGE
                * (ArmorSetBonus.wears(player, ArmorSetMaterials.D7_FIRE_SUPPORT) ? 1.5 : 1) : DroneRules.SUPPORT_PER_DAMAGE);
        for (Ref ref : cores(player, attack)) {
            // Stops once the gain is used up, so later cores are not read or rewritten for
            // nothing.
            if (gain <= 1e-9) {
                break;
            }
            ItemStack stack = ref.get();
            double[] result = DroneRules.charge(charge(stack), DroneRules.full(attack), gain);
            // A core is only written back when its charge changed, so full cores are left
            // untouched while the leftover gain passes on.
            if (result[0] != charge(stack)) {
                setCharge(stack, result[0]);
                ref.set(stack);
            }
            // The second value returned is what this core could not take; it goes on to the next
            // core in the order cores() gives.
            gain = result[1];
        }
    }

    /** Game time of the last empty-core warning, per player. */
    private static final Map<UUID, Long> WARNED = new HashMap<>();

    /** Tell the player their core is empty, at most once every 400 ticks. */
    static void warn(ServerPlayer player, boolean attack) {
        long now = player.m_284548_().m_46467_();
        // A player never warned counts as warned at -1000, so the first warning always shows;
        // after that, a warning at tick 5000 holds back the next until tick 5400.
        if (WARNED.getOrDefault(player.m_20148_(), -1000L) + 400 > now) {
            return;
        }
        WARNED.put(player.m_20148_(), now);
        player.m_5661_(Component.m_237115_(attack
                ? "gui.eternal_defense.drone.core.empty.attack" : "gui.eternal_defense.drone.core.empty.support")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /** The total cost of refilling every core the player is carrying. */
    static int rechargeCost(ServerPlayer player) {
        int sum = 0;
        for (boolean attack : new boolean[]{true, false}) {
            for (Ref ref : cores(player, attack)) {
                sum += DroneRules.rechargeCost(charge(ref.get()), DroneRules.full(attack), attack
                        ? 4 : 3);
            }
        }
        return sum;
    }

    /** Fill every core the player is carrying. */
    static void rechargeAll(ServerPlayer player) {
        for (boolean attack : new boolean[]{true, false}) {
            for (Ref ref : cores(player, attack)) {
                ItemStack stack = ref.get();
                if (charge(stack) < DroneRules.full(attack)) {
                    setCharge(stack, DroneRules.full(attack));
                    ref.set(stack);
                }
            }
        }
    }

    /** Works with the damage the target actually receives (at most its health). A gun drone's hits drain its owner's attack core; a player's own hits on enemies charge the player's cores. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damaged(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Runs at the lowest priority so the amount read is the one left after other handlers, and
        // a cancelled event or the client side changes nothing.
        if (event.isCanceled() || target.m_9236_().f_46443_) {
            return;
        }
        // Taking at most the target's health means overkill does not add charge: a 50-damage hit
        // on a mob with 6 health counts as 6.
        double dealt = Math.min(event.getAmount(), target.m_21223_());
        if (dealt <= 0) {
            return;
        }
        Entity src = event.getSource().m_7639_();
        // A gun drone's damage only drains its owner's attack core and never charges anything,
        // even when it hits a player or a passive mob.
        if (src instanceof GunDrone drone) {
            ServerPlayer player = drone.ownerPlayer();
            if (player != null) {
                spend(player, true, dealt);
            }
            return;
        }
        // A player hurting themselves or anything that does not count gains no charge.
        if (!(src instanceof ServerPlayer player) || target == player || !counts(target)) {
            return;
        }
        // Damage from thrown potions and lingering clouds does not charge the cores.
        if (event.getSource().m_7640_() instanceof ThrownPotion
                || event.getSource().m_7640_() instanceof AreaEffectCloud) {
            return;
        }
        fill(player, dealt);
    }

    /** Is it an enemy that is not a player — otherwise a player could keep the cores filled by hitting a sheep. */
    static boolean counts(LivingEntity target) {
        return target instanceof Enemy && !(target instanceof Player);
    }
}
