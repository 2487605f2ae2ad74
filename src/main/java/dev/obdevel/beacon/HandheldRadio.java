package dev.obdevel.beacon;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * The handheld radio. It carries which flare the next call throws and how many
 * flares of each kind it is holding.
 *
 * <p>Right-click plants the flare the radio has set where the player is looking;
 * sneak right-click opens {@link RadioMenu} to change the call and to load flares.
 */
final class HandheldRadio {
  private HandheldRadio() {}

  /** All call kinds, in flare-slot order. */
  static final SupportCalls.Kind[] KINDS = SupportCalls.Kind.values();

  // ===== the radio's load =====

  static int count(ItemStack radio, SupportCalls.Kind k) {
    CompoundTag t = radio.m_41783_();
    // A missing tag or key reads as 0, and negative stored values are floored to 0.
    return t == null ? 0 : Math.max(0, t.m_128469_("Flares").m_128451_(k.id));
  }

  static void count(ItemStack radio, SupportCalls.Kind k, int n) {
    CompoundTag flares = radio.m_41784_().m_128469_("Flares");
    // Counts are clamped to 0..16, the same cap FlareSlot enforces; e.g. n = 20 stores 16 and n =
    // -3 stores 0.
    flares.m_128405_(k.id, Math.max(0, Math.min(16, n)));
    // The tag is put back explicitly because m_128469_ hands back a fresh empty tag when "Flares"
    // is absent, and edits to that one would otherwise be lost.
    radio.m_41784_().m_128365_("Flares", flares);
  }

  static SupportCalls.Kind call(ItemStack radio) {
    CompoundTag t = radio.m_41783_();
    if (t != null)
      for (SupportCalls.Kind k : KINDS) if (k.id.equals(t.m_128461_("Call"))) return k;
    return SupportCalls.Kind.FIRE; // default when no call is set
  }

  static void call(ItemStack radio, SupportCalls.Kind k) {
    radio.m_41784_().m_128359_("Call", k.id);
  }

  // ===== the thrown flares =====

  static Item flare(SupportCalls.Kind k) {
    return switch (k) {
      case SUPPLY -> ObdeVel.SUPPLY_FLARE.get();
      case RETURN -> ObdeVel.RETURN_FLARE.get();
      case FIRE -> ObdeVel.FIRE_FLARE.get();
      case LOADOUT -> ObdeVel.LOADOUT_FLARE.get();
    };
  }

  // ===== aiming =====

  /**
   * The spot a flare marks. Hitting a top face keeps the exact hit point; any other
   * face marks the centre of the block in front of it, at the height of the ground
   * found below.
   *
   * <p>{@code groundTop==null} means no solid ground was found, and the result is
   * then {@code null}.
   */
  static Vec3 marker(Vec3 hit, Direction face, BlockPos front, Double groundTop) {
    // A top-face hit already sits on a surface, so the exact point is kept and no ground search is
    // needed.
    if (face == Direction.UP) return hit;
    return groundTop == null
        ? null
        : new Vec3(front.m_123341_() + 0.5, groundTop, front.m_123343_() + 0.5);
  }

  /** Raycast from the player's eyes to wherever they're looking (<code>null</code> if nothing in reach). */
  static Vec3 target(Player p) {
    Level level = p.m_9236_();
    Vec3 eye = p.m_146892_();
    final double reach = 48.0;
    Vec3 look = p.m_20252_(1F).m_82490_(reach);
    BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(look),
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
    if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) return null;
    // If the block in front of the hit face is open, step down (up to 8 blocks)
    // until something solid appears and take the top of its collision shape.
    BlockPos front = hit.m_82425_().m_121945_(hit.m_82434_());
    Double groundTop = null;
    // Only side and bottom hits whose front block has no collision get a ground search; if the
    // front block is solid, groundTop stays null and no marker is returned.
    if (hit.m_82434_() != Direction.UP
        && level.m_8055_(front).m_60812_(level, front).m_83281_()) {
      // The scan stops at the first solid block or after 8 steps; e.g. a fence below adds its
      // collision top of 1.5 to the block's y.
      for (int down = 1; down <= 8 && groundTop == null; down++) {
        BlockPos below = front.m_6625_(down);
        net.minecraft.world.phys.shapes.VoxelShape shape =
            level.m_8055_(below).m_60812_(level, below);
        if (!shape.m_83281_()) groundTop = below.m_123342_() + shape.m_83297_(Direction.Axis.Y);
      }
    }
    return marker(hit.m_82450_(), hit.m_82434_(), front, groundTop);
  }

  // ===== the radio =====

  /**
   * The radio in hand. Right-click throws the flare the radio has set (from its
   * reserve); sneak right-click opens the radio to change which call it makes and
   * to load flares.
   */
  static final class RadioItem extends Item {
    RadioItem() {
      super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    /**
     * Right-click = throw the set flare. Sneak + right-click opens the radio: a
     * window for the radio's flare reserve (shift-click moves flares between your
     * inventory and the radio), a call selector, and the coin loadout.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      // Client side returns pass so only the server opens the window or throws the flare.
      if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
      if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19100_(stack);
      if (sp.m_6144_()) open(sp, hand);
      else plant(sp, stack);
      return InteractionResultHolder.m_19096_(stack);
    }

    @Override public void m_7373_(ItemStack s, Level l, List<Component> lines, TooltipFlag f) {
      lines.add(Component.m_237115_("tooltip.eternal_defense.radio.use")
          .m_130940_(ChatFormatting.GRAY));
      lines.add(Component.m_237110_("tooltip.eternal_defense.radio.calls",
          flare(call(s)).m_41466_()).m_130940_(ChatFormatting.AQUA));
      // count is read twice per line; both reads use the same stack, so the number shown and its
      // colour agree.
      for (SupportCalls.Kind k : KINDS) lines.add(Component.m_237110_(
          "tooltip.eternal_defense.radio.holds", flare(k).m_41466_(), count(s, k), 16)
          .m_130940_(count(s, k) > 0 ? ChatFormatting.DARK_AQUA : ChatFormatting.DARK_GRAY));
    }
  }

  /** Throw the radio's set flare onto where you're looking, from the radio's reserve. */
  static void plant(ServerPlayer p, ItemStack radio) {
    SupportCalls.Kind k = call(radio);
    if (count(radio, k) <= 0) {
      say(p, "radio.empty", ChatFormatting.YELLOW, flare(k).m_41466_());
      return;
    }
    Vec3 at = target(p);
    if (at == null) {
      // 48 is the raycast reach from target(), shown to the player in the message.
      say(p, "radio.no_ground", ChatFormatting.YELLOW, 48);
      return;
    }
    // The flare is spent only after a successful call; a refused call costs nothing.
    if (!SupportFlares.call(p, k, at)) return;
    // Creative-mode players keep their flare count.
    if (!p.m_150110_().f_35937_) count(radio, k, count(radio, k) - 1);
    p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
        DefenseSounds.RADIO.get(), SoundSource.PLAYERS, 0.7F, 1.15F);
  }

  static void say(ServerPlayer p, String key, ChatFormatting fmt, Object... args) {
    p.m_5661_(Component.m_237110_("gui.eternal_defense." + key, args).m_130940_(fmt), true);
  }

  // ===== the in-inventory radio window =====

  /** Opens the radio's window, sending what it shows from the server. */
  static void open(ServerPlayer p, InteractionHand hand) {
    LoadoutData.Machine station = LoadoutCall.station(p.f_8924_);
    LoadoutData data = LoadoutData.get(p.f_8924_);
    p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
        DefenseSounds.RADIO.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
    NetworkHooks.openScreen(p, new SimpleMenuProvider(
        (id, inv, who) -> new RadioMenu(id, inv, hand, station), p.m_21120_(hand).m_41786_()),
        buf -> {
          // The payload order here must match the reads in client(): hand, station flag, nine
          // coin/kind pairs, active slot, upgrade levels, call ordinal, fire type. Reordering
          // either side desynchronises the client window.
          buf.writeBoolean(hand == InteractionHand.MAIN_HAND);
          buf.writeBoolean(station != null);
          for (int i = 0; i < 9; i++) {
            buf.m_130055_(station == null ? ItemStack.f_41583_ : station.coins[i]);
            buf.m_130055_(station == null ? ItemStack.f_41583_ : station.kind(i));
          }
          buf.m_130130_(data.players.active(p.m_20148_()));
          SupportData.Base base = SupportData.get(p.m_284548_()).of(p.m_20148_());
          // With no base yet, a zero-filled array of the upgrade count is sent, so the client's
          // length check in client() still accepts it.
          buf.m_130089_(base == null ? new int[CannonUpgrades.Upgrade.values().length] : base.up);
          buf.m_130130_(call(p.m_21120_(hand)).ordinal());
          buf.m_130130_(base == null ? 0 : base.fire);
        });
  }

  /**
   * The radio window: one flare slot per call kind (capped at 16), the player
   * inventory below, a call selector, the coin loadout and the cannon fire type.
   * Flare slots are saved into the held radio whenever they change and on close.
   *
   * <p>Button protocol ({@link #m_6366_}): buttons below the kind count set the call
   * kind, 10..18 set the active loadout slot, and 20 onwards set the cannon fire type.
   */
  static final class RadioMenu extends AbstractContainerMenu {
    final InteractionHand hand;
    final int locked; // hotbar slot holding the radio, or -1 when it's in the off hand
    final Player player;
    final SimpleContainer flares = new SimpleContainer(KINDS.length);
    final DataSlot kind = DataSlot.m_39401_(), active = DataSlot.m_39401_(),
        fire = DataSlot.m_39401_();
    /** Cannon upgrade levels, cached at open. */
    int[] up = new int[CannonUpgrades.Upgrade.values().length];
    /** Loadout station coins and kinds, cached at open. */
    final net.minecraft.world.item.ItemStack[] coins = new net.minecraft.world.item.ItemStack[9];
    final net.minecraft.world.item.ItemStack[] kinds = new net.minecraft.world.item.ItemStack[9];
    /** Whether a loadout station exists. */
    boolean station;
    static final int W = 232, H = 254, FLARE_Y = 46, COL = 54, FLARE_X = 8;
    static final int INV_X = 35, INV_Y = 170, // the player-inventory origin
        LOADOUT = 10, FIRE = 20; // button offsets for loadout slots and fire types

    RadioMenu(int id, Inventory inv, InteractionHand hand, LoadoutData.Machine machine) {
      this(id, inv, hand);
      this.station = machine != null;
      for (int i = 0; i < 9; i++) {
        coins[i] = machine == null ? net.minecraft.world.item.ItemStack.f_41583_ : machine.coins[i].m_41777_();
        kinds[i] = machine == null ? net.minecraft.world.item.ItemStack.f_41583_ : machine.kind(i).m_41777_();
      }
      // The radio's reserve into the window
      ItemStack radio = radio();
      for (int i = 0; i < KINDS.length; i++) {
        int n = count(radio, KINDS[i]);
        flares.m_6836_(i, n > 0
            ? new ItemStack(flare(KINDS[i]), n) : ItemStack.f_41583_);
      }
      kind.m_6422_(call(radio).ordinal());
      // This constructor runs only on the server through open(), so casting the owner to
      // ServerPlayer holds.
      active.m_6422_(LoadoutData.get(((ServerPlayer) inv.f_35978_).f_8924_)
          .players.active(inv.f_35978_.m_20148_()));
      // Cannon fire type and upgrade levels.
      SupportData.Base base = SupportData.get(((ServerPlayer) inv.f_35978_).m_284548_())
          .of(inv.f_35978_.m_20148_());
      fire.m_6422_(base == null ? 0 : base.fire);
      if (base != null) up = base.up.clone();
      // The listener is attached after the reserve is filled, so loading the radio's own counts
      // into the window doesn't write them straight back.
      flares.m_19164_(c -> save());
    }

    private RadioMenu(int id, Inventory inv, InteractionHand hand) {
      super(ObdeVel.RADIO_MENU.get(), id);
      this.hand = hand;
      this.player = inv.f_35978_;
      // The hotbar slot holding the radio can't be touched from this window.
      this.locked = hand == InteractionHand.MAIN_HAND ? inv.f_35977_ : -1;
      Arrays.fill(coins, net.minecraft.world.item.ItemStack.f_41583_);
      Arrays.fill(kinds, net.minecraft.world.item.ItemStack.f_41583_);
      // Flare reserves — one slot per call kind, in a row.
      for (int i = 0; i < KINDS.length; i++) m_38897_(new FlareSlot(flares, i, FLARE_X + i * COL + 27 - 8, FLARE_Y));
      // Player inventory (rows 1-3 + hotbar).
      for (int row = 0; row < 3; ++row)
        for (int col = 0; col < 9; ++col)
          m_38897_(new Slot(inv, 9 + row * 9 + col, INV_X + col * 18, INV_Y + row * 18));
      for (int col = 0; col < 9; ++col)
        m_38897_(col == locked ? new LockedSlot(inv, col, INV_X + col * 18, INV_Y + 58)
            : new Slot(inv, col, INV_X + col * 18, INV_Y + 58));
      m_38895_(kind);
      m_38895_(active);
      m_38895_(fire);
    }

    /** Client half: rebuild the container from the open-screen payload. */
    static RadioMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
      RadioMenu m = new RadioMenu(id, inv, buf.readBoolean()
          ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
      m.station = buf.readBoolean();
      for (int i = 0; i < 9; i++) {
        m.coins[i] = buf.m_130267_();
        m.kinds[i] = buf.m_130267_();
      }
      m.active.m_6422_(buf.m_130242_());
      int[] levels = buf.m_130100_();
      // A levels array of the wrong length is dropped and the zero-filled default kept, so a
      // mismatched payload can't resize the array.
      if (levels.length == m.up.length) m.up = levels;
      m.kind.m_6422_(buf.m_130242_());
      m.fire.m_6422_(buf.m_130242_());
      return m;
    }

    ItemStack radio() {
      return player.m_21120_(hand);
    }

    /** Flare reserves back into the radio's NBT (server side only). */
    private void save() {
      // Only the server writes counts to the radio; the client copy of the window would otherwise
      // edit its own stack.
      if (player.m_9236_().f_46443_) return;
      ItemStack radio = radio();
      // If the hand no longer holds a radio, nothing is written, so flare counts never land on
      // some other item's NBT.
      if (!(radio.m_41720_() instanceof RadioItem)) return;
      for (int i = 0; i < KINDS.length; i++)
        HandheldRadio.count(radio, KINDS[i], flares.m_8020_(i).m_41613_());
    }

    SupportCalls.Kind kind() {
      return SupportCalls.Kind.of(kind.m_6501_());
    }

    CannonUpgrades.FireType fireType() {
      return CannonUpgrades.FireType.of(fire.m_6501_());
    }

    /**
     * The window stays valid only while the same hand still holds a radio.
     */
    @Override public boolean m_6875_(Player p) {
      return radio().m_41720_() instanceof RadioItem;
    }

    /**
     * Button channel: buttons below the kind count set the call kind (and store it
     * on the radio), <code>10..18</code> set the active loadout slot, and
     * <code>20</code> onwards set the whole-run cannon fire type. Anything else is
     * refused.
     */
    @Override public boolean m_6366_(Player p, int button) {
      if (!(p instanceof ServerPlayer sp)) return false;
      // Buttons 0 up to the kind count set the call; the kind count must stay at or below 10, or
      // call buttons would overlap the loadout range.
      if (button >= 0 && button < KINDS.length) {
        kind.m_6422_(button);
        call(radio(), KINDS[button]);
        return true;
      }
      // Fire types are checked before loadout slots: button 20 and up would otherwise fall through
      // to button - 10 and be refused as a slot of 10 or more.
      int type = button - FIRE;
      if (type >= 0 && type < CannonUpgrades.FireType.values().length) {
        SupportData data = SupportData.get(sp.m_284548_());
        data.ensure(sp.m_20148_()).fire = type;
        data.m_77762_();
        fire.m_6422_(type);
        SupportHud.send(sp);
        return true;
      }
      int slot = button - LOADOUT;
      if (slot < 0 || slot >= 9) return false;
      LoadoutData d = LoadoutData.get(sp.f_8924_);
      d.players.setActive(sp.m_20148_(), slot);
      d.m_77762_();
      active.m_6422_(slot);
      return true;
    }

    /**
     * Number-key swaps with the slot holding the radio (its hotbar slot, or the off
     * hand) are ignored, so the radio can't be moved out from under its own window.
     */
    @Override public void m_150399_(int slot, int button, net.minecraft.world.inventory.ClickType type, Player p) {
      // Button 40 is the off-hand swap key; it is refused only when the radio rides in the off
      // hand, where the locked index is -1 and matches no hotbar key.
      if (type == net.minecraft.world.inventory.ClickType.SWAP
          && (button == locked
              || hand == InteractionHand.OFF_HAND && button == 40))
        return;
      super.m_150399_(slot, button, type, p);
    }

    @Override public ItemStack m_7648_(Player p, int index) {
      Slot slot = this.f_38839_.get(index);
      // LockedSlot refuses pickup, so shift-clicking the radio's own slot does nothing.
      if (!slot.m_6657_() || !slot.m_8010_(p)) return ItemStack.f_41583_;
      ItemStack stack = slot.m_7993_(), copy = stack.m_41777_();
      int n = KINDS.length;
      if (index < n) { // reserve -> player inventory
        // Reserve slots are 0..n-1 and the 36 player slots follow, so n..n+36 covers the whole
        // inventory; true fills from the hotbar end first.
        if (!m_38903_(stack, n, n + 36, true)) return ItemStack.f_41583_;
      } else { // player inventory -> its matching reserve
        int target = -1;
        // The last reserve slot accepting the stack wins; FlareSlot accepts only its own kind, so
        // at most one slot matches and target stays -1 for anything that isn't a flare.
        for (int i = 0; i < n; i++) if (this.f_38839_.get(i).m_5857_(stack)) target = i;
        if (target < 0 || !m_38903_(stack, target, target + 1, false)) return ItemStack.f_41583_;
      }
      if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
      else slot.m_6654_();
      return copy;
    }

    @Override public void m_6877_(Player p) {
      super.m_6877_(p);
      // Saving after super closes the window banks whatever the reserve slots hold at that moment.
      save(); // closing the window banks the flares
    }
  }

  /** A radio reserve slot: only its own call's flares fit, and it holds 16. */
  static final class FlareSlot extends Slot {
    FlareSlot(SimpleContainer c, int i, int x, int y) {
      super(c, i, x, y);
    }

    @Override public boolean m_5857_(ItemStack s) {
      return s.m_41720_() instanceof SupportFlares.FlareItem f && f.kind == KINDS[m_150661_()];
    }

    @Override public int m_6641_() {
      return 16;
    }
  }

  /** The hotbar slot the radio rides in: no pickup and no placing into it. */
  private static final class LockedSlot extends Slot {
    LockedSlot(Inventory inv, int i, int x, int y) {
      super(inv, i, x, y);
    }

    @Override public boolean m_8010_(Player p) {
      return false;
    }

    @Override public boolean m_5857_(ItemStack s) {
      return false;
    }
  }
}
