package dev.obdevel.beacon;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The interact key on a weapon platform station is forwarded to the server, as long as TaCZ is not
 * already handling the input.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", value = Dist.CLIENT)
final class PlatformKeys {

    /** Whether the key is TaCZ's interact bind, read live off its `KeyMapping` so rebinds track. */
    static boolean matches(int key, int scan) {
        // The binding is looked up by its translation key every call, so a rebind takes effect at
        // once; if TaCZ's bind isn't present, nothing matches.
        for (KeyMapping binding : Minecraft.m_91087_().f_91066_.f_92059_) {
            if (binding.m_90860_().equals("key.tacz.interact.desc"))
                return binding.isActiveAndMatches(InputConstants.m_84827_(key, scan));
        }
        return false;
    }

    /** Whether TaCZ handles the input itself: the player holds a gun in the main hand. */
    static boolean taczHandles(LocalPlayer p) {
        // With a gun in the main hand, TaCZ owns the interact input, so this class stays out of
        // the way.
        return IGun.mainHandHoldGun(p);
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        var mc = Minecraft.m_91087_();
        // Action 1 is a press, so holding or releasing the key never sends; an open screen also
        // suppresses it.
        if (event.getAction() != 1 || mc.f_91080_ != null
                || mc.f_91073_ == null || mc.f_91074_ == null || taczHandles(mc.f_91074_)
                || !matches(event.getKey(), event.getScanCode()))
            return;

        // Aimed at a weapon platform station: ask the server to interact with it.
        if (mc.f_91077_ instanceof BlockHitResult hit) {
            // The aimed block is resolved to its structure anchor, so aiming at any cell of a
            // multi-block station counts.
            var anchorState = mc.f_91073_.m_8055_(DefenseStructures.anchor(mc.f_91073_, hit.m_82425_()));
            if (anchorState.m_60734_() instanceof WeaponPlatform.Station)
                BeaconNetwork.CHANNEL.sendToServer(new WeaponPlatform.Interact(hit.m_82425_()));
            // Any block hit ends the handling here, whether or not a message was sent; the key
            // event itself is never cancelled.
            return;
        }
    }

    /** Mouse twin of {@link #key}: when TaCZ's interact is bound to a mouse button, the click
     *  arrives here rather than as a key event. Mirror the same gates, read live off TaCZ's
     *  KeyMapping so rebinds track, and open on the click. */
    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Pre event) {
        var mc = Minecraft.m_91087_();
        if (event.getAction() != 1 || mc.f_91080_ != null
                || mc.f_91073_ == null || mc.f_91074_ == null || taczHandles(mc.f_91074_)) return;
        // The button is turned into a mouse-type key so it can be matched against a mouse binding
        // of TaCZ's interact.
        InputConstants.Key input = InputConstants.Type.MOUSE.m_84895_(event.getButton());
        boolean bound = false;
        for (KeyMapping binding : mc.f_91066_.f_92059_) {
            if (binding.m_90860_().equals("key.tacz.interact.desc") && binding.isActiveAndMatches(input)) {
                bound = true;
                break;
            }
        }
        if (!bound) return;
        if (mc.f_91077_ instanceof BlockHitResult hit
                && mc.f_91073_.m_8055_(DefenseStructures.anchor(mc.f_91073_, hit.m_82425_()))
                        .m_60734_() instanceof WeaponPlatform.Station) {
            BeaconNetwork.CHANNEL.sendToServer(new WeaponPlatform.Interact(hit.m_82425_()));
            event.setCanceled(true); // swallow TaCZ's click on the station
        }
    }
}
