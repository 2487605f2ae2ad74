// Stand-in for Minecraft's MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

/** A status effect kind: its category and colour. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final boolean instant;

    public MobEffect(MobEffectCategory category, int color) {
        this(category, color, false);
    }

    MobEffect(MobEffectCategory category, int color, boolean instant) {
        this.category = category;
        this.color = color;
        this.instant = instant;
    }

    /** getCategory. */
    public MobEffectCategory m_19483_() { return category; }

    /** getColor. */
    public int m_19484_() { return color; }

    /** isInstantenous. */
    public boolean m_8093_() { return instant; }

    /** isDurationEffectTick: whether applyEffectTick runs this tick; never by default. */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    /** applyEffectTick. */
    public void m_6742_(net.minecraft.world.entity.LivingEntity entity, int amplifier) {}

    /** applyInstantenousEffect: applies one tick of the effect to the target. */
    public void m_19461_(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity indirectSource,
            net.minecraft.world.entity.LivingEntity target, int amplifier, double health) {
        // Instant health heals and instant damage hurts, 4 and 6 points a level scaled by health.
        if (this == MobEffects.f_19601_) target.m_5634_((float) (Math.max(4 << amplifier, 0) * health));
        else if (this == MobEffects.f_19602_) target.m_6469_(target.m_269291_().m_269549_(), (float) (6 << amplifier) * (float) health);
        else m_6742_(target, amplifier);
    }

    /** getDescriptionId: "effect.namespace.path". */
    public String m_19481_() {
        String id = MobEffects.idOf(this);
        return "effect." + id.replace(':', '.');
    }

    /** getDisplayName. */
    public net.minecraft.network.chat.Component m_19482_() {
        return net.minecraft.network.chat.Component.m_237115_(m_19481_());
    }

    @Override
    public String toString() { return MobEffects.idOf(this); }
}
