/* Stand-in for Minecraft 1.20.1's Style: a colour and a font for a piece of text. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public record Style(ChatFormatting color, ResourceLocation font) {
    public static final Style f_131099_ = new Style(null, null);

    /** withFont */
    public Style m_131150_(ResourceLocation font) { return new Style(color, font); }
    /** applyFormat */
    public Style m_131157_(ChatFormatting format) { return new Style(format, font); }
}
