// Stand-in for Minecraft's Minecraft: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;

/**
 * The client game: one instance, holding the player, level and screen a host program sets, and the
 * client services (which draw and play nothing).
 */
public class Minecraft {
    private static Minecraft instance;

    /** player. */
    public LocalPlayer f_91074_;
    /** level. */
    public ClientLevel f_91073_;
    /** screen. */
    public Screen f_91080_;
    /** font. */
    public final Font f_91062_ = new Font();
    /** options. */
    public final Options f_91066_ = new Options();
    /** hitResult: what the crosshair is on. */
    public net.minecraft.world.phys.HitResult f_91077_;
    /** gameMode. */
    public MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
    /** particleEngine. */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** gameRenderer. */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(427, 240);
    /** Partial tick of the frame being drawn. */
    public float frameTime;

    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderer = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ModelManager modelManager = new ModelManager();
    private final MobEffectTextureManager effectTextures = new MobEffectTextureManager();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();

    /** A client game; the first one made is the instance. */
    public Minecraft() {
        if (instance == null) instance = this;
    }

    /** getInstance: the one client game, made on first use. */
    public static Minecraft m_91087_() {
        // Unlike Minecraft, which answers null before the game is made, this makes one.
        if (instance == null) new Minecraft();
        return instance;
    }

    /**
     * setScreen: as Forge does, a new screen is first posted as {@code ScreenEvent.Opening} (a
     * cancelled event keeps the current screen; a listener may swap the screen); then the old
     * screen is told it is removed and the new one is initialised at the window size.
     */
    public void m_91152_(Screen screen) {
        // Unlike Minecraft, null stays null: no title screen without a level and no death screen
        // for a dead player.
        if (screen != null) {
            net.minecraftforge.client.event.ScreenEvent.Opening opening =
                    new net.minecraftforge.client.event.ScreenEvent.Opening(f_91080_, screen);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(opening);
            if (opening.isCanceled()) return;
            screen = opening.getNewScreen();
        }
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getWindow. */
    public com.mojang.blaze3d.platform.Window m_91268_() {
        return window;
    }

    /** getFrameTime. */
    public float m_91296_() {
        return frameTime;
    }

    /** getSoundManager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getBlockRenderer. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getEntityRenderDispatcher. */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderer;
    }

    /** getItemRenderer. */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getModelManager. */
    public ModelManager m_91304_() {
        return modelManager;
    }

    /** getEntityModels: the model layers (a host registers them). */
    public net.minecraft.client.model.geom.EntityModelSet m_167973_() {
        return entityModels;
    }

    /** getTextureAtlas: sprites of the atlas by id. */
    public java.util.function.Function<net.minecraft.resources.ResourceLocation,
            net.minecraft.client.renderer.texture.TextureAtlasSprite> m_91258_(net.minecraft.resources.ResourceLocation atlas) {
        return id -> new net.minecraft.client.renderer.texture.TextureAtlasSprite(atlas, id);
    }

    /** getMobEffectTextures. */
    public MobEffectTextureManager m_91306_() {
        return effectTextures;
    }
}
