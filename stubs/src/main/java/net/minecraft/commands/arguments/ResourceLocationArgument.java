// Stand-in for Minecraft's ResourceLocationArgument: only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/** A "namespace:path" argument. */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id. */
    public static ResourceLocationArgument m_106984_() { return new ResourceLocationArgument(); }

    /** getId. */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && allowed(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || text.isEmpty()) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid ID");
        }
        return id;
    }

    private static boolean allowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
