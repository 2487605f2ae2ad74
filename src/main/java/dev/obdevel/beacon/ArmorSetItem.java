/*
 * An armour piece bound to one set material, which picks its texture sheet, its baked client model
 * through ArmorSetClient and the tooltip's set-bonus lines. The tooltip counts matching worn
 * pieces through ArmorSetBonus.worn on the local player. Chestplates can also hold a drone pack
 * stored on the stack by DronePacks. The pack is fitted or taken out by right-clicking in an
 * inventory slot and opened by sneak-use. It is returned to the player when a hit would break the
 * piece.
 */
package dev.obdevel.beacon;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * An age-tier armour set piece. Wearing the full set applies that set's
 * {@link ArmorSetBonus}. A chestplate can carry a drone pack.
 */
public class ArmorSetItem extends ArmorItem {

    private final ArmorSetMaterials set;

    public ArmorSetItem(final ArmorSetMaterials set, final Type type) {
        super(set, type, new Item.Properties());
        this.set = set;
    }

    /** Which age set this piece belongs to (drives the set-bonus check). */
    public ArmorSetMaterials set() {
        return set;
    }

    // Every piece of a set renders the set's own texture sheet.
    @Override
    public String getArmorTexture(final net.minecraft.world.item.ItemStack stack,
            final net.minecraft.world.entity.Entity entity,
            final net.minecraft.world.entity.EquipmentSlot slot, final String type) {
        return "eternal_defense:textures/models/armor/" + set.key() + ".png";
    }

    // Worn pieces render with the set's baked model from ArmorSetClient.
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                    HumanoidModel<?> original) {
                // ArmorSetClient.model falls back to the vanilla model passed in when no model is
                // baked for this set and slot, for example before the AddLayers bake has run.
                return ArmorSetClient.model(ArmorSetItem.this.set.key(), slot, original);
            }
        });
    }

    @Override
    public void m_7373_(net.minecraft.world.item.ItemStack stack,
                        @org.jetbrains.annotations.Nullable net.minecraft.world.level.Level level,
                        java.util.List<net.minecraft.network.chat.Component> lines,
                        net.minecraft.world.item.TooltipFlag flag) {
        // Pieces are counted only for a client-side level, using the local player; otherwise, or
        // with no player, the count is 0 and the bonus lines stay dark gray.
        int worn = level != null && level.m_5776_()
                ? ArmorSetBonus.worn(ArmorSetClient.player(), set) : 0;
        lines.add(net.minecraft.network.chat.Component
                .m_237110_("tooltip.eternal_defense.armor_set.age",
                        net.minecraft.network.chat.Component.m_237115_("gui.eternal_defense.age." + set.age()))
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        // worn only counts pieces of this set across the four armour slots, so 4 means the full
        // set is on and the line turns gold; 3 of 4 stays dark gray.
        lines.add(net.minecraft.network.chat.Component
                .m_237110_("tooltip.eternal_defense.armor_set.bonus", worn,
                        net.minecraft.network.chat.Component.m_237115_(
                                "tooltip.eternal_defense.armor_set." + set.key() + ".name"))
                .m_130940_(worn >= 4 ? net.minecraft.ChatFormatting.GOLD
                        : net.minecraft.ChatFormatting.DARK_GRAY));
        lines.add(net.minecraft.network.chat.Component
                .m_237115_("tooltip.eternal_defense.armor_set." + set.key() + ".desc")
                .m_130940_(worn >= 4 ? net.minecraft.ChatFormatting.YELLOW
                        : net.minecraft.ChatFormatting.DARK_GRAY));
        // The chest plate has room for a pack; other pieces show no drone line.
        if (m_266204_() != Type.CHESTPLATE) return;
        DronePacks.PackItem pack = DronePacks.type(stack);
        if (pack == null) {
            lines.add(net.minecraft.network.chat.Component
                    .m_237115_("tooltip.eternal_defense.armor_set.drone.none")
                    .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
            return;
        }
        lines.add(net.minecraft.network.chat.Component
                .m_237110_("tooltip.eternal_defense.armor_set.drone", pack.m_41466_())
                .m_130940_(net.minecraft.ChatFormatting.DARK_AQUA));
        // The installed pack's contents follow.
        DronePacks.contents(DronePacks.data(stack, false), pack.deployer, lines);
        lines.add(net.minecraft.network.chat.Component
                .m_237110_("tooltip.eternal_defense.armor_set.drone.off",
                        net.minecraft.network.chat.Component.m_237117_("key.eternal_defense.open_pack"))
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    /** Right-clicking a chestplate in a slot with a pack fits the pack; with
     *  an empty cursor, takes the fitted pack back out. */
    @Override
    public boolean m_142305_(net.minecraft.world.item.ItemStack stack,
                             net.minecraft.world.item.ItemStack other,
                             net.minecraft.world.inventory.Slot slot,
                             net.minecraft.world.inventory.ClickAction action,
                             net.minecraft.world.entity.player.Player player,
                             net.minecraft.world.entity.SlotAccess carried) {
        // Only a secondary click on a chestplate, in a slot the player may take from, is handled;
        // returning false leaves every other click to normal slot handling.
        if (action != net.minecraft.world.inventory.ClickAction.SECONDARY
                || m_266204_() != Type.CHESTPLATE || !slot.m_150651_(player)) return false;
        boolean has = DronePacks.type(stack) != null;
        // A pack is fitted only into an empty chestplate, so an existing pack is never
        // overwritten.
        if (!has && other.m_41720_() instanceof DronePacks.PackItem) {
            DronePacks.fit(stack, other);
            // The whole carried pack stack is consumed into the chestplate, so the cursor is
            // emptied and the slot marked changed.
            carried.m_142104_(net.minecraft.world.item.ItemStack.f_41583_);
            slot.m_6654_();
            player.m_5496_(net.minecraft.sounds.SoundEvents.f_11677_, 0.8F, 1.2F);
            return true;
        }
        // Taking the pack out needs an empty cursor, so the pack never replaces a held item.
        if (has && other.m_41619_()) {
            carried.m_142104_(DronePacks.unfit(stack));
            slot.m_6654_();
            player.m_5496_(net.minecraft.sounds.SoundEvents.f_11675_, 0.8F, 0.9F);
            return true;
        }
        // Any other pairing, such as a pack onto a fitted chestplate or a non-pack item, is not
        // handled here.
        return false;
    }

    /** Sneak-use with a fitted pack opens the pack's menu. */
    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(
            net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = player.m_21120_(hand);
        // The menu opens only on the server; the client still reports the use as handled, via the
        // result sided on level.f_46443_, and does not fall through to equipping.
        if (player.m_6144_() && DronePacks.type(stack) != null) {
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                DronePacks.open(sp, hand);
            }
            return net.minecraft.world.InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return super.m_7203_(level, player, hand);
    }

    /** When damage would break the piece, its fitted pack goes back to the
     *  player's inventory, or is dropped if there is no room. */
    @Override
    public <T extends net.minecraft.world.entity.LivingEntity> int damageItem(
            net.minecraft.world.item.ItemStack stack, int amount, T entity,
            java.util.function.Consumer<T> onBroken) {
        // A hit breaks the piece when current damage plus amount reaches max damage, for example
        // 238 + 2 ≥ 240. Only then is the pack taken out, before the parent applies the damage.
        if (amount > 0 && stack.m_41773_() + amount >= stack.m_41776_()
                && DronePacks.type(stack) != null && entity instanceof net.minecraft.world.entity.player.Player player) {
            net.minecraft.world.item.ItemStack pack = DronePacks.unfit(stack);
            // If the inventory has no room for the pack, it is dropped at the player instead of
            // being lost with the broken piece.
            if (!player.m_150109_().m_36054_(pack)) player.m_36176_(pack, false);
        }
        return super.damageItem(stack, amount, entity, onBroken);
    }
}
