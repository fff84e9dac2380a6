/* Stand-in for Minecraft 1.20.1's Registry: ids to values in registration order, iterable, with id lookup. */
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        }
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    /** getKey: the id of a value, or null when it is not registered. */
    public ResourceLocation m_7981_(T value) {
        return idOf.get(value);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public int size() {
        return byId.size();
    }

    public Map<ResourceLocation, T> entries() {
        return java.util.Collections.unmodifiableMap(byId);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
