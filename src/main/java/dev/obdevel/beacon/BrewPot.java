package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The brew pot: holds one finished drink poured in by a linked drink station. Using it with a
 * paper cup serves the drink, anything else reads the status.
 */
final class BrewPot {
  private BrewPot() {}

  /** The pot block: links to a nearby station when placed and unlinks when removed. */
  static final class PotBlock extends KitchenBlock {
    PotBlock() {
      // Link changes drop through the placement and removal hooks below.
      super(false, 10);
    }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
      return new PotEntity(pos, state);
    }

    @Override
    public void m_6402_(
        Level l, BlockPos pos, BlockState state, LivingEntity who, ItemStack stack) {
      super.m_6402_(l, pos, state, who, stack);
      // Linking runs on the server only, right after placement.
      if (!l.f_46443_ && l.m_7702_(pos) instanceof PotEntity pot) pot.connect();
    }

    @Override
    public void m_6810_(
        BlockState s, Level l, BlockPos p, BlockState next, boolean moving) {
      // Only a real removal unlinks; a state change of the same block keeps the link.
      if (!s.m_60713_(next.m_60734_()) && l.m_7702_(p) instanceof PotEntity pot) pot.unlink();
      super.m_6810_(s, l, p, next, moving);
    }
  }

  /** The pot's saved state: contents, the linked station and the station's identity. */
  static final class PotEntity extends BlockEntity {
    DrinkData drink; // null = empty pot
    BlockPos linkedStation;
    UUID stationIdentity;

    PotEntity(BlockPos pos, BlockState state) {
      super(ObdeVel.BREW_POT_ENTITY.get(), pos, state);
    }

    /** True when the remembered station is this machine and not a rebuilt one landing on its coords. */
    boolean belongs(DrinkStation.StationEntity s) {
      // Position and identity must both match; a new station built on the same spot has a
      // different identity.
      return s.m_58899_().equals(linkedStation) && s.identity.equals(stationIdentity);
    }

    /** True while the remembered station sits in a chunk that is not loaded. */
    boolean waitingForStation() {
      // While the station's chunk is unloaded, the link is kept rather than judged.
      return linkedStation != null && f_58857_ != null && !f_58857_.m_46805_(linkedStation);
    }

    /**
     * The remembered station, once it is loaded, still ours, in range and still lists this pot.
     * Any other loaded answer drops the link.
     */
    DrinkStation.StationEntity validLink() {
      // Unknown answers (unloaded chunk, no level) return null without dropping the link.
      if (linkedStation == null || f_58857_ == null || waitingForStation()) return null;
      if (!(f_58857_.m_7702_(linkedStation)
          instanceof DrinkStation.StationEntity s)) {
        unlink();
        return null;
      }
      // The link also drops when the station is out of range or no longer lists this pot.
      if (!belongs(s) || !s.inRange(f_58858_) || !s.links.contains(f_58858_)) {
        unlink();
        return null;
      }
      return s;
    }

    void unlink() {
      // The station's list is edited only on the server, with the station loaded and proven to be
      // ours; the pot's own fields are cleared in every case.
      if (f_58857_ != null
          && !f_58857_.f_46443_
          && linkedStation != null
          && f_58857_.m_46805_(linkedStation)
          && f_58857_.m_7702_(linkedStation)
              instanceof DrinkStation.StationEntity s
          && belongs(s)) {
        s.links.remove(f_58858_);
        s.changed();
      }
      linkedStation = null;
      stationIdentity = null;
      changed();
    }

    /** Keeps a valid link, or finds the nearest station that accepts this pot and links to it. */
    DrinkStation.StationEntity connect() {
      DrinkStation.StationEntity old = validLink();
      // A pending station keeps its link, so no new station is searched while it is unloaded.
      if (old != null || waitingForStation()) return old;
      ArrayList<DrinkStation.StationEntity> stations = new ArrayList<>();
      int r = DrinkRules.LINK_RANGE;
      // Scans a 17x17x17 cube around the pot; each station's own inRange still decides acceptance.
      for (BlockPos p : BlockPos.m_121940_(f_58858_.m_7918_(-r, -r, -r), f_58858_.m_7918_(r, r, r))) {
        if (f_58857_.m_46805_(p) && f_58857_.m_7702_(p) instanceof DrinkStation.StationEntity s && s.inRange(f_58858_))
          stations.add(s);
      }
      // Nearest station first, position next, so the choice between equal distances is stable.
      stations.sort(
          Comparator.comparingDouble((DrinkStation.StationEntity s) -> f_58858_.m_123331_(s.m_58899_()))
              .thenComparingLong(s -> s.m_58899_().m_121878_()));
      // The first station in sorted order that accepts the pot wins.
      for (DrinkStation.StationEntity s : stations)
        if (s.link(this)) return s;
      return null;
    }

    boolean empty() {
      return drink == null;
    }

    /** A station pours into this pot; without replace only an empty pot takes the drink. */
    boolean fill(DrinkStation.StationEntity station, DrinkData next, boolean replace) {
      // Without replace, a full pot refuses; either way only the remembered station may pour.
      if (replace ? !belongs(station) : (!empty() || !belongs(station))) return false;
      if (validLink() != station) return false; // not our live station, no pour happens
      if (next.latte()) return false; // latte lives only in stations
      drink = next;
      changed();
      return true;
    }

    void changed() {
      m_6596_();
      if (f_58857_ != null && !f_58857_.f_46443_) {
        // Flag 3 resends the block to clients so renderers and the linked station see the change.
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        if (linkedStation != null && f_58857_.m_46805_(linkedStation))
          f_58857_.m_7260_(
              linkedStation,
              f_58857_.m_8055_(linkedStation),
              f_58857_.m_8055_(linkedStation),
              3);
      }
    }

    void use(ServerPlayer p, InteractionHand hand) {
      if (p.m_5833_()) return;
      if (BaseZone.problem(f_58857_, f_58858_) != null) return;
      // Same 8-block reach as the menu, measured from the block centre.
      if (p.m_20275_(
              f_58858_.m_123341_() + 0.5,
              f_58858_.m_123342_() + 0.5,
              f_58858_.m_123343_() + 0.5)
          > 64.0) return;
      // Every use revalidates or re-establishes the link first.
      DrinkStation.StationEntity station = connect();
      if (!p.m_21120_(hand).m_150930_(ObdeVel.PAPER_CUP.get())) {
        if (empty()) p.m_213846_(Component.m_237115_("gui.eternal_defense.drinks.pot_empty"));
        else {
          p.m_213846_(Component.m_237110_("gui.eternal_defense.drinks.pot_status",
              drink.name(), DrinkRules.minutes(drink.duration())));
          for (DrinkData.Part part : drink.parts()) p.m_213846_(part.describe());
        }
        if (station == null) p.m_213846_(Component.m_237115_("gui.eternal_defense.drinks.no_station"));
        return;
      }
      if (station == null || BaseZone.problem(f_58857_, station.m_58899_()) != null) {
        p.m_5661_(Component.m_237115_("gui.eternal_defense.drinks.no_station"), true);
        return;
      }
      if (empty()) {
        p.m_5661_(Component.m_237115_("gui.eternal_defense.drinks.pot_empty"), true);
        return;
      }
      // The pot is emptied and saved before the effect applies, so one drink serves once.
      DrinkData served = drink;
      drink = null;
      changed();
      PlayerDrinks.drink(p, served);
      // Creative players keep their cup.
      if (!p.m_150110_().f_35937_) p.m_21120_(hand).m_41774_(1);
      f_58857_.m_5594_(
          null, p.m_20183_(), SoundEvents.f_11911_, SoundSource.PLAYERS, 0.8F, 1.0F);
      p.m_5661_(
          Component.m_237110_("gui.eternal_defense.drinks.served",
              served.name(), DrinkRules.minutes(served.duration())),
          true);
    }

    @Override
    protected void m_183515_(CompoundTag n) {
      super.m_183515_(n);
      if (drink != null) n.m_128365_("Drink", drink.save());
      if (linkedStation != null) n.m_128356_("Station", linkedStation.m_121878_());
      if (stationIdentity != null) n.m_128362_("StationIdentity", stationIdentity);
    }

    @Override
    public void m_142466_(CompoundTag n) {
      super.m_142466_(n);
      drink = n.m_128441_("Drink") ? DrinkData.load(n.m_128469_("Drink")) : null;
      // Loaded data holding a latte is discarded, keeping lattes out of pots.
      if (drink != null && drink.latte()) drink = null; // latte never moves into a pot
      linkedStation =
          n.m_128441_("Station") ? BlockPos.m_122022_(n.m_128454_("Station")) : null;
      stationIdentity = n.m_128403_("StationIdentity") ? n.m_128342_("StationIdentity") : null;
    }

    /**
     * The client gets the full saved tag, drink and link included.
     */
    public CompoundTag m_5995_() {
      CompoundTag n = new CompoundTag();
      m_183515_(n);
      return n;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
      return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public AABB getRenderBoundingBox() {
      // Rendering is widened 2 blocks each way, presumably for contents drawn outside the block.
      return new AABB(f_58858_).m_82400_(2.0);
    }

    public Packet
        m_58483_() {
      return getUpdatePacket();
    }
  }
}
