// Stand-in for Minecraft's ResourceLocation: only the members this mod calls.
package net.minecraft.resources;

/** A namespaced id, "namespace:path"; the namespace defaults to minecraft. */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Unlike the game, which throws ResourceLocationException for a bad namespace or path,
        // this stub throws IllegalArgumentException, so a catch of ResourceLocationException does
        // not catch it here.
        if (!validNamespace(namespace) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path" or "path" (namespace minecraft); invalid text throws. */
    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    private static String[] split(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) return new String[] {"minecraft", id};
        return new String[] {colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1)};
    }

    private static boolean validNamespace(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '/'))
                return false;
        }
        return true;
    }

    /** tryParse: null when the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String[] p = split(id);
        return validNamespace(p[0]) && validPath(p[1]) ? new ResourceLocation(p[0], p[1]) : null;
    }

    /** getNamespace. */
    public String m_135827_() { return namespace; }
    /** getPath. */
    public String m_135815_() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
