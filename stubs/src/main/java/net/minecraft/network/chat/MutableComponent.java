// Stand-in for Minecraft's MutableComponent: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A component whose style and siblings can change; the styling methods return this. */
public class MutableComponent implements Component {
    /** What the component's own text is. */
    public enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private final Kind kind;
    private final String contents;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(Kind kind, String contents, Object[] args) {
        this.kind = kind;
        this.contents = contents == null ? "null" : contents;
        this.args = args == null ? new Object[0] : args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(Kind.LITERAL, text, null); }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(Kind.TRANSLATABLE, key, args);
    }

    static MutableComponent keybind(String name) { return new MutableComponent(Kind.KEYBIND, name, null); }

    /** The kind of the own text. */
    public Kind kind() { return kind; }

    /** The literal text, translation key or key bind name. */
    public String contents() { return contents; }

    /** The translation arguments. */
    public Object[] args() { return args; }

    /** append. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append, mapped name. */
    public MutableComponent append(Component sibling) { return m_7220_(sibling); }

    /** append(String). */
    public MutableComponent m_130946_(String text) { return m_7220_(literal(text)); }

    /** setStyle. */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    /** withStyle(ChatFormatting). */
    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    /** withStyle(UnaryOperator). */
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    @Override
    public MutableComponent m_6881_() {
        Object[] copied = new Object[args.length];
        for (int i = 0; i < args.length; i++) copied[i] = args[i] instanceof Component c ? c.m_6881_() : args[i];
        MutableComponent copy = new MutableComponent(kind, contents, copied);
        copy.style = style;
        for (Component s : siblings) copy.siblings.add(s.m_6881_());
        return copy;
    }

    @Override
    public String getString() {
        // The game looks a translation key up in its language table and fills in the arguments.
        // This stub gives the raw key followed by each argument, with a space before each one.
        StringBuilder b = new StringBuilder(contents);
        if (kind == Kind.TRANSLATABLE)
            for (Object a : args) b.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.kind == kind && m.contents.equals(contents)
                && Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return (kind.hashCode() * 31 + contents.hashCode()) * 31 + siblings.hashCode(); }

    @Override
    public String toString() { return getString(); }
}
