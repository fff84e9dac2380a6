/* Stand-in for Minecraft 1.20.1's VoxelShape: a union of boxes in block units (0..1). */
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    /** isEmpty */
    public boolean m_83281_() { return boxes.isEmpty(); }
    /** optimize: the boxes are kept as they are. */
    public VoxelShape m_83296_() { return this; }
    /** toAabbs */
    public List<AABB> m_83299_() { return boxes; }
}
