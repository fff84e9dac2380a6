/* Stand-in for Minecraft 1.20.1's Brightness: block and sky light, 0 to 15. */
package net.minecraft.util;

public record Brightness(int block, int sky) {
}
