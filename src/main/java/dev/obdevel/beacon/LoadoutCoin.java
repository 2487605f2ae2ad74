/*
 * Item that stores a kit of stacks in its own tag. create saves each stack, with empty ones as
 * empty compounds, and passes the list to LoadoutRules.pack; kit reverses this through
 * LoadoutRules.unpack, turning empty compounds back into empty stacks. problem checks a kit before
 * it is packed, refusing any stack whose item-handler capability has a non-empty slot and
 * otherwise deferring to LoadoutRules.kitProblem with the configured byte limit. The tooltip reads
 * the kit back to summarise armour, off-hand and hotbar contents.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * The loadout coin: stores a kit of item stacks as full item NBT in the
 * coin's tag. Stacks that still hold items in their item handler are
 * refused.
 */
final class LoadoutCoin extends Item {
    LoadoutCoin() {
        super(new Item.Properties().m_41487_(16)
                .m_41497_(Rarity.UNCOMMON).m_41486_());
    }

    /**
     * Slot positions are kept: an empty stack still adds an empty compound, so index i of the
     * packed list is slot i of the kit.
     */
    static ItemStack create(List<ItemStack> kit) {
        ArrayList<CompoundTag> tags = new ArrayList<>();
        for (ItemStack s : kit) {
            tags.add(s.m_41619_()
                    ? new CompoundTag() : s.m_41739_(new CompoundTag()));
        }
        ItemStack coin = new ItemStack(ObdeVel.LOADOUT_COIN.get());
        coin.m_41751_(LoadoutRules.pack(tags));
        return coin;
    }

    static List<ItemStack> kit(ItemStack coin) {
        ArrayList<ItemStack> out = new ArrayList<>();
        // Inverse of create: an empty compound becomes an empty stack, otherwise the stack is
        // rebuilt from its tag. The list is as long as LoadoutRules.unpack returns.
        for (CompoundTag t : LoadoutRules.unpack(coin.m_41783_())) {
            out.add(t.m_128456_() ? ItemStack.f_41583_ : ItemStack.m_41712_(t));
        }
        return out;
    }

    /** Returns "container" when a stack still holds items, otherwise the
     *  verdict of LoadoutRules.kitProblem. */
    static String problem(List<ItemStack> kit, int limitBytes) {
        // Stacks are checked in order and the method stops at the first one holding items, before
        // any size check. Otherwise tags are built exactly as in create, so kitProblem measures
        // what would be stored.
        ArrayList<CompoundTag> tags = new ArrayList<>();
        for (ItemStack s : kit) {
            if (!s.m_41619_() && carriesItems(s)) {
                return "container";
            }
            tags.add(s.m_41619_()
                    ? new CompoundTag() : s.m_41739_(new CompoundTag()));
        }
        return LoadoutRules.kitProblem(tags, limitBytes);
    }

    /**
     * Only stacks exposing an item-handler capability are inspected. One non-empty slot is enough,
     * and a handler with zero slots counts as empty.
     */
    static boolean carriesItems(ItemStack s) {
        Optional<IItemHandler> handler =
                s.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (handler.isEmpty()) {
            return false;
        }
        for (int i = 0; i < handler.get().getSlots(); i++) {
            if (!handler.get().getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    static int limitBytes() {
        // The config value is in kilobytes; for example 64 gives 65536 bytes.
        return DefenseConfig.LOADOUT_KIT_LIMIT_KB.get() * 1024;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
            List<Component> lines, TooltipFlag flag) {
        List<ItemStack> kit = kit(stack);
        int armor = 0;
        int hotbar = 0;
        // The indices imply the kit layout: 0 to 3 count as armour, 4 as off-hand, and 5 up to KIT
        // as hotbar.
        boolean off = !kit.get(4).m_41619_();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < LoadoutRules.KIT; i++) {
            ItemStack s = kit.get(i);
            if (s.m_41619_()) {
                continue;
            }
            if (i < 4) {
                armor++;
            } else if (i >= 5) {
                hotbar++;
            }
            names.add(s.m_41786_().getString());
        }
        // A kit with no items shows only the empty line.
        if (names.isEmpty()) {
            lines.add(Component.m_237115_(
                    "tooltip.eternal_defense.loadout_coin.empty")
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        lines.add(Component.m_237110_(
                "tooltip.eternal_defense.loadout_coin.summary",
                armor,
                Component.m_237115_(off
                        ? "tooltip.eternal_defense.loadout_coin.off_yes"
                        : "tooltip.eternal_defense.loadout_coin.off_no"),
                hotbar).m_130940_(ChatFormatting.AQUA));
        // At most three names are listed; for example, five items show the first three plus a
        // count of 2 more.
        int shown = Math.min(3, names.size());
        String list = String.join(", ", names.subList(0, shown));
        lines.add(names.size() > shown
                ? Component.m_237110_(
                        "tooltip.eternal_defense.loadout_coin.items_more",
                        list, names.size() - shown)
                        .m_130940_(ChatFormatting.GRAY)
                : Component.m_237113_(list).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_(
                "tooltip.eternal_defense.loadout_coin.use")
                .m_130940_(ChatFormatting.DARK_AQUA));
    }
}
