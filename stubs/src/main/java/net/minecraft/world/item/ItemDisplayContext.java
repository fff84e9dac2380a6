/* Stand-in for Minecraft 1.20.1's ItemDisplayContext: how an item display shows its item. */
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GROUND, FIXED, GUI, HEAD
}
