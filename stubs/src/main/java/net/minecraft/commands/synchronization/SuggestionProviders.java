// Stand-in for Minecraft's SuggestionProviders: only the members this mod calls.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Shared suggestion providers. */
public final class SuggestionProviders {
    private SuggestionProviders() {}

    /** SUMMONABLE_ENTITIES: the ids of the registered entity types that start with the typed text. */
    public static final SuggestionProvider<CommandSourceStack> f_121645_ = (context, builder) -> {
        String typed = builder.getRemainingLowerCase();
        // Suggests every registered type; the game offers only summonable ones.
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_()) {
            String text = id.toString();
            if (text.startsWith(typed) || id.m_135815_().startsWith(typed)) builder.suggest(text);
        }
        return builder.buildFuture();
    };
}
