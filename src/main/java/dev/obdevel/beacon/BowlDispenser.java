package dev.obdevel.beacon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Bowl dispenser: a right click takes one bowl out of the internal stock. A sneaking right click
 * with both hands empty opens the stock window, which is how it gets restocked; only bowls fit in.
 */
final class BowlDispenser {
  /** True when neither hand holds anything. */
  static boolean emptyHands(Player p) {
    return p.m_21205_().m_41619_() && p.m_21206_().m_41619_();
  }

  /** The machine itself: dispenses a bowl per right click, stock window opens while sneaking. */
  static final class DispenserBlock extends KitchenBlock {
    DispenserBlock() {
      super(false);
    }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
      return new DispenserEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
      // The off-hand call is swallowed, so one click never dispenses twice.
      if (hand != InteractionHand.MAIN_HAND) return InteractionResult.CONSUME;
      if (player instanceof ServerPlayer p) {
        // A disabled base zone blocks both dispensing and opening the stock window.
        if (BaseZone.disabled(level, pos, p)) return InteractionResult.CONSUME;
        if (level.m_7702_(pos) instanceof DispenserEntity dispenser) {
          if (p.m_6144_()) {
            if (emptyHands(p)) NetworkHooks.openScreen(p, dispenser, buf -> buf.m_130064_(pos));
            else p.m_5661_(Component.m_237115_("gui.eternal_defense.dispenser.empty_hands"), true);
          } else dispenser.take(p, state, (ServerLevel) level, pos);
        }
      }
      // Only the server acts; the client gets SUCCESS for the hand swing and the server CONSUME,
      // so the click never passes on to the off hand or item.
      return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(
        BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
      // The stock spills when the machine goes.
      if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof DispenserEntity dispenser)
        Containers.m_19002_(level, pos, dispenser.stock);
      super.m_6810_(state, level, pos, next, moving);
    }
  }

  /** The dispenser block entity, the stock menu edits this same SimpleContainer directly. */
  static final class DispenserEntity extends BlockEntity implements MenuProvider {
    final SimpleContainer stock =
        new SimpleContainer(1) {
          public boolean m_7013_(int slot, ItemStack stack) {
            return stack.m_150930_(Items.f_42399_);
          }

          // The menu slot filter can be bypassed by other writers, so the container itself drops
          // any non-bowl stack on set.
          @Override
          public void m_6836_(int slot, ItemStack stack) {
            // Only nothing or a bowl stack can land in this slot.
            if (stack.m_41619_() || stack.m_150930_(Items.f_42399_)) super.m_6836_(slot, stack);
          }

          @Override
          public void m_6596_() {
            super.m_6596_();
            // Forward container changes to the block entity so the stock gets saved with the
            // chunk.
            DispenserEntity.this.m_6596_();
          }
        };

    DispenserEntity(BlockPos pos, BlockState state) {
      super(ObdeVel.BOWL_DISPENSER_ENTITY.get(), pos, state);
    }

    /** One bowl out, or false when the stock is empty and nothing changed hands. */
    boolean dispense(ServerPlayer player) {
      // An empty slot is not a bowl, so this also covers the out-of-stock case.
      if (!stock.m_8020_(0).m_150930_(Items.f_42399_)) return false;
      ItemStack bowl = stock.m_7407_(0, 1);
      ObdeVel.give(player, bowl);
      m_6596_();
      return true;
    }

    /**
     * What a plain right click does: one bowl out with a count, or the empty warning when the
     * stock is out.
     */
    void take(ServerPlayer player, BlockState state, ServerLevel level, BlockPos pos) {
      if (!stock.m_8020_(0).m_150930_(Items.f_42399_)) {
        player.m_5661_(
            Component.m_237115_("gui.eternal_defense.bowls.empty").m_130940_(ChatFormatting.RED), true);
        level.m_5594_(
            null, pos, SoundEvents.f_11797_, SoundSource.BLOCKS, 0.8F, 1.0F);
        return;
      }
      ItemStack bowl = stock.m_7407_(0, 1);
      // add() shrinks the stack by what fitted; a leftover is dropped at the player and reported
      // below.
      boolean fitted = player.m_150109_().m_36054_(bowl);
      if (!fitted && !bowl.m_41619_()) player.m_36176_(bowl, false);
      m_6596_();
      // Counted after the removal, so taking the last bowl reads 0 and picks the "taken_last"
      // line.
      int left = stock.m_8020_(0).m_41613_();
      MutableComponent line =
          Component.m_237110_(
              left == 0
                  ? "gui.eternal_defense.bowls.taken_last"
                  : left <= 8 ? "gui.eternal_defense.bowls.taken_low" : "gui.eternal_defense.bowls.taken",
              left);
      // Gold marks eight or fewer bowls left, including zero.
      if (left <= 8) line = line.m_130940_(ChatFormatting.GOLD);
      if (!fitted) line = line.m_7220_(Component.m_237115_("gui.eternal_defense.bowls.dropped"));
      player.m_5661_(line, true);
      // One sound at the machine, one at the player.
      level.m_5594_(null, pos, SoundEvents.f_11796_, SoundSource.BLOCKS, 0.6F, 1.3F);
      // Pitch varies between 1.0 and 1.3 so repeated takes don't sound identical.
      level.m_5594_(
          null,
          player.m_20183_(),
          SoundEvents.f_12019_,
          SoundSource.PLAYERS,
          0.5F,
          1.0F + level.f_46441_.m_188501_() * 0.3F);
      // Bowl item particles out of the front face.
      Direction front = state.m_61143_(DefenseStructures.FACING);
      // Spawned 0.55 blocks out from the centre along the facing, just past the front face, at 0.7
      // height; six particles with a small spread.
      level.m_8767_(
          new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42399_)),
          pos.m_123341_() + 0.5 + front.m_122429_() * 0.55,
          pos.m_123342_() + 0.7,
          pos.m_123343_() + 0.5 + front.m_122431_() * 0.55,
          6,
          0.12,
          0.1,
          0.12,
          0.04);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      // Saved even when empty; an empty stack loads back as air and fails the bowl check on load.
      tag.m_128365_("Bowls", stock.m_8020_(0).m_41739_(new CompoundTag()));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      // Cleared first so a tag without bowls leaves no stale stock behind.
      stock.m_6211_();
      ItemStack stack = ItemStack.m_41712_(tag.m_128469_("Bowls"));
      // Only bowls are restored, and the count is capped at 64 to match the slot limit.
      if (stack.m_150930_(Items.f_42399_))
        stock.m_6836_(0, stack.m_255036_(Math.min(64, stack.m_41613_())));
    }

    public Component m_5446_() {
      return Component.m_237115_("block.eternal_defense.bowl_dispenser");
    }

    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
      // The server menu shares the live stock container, so slot edits change the machine
      // directly.
      return new DispenserMenu(id, inv, stock, f_58858_, this);
    }
  }

  /** The stock window, one big slot for bowls and the normal player inventory under it. */
  static final class DispenserMenu extends AbstractContainerMenu {
    // Slot positions in the stock window.
    static final int STOCK_X = 15;
    static final int STOCK_Y = 47;
    static final int INV_Y = 125;

    final Container stock;
    final BlockPos pos;
    final DispenserEntity owner;

    DispenserMenu(int id, Inventory inv, Container stock, BlockPos pos, DispenserEntity owner) {
      super(ObdeVel.BOWL_DISPENSER_MENU.get(), id);
      this.stock = stock;
      this.pos = pos;
      this.owner = owner;
      m_38897_(
          new Slot(stock, 0, STOCK_X, STOCK_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
              return stack.m_150930_(Items.f_42399_);
            }

            // One slot holds up to 64 bowls, matching the cap applied on load.
            public int m_6641_() {
              return 64;
            }
          });
      // Player main inventory is indices 9 to 35 in three rows of 18 pixels; the hotbar, indices 0
      // to 8, sits 58 pixels under the top row.
      for (int row = 0; row < 3; row++)
        for (int col = 0; col < 9; col++)
          m_38897_(new Slot(inv, 9 + row * 9 + col, 8 + col * 18, INV_Y + row * 18));
      for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
    }

    /** The client mirror, nothing to check, the server menu does that for real. */
    static DispenserMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
      // The client gets a throwaway container and a null owner; stillValid fails on null owner, so
      // only the server copy is checked.
      return new DispenserMenu(id, inv, new SimpleContainer(1), buf.m_130135_(), null);
    }

    @Override
    public boolean m_6875_(Player p) {
      // The window closes for spectators, an unloaded or replaced block entity, a zone problem, or
      // a distance over 8 blocks (64 squared).
      return !p.m_5833_()
          && p.m_9236_().m_46805_(pos)
          && owner != null
          && p.m_9236_().m_7702_(pos) == owner
          && BaseZone.problem(p.m_9236_(), pos) == null
          && p.m_20238_(pos.m_252807_()) <= 64.0;
    }

    public ItemStack m_7648_(Player p, int index) {
      // Out-of-range indices return empty instead of throwing.
      if (index < 0 || index >= this.f_38839_.size()) return ItemStack.f_41583_;
      Slot slot = this.f_38839_.get(index);
      if (!slot.m_6657_()) return ItemStack.f_41583_;
      ItemStack stack = slot.m_7993_();
      ItemStack copy = stack.m_41777_();
      // Stock goes into the player inventory, a bowl coming back goes into the stock.
      if (index == 0) {
        // Slot 0 is the stock; it moves into player slots 1 to the end, filling from the hotbar
        // end first.
        if (!this.m_38903_(stack, 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
      } else if (stack.m_150930_(Items.f_42399_)) {
        if (!this.m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
      } else return ItemStack.f_41583_;
      if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
      else slot.m_6654_();
      slot.m_142406_(p, stack);
      return copy;
    }
  }
}
