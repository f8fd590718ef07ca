/* Stand-in for NeoForge's ModelData: extra model data, here always empty. */
package net.neoforged.neoforge.client.model.data;

public final class ModelData {

    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
