// Stand-in for Minecraft's Button: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A button that runs its {@link OnPress} when pressed. */
public class Button extends AbstractButton {
    /** The plain narration (narration is not used here). */
    protected static final CreateNarration f_252438_ = supplier -> supplier.get();

    protected final OnPress f_93717_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration narration) {
        super(x, y, width, height, message);
        // The narration argument is dropped here, unlike Minecraft, which keeps it to build the
        // button's narration.
        this.f_93717_ = onPress;
    }

    /** builder. */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    /** What a press does. */
    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    /** Builds the narration text (kept for the constructor's shape). */
    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent m_253695_(java.util.function.Supplier<MutableComponent> fallback);
    }

    /** Collects a button's bounds and tooltip. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds. */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** tooltip. */
        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build. */
        public Button m_253136_() {
            Button b = new Button(x, y, width, height, message, onPress, f_252438_);
            b.m_257544_(tooltip);
            return b;
        }
    }
}
