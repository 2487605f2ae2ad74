// Stand-in for Forge's ModList: which mods are present.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A mod counts as loaded when it was added with {@link #add}, or when a class of its stand-in is
 * on the class path (tacz, create, geckolib, the displays mod); minecraft, forge and
 * eternal_defense are always loaded.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Map<String, String> MARKERS = new LinkedHashMap<>();

    static {
        MARKERS.put("tacz", "com.tacz.guns.api.TimelessAPI");
        MARKERS.put("create", "com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType");
        MARKERS.put("geckolib", "software.bernie.geckolib.animatable.GeoEntity");
        MARKERS.put("eternal_displays", "dev.obdevel.displays.DisplayRacks");
    }

    private final Set<String> added = ConcurrentHashMap.newKeySet();

    public ModList() {
        added.add("minecraft");
        added.add("forge");
        added.add("eternal_defense");
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Plain setter for a host program: marks a mod id as loaded. */
    public void add(String modId) {
        added.add(modId);
    }

    public boolean isLoaded(String modId) {
        if (added.contains(modId)) return true;
        String marker = MARKERS.get(modId);
        if (marker == null) return false;
        try {
            // Here the class probe decides; Forge goes by the mods it found.
            Class.forName(marker, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
