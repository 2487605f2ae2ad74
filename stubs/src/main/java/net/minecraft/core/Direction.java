// Stand-in for Minecraft's Direction: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

/** The six block faces with their steps, axes and rotations. */
public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, "down", Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int opposite;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    /**
     * data3d is taken but dropped, unlike the game's Direction, which keeps it and returns it
     * through its 3D data value getter.
     */
    Direction(int data3d, int opposite, int data2d, String name, Axis axis, int stepX, int stepY, int stepZ) {
        this.opposite = opposite;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** byName: the direction of that name, or null. */
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }

    /** from2DDataValue: 0 south, 1 west, 2 north, 3 east. */
    public static Direction m_122407_(int value) { return BY_2D[Math.abs(value % 4)]; }



    /** get2DDataValue (-1 for up and down). */
    public int m_122416_() { return data2d; }
    /** getOpposite. */
    public Direction m_122424_() { return values()[opposite]; }
    /** getClockWise (seen from above). */
    public Direction m_122427_() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }
    /** getCounterClockWise (seen from above). */
    public Direction m_122428_() {
        switch (this) {
            case NORTH: return WEST;
            case WEST: return SOUTH;
            case SOUTH: return EAST;
            case EAST: return NORTH;
            default: throw new IllegalStateException("Unable to get CCW facing of " + this);
        }
    }
    /** getStepX. */
    public int m_122429_() { return stepX; }
    /** getStepY. */
    public int m_122430_() { return stepY; }
    /** getStepZ. */
    public int m_122431_() { return stepZ; }
    /** getAxis. */
    public Axis m_122434_() { return axis; }
    /** toYRot: south 0, west 90, north 180, east 270. */
    public float m_122435_() { return (data2d & 3) * 90.0F; }

    @Override
    public String m_7912_() { return name; }

    @Override
    public String toString() { return name; }

    /** The three axes. */
    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        /** isHorizontal. */
        public boolean m_122479_() { return this != Y; }

        @Override
        public String m_7912_() { return name; }

        @Override
        public String toString() { return name; }
    }

    /** The horizontal plane, iterable over its directions. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }

    }
}
