// Stand-in for Minecraft's EntityCollisionContext: the context of an entity (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** A collision context holding its entity, or null. */
public class EntityCollisionContext implements CollisionContext {
    private final Entity entity;

    public EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    /** getEntity. */
    public Entity m_193113_() { return entity; }
}
