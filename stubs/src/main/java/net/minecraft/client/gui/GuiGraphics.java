// Stand-in for Minecraft's GuiGraphics: only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * A drawing surface. Shapes and textures draw nothing; every piece of text it is asked to draw
 * (strings and tooltips) and the name of every item is kept, in order, in {@link #texts()} so a
 * run can print what a screen shows.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;
    private final List<String> texts = new ArrayList<>();
    /**
     * The size defaults to 320 by 240 in this stub, unlike Minecraft, which takes the window's
     * scaled size.
     */
    private int width = 320;
    private int height = 240;

    public GuiGraphics() {
        this.buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
    }

    public GuiGraphics(int width, int height) {
        this();
        this.width = width;
        this.height = height;
    }

    /** Everything drawn as text so far; tooltip lines start with "tooltip: ", items' names with "item: ". */
    public List<String> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** Forgets the kept text. */
    public void clearTexts() {
        texts.clear();
    }

    private void keep(String s) {
        texts.add(s);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return buffers;
    }

    /** flush. */
    public void m_280262_() {
    }

    public int m_280206_() {
        return width;
    }

    public int m_280182_() {
        return height;
    }

    /** fill. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient. */
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {
    }

    /** enableScissor. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor. */
    public void m_280618_() {
    }

    /** blit a texture region. */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
    }

    /** blit a scaled texture region. */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v,
                          int uw, int vh, int texW, int texH) {
    }

    /** blit a sprite. */
    public void m_280159_(int x, int y, int z, int w, int h, TextureAtlasSprite sprite) {
    }

    /** renderItem: keeps the item's name, "item: " first. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack != null && !stack.m_41619_()) keep("item: " + stack.m_41786_().getString());
    }

    /** renderItemDecorations: keeps the stack count when it is more than one. */
    public void m_280370_(net.minecraft.client.gui.Font font, ItemStack stack, int x, int y) {
        if (stack != null && stack.m_41613_() > 1) keep(Integer.toString(stack.m_41613_()));
    }

    /** renderItemDecorations with a count text. */
    public void m_280302_(net.minecraft.client.gui.Font font, ItemStack stack, int x, int y, String count) {
        // This stub keeps the count text even for an empty stack, unlike Minecraft, which draws
        // nothing for an empty stack.
        if (count != null) keep(count);
    }

    /** drawString, a plain string. */
    public int m_280056_(net.minecraft.client.gui.Font font, String text, int x, int y, int color, boolean shadow) {
        keep(text);
        return x + font.m_92895_(text);
    }

    /** drawString, a component. */
    public int m_280614_(net.minecraft.client.gui.Font font, Component text, int x, int y, int color, boolean shadow) {
        keep(text.getString());
        return x + font.m_92852_(text);
    }

    /** renderTooltip, one line. */
    public void m_280557_(net.minecraft.client.gui.Font font, Component text, int x, int y) {
        keep("tooltip: " + text.getString());
    }

    /** renderTooltip, wrapped lines. */
    public void m_280245_(net.minecraft.client.gui.Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) keep("tooltip: " + line.text());
    }

    /** renderComponentTooltip. */
    public void m_280666_(net.minecraft.client.gui.Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) keep("tooltip: " + line.getString());
    }

    /** renderTooltip with an optional image part (not drawn). */
    public void m_280677_(net.minecraft.client.gui.Font font, List<Component> lines,
                          Optional<?> image, int x, int y) {
        m_280666_(font, lines, x, y);
    }

    /** renderTooltip for an item: its name. */
    public void m_280153_(net.minecraft.client.gui.Font font, ItemStack stack, int x, int y) {
        // Only the name is kept here, unlike Minecraft, which shows the item's full tooltip lines.
        keep("tooltip: " + stack.m_41786_().getString());
    }
}
