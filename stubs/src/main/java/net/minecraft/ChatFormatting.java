/* Stand-in for Minecraft 1.20.1's ChatFormatting: the text colours a Style can carry. */
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_GREEN, GREEN, GOLD, GRAY, RED, WHITE, YELLOW
}
