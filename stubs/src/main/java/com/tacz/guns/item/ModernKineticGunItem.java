// Stand-in for TaCZ's ModernKineticGunItem: the gun item TaCZ registers as tacz:modern_kinetic_gun.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;

import net.minecraft.world.item.Item;

/** TaCZ's one gun item; which gun a stack is comes from its {@code GunId} tag. */
public class ModernKineticGunItem extends AbstractGunItem {
    public ModernKineticGunItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
