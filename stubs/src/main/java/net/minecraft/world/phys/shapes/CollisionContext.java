// Stand-in for Minecraft's CollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who asks for a collision shape. */
public interface CollisionContext {
    /** empty: no entity. */
    static CollisionContext m_82749_() { return new EntityCollisionContext(null); }

    /** of: the entity's context. */
    static CollisionContext m_82750_(Entity entity) { return new EntityCollisionContext(entity); }
}
