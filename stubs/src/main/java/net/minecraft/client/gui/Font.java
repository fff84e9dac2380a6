/* Stand-in for Minecraft 1.20.1's Font: measures text at a fixed 6 pixels a character. */
package net.minecraft.client.gui;

public class Font {
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
