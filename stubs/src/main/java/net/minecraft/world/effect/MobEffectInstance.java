// Stand-in for Minecraft's MobEffectInstance: only the members this mod calls.
package net.minecraft.world.effect;

/** One applied effect: kind, duration (-1 for infinite), amplifier and display flags. */
public class MobEffectInstance {
    /** The duration that never runs out. */
    private static final int INFINITE = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    /** A weaker layer that outlasts this one: it takes over when this one runs out (saved as HiddenEffect). */
    private MobEffectInstance hidden;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** Copy constructor. */
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    private java.util.List<net.minecraft.world.item.ItemStack> curativeItems;

    /** Forge: the items that cure this effect (a milk bucket by default, not modelled: empty). */
    public java.util.List<net.minecraft.world.item.ItemStack> getCurativeItems() {
        if (curativeItems == null) curativeItems = new java.util.ArrayList<>();
        return curativeItems;
    }

    /** Forge: sets the items that cure this effect. */
    public void setCurativeItems(java.util.List<net.minecraft.world.item.ItemStack> items) {
        this.curativeItems = items;
    }

    /** Mapped name of m_19544_. */
    public MobEffect getEffect() { return m_19544_(); }

    /** Mapped name of m_19557_. */
    public int getDuration() { return m_19557_(); }

    /** Mapped name of m_19564_. */
    public int getAmplifier() { return m_19564_(); }

    /** getEffect. */
    public MobEffect m_19544_() { return effect; }

    /** getDuration. */
    public int m_19557_() { return duration; }

    /** getAmplifier. */
    public int m_19564_() { return amplifier; }

    /** isAmbient. */
    public boolean m_19571_() { return ambient; }

    /** isVisible. */
    public boolean m_19572_() { return visible; }

    /** showIcon. */
    public boolean m_19575_() { return showIcon; }

    /** isInfiniteDuration. */
    public boolean m_267577_() { return duration == INFINITE; }

    /**
     * tick: while it lasts, the effect acts on the entity on the ticks it asks for (read from the
     * ticks left, or from the entity's age when it never runs out), then one tick comes off a
     * finite duration and off the layers under it; when it runs out, the layer under it takes
     * over; whether the effect still runs.
     */
    public boolean m_19552_(net.minecraft.world.entity.LivingEntity entity, Runnable onUpdate) {
        if (!m_267577_() && duration <= 0) return false;
        if (effect.m_6584_(m_267577_() ? entity.f_19797_ : duration, amplifier)) effect.m_6742_(entity, amplifier);
        for (MobEffectInstance e = this; e != null; e = e.hidden) if (e.duration > 0) e.duration--;
        while (duration == 0 && hidden != null) {
            take(hidden);
            hidden = hidden.hidden;
            onUpdate.run();
        }
        return m_267577_() || duration > 0;
    }

    /**
     * update: the entity already has this effect and gets {@code other} of the same kind, as the
     * game takes it in: a stronger one goes on top (this one kept under it if it lasts longer); one
     * of the same amplifier that lasts longer gives its time; a weaker one that lasts longer goes
     * under. Whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier > amplifier) {
            if (other.shorterThan(this)) {
                MobEffectInstance under = new MobEffectInstance(this);
                under.hidden = hidden;
                hidden = under;
            }
        } else if (!shorterThan(other)) {
            // Unlike the game, an effect that changes neither time nor amplifier passes on no new
            // visibility or icon flags here.
            return false;
        } else if (other.amplifier < amplifier) {
            if (hidden != null) return hidden.update(other);
            hidden = new MobEffectInstance(other);
            // The game does not count a new hidden layer by itself as a change, as this true does.
            return true;
        }
        take(other);
        return true;
    }

    /** Whether this one runs out before {@code other}: a finite time under a longer or endless one. */
    private boolean shorterThan(MobEffectInstance other) {
        return !m_267577_() && (other.m_267577_() || duration < other.duration);
    }

    /** Takes the other's amplifier, time and display flags. */
    private void take(MobEffectInstance other) {
        duration = other.duration;
        amplifier = other.amplifier;
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
    }

    /** save: Id, Amplifier, Duration, Ambient, ShowParticles, ShowIcon, plus the forge id, and the layer under it. */
    public net.minecraft.nbt.CompoundTag m_19555_(net.minecraft.nbt.CompoundTag tag) {
        // The game writes a numeric Id too; only the forge id is written here.
        tag.m_128359_("forge:id", MobEffects.idOf(effect));
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        if (hidden != null) tag.m_128365_("HiddenEffect", hidden.m_19555_(new net.minecraft.nbt.CompoundTag()));
        return tag;
    }

    @Override
    public String toString() {
        return MobEffects.idOf(effect) + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
