// Stand-in for Forge's PartEntity: one hitbox part of a multipart entity.
package net.minecraftforge.entity;

/** A part entity in its parent's level, of its parent's type; subclasses add the entity hooks. */
public abstract class PartEntity<T extends net.minecraft.world.entity.Entity> extends net.minecraft.world.entity.Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
