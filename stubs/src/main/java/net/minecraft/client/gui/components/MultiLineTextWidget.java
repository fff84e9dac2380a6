/* Stand-in for Minecraft 1.20.1's MultiLineTextWidget: wrapped text. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineTextWidget extends AbstractWidget {
    private boolean centered;

    public MultiLineTextWidget(int x, int y, Component message, Font font) {
        // Height stays one 9-pixel line; Minecraft's widget wraps text into more lines.
        super(x, y, font.m_92895_(message.getString()), 9, message);
    }

    /** setMaxWidth */
    public MultiLineTextWidget m_269098_(int maxWidth) {
        this.width = Math.min(width, maxWidth);
        return this;
    }

    /** setCentered */
    public MultiLineTextWidget m_269484_(boolean centered) {
        this.centered = centered;
        return this;
    }
}
