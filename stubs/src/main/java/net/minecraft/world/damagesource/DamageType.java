// Stand-in for Minecraft's DamageType: only the members this mod calls.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the exhaustion it causes. */
public class DamageType {
    private final String msgId;
    private final float exhaustion;

    public DamageType(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    /** The death message id. */
    public String msgId() { return msgId; }

    /** The exhaustion a hit causes. */
    public float exhaustion() { return exhaustion; }
}
