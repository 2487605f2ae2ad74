// Stand-in for Brigadier's CommandDispatcher: builds the tree, parses a line and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; {@link #execute} parses a line against it and runs the command found. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses the line (a leading slash is skipped), checks each node's requirement and runs the command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        // This stub skips a leading slash; Brigadier's own dispatcher does not and would fail on
        // it.
        if (reader.canRead() && reader.peek() == '/') reader.skip();
        Found<S> found = new Found<>();
        Map<String, Object> arguments = new LinkedHashMap<>();
        if (!walk(root, reader, source, arguments, found)) {
            if (found.error != null) throw found.error;
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
        }
        return found.command.run(new CommandContext<>(source, input, found.arguments));
    }

    /** The names of the usable child commands below the root (for help listings). */
    public List<String> getUsableCommands(S source) {
        List<String> out = new ArrayList<>();
        for (CommandNode<S> c : root.getChildren()) if (c.canUse(source)) out.add(c.getName());
        return out;
    }

    private static final class Found<S> {
        Command<S> command;
        Map<String, Object> arguments;
        CommandSyntaxException error;
        int errorCursor = -1;

        void fail(CommandSyntaxException e) {
            if (e.getCursor() >= errorCursor) {
                error = e;
                errorCursor = e.getCursor();
            }
        }
    }

    private boolean walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            Found<S> found) {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                found.fail(CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error"));
                return false;
            }
            found.command = node.getCommand();
            found.arguments = arguments;
            return true;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                found.fail(CommandSyntaxException.at(reader,
                        "Expected whitespace to end one argument, but found trailing data"));
                return false;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> order = new ArrayList<>();
        // Literals are tried first, and arguments are still tried when a matching literal leads
        // nowhere. Brigadier instead takes only the literal whose name matches the next word, and
        // turns to arguments only when none does.
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) order.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) order.add(c);
        boolean anyUsable = false;
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            anyUsable = true;
            reader.setCursor(start);
            Map<String, Object> next = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, next);
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) found.fail(e);
                continue;
            }
            if (walk(child, reader, source, next, found)) return true;
        }
        reader.setCursor(start);
        if (!anyUsable || found.error == null || found.errorCursor < start)
            found.fail(CommandSyntaxException.at(reader, node == root ? "Unknown command"
                    : "Incorrect argument for command"));
        return false;
    }
}
