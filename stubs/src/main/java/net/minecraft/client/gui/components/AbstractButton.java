// Stand-in for Minecraft's AbstractButton: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget that is pressed by a click or by Enter/Space. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress. */
    public abstract void m_5691_();

    @Override
    public void m_5716_(double mx, double my) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Enter, keypad Enter and Space press an active, visible button.
        if (!f_93623_ || !f_93624_ || (key != 257 && key != 335 && key != 32)) return false;
        // Minecraft also plays the click sound here; this stub does not.
        m_5691_();
        return true;
    }

    /** Draws nothing; a button's label is kept as drawn text. */
    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        if (m_6035_() != null && !m_6035_().getString().isEmpty()) {
            g.m_280614_(net.minecraft.client.Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_(), m_252907_(), -1, true);
        }
    }
}
