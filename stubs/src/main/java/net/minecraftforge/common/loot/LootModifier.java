// Stand-in for Forge's LootModifier: a loot modifier guarded by loot conditions.
package net.minecraftforge.common.loot;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** apply runs doApply when every condition holds for the context; otherwise the loot is unchanged. */
public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;
    private final Predicate<LootContext> combined;

    protected LootModifier(LootItemCondition[] conditionsIn) {
        this.conditions = conditionsIn;
        Predicate<LootContext> all = ctx -> true;
        for (LootItemCondition c : conditionsIn) all = all.and(c);
        this.combined = all;
    }

    @Override
    public final it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> apply(
            it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot, LootContext context) {
        return combined.test(context) ? doApply(generatedLoot, context) : generatedLoot;
    }

    protected abstract it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> doApply(
            it.unimi.dsi.fastutil.objects.ObjectArrayList<net.minecraft.world.item.ItemStack> generatedLoot, LootContext context);

    /** The start of a modifier's record codec: its "conditions" field. */
    protected static <T extends LootModifier> ConditionsStart<T> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return new ConditionsStart<>();
    }

    /** The conditions field of a codec being built; apply adds the modifier's constructor. */
    public static final class ConditionsStart<T extends LootModifier> {
        ConditionsStart() {
        }

        public App<RecordCodecBuilder.Mu<T>, T> apply(RecordCodecBuilder.Instance<T> instance, Function<LootItemCondition[], T> constructor) {
            // Builds no decoder here and only wraps the constructor; Forge's decodes the
            // conditions list from the data.
            return new Built<>(constructor);
        }
    }

    /** A built codec's result: makes the modifier from its conditions. */
    public record Built<T extends LootModifier>(Function<LootItemCondition[], T> constructor) implements App<RecordCodecBuilder.Mu<T>, T> {
        public T create(LootItemCondition... conditions) {
            return constructor.apply(conditions);
        }
    }
}
