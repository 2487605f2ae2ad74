// Stand-in for Minecraft's Player: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A player: a living entity with a profile, an inventory that holds its equipment, abilities, and
 * the menu it has open (its own inventory menu when none).
 */
public class Player extends net.minecraft.world.entity.LivingEntity {
    private final com.mojang.authlib.GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private int nextContainerId;

    /** The player's own inventory menu. */
    public final net.minecraft.world.inventory.InventoryMenu f_36095_;
    /** The menu the player has open. */
    public net.minecraft.world.inventory.AbstractContainerMenu f_36096_;

    /** Creates a player standing at {@code pos} in {@code level}. */
    public Player(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, float yRot,
                  com.mojang.authlib.GameProfile profile) {
        // The entity type is null here; Minecraft's player passes EntityType.PLAYER.
        super(null, level);
        this.profile = profile;
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0f);
        this.f_36095_ = new net.minecraft.world.inventory.InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public com.mojang.authlib.GameProfile m_36316_() { return profile; }

    @Override
    public java.util.UUID m_20148_() { return profile != null && profile.getId() != null ? profile.getId() : super.m_20148_(); }

    @Override
    public net.minecraft.network.chat.Component m_5446_() {
        return net.minecraft.network.chat.Component.m_237113_(profile == null ? "player" : profile.getName());
    }

    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }

    public Abilities m_150110_() { return abilities; }

    /** Creative players build instantly; that is what this stand-in reads. */
    public boolean m_7500_() { return abilities.f_35937_; }

    public boolean m_36341_() { return m_6144_(); }

    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();

    /** getFoodData. */
    public net.minecraft.world.food.FoodData m_36324_() { return foodData; }

    /** canEat: when hungry, or always for food that may always be eaten, or in creative. */
    public boolean m_36391_(boolean canAlwaysEat) {
        // Reads instant building here; Minecraft's reads invulnerability, which creative also
        // sets.
        return abilities.f_35937_ || canAlwaysEat || foodData.m_38721_();
    }

    /** eat: the food's nutrition and saturation go into the food data; the stack shrinks unless in creative. */
    @Override
    public ItemStack m_5584_(net.minecraft.world.level.Level level, ItemStack food) {
        net.minecraft.world.food.FoodProperties props = food.getFoodProperties(this);
        // No sound, statistic or food effects here, unlike Minecraft's eat.
        if (props != null) foodData.m_38707_(props.m_38744_(), props.m_38745_());
        if (!abilities.f_35937_) food.m_41774_(1);
        return food;
    }

    /** How far the player reaches blocks (Forge): 4.5, or 5 in creative. */
    public double getBlockReach() { return m_7500_() ? 5.0 : 4.5; }

    // ------------------------------------------------------------------ equipment lives in the inventory

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.f_35977_);
            case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.f_35975_.get(0);
            case LEGS -> inventory.f_35975_.get(1);
            case CHEST -> inventory.f_35975_.get(2);
            case HEAD -> inventory.f_35975_.get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            case HEAD -> inventory.f_35975_.set(3, stack);
        }
    }

    @Override
    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    /** Drops the stack as an item entity in front of the player (it joins the level). */
    public ItemEntity m_36176_(ItemStack stack, boolean throwRandomly) {
        return m_7197_(stack, throwRandomly, false);
    }

    public ItemEntity m_7197_(ItemStack stack, boolean throwRandomly, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        // Both flags are ignored and the item flies along the look at 0.3; Minecraft's honours
        // them and adds random spread and a 40-tick pickup delay.
        item.m_20256_(m_20154_().m_82490_(0.3));
        if (capturedDrops != null) capturedDrops.add(item);
        else if (m_9236_() != null) m_9236_().m_7967_(item);
        return item;
    }

    /** dropEquipment: the whole inventory drops (Inventory.dropAll), as without keepInventory. */
    @Override
    protected void m_5907_() {
        // Vanishing-cursed items drop too here; Minecraft's destroys them first.
        for (java.util.List<ItemStack> part : java.util.List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int i = 0; i < part.size(); i++) {
                if (!part.get(i).m_41619_()) m_7197_(part.get(i), true, false);
                part.set(i, ItemStack.f_41583_);
            }
        }
    }

    // ------------------------------------------------------------------ menus and messages

    /** The name of the menu openMenu opened last, which the game sends the client with it. */
    public net.minecraft.network.chat.Component openedTitle;

    /** Opens the provider's menu and keeps its name; its id is returned. */
    public OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        nextContainerId = nextContainerId % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.m_7208_(nextContainerId, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        openedTitle = provider.m_5446_();
        return OptionalInt.of(nextContainerId);
    }

    /** Closes the open menu and goes back to the inventory menu. */
    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** A message over the hotbar or in chat; players keep the messages they get. */
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) { m_213846_(message); }

    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }
}
