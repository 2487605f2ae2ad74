package dev.obdevel.beacon;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;

/**
 * The loadout station's and capsule's geometry, in Java model coordinates.
 *
 * <p>The cuboids are read straight from the block models; the constants here
 * name points, pivots and travels on those models.
 */
final class LoadoutModel {

    private LoadoutModel() {
    }

    // ---- Model frame -----------------------------------------------------
    // Model space is blocks times 16. One cell spans [0, 16] on all three axes.

    static final double PX = 16.0;

    /** The model's centre in model coordinates. */
    static final double CENTRE = PX / 2.0;

    /** Where the grid's lowest, outermost cells reach, in model units. */
    static final double MIN = -16.0;

    /** Where they reach the other way. */
    static final double MAX = 32.0;

    // ---- Positions, in model coordinates --------------------------------
    //
    // The model spans from MIN to MAX. Everything that names a point on the
    // model names it from there.

    /** The walkable cavity, where one stands. */
    static final double CAVITY_X0 = 1;
    static final double CAVITY_X1 = 15;

    /**
     * The player's FEET rest on the cavity floor. Minecraft places
     * {@code player.getY()} at the feet, so a body standing on the floor has
     * {@code getY() == CAVITY_Y0}.
     */
    static final double CAVITY_Y0 = -13.5;

    /** The cavity's ceiling. */
    static final double CAVITY_Y1 = 21.5;
    static final double CAVITY_Z0 = -2;
    static final double CAVITY_Z1 = 12;

    /** Where the player stands, along the middle of the cavity. */
    static final double STAND_X = CENTRE;
    /** Standing on the cavity floor. */
    static final double STAND_Y = CAVITY_Y0;
    static final double STAND_Z = 5;

    /** The player's hitbox: 0.6 by 1.8 blocks, in model units. */
    static final double HITBOX_WIDTH = 0.6 * PX;
    static final double HITBOX_HEIGHT = 1.8 * PX;

    /** Where the floor's top face sits. */
    static final double FLOOR_TOP = 2.5;

    // ---- Door pivots (hinge lines) ---------------------------------------

    static final double HINGE_RIGHT_X = -5;
    static final double HINGE_LEFT_X = 21;
    static final double HINGE_Z = -11;

    /** How far a door opens, in degrees. */
    static final float DOOR_OPEN = 100f;
    /** A checked door opens a little further. */
    static final float DOOR_CHECKED = DOOR_OPEN + 5f;

    static final double RENDER_INFLATE = 2;
    static final double RING_REST_Y0 = 248.0 / PX;
    static final double RING_REST_Y1 = 288.0 / PX;
    static final double RING_TRAVEL = -29.0;

    // ---- Arm anchors, in model coordinates ------------------------------
    //
    // Each is the hinge the arm swings about.

    static final double[] ARM_A_PIVOT = {72 / PX, 452 / PX, 80 / PX};
    static final double[] ARM_B_PIVOT = {184 / PX, 452 / PX, 80 / PX};

    static final float ARM_TILT = 45f;

    // ---- The printing cycle ---------------------------------------------

    /** One full cycle, in ticks. */
    static final int CYCLE_TICKS = 80;

    static final int DOORS_SHUT_AT = 16;
    static final int PRINT_END = 64;
    static final int ARM_PERIOD = 16;

    /** The tick the steam comes at. */
    static final int STEAM_AT = 64;

    // ---- Particle anchors -------------------------------------------------

    record Point(String name, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Fume origins and directions for the vents. */
    static final List<Point> VENTS = List.of(
            new Point("top_right", -7.75, 24.0, -10.5, 0, -1, 0),
            new Point("top_left", 23.75, 24.0, -10.5, 0, -1, 0),
            new Point("bottom_right", -7.75, -13.0, -10.5, 0, 0.7071, -0.7071),
            new Point("bottom_left", 23.75, -13.0, -10.5, 0, 0.7071, -0.7071));

    static final List<Point> NOZZLES = List.of(
            new Point("west", 0, 16.5, 5, 1, 0, 0),
            new Point("east", 16, 16.5, 5, -1, 0, 0),
            new Point("north", 8, 16.5, -2, 0, 0, 1),
            new Point("south", 8, 16.5, 12, 0, 0, -1));

    static final double[] ARM_A_TIP = {72 / PX, 22.21, 3.95};
    static final double[] ARM_B_TIP = {184 / PX, 22.21, 3.95};

    // ---- Which faces glow ------------------------------------------------

    /** Name prefixes of the station's glowing cuboids. */
    static final Set<String> STATION_GLOW_PREFIXES = Set.of(
            "Screen", "Status_lamps", "Lamp_",
            "Beacon_L", "Beacon_R", "Ceiling_light_f", "Ceiling_light_b");

    static final Set<String> RING_GLOW = Set.of("Print_front", "Print_back", "Print_L", "Print_R");

    // ---- Cuboid geometry, straight off the models ------------------------

    /** The face count of each model. */
    static final Map<String, Integer> FACES = Map.of(
            "loadout_station", 300,
            "loadout_station_door_right", 65,
            "loadout_station_door_left", 68,
            "loadout_station_ring", 81,
            "loadout_station_arm_a", 28,
            "loadout_station_arm_b", 28,
            "loadout_station_assembled", 570);

    // ---- Capsule ---------------------------------------------------------

    /** The capsule's height in model units. */
    static final double CAPSULE_HEIGHT = 2.0 * PX;

    static final double CAPSULE_DOOR_TRAVEL = 4.0;

    /** The door's footprint in model units. */
    static final double CAPSULE_DOOR_X0 = 6;
    static final double CAPSULE_DOOR_X1 = 10.5;
    static final double CAPSULE_DOOR_Y0 = 8;
    static final double CAPSULE_DOOR_Y1 = 21.5;
    static final double CAPSULE_DOOR_Z0 = 3;
    static final double CAPSULE_DOOR_Z1 = 4;

    /** Where the chute sits. */
    static final double CHUTE_X = 8;
    static final double CHUTE_Y = 30.5;
    static final double CHUTE_Z = 8;

    /** The eye's top, at the capsule's height. */
    static final double EYE_TOP = CAPSULE_HEIGHT;

    /** The capsule's two side vents. */
    static final List<Point> CAPSULE_VENTS = List.of(
            new Point("west", 1, 19.25, 9.5, -1, 0, 0),
            new Point("east", 15, 19.25, 9.5, 1, 0, 0));

    static final Map<String, Integer> CAPSULE_FACES = Map.of(
            "loadout_capsule", 148,
            "loadout_capsule_door", 2,
            "loadout_capsule_item", 150);

    // ---- The printing cycle ---------------------------------------------

    /** The door's opening angle at time {@code t}, over one repeating cycle. */
    static float cycleDoor(float t) {
        // The first DOORS_SHUT_AT ticks close the doors linearly from DOOR_OPEN to 0; at t = 8 the
        // angle is 50.
        if (t < DOORS_SHUT_AT) {
            // Shutting.
            return DOOR_OPEN * (1f - clamp(t / (float) DOORS_SHUT_AT));
        }
        if (t < PRINT_END) {
            // Shut while the ring moves.
            return 0f;
        }
        // Opening: the print is ready.
        return DOOR_OPEN * clamp((t - PRINT_END) / (float) DOORS_SHUT_AT);
    }

    /** The ring's travel from its rest position, in model units. */
    static float cycleRing(float t) {
        if (t < DOORS_SHUT_AT) {
            return 0f;
        }
        if (t < PRINT_END) {
            // The ring moves linearly to RING_TRAVEL over the 48 ticks between shutting and
            // PRINT_END; at t = 40 it is at -14.5.
            return (float) RING_TRAVEL * clamp((t - DOORS_SHUT_AT) / (float) (PRINT_END - DOORS_SHUT_AT));
        }
        // After PRINT_END it returns over DOORS_SHUT_AT ticks, matching the doors reopening; from
        // t = 80 on it stays at rest.
        return (float) RING_TRAVEL * (1f - clamp((t - PRINT_END) / (float) DOORS_SHUT_AT));
    }

    /** The arms' swing angle in degrees, about zero on both sides. */
    static float cycleArm(float t) {
        if (t < DOORS_SHUT_AT || t >= PRINT_END) {
            return 0f;
        }
        // One full swing takes ARM_PERIOD ticks, so the 48-tick print span holds three swings,
        // each reaching plus and minus ARM_TILT.
        return ARM_TILT * (float) Math.sin(2.0 * Math.PI * (t - DOORS_SHUT_AT) / (double) ARM_PERIOD);
    }

    /** Whether the station is sparking. Deterministic in the time. */
    static boolean sparking(float t) {
        // True on exactly the same ticks the arms move and the doors are shut.
        return t >= DOORS_SHUT_AT && t < PRINT_END;
    }

    private static float clamp(float v) {
        // Keeps each phase's fraction within [0, 1], so times past a phase's end hold its final
        // value.
        return Math.max(0f, Math.min(1f, v));
    }

    // ---- Orientation -----------------------------------------------------

    /** The quarter turns the model takes from its north-facing build to the given facing. */
    static int quarters(Direction facing) {
        return switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            // NORTH and the vertical directions take no turn.
            default -> 0;
        };
    }

    /**
     * Rotates a model-space point about the vertical through the centre, by the
     * same quarter turns the block takes.
     */
    static double[] turn(double x, double y, double z, Direction facing) {
        double dx = x - CENTRE;
        double dz = z - CENTRE;
        // Each pass turns (dx, dz) a quarter to (-dz, dx) about the centre; facing EAST maps the
        // point (16, y, 8) to (8, y, 16).
        for (int i = 0; i < quarters(facing); i++) {
            double t = dx;
            dx = -dz;
            dz = t;
        }
        return new double[] {CENTRE + dx, y, CENTRE + dz};

    }

    /** Turns a direction vector, with no centring. */
    static double[] turnVector(double dx, double dy, double dz, Direction facing) {
        // Same quarter turns as turn, but applied to a direction, so the centre is not subtracted.
        for (int i = 0; i < quarters(facing); i++) {
            double t = dx;
            dx = -dz;
            dz = t;
        }
        return new double[] {dx, dy, dz};
    }

    /** A model-space point, turned about the centre and scaled down to world blocks. */
    static double[] blocks(double x, double y, double z, Direction facing) {
        double[] p = turn(x, y, z, facing);
        // Y is only scaled: turning never changes height. The standing point (8, -13.5, 5) becomes
        // about (0.5, -0.84, 0.31) blocks facing north.
        return new double[] {p[0] / PX, p[1] / PX, p[2] / PX};
    }

    /** The block-space point the player stands at. */
    static double[] standingPoint(Direction facing) {
        return blocks(STAND_X, STAND_Y, STAND_Z, facing);
    }

    /** The body's yaw: the block's own facing. */
    static float standingYaw(Direction facing) {
        return facing.m_122435_();
    }

    // ---- Parsed cuboids ---------------------------------------------------

    /**
     * One cuboid as the model describes it, in model coordinates.
     *
     * @param glow whether its faces carry light
     */
    record Cube(String name, double x0, double y0, double z0, double x1, double y1, double z1,
                int faces, boolean glow) {
    }

    private static final Map<String, List<Cube>> CUBES = new HashMap<>();

    /** Parses a model (resolving the rotation into the cuboid's bounds). Cached. */
    static synchronized List<Cube> cubes(String model) {
        // The cache is keyed by model name and guarded by this method's lock; a missing or
        // unreadable model throws out of computeIfAbsent, so nothing is stored and the next call
        // tries again.
        return CUBES.computeIfAbsent(model, m -> {
            try (InputStream in = LoadoutModel.class
                    .getResourceAsStream("/assets/eternal_defense/models/block/" + m + ".json")) {
                if (in == null) {
                    throw new IllegalStateException("No model " + m);
                }
                return cubes(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read model " + m, e);
            }
        });

    }

    /**
     * Each element's "from" and "to" are sorted per axis first, so a cube written with swapped
     * corners still yields lo <= hi. An element without a name gets the empty string.
     */
    static List<Cube> cubes(JsonObject model) {
        ArrayList<Cube> out = new ArrayList<>();
        for (JsonElement el : model.getAsJsonArray("elements")) {
            JsonObject e = el.getAsJsonObject();
            JsonArray from = e.getAsJsonArray("from");
            JsonArray to = e.getAsJsonArray("to");
            double[] a = {from.get(0).getAsDouble(), from.get(1).getAsDouble(), from.get(2).getAsDouble()};
            double[] b = {to.get(0).getAsDouble(), to.get(1).getAsDouble(), to.get(2).getAsDouble()};
            double[] lo = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2])};
            double[] hi = {Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2])};
            if (e.has("rotation")) {
                JsonObject r = e.getAsJsonObject("rotation");
                double[][] bounds = rotatedBounds(lo, hi, r.get("axis").getAsString(),
                        r.get("angle").getAsDouble(), r.getAsJsonArray("origin"));
                lo = bounds[0];
                hi = bounds[1];
            }
            // Only a block_light of 15 or more marks a cube as glowing; a lower value or no
            // forge_data leaves it dark.
            boolean glow = e.has("forge_data") && e.getAsJsonObject("forge_data").has("block_light")
                    && e.getAsJsonObject("forge_data").get("block_light").getAsInt() >= 15;
            out.add(new Cube(
                    e.has("name") ? e.get("name").getAsString() : "",
                    lo[0], lo[1], lo[2], hi[0], hi[1], hi[2],
                    e.getAsJsonObject("faces").size(), glow));
        }
        // The returned list is unmodifiable, so the cached copy cannot be changed by a caller.
        return List.copyOf(out);
    }

    /** The axis-aligned hull of a cuboid turned by one of its own element rotations. */
    private static double[][] rotatedBounds(double[] lo, double[] hi, String axis, double angle,
                                            JsonArray origin) {
        double[] o = {origin.get(0).getAsDouble(), origin.get(1).getAsDouble(), origin.get(2).getAsDouble()};
        double c = Math.cos(Math.toRadians(angle));
        double s = Math.sin(Math.toRadians(angle));
        // Seeded at the extremes so the first corner sets both bounds.
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        // Bit 0, 1 and 2 of i pick lo or hi on x, y and z, so the loop visits all eight corners
        // once.
        for (int i = 0; i < 8; i++) {
            double[] p = {(i & 1) == 0 ? lo[0] : hi[0], (i & 2) == 0 ? lo[1] : hi[1],
                    (i & 4) == 0 ? lo[2] : hi[2]};
            double x = p[0] - o[0], y = p[1] - o[1], z = p[2] - o[2];
            // Any axis other than "x" or "y" is treated as "z". Each case rotates the offset from
            // the origin by the angle about that axis before adding the origin back.
            double[] q = switch (axis) {
                case "x" -> new double[] {x, y * c - z * s, y * s + z * c};
                case "y" -> new double[] {x * c + z * s, y, -x * s + z * c};
                default -> new double[] {x * c - y * s, x * s + y * c, z};
            };
            for (int k = 0; k < 3; k++) {
                min[k] = Math.min(min[k], q[k] + o[k]);
                max[k] = Math.max(max[k], q[k] + o[k]);
            }
        }
        return new double[][] {min, max};
    }

    // ---- Collision boxes per grid cell ------------------------------------

    /**
     * The frame boxes of a grid cell, in cell-local model units: the intersection
     * of the model cuboids with that cell's bounds, turned by the block facing.
     * Cached per cell and facing.
     */
    private static final Map<String, List<double[]>> CELL_BOXES = new HashMap<>();

    static synchronized List<double[]> cellBoxes(int dx, int dy, int dz, Direction facing) {
        // The key joins cell offset and facing, so each cell keeps its own list per facing.
        // Capsule keys start with "capsule," and share this map with them.
        return CELL_BOXES.computeIfAbsent(dx + "," + dy + "," + dz + "," + facing, k -> {
            // The centre column is set by hand: open where one stands, floor below, solid above.
            if (dx == 0 && dz == 0) {
                if (dy == 0) {
                    return List.of();
                }
                if (dy == -1) {
                    return List.of(new double[] {0, 0, 0, PX, FLOOR_TOP, PX});
                }
                return List.of(new double[] {0, 5.5, 0, PX, 16, PX});
            }
            ArrayList<double[]> out = new ArrayList<>();
            // The cell's lower corner in model units; cell (1, 0, -1) starts at x = 16, y = 0, z =
            // -16.
            double ox = dx * PX, oy = dy * PX, oz = dz * PX;
            for (String m : List.of("loadout_station", "loadout_station_door_left",
                    "loadout_station_door_right")) {
                for (Cube c : cubes(m)) {
                    // Turn both corners, then take their bounds clipped to the cell.
                    double[] a = turn(c.x0(), c.y0(), c.z0(), facing);
                    double[] b = turn(c.x1(), c.y1(), c.z1(), facing);
                    // Turning can swap which corner is smaller, so min and max are taken again
                    // after turn. Y is not turned, so the cube's own y bounds are used.
                    double x0 = Math.max(Math.min(a[0], b[0]), ox);
                    double x1 = Math.min(Math.max(a[0], b[0]), ox + PX);
                    double y0 = Math.max(c.y0(), oy);
                    double y1 = Math.min(c.y1(), oy + PX);
                    double z0 = Math.max(Math.min(a[2], b[2]), oz);
                    double z1 = Math.min(Math.max(a[2], b[2]), oz + PX);
                    // Boxes thinner than 1e-6 on any axis are dropped, so cubes that only touch
                    // the cell's face add nothing.
                    if (x1 - x0 > 1.0E-6 && y1 - y0 > 1.0E-6 && z1 - z0 > 1.0E-6) {
                        // Stored relative to the cell's corner, so each box lies within [0, 16] on
                        // every axis.
                        out.add(new double[] {x0 - ox, y0 - oy, z0 - oz, x1 - ox, y1 - oy, z1 - oz});
                    }
                }
            }
            return List.copyOf(out);
        });
    }

    /**
     * The corners of a door leaf's cuboids as {@code [x, z]} pairs, turned by
     * angle {@code a} about the leaf's hinge.
     */
    static List<double[]> doorCorners(List<Cube> leaf, boolean right, float a) {
        // The right leaf turns by +a and the left by -a, so both swing outward for a positive
        // angle.
        double hx = right ? HINGE_RIGHT_X : HINGE_LEFT_X;
        double rad = Math.toRadians(right ? a : -a);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        ArrayList<double[]> out = new ArrayList<>();
        for (Cube cube : leaf) {
            // Only x and z matter for a turn about a vertical hinge, so four corners per cube are
            // enough; y is dropped.
            for (int i = 0; i < 4; i++) {
                double x = (i & 1) == 0 ? cube.x0() : cube.x1();
                double z = (i & 2) == 0 ? cube.z0() : cube.z1();
                double dx = x - hx;
                double dz = z - HINGE_Z;
                // For a = 90 on the right leaf, a point 1 unit along +x from the hinge moves to 1
                // unit along -z.
                out.add(new double[] {hx + dx * c + dz * s, HINGE_Z - dx * s + dz * c});
            }
        }
        return out;
    }

    /** The frame boxes for one capsule cell. */
    static synchronized List<double[]> capsuleBoxes(int dy, Direction facing) {
        return CELL_BOXES.computeIfAbsent("capsule," + dy + "," + facing, k -> {
            ArrayList<double[]> out = new ArrayList<>();
            double oy = dy * PX;
            for (String m : List.of("loadout_capsule", "loadout_capsule_door")) {
                for (Cube c : cubes(m)) {
                    // Slice each box to the cell's height.
                    double[] a = turn(c.x0(), c.y0(), c.z0(), facing);
                    double[] b = turn(c.x1(), c.y1(), c.z1(), facing);
                    // Only y is clipped to the cell; x and z keep the full turned extent of each
                    // cube, unlike cellBoxes.
                    double y0 = Math.max(c.y0(), oy), y1 = Math.min(c.y1(), oy + PX);
                    if (y1 - y0 > 1.0E-6) {
                        out.add(new double[] {Math.min(a[0], b[0]), y0 - oy, Math.min(a[2], b[2]),
                                Math.max(a[0], b[0]), y1 - oy, Math.max(a[2], b[2])});
                    }
                }
            }
            return List.copyOf(out);
        });
    }
}
