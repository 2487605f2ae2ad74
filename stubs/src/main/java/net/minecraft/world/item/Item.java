// Stand-in for Minecraft's Item: only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;

/** An item kind, with the properties it was made with. */
public class Item implements net.minecraft.world.level.ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final net.minecraft.world.food.FoodProperties food;

    /**
     * Rarity and fire resistance are dropped here; Minecraft's Item keeps both.
     */
    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    /** asItem. */
    @Override
    public Item m_5456_() { return this; }

    /** getMaxStackSize. */
    public int m_41459_() { return maxStackSize; }

    /** getMaxDamage. */
    public int m_41462_() { return maxDamage; }

    /** canBeDepleted. */
    public boolean m_41465_() { return maxDamage > 0; }

    /** isEdible. */
    public boolean m_41472_() { return food != null; }

    /** getFoodProperties. */
    public net.minecraft.world.food.FoodProperties m_41473_() { return food; }

    /** getDescriptionId: "item.namespace.path". */
    public String m_5524_() {
        String id = Items.idOf(this);
        return "item." + id.replace(':', '.');
    }

    /** getDescription. */
    public net.minecraft.network.chat.Component m_41466_() {
        return net.minecraft.network.chat.Component.m_237115_(m_5524_());
    }

    /** getName: the translatable name of the stack. */
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        return net.minecraft.network.chat.Component.m_237115_(m_5524_());
    }

    /** use: food starts being eaten if the player may eat it (else fails); anything else passes. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        net.minecraft.world.food.FoodProperties props = stack.getFoodProperties(player);
        if (props == null) return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(props.m_38747_())) return net.minecraft.world.InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return net.minecraft.world.InteractionResultHolder.m_19096_(stack);
    }

    /** useOn: passes by default. */
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** finishUsingItem: food is eaten by the entity; anything else is left unchanged. */
    public ItemStack m_5922_(ItemStack stack, net.minecraft.world.level.Level level,
            net.minecraft.world.entity.LivingEntity entity) {
        return stack.getFoodProperties(entity) != null ? entity.m_5584_(level, stack) : stack;
    }

    /** getUseDuration: 32 ticks for food (16 for fast food), else 0. */
    public int m_8105_(ItemStack stack) {
        if (food == null) return 0;
        return food.m_38748_() ? 16 : 32;
    }

    /** getUseAnimation. */
    public UseAnim m_6164_(ItemStack stack) { return food != null ? UseAnim.EAT : UseAnim.NONE; }

    /** appendHoverText. */
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level,
            List<net.minecraft.network.chat.Component> lines, TooltipFlag flag) {}

    /** isFoil: enchanted stacks shine. */
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }

    /** isBarVisible: damaged stacks show a bar. */
    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }

    /** getBarWidth: 13 pixels at full durability. */
    public int m_142158_(ItemStack stack) {
        int max = stack.m_41776_();
        return max <= 0 ? 13 : Math.round(13.0f - stack.m_41773_() * 13.0f / max);
    }

    /** getBarColor: a plain green. */
    public int m_142159_(ItemStack stack) { return 0x00FF00; }

    /** overrideOtherStackedOnMe: a stack clicked onto this one in a slot; not handled by default. */
    public boolean m_142305_(ItemStack stack, ItemStack other, net.minecraft.world.inventory.Slot slot,
            net.minecraft.world.inventory.ClickAction action, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.entity.SlotAccess carried) {
        return false;
    }

    /** Forge: whether the stack may go into the equipment slot (armour into its own slot, others the main hand). */
    public boolean canEquip(ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot,
            net.minecraft.world.entity.Entity entity) {
        if (this instanceof ArmorItem armor) return armor.m_266204_().m_266308_() == slot;
        // Forge uses the mob slot rule, which also puts shields in the offhand and elytra on the
        // chest; this stub does not.
        return slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND;
    }

    /** Forge: the attribute modifiers of a stack in a slot; none by default. */
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
        return com.google.common.collect.ImmutableMultimap.of();
    }

    /** Forge: the food properties for a stack and eater; the item's own by default. */
    public net.minecraft.world.food.FoodProperties getFoodProperties(ItemStack stack,
            net.minecraft.world.entity.LivingEntity entity) {
        return m_41473_();
    }

    /** Forge: whether the stack leaves something behind in a crafting grid; none are modelled. */
    public boolean hasCraftingRemainingItem(ItemStack stack) { return false; }

    /** Forge: what the stack leaves behind in a crafting grid; nothing. */
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return ItemStack.f_41583_; }

    /** Forge: damage about to be applied to a stack; the amount unchanged by default. */
    public <T extends net.minecraft.world.entity.LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
            java.util.function.Consumer<T> onBroken) {
        return amount;
    }

    /** Forge: the texture of armour worn by an entity; null for the default. */
    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity,
            net.minecraft.world.entity.EquipmentSlot slot, String type) {
        return null;
    }

    /** Forge: client extensions for rendering; nothing by default. */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {}

    @Override
    public String toString() { return Items.idOf(this); }

    /** Properties an item is made with. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        net.minecraft.world.food.FoodProperties food;
        boolean fireResistant;

        public Properties() {}

        /** stacksTo. */
        public Properties m_41487_(int max) {
            // Minecraft throws here if a durability was already set; this stub takes both.
            this.maxStackSize = max;
            return this;
        }

        /** durability: also limits the stack to one. */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** defaultDurability: only where none was set. */
        public Properties m_41499_(int damage) {
            return maxDamage == 0 ? m_41503_(damage) : this;
        }

        /** rarity. */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** food. */
        public Properties m_41489_(net.minecraft.world.food.FoodProperties food) {
            this.food = food;
            return this;
        }

        /** fireResistant. */
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }
    }
}
