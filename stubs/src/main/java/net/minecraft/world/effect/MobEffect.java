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

    /**
     * isDurationEffectTick: whether applyEffectTick runs this tick. Regeneration acts every 50
     * ticks and poison every 25, each period halved per amplifier level (every tick once it
     * reaches 0); other effects here never.
     */
    public boolean m_6584_(int duration, int amplifier) {
        int period = this == MobEffects.f_19605_ ? 50 : this == MobEffects.f_19614_ ? 25 : -1;
        // Wither and hunger also tick in Minecraft; here every other effect never does.
        if (period < 0) return false;
        period >>= amplifier;
        return period <= 0 || duration % period == 0;
    }

    /** applyEffectTick: regeneration heals 1 below full health; poison hurts 1 (magic) above 1 health. */
    public void m_6742_(net.minecraft.world.entity.LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_ && entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0f);
        else if (this == MobEffects.f_19614_ && entity.m_21223_() > 1.0f) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0f);
    }

    /** applyInstantenousEffect: applies one tick of the effect to the target. */
    public void m_19461_(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity indirectSource,
            net.minecraft.world.entity.LivingEntity target, int amplifier, double health) {
        // Instant health heals and instant damage hurts, 4 and 6 points a level scaled by health;
        // on the undead the two swap: health hurts them and damage heals them.
        boolean undead = target.m_6336_() == net.minecraft.world.entity.MobType.f_21641_;
        // Minecraft hurts with magic damage (indirect when a source is given) and rounds the heal;
        // here the hurt is generic and the heal is not rounded.
        if (this != MobEffects.f_19601_ && this != MobEffects.f_19602_) m_6742_(target, amplifier);
        else if (this == MobEffects.f_19601_ != undead) target.m_5634_((float) (Math.max(4 << amplifier, 0) * health));
        else target.m_6469_(target.m_269291_().m_269549_(), (float) (6 << amplifier) * (float) health);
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
