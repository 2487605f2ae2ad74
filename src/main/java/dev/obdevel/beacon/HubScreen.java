package dev.obdevel.beacon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** The Logistics Hub's screen: one page of the storage at a time, with arrows to turn
 * pages and a count of how many slots are used. */
final class HubScreen extends AbstractContainerScreen<HubMenu> {

  private Button prev;
  private Button next;

  /** The vanilla double-chest texture: the top strip for the hub rows and the bottom band
   * for the player inventory. */
  private static final ResourceLocation CHEST = new ResourceLocation("textures/gui/container/generic_54.png");

  HubScreen(HubMenu menu, Inventory inv, Component title) {
    super(menu, inv, title);
    // The size of a double chest.
    this.f_97726_ = 176;
    this.f_97727_ = 222;
    // The inventory label sits 94 pixels above the bottom, as for a vanilla chest of this height:
    // 222 - 94 = 128.
    this.f_97731_ = this.f_97727_ - 94;
  }

  @Override
  protected void m_7856_() {
    super.m_7856_();
    // Page arrows in the top right corner of the pane.
    prev = m_142416_(Button
        .m_253074_(Component.m_237113_("<"), b -> turn(0))
        .m_252987_(this.f_97735_ + this.f_97726_ - 56, this.f_97736_ + 3, 14, 12)
        .m_257505_(Tooltip.m_257550_(Ui.t("hub.prev"))).m_253136_());
    next = m_142416_(Button
        .m_253074_(Component.m_237113_(">"), b -> turn(1))
        .m_252987_(this.f_97735_ + this.f_97726_ - 20, this.f_97736_ + 3, 14, 12)
        .m_257505_(Tooltip.m_257550_(Ui.t("hub.next"))).m_253136_());
  }

  /** One of the menu's own buttons, pressed through the game mode's container button
   * click: 0 is the previous page, 1 the next. */
  private void turn(int button) {
    if (f_96541_ == null || f_96541_.f_91072_ == null) return;
    // Sends the button id to the server menu, which turns the page; the screen never changes the
    // page itself.
    f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, button);
  }

  @Override
  protected void m_181908_() {
    super.m_181908_();
    // Gray out rather than hide.
    prev.f_93623_ = f_97732_.page() > 0;
    next.f_93623_ = f_97732_.page() < HubStorage.PAGES - 1;
  }

  @Override
  protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
    // The hub rows, off the top of the chest texture.
    int rows = 125;
    // 125 rows of texture: the title strip and six slot rows; the inventory band starts at texture
    // row 126.
    g.m_280218_(CHEST, f_97735_, f_97736_, 0, 0, f_97726_, rows);
    // And the player inventory - three rows and a hotbar - below them.
    g.m_280218_(CHEST, f_97735_, f_97736_ + rows, 0, 126, f_97726_, 96);
  }

  @Override
  protected void m_280003_(GuiGraphics g, int mx, int my) {
    // The title runs only as far as the arrows rather than painting over them.
    Ui.text(g, this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040,
        this.f_97726_ - 58 - this.f_97728_);
    // The page number, centred between the arrows.
    Component page = Ui.t("hub.page", f_97732_.page() + 1, HubStorage.PAGES);
    // 31 from the right is the middle between the two arrows, so half the text width is taken off
    // to centre it.
    Ui.text(g, this.f_96547_, page, this.f_97726_ - 31 - this.f_96547_.m_92852_(page) / 2,
        this.f_97729_, 0x404040);
    Ui.text(g, this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_,
        0x404040, 70);
    // How full the whole storage is, whichever page is shown; drawn in red once full.
    Component used = Ui.t("hub.used", f_97732_.used(), HubStorage.SLOTS);
    Ui.text(g, this.f_96547_, used,
        this.f_97726_ - 8 - this.f_96547_.m_92852_(used), this.f_97731_,
        f_97732_.used() >= HubStorage.SLOTS ? 0xB02020 : 0x404040);
  }

  @Override
  public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
    // Background first and tooltips last, so tooltips draw over the slots.
    m_280273_(g);
    super.m_88315_(g, mx, my, partial);
    m_280072_(g, mx, my);
  }

  /**
   * Registers the screen on the client, from the MOD bus where {@link FMLClientSetupEvent}
   * is posted.
   */
  @Mod.EventBusSubscriber(modid = "eternal_defense",
      bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
  public static final class HubRegistration {
    @SubscribeEvent
    public static void hubScreens(FMLClientSetupEvent e) {
      e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.LOGISTICS_HUB_MENU.get(),
          (HubScreen::new)));
    }
  }
}
