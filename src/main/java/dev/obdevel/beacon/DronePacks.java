package dev.obdevel.beacon;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * Both drone backpacks: deployer pack (gun + ammo + core) and backpack bot (heal + harm potions +
 * core). A pack is worn as a chestplate itself, or fitted onto a set chestplate, whose tag then
 * carries the pack stack. The render-side reads live in {@link DroneClient}.
 */
@Mod.EventBusSubscriber(modid = "eternal_defense")
public final class DronePacks {
  static final String GUN = "Gun";
  static final String DRONE = "DroneId";
  static final String OUT = "Out";
  static final String AMMO = "Ammo";
  static final String CORE = "Core";
  static final String HEAL = "Heal";
  static final String HARM = "Harm";
  static final String FITTED = "DronePack"; // pack NBT on the host armor: the saved pack stack

  private DronePacks() {}

  public static final class PackItem extends ArmorItem {
    final boolean deployer;

    PackItem(boolean deployer) {
      super(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41487_(1));
      this.deployer = deployer;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
        String type) {
      return "eternal_defense:textures/models/armor/" + (deployer ? "drone_pack" : "backpack_bot")
          + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
      consumer.accept(new IClientItemExtensions() {
        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
            EquipmentSlot slot, HumanoidModel<?> original) {
          return DroneClient.packModel(deployer, entity, stack, original);
        }
      });
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player p, InteractionHand hand) {
      ItemStack stack = p.m_21120_(hand);
      if (p.m_6144_()) {
        if (p instanceof ServerPlayer sp) DronePacks.open(sp, hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
      }
      return super.m_7203_(level, p, hand); // plain use equips into the chest
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
      tip.add(Component.m_237115_(deployer ? "tooltip.eternal_defense.drone_pack"
          : "tooltip.eternal_defense.backpack_bot").m_130940_(ChatFormatting.GRAY));
      DronePacks.contents(stack.m_41783_(), deployer, tip);
      tip.add(Component.m_237110_("tooltip.eternal_defense.drone_pack.open",
          Component.m_237117_("key.eternal_defense.open_pack")).m_130940_(ChatFormatting.DARK_GRAY));
      tip.add(Component.m_237115_("tooltip.eternal_defense.drone_pack.fit")
          .m_130940_(ChatFormatting.DARK_GRAY));
    }
  }

  // ---- data model ------------------------------------------------------

  static void contents(CompoundTag data, boolean deployer, List<Component> tip) {
    ItemStack core = stack(data, CORE);
    if (deployer) {
      ItemStack gun = gun(data);
      int rounds = 0;
      // Counts items across the three ammo slots; an ammo box counts as one item.
      for (ItemStack s : ammo(data)) rounds += s.m_41613_();
      tip.add(gun.m_41619_()
          ? Component.m_237115_("tooltip.eternal_defense.drone_pack.empty")
              .m_130940_(ChatFormatting.GOLD)
          : Component.m_237110_("tooltip.eternal_defense.drone_pack.gun", gun.m_41786_())
              .m_130940_(ChatFormatting.DARK_AQUA));
      tip.add(Component.m_237110_("tooltip.eternal_defense.drone_pack.ammo", rounds)
          .m_130940_(rounds > 0 ? ChatFormatting.DARK_AQUA : ChatFormatting.GOLD));
      tip.add(core.m_41619_()
          ? Component.m_237115_("tooltip.eternal_defense.drone_pack.no_core")
              .m_130940_(ChatFormatting.GOLD)
          : Component.m_237110_("tooltip.eternal_defense.drone_pack.core",
              (int) Math.floor(DroneCores.charge(core)), DroneRules.ATTACK_CORE)
              .m_130940_(ChatFormatting.DARK_AQUA));
    } else {
      ItemStack heal = stack(data, HEAL);
      ItemStack harm = stack(data, HARM);
      tip.add(heal.m_41619_()
          ? Component.m_237115_("tooltip.eternal_defense.backpack_bot.no_heal")
              .m_130940_(ChatFormatting.GOLD)
          : Component.m_237110_("tooltip.eternal_defense.backpack_bot.heal",
              heal.m_41786_()).m_130940_(ChatFormatting.DARK_AQUA));
      tip.add(harm.m_41619_()
          ? Component.m_237115_("tooltip.eternal_defense.backpack_bot.no_harm")
              .m_130940_(ChatFormatting.GOLD)
          : Component.m_237110_("tooltip.eternal_defense.backpack_bot.harm",
              harm.m_41786_()).m_130940_(ChatFormatting.DARK_AQUA));
      tip.add(core.m_41619_()
          ? Component.m_237115_("tooltip.eternal_defense.backpack_bot.no_core")
              .m_130940_(ChatFormatting.GOLD)
          : Component.m_237110_("tooltip.eternal_defense.backpack_bot.core",
              DroneRules.throwsLeft(DroneCores.charge(core), false))
              .m_130940_(ChatFormatting.DARK_AQUA));
    }
  }

  /** Only a set chestplate can carry a fitted pack. */
  static boolean fits(ItemStack s) {
    return s.m_41720_() instanceof ArmorSetItem a && a.m_266204_() == ArmorItem.Type.CHESTPLATE;
  }

  /** Which pack a chest stack is: the {@link PackItem} itself or the fitted one, else {@code null}. */
  static PackItem type(ItemStack chest) {
    if (chest.m_41720_() instanceof PackItem p) return p;
    if (!fits(chest)) return null;
    CompoundTag t = chest.m_41783_();
    // Tag type 10 is a compound. A fitted id that is no longer a PackItem counts as no pack.
    return t != null && t.m_128425_(FITTED, 10)
        && BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(
            t.m_128469_(FITTED).m_128461_("id"))) instanceof PackItem p ? p : null;
  }

  /** The pack's data compound — the pack item's own tag, or the fitted pack's tag on the armor. */
  static CompoundTag data(ItemStack chest, boolean create) {
    if (type(chest) == null) return null;
    if (chest.m_41720_() instanceof PackItem) {
      return create ? chest.m_41784_() : chest.m_41783_();
    }
    // type() has already confirmed the armor tag holds a FITTED compound, so this tag is not null
    // here.
    CompoundTag pack = chest.m_41783_().m_128469_(FITTED);
    // The fitted pack's own tag sits under "tag" inside its saved stack. It is created only on
    // request, so read-only callers never add an empty tag.
    if (!pack.m_128425_("tag", 10)) {
      if (!create) return null;
      pack.m_128365_("tag", new CompoundTag());
    }
    return pack.m_128469_("tag");
  }

  /** The pack item stack fitted to an armor (EMPTY if unfitted). */
  static ItemStack fitted(ItemStack chest) {
    CompoundTag t = chest.m_41783_();
    return t != null && t.m_128425_(FITTED, 10)
        ? ItemStack.m_41712_(t.m_128469_(FITTED))
        : ItemStack.f_41583_;
  }

  /** Fit {@code pack} (one item) to {@code chest}, severing its deployment link. */
  static void fit(ItemStack chest, ItemStack pack) {
    // Exactly one item is fitted, and the link is cleared on the copy so the caller's stack is
    // left unchanged.
    ItemStack copy = pack.m_255036_(1);
    // A stack with no tag yields null here; unlink accepts null.
    unlink(copy.m_41783_());
    chest.m_41784_().m_128365_(FITTED, copy.m_41739_(new CompoundTag()));
  }

  /** Remove the fitted pack from the armor and return it, with its deployment link dropped. */
  static ItemStack unfit(ItemStack chest) {
    ItemStack pack = fitted(chest);
    // The fitted pack is read out before the key is removed, so the returned stack still has its
    // data.
    if (chest.m_41783_() != null) chest.m_41783_().m_128473_(FITTED);
    unlink(pack.m_41783_());
    return pack;
  }

  /** Live deployment state is not stored state. */
  static void unlink(CompoundTag data) {
    if (data != null) {
      data.m_128473_(DRONE);
      data.m_128473_(OUT);
    }
  }

  static boolean worn(Player p, boolean deployer) {
    PackItem t = type(p.m_6844_(EquipmentSlot.CHEST));
    return t != null && t.deployer == deployer;
  }

  static CompoundTag wornData(Player p) {
    return data(p.m_6844_(EquipmentSlot.CHEST), true);
  }

  static ItemStack stack(CompoundTag data, String key) {
    return data != null && data.m_128425_(key, 10)
        ? ItemStack.m_41712_(data.m_128469_(key))
        : ItemStack.f_41583_;
  }

  static void setStack(CompoundTag data, String key, ItemStack s) {
    // An empty stack removes the key instead of storing an empty entry.
    if (s.m_41619_()) data.m_128473_(key);
    else data.m_128365_(key, s.m_41739_(new CompoundTag()));
  }

  static ItemStack gun(CompoundTag data) {
    return stack(data, GUN);
  }

  static void setGun(CompoundTag data, ItemStack gun) {
    setStack(data, GUN, gun);
  }

  static NonNullList<ItemStack> ammo(CompoundTag data) {
    // There are always exactly three slots, padded with EMPTY. Any stored entries beyond three are
    // ignored.
    NonNullList<ItemStack> out = NonNullList.m_122780_(DroneRules.AMMO_SLOTS, ItemStack.f_41583_);
    if (data == null) return out;
    ListTag list = data.m_128437_(AMMO, 10);
    for (int i = 0; i < list.size() && i < out.size(); i++) {
      out.set(i, ItemStack.m_41712_(list.m_128728_(i)));
    }
    return out;
  }

  static void setAmmo(CompoundTag data, List<ItemStack> slots) {
    ListTag list = new ListTag();
    // Empty stacks are written too, so each slot keeps its position in the list.
    for (ItemStack s : slots) list.add(s.m_41739_(new CompoundTag()));
    data.m_128365_(AMMO, list);
  }

  static boolean isGun(ItemStack s) {
    return s.m_41720_() instanceof IGun;
  }

  /** Fits {@code gun}, or any ammo when no gun is installed. */
  static boolean ammoFor(ItemStack gun, ItemStack s) {
    if (s.m_41720_() instanceof IAmmo a) return gun.m_41619_() || a.isAmmoOfGun(gun, s);
    if (s.m_41720_() instanceof IAmmoBox b) return gun.m_41619_() || b.isAmmoBoxOfGun(gun, s);
    return false;
  }

  // ---- open the pack screen ------------------------------------------

  static void open(ServerPlayer p, InteractionHand hand) {
    open(p, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
  }

  /** Open the pack screen for the stack equipped at {@code from}. */
  static void open(ServerPlayer p, EquipmentSlot from) {
    ItemStack stack = p.m_6844_(from);
    PackItem type = type(stack);
    if (type == null) return;
    // Opening a worn deployer pack recalls its drone before the pack's contents can be edited.
    if (from == EquipmentSlot.CHEST && type.deployer) GunDrone.recall(p);
    // The data is read without creating it, so a pack with no tag stays without one.
    unlink(data(stack, false)); // opening drops the deployment link
    // the slot and layout ride the open packet
    NetworkHooks.openScreen(p, new SimpleMenuProvider(
        (id, inv, who) -> new PackMenu(id, inv, from, type.deployer),
        Component.m_237115_(type.deployer ? "item.eternal_defense.drone_pack"
            : "item.eternal_defense.backpack_bot")), b -> {
      // The client's menu is built from these two values in client(), read back in the same order.
      b.m_130068_(from);
      b.writeBoolean(type.deployer);
    });
  }

  /** Client request to open the worn pack. */
  record OpenWorn() {
    static void encode(OpenWorn m, FriendlyByteBuf b) {}

    static OpenWorn decode(FriendlyByteBuf b) {
      return new OpenWorn();
    }

    static void handle(OpenWorn m, java.util.function.Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        ServerPlayer p = c.getSender();
        // Opening is refused while any other container is open, since containerMenu then differs
        // from inventoryMenu.
        if (p != null && p.m_6084_() && !p.m_5833_() && p.f_36096_ == p.f_36095_) {
          open(p, EquipmentSlot.CHEST);
        }
      });
      c.setPacketHandled(true);
    }
  }

  // ---- the screen -------------------------------------------------------

  /** One menu, two layouts: deployer (gun, ammo x3, core) or bot (heal, harm, core). */
  static final class PackMenu extends AbstractContainerMenu {
    static final int W = 176;
    static final int H = 180;
    static final int SLOT_Y = 42; // pack slots
    static final int INV_Y = 98;
    static final int[] D7_X = {17, 53, 71, 89, 143}; // gun, ammo x3, core
    static final int[] A7_X = {35, 89, 143};         // heal, harm, core

    final EquipmentSlot from;
    final Player player;
    final boolean deployer;
    final SimpleContainer pack;
    final int size;     // pack slot count (ids 0..size-1)
    final int locked;   // hotbar slot that holds the open pack, or -1
    private final ItemStack opened;

    PackMenu(int id, Inventory inv, EquipmentSlot from, boolean deployer) {
      super(ObdeVel.DRONE_PACK_MENU.get(), id);
      this.from = from;
      this.player = inv.f_35978_;
      this.deployer = deployer;
      this.size = deployer ? 5 : 3;
      this.pack = new SimpleContainer(size);
      // Only a main-hand pack sits in a hotbar slot; offhand and chest packs lock nothing.
      this.locked = from == EquipmentSlot.MAINHAND ? inv.f_35977_ : -1;
      // The exact stack object is kept so stillValid can tell a swapped-in lookalike pack from the
      // one whose data was loaded; the server compares by identity, the client skips the check.
      this.opened = player.m_6844_(from); // identity-checked: a swapped-out pack locks itself
      load(DronePacks.data(opened, false));
      pack.m_19164_(c -> {
        // Only the server writes back, and only while the menu is still valid, so a pack swapped
        // out mid-edit never receives the slot contents. The data is re-read from the slot each
        // time because the equipped stack may have been replaced by a copy.
        if (!player.m_9236_().f_46443_ && m_6875_(player)) {
          save(DronePacks.data(player.m_6844_(from), true));
          if (player instanceof ServerPlayer sp) GunDrone.forgive(sp);
        }
      });
      int[] xs = deployer ? D7_X : A7_X;
      for (int i = 0; i < size; i++) {
        final int k = i;
        m_38897_(new Slot(pack, i, xs[i], SLOT_Y) {
          @Override
          public boolean m_5857_(ItemStack s) {
            return accepts(k, s);
          }

          @Override
          public int m_6641_() {
            // Stacks placed by moveItemStackTo also respect this limit, so non-ammo slots hold one
            // item.
            return ammoSlot(k) ? 64 : 1; // ammo stacks; everything else is single
          }
        });
      }
      for (int r = 0; r < 3; r++) {
        for (int c = 0; c < 9; c++) {
          m_38897_(new Slot(inv, 9 + r * 9 + c, 8 + c * 18, INV_Y + r * 18));
        }
      }
      for (int c = 0; c < 9; c++) {
        // the held pack's own hotbar slot must not be picked up while the screen is open
        final int i = c;
        m_38897_(new Slot(inv, c, 8 + c * 18, INV_Y + 58) {
          @Override
          public boolean m_8010_(Player p) {
            return i != locked;
          }
        });
      }
    }

    static PackMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
      EquipmentSlot from = buf.m_130066_(EquipmentSlot.class);
      return new PackMenu(id, inv, from, buf.readBoolean());
    }

    boolean ammoSlot(int k) {
      return deployer && k >= 1 && k <= 3;
    }

    int coreSlot() {
      return size - 1;
    }

    boolean accepts(int k, ItemStack s) {
      if (k == coreSlot()) return DroneCores.isCore(s, deployer);
      if (deployer) {
        // Ammo is checked against whatever sits in the gun slot right now; with the gun slot empty
        // any ammo or ammo box is accepted.
        return k == 0 ? DronePacks.isGun(s) : DronePacks.ammoFor(pack.m_8020_(0), s);
      }
      return k == 0 ? DronePacks.heal(s) != DroneRules.Heal.NONE
          : DronePacks.use(s) == DroneRules.Use.HARM;
    }

    private void load(CompoundTag data) {
      if (data == null) return;
      if (deployer) {
        pack.m_6836_(0, DronePacks.gun(data));
        NonNullList<ItemStack> a = DronePacks.ammo(data);
        for (int i = 0; i < a.size(); i++) pack.m_6836_(1 + i, a.get(i));
      } else {
        pack.m_6836_(0, DronePacks.stack(data, HEAL));
        pack.m_6836_(1, DronePacks.stack(data, HARM));
      }
      pack.m_6836_(coreSlot(), DronePacks.stack(data, CORE));
    }

    private void save(CompoundTag data) {
      if (data == null) return;
      if (deployer) {
        DronePacks.setGun(data, pack.m_8020_(0));
        DronePacks.setAmmo(data, List.of(pack.m_8020_(1), pack.m_8020_(2), pack.m_8020_(3)));
      } else {
        DronePacks.setStack(data, HEAL, pack.m_8020_(0));
        DronePacks.setStack(data, HARM, pack.m_8020_(1));
      }
      DronePacks.setStack(data, CORE, pack.m_8020_(coreSlot()));
    }

    /** The opened pack must still be the one equipped — the screen cannot outlive it. */
    @Override
    public boolean m_6875_(Player p) {
      ItemStack held = p.m_6844_(from);
      PackItem t = DronePacks.type(held);
      return t != null && t.deployer == deployer
          && (p.m_9236_().f_46443_ || held == opened);
    }

    /** Blocks number-key swaps into the open pack's hotbar slot (or offhand swaps for an offhand
     *  pack), and any click once the pack is no longer valid. */
    @Override
    public void m_150399_(int slot, int button, ClickType type, Player p) {
      // Button is the hotbar index for number-key swaps, and 40 is the offhand swap key; either
      // could move the open pack out from under the screen.
      if (type == ClickType.SWAP && (button == locked
          || (from == EquipmentSlot.OFFHAND && button == 40))) return; // hotbar or offhand swap
      // Every click revalidates, so nothing can be moved into a pack that is no longer equipped.
      if (!m_6875_(p)) return;
      super.m_150399_(slot, button, type, p);
    }

    @Override
    public ItemStack m_7648_(Player p, int index) {
      if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
      Slot slot = f_38839_.get(index);
      // Shift-clicking the hotbar slot that holds the open pack is refused. Player slots start at
      // size, the 27 main inventory slots come next, then the hotbar, so with size 5 and locked 2
      // the index is 5 + 27 + 2 = 34.
      if (!slot.m_6657_() || (locked >= 0 && index == size + 27 + locked)) return ItemStack.f_41583_;
      ItemStack stack = slot.m_7993_();
      ItemStack copy = stack.m_41777_();
      if (index < size) {
        if (!m_38903_(stack, size, f_38839_.size(), true)) return ItemStack.f_41583_;
      } else {
        boolean moved = false;
        // Pack slots are tried in order and the first accepting slot that takes anything wins.
        // Ammo therefore fills ammo slot 1 before 2 and 3.
        for (int k = 0; k < size && !moved; k++) {
          if (accepts(k, stack)) moved = m_38903_(stack, k, k + 1, false);
        }
        if (!moved) return ItemStack.f_41583_;
      }
      if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
      else slot.m_6654_();
      return copy;
    }
  }

  // ---- the bot's arm: lob the right potion ------------------------

  // Arm state is kept in memory only, per player.
  private static final java.util.Map<java.util.UUID, ArmState> ARMS = new java.util.HashMap<>();

  private static final class ArmState {
    long next;                     // earliest next scan
    long throwAt = -1;             // tick the pending throw is released, or -1
    int target = -1;
    boolean heal;
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent e) {
    if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || !p.m_6084_()
        || p.m_5833_()) {
      return;
    }
    PackItem type = type(p.m_6844_(EquipmentSlot.CHEST));
    if (type == null) return;
    // The worn pack's screen owns the data while open; ticking the drone or arm now would act on,
    // or write to, the same tag the menu is editing.
    if (p.f_36096_ instanceof PackMenu m && m.from == EquipmentSlot.CHEST) return; // worn pack open
    if (type.deployer) GunDrone.watch(p, wornData(p));
    else arm(p, wornData(p));
  }

  static void recall(ServerPlayer p) {
    GunDrone.recall(p);
  }

  /** Classifies a potion for the harm slot; anything not thrown is NONE. */
  static DroneRules.Use use(ItemStack s) {
    // Only splash and lingering potions qualify; a drinkable potion is NONE for the harm slot.
    boolean thrown = s.m_150930_(Items.f_42736_) || s.m_150930_(Items.f_42739_);
    if (!thrown) return DroneRules.Use.NONE;
    int harmful = 0, beneficial = 0;
    boolean heal = false;
    for (MobEffectInstance effect : PotionUtils.m_43547_(s)) {
      if (effect.m_19544_() == MobEffects.f_19601_) heal = true;
      if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) harmful++;
      else if (effect.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) beneficial++;
    }
    return DroneRules.use(true, heal, harmful, beneficial);
  }

  /** Classifies a potion for the heal slot: drunk, thrown, or NONE. */
  static DroneRules.Heal heal(ItemStack s) {
    boolean drinkable = s.m_150930_(Items.f_42589_);
    boolean thrown = s.m_150930_(Items.f_42736_) || s.m_150930_(Items.f_42739_);
    boolean instant = false;
    int harmful = 0;
    for (MobEffectInstance effect : PotionUtils.m_43547_(s)) {
      if (effect.m_19544_() == MobEffects.f_19601_) instant = true;
      if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) harmful++;
    }
    return DroneRules.heal(drinkable, thrown, instant, harmful);
  }

  /** Would {@code potion} affect {@code target}: never instant damage on undead, and at least
   *  one effect must be able to affect them. */
  static boolean hurts(ItemStack potion, LivingEntity target) {
    boolean undead = target.m_6336_() == MobType.f_21641_;
    int affecting = 0;
    for (MobEffectInstance effect : PotionUtils.m_43547_(potion)) {
      // Instant damage heals undead, so one such effect rules out the whole potion.
      if (undead && effect.m_19544_() == MobEffects.f_19602_) return false;
      if (target.m_7301_(effect)) affecting++;
    }
    return affecting > 0;
  }

  /** A living, non-invulnerable enemy; neutral mobs only when angry at the owner. */
  static boolean foe(LivingEntity e, Player owner) {
    if (!e.m_6084_() || !(e instanceof Enemy) || e.m_20147_()) return false;
    // A NeutralMob that is also an Enemy is a foe only while angry at this owner.
    return !(e instanceof NeutralMob n) || n.m_21674_(owner);
  }

  private static void arm(ServerPlayer p, CompoundTag data) {
    ServerLevel level = p.m_284548_();
    long now = level.m_46467_();
    ArmState st = ARMS.computeIfAbsent(p.m_20148_(), k -> new ArmState());
    // A pending throw is released on its scheduled tick, even when that same tick later turns out
    // to be a scan tick.
    if (st.throwAt >= 0 && now >= st.throwAt) {
      release(p, data, st);
      st.throwAt = -1;
    }
    // Scans run at most every fifth tick and never before the cooldown set by aim ends.
    if (now < st.next || now % 5 != 0) return;
    boolean seller = ArmorSetBonus.wears(p, ArmorSetMaterials.A7_POTION_SELLER);
    ItemStack healing = stack(data, HEAL);
    // healing takes priority over harming
    DroneRules.Heal how = heal(healing);
    if (how != DroneRules.Heal.NONE) {
      LivingEntity hurt = null;
      float worst = 1f;
      if (how == DroneRules.Heal.DRINK) {
        if (DroneRules.wounded(p.m_21223_(), p.m_21233_())) hurt = p; // self-only
      } else {
        for (Player other : level.m_6443_(Player.class,
            p.m_20191_().m_82400_(DroneRules.HEAL_RANGE),
            o -> o.m_6084_() && !o.m_5833_() && o.m_20280_(p) <= 64.0)) {
          if (!DroneRules.wounded(other.m_21223_(), other.m_21233_())) continue;
          // Health fraction, for example 6 of 20 gives 0.3. The most wounded player wins, and the
          // starting value of 1 excludes anyone at full health.
          float f = other.m_21223_() / other.m_21233_();
          if (f < worst) {
            worst = f;
            hurt = other;
          }
        }
      }
      // The core is only checked here, not charged; the charge is taken at release after the
      // target and potion are checked again.
      if (hurt != null && DroneCores.ready(p, false, cost(seller, healing))) {
        aim(p, st, hurt, healing, true, now);
        return;
      }
    }
    ItemStack harming = stack(data, HARM);
    if (use(harming) != DroneRules.Use.HARM) return;
    LivingEntity target = null;
    double best = Double.MAX_VALUE;
    for (LivingEntity e : level.m_6443_(LivingEntity.class,
        p.m_20191_().m_82400_(DroneRules.THROW_RANGE), x -> foe(x, p))) {
      double d = e.m_20280_(p);
      // 144 is 12 squared, which clips the 12-block box search to a sphere. Ties keep the earlier
      // entity because equal distances are skipped.
      if (d > 144.0 || d >= best) continue;
      if (!p.m_142582_(e) || !hurts(harming, e)) continue;
      // never throw where a player would be caught in the splash
      if (!level.m_6443_(Player.class, e.m_20191_().m_82400_(DroneRules.SPLASH_CLEAR),
          o -> !o.m_5833_()).isEmpty()) continue;
      target = e;
      best = d;
    }
    if (target != null && DroneCores.ready(p, false, cost(seller, harming))) aim(p, st, target, harming, false, now);
  }

  /** Core cost of one throw, by seller bonus and whether the potion lingers. */
  static int cost(boolean seller, ItemStack potion) {
    return DroneRules.throwCost(seller, potion.m_150930_(Items.f_42739_));
  }

  private static void aim(ServerPlayer p, ArmState st, LivingEntity target, ItemStack potion,
      boolean heal, long now) {
    st.target = target.m_19879_();
    st.heal = heal;
    // The release happens 8 ticks after the aim, giving the client arm animation time to play. The
    // next scan waits 60 ticks.
    st.throwAt = now + 8;
    st.next = now + DroneRules.THROW_EVERY;
    // clients get a one-item copy for the hand model (the pack's stack is untouched); the core is
    // charged at release
    BeaconNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
        new ArmThrow(p.m_19879_(), potion.m_255036_(1)));
  }

  /** The throw tick: revalidate the target, potion and core, then drink or throw (the pack's
   *  own potion stack is never consumed). */
  private static void release(ServerPlayer p, CompoundTag data, ArmState st) {
    ServerLevel level = p.m_284548_();
    if (!(level.m_6815_(st.target) instanceof LivingEntity t) || !t.m_6084_()
        || t.m_20280_(p) > 196.0) return;
    ItemStack template = stack(data, st.heal ? HEAL : HARM);
    if (template.m_41619_()) return;
    int cost = cost(ArmorSetBonus.wears(p, ArmorSetMaterials.A7_POTION_SELLER), template);
    // The core may have been drained during the wind-up, so readiness is checked again before
    // anything is spent.
    if (!DroneCores.ready(p, false, cost)) return;
    Vec3 at = armTip(p);
    if (st.heal && heal(template) == DroneRules.Heal.DRINK) {
      if (t != p) return; // drinking is self-only
      drink(p, template);
      level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11911_,
          SoundSource.PLAYERS, 0.8F, 1.0F);
    } else {
      if (st.heal ? heal(template) != DroneRules.Heal.THROW
          : use(template) != DroneRules.Use.HARM || !hurts(template, t)) return;
      ThrownPotion potion = new ThrownPotion(level, p);
      potion.m_37446_(template.m_255036_(1)); // a copy; the stored stack stays
      potion.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
      if (t == p) {
        // With a velocity of 0.15 straight down and no spread, the potion breaks almost at once at
        // the thrower's own position.
        potion.m_6686_(0, -1, 0, 0.15f, 0); // dropped straight down onto the thrower
      } else {
        // aim at the target's next position, lifted for the arc
        Vec3 v = t.m_20184_();
        double dx = t.m_20185_() + v.f_82479_ - at.f_82479_;
        // The aim point is 40% up the target's height. Adding one tick of motion leads a moving
        // target.
        double dy = t.m_20186_() + t.m_20206_() * 0.4 - at.f_82480_;
        double dz = t.m_20189_() + v.f_82481_ - at.f_82481_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // Extra lift grows with horizontal distance, 0.2 per block, so a target 10 blocks away is
        // aimed 2 blocks higher. The potion leaves at speed 0.75 with spread 2.
        potion.m_6686_(dx, dy + flat * 0.2, dz, 0.75f, 2f);
      }
      level.m_7967_(potion);
      level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12437_,
          SoundSource.PLAYERS, 0.8F, 0.9F);
    }
    // The charge is spent only after a successful drink or throw; every early return above leaves
    // the core untouched.
    DroneCores.spend(p, false, cost);
  }

  /** Applies the potion's effects straight to the player. */
  static void drink(ServerPlayer p, ItemStack potion) {
    for (MobEffectInstance effect : PotionUtils.m_43547_(potion)) {
      if (effect.m_19544_().m_8093_()) {
        // Instant effects such as healing apply their result once at full strength, and are not
        // added as a timed effect.
        effect.m_19544_().m_19461_(p, p, p, effect.m_19564_(), 1.0D);
      } else p.m_7292_(new MobEffectInstance(effect));
    }
  }

  /** The throw origin: beside the shoulder, derived from the body yaw. */
  static Vec3 armTip(Player p) {
    double yaw = Math.toRadians(p.f_20883_);
    double fx = -Math.sin(yaw), fz = Math.cos(yaw);
    // (fx, fz) points forward from the body yaw and (rx, rz) points to the player's side, 90
    // degrees from it. The tip sits 0.55 to the side, 0.06 forward and 1.75 up.
    double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
    return p.m_20182_().m_82520_(rx * 0.55 + fx * 0.06, 1.75, rz * 0.55 + fz * 0.06);
  }

  /** Server to tracking clients: show the arm throwing this potion. */
  record ArmThrow(int entity, ItemStack potion) {
    static void encode(ArmThrow m, FriendlyByteBuf b) {
      b.m_130130_(m.entity);
      b.m_130055_(m.potion);
    }

    static ArmThrow decode(FriendlyByteBuf b) {
      return new ArmThrow(b.m_130242_(), b.m_130267_());
    }

    static void handle(ArmThrow m, java.util.function.Supplier<NetworkEvent.Context> ctx) {
      ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
          () -> () -> DroneClient.armThrow(m.entity, m.potion)));
      ctx.get().setPacketHandled(true);
    }
  }

  @SubscribeEvent
  public static void left(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
    // Arm state lives only in memory, so the entry is dropped here to keep the map from growing
    // with every player who joins.
    ARMS.remove(e.getEntity().m_20148_());
    if (e.getEntity() instanceof ServerPlayer p) GunDrone.recall(p);
  }

  // ---- potion-seller set perks -----------------

  /** Is this entity a player wearing the full potion-seller set? */
  static boolean seller(LivingEntity e) {
    return e instanceof Player p && ArmorSetBonus.wears(p, ArmorSetMaterials.A7_POTION_SELLER);
  }

  /** Harmful potion effects bounce off the wearer. */
  public static boolean shrugs(LivingEntity target, MobEffect effect) {
    return effect.m_19483_() == MobEffectCategory.HARMFUL && seller(target);
  }

  /** Thrown potions and lingering clouds cannot hurt the wearer at all. */
  @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGH)
  public static void sellerHits(net.minecraftforge.event.entity.living.LivingAttackEvent e) {
    Entity direct = e.getSource().m_7640_();
    if ((direct instanceof ThrownPotion || direct instanceof AreaEffectCloud)
        && seller(e.getEntity())) {
      // Canceling at high priority stops the hit before normal-priority handlers see it.
      e.setCanceled(true);
    }
  }
}
