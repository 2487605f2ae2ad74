// Stand-in for Forge's KeyConflictContext: the standard key contexts.
package net.minecraftforge.client.settings;

/** UNIVERSAL (always), GUI (a screen is open), IN_GAME (no screen); plain: every context counts as active. */
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean conflicts(IKeyConflictContext other) {
        return this == other || this == UNIVERSAL || other == UNIVERSAL;
    }
}
