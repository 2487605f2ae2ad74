// Stand-in for Forge's LivingDropsEvent: a dead entity's drops, before they are spawned.
package net.minecraftforge.event.entity.living;

import java.util.Collection;
import net.minecraftforge.eventbus.api.Cancelable;

/** The drop list can be changed; cancelling drops nothing. */
@Cancelable
public class LivingDropsEvent extends LivingEvent {
    private final net.minecraft.world.damagesource.DamageSource source;
    private final Collection<net.minecraft.world.entity.item.ItemEntity> drops;
    private final int lootingLevel;
    private final boolean recentlyHit;

    public LivingDropsEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.damagesource.DamageSource source,
            Collection<net.minecraft.world.entity.item.ItemEntity> drops, int lootingLevel, boolean recentlyHit) {
        super(entity);
        this.source = source;
        this.drops = drops;
        this.lootingLevel = lootingLevel;
        this.recentlyHit = recentlyHit;
    }

    public net.minecraft.world.damagesource.DamageSource getSource() {
        return source;
    }

    public Collection<net.minecraft.world.entity.item.ItemEntity> getDrops() {
        return drops;
    }

    public int getLootingLevel() {
        return lootingLevel;
    }

    public boolean isRecentlyHit() {
        return recentlyHit;
    }
}
