package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * What is inside the Logistics Hub: 270 item slots (five pages of the chest GUI's
 * 54), an ordinary {@link IItemHandler}.
 *
 * <p>Indexed rather than scanned: {@link #extract} and {@link #count} are answered
 * from per-{@link Key} counts and slot sets, so they do not search all 270 slots.
 *
 * <p>Every change is reported to the single {@link #onChange} listener.
 */
final class HubStorage implements IItemHandler {

  static final int SLOTS = 270;
  /** A double chest's worth of slots, so a menu shows one of these at a time. */
  static final int PAGE = 54;
  /** Five pages. */
  static final int PAGES = SLOTS / PAGE;

  /** What a slot is, minus how many. */
  static final class Key {
    final Item item;
    final CompoundTag tag;
    private final int hash;

    private Key(Item item, CompoundTag tag) {
      this.item = item;
      this.tag = tag;
      // The item is hashed by identity, matching equals below, which compares it by ==.
      this.hash = 31 * System.identityHashCode(item)
          + (tag == null ? 0 : tag.hashCode());
    }

    static Key of(ItemStack s) {
      // The tag is copied, so later changes to the stack cannot change a key already in the maps.
      return new Key(s.m_41720_(), s.m_41783_() == null ? null : s.m_41783_().m_6426_());
    }

    ItemStack stack(int count) {
      ItemStack s = new ItemStack(item, count);
      // Copied again, so the stack made here never shares the key's tag.
      if (tag != null) s.m_41751_(tag.m_6426_());
      return s;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Key k && k.item == item && Objects.equals(k.tag, tag);
    }

    @Override
    public int hashCode() {
      return hash;
    }
  }

  private final ItemStack[] slots = new ItemStack[SLOTS];
  /**
   * seenKey and seenCount hold what the index last recorded per slot, so unindex can take off
   * exactly that amount even after the stack was changed in place.
   */
  private final Key[] seenKey = new Key[SLOTS];
  private final int[] seenCount = new int[SLOTS];
  private final Map<Key, Integer> counts = new HashMap<>();
  // Sorted, so inserts fill the lowest slots first and extraction drains the highest first.
  private final Map<Key, TreeSet<Integer>> where = new HashMap<>();
  private final TreeSet<Integer> empty = new TreeSet<>();
  // Called after any change to the contents.
  Runnable onChange = () -> {
  };

  HubStorage() {
    Arrays.fill(slots, ItemStack.f_41583_);
    for (int i = 0; i < SLOTS; i++)
      empty.add(i);
  }

  private void unindex(int slot) {
    Key key = seenKey[slot];
    if (key == null) return;
    // Subtracts what this slot last added; the count entry is removed at zero so kinds() lists
    // only held keys.
    int left = counts.getOrDefault(key, 0) - seenCount[slot];
    if (left > 0) counts.put(key, left);
    else counts.remove(key);
    TreeSet<Integer> set = where.get(key);
    if (set != null) {
      set.remove(slot);
      if (set.isEmpty()) where.remove(key);
    }
    seenKey[slot] = null;
    seenCount[slot] = 0;
    empty.add(slot);
  }

  private void index(int slot) {
    ItemStack s = slots[slot];
    // Normalise an empty stack to ItemStack.EMPTY and leave it out of the index.
    if (s.m_41619_()) {
      slots[slot] = ItemStack.f_41583_;
      return;
    }
    Key key = Key.of(s);
    seenKey[slot] = key;
    seenCount[slot] = s.m_41613_();
    counts.merge(key, s.m_41613_(), Integer::sum);
    where.computeIfAbsent(key, k -> new TreeSet<>()).add(slot);
    empty.remove(slot);
  }

  /**
   * Make the index match {@code slot} again, whatever has happened to it. Reports
   * whether anything had changed.
   *
   * <p>The slot is looked at as it is now, so callers need not say how it changed. A tag
   * counts: items whose tags differ are different {@link Key}s.
   */
  boolean resync(int slot) {
    ItemStack s = slots[slot];
    Key key = seenKey[slot];
    // Unchanged when empty and unindexed, or when key, count, item and tag all still match the
    // record.
    if (s.m_41619_() ? key == null
        : key != null && seenCount[slot] == s.m_41613_() && key.item == s.m_41720_()
            && Objects.equals(key.tag, s.m_41783_()))
      return false;
    unindex(slot);
    index(slot);
    return true;
  }

  /** A range of slots at once, with a single notification if any of them changed. */
  void resync(int from, int count) {
    boolean changed = false;
    // Clamped to 0..SLOTS, so an out-of-range span is simply cut short.
    for (int i = Math.max(0, from); i < Math.min(SLOTS, from + count); i++)
      changed |= resync(i);
    if (changed) onChange.run();
  }

  /** Rebuild the index from the slots themselves: for whatever cannot say where it
   * moved anything. */
  void resyncAll() {
    resync(0, SLOTS);
  }

  ItemStack get(int slot) {
    return slots[slot];
  }

  int count(Key key) {
    return counts.getOrDefault(key, 0);
  }

  /** The count of an item, whatever its tag. */
  int count(Item item) {
    int n = 0;
    for (var e : counts.entrySet())
      if (e.getKey().item == item) n += e.getValue();
    return n;
  }

  Map<Key, Integer> kinds() {
    return new LinkedHashMap<>(counts);
  }

  /** True only when no slot holds anything. */
  boolean isEmpty() {
    return empty.size() == SLOTS;
  }

  /** How many slots hold something. Not {@code counts.size()}: that counts KINDS. */
  int usedSlots() {
    return SLOTS - empty.size();
  }

  void set(int slot, ItemStack stack) {
    slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
    unindex(slot);
    index(slot);
    onChange.run();
  }

  // ── IItemHandler ──

  @Override
  public int getSlots() {
    return SLOTS;
  }

  @Override
  public ItemStack getStackInSlot(int slot) {
    return slot >= 0 && slot < SLOTS ? slots[slot] : ItemStack.f_41583_;
  }

  /** Fill matching stacks already there first, then the lowest empty slots. Matching
   * slots and empty slots are both taken from the index. */
  ItemStack insert(ItemStack stack, boolean simulate) {
    if (stack.m_41619_()) return ItemStack.f_41583_;
    int left = stack.m_41613_();
    // Never more than 64 to a slot, even when the item's own maximum stack size is higher.
    int limit = Math.min(64, stack.m_41741_());
    boolean changed = false;
    TreeSet<Integer> same = where.get(Key.of(stack));
    if (same != null && stack.m_41753_()) {
      // Iterates a copy, since resync below can change the set during the loop.
      for (int slot : List.copyOf(same)) {
        ItemStack s = slots[slot];
        if (!ItemHandlerHelper.canItemStacksStack(s, stack)) continue;
        int room = Math.min(limit, s.m_41741_()) - s.m_41613_();
        if (room <= 0) continue;
        int moved = Math.min(room, left);
        left -= moved;
        if (!simulate) {
          // The stack grows in place; resync then notices the changed count against the recorded
          // one.
          s.m_41769_(moved);
          resync(slot);
          changed = true;
        }
        if (left <= 0) break;
      }
    }
    if (left > 0) {
      // A copy of the empty set, since index removes each slot as it fills; the TreeSet order
      // fills the lowest slots first.
      for (int slot : List.copyOf(empty)) {
        // Example: 150 of a 64-stack item into empty slots fills 64, 64 and 22.
        int moved = Math.min(limit, left);
        left -= moved;
        if (!simulate) {
          // When simulating, left is still counted down, so the returned remainder matches a real
          // insert.
          slots[slot] = stack.m_255036_(moved);
          index(slot);
          changed = true;
        }
        if (left <= 0) break;
      }
    }
    if (changed) onChange.run();
    return left <= 0 ? ItemStack.f_41583_ : stack.m_255036_(left);
  }

  @Override
  public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
    if (stack.m_41619_() || slot < 0 || slot >= SLOTS) return stack;
    ItemStack s = slots[slot];
    int limit = Math.min(64, stack.m_41741_());
    if (!s.m_41619_()) {
      if (!ItemHandlerHelper.canItemStacksStack(s, stack)) return stack;
      limit = Math.min(limit, s.m_41741_());
    }
    int room = limit - s.m_41613_();
    if (room <= 0) return stack;
    int moved = Math.min(room, stack.m_41613_());
    if (!simulate) {
      // An empty slot takes a copy of the incoming stack, so the caller's stack is never stored.
      if (s.m_41619_()) slots[slot] = stack.m_255036_(moved);
      else s.m_41769_(moved);
      resync(slot);
      onChange.run();
    }
    return moved >= stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
  }

  /** Take up to {@code amount} of {@code key}, from the last matching slot first. */
  int extract(Key key, int amount, boolean simulate) {
    if (amount <= 0) return 0;
    TreeSet<Integer> set = where.get(key);
    if (set == null) return 0;
    // The index answers a simulation without touching any slot.
    if (simulate) return Math.min(amount, count(key));
    int taken = 0;
    // A copy in descending order, since resync removes emptied slots from the set during the loop.
    for (int slot : new ArrayList<>(set.descendingSet())) {
      ItemStack s = slots[slot];
      int n = Math.min(amount - taken, s.m_41613_());
      s.m_41774_(n);
      if (s.m_41619_()) slots[slot] = ItemStack.f_41583_;
      // Checked rather than subtracted, so the counts follow the slot as it now is.
      resync(slot);
      taken += n;
      if (taken >= amount) break;
    }
    if (taken > 0) onChange.run();
    return taken;
  }

  /** Empty every occupied slot and return what was in them. */
  List<ItemStack> drain() {
    ArrayList<ItemStack> out = new ArrayList<>();
    for (int i = 0; i < SLOTS; i++)
      if (!slots[i].m_41619_()) {
        out.add(slots[i]);
        slots[i] = ItemStack.f_41583_;
        // The slot is emptied first, so unindex reverses the recorded amount and marks it empty.
        unindex(i);
      }
    // Notifies even when nothing was held.
    onChange.run();
    return out;
  }

  @Override
  public ItemStack extractItem(int slot, int amount, boolean simulate) {
    if (amount <= 0 || slot < 0 || slot >= SLOTS) return ItemStack.f_41583_;
    ItemStack s = slots[slot];
    if (s.m_41619_()) return ItemStack.f_41583_;
    // Never more than one stack's worth per call, even when a slot holds more.
    int n = Math.min(amount, Math.min(s.m_41613_(), s.m_41741_()));
    if (simulate) return s.m_255036_(n);
    ItemStack out = s.m_41620_(n);
    if (s.m_41619_()) slots[slot] = ItemStack.f_41583_;
    resync(slot);
    onChange.run();
    return out;
  }

  @Override
  public int getSlotLimit(int slot) {
    ItemStack s = getStackInSlot(slot);
    return s.m_41619_() ? 64 : Math.min(64, s.m_41741_());
  }

  @Override
  public boolean isItemValid(int slot, ItemStack stack) {
    return true;
  }

  // ── Persistence: slot for slot ──

  ListTag save() {
    ListTag list = new ListTag();
    for (int i = 0; i < SLOTS; i++)
      if (!slots[i].m_41619_()) {
        CompoundTag t = slots[i].m_41739_(new CompoundTag());
        t.m_128376_("Slot", (short) i);
        list.add(t);
      }
    return list;
  }

  void load(ListTag list) {
    Arrays.fill(slots, ItemStack.f_41583_);
    Arrays.fill(seenKey, null);
    Arrays.fill(seenCount, 0);
    counts.clear();
    where.clear();
    empty.clear();
    for (int i = 0; i < SLOTS; i++)
      empty.add(i);
    // Stacks from the list are placed over a freshly cleared index; a later entry for the same
    // slot replaces an earlier one.
    for (Tag t : list) {
      CompoundTag c = (CompoundTag) t;
      int slot = c.m_128448_("Slot");
      // Out-of-range slot numbers are skipped rather than thrown on.
      if (slot < 0 || slot >= SLOTS) continue;
      ItemStack s = ItemStack.m_41712_(c);
      if (s.m_41619_()) continue;
      // Index from the loaded stacks themselves.
      slots[slot] = s;
      // Clears any record left by an earlier entry for this slot before indexing the new stack.
      unindex(slot);
      index(slot);
    }
  }
}
