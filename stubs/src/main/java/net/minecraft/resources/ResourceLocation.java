/* Stand-in for Minecraft 1.20.1's ResourceLocation: a namespace:path id, equal by both parts. */
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        int separator = id.indexOf(':');
        this.namespace = separator >= 0 ? id.substring(0, separator) : "minecraft";
        this.path = separator >= 0 ? id.substring(separator + 1) : id;
    }

    /** getNamespace */
    public String m_135827_() { return namespace; }
    /** getPath */
    public String m_135815_() { return path; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // Orders by the whole namespace:path string; the game compares paths first, then
        // namespaces.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
