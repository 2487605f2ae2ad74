// Stand-in for TaCZ's CommonGunPackLoader. Gun packs in their plainest form: each class path file
// data/<namespace>/tacz_guns/<path>.json is the gun <namespace>:<path>, a JSON object with the fields
// GunData holds: "ammo" (ammo id), "ammo_amount", "rpm", "bolt" (open_bolt|closed_bolt|manual_action),
// "bolt_action_time", "bullet" {"damage", "extra_damage" {"damage_adjust": [{"distance", "damage"}],
// "head_shot_multiplier"},
// "explosion" {"explode", "radius", "damage"}} and "reload" {"feed"|"cooldown": {"empty", "tactical"}}
// (seconds). Missing fields keep GunData's defaults.
package com.tacz.guns.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Reads the gun packs on the class path into {@link TimelessAPI}'s gun index. */
public final class CommonGunPackLoader {
    private CommonGunPackLoader() {}

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, (JsonDeserializer<ResourceLocation>) (json, type, ctx) -> {
                ResourceLocation id = ResourceLocation.m_135820_(json.getAsString());
                if (id == null) throw new JsonParseException("not an id: " + json);
                return id;
            }).create();

    /** Clears the gun index and fills it from every gun pack file the loader's class path holds; returns how many. */
    public static int loadGuns(ClassLoader loader) {
        TimelessAPI.GUN_INDEX.clear();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only directory roots are read, so a gun pack inside a jar or zip gives no guns
                // here; TaCZ also reads zipped gun packs.
                if (!"file".equals(url.getProtocol())) continue;
                Path data = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path rel = data.relativize(file);
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals("tacz_guns")
                                || !file.toString().endsWith(".json")) continue;
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                        ResourceLocation id = new ResourceLocation(rel.getName(0).toString(), path.substring(0, path.length() - 5));
                        GunData gun = GSON.fromJson(Files.readString(file), GunData.class);
                        TimelessAPI.GUN_INDEX.put(id, new CommonGunIndex(gun));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("gun packs: " + e, e);
        }
        return TimelessAPI.GUN_INDEX.size();
    }
}
