/*
 * Resolves shooter attacks on the server. For hitscan kinds, trace builds a ray from muzzle toward
 * aim, widens it with spread and cuts it at the first block. It then takes the nearest entity that
 * hittable accepts on the shortened line and returns a Shot. bullet damages that entity, or passes
 * a block hit to BeaconCombat.blockImpact. shell always explodes at the shot's end point through
 * blast, in which a directly hit entity counts as distance 0. spores and fangs use no ray: they
 * spawn a SporeShot projectile or a line of EvokerFangs.
 */
package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * 射击单位的弹道与命中判定，纯服务端逻辑（无渲染）。
 *
 * <p>每发沿带散布的方向做一次方块射线，再在截断后的线段上找最近的可命中实体。
 */
final class InfectedShots {
    private InfectedShots() {}

    /** 单发：枪口、终点、命中的实体/方块。 */
    record Shot(Vec3 from, Vec3 to, Entity hit, BlockHitResult block) {}

    /** 枪口位置：按体型取高度，沿头部朝向前移约半个身宽。 */
    static Vec3 muzzle(InfectedMob m) {
        // Uses zero pitch, so the offset stays horizontal whatever the mob's vertical aim.
        Vec3 look = Vec3.m_82498_(0.0F, m.m_6080_());
        double up = switch (m.kind()) {
            case BASTION_TURTLE, BASTION_TURTLE_AT -> 0.8;
            case CARRION_BASTION -> 0.55;
            default -> 0.72;
        };
        // For a mob 2.0 high and 1.0 wide with the default factor, the muzzle is 1.44 above its
        // feet and 0.55 forward.
        return new Vec3(m.m_20185_(), m.m_20186_() + m.m_20206_() * up, m.m_20189_())
                .m_82549_(look.m_82490_(m.m_20205_() * 0.55));
    }

    /** 瞄准点：突袭关键点取其方块中心，其余取碰撞箱中心略偏上。 */
    static Vec3 aim(LivingEntity t) {
        return t instanceof RaidTargets.Point p
                ? Vec3.m_82512_(p.block)
                : t.m_20191_().m_82399_().m_82520_(0.0, t.m_20206_() * 0.15, 0.0);
    }

    /**
     * Adds one random term per axis, each scaled by half the spread angle in radians, then
     * renormalizes. At 4 degrees the scale is about 0.035 per unit of random value, against a unit
     * direction.
     */
    static Vec3 spread(Vec3 dir, double degrees, RandomSource r) {
        double s = Math.toRadians(degrees);
        return dir.m_82520_(r.m_188583_() * s * 0.5,
                r.m_188583_() * s * 0.5,
                r.m_188583_() * s * 0.5).m_82541_();
    }

    /**
     * 射线可命中的实体：选中的目标总可命中；其余排除自己、旁观者、不可选中者、感染体的部件、
     * 敌对生物以及创造/旁观模式玩家。
     */
    static boolean hittable(InfectedMob m, LivingEntity target, Entity e) {
        // Checked first, so the chosen target is hittable even if it is an Enemy or would fail the
        // other exclusions.
        if (e == target) return true;
        if (e == m || e.m_5833_() || !e.m_6087_()) return false;
        // Parts are decided by their parent alone, so a part of any non-infected entity is
        // hittable without the Enemy and player checks.
        if (e instanceof PartEntity<?> part) {
            return !(part.getParent() instanceof InfectedMob); // 感染体的部件不算命中
        }
        return !(e instanceof Enemy)
                && !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /** 沿散布方向射到射程外 8 格，被方块截断后在线段上找最近可命中实体。 */
    static Shot trace(ServerLevel l, InfectedMob m, LivingEntity t) {
        Vec3 from = muzzle(m);
        Vec3 dir = spread(aim(t).m_82546_(from).m_82541_(), InfectedRules.spread(m.kind()), m.m_217043_());
        // Reaches 8 blocks past the kind's range, so a target at the edge of range is still within
        // the ray.
        Vec3 to = from.m_82549_(dir.m_82490_(m.kind().range + 8));

        BlockHitResult block = l.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, m));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();

        // The search box around the clipped segment is inflated by 1 on every side.
        EntityHitResult hit = ProjectileUtil.m_37304_(l, m, from, to, new AABB(from, to).m_82400_(1.0),
                e -> hittable(m, t, e));
        return hit != null
                ? new Shot(from, hit.m_82450_(), hit.m_82443_(), null)
                : new Shot(from, to, null, block.m_6662_() == HitResult.Type.BLOCK ? block : null);
    }

    /** 攻击伤害：优先取攻击力属性，没有则用兵种默认值。 */
    static float damage(InfectedMob m) {
        AttributeInstance a = m.m_21051_(Attributes.f_22281_);
        // Returns the attribute's current value when the attribute exists, which can differ from
        // the kind's default.
        return (float) (a == null ? m.kind().damage : a.m_22135_());
    }

    /** 步枪/机枪：瞬时射线，命中实体造成伤害，打中方块交给方块冲击处理。 */
    static void bullet(ServerLevel l, InfectedMob m, LivingEntity t) {
        Shot s = trace(l, m, t);
        if (s.hit() != null) {
            s.hit().m_6469_(InfectedMobs.source(l, "infected_shot", m, m), damage(m));
        } else if (s.block() != null) {
            BeaconCombat.blockImpact(m, m, s.block());
        }
        // The fourth value is 0 for WHITE_SKELETON and 1 for other kinds; shell sends 2 in the
        // same slot.
        Fx.send(l, Fx.Kind.SHOT, s.from(),
                new float[]{(float) s.to().f_82479_, (float) s.to().f_82480_, (float) s.to().f_82481_,
                        m.kind() == InfectedRules.Kind.WHITE_SKELETON ? 0F : 1F});
        l.m_6263_(null, s.from().f_82479_, s.from().f_82480_, s.from().f_82481_, DefenseSounds.MG_SHOT.get(),
                SoundSource.HOSTILE, m.kind() == InfectedRules.Kind.CARRION_BASTION ? 0.7F : 1.0F,
                m.kind() == InfectedRules.Kind.WHITE_SKELETON ? 0.75F
                        : m.kind() == InfectedRules.Kind.CARRION_BASTION ? 1.1F : 0.95F);
    }

    /** 炮弹：即时射线，在落点处范围爆炸。 */
    static void shell(ServerLevel l, InfectedMob m, LivingEntity t) {
        Shot s = trace(l, m, t);
        // Taken before any check, so the blast lands at the entity hit point, the block face or
        // the unobstructed ray end.
        Vec3 at = s.to();
        if (s.block() != null) {
            BeaconCombat.blockImpact(m, m, s.block());
        }
        Fx.send(l, Fx.Kind.SHOT, s.from(), new float[]{(float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_, 2F});
        l.m_6263_(null, s.from().f_82479_, s.from().f_82480_, s.from().f_82481_, DefenseSounds.CANNON_SHOT.get(),
                SoundSource.HOSTILE, 1.2F, 1.3F);
        // The entity hit by the ray takes no separate bullet damage here. It gets full blast
        // damage with distance 0.
        blast(l, m, at, damage(m), InfectedRules.AT_RADIUS, s.hit());
    }

    /**
     * 范围伤害：按距离衰减，排除自己、敌对生物和创造/旁观模式玩家，并轻推受伤者；
     * 直接命中者的距离按 0 计。
     */
    static void blast(ServerLevel l, InfectedMob m, Vec3 at, float damage, double radius, Entity direct) {
        DamageSource source = InfectedMobs.source(l, "infected_shell", m, m);
        for (LivingEntity e : l.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82400_(radius),
                e -> e != m && e.m_6084_() && !(e instanceof Enemy)
                        && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())))) {
            // Takes the square root of m_272282_ from the entity's bounding box to the blast
            // point.
            double d = (e == direct) ? 0.0 : Math.sqrt(e.m_20191_().m_272282_(at));
            float hurt = (float) InfectedRules.blast(damage, d, radius);
            // Entities whose damage call returns false get no push either.
            if (hurt <= 0.0F || !e.m_6469_(source, hurt)) continue;
            Vec3 push = e.m_20182_().m_82546_(at);
            double len = push.m_82553_();
            // The horizontal push scales with 0.6 × (1 − d / radius): radius 4 at d 1 gives 0.45.
            // The upward push is always 0.25.
            if (len > 0.01) { // 轻推，不击飞
                e.m_5997_(push.f_82479_ / len * 0.6 * (1.0 - d / radius), 0.25, push.f_82481_ / len * 0.6 * (1.0 - d / radius));
            }
        }
        // 直接命中突袭关键点时再补一次直伤
        if (direct instanceof RaidTargets.Point p) p.m_6469_(source, damage);
        Fx.send(l, Fx.Kind.RED_BLAST, at, (float) radius);
        l.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 2.5F, 0.9F);
    }

    /** 孢子：发射实体投掷物。 */
    static void spores(ServerLevel l, InfectedMob m, LivingEntity t) {
        // The spore is built from one random double via InfectedRules.spore, and the aim vector
        // starts from the projectile's own position.
        SporeShot shot = new SporeShot(l, m, InfectedRules.spore(m.m_217043_().m_188500_()));
        Vec3 v = aim(t).m_82546_(shot.m_20182_());
        double flat = v.m_165924_();
        // The upward lift is 0.2 times the horizontal distance, so a target 10 blocks away is
        // aimed 2 blocks higher.
        shot.m_6686_(v.f_82479_, v.f_82480_ + flat * 0.2, v.f_82481_, 0.75F, 4.0F); // 按水平距离略抬高
        l.m_6263_(null, m.m_20185_(), m.m_20186_(), m.m_20189_(), SoundEvents.f_12553_, SoundSource.HOSTILE,
                1.0F, 0.7F + m.m_217043_().m_188501_() * 0.2F);
        l.m_7967_(shot);
    }

    /** 尖牙：从自身朝目标方向铺 8 根唤魔者尖牙，依次延迟出现。 */
    static void fangs(ServerLevel l, InfectedMob m, LivingEntity t) {
        double dx = t.m_20185_() - m.m_20185_();
        double dz = t.m_20189_() - m.m_20189_();
        // The floor of 0.01 avoids dividing by zero when the target stands directly above or below
        // the mob.
        double len = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
        float yaw = (float) Mth.m_14136_(dz, dx);
        for (int i = 0; i < InfectedRules.FANGS; i++) {
            // Fangs are spaced 1.25 blocks apart along the flat line to the target, starting 1.25
            // from the mob. The index i is passed to EvokerFangs as its per-fang delay.
            double step = 1.25 * (i + 1);
            double x = m.m_20185_() + dx / len * step;
            double z = m.m_20189_() + dz / len * step;
            int y = l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(x), Mth.m_14107_(z));
            if (Math.abs(y - t.m_20186_()) > 6) y = Mth.m_14107_(t.m_20186_()); // 地表高差过大时贴目标脚底
            l.m_7967_(new EvokerFangs(
                    l, x, y, z, yaw, i, m));
        }
        l.m_6263_(null, m.m_20185_(), m.m_20186_(), m.m_20189_(), SoundEvents.f_11862_, SoundSource.HOSTILE,
                1.5F, 0.6F);
    }

    /** 该列最高的非树叶阻挡方块之上的位置。 */
    static BlockPos ground(ServerLevel l, double x, double z) {
        // Only the x and z columns matter for the heightmap lookup, so y is passed as 0.
        return l.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274561_(x, 0, z));
    }
}
