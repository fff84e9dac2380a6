/*
 * A single accessor for an entity's tag set, used by WoodChipManager to read chip markers.
 */
package com.velverex.timbertales.platform;

import java.util.Set;

import net.minecraft.world.entity.Entity;

public final class EntityTags {
    private EntityTags() {
    }

    public static Set<String> get(Entity entity) {
        return entity.m_19880_();
    }
}
