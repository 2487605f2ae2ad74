// Stand-in for Forge's ModelData: extra data handed to models when drawing.
package net.minecraftforge.client.model.data;

/** Plain: only the empty data. */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
