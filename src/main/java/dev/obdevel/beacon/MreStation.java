/*
 * The MRE press: a block that opens a nine-slot menu over its block entity's container, and the
 * server-side logic that turns the food slots into one packed box. Food slots 0–5 accept a stack
 * only when food, taken and nutritionExcept all agree, and check walks the same slots to build
 * MreRules.Food values and report the first unmet condition. The make button re-runs check,
 * gathers the foods' leftover containers, consumes one of each food, one fuel and one paper, and
 * adds one box to the output. Take-back empties every slot to the player, and shift-click routes
 * stacks by item type into the matching slot range.
 */
package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BowlFoodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SuspiciousStewItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The press itself: block, block entity, menu, and the make action.
 *
 * <p>Nine slots — six food, marines' fuel, paper, output. The button answers
 * one question out loud when it cannot start: which of the recipe's
 * conditions is unmet.
 */
final class MreStation {
  private MreStation() {}

  /**
   * FUEL doubles as the food-slot count: food, nutritionExcept, taken and check loop below FUEL,
   * while make and containers loop below MreRules.FOOD_SLOTS, so the two must stay equal at 6.
   */
  static final int FUEL = 6;
  static final int PAPER = 7;
  static final int OUTPUT = 8;
  static final int SLOTS = 9;

  // ---- food that may go in the box --------------------------------------

  /**
   * The food's eating properties, or {@code null} when it may not go in the
   * box: empty, an MRE itself, not food, or with an invalid nutrition or
   * modifier.
   */
  static MreRules.Food food(ItemStack stack, LivingEntity eater) {
    // Excluding the box itself keeps a packed MRE from being packed again.
    if (stack.m_41619_() || stack.m_150930_(ObdeVel.MRE.get()) || !stack.m_41614_()) {
      return null;
    }
    FoodProperties props = stack.getFoodProperties(eater);
    if (props == null) {
      return null;
    }
    // valid rejects negative nutrition and a negative or non-finite modifier, so such a food reads
    // as not food everywhere this method is used.
    MreRules.Food food = new MreRules.Food(props.m_38744_(), props.m_38745_());
    return food.valid() ? food : null;
  }

  /** What the food leaves behind: its crafting remainder, or a bowl. Everything else is gone. */
  static ItemStack containerOf(ItemStack food) {
    // A crafting remainder wins over the bowl rule; bowl foods and suspicious stew without one
    // give back a bowl, and anything else leaves nothing.
    if (food.hasCraftingRemainingItem()) {
      return food.getCraftingRemainingItem().m_41777_();
    }
    if (food.m_41720_() instanceof BowlFoodItem || food.m_41720_() instanceof SuspiciousStewItem) {
      return new ItemStack(Items.f_42399_);
    }
    return ItemStack.f_41583_;
  }

  /** Nutrition of the six food slots, skipping one slot (the player's move). */
  static int nutritionExcept(Container items, int slot, LivingEntity eater) {
    int total = 0;
    for (int i = 0; i < FUEL; i++) {
      // Skipping the target slot leaves out the stack being replaced. Example: slots hold 6, 4 and
      // 8 nutrition; putting a 4 into the slot with the 8 sums 10 and fits(10, 4) gives 14 ≤ 20,
      // but putting it into an empty slot sums 18 and 22 is refused.
      if (i == slot) {
        continue;
      }
      MreRules.Food food = food(items.m_8020_(i), eater);
      if (food != null) {
        total += food.nutrition();
      }
    }
    return total;
  }

  /** Is this kind already one of the dishes packed elsewhere? One of everything. */
  static boolean taken(Container items, int slot, ItemStack stack) {
    for (int i = 0; i < FUEL; i++) {
      // The target slot is skipped so an existing stack can be topped up without clashing with
      // itself.
      if (i != slot && ItemStack.m_41656_(items.m_8020_(i), stack)) {
        return true;
      }
    }
    return false;
  }

  /** May this stack stand in this food slot right now? */
  static boolean accepts(Container items, int slot, ItemStack stack, LivingEntity eater) {
    MreRules.Food food = food(stack, eater);
    return food != null
        && !taken(items, slot, stack)
        && MreRules.fits(nutritionExcept(items, slot, eater), food.nutrition());
  }

  // ---- the recipe condition ---------------------------------------------

  /** Why the press will not start, or a {@code null} problem when it will. */
  record Check(String problem, MreRules.Totals totals) {
    boolean ready() {
      return problem == null;
    }
  }

  /**
   * Conditions are tested in a fixed order and the first failure is the one reported; its problem
   * string is appended to a translation key by make, so renaming one needs a matching language
   * entry.
   */
  static Check check(Container items, LivingEntity eater) {
    List<MreRules.Food> foods = new ArrayList<>();
    List<Item> kinds = new ArrayList<>();
    for (int i = 0; i < FUEL; i++) {
      ItemStack stack = items.m_8020_(i);
      if (stack.m_41619_()) {
        continue;
      }
      MreRules.Food food = food(stack, eater);
      if (food == null) {
        // One unusable food fails the whole recipe rather than being skipped, so the box never
        // silently ignores a slot.
        return new Check("not_food", null);
      }
      foods.add(food);
      // Kinds are compared by item alone, so two stacks of the same item with different tags still
      // count as the same food.
      kinds.add(stack.m_41720_());
    }
    if (foods.isEmpty()) {
      return new Check("no_food", null);
    }
    if (!MreRules.allDifferent(kinds)) {
      return new Check("same_food", null);
    }
    // Example: nutrition 4 with modifier 0.5 restores 4 saturation and nutrition 6 with modifier
    // 0.6 restores 7.2, giving totals of 10 nutrition and 11.2 saturation; any sum above 20
    // saturation is cut to 20.
    MreRules.Totals totals = MreRules.sum(foods);
    if (totals.nutrition() > MreRules.MAX_NUTRITION) {
      return new Check("over", totals);
    }
    // Reached when every food present has 0 nutrition; with the check above it keeps nutrition
    // within 1..20, matching what Totals.valid demands of a packed box.
    if (totals.nutrition() < 1) {
      return new Check("no_nutrition", totals);
    }
    if (!items.m_8020_(FUEL).m_150930_(ObdeVel.MARINES_FUEL.get())) {
      return new Check("no_fuel", totals);
    }
    if (!items.m_8020_(PAPER).m_150930_(Items.f_42516_)) {
      return new Check("no_paper", totals);
    }
    ItemStack output = items.m_8020_(OUTPUT);
    // The output is compared with a freshly made box of these totals, so a box from a different
    // recipe blocks the press instead of being merged.
    if (!output.m_41619_() && !ItemStack.m_150942_(output, Mre.create(totals))) {
      return new Check("output_other", totals);
    }
    // Full means the smaller of 64 and the stack's own size limit.
    if (!output.m_41619_() && output.m_41613_() >= Math.min(MreRules.STACK, output.m_41741_())) {
      return new Check("output_full", totals);
    }
    return new Check(null, totals);
  }

  // ---- block -------------------------------------------------------------

  static final class StationBlock extends KitchenBlock {
    StationBlock() {
      super(false);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
      return new StationEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      // Off-hand clicks are swallowed so the screen opens only once per click.
      if (hand != InteractionHand.MAIN_HAND) {
        return InteractionResult.CONSUME;
      }
      if (player instanceof ServerPlayer serverPlayer) {
        if (BaseZone.disabled(level, pos, serverPlayer)) {
          return InteractionResult.CONSUME;
        }
        if (level.m_7702_(pos) instanceof StationEntity station) {
          // The block position written here is what client reads back to build its menu, so the
          // two must stay in step.
          NetworkHooks.openScreen(serverPlayer, station, buf -> buf.m_130064_(pos));
        }
      }
      return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(
        BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
      // Contents drop only when the block is replaced by a different block, not when only its
      // state changes.
      if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof StationEntity s) {
        Containers.m_19002_(level, pos, s.items);
      }
      super.m_6810_(state, level, pos, newState, moved);
    }
  }

  // ---- block entity ------------------------------------------------------

  static final class StationEntity extends BlockEntity implements MenuProvider {
    /**
     * Each change notification from the container is relayed to the block entity, so edits made
     * through the menu reach it.
     */
    final SimpleContainer items =
        new SimpleContainer(SLOTS) {
          @Override
          public void m_6596_() {
            super.m_6596_();
            StationEntity.this.m_6596_();
          }
        };

    StationEntity(BlockPos pos, BlockState state) {
      super(ObdeVel.MRE_STATION_ENTITY.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      ListTag list = new ListTag();
      // Empty slots are left out; each stored stack carries its slot index as a byte.
      for (int i = 0; i < SLOTS; i++) {
        ItemStack stack = items.m_8020_(i);
        if (!stack.m_41619_()) {
          CompoundTag entry = stack.m_41739_(new CompoundTag());
          entry.m_128344_("Slot", (byte) i);
          list.add(entry);
        }
      }
      tag.m_128365_("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      // Clearing first makes slots missing from the saved list end up empty, and indices outside
      // 0..8 are ignored.
      items.m_6211_();
      for (Tag entry : tag.m_128437_("Items", 10)) {
        CompoundTag saved = (CompoundTag) entry;
        int slot = saved.m_128445_("Slot");
        if (slot >= 0 && slot < SLOTS) {
          items.m_6836_(slot, ItemStack.m_41712_(saved));
        }
      }
    }

    @Override
    public Component m_5446_() {
      return Component.m_237115_("block.eternal_defense.mre_maker");
    }

    @Override
    public AABB getRenderBoundingBox() {
      // The render box is the block grown by 2 in every direction.
      return new AABB(f_58858_).m_82400_(2.0);
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
      return new StationMenu(id, inv, items, f_58858_, this);
    }
  }

  // ---- menu --------------------------------------------------------------

  /** 176-wide generic layout: player inventory from y=158, hotbar at y=216. */
  static final class StationMenu extends AbstractContainerMenu {
    static final int WIDTH = 176;
    static final int HEIGHT = 238;
    static final int FOOD_X = 17;
    static final int FOOD_Y = 43;
    static final int FUEL_X = 81;
    static final int FUEL_Y = 43;
    static final int PAPER_Y = 61;
    static final int OUT_X = 139;
    static final int OUT_Y = 52;
    static final int INV_Y = 158;
    /**
     * Button ids sent to m_6366_ and dispatched there.
     */
    static final int MAKE = 0;
    static final int TAKE_BACK = 1;

    final Container items;
    final BlockPos pos;
    final StationEntity owner;
    final Player player;

    /**
     * On the server {@code items} is the block entity's own container and
     * {@code owner} the block entity; on the client {@code owner} is null.
     */
    StationMenu(int id, Inventory inv, Container items, BlockPos pos, StationEntity owner) {
      super(ObdeVel.MRE_STATION_MENU.get(), id);
      this.items = items;
      this.pos = pos;
      this.owner = owner;
      this.player = inv.f_35978_;

      // Food slots form a 3×2 grid at 18-pixel pitch: slot i sits at x = 17 + (i % 3) × 18, y = 43
      // + (i / 3) × 18, so slot 4 lands at (35, 61).
      for (int i = 0; i < MreRules.FOOD_SLOTS; i++) {
        m_38897_(
            new Slot(items, i, FOOD_X + (i % 3) * 18, FOOD_Y + (i / 3) * 18) {
              @Override
              public boolean m_5857_(ItemStack stack) {
                // The menu's own player is the eater used to read food properties.
                return accepts(items, m_150661_(), stack, StationMenu.this.player);
              }
            });
      }
      // Fuel and paper slots take only their own item; the output takes nothing.
      m_38897_(
          new Slot(items, FUEL, FUEL_X, FUEL_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
              return stack.m_150930_(ObdeVel.MARINES_FUEL.get());
            }
          });
      m_38897_(
          new Slot(items, PAPER, FUEL_X, PAPER_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
              return stack.m_150930_(Items.f_42516_);
            }
          });
      m_38897_(
          new Slot(items, OUTPUT, OUT_X, OUT_Y) {
            @Override
            public boolean m_5857_(ItemStack stack) {
              return false;
            }
          });

      // Menu indices 9–35 are the main inventory and 36–44 the hotbar, drawn 58 pixels below
      // INV_Y; m_7648_ relies on station slots coming first as 0–8.
      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 9; col++) {
          m_38897_(
              new Slot(inv, 9 + row * 9 + col, 8 + col * 18, INV_Y + row * 18));
        }
      }
      for (int col = 0; col < 9; col++) {
        m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
      }
    }

    /** Client side: a blank container, the position read from the buffer. */
    static StationMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
      return new StationMenu(id, inv, new SimpleContainer(SLOTS), buf.m_130135_(), null);
    }

    @Override
    public boolean m_6875_(Player player) {
      // Requires owner, so only the server menu with the block entity still at pos passes;
      // BaseZone.problem must also report nothing, and the player's distance value must be at most
      // 64.
      return !player.m_5833_()
          && owner != null
          && player.m_9236_().m_46805_(pos)
          && player.m_9236_().m_7702_(pos) == owner
          && BaseZone.problem(player.m_9236_(), pos) == null
          && player.m_20238_(pos.m_252807_()) <= 64;
    }

    Check check() {
      return MreStation.check(items, player);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
      // Only the server player who opened the menu, while it is still valid, may press a button.
      if (!(player instanceof ServerPlayer sp) || player != this.player || !m_6875_(player)) {
        return false;
      }
      boolean changed =
          switch (id) {
            case MAKE -> make(sp);
            case TAKE_BACK -> takeBack(sp);
            default -> false;
          };
      // Called after either action, whether or not anything changed.
      m_38946_();
      return changed;
    }

    /** Consume the foods (returning their containers), fuel and paper, and make the box. */
    boolean make(ServerPlayer sp) {
      // The condition is re-checked on the server at the moment of the press rather than relying
      // on the client.
      Check check = check();
      if (!check.ready()) {
        say(
            sp,
            Component.m_237110_(
                    "gui.eternal_defense.mre.problem." + check.problem(),
                    MreRules.MAX_NUTRITION)
                .m_130940_(ChatFormatting.RED));
        sound(sp, SoundEvents.f_12507_, 0.6f, 1.3f);
        return false;
      }

      // Containers are gathered before consuming, because removing the last item empties the slot
      // and leaves nothing to read the remainder from.
      List<ItemStack> containers = new ArrayList<>();
      for (int i = 0; i < MreRules.FOOD_SLOTS; i++) {
        ItemStack stack = items.m_8020_(i);
        if (stack.m_41619_()) {
          continue;
        }
        ItemStack container = containerOf(stack);
        if (!container.m_41619_()) {
          containers.add(container);
        }
      }
      for (int i = 0; i < MreRules.FOOD_SLOTS; i++) {
        if (!items.m_8020_(i).m_41619_()) {
          // One item comes from each non-empty food slot, whatever the stack size.
          items.m_7407_(i, 1);
        }
      }
      items.m_7407_(FUEL, 1);
      items.m_7407_(PAPER, 1);

      ItemStack output = items.m_8020_(OUTPUT);
      // Check already proved a non-empty output equals a box of these totals with room, so growing
      // it by one keeps the stack uniform.
      if (output.m_41619_()) {
        items.m_6836_(OUTPUT, Mre.create(check.totals()));
      } else {
        output.m_41769_(1);
        // Growing the stack in place does not go through the container's slot setter, so the
        // change is reported explicitly.
        items.m_6596_();
      }
      for (ItemStack container : containers) {
        ObdeVel.give(sp, container);
      }

      MutableComponent made =
          Component.m_237110_(
              "gui.eternal_defense.mre.made",
              check.totals().nutrition(),
              MreRules.number(check.totals().saturation()));
      // The returned-container count is appended only when something came back.
      if (!containers.isEmpty()) {
        made = made.m_7220_(
            Component.m_237110_("gui.eternal_defense.mre.made_back", containers.size()));
      }
      say(sp, made.m_130940_(ChatFormatting.GREEN));
      sound(sp, SoundEvents.f_184215_, 1f, 0.9f);
      sound(sp, SoundEvents.f_11937_, 0.25f, 1.8f);
      return true;
    }

    /** Everything out of all nine slots, to the player. */
    boolean takeBack(ServerPlayer sp) {
      int taken = 0;
      for (int i = 0; i < SLOTS; i++) {
        // Every slot is emptied, output included, and the item count is summed for the message.
        ItemStack stack = items.m_8016_(i);
        if (!stack.m_41619_()) {
          taken += stack.m_41613_();
          ObdeVel.give(sp, stack);
        }
      }
      items.m_6596_();
      // Zero items means every slot was already empty; the player is told and false is returned.
      if (taken == 0) {
        say(sp, Component.m_237115_("gui.eternal_defense.mre.nothing_back").m_130940_(ChatFormatting.YELLOW));
        return false;
      }
      say(sp, Component.m_237110_("gui.eternal_defense.mre.taken_back", taken));
      sound(sp, SoundEvents.f_184216_, 1f, 1f);
      return true;
    }

    private void say(ServerPlayer sp, Component line) {
      sp.m_5661_(line, true); // the action bar
    }

    private void sound(ServerPlayer sp, SoundEvent s, float vol, float pitch) {
      if (sp.m_9236_() instanceof ServerLevel level) {
        level.m_5594_(null, pos, s, SoundSource.BLOCKS, vol, pitch);
      }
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
      ItemStack original = stack.m_41777_();
      // Station slots 0–8 move to the player inventory, filled from the end; player stacks are
      // routed by type: fuel to slot 6, paper to slot 7, food to slots 0–5, and anything else
      // stays put.
      if (index < SLOTS) {
        if (!m_38903_(stack, SLOTS, f_38839_.size(), true)) {
          return ItemStack.f_41583_;
        }
      } else if (stack.m_150930_(ObdeVel.MARINES_FUEL.get())) {
        if (!m_38903_(stack, FUEL, PAPER, false)) {
          return ItemStack.f_41583_;
        }
      } else if (stack.m_150930_(Items.f_42516_)) {
        if (!m_38903_(stack, PAPER, OUTPUT, false)) {
          return ItemStack.f_41583_;
        }
      } else if (food(stack, player) != null) {
        if (!m_38903_(stack, 0, MreRules.FOOD_SLOTS, false)) {
          return ItemStack.f_41583_;
        }
      } else {
        return ItemStack.f_41583_;
      }
      // The slot is set empty or flagged changed depending on whether anything remained, and the
      // untouched copy is returned.
      if (stack.m_41619_()) {
        slot.m_5852_(ItemStack.f_41583_);
      } else {
        slot.m_6654_();
      }
      slot.m_142406_(player, stack);
      return original;
    }

    /** The containers the foods now in the food slots would leave behind. */
    List<ItemStack> containers() {
      // Uses the same gathering rule as make, so the list matches what make would return to the
      // player.
      List<ItemStack> out = new ArrayList<>();
      for (int i = 0; i < MreRules.FOOD_SLOTS; i++) {
        ItemStack stack = items.m_8020_(i);
        if (stack.m_41619_()) {
          continue;
        }
        ItemStack container = containerOf(stack);
        if (!container.m_41619_()) {
          out.add(container);
        }
      }
      return out;
    }
  }

}
