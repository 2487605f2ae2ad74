package dev.obdevel.beacon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Being inside the base while a Logistics Hub is working gives the hub's zone effect.
 *
 * What counts is ANY placed, working hub in the overworld.
 *
 * Ticked on a period rather than every tick.
 */
final class HubZone {

  /** Ticks between applications. */
  static final int PERIOD = 20;

  private HubZone() {
  }

  /**
   * How many placed, working hubs there are in the overworld.
   */
  static int active(ServerLevel level) {
    ServerLevel overworld = level.m_7654_().m_129783_();
    // Hubs are read from the overworld's data whatever level the player is in; only overworld hubs
    // count.
    return (int) HubData.get(overworld).all().stream()
        .filter(h -> h.placed
            && h.dimension == Level.f_46428_
            && h.working(overworld))
        .count();
  }

  /** Whether the player stands in the overworld, inside the base, while a hub works. */
  static boolean inside(ServerPlayer p) {
    return p.m_9236_().m_46472_() == Level.f_46428_
        && BaseZone.problem(p.m_9236_(), p.m_20183_()) == null
        && active(p.m_284548_()) > 0;
  }

  static void tick(ServerPlayer p) {
    // Applies once every 20 ticks, on ticks whose count divides by PERIOD.
    if (p.f_19797_ % PERIOD != 0) return;
    // Called with false when outside, so zoneEffect can take the effect away.
    PlayerMeals.zoneEffect(p, MealEffects.HUB.get(), inside(p));
  }
}
