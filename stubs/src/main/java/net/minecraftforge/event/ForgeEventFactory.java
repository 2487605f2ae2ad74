// Stand-in for Forge's ForgeEventFactory: only the event posts this mod calls.
package net.minecraftforge.event;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.brewing.PotionBrewEvent;

/** Posts Forge events on MinecraftForge.EVENT_BUS. */
public class ForgeEventFactory {
    /** Posts PotionBrewEvent.Pre; true when a subscriber cancelled the brew. */
    public static boolean onPotionAttemptBrew(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> stacks) {
        // Forge posts copies, written back only on cancel.
        return MinecraftForge.EVENT_BUS.post(new PotionBrewEvent.Pre(stacks));
    }

    /** Posts PotionBrewEvent.Post. */
    public static void onPotionBrewed(net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> brewingItemStacks) {
        MinecraftForge.EVENT_BUS.post(new PotionBrewEvent.Post(brewingItemStacks));
    }
}
