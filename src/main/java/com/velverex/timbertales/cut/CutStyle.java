/*
 * Three render styles with lowercase serialized names, which can be cycled in declaration order or
 * parsed back from text.
 */
package com.velverex.timbertales.cut;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum CutStyle implements StringRepresentable {
    CLASSIC("classic"),
    VOXEL("voxel"),
    NATURAL("natural");

    private final String serializedName;

    CutStyle(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String m_7912_() {
        return this.serializedName;
    }

    public CutStyle next() {
        CutStyle[] values = values();
        // Wraps around, so NATURAL goes back to CLASSIC.
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * Null, blank or unknown names all fall back to CLASSIC rather than failing.
     */
    public static CutStyle fromName(String value) {
        if (value != null) {
            // Trimming and Locale.ROOT lowercasing let " Voxel " match "voxel" whatever the
            // default locale is.
            String normalized = value.trim().toLowerCase(Locale.ROOT);
            for (CutStyle style : values()) {
                if (style.serializedName.equals(normalized)) return style;
            }
        }
        return CLASSIC;
    }
}
