/*
 * The client half of a route gate. On client setup it registers the gate menu's screen and the
 * board renderer. The renderer writes the linked route name on both faces of the board block. The
 * screen is driven entirely by a CompoundTag state that the server pushes through state(). Each
 * update replaces that tag, but widgets are rebuilt only when the layout signature changes;
 * everything else is redrawn every frame from the tag. The tab, picking and pickScroll fields
 * choose which widgets init builds and which draw method runs, so every change to them is followed
 * by a rebuild. Buttons report back through BeaconNetwork.menuButton with numeric ids offset from
 * Routes constants.
 */
package dev.obdevel.beacon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Route gate, client side: the board renderer that shows the linked route's
 * name, and the gate screen with its status, countdown, tribute slots, route
 * checklist and storage.
 *
 * The storage column sits on the left beside the route panel when the screen
 * is wide enough for both; otherwise storage becomes a third tab.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GateClient {

	/**
	 * Only static members and nested types; never instantiated.
	 */
	private GateClient() {
	}

	// -------------------------------------------------------------- wiring

	@SubscribeEvent
	public static void screens(FMLClientSetupEvent e) {
		// enqueueWork defers the registration to the main thread, since setup events run in
		// parallel and screen registration must not race other mods.
		e.enqueueWork(() -> MenuScreens.m_96206_(ObdeVel.GATE_MENU.get(),
				(menu, inv, title) -> new GateScreen(menu, inv, title)));
	}

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
		// The renderer is built through the provider context, so each GateRenderer gets its font
		// from that context.
		e.registerBlockEntityRenderer(ObdeVel.GATE_ENTITY.get(), GateRenderer::new);
	}

	/**
	 * The board: the linked name (or the unlinked label) centred on both
	 * faces, shrunk to fit and cut with an ellipsis when even the smallest
	 * size is too wide.
	 */
	static final class GateRenderer implements BlockEntityRenderer<RailGates.GateEntity> {

		/**
		 * Used both to measure the text for fitting and to draw it.
		 */
		private final Font font;

		GateRenderer(BlockEntityRendererProvider.Context ctx) {
			font = ctx.m_173586_();
		}

		@Override
		public void m_6922_(RailGates.GateEntity be, float partial, PoseStack pose,
				MultiBufferSource buffer, int light, int overlay) {
			// An empty name means unlinked; the unlinked label then replaces it and is drawn in a
			// different ink. Upper-casing with Locale.ROOT keeps the board the same whatever the
			// player's locale.
			boolean linked = !be.name.isEmpty();
			String text = linked ? be.name.toUpperCase(Locale.ROOT) : Ui.plain("gate.unlinked");
			Direction facing = be.m_58900_().m_61143_(RailGates.FACING);

			// Turns the board about the block's vertical centre line: move to the centre, rotate
			// by -((yaw + 180) mod 360), then move back. A facing with yaw 180 wraps to 0 and is
			// not turned; yaw 90 turns by -270.
			pose.m_85836_();
			pose.m_85837_(0.5, 0.0, 0.5);
			pose.m_252781_(Axis.f_252436_.m_252977_(-((facing.m_122435_() + 180.0f) % 360)));
			pose.m_85837_(-0.5, 0.0, -0.5);
			// a hair off the board so the text does not z-fight it
			plate(pose, buffer, text, linked ? INK : UNLINKED_INK, light, PLATE_FRONT - 0.002F, true);
			// The back text sits 0.002 outside the back face, mirroring the front offset.
			plate(pose, buffer, text, linked ? INK : UNLINKED_INK, light, PLATE_BACK + 0.002F, false);
			pose.m_85849_();
		}

		/**
		 * Picks the largest scale up to SCALE at which the text fits TEXT_WIDTH. Math.max(1, …)
		 * keeps an empty string from dividing by zero. The height limit TEXT_HEIGHT / 9 ≈ 0.0208
		 * is above SCALE = 0.016, so in practice width decides. Text up to 74 units wide keeps
		 * 0.016, and wider text shrinks proportionally.
		 */
		private void plate(PoseStack pose, MultiBufferSource buffer, String text,
				int color, int light, float z, boolean front) {
			// one font line is 9 units high
			float scale = Math.min(SCALE, Math.min(TEXT_WIDTH / Math.max(1, font.m_92895_(text)), TEXT_HEIGHT / 9.0F));
			String shown = text;
			// Text wider than about 148 units would need a scale under 0.008, so the scale is held
			// there instead. room = (int) (1.1875 / 0.008) = 148 units. The text is cut to 148
			// minus the width of "...", and the ellipsis is appended.
			if (scale < 0.0080f) {
				scale = 0.0080f;
				int room = (int) (TEXT_WIDTH / scale);
				shown = font.m_92834_(text, room - font.m_92895_("...")) + "...";
			}

			pose.m_85836_();
			// TEXT_X and TEXT_Y place the centre of the text box; z is the face depth passed in.
			pose.m_252880_(TEXT_X, TEXT_Y, z);
			// The front text is turned half a revolution so that each face reads correctly from
			// its own side.
			if (front) {
				pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
			}
			// Y is negated because font glyphs are laid out downward while world Y points up.
			pose.m_85841_(scale, -scale, scale);
			// x = -width/2 centres the line horizontally, and y = -4 puts roughly half of the
			// 9-unit line on each side of the anchor. POLYGON_OFFSET further reduces depth
			// fighting with the board. The background colour is 0.
			font.m_271703_(shown, -font.m_92895_(shown) / 2.0f, -4.0f, color, false,
					pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.POLYGON_OFFSET, 0, light);
			pose.m_85849_();
		}

		@Override
		public boolean m_5932_(RailGates.GateEntity be) {
			// Returning true for every gate keeps the board drawn when the block itself is out of
			// view. This matters because TEXT_X = 21/16 and TEXT_Y ≈ 1.8 place the text outside
			// the block's own one-block box.
			return true;
		}
	}

	/** the board's faces and text box, in block units, and the text colours */
	static final float PLATE_FRONT = 0.1625f;
	/**
	 * 0.1625 + 0.8375 = 1, so the two faces lie symmetrically about the block's centre.
	 */
	static final float PLATE_BACK = 0.8375f;
	static final float TEXT_X = 21.0f / 16.0f;
	static final float TEXT_Y = 230.0f / 128.0f;
	static final float TEXT_WIDTH = 19.0f / 16.0f;
	static final float TEXT_HEIGHT = 3.0f / 16.0f;
	/**
	 * 0.016 per font unit, so a 9-unit line is 0.144 blocks tall, which fits inside TEXT_HEIGHT =
	 * 0.1875.
	 */
	static final float SCALE = 1.0f / 62.5f;
	static final int INK = 0xFF2A2A2A;
	static final int UNLINKED_INK = 0xFF8A1C1C;

	// ---------------------------------------------------------------- sync

	/** Hands a fresh state from the server to the open gate screen, if any. */
	static void state(CompoundTag data) {
		// State that arrives while another screen, or no screen, is open is dropped; the next menu
		// open starts from the menu's own data.
		if (Minecraft.m_91087_().f_91080_ instanceof GateScreen screen) {
			screen.update(data);
		}
	}

	// ------------------------------------------------------------- screen

	static final class GateScreen extends AbstractContainerScreen<RailGates.GateMenu> {

		/**
		 * The latest full state from the server; it is replaced whole on each update, never
		 * merged.
		 */
		private CompoundTag data;
		/**
		 * Set by the "change link" button so that a linked receiving gate shows the link options
		 * again. Cleared by the back button and whenever the layout signature changes.
		 */
		private boolean relink;
		/** when the last state arrived, so the countdown can run locally */
		private long receivedAt;
		/** geometry depends on what the server gave us: rebuild widgets only when this changes */
		private String layout = "";

		/**
		 * 0 = tribute, 1 = route, 2 = storage. Tab 2 exists only when storage is not shown beside
		 * the route panel.
		 */
		int tab;
		/**
		 * Index into RouteRules.Slot.values() of the slot whose loot picker is open, or -1 when no
		 * picker is open.
		 */
		int picking = -1;
		/**
		 * First visible picker row. It is clamped in picker() and on mouse wheel input.
		 */
		int pickScroll;

		/**
		 * Left edge and width of the route panel, recomputed on every init.
		 */
		private int rx;
		private int rw;
		private int bodyY;
		private int cardsY;
		private int cardH;
		private boolean split;
		/**
		 * True when the "change link" button moved to the bottom row. That also raises the bottom
		 * limit for checklist lines and narrows the message line.
		 */
		private boolean changeBelow;

		/**
		 * The picker's item buttons in the order the visible options are laid out, so button i is
		 * option pickScroll * cols + i. The tooltip code in the render method relies on that
		 * mapping.
		 */
		final List<Ui.UiButton> pickButtons = new ArrayList<>();

		GateScreen(RailGates.GateMenu menu, Inventory inv, Component title) {
			super(menu, inv, title);
			this.data = menu.data;
			// Timestamp in milliseconds used by nextIn() to run the countdown between updates.
			this.receivedAt = Util.m_137550_();
			// Recording the initial signature stops the first update with the same shape from
			// triggering a needless rebuild.
			this.layout = layout(data);
		}

		/**
		 * Data and receipt time are always replaced. Only a new layout signature rebuilds the
		 * widgets, and then relink is cleared so a freshly linked gate returns to its normal view.
		 */
		void update(CompoundTag next) {
			this.data = next;
			this.receivedAt = Util.m_137550_();
			String now = layout(next);
			if (!now.equals(layout)) {
				layout = now;
				relink = false;
				m_232761_();
			}
		}

		/** The parts of the state that decide which widgets exist; other changes only redraw. */
		private static String layout(CompoundTag d) {
			// Joins kind, linked, specialty, option count, and each slot's on, choice and
			// mayToggle. Timers, counts and messages are left out, so a ticking countdown never
			// rebuilds buttons. List type 10 is the NBT compound tag id.
			StringBuilder b = new StringBuilder(d.m_128461_("kind"))
					.append(d.m_128471_("linked"))
					.append(d.m_128461_("specialty"))
					.append(d.m_128437_("options", 10).size());
			for (Tag t : d.m_128437_("slots", 10)) {
				CompoundTag s = (CompoundTag) t;
				b.append(s.m_128471_("on")).append(s.m_128451_("choice")).append(s.m_128471_("mayToggle"));
			}
			return b.toString();
		}

		private boolean receiving() {
			return data.m_128461_("kind").equals(RailGates.Kind.RECEIVING.id);
		}

		private boolean linked() {
			return data.m_128471_("linked");
		}

		private boolean choosing() {
			// Only receiving gates choose a link, and they do so while unlinked or after "change
			// link" was pressed.
			return receiving() && (!linked() || relink);
		}

		private List<CompoundTag> slots() {
			List<CompoundTag> out = new ArrayList<>();
			// Builds a new list from the tag on every call, so callers may keep it without seeing
			// later updates.
			for (Tag t : data.m_128437_("slots", 10)) out.add((CompoundTag) t);
			return out;
		}

		private RouteRules.Specialty specialty() {
			// Unknown or empty names fall back through orFirst.
			return RouteRules.Specialty.orFirst(data.m_128461_("specialty"));
		}

		long nextIn() {
			// Negative nextIn means the schedule is paused and yields -1. Otherwise the elapsed
			// milliseconds are converted at 50 ms per tick and the result is clamped at 0. For
			// example, 600 ticks received 2,500 ms ago gives 600 - 50 = 550.
			long n = data.m_128454_("nextIn");
			return n < 0 ? -1 : Math.max(0, n - (Util.m_137550_() - receivedAt) / 50);
		}

		// ---------- layout bits

		private int countH() {
			// Screens at least 300 px tall get the 36 px countdown card. drawCountdown switches to
			// its two-column form at 30 px or more.
			return f_97727_ >= 300 ? 36 : 22;
		}

		/** a card reserves 3px between rows: what the inner content may fill */
		private int cardInner() {
			return cardH - 3;
		}

		/** three text lines fit; otherwise name and item share a line */
		private boolean tall() {
			// cardH is clamped to 26..46, so tall rows appear once cardH reaches 36.
			return cardInner() >= 33;
		}

		/** whether storage and route sit side by side */
		boolean split() {
			return split;
		}

		int level() {
			return data.m_128451_("level");
		}

		CompoundTag data() {
			return data;
		}

		// -------------------------------------------------------- widgets

		/** storage column width, the narrowest route panel beside it, and the widest tab */
		static final int STORE_COL = 188;
		/**
		 * Together with the 12 px margin, side-by-side storage needs an image at least 188 + 12 +
		 * 290 = 490 px wide.
		 */
		static final int SPLIT_MIN = 290;
		static final int TAB_W = 80;

		@Override
		protected void m_7856_() {
			// The image fills the screen less 8 px per side, with a minimum of 300x240. It must be
			// set before super.init, because that call centres the image from these sizes.
			f_97726_ = Math.max(300, f_96543_ - 16);
			f_97727_ = Math.max(240, f_96544_ - 16);
			super.m_7856_();
			// init runs again on every rebuild, so the old widgets and the picker list are cleared
			// first to avoid duplicates.
			m_169413_();
			pickButtons.clear();

			split = f_97732_.storage && f_97726_ - STORE_COL - 12 >= SPLIT_MIN;
			// A stale storage tab, left over after the screen widened or storage disappeared,
			// falls back to tribute.
			if (tab == 2 && (!f_97732_.storage || split)) tab = 0;
			// The menu's slotsShown flag is written here. Slots show when storage sits beside the
			// route panel, or on the storage tab of a linked gate that is not choosing a link.
			f_97732_.slotsShown = f_97732_.storage && (split || (tab == 2 && linked() && !choosing()));
			// The route panel starts after the storage column when it is shown, otherwise at the
			// 12 px margin, and runs to 12 px short of the right edge.
			rx = f_97735_ + (f_97732_.slotsShown ? STORE_COL : 12);
			rw = f_97735_ + f_97726_ - 12 - rx;
			bodyY = f_97736_ + 32;

			m_142416_(new Ui.UiButton(f_97735_ + f_97726_ - 28, f_97736_ + 4, 22, 18, Component.m_237113_("X"),
					Ui.Look.NORMAL, b -> m_7379_()));

			// One option button every 24 px, starting 30 px below the body. Options that would
			// start within 40 px of the bottom are not shown. Each button sends Routes.LINK + i,
			// and the option already in use is disabled.
			if (choosing()) {
				ListTag options = data.m_128437_("options", 10);
				int y = bodyY + 30;
				for (int i = 0; i < options.size() && y < f_97736_ + f_97727_ - 40; i++, y += 24) {
					CompoundTag o = options.m_128728_(i);
					int id = Routes.LINK + i;
					Ui.UiButton b = m_142416_(new Ui.UiButton(rx, y, rw, 20,
							Ui.t("gate.link.option", o.m_128461_("name"),
									Ui.t("fob.state." + o.m_128461_("state"))),
							Ui.Look.PRIMARY, x -> click(id)));
					b.f_93623_ = !o.m_128471_("current");
				}
				// Back is offered only when relinking, since an unlinked gate has nothing to go
				// back to.
				if (linked()) {
					m_142416_(new Ui.UiButton(rx, f_97736_ + f_97727_ - 30, 90, 20, Ui.t("gate.link.back"),
							Ui.Look.NORMAL, x -> {
								relink = false;
								m_232761_();
							}));
				}
				return;
			}
			// An unlinked gate that is not receiving gets only the close button.
			if (!linked()) return;

			// Tabs sit below the 24 px status row and the countdown card, plus a 6 px gap. Cards
			// start 22 px below the tabs.
			int tabsY = bodyY + 24 + countH() + 6;
			cardsY = tabsY + 22;
			// Four card rows share the remaining height after a 14 px bottom margin and the 13 px
			// facts line, clamped to 26..46. For a 240 px image, cardsY is top + 106, giving (240
			// - 14 - 106 - 13) / 4 = 26.
			cardH = Math.max(26, Math.min(46, (f_97736_ + f_97727_ - 14 - cardsY - 13) / 4));

			List<String> labels = new ArrayList<>(List.of("gate.tab.tribute", "gate.tab.route"));
			if (f_97732_.storage && !split) labels.add("gate.tab.storage");
			// Tabs split rw with 2 px gaps and are capped at TAB_W. For example, rw 276 with three
			// tabs gives (276 - 4) / 3 = 90, which is capped to 80.
			int tabW = Math.min(TAB_W, (rw - 2 * (labels.size() - 1)) / labels.size());
			for (int i = 0; i < labels.size(); i++) {
				final int index = i;
				Ui.UiButton t = m_142416_(new Ui.UiButton(rx + i * (tabW + 2), tabsY, tabW, 18,
						Ui.t(labels.get(i)), Ui.Look.TAB, b -> {
							// Switching tabs always closes the picker.
							tab = index;
							picking = -1;
							m_232761_();
						}));
				t.selected = tab == i;
			}

			if (tab == 1) {
				int tabsEnd = rx + labels.size() * (tabW + 2);
				// changeBelow is computed even for delivery gates so the checklist and message
				// limits stay consistent. If the 110 px button does not fit 4 px past the tabs, it
				// drops to the bottom row at 20 px high.
				changeBelow = tabsEnd + 4 + 110 > rx + rw;
				if (receiving()) {
					m_142416_(new Ui.UiButton(rx + rw - 110, changeBelow ? f_97736_ + f_97727_ - 30 : tabsY,
							110, changeBelow ? 20 : 18, Ui.t("gate.link.change"), Ui.Look.NORMAL, b -> {
								relink = true;
								m_232761_();
							}));
				}
				return;
			}
			// The storage tab adds no buttons; its slots belong to the menu.
			if (tab == 2) return;

			if (picking >= 0) {
				picker();
				return;
			}

			List<CompoundTag> slots = slots();
			int h = cardInner();
			// Rows are placed with the same y formula that drawSlots uses, so buttons line up with
			// their cards.
			for (int i = 0; i < slots.size(); i++) {
				CompoundTag s = slots.get(i);
				final int index = i;
				int y = cardsY + 13 + i * cardH;
				boolean on = s.m_128471_("on");

				Ui.UiButton toggle = m_142416_(new Ui.UiButton(rx + 6, y + (h - 16) / 2, 34, 16,
						Ui.t(on ? "gate.slot.on" : "gate.slot.off"), on ? Ui.Look.PRIMARY : Ui.Look.NORMAL,
						b -> click(Routes.TOGGLE + index)));
				// When the server forbids toggling, the button is disabled and its tooltip
				// explains the slot is the last one instead.
				toggle.f_93623_ = s.m_128471_("mayToggle");
				toggle.m_257544_(Tooltip
						.m_257550_(Ui.t(toggle.f_93623_ ? "gate.slot.toggle.tip" : "gate.slot.last")));

				// The first slot gets no choose button, so a picker is never opened for it here.
				if (i > 0) {
					Ui.UiButton choose = m_142416_(new Ui.UiButton(rx + rw - 66, y + (h - 18) / 2, 60, 18,
							Ui.t("gate.slot.choose"), Ui.Look.NORMAL, b -> {
								picking = index;
								pickScroll = 0;
								m_232761_();
							}));
					choose.m_257544_(
							Tooltip.m_257550_(Ui.t("gate.slot.choose.tip." + s.m_128461_("slot"))));
				}
			}
		}

		/**
		 * Shows one page of loot icons in 22 px cells. The column count comes from rw and the row
		 * count from the height above a 44 px bottom band. pickScroll is clamped to [0, total -
		 * rows]. For example, 30 options with rw 276 give cols = 264 / 22 = 12 and total = 3; with
		 * 4 rows the scroll is forced to 0.
		 */
		private void picker() {
			RouteRules.Slot slot = RouteRules.Slot.values()[picking];
			List<RouteRules.Loot> options = RouteRules.options(slot, specialty());
			int cell = 22;
			int cols = Math.max(1, (rw - 12) / cell);
			int top = cardsY + 13;
			int rows = Math.max(1, (f_97736_ + f_97727_ - 44 - top) / cell);
			int total = (options.size() + cols - 1) / cols;
			pickScroll = Math.max(0, Math.min(pickScroll, Math.max(0, total - rows)));
			// Falls back to highlighting option 0 when the state has no row for this slot.
			int chosen = slots().size() > picking ? slots().get(picking).m_128451_("choice") : 0;

			// Walks only the visible window, from pickScroll * cols up to (pickScroll + rows) *
			// cols.
			for (int i = pickScroll * cols; i < options.size() && i < (pickScroll + rows) * cols; i++) {
				final int index = i;
				int col = (i - pickScroll * cols) % cols;
				int row = (i - pickScroll * cols) / cols;
				RouteRules.Loot loot = options.get(i);
				ItemStack stack = icon(loot.id());
				final Ui.UiButton b = new Ui.UiButton(rx + 6 + col * cell, top + row * cell, cell - 2, cell - 2,
						Component.m_237119_(), Ui.Look.NORMAL, x -> {
							// The index sent is the option's position in the full options list,
							// not its position on the visible page.
							click(Routes.chooseButton(slot, index));
							picking = -1;
							m_232761_();
						});
				boolean open = RouteRules.unlocked(loot, level());
				int tier = loot.tier();
				b.selected = i == chosen;
				// Locked options stay visible but are disabled.
				b.f_93623_ = open;
				// Locked cells get a dark overlay and a 0.625-scaled lock (16 px to 10 px) in the
				// bottom-right corner. The lock and the tier badge are raised 200 in z so they
				// draw over the item icon.
				b.painter((g, self, hover) -> {
					g.m_280480_(stack, self.m_252754_() + 2, self.m_252907_() + 2);
					if (!open) {
						g.m_280509_(self.m_252754_() + 1, self.m_252907_() + 1, self.m_252754_() + self.m_5711_() - 1,
								self.m_252907_() + self.m_93694_() - 1, 0xA0101418);
						g.m_280168_().m_85836_();
						g.m_280168_().m_252880_(0, 0, 200);
						g.m_280168_().m_85836_();
						g.m_280168_().m_252880_(self.m_252754_() + self.m_5711_() - 11,
								self.m_252907_() + self.m_93694_() - 11, 0);
						g.m_280168_().m_85841_(0.625f, 0.625f, 1);
						tributeIcon(g, "lock", 0, 0);
						g.m_280168_().m_85849_();
						g.m_280168_().m_85849_();
					}
					g.m_280168_().m_85836_();
					g.m_280168_().m_252880_(0, 0, 200);
					tierBadge(g, f_96547_, tier, self.m_252754_() + 1, self.m_252907_() + 1);
					g.m_280168_().m_85849_();
				}).noLabel();
				pickButtons.add(m_142416_(b));
			}
			// Back closes the picker without sending anything.
			m_142416_(new Ui.UiButton(rx + rw - 90, f_97736_ + f_97727_ - 30, 90, 20, Ui.t("gate.pick.back"),
					Ui.Look.NORMAL, b -> {
						picking = -1;
						m_232761_();
					}));
		}

		private void click(int id) {
			// Sends the menu's container id with the button id, so the server can ignore clicks
			// meant for a different menu.
			BeaconNetwork.menuButton(f_97732_.f_38840_, id);
		}

		// -------------------------------------------------------- input

		@Override
		public boolean m_6050_(double mx, double my, double delta) {
			if (picking >= 0) {
				// Wheel up (positive delta) moves toward row 0. Only the lower bound is applied
				// here; picker() clamps the upper bound during the rebuild.
				pickScroll = Math.max(0, pickScroll - (int) Math.signum(delta));
				m_232761_();
				return true;
			}
			return super.m_6050_(mx, my, delta);
		}

		// -------------------------------------------------------- render

		@Override
		protected void m_7286_(GuiGraphics g, float partial, int mx, int my) {
			Ui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_);
			// The header shows the route name when linked, and the block kind's translated name as
			// its subtitle.
			Component title = linked() ? Component.m_237113_(data.m_128461_("name")) : Ui.t("gate.unlinked");
			Ui.header(g, f_96547_, f_97735_, f_97736_, f_97726_, title,
					Component.m_237115_("block.eternal_defense." + data.m_128461_("kind")));
			if (f_97732_.slotsShown) drawStorage(g);

			// The body depends on state: link options while choosing, a red chip and reason while
			// unlinked, otherwise status, countdown and the active tab.
			if (choosing()) {
				Ui.wrap(g, f_96547_, Ui.t(data.m_128437_("options", 10).isEmpty()
						? "gate.link.none" : "gate.link.help"), rx, bodyY, rw, 0xFF9FB3BC, 3);
			} else if (!linked()) {
				Ui.chip(g, f_96547_, Ui.t("gate.signal.red"), rx, bodyY, 0xFFED7369, 90);
				Ui.wrap(g, f_96547_, Ui.t("gate.reason.unlinked"), rx, bodyY + 18, rw, 0xFFED7369, 3);
			} else {
				drawStatus(g);
				drawCountdown(g);
				if (tab == 1) drawChecklist(g);
				else if (tab == 2) drawStorageTab(g);
				else if (picking >= 0) drawPicker(g);
				else drawSlots(g);
			}

			String message = data.m_128461_("message");
			if (!message.isEmpty()) {
				// Only confirmation keys turn green; every other message is drawn amber. Width is
				// reduced by 120 px when a bottom-right button (change link or picker back) shares
				// the line.
				boolean good = message.endsWith(".linked") || message.endsWith(".chosen")
						|| message.endsWith(".slot_on") || message.endsWith(".slot_off");
				Ui.text(g, f_96547_, Component.m_237115_("gui.eternal_defense." + message), rx,
						f_97736_ + f_97727_ - 12, good ? 0xFF9CC26A : 0xFFFFA36C,
						rw - (tab == 1 && changeBelow || picking >= 0 ? 120 : 0));
			}
		}

		/** The storage column: title, fill count, slot frames and the inventory label. */
		private void drawStorage(GuiGraphics g) {
			// Positions here are fixed: the title sits at top + 30 and the inventory label at top
			// + 150.
			int x = f_97735_ + 12;
			int titleY = f_97736_ + 40 - 10;
			Ui.text(g, f_96547_, Ui.t("gate.storage.title"), x, titleY, 0xFFC9A24B, 110);
			if (linked()) {
				Ui.right(g, f_96547_, Ui.t("gate.storage.short", data.m_128451_("stored"), data.m_128451_("depotSlots")),
						x + 162, titleY, data.m_128471_("full") ? 0xFFFFA36C : 0xFF9FB3BC);
			}
			for (Slot slot : f_97732_.f_38839_) {
				// Slots backed by the player's inventory object are framed in one colour; all
				// others count as gate storage.
				boolean store = slot.f_40218_ != f_96541_.f_91074_.m_150109_();
				Ui.slot(g, f_97735_ + slot.f_40220_ - 1, f_97736_ + slot.f_40221_ - 1, store ? 0xFF9CC26A : 0xFF3D5C6D);
			}
			Ui.text(g, f_96547_, Ui.t("gate.storage.inventory"), x, f_97736_ + 160 - 10, 0xFF9FB3BC, 162);
		}

		private void drawStorageTab(GuiGraphics g) {
			int y = cardsY + 2;
			Ui.text(g, f_96547_, Ui.t("gate.check.storage", data.m_128451_("stored"), data.m_128451_("depotSlots")), rx, y,
					data.m_128471_("full") ? 0xFFFFA36C : 0xFFEDF5F8, rw);
			y += 14;
			// wrap returns the y below its last line, so the full-storage warning follows the tip
			// with a 4 px gap.
			y = Ui.wrap(g, f_96547_, Ui.t("gate.storage.tip"), rx, y, rw, 0xFF9FB3BC, 5) + 4;
			if (data.m_128471_("full")) {
				Ui.wrap(g, f_96547_, Ui.t("gate.reason.full"), rx, y, rw, 0xFFFFA36C, 4);
			}
		}

		private void drawStatus(GuiGraphics g) {
			String signal = data.m_128461_("signal");
			// chip returns its own width, and the reason wraps to at most two lines in the space
			// to its right.
			int chip = Ui.chip(g, f_96547_, Ui.t("gate.signal." + signal), rx, bodyY, color(signal), 90);
			Ui.wrap(g, f_96547_, reason(), rx + chip + 8, bodyY + 2, rw - chip - 8, color(signal), 2);
		}

		/**
		 * Cards of 30 px or more get two columns: on the left the title and the time, drawn 1.5x
		 * when it fits and wrapped otherwise; on the right the period and the last trip. Shorter
		 * cards stack a one-line time over a one-line period, switching to the short period text
		 * when the full one overflows.
		 */
		private void drawCountdown(GuiGraphics g) {
			int y = bodyY + 24;
			int h = countH();
			Ui.card(g, rx, y, rw, h, 0xFF9CC26A);

			long next = nextIn();
			long period = data.m_128454_("period");
			Component when = next >= 0 ? time(next) : Ui.t("gate.next.paused");
			int half = rw / 2;

			if (h >= 30) {
				Ui.text(g, f_96547_, Ui.t("gate.next.title"), rx + 8, y + 4, 0xFFC9A24B, half - 16);
				// The width check scales by 1.5 to match the enlarged drawing.
				if (f_96547_.m_92852_(when) * 1.5f <= half - 16) {
					g.m_280168_().m_85836_();
					g.m_280168_().m_252880_(rx + 8, y + 16, 0);
					g.m_280168_().m_85841_(1.5f, 1.5f, 1);
					g.m_280614_(f_96547_, when, 0, 0, next >= 0 ? 0xFFEDF5F8 : 0xFF9FB3BC, false);
					g.m_280168_().m_85849_();
				} else {
					Ui.wrap(g, f_96547_, when, rx + 8, y + 15, half - 16, next >= 0 ? 0xFFEDF5F8 : 0xFF9FB3BC, 2);
				}
			}

			Component every = period > 0
					? Ui.t("gate.next.every", time(period), number(data.m_128459_("tripsPerHour")))
					: Ui.t("gate.next.unopened");
			if (h < 30) {
				Ui.text(g, f_96547_, Ui.t("gate.next.short", when), rx + 8, y + 2, next >= 0 ? 0xFFEDF5F8 : 0xFF9FB3BC,
						rw - 16);
				if (period > 0 && f_96547_.m_92852_(every) > rw - 16) {
					every = Ui.t("gate.next.every.short", time(period), number(data.m_128459_("tripsPerHour")));
				}
				Ui.text(g, f_96547_, every, rx + 8, y + 12, 0xFF9FB3BC, rw - 16);
				return;
			}
			Ui.wrap(g, f_96547_, every, rx + half, y + 3, half - 8, 0xFF9FB3BC, 2);

			// A negative lastAgo means no trip has been recorded yet, so the line is skipped.
			long ago = data.m_128454_("lastAgo");
			if (ago >= 0 && h >= 30) {
				String key = "gate.last." + (data.m_128461_("lastKind").equals("ride") ? "ride" : "passive");
				Component last = Ui.t(key, data.m_128451_("lastItems"), time(ago));
				if (f_96547_.m_92852_(last) > half - 8) {
					last = Ui.t(key + ".short", data.m_128451_("lastItems"), time(ago));
				}
				Ui.text(g, f_96547_, last, rx + half, y + h - 11, 0xFF9FB3BC, half - 8);
			}
		}

		/** one sentence for the status chip, hardest fact first */
		private Component reason() {
			// Checks run from the most blocking condition to the least, and the first that applies
			// is the one shown.
			if (!linked()) return Ui.t("gate.reason.unlinked");
			if (!data.m_128471_("partner")) return Ui.t("gate.reason.partner");
			if (!data.m_128461_("state").equals("active")) {
				return Ui.t("gate.reason.fob", Ui.t("fob.state." + data.m_128461_("state")));
			}
			if (!data.m_128471_("commissioned")) return Ui.t("gate.reason.open");
			if (data.m_128454_("clock") <= 0) return Ui.t("gate.reason.overdue");
			if (data.m_128471_("riding")) return Ui.t("gate.reason.riding");
			if (data.m_128471_("full")) return Ui.t("gate.reason.full");
			if (data.m_128471_("warn")) return Ui.t("gate.reason.warn");
			return Ui.t("gate.reason.running");
		}

		private void drawSlots(GuiGraphics g) {
			// bonus is a fraction shown as a rounded percentage, so 0.25 becomes 25.
			Ui.text(g, f_96547_, Ui.t("gate.facts", data.m_128451_("villagers"), data.m_128451_("distance"),
					Math.round(data.m_128459_("bonus") * 100)), rx, cardsY + 2, 0xFF9FB3BC, rw);

			List<CompoundTag> slots = slots();
			double perHour = data.m_128459_("tripsPerHour");
			int h = cardInner();
			for (int i = 0; i < slots.size(); i++) {
				CompoundTag s = slots.get(i);
				int y = cardsY + 13 + i * cardH;
				boolean on = s.m_128471_("on");
				Ui.card(g, rx, y, rw, h, on ? slotColor(i) : 0xFF3D5C6D);

				boolean special = s.m_128461_("slot").equals("specialty");
				// A specialty with n icons takes n * 17 - 1 px, so text shifts right by that minus
				// the usual 16. With two icons the shift is 33 - 16 = 17.
				int extra = special ? specialtyIconsWidth(data.m_128461_("specialty")) - 16 : 0;
				int tx = rx + 46 + 38 + extra;
				// Rows after the first leave 72 px on the right for the 60 px choose button; the
				// first row leaves only 8.
				int tw = rw - (tx - rx) - (i > 0 ? 72 : 8);
				if (special) {
					specialtyIcons(g, data.m_128461_("specialty"), rx + 44, y + (h - 16) / 2);
				} else {
					tributeIcon(g, slotIcon(s.m_128461_("slot"), data.m_128461_("specialty")), rx + 44,
							y + (h - 16) / 2);
				}
				g.m_280480_(icon(s.m_128461_("item")), rx + 62 + extra, y + (h - 16) / 2);

				Component name = slotTitle(s.m_128461_("slot"), data.m_128461_("specialty"));
				Component item = icon(s.m_128461_("item")).m_41786_();
				Component rate = rate(s.m_128459_("perTrip"), perHour);

				// Tall cards put name, item and rate on three lines. Otherwise the name takes at
				// most two thirds of the width, the item goes beside it only when more than 12 px
				// remain, and the rate goes below.
				if (tall()) {
					Ui.text(g, f_96547_, name, tx, y + 4, on ? slotColor(i) : 0xFF9FB3BC, tw);
					Ui.text(g, f_96547_, item, tx, y + 14, on ? 0xFFEDF5F8 : 0xFF9FB3BC, tw);
					Ui.text(g, f_96547_, rate, tx, y + 24, on ? 0xFF5AE2DF : 0xFF9FB3BC, tw);
				} else {
					int top = y + (h - 18) / 2;
					int nameW = Math.min(f_96547_.m_92852_(name), tw * 2 / 3);
					Ui.text(g, f_96547_, name, tx, top, on ? slotColor(i) : 0xFF9FB3BC, nameW);
					if (tw - nameW - 6 > 12) {
						Ui.text(g, f_96547_, item, tx + nameW + 6, top, on ? 0xFFEDF5F8 : 0xFF9FB3BC, tw - nameW - 6);
					}
					Ui.text(g, f_96547_, rate, tx, top + 10, on ? 0xFF5AE2DF : 0xFF9FB3BC, tw);
				}
			}
		}

		/**
		 * Repeats picker()'s grid arithmetic so the page indicator matches the buttons; the two
		 * must change together. The page text reads pickScroll + 1 of total - rows + 1.
		 */
		private void drawPicker(GuiGraphics g) {
			RouteRules.Slot slot = RouteRules.Slot.values()[picking];
			Ui.text(g, f_96547_, Ui.t("gate.pick.title", slotTitle(slot.id(), data.m_128461_("specialty"))), rx,
					cardsY + 2, 0xFFC9A24B, rw);
			List<RouteRules.Loot> options = RouteRules.options(slot, specialty());
			int cell = 22;
			int cols = Math.max(1, (rw - 12) / cell);
			int total = (options.size() + cols - 1) / cols;
			int top = cardsY + 13;
			int rows = Math.max(1, (f_97736_ + f_97727_ - 44 - top) / cell);
			if (total > rows) {
				Ui.text(g, f_96547_, Ui.t("gate.pick.scroll", pickScroll + 1, total - rows + 1), rx,
						f_97736_ + f_97727_ - 26, 0xFF9FB3BC, rw - 100);
			}
		}

		private void drawChecklist(GuiGraphics g) {
			int x = rx;
			int w = rw;
			int y = cardsY + 2;
			boolean fob = data.m_128461_("state").equals("active");
			// Each line call returns the y for the next one, so lines skipped near the bottom
			// simply stop the list from growing.
			y = line(g, x, y, w, fob, Ui.t("gate.check.fob"),
					Ui.t(data.m_128461_("state").equals("down") ? "gate.fix.fob.down" : "gate.fix.fob"));
			y = line(g, x, y, w, data.m_128471_("partner"), Ui.t("gate.check.partner"),
					Ui.t(receiving() ? "gate.fix.partner.receiving" : "gate.fix.partner.delivery"));
			// Distance is checked only once a partner exists, since there is nothing to measure
			// before that.
			if (data.m_128471_("partner")) {
				boolean far = data.m_128451_("distance") >= data.m_128451_("minDistance");
				y = line(g, x, y, w, far, Ui.t("gate.check.distance", data.m_128451_("distance")),
						Ui.t("gate.fix.distance", data.m_128451_("minDistance")));
			}
			boolean open = data.m_128471_("commissioned");
			// The route line allows three lines of fix text instead of the default two.
			y = line(g, x, y, w, open, Ui.t("gate.check.route"), Ui.t("gate.fix.route"), 3);
			long clock = data.m_128454_("clock");
			if (!open) {
				Ui.text(g, f_96547_, Component.m_237113_("-"), x + 1, y, 0xFF9FB3BC, 8);
				Ui.text(g, f_96547_, Ui.t("gate.check.clock.later"), x + 9, y, 0xFF9FB3BC, w - 9);
				y += 12;
			} else if (clock > 0) {
				y = line(g, x, y, w, true, Ui.t("gate.check.clock", time(clock)), Component.m_237119_());
				// The renewal hint and the ride hint are drawn only when they fit above the bottom
				// limit.
				if (y + 20 < f_97736_ + f_97727_ - (changeBelow ? 34 : 16)) {
					y = Ui.wrap(g, f_96547_, Ui.t("gate.check.clock.renews"), x + 9, y - 2, w - 9, 0xFF9FB3BC, 2) + 2;
				}
			} else {
				y = line(g, x, y, w, false, Ui.t("gate.check.clock.none"), Ui.t("gate.fix.clock"));
			}
			y = line(g, x, y, w, !data.m_128471_("full"),
					Ui.t(receiving() ? "gate.check.storage" : "gate.storage.remote",
							data.m_128451_("stored"), data.m_128451_("depotSlots")),
					Ui.t("gate.fix.storage"));
			if (y + 26 < f_97736_ + f_97727_ - (changeBelow ? 34 : 16)) {
				Ui.wrap(g, f_96547_, Ui.t("gate.ride", 2), x, y + 4, w, 0xFF9FB3BC, 2);
			}
		}

		private int line(GuiGraphics g, int x, int y, int w, boolean ok, Component what, Component fix) {
			return line(g, x, y, w, ok, what, fix, 2);
		}

		/**
		 * A line that would cross the bottom limit is dropped and y is returned unchanged. Fix
		 * text is cut to the 11 px lines that still fit, so with 40 px left (40 - 10) / 11 gives 2
		 * lines.
		 */
		private int line(GuiGraphics g, int x, int y, int w, boolean ok, Component what, Component fix, int fixLines) {
			int bottom = f_97736_ + f_97727_ - (changeBelow ? 34 : 16);
			if (y + 9 > bottom) return y;
			fixLines = Math.max(0, Math.min(fixLines, (bottom - y - 10) / 11));
			if (ok) Ui.check(g, x, y + 1, 0xFF9CC26A);
			else Ui.cross(g, x, y + 1, 0xFFED7369);
			Ui.text(g, f_96547_, what, x + 9, y, ok ? 0xFFEDF5F8 : 0xFFFFA36C, w - 9);
			// Fix text appears only under failed checks.
			if (!ok && fixLines != 0) {
				y = Ui.wrap(g, f_96547_, fix, x + 9, y + 10, w - 9, 0xFF9FB3BC, fixLines) + 3;
			} else {
				y += 12;
			}
			return y;
		}

		/**
		 * Left empty so the default title and inventory labels are not drawn over the custom
		 * layout.
		 */
		@Override
		protected void m_280003_(GuiGraphics g, int mx, int my) {
		}

		@Override
		public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
			m_280273_(g);
			super.m_88315_(g, mx, my, partial);

			// The picker tooltip converts value. budget is the chosen item's perTrip times its
			// value, and each option's rate is budget divided by that option's value. For example,
			// 2 per trip of an item worth 5 gives a budget of 10; an option worth 20 then comes to
			// 0.5 per trip, shown as one every 2 trips.
			if (picking >= 0 && tab == 0) {
				RouteRules.Slot slot = RouteRules.Slot.values()[picking];
				List<RouteRules.Loot> options = RouteRules.options(slot, specialty());
				CompoundTag row = slots().size() > picking ? slots().get(picking) : new CompoundTag();
				RouteRules.Loot current = options.get(0);
				// If the slot's current item is not among the options, options.get(0) is used as
				// the reference value.
				for (RouteRules.Loot o : options) if (o.id().equals(row.m_128461_("item"))) current = o;
				double budget = row.m_128471_("on") ? row.m_128459_("perTrip") * current.value() : 0;
				int cell = 22;
				int cols = Math.max(1, (rw - 12) / cell);
				for (int i = 0; i < pickButtons.size(); i++) {
					if (pickButtons.get(i).m_274382_()) {
						RouteRules.Loot loot = options.get(pickScroll * cols + i);
						List<Component> lines = new ArrayList<>();
						lines.add(icon(loot.id()).m_41786_());
						// The tier picks a letter from "-DCBAS" by index, so tier 3 gives "B".
						if (loot.tier() > 0) lines.add(Ui.t("gate.pick.tier", "-DCBAS".substring(loot.tier(), loot.tier() + 1))
								.m_6881_().m_130938_(s -> s.m_178520_(tierColor(loot.tier()))));
						if (!RouteRules.unlocked(loot, level())) {
							lines.add(Ui.t("gate.pick.locked", RouteRules.unlockLevel(loot)).m_6881_()
									.m_130938_(s -> s.m_178520_(0xFFFFA36C)));
						} else lines.add(Ui.t("gate.pick.rate", rate(budget / loot.value(),
								data.m_128459_("tripsPerHour"))));
						if (loot.price() > 0) lines.add(Ui.t("gate.pick.price", loot.price()));
						g.m_280666_(f_96547_, lines, mx, my);
						// Returning after the first hovered button keeps the slot tooltip from
						// drawing on top of it.
						return;
					}
				}
			}
			// The hover box matches the storage title drawn at top + 30.
			if (f_97732_.slotsShown && Ui.inside(mx, my, f_97735_ + 12, f_97736_ + 40 - 11, 162, 10)) {
				g.m_280666_(f_96547_, List.of(Ui.t("gate.storage.tip")), mx, my);
			}
			m_280072_(g, mx, my);
		}
	}

	// ----------------------------------------------------- shared helpers

	static int color(String signal) {
		return switch (signal) {
			case "green" -> 0xFF9CC26A;
			case "amber" -> 0xFFFFA36C;
			// Any signal other than green or amber, including an empty one, is drawn red.
			default -> 0xFFED7369;
		};
	}

	/** ticks as hours and minutes, minutes and seconds, or seconds */
	static Component time(long ticks) {
		// 20 ticks per second. For example, 90,000 ticks is 4,500 s, shown as 1 h 15 min.
		long s = Math.max(0, ticks / 20);
		if (s >= 3600) return Ui.t("gate.time.hours", s / 3600, (s % 3600) / 60);
		if (s >= 60) return Ui.t("gate.time.minutes", s / 60, s % 60);
		return Ui.t("gate.time.seconds", s);
	}

	static String number(double x) {
		// Values of 10 or more are rounded to whole numbers. Smaller values keep one decimal with
		// a trailing ".0" removed: 2.0 gives "2", and 9.96 formats as "10.0" and becomes "10".
		if (x >= 10) return Long.toString(Math.round(x));
		String s = String.format(Locale.ROOT, "%.1f", x);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/** items per trip, or one item every so many trips, plus the hourly rate when trips run */
	static Component rate(double perTrip, double tripsPerHour) {
		if (perTrip <= 0) return Ui.t("gate.rate.off");
		// The threshold sits just below 1 so that float error on a whole item still reads per
		// trip. Smaller rates are inverted, so 0.25 becomes one every 4 trips.
		Component trip = perTrip >= 0.999999999
				? Ui.t("gate.rate.per_trip", number(perTrip))
				: Ui.t("gate.rate.every", number(1.0 / perTrip));
		if (tripsPerHour > 0) {
			return Ui.t("gate.rate.hour", trip, number(perTrip * tripsPerHour));
		}
		return trip;
	}

	static ItemStack icon(String id) {
		// The item registry returns its default entry (air) for an unknown id; an id that is not a
		// valid resource location throws.
		return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
	}

	/** the slot's title; the specialty slot names its specialty */
	static Component slotTitle(String slot, String specialty) {
		return slot.equals("specialty")
				? Ui.t("gate.slot.specialty", Ui.t("gate.specialty." + specialty))
				: Ui.t("gate.slot." + slot);
	}

	/** a 32x32 icon under textures/gui/tribute */
	static ResourceLocation tributeTexture(String name) {
		return new ResourceLocation("eternal_defense", "textures/gui/tribute/" + name + ".png");
	}

	static void tributeIcon(GuiGraphics g, String name, int x, int y) {
		// Draws the whole 32x32 texture scaled into a 16x16 area.
		g.m_280411_(tributeTexture(name), x, y, 16, 16, 0, 0, 32, 32, 32, 32);
	}

	static String slotIcon(String slot, String specialty) {
		// The specialty slot borrows the first of its specialty's icons.
		return slot.equals("specialty")
				? RouteRules.Specialty.orFirst(specialty).icons().get(0)
				: "slot_" + slot;
	}

	/** draws the icons and returns how wide they were */
	static int specialtyIcons(GuiGraphics g, String specialty, int x, int y) {
		// Icons are 16 px wide with a 1 px gap, hence the 17 px step and the n * 17 - 1 total
		// width.
		List<String> icons = RouteRules.Specialty.orFirst(specialty).icons();
		for (int i = 0; i < icons.size(); i++) tributeIcon(g, icons.get(i), x + i * 17, y);
		return specialtyIconsWidth(specialty);
	}

	static int specialtyIconsWidth(String specialty) {
		return RouteRules.Specialty.orFirst(specialty).icons().size() * 17 - 1;
	}

	static int tierColor(int tier) {
		return switch (tier) {
			case 1 -> 0xFF9AA5B1;
			case 2 -> 0xFF5FBF5A;
			case 3 -> 0xFF4AA3FF;
			case 4 -> 0xFFB06BFF;
			case 5 -> 0xFFFFB02E;
			default -> 0xFF9FB3BC;
		};
	}

	static void tierBadge(GuiGraphics g, Font font, int tier, int x, int y) {
		// Tier 0 or less draws nothing. Tiers above 5 would index past the end of the letter
		// string.
		if (tier <= 0) return;
		String letter = "-DCBAS".substring(tier, tier + 1);
		g.m_280509_(x, y, x + 7, y + 9, 0xE0101418);
		g.m_280056_(font, letter, x + 1, y + 1, tierColor(tier), false);
	}

	static int slotColor(int index) {
		// Indices past 2 all share the last colour.
		return switch (index) {
			case 0 -> 0xFF4FD18B;
			case 1 -> 0xFFB0B8C0;
			case 2 -> 0xFF9CC26A;
			default -> 0xFFC9A24B;
		};
	}
}
