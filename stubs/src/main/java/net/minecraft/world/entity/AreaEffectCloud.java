// Stand-in for Minecraft's AreaEffectCloud: only the members this mod calls.
package net.minecraft.world.entity;

/** A lingering cloud of potion effect. */
public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(net.minecraft.world.entity.EntityType<? extends AreaEffectCloud> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }
}
