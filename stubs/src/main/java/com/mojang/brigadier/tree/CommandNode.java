// Stand-in for Brigadier's CommandNode: a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal or argument node with its children, its command and its requirement. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement == null ? s -> true : requirement;
    }

    public abstract String getName();

    /** Reads this node's part of the line into the arguments; throws when it does not fit. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    /** Adds a child; a child of the same name is merged into the one already there. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.getName());
        if (old == null) {
            children.put(node.getName(), node);
            return;
        }
        // Unlike Brigadier, an existing command is never overwritten, and a node that gains a
        // command takes the new node's requirement.
        if (node.getCommand() != null && old.getCommand() == null) {
            CommandNode<S> merged = node.copyWithoutChildren();
            for (CommandNode<S> c : old.getChildren()) merged.addChild(c);
            old = merged;
            children.put(node.getName(), merged);
        }
        for (CommandNode<S> c : node.getChildren()) old.addChild(c);
    }

    /** This node with the same command and requirement and no children. */
    protected abstract CommandNode<S> copyWithoutChildren();
}
