/*
 * Saves a cut's shape, stage, facing and style as a compound tag under one root key on an item
 * stack, and reads them back into an immutable Data value. Both sides normalise: stage is clamped
 * to 1–7, facing passes through horizontal(), and a null style is written as VOXEL. Unknown shape
 * or facing names read back as CARDINAL and NORTH.
 */
package com.velverex.timbertales.cut;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CutItemData {
    private static final String ROOT_KEY = "TimberTalesCut";

    private CutItemData() {
    }

    public static void write(ItemStack stack, CutShape shape, int stage, Direction facing, CutStyle style) {
        if (stack.m_41619_()) {
            return;
        }
        CompoundTag cut = new CompoundTag();
        cut.m_128359_("shape", shape.m_7912_());
        // Clamped here and again in read, so the value stays in 1–7 even if the tag is edited
        // outside this class.
        cut.m_128405_("stage", Math.max(1, Math.min(7, stage)));
        cut.m_128359_("facing", horizontal(facing).m_122433_());
        cut.m_128359_("style", (style == null ? CutStyle.VOXEL : style).m_7912_());
        CompoundTag root = stack.m_41784_();
        root.m_128365_(ROOT_KEY, cut);
    }

    /**
     * Returns null when the stack test fails or the root key is absent. Otherwise every field gets
     * a value, falling back to a default where a stored name does not match.
     */
    public static Data read(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128441_(ROOT_KEY)) {
            return null;
        }
        CompoundTag cut = root.m_128469_(ROOT_KEY);
        CutShape shape = parseShape(cut.m_128461_("shape"));
        CutStyle style = CutStyle.fromName(cut.m_128461_("style"));
        Direction facing = parseDirection(cut.m_128461_("facing"));
        // Whatever the tag holds is clamped, so 0 reads as 1 and 9 as 7.
        int stage = Math.max(1, Math.min(7, cut.m_128451_("stage")));
        return new Data(shape, stage, facing, style);
    }

    private static CutShape parseShape(String name) {
        for (CutShape shape : CutShape.values()) {
            if (shape.m_7912_().equals(name)) {
                return shape;
            }
        }
        return CutShape.CARDINAL;
    }

    /**
     * A matched name still goes through horizontal(), so it can come back as NORTH.
     */
    private static Direction parseDirection(String name) {
        for (Direction direction : Direction.values()) {
            if (direction.m_122433_().equals(name)) {
                return horizontal(direction);
            }
        }
        return Direction.NORTH;
    }

    /**
     * Null, and any direction whose axis test is true, become NORTH.
     */
    private static Direction horizontal(Direction direction) {
        return direction == null || direction.m_122434_().m_122478_() ? Direction.NORTH : direction;
    }

    /**
     * Only read builds these, through the private constructor. The fields are final and already
     * normalised.
     */
    public static final class Data {
        private final CutShape shape;
        private final int stage;
        private final Direction facing;
        private final CutStyle style;

        private Data(CutShape shape, int stage, Direction facing, CutStyle style) {
            this.shape = shape;
            this.stage = stage;
            this.facing = facing;
            this.style = style;
        }

        public CutShape shape() {
            return shape;
        }

        public int stage() {
            return stage;
        }

        public Direction facing() {
            return facing;
        }

        public CutStyle style() {
            return style;
        }
    }
}
