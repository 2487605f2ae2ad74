/*
 * Keeps one server-wide factory tier, clamped to 0..MAX, in saved data and uses it to strengthen
 * newly joining non-player mobs. At the end of every 20th server tick, the tick handler scans the
 * main inventory list of each online player for milestone items, raises the stored tier to the
 * best found, marks the data dirty and broadcasts the new tier. The join handler reads that tier,
 * scales the mob's attributes through config lists indexed by tier, and flags the mob so it is
 * scaled once.
 */
package dev.obdevel.beacon;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class FactoryTiers {
    private FactoryTiers() {}
    /**
     * Maps an item path in the eternal_defense namespace to the tier it unlocks; any other item
     * counts as 0.
     */
    static final Map<String, Integer> MILESTONES = Map.of("brass_receiver", 1, "hardened_receiver", 2, "exotic_receiver", 3);
    static final int MAX = 3;

    static final class Data extends SavedData {
        static final String NAME = "eternal_defense_factory_tier";
        int tier;

        static Data load(CompoundTag tag) {
            Data d = new Data();
            // Clamps the stored tier, so a saved 7 loads as 3 and -1 loads as 0.
            d.tier = Math.max(0, Math.min(MAX, tag.m_128451_("tier")));
            return d;
        }
        @Override public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("tier", tier);
            return tag;
        }
        static Data get(MinecraftServer server) {
            // Every caller gets the same data object under NAME, so the tier is a single value for
            // the whole server.
            return server.m_129783_().m_8895_().m_164861_(Data::load, Data::new, NAME);
        }
    }

    static final class Events {
        @SubscribeEvent public void tick(TickEvent.ServerTickEvent e) {
            if (e.phase != TickEvent.Phase.END || e.getServer().m_129921_() % 20 != 0) return;
            Data data = Data.get(e.getServer());
            // Once the tier reaches MAX, the inventory scan is skipped entirely.
            if (data.tier >= MAX) return;
            int best = data.tier;
            // best starts at the current tier, so the scan can only raise the tier, never lower
            // it.
            for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) for (ItemStack stack : p.m_150109_().f_35974_) best = Math.max(best, milestone(stack));
            if (best <= data.tier) return;
            data.tier = best;
            // Marks the data dirty so the new tier is written out on save.
            data.m_77762_();
            // The message shows best + 1, so stored tier 2 is announced as 3.
            e.getServer().m_6846_().m_240416_(Component.m_237110_("gui.eternal_defense.factory_tier", best + 1).m_130940_(ChatFormatting.GOLD), false);
        }

        @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent e) {
            // The persistent flag limits the welcome to a player's first login.
            if (e.getEntity() instanceof ServerPlayer p && !p.getPersistentData().m_128471_("eternalWelcomed")) {
                p.getPersistentData().m_128379_("eternalWelcomed", true);
                p.m_213846_(Component.m_237115_("gui.eternal_defense.welcome").m_130940_(ChatFormatting.GOLD));
            }
        }

        @SubscribeEvent public void join(EntityJoinLevelEvent e) {
            if (e.getLevel().m_5776_() || !(e.getEntity() instanceof LivingEntity mob) || mob instanceof Player) return;
            var data = mob.getPersistentData();
            // Mobs that are already scaled, flagged as raiders, or match the category check keep
            // their stats unchanged.
            if (data.m_128471_("eternalScaled") || data.m_128471_("eternalRaider") || mob.m_6095_().m_20674_().m_21609_()) return;
            MinecraftServer server = mob.m_20194_();
            if (server == null) return;
            AttributeInstance hp = mob.m_21051_(Attributes.f_22276_);
            if (hp == null) return;
            int tier = Math.max(0, Math.min(MAX, tier(server)));
            // Sets the base value to the capped, tier-scaled value from the current base.
            hp.m_22100_(scaled(server, hp.m_22115_()));
            // Resets current health to the new maximum, so the mob does not join partly hurt.
            mob.m_21153_(mob.m_21233_());
            AttributeInstance attack = mob.m_21051_(Attributes.f_22281_);
            if (attack != null) attack.m_22100_(attack.m_22115_() * value(DefenseConfig.TIER_DAMAGE.get(), tier));
            // The flag is set only after scaling succeeds, so a mob that returned early is checked
            // again the next time it joins.
            data.m_128379_("eternalScaled", true);
        }
    }

    static int tier(MinecraftServer server) { return Data.get(server).tier; }
    /**
     * Worked example: base 20, multiplier 2.0 and ordinary cap 30 give min(30, 40) = 30, then
     * max(20, 30) = 30.
     */
    static double scaled(MinecraftServer server, double base) { int tier = Math.max(0, Math.min(MAX, tier(server))); return health(base, value(DefenseConfig.TIER_HEALTH.get(), tier), DefenseConfig.ORDINARY_CAP.get(), DefenseConfig.ELITE_CAP.get(), DefenseConfig.BOSS_CAP.get()); }
    // The cap is chosen by the base health bracket: boss, elite or ordinary; scaling never lowers health.
    static double health(double base, double multiplier, int ordinaryCap, int eliteCap, int bossCap) { int cap = base >= 150.0 ? bossCap : base >= 50.0 ? eliteCap : ordinaryCap; return Math.max(base, Math.min(cap, base * multiplier)); }
    /**
     * Empty stacks return 0 before the registry lookup.
     */
    private static int milestone(ItemStack stack) { if (stack.m_41619_()) return 0; ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()); return id.m_135827_().equals("eternal_defense") ? MILESTONES.getOrDefault(id.m_135815_(), 0) : 0; }
    /**
     * An empty list gives 1.0, and a tier past the end uses the last entry: with [1.0, 1.5] and
     * tier 3, index min(3, 1) = 1 gives 1.5.
     */
    private static double value(java.util.List<? extends Double> list, int tier) { return list.isEmpty() ? 1.0 : list.get(Math.min(tier, list.size() - 1)); }
}
