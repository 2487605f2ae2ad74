// Stand-in for Minecraft's ItemStack: only the members this mod calls.
package net.minecraft.world.item;

import java.util.Objects;

/**
 * A stack of one item: the item, a count and an optional tag. Forge capabilities: none by
 * default (the provider's defaults).
 */
public final class ItemStack implements net.minecraftforge.common.capabilities.ICapabilityProvider {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    /** Mapped name of f_41583_. */
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private net.minecraft.nbt.CompoundTag tag;

    public ItemStack(net.minecraft.world.level.ItemLike item) {
        this(item, 1);
    }

    public ItemStack(net.minecraft.world.level.ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /**
     * The third argument becomes the item tag here, where Forge's constructor takes capability
     * data in that place.
     */
    public ItemStack(net.minecraft.world.level.ItemLike item, int count, net.minecraft.nbt.CompoundTag tag) {
        this(item, count);
        this.tag = tag;
    }

    /** isEmpty: no item, air, or a count of zero or less. */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** Mapped name of m_41619_. */
    public boolean isEmpty() { return m_41619_(); }

    /** getItem: air for an empty stack. */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** Mapped name of m_41720_. */
    public Item getItem() { return m_41720_(); }

    /** getCount: 0 for an empty stack. */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** Mapped name of m_41613_. */
    public int getCount() { return m_41613_(); }

    /** setCount. */
    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }

    /** grow. */
    public void m_41769_(int by) { m_41764_(count + by); }

    /** shrink. */
    public void m_41774_(int by) { m_41769_(-by); }

    /** split: takes up to amount items off into a new stack. */
    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack out = m_255036_(n);
        m_41774_(n);
        return out;
    }

    /** copy: an equal stack with its own tag copy. */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack out = new ItemStack(item, count);
        if (tag != null) out.tag = tag.m_6426_();
        return out;
    }

    /** copyWithCount. */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack out = m_41777_();
        out.m_41764_(count);
        return out;
    }

    /** hasTag. */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    /** getTag: the tag or null. */
    public net.minecraft.nbt.CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag. */
    public net.minecraft.nbt.CompoundTag m_41784_() {
        if (tag == null) tag = new net.minecraft.nbt.CompoundTag();
        return tag;
    }

    /** setTag. */
    public void m_41751_(net.minecraft.nbt.CompoundTag tag) { this.tag = tag; }

    /** A compound child of the tag, made if missing. */
    private net.minecraft.nbt.CompoundTag orCreateElement(String key) {
        net.minecraft.nbt.CompoundTag root = m_41784_();
        if (!root.m_128425_(key, 10)) root.m_128365_(key, new net.minecraft.nbt.CompoundTag());
        return root.m_128469_(key);
    }

    /** A compound child of the tag, or null. */
    private net.minecraft.nbt.CompoundTag element(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** removeTagKey. */
    public void m_41749_(String key) {
        if (tag != null) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }

    /** is: whether this stack holds the item. */
    public boolean m_150930_(Item item) { return m_41720_() == item; }

    /** Mapped name of m_150930_. */
    public boolean is(Item item) { return m_150930_(item); }

    /** getMaxStackSize. */
    public int m_41741_() { return m_41720_().m_41459_(); }

    /** isStackable. */
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }

    /** isDamageableItem. */
    public boolean m_41763_() { return !m_41619_() && item.m_41462_() > 0; }

    /** getDamageValue: the "Damage" int of the tag. */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue. */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** getMaxDamage. */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** isDamaged. */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }

    /**
     * hurtAndBreak: adds damage to a damageable stack; when it breaks, runs onBreak and
     * shrinks the stack by one.
     */
    public <T extends net.minecraft.world.entity.LivingEntity> void m_41622_(int amount, T entity,
            java.util.function.Consumer<T> onBreak) {
        // Unlike the game, there is no creative, client-side or Unbreaking check here, and an
        // Unbreakable tag does not stop the damage.
        if (!m_41763_()) return;
        amount = m_41720_().damageItem(this, amount, entity, onBreak);
        if (amount <= 0) return;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBreak.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** Forge: the food properties for this stack and eater. */
    public net.minecraft.world.food.FoodProperties getFoodProperties(net.minecraft.world.entity.LivingEntity entity) {
        return m_41720_().getFoodProperties(this, entity);
    }

    /** Forge: whether the stack leaves something behind in a crafting grid. */
    public boolean hasCraftingRemainingItem() { return m_41720_().hasCraftingRemainingItem(this); }

    /** Forge: what the stack leaves behind in a crafting grid. */
    public ItemStack getCraftingRemainingItem() { return m_41720_().getCraftingRemainingItem(this); }

    /** Forge: whether the stack may go into the equipment slot. */
    public boolean canEquip(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.entity.Entity entity) {
        return m_41720_().canEquip(this, slot, entity);
    }

    /** Forge: the attribute modifiers of the stack in a slot. */
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            net.minecraft.world.entity.EquipmentSlot slot) {
        return m_41720_().getAttributeModifiers(slot, this);
    }

    /** isEdible. */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    /** getHoverName: the custom name from display/Name if set, else the item's name. */
    public net.minecraft.network.chat.Component m_41786_() {
        net.minecraft.nbt.CompoundTag display = element("display");
        // Name is read here as plain text, while the game stores it as JSON and parses it.
        if (display != null && display.m_128425_("Name", 8)) {
            return net.minecraft.network.chat.Component.m_237113_(display.m_128461_("Name"));
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName: stores the name's text under display/Name; null removes it. */
    public ItemStack m_41714_(net.minecraft.network.chat.Component name) {
        if (name == null) {
            net.minecraft.nbt.CompoundTag display = element("display");
            if (display != null) display.m_128473_("Name");
        } else {
            // This writes plain text, where the game writes the component as JSON, so styling is
            // lost.
            orCreateElement("display").m_128359_("Name", name.getString());
        }
        return this;
    }

    /** hasCustomHoverName. */
    public boolean m_41788_() {
        net.minecraft.nbt.CompoundTag display = element("display");
        return display != null && display.m_128425_("Name", 8);
    }

    /** isEnchanted: whether the tag holds a non-empty "Enchantments" list. */
    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    /** save: writes id, Count and tag into the given compound. */
    public net.minecraft.nbt.CompoundTag m_41739_(net.minecraft.nbt.CompoundTag out) {
        out.m_128359_("id", Items.idOf(m_41720_()));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: reads a stack written by save; unknown ids give the empty stack. */
    public static ItemStack m_41712_(net.minecraft.nbt.CompoundTag in) {
        Item item = Items.byId(in.m_128461_("id"));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack out = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) out.tag = in.m_128469_("tag").m_6426_();
        return out;
    }

    /** isSameItem. */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }

    /** isSameItemSameTags. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        // An empty tag counts as no tag here, while the game compares the raw tags and the
        // capabilities.
        return m_41656_(a, b) && Objects.equals(tagOrNull(a), tagOrNull(b));
    }

    /** matches: same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    private static net.minecraft.nbt.CompoundTag tagOrNull(ItemStack s) {
        return s.m_41782_() ? s.tag : null;
    }

    @Override
    public String toString() { return m_41613_() + " " + Items.idOf(m_41720_()); }
}
