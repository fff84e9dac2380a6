/* Stand-in for Minecraft 1.20.1's Tag: a value that NBT data can hold. */
package net.minecraft.nbt;

public interface Tag {
    /** copy */
    Tag m_6426_();
}
