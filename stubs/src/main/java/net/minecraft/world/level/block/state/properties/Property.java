/* Stand-in for Minecraft 1.20.1's Property: a named block-state property with a fixed set of values. */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return valueClass;
    }

    /** getPossibleValues, in order; the first is the default. */
    public abstract List<T> m_6908_();

    /** getName(value) */
    public abstract String m_6940_(T value);

    /** getValue(name) */
    public Optional<T> m_6215_(String value) {
        return m_6908_().stream().filter(candidate -> m_6940_(candidate).equals(value)).findFirst();
    }

    public boolean allows(Object value) {
        return valueClass.isInstance(value) && m_6908_().contains(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
