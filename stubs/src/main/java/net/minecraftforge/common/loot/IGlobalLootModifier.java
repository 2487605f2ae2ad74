// Stand-in for Forge's IGlobalLootModifier: changes the loot of any table as it is rolled.
package net.minecraftforge.common.loot;

/** apply answers the changed loot; codec answers the modifier's serializer. */
public interface IGlobalLootModifier {
    it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> apply(
            it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot,
            net.minecraft.world.level.storage.loot.LootContext context);

    com.mojang.serialization.Codec<? extends IGlobalLootModifier> codec();
}
