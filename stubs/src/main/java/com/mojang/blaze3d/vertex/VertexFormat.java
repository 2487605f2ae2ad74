// Stand-in for Minecraft's VertexFormat: only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** A vertex layout, known by name. */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How vertices form primitives. */
    public enum Mode {
        LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
