// Stand-in for Minecraft's ItemEntity: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;

/**
 * An item stack lying in the level. It ages each tick, may be picked up once its pickup delay is
 * over, and goes away when its age reaches its lifespan.
 */
public class ItemEntity extends net.minecraft.world.entity.Entity {
    private static final net.minecraft.world.entity.EntityType<ItemEntity> TYPE = new net.minecraft.world.entity.EntityType<>(
            ItemEntity::new, net.minecraft.world.entity.MobCategory.MISC,
            net.minecraft.world.entity.EntityDimensions.m_20395_(0.25f, 0.25f), "minecraft:item");

    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    /** Ticks the item lasts (Forge's field). */
    public int lifespan = 6000;

    public ItemEntity(net.minecraft.world.entity.EntityType<? extends ItemEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public ItemEntity(net.minecraft.world.level.Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.item = stack;
        this.pickupDelay = 10;
    }

    public ItemStack m_32055_() { return item; }

    public int m_32059_() { return age; }

    public boolean m_32063_() { return pickupDelay > 0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        // Age grows even at -32768 here; Minecraft's never expires an item at that age.
        age++;
        if (item.m_41619_() || age >= lifespan) m_146870_();
    }
}
