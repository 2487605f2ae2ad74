// Stand-in for Minecraft's DefaultVertexFormat: only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** The vanilla vertex layouts the mod names. */
public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    /** Position and colour. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
