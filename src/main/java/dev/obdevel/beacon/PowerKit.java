package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Kinetic power: the shared numbers and maths, the dynamo read-out and the kit's
 * zone rule.
 */
final class PowerKit {
    private PowerKit() {}

    /** Aura: eight blocks around horizontally, four down and six up. */
    static final int AURA = 8, AURA_DOWN = 4, AURA_UP = 6;
    /** Longest link span. */
    static final int WIRE_MAX = 16;
    /** Below this RPM a dynamo counts as still. */
    static final int MIN_RPM = 8;
    static final int SHOCK_STRESS = 8;
    static final int SHOCK_CHARGE = 600;
    /** Each charged box energizes up to this many wire blocks. */
    static final int SHOCK_REACH = 15;
    /** Ticks between grid passes. */
    static final int GRID_TICKS = 10;
    /** Fire-rate multiplier at minimum and at top speed. */
    static final float SLOWEST = 0.8F, FASTEST = 1.2F;
    /** Average speed at which the fire rate tops out. */
    static final int TOP_RPM = 256;

    /**
     * The horizontal check is circular (radius 8) while the vertical check is a band from 4 below
     * to 6 above, so the aura is a cylinder.
     */
    static boolean inAura(int dx, int dy, int dz) {
        return dx * dx + dz * dz <= AURA * AURA && dy >= -AURA_DOWN && dy <= AURA_UP;
    }

    static boolean inAura(BlockPos a, BlockPos b) {
        return inAura(b.m_123341_() - a.m_123341_(), b.m_123342_() - a.m_123342_(), b.m_123343_() - a.m_123343_());
    }

    static boolean spanOk(BlockPos a, BlockPos b) {
        // Compares squared distance with 16 squared (256), which avoids a square root. A pole
        // cannot link to itself.
        return !a.equals(b) && a.m_123331_(b) <= (double) WIRE_MAX * WIRE_MAX;
    }

    /** Each turning dynamo's even share of the network's demand. */
    static float share(float totalDemand, int turningDynamos) {
        // With no turning dynamos the share is 0, not a division by zero.
        return turningDynamos <= 0 ? 0f : totalDemand / turningDynamos;
    }

    /** A running network has at least one turning dynamo and none overstressed. */
    static boolean running(int turningDynamos, boolean anyOverstressed) {
        return turningDynamos > 0 && !anyOverstressed;
    }

    /** Network SU: the per-dynamo share times the summed speed. */
    static float su(float share, double rpmSum) {
        return (float) (share * rpmSum);
    }

    /** Fire-rate multiplier for an average speed, from SLOWEST at minimum speed to
     *  FASTEST at TOP_RPM. */
    static float fireRate(float avgRpm) {
        // Clamped to the range 0 to 1. Example: an average of 132 gives t = 124/248 = 0.5, so the
        // rate is 1.0. At 0 speed the rate stays at SLOWEST.
        float t = Math.max(0f, Math.min(1f, (avgRpm - MIN_RPM) / (float) (TOP_RPM - MIN_RPM)));
        return SLOWEST + (FASTEST - SLOWEST) * t;
    }

    /** Average speed of the turning dynamos. */
    static float speed(double rpmSum, int turning) {
        return turning <= 0 ? 0f : (float) (rpmSum / turning);
    }

    /** A fire-rate multiplier as a percentage. */
    static int percent(float rate) {
        // Example: a rate of 1.2 gives 120.
        return Math.round(rate * 100f);
    }

    interface Dynamo {
        float rpm();

        boolean overstressed();

        /** Stress this dynamo carries this pass; zero when it isn't turning on a network. */
        void demand(float su);

        /** The network this dynamo feeds this pass, or null once it has left one. */
        default void report(PowerGrid.Summary network) {}
    }

    /** A dynamo's state key: {@code no_pole} off every network, {@code still} below
     *  minimum speed, {@code down_own} / {@code down_other} when the network is down and
     *  this dynamo is / isn't overstressed, else {@code working}. */
    static String dynamoState(boolean pole, float rpm, boolean networkDown, boolean ownOverstressed) {
        // The checks run in order: being off a pole wins over speed, and speed wins over network
        // state.
        if (!pole) return "no_pole";
        if (rpm < MIN_RPM) return "still";
        if (networkDown) return ownOverstressed ? "down_own" : "down_other";
        return "working";
    }

    /** A dynamo's last view of its network, stored under "Power". */
    static final class Readout {
        boolean pole;
        boolean running, over;
        int dynamos, turning, turrets, boxes;
        float su, perRpm;
        static final String K = "gui.eternal_defense.power.dynamo.",
                G = "gui.eternal_defense.power.goggles.";

        /** Take this pass's view; true when anything changed. */
        boolean take(PowerGrid.Summary s) {
            boolean p = s != null, r = p && s.running(), o = p && s.overstressed();
            int d = p ? s.dynamos() : 0, t = p ? s.turning() : 0;
            int tu = p ? s.turrets() : 0, b = p ? s.boxes() : 0;
            // perRpm holds the network's total demand, despite its name.
            float u = p ? s.su() : 0f, pr = p ? s.demand() : 0f;
            // small float drift doesn't count as a change
            boolean changed = p != pole || r != running || o != over
                    || d != dynamos || t != turning || tu != turrets || b != boxes
                    || Math.abs(u - su) > 0.5f || Math.abs(pr - perRpm) > 0.001f;
            pole = p;
            running = r;
            over = o;
            dynamos = d;
            turning = t;
            turrets = tu;
            boxes = b;
            su = u;
            perRpm = pr;
            return changed;
        }

        void write(CompoundTag tag) {
            CompoundTag t = new CompoundTag();
            t.m_128379_("Pole", pole);
            t.m_128379_("Running", running);
            t.m_128379_("Over", over);
            t.m_128405_("Dynamos", dynamos);
            t.m_128405_("Turning", turning);
            t.m_128405_("Turrets", turrets);
            t.m_128405_("Boxes", boxes);
            t.m_128350_("Su", su);
            t.m_128350_("PerRpm", perRpm);
            tag.m_128365_("Power", t);
        }

        void read(CompoundTag tag) {
            // A missing "Power" tag reads as an empty tag, so every field falls back to false or
            // 0.
            CompoundTag t = tag.m_128469_("Power");
            pole = t.m_128471_("Pole");
            running = t.m_128471_("Running");
            over = t.m_128471_("Over");
            dynamos = t.m_128451_("Dynamos");
            turning = t.m_128451_("Turning");
            turrets = t.m_128451_("Turrets");
            boxes = t.m_128451_("Boxes");
            su = t.m_128457_("Su");
            perRpm = t.m_128457_("PerRpm");
        }

        /** This dynamo's state key at the given speed. */
        String state(float rpm, boolean ownOverstressed) {
            // The network-down flag passed in is over, not running, so a network down only for
            // lack of turning dynamos still shows as working when this dynamo turns.
            return dynamoState(pole, rpm, over, ownOverstressed);
        }

        List<Component> lines(Component name, float rpm, float ownPerRpm,
                              boolean ownOverstressed, float shown, float capacity,
                              boolean create) {
            List<Component> out = new ArrayList<>();
            String state = state(rpm, ownOverstressed);
            ChatFormatting color = switch (state) {
                case "working" -> ChatFormatting.AQUA;
                case "down_own", "down_other" -> ChatFormatting.RED;
                default -> ChatFormatting.GOLD;
            };
            out.add(Component.m_237110_(K + state, name, PowerPoles.fmt(rpm), PowerKit.MIN_RPM)
                    .m_130940_(color));
            if (pole) {
                out.add(Component.m_237110_(K + "own",
                        PowerPoles.su(ownPerRpm * rpm), PowerPoles.fmt(ownPerRpm))
                        .m_130940_(ChatFormatting.GRAY));
                out.add(Component.m_237110_(K + "network",
                        PowerPoles.su(su), turning, turrets, boxes)
                        .m_130940_(ChatFormatting.GRAY));
            }
            if (create) {
                out.add(Component.m_237110_(K + "create",
                        PowerPoles.su(shown), PowerPoles.su(capacity))
                        .m_130940_(shown > capacity
                                ? ChatFormatting.RED : ChatFormatting.GRAY));
            }
            return out;
        }

        /** Goggle lines: title and state, and when on a pole also own burden, network SU
         *  and part counts, indented under the name. */
        void goggles(List<Component> out, float rpm, float ownPerRpm, boolean ownOverstressed) {
            String state = state(rpm, ownOverstressed);
            out.add(Component.m_237113_("    ").m_7220_(
                    Component.m_237115_(G + "title").m_130940_(ChatFormatting.GRAY)));
            ChatFormatting color = switch (state) {
                case "working" -> ChatFormatting.AQUA;
                case "down_own", "down_other" -> ChatFormatting.RED;
                default -> ChatFormatting.GOLD;
            };
            out.add(Component.m_237113_("     ").m_7220_(
                    Component.m_237110_(G + state, PowerKit.MIN_RPM).m_130940_(color)));
            if (!pole) {
                return;
            }
            out.add(Component.m_237113_("     ").m_7220_(Component.m_237110_(
                    G + "own", PowerPoles.su(ownPerRpm * rpm)).m_130940_(ChatFormatting.GRAY)));
            out.add(Component.m_237113_("     ").m_7220_(Component.m_237110_(
                    G + "network", PowerPoles.su(su)).m_130940_(ChatFormatting.GRAY)));
            out.add(Component.m_237113_("     ").m_7220_(Component.m_237110_(
                    G + "parts", turning, turrets, boxes).m_130940_(ChatFormatting.DARK_GRAY)));
        }
    }

    /** The kit's zone rule: allowed wherever the beacon's zone allows it; otherwise, on
     *  the server, allowed inside an overworld Fobs zone, else the beacon's "overworld"
     *  problem or "kit_outside". */
    static String zone(Level level, BlockPos pos) {
        String problem = BaseZone.problem(level, pos);
        // On a client, or where the beacon's zone allows, there is no problem.
        if (problem != null && level instanceof ServerLevel server) {
            // Only the overworld can rescue a placement through a Fobs zone.
            if (server.m_46472_() == Level.f_46428_ && Fobs.zoneAt(server, pos) != null) {
                return null;
            }
            // An "overworld" problem passes through unchanged; every other beacon problem is
            // reported as kit_outside.
            return problem.equals("overworld") ? problem : "kit_outside";
        }
        return null;
    }

    /** A kit block's item: placed under the kit's zone rule, with an optional tooltip line. */
    static class KitItem extends BaseZone.ZoneItem {
        final String tip;

        KitItem(Block block, String tip) {
            super(block);
            this.tip = tip;
        }

        @Override
        String zone(Level level, BlockPos pos) {
            return PowerKit.zone(level, pos);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            if (tip != null) {
                lines.add(Component.m_237115_("tooltip.eternal_defense." + tip).m_130940_(ChatFormatting.GRAY));
            }
            // The zone line is always added, after the optional tip.
            lines.add(Component.m_237115_("tooltip.eternal_defense.kit_zone")
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
