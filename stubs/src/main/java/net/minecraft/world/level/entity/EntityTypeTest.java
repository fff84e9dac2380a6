/* Stand-in for Minecraft 1.20.1's EntityTypeTest: selects entities of a class. */
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** forClass */
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return candidate -> type.isInstance(candidate) ? type.cast(candidate) : null;
    }

    /** tryCast */
    T m_141992_(B candidate);
}
