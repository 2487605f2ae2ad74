// Stand-in for Forge's IClientItemExtensions: client-side item hooks an item can hand over.
package net.minecraftforge.client.extensions.common;

/** Each hook answers the game's own choice unless overridden. */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The model for armour worn in the slot; by default the original. */
    default net.minecraft.client.model.HumanoidModel<?> getHumanoidArmorModel(net.minecraft.world.entity.LivingEntity livingEntity,
            net.minecraft.world.item.ItemStack itemStack, net.minecraft.world.entity.EquipmentSlot equipmentSlot,
            net.minecraft.client.model.HumanoidModel<?> original) {
        return original;
    }
}
