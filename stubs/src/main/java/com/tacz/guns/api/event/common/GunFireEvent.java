// Stand-in for TaCZ's GunFireEvent: only the members this mod calls.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** Posted on the Forge bus after a shooter fired a gun, on the side that fired it. */
public class GunFireEvent extends Event {
    private final LivingEntity shooter;
    private final ItemStack gunItemStack;
    private final LogicalSide logicalSide;

    public GunFireEvent(LivingEntity shooter, ItemStack gunItemStack, LogicalSide side) {
        this.shooter = shooter;
        this.gunItemStack = gunItemStack;
        this.logicalSide = side;
    }

    public LivingEntity getShooter() { return shooter; }

    public ItemStack getGunItemStack() { return gunItemStack; }

    public LogicalSide getLogicalSide() { return logicalSide; }
}
