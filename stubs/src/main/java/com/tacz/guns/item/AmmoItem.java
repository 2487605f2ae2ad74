// Stand-in for TaCZ's AmmoItem: the ammo item TaCZ registers as tacz:ammo.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmo;

import net.minecraft.world.item.Item;

/** TaCZ's one ammo item; which ammo a stack is comes from its {@code AmmoId} tag. */
public class AmmoItem extends Item implements IAmmo {
    public AmmoItem() {
        super(new Item.Properties());
    }
}
