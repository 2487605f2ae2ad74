/*
 * Builds the hub menu: six rows of nine page slots, then the player's 27 main slots and 9 hotbar
 * slots. On the server, each page slot goes through PageView, which adds page() * HubStorage.PAGE
 * to the slot index before reading or writing hub storage. The client gets only a SimpleContainer
 * and no hub. Page buttons move pageSlot within 0 to PAGES - 1 and then broadcast, and every
 * broadcast refreshes the used-slot count first.
 */
package dev.obdevel.beacon;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The hub's inventory: a five-page view over the hub's store with page buttons. On the
 * server the page slots read and write the hub storage directly; the client gets a plain
 * container of one page, and the current page and used-slot count are synced as data slots.
 */
final class HubMenu extends AbstractContainerMenu {
	static final int PREV = 0;
	static final int NEXT = 1;
	static final int ROWS = 6;
	/**
	 * 17 + 6 * 18 + 14 = 139, so the main inventory rows start at y 139 and the hotbar sits at 139
	 * + 58 = 197.
	 */
	static final int INV_Y = 17 + ROWS * 18 + 14;

	final BlockPos anchor;
	final HubData.Hub hub;
	final Container page;

	private final DataSlot pageSlot = DataSlot.m_39401_();
	private final DataSlot used = DataSlot.m_39401_();

	HubMenu(int id, Inventory inv, HubData.Hub hub, BlockPos anchor) {
		this(id, inv, hub, anchor, null);
	}

	private HubMenu(int id, Inventory inv, HubData.Hub hub, BlockPos anchor, Container clientView) {
		super(ObdeVel.LOGISTICS_HUB_MENU.get(), id);
		this.hub = hub;
		this.anchor = anchor;
		this.page = clientView != null ? clientView : new PageView();
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < 9; col++) {
				// Slot indices run 0 to 53 from left to right, then top to bottom, so menu indices
				// below HubStorage.PAGE are the page slots.
				m_38897_(new Slot(page, col + row * 9, 8 + col * 18, 18 + row * 18));
			}
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Player inventory indices 9 to 35 are the main rows; indices 0 to 8 are the
				// hotbar.
				m_38897_(new Slot(inv, 9 + row * 9 + col, 8 + col * 18, INV_Y + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
		}
		m_38895_(pageSlot);
		m_38895_(used);
		if (hub != null) {
			// Set while the menu is built so the first sync already carries the count.
			used.m_6422_(hub.storage.usedSlots());
		}
	}

	/** Client menu: a plain container the size of one page, without a hub record. */
	static HubMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
		return new HubMenu(id, inv, null, buf.m_130135_(), new SimpleContainer(HubStorage.PAGE));
	}

	int page() {
		return pageSlot.m_6501_();
	}

	int used() {
		return used.m_6501_();
	}

	private final class PageView implements Container {
		int base() {
			// For example, page 2 starts at store index 2 * HubStorage.PAGE.
			return page() * HubStorage.PAGE;
		}

		@Override
		public int m_6643_() {
			return HubStorage.PAGE;
		}

		@Override
		public boolean m_7983_() {
			for (int i = 0; i < HubStorage.PAGE; i++) {
				if (!m_8020_(i).m_41619_()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public ItemStack m_8020_(int i) {
			return hub.storage.get(base() + i);
		}

		@Override
		public ItemStack m_7407_(int i, int count) {
			ItemStack stack = m_8020_(i);
			if (stack.m_41619_() || count <= 0) {
				return ItemStack.f_41583_;
			}
			// The split shrinks the stored stack in place, so storage is told through resync of
			// that one cell rather than through set.
			ItemStack out = stack.m_41620_(count);
			hub.storage.resync(base() + i, 1);
			return out;
		}

		@Override
		public ItemStack m_8016_(int i) {
			ItemStack stack = m_8020_(i);
			hub.storage.set(base() + i, ItemStack.f_41583_);
			return stack;
		}

		@Override
		public void m_6836_(int i, ItemStack stack) {
			hub.storage.set(base() + i, stack);
		}

		@Override
		public int m_6893_() {
			return 64;
		}

		@Override
		public void m_6596_() {
			// Any change flag resyncs every cell of the visible page.
			hub.storage.resync(base(), HubStorage.PAGE);
		}

		@Override
		public boolean m_6542_(Player player) {
			return true;
		}

		@Override
		public void m_6211_() {
		}
	}

	@Override
	public boolean m_6875_(Player player) {
		// The menu stays open only while the same hub is placed at this anchor in the player's
		// dimension and the player is not a spectator.
		if (player.m_5833_() || hub == null || !hub.placed || !hub.anchor.equals(anchor)
				|| !(player.m_9236_() instanceof ServerLevel level) || level.m_46472_() != hub.dimension) {
			return false;
		}
		return BaseZone.problem(level, anchor) == null
				&& player.m_20238_(anchor.m_252807_()) <= 10.0 * 10.0;
	}

	@Override
	public boolean m_6366_(Player player, int button) {
		if (hub == null || !m_6875_(player)) {
			return false;
		}
		// Any other button id maps to -1 and is rejected; PREV on page 0 also gives -1.
		int next = button == PREV ? page() - 1 : button == NEXT ? page() + 1 : -1;
		if (next < 0 || next >= HubStorage.PAGES) {
			return false;
		}
		pageSlot.m_6422_(next);
		// Broadcasting at once sends the new page's contents to the client.
		m_38946_();
		return true;
	}

	/** Refreshes the used-slot count before broadcasting changes. */
	@Override
	public void m_38946_() {
		if (hub != null) {
			used.m_6422_(hub.storage.usedSlots());
		}
		super.m_38946_();
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		if (index < 0 || index >= f_38839_.size()) {
			return ItemStack.f_41583_;
		}
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_()) {
			return ItemStack.f_41583_;
		}
		ItemStack stack = slot.m_7993_();
		ItemStack copy = stack.m_41777_();
		int hubSlots = HubStorage.PAGE;
		if (index < hubSlots) {
			// Page items go into the player inventory, filled from its end backwards.
			if (!m_38903_(stack, hubSlots, f_38839_.size(), true)) {
				return ItemStack.f_41583_;
			}
			slot.m_6654_();
		} else {
			if (hub == null) {
				return ItemStack.f_41583_;
			}
			// Player items go into the store as a whole, not just the visible page. When nothing
			// moves, returning empty ends the shift-click loop.
			ItemStack rest = hub.storage.insert(stack, false);
			if (rest.m_41613_() == stack.m_41613_()) {
				return ItemStack.f_41583_;
			}
			slot.m_5852_(rest);
		}
		if (stack.m_41619_()) {
			slot.m_5852_(ItemStack.f_41583_);
		}
		return copy;
	}
}
