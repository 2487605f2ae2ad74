// Stand-in for Forge's LivingEquipmentChangeEvent: a slot's stack changes.
package net.minecraftforge.event.entity.living;

/** The slot, and the stacks before and after. */
public class LivingEquipmentChangeEvent extends LivingEvent {
    private final net.minecraft.world.entity.EquipmentSlot slot;
    private final net.minecraft.world.item.ItemStack from;
    private final net.minecraft.world.item.ItemStack to;

    public LivingEquipmentChangeEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot,
            net.minecraft.world.item.ItemStack from, net.minecraft.world.item.ItemStack to) {
        super(entity);
        this.slot = slot;
        this.from = from;
        this.to = to;
    }

    public net.minecraft.world.entity.EquipmentSlot getSlot() {
        return slot;
    }

    public net.minecraft.world.item.ItemStack getFrom() {
        return from;
    }

    public net.minecraft.world.item.ItemStack getTo() {
        return to;
    }
}
