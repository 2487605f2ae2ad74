// Stand-in for Minecraft's BlockEntityRendererProvider: only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block entity renderer from the renderer context. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create. */
    BlockEntityRenderer<T> m_173570_(Context context);

    /** What a block entity renderer is made with. */
    class Context {
        private final Font font;

        /** A context over the given font. */
        public Context(Font font) {
            this.font = font;
        }

        /** A context over the client game's font. */
        public Context() {
            this(Minecraft.m_91087_().f_91062_);
        }

        /** getFont. */
        public Font m_173586_() {
            return font;
        }
    }
}
