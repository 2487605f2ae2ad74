// Stand-in for Minecraft's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.List;
import net.minecraft.ChatFormatting;

/** Chat text: literal text, a translation key with arguments, or a key bind, with style and siblings. */
public interface Component extends com.mojang.brigadier.Message {
    /** The plain text: literal text, or a translation key followed by its arguments, then the siblings. */
    @Override
    String getString();

    /** getStyle. */
    Style m_7383_();

    /** getSiblings. */
    List<Component> m_7360_();

    /** copy: a mutable deep copy. */
    MutableComponent m_6881_();

    /** literal. */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    /** literal, mapped name. */
    static MutableComponent literal(String text) { return m_237113_(text); }

    /** translatable. */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }

    /** translatable with arguments. */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }

    /** empty. */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    /** keybind: the text is the key bind's name. */
    static MutableComponent m_237117_(String keybind) { return MutableComponent.keybind(keybind); }

    /** JSON form of components. */
    final class Serializer {
        private static final Gson GSON = new Gson();

        private Serializer() {}

        /** toJson. */
        public static String m_130703_(Component c) { return GSON.toJson(toTree(c)); }

        /** fromJson: the component, or null for JSON null. */
        public static MutableComponent m_130701_(String json) {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromTree(e);
        }

        private static JsonElement toTree(Component c) {
            MutableComponent m = c instanceof MutableComponent mc ? mc : c.m_6881_();
            JsonObject o = new JsonObject();
            switch (m.kind()) {
                case TRANSLATABLE: {
                    o.addProperty("translate", m.contents());
                    if (m.args().length > 0) {
                        JsonArray with = new JsonArray();
                        for (Object a : m.args())
                            with.add(a instanceof Component ac ? toTree(ac) : new JsonPrimitive(String.valueOf(a)));
                        o.add("with", with);
                    }
                    break;
                }
                case KEYBIND: o.addProperty("keybind", m.contents()); break;
                default: o.addProperty("text", m.contents());
            }
            Style s = m.m_7383_();
            // The game writes a colour that came from a named format by its name, such as "red",
            // and only other colours as "#RRGGBB". This stub keeps only the RGB number, so it
            // always writes the hex form.
            if (s.getColor() != null) o.addProperty("color", String.format("#%06X", s.getColor()));
            if (s.isBold()) o.addProperty("bold", true);
            if (s.isItalic()) o.addProperty("italic", true);
            if (s.isUnderlined()) o.addProperty("underlined", true);
            if (s.isStrikethrough()) o.addProperty("strikethrough", true);
            if (s.isObfuscated()) o.addProperty("obfuscated", true);
            if (s.getClickEvent() != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", s.getClickEvent().getAction().name().toLowerCase(java.util.Locale.ROOT));
                click.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", click);
            }
            if (!m.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : m.m_7360_()) extra.add(toTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return MutableComponent.literal(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement x : e.getAsJsonArray()) {
                    if (first == null) first = fromTree(x);
                    else first.m_7220_(fromTree(x));
                }
                return first == null ? MutableComponent.literal("") : first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent m;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a.isJsonPrimitive() ? a.getAsString() : fromTree(a);
                    }
                }
                m = MutableComponent.translatable(o.get("translate").getAsString(), args);
            } else if (o.has("keybind")) {
                m = MutableComponent.keybind(o.get("keybind").getAsString());
            } else {
                // The game throws a JSON parse error for an object with no text, translate,
                // keybind or other known content key. This stub quietly makes an empty literal
                // instead.
                m = MutableComponent.literal(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.f_131099_;
            if (o.has("color")) {
                String color = o.get("color").getAsString();
                // In the game, a malformed hex colour leaves the colour unset. Here
                // Integer.parseInt throws a NumberFormatException.
                if (color.startsWith("#")) s = s.m_178520_(Integer.parseInt(color.substring(1), 16));
                else {
                    for (ChatFormatting f : ChatFormatting.values())
                        if (f.isColor() && f.name().equalsIgnoreCase(color)) s = s.m_131157_(f);
                }
            }
            if (flag(o, "bold")) s = s.m_131157_(ChatFormatting.BOLD);
            if (flag(o, "italic")) s = s.m_131157_(ChatFormatting.ITALIC);
            if (flag(o, "underlined")) s = s.m_131157_(ChatFormatting.UNDERLINE);
            if (flag(o, "strikethrough")) s = s.m_131157_(ChatFormatting.STRIKETHROUGH);
            if (flag(o, "obfuscated")) s = s.m_131157_(ChatFormatting.OBFUSCATED);
            if (o.has("clickEvent")) {
                JsonObject click = o.getAsJsonObject("clickEvent");
                // The game gives no click event for an unknown action name. Here Action.valueOf
                // throws an IllegalArgumentException. Hover events, insertion and font keys are
                // ignored by this stub.
                s = s.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(
                        click.get("action").getAsString().toUpperCase(java.util.Locale.ROOT)),
                        click.get("value").getAsString()));
            }
            m.m_6270_(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) m.m_7220_(fromTree(x));
            return m;
        }

        private static boolean flag(JsonObject o, String name) {
            return o.has(name) && o.get(name).getAsBoolean();
        }
    }
}
