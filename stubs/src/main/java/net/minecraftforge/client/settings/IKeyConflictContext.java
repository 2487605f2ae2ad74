// Stand-in for Forge's IKeyConflictContext: where a key mapping is active.
package net.minecraftforge.client.settings;

/** Whether the key is active now, and whether it conflicts with keys of another context. */
public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
