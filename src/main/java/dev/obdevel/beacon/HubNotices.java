package dev.obdevel.beacon;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Timed announcements of what a player drew from the Logistics Hub.
 *
 * Each draw joins a run for that player. Once the run has gone quiet, its totals go out
 * as ONE line rather than one message per draw.
 *
 * Ticked off the server loop, with game-time timestamps.
 */
final class HubNotices {

  private HubNotices() {}

  /** One player's run of spending, not yet said aloud. */
  private static final class Running {
    final UUID player;
    final String name;
    // What it drew, merged across the run.
    List<SupplyRules.Pulled> items = new ArrayList<>();
    /**
     * One example stack of each item pulled, captured as it is drawn, so the line can
     * name each item by its display name.
     */
    final Map<String, ItemStack> examples = new HashMap<>();
    /** How much Ardent Energy was pulled; it is counted beside the items rather than among them. */
    int ardent;
    /** Game-time of the last draw in this run. */
    long last;

    Running(UUID player, String name) {
      this.player = player;
      this.name = name;
    }
  }

  private static final Map<UUID, Running> RUNNING = new LinkedHashMap<>();

  static boolean idle() {
    return RUNNING.isEmpty();
  }

  /**
   * This player drew from the Logistics Hub: what Supply pulled to answer one request.
   * Pulls of zero or less are skipped.
   */
  static void pulled(ServerPlayer p, List<Supply.Pull> pulls) {
    if (pulls.isEmpty()) return;
    // Game time from the server, so a run's gap is measured in ticks and pauses with the game
    // rather than with the wall clock.
    long now = p.f_8924_.m_129921_();
    Running r = RUNNING.get(p.m_20148_());
    // A draw too long after the last one is not part of that run: say the old run and
    // start a new one.
    if (r != null && !SupplyRules.sameRun(r.last, now)) {
      // The old run is said before this draw is counted, so its line never includes this draw.
      flush(p.f_8924_, r);
      r = null;
    }
    if (r == null) {
      // Keyed by UUID; the name is captured now, so the line keeps the name held at the first draw
      // of the run.
      r = new Running(p.m_20148_(), p.m_36316_().getName());
      RUNNING.put(p.m_20148_(), r);
    }

    // This request's pulls are gathered first and merged once, rather than merging per pull.
    List<SupplyRules.Pulled> more = new ArrayList<>();
    for (Supply.Pull pull : pulls) {
      if (pull.count() <= 0) continue;
      // Ardent rides beside the item list as a number.
      if (pull.key().item == ObdeVel.ARDENT_ENERGY.get()) {
        r.ardent += pull.count();
        continue;
      }
      ItemStack example = pull.key().stack(1);
      // Items with different tags get different keys, so a tagged and an untagged stack of one
      // item are listed apart.
      String key = BuiltInRegistries.f_257033_.m_7981_(example.m_41720_())
          + (example.m_41782_() ? example.m_41783_().toString() : "");
      // The first stack seen for a key stays its example for the whole run.
      r.examples.putIfAbsent(key, example);
      more.add(new SupplyRules.Pulled(key, pull.count()));
    }
    r.items = SupplyRules.merge(r.items, more);
    // Set even when every pull was skipped, so an empty request still keeps the run open.
    r.last = now;
  }

  /**
   * The announcement line for one run: the named items, how many more there were, and
   * the Ardent spent.
   */
  static Component line(String name, List<SupplyRules.Pulled> items,
      Map<String, ItemStack> examples, int ardent) {
    // SupplyRules decides which items are named and how many are folded into the "more" count.
    SupplyRules.Line line = SupplyRules.line(items);
    MutableComponent list = null;
    for (SupplyRules.Pulled named : line.named()) {
      ItemStack example = examples.get(named.key());
      // With no example stack for a key, the raw key is shown in place of a display name.
      MutableComponent item = Component.m_237110_("gui.eternal_defense.hub.line.item",
          named.count(), example == null ? Component.m_237113_(named.key()) : example.m_41786_());
      // Join left to right, each item its own clause.
      list = list == null ? item
          : Component.m_237110_("gui.eternal_defense.hub.line.sep", list, item);
    }
    if (list != null && line.more() > 0) {
      list = Component.m_237110_("gui.eternal_defense.hub.line.more", list, line.more());
    }
    Component base = Component.m_237113_(name);
    // With no items the line falls to the "spent" form; flush never reaches this with no items and
    // no Ardent.
    return (list != null && ardent > 0
        ? Component.m_237110_("gui.eternal_defense.hub.line.both", base, list, ardent)
        : list != null
            ? Component.m_237110_("gui.eternal_defense.hub.line.pulled", base, list)
            : Component.m_237110_("gui.eternal_defense.hub.line.spent", base, ardent))
        .m_130940_(ChatFormatting.AQUA);
  }

  /**
   * Say it once to the player who drew it and to everyone inside the campaign base - see
   * {@link CampaignData#inside}.
   */
  private static void flush(MinecraftServer server, Running r) {
    // A run that drew nothing worth naming is dropped silently.
    if (r.items.isEmpty() && r.ardent <= 0) return;
    Component line = line(r.name, r.items, r.examples, r.ardent);
    // A set, so a drawer who is also inside the base hears the line once; insertion order keeps
    // the drawer first.
    LinkedHashSet<ServerPlayer> to = new LinkedHashSet<>();
    // The person who drew it hears it wherever they are.
    ServerPlayer actor = server.m_6846_().m_11259_(r.player);
    if (actor != null) to.add(actor);
    // Everyone inside the base hears it too.
    CampaignData d = CampaignData.get(server.m_129783_());
    // With no base installed, only the drawer hears it.
    if (d.installed()) {
      for (ServerPlayer p : server.m_129783_().m_6907_()) {
        if (d.inside(p.m_20183_())) to.add(p);
      }
    }
    for (ServerPlayer p : to) p.m_213846_(line);
    LogUtils.getLogger().info("[Logistics Hub] {}",
        line.getString());
  }

  /** Close any run that has gone quiet. */
  public static final class NoticeEvents {
    @SubscribeEvent
    public void hubLines(TickEvent.ServerTickEvent e) {
      // RUNNING is only read and changed on the server thread, here and in pulled, so no locking
      // is used.
      if (e.phase != TickEvent.Phase.END || RUNNING.isEmpty()) return;
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      if (server == null) return;
      long now = server.m_129921_();
      Iterator<Running> it = RUNNING.values().iterator();
      while (it.hasNext()) {
        Running r = it.next();
        // Removed through the iterator, so a flushed run goes without disturbing the loop.
        if (SupplyRules.due(r.last, now)) {
          flush(server, r);
          it.remove();
        }
      }
    }

    @SubscribeEvent
    public void hubLinesStopped(ServerStoppedEvent e) {
      // Unsaid runs are dropped on stop rather than flushed, so they do not carry into the next
      // server started in this process.
      RUNNING.clear();
    }
  }
}
