// Stand-in for TaCZ's GunSmithTableRecipe: the members this mod calls (by reflection), and its reading from JSON.
package com.tacz.guns.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/** A gun smith table recipe: its inputs and its result. */
public class GunSmithTableRecipe implements Recipe<Container> {
    /** The recipe type its JSON names. */
    public static final String TYPE = "tacz:gun_smith_table_crafting";

    private final ResourceLocation id;
    private final ItemStack output;
    private final List<GunSmithTableIngredient> inputs;

    public GunSmithTableRecipe(ResourceLocation id, ItemStack output, List<GunSmithTableIngredient> inputs) {
        this.id = id;
        this.output = output;
        this.inputs = List.copyOf(inputs);
    }

    /**
     * Reads a recipe: its {@code result} ({@code type} gun, ammo or attachment, {@code id},
     * {@code count}, 1 when absent) becomes TaCZ's item of that type with the id in its
     * {@code GunId}, {@code AmmoId} or {@code AttachmentId} tag; each {@code materials} row
     * ({@code item}: an {@code item} or {@code tag} ingredient, {@code count}, 1 when absent) an
     * input. An unknown result type throws; an unknown material item gives an ingredient of nothing.
     */
    public static GunSmithTableRecipe fromJson(ResourceLocation id, JsonObject json) {
        JsonObject result = json.getAsJsonObject("result");
        String type = result.get("type").getAsString();
        String key = switch (type) {
            case "gun" -> "GunId";
            case "ammo" -> "AmmoId";
            case "attachment" -> "AttachmentId";
            default -> throw new IllegalArgumentException("unknown result type " + type);
        };
        String item = type.equals("gun") ? "modern_kinetic_gun" : type;
        ItemStack output = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("tacz", item)), count(result));
        output.m_41784_().m_128359_(key, result.get("id").getAsString());
        List<GunSmithTableIngredient> inputs = new ArrayList<>();
        for (JsonElement row : json.getAsJsonArray("materials")) {
            JsonObject material = row.getAsJsonObject();
            JsonObject ingredient = material.getAsJsonObject("item");
            inputs.add(new GunSmithTableIngredient(ingredient.has("tag")
                    ? Ingredient.m_204132_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(ingredient.get("tag").getAsString())))
                    : Ingredient.m_43929_(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(ingredient.get("item").getAsString()))),
                    count(material)));
        }
        return new GunSmithTableRecipe(id, output, inputs);
    }

    private static int count(JsonObject object) {
        return object.has("count") ? object.get("count").getAsInt() : 1;
    }

    public List<GunSmithTableIngredient> getInputs() {
        return inputs;
    }

    /** getResultItem. */
    public ItemStack m_8043_(RegistryAccess access) {
        return output;
    }

    /** getId. */
    public ResourceLocation m_6423_() {
        return id;
    }
}
