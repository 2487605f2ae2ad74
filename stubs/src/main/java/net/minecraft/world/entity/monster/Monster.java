// Stand-in for Minecraft's Monster: only the members this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;

/** A hostile mob. */
public abstract class Monster extends net.minecraft.world.entity.PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    /** Mob attributes plus attack damage. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_33035_() {
        return net.minecraft.world.entity.Mob.m_21552_().m_22266_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
    }

    /** The natural spawn rule for monsters; this stand-in spawns nothing naturally. */
    public static boolean m_219013_(EntityType<? extends Monster> type, net.minecraft.world.level.ServerLevelAccessor level,
                                    net.minecraft.world.entity.MobSpawnType reason, net.minecraft.core.BlockPos pos,
                                    net.minecraft.util.RandomSource random) {
        return false;
    }
}
