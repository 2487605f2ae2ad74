// Stand-in for Minecraft's Particle: only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** A particle: position, motion, age and colour; ticking moves it, drawing does nothing. */
public abstract class Particle {
    /** level. */
    protected final ClientLevel f_107208_;
    /** xo, yo, zo: last tick's position. */
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    /** x, y, z. */
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    /** xd, yd, zd: motion per tick. */
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    /** onGround. */
    protected boolean f_107218_;
    /** hasPhysics. */
    protected boolean f_107219_ = true;
    /** removed. */
    protected boolean f_107220_;
    /** random. */
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    /** age. */
    protected int f_107224_;
    /** lifetime. */
    protected int f_107225_;
    /** gravity. */
    protected float f_107226_;
    /** red, green, blue. */
    protected float f_107227_ = 1f;
    protected float f_107228_ = 1f;
    protected float f_107229_ = 1f;
    /** roll and last tick's roll. */
    protected float f_107231_;
    protected float f_107204_;
    /** friction. */
    protected float f_172258_ = 0.98f;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107212_ = this.f_107209_ = x;
        this.f_107213_ = this.f_107210_ = y;
        this.f_107214_ = this.f_107211_ = z;
        this.f_107225_ = (int) (4.0f / (f_107223_.m_188501_() * 0.9f + 0.1f));
    }

    /** tick: ages the particle, applies gravity and friction and moves it. */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        // Unlike Minecraft, motion is added straight on: no collision, whatever hasPhysics says,
        // and onGround stays unset.
        f_107212_ += f_107215_;
        f_107213_ += f_107216_;
        f_107214_ += f_107217_;
        // Minecraft also scales xd and zd by 0.7 on the ground; this stub never does.
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    /** render: draws nothing. */
    public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
    }

    /** getRenderType. */
    public abstract ParticleRenderType m_7556_();

    /** getLightColor: the packed light at the particle (full bright here). */
    protected int m_6355_(float partial) {
        return 15728880;
    }

    /** setColor. */
    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    /** remove. */
    public void m_107274_() {
        f_107220_ = true;
    }
}
