// Stand-in for Brigadier's RootCommandNode: the root of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

/** The nameless root holding the top-level commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, null);
    }

    @Override
    public String getName() { return ""; }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {}

    @Override
    protected CommandNode<S> copyWithoutChildren() { return new RootCommandNode<>(); }
}
