/* Stand-in for Minecraft 1.20.1's IntegerProperty: a property over an inclusive int range. */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        List<Integer> range = new ArrayList<>();
        // The game rejects a negative min, or a max not above min; here a min above max just
        // yields no values.
        for (int value = min; value <= max; value++) range.add(value);
        this.values = List.copyOf(range);
    }

    /** create */
    public static IntegerProperty m_61631_(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(Integer value) {
        return value.toString();
    }
}
