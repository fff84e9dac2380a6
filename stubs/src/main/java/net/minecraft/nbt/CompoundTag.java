/* Stand-in for Minecraft 1.20.1's CompoundTag: named values (numbers, strings, arrays, nested compounds). */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep their insertion order here, unlike the game's hash map, so key order is not
     * something the game keeps.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128359_(String key, String value) { values.put(key, value); }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public void m_128347_(String key, double value) { values.put(key, value); }
    public void m_128350_(String key, float value) { values.put(key, value); }
    public void m_128379_(String key, boolean value) { values.put(key, value); }
    /**
     * Copies the array when it is put and when it is read, where the game's long-array tag shares
     * it.
     */
    public void m_128388_(String key, long[] value) { values.put(key, value.clone()); }
    public void m_128362_(String key, UUID value) { values.put(key, value); }
    /**
     * Returns the tag just put; the game returns the value this key held before, or null.
     */
    public Tag m_128365_(String key, Tag value) { values.put(key, value); return value; }

    /** contains */
    public boolean m_128441_(String key) { return values.containsKey(key); }
    /** getAllKeys */
    public Set<String> m_128431_() { return values.keySet(); }

    public int m_128451_(String key) { return values.get(key) instanceof Number number ? number.intValue() : 0; }
    public double m_128459_(String key) { return values.get(key) instanceof Number number ? number.doubleValue() : 0.0; }
    public float m_128457_(String key) { return values.get(key) instanceof Number number ? number.floatValue() : 0.0F; }
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean flag && flag; }
    public String m_128461_(String key) { return values.get(key) instanceof String text ? text : ""; }
    public long[] m_128467_(String key) { return values.get(key) instanceof long[] array ? array.clone() : new long[0]; }
    public UUID m_128342_(String key) { return (UUID) values.get(key); }
    /** hasUUID */
    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }
    /** getCompound: a copy-free view of a nested compound, or an empty one. */
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key,
                value instanceof Tag tag ? tag.m_6426_() : value instanceof long[] array ? array.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompoundTag tag) || !tag.values.keySet().equals(values.keySet())) return false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object mine = entry.getValue();
            Object theirs = tag.values.get(entry.getKey());
            if (mine instanceof long[] array ? !(theirs instanceof long[] other2 && java.util.Arrays.equals(array, other2)) : !mine.equals(theirs)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
