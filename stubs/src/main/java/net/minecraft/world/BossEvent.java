// Stand-in for Minecraft's BossEvent: only the members this mod calls.
package net.minecraft.world;

import java.util.UUID;

/** A boss bar: id, name, progress, colour and overlay. */
public abstract class BossEvent {
    private final UUID id;
    private net.minecraft.network.chat.Component name;
    private float progress = 1.0f;
    private final BossBarColor color;
    private final BossBarOverlay overlay;

    public BossEvent(UUID id, net.minecraft.network.chat.Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    /** getId. */
    public UUID m_18860_() { return id; }

    /** getName. */
    public net.minecraft.network.chat.Component m_18861_() { return name; }

    /** setName. */
    public void m_6456_(net.minecraft.network.chat.Component name) { this.name = name; }

    /** getProgress. */
    public float m_142717_() { return progress; }

    /** setProgress. */
    public void m_142711_(float progress) { this.progress = progress; }

    /** The colour of a boss bar. */
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    /** The notching of a boss bar. */
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
