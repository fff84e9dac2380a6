/*
 * Two cut shapes. Each returns its lowercase serialized name through StringRepresentable, and
 * CutVisualManager reads it from cut-visual block state properties.
 */
package com.velverex.timbertales.cut;

import net.minecraft.util.StringRepresentable;

public enum CutShape implements StringRepresentable {
    CARDINAL("cardinal"),
    CORNER("corner");

    private final String serializedName;

    CutShape(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String m_7912_() {
        return this.serializedName;
    }
}
