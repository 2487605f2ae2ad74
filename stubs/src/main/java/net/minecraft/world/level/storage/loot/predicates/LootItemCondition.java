// Stand-in for Minecraft's LootItemCondition: only the members this mod calls.
package net.minecraft.world.level.storage.loot.predicates;

/** A condition on a loot context. */
public interface LootItemCondition extends java.util.function.Predicate<net.minecraft.world.level.storage.loot.LootContext> {
}
