/*
 * Extends the block display with a tint colour and an optional procedural box, kept in synched
 * entity data so clients receive the same values the server sets. setProceduralBox and
 * setDynamicRadius write the box corners, cut face, a bit-packed face mask and a radius, and the
 * accessors read them back, unpacking corners into block units. A box minimum of -1 means no box,
 * which is what hasProceduralBox tests. Saving writes the raw packed ints with a format number,
 * and loading either copies them back or converts the older 6-bit layout.
 */
package com.velverex.timbertales.visual;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class TintedBlockDisplayEntity extends Display.BlockDisplay {
    /**
     * NBT key names used here and in m_7378_ and m_7380_ must match, or saved pieces will not
     * reload their data.
     */
    private static final String TAG_TINT_COLOR = "timber_tales_tint_color";
    private static final String TAG_BOX_FORMAT = "timber_tales_box_format";
    /**
     * Written with every saved box; loading copies packed values directly only when the stored
     * number is at least this.
     */
    private static final int BOX_FORMAT_EXTENDED = 2;
    /**
     * Opaque white with all channels at 0xFF, the same bit pattern as the -1 that
     * spawnProceduralPiece passes.
     */
    private static final int DEFAULT_TINT = 0xFFFFFFFF;

    /**
     * Each accessor is registered against this class and holds one int; DATA_BOX_MIN and
     * DATA_BOX_MAX each carry three packed 7-bit corner coordinates.
     */
    private static final EntityDataAccessor<Integer> DATA_TINT_COLOR =
            SynchedEntityData.m_135353_(TintedBlockDisplayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_BOX_MIN =
            SynchedEntityData.m_135353_(TintedBlockDisplayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_BOX_MAX =
            SynchedEntityData.m_135353_(TintedBlockDisplayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_CUT_FACE =
            SynchedEntityData.m_135353_(TintedBlockDisplayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FACE_MASK =
            SynchedEntityData.m_135353_(TintedBlockDisplayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DYNAMIC_RADIUS =
            SynchedEntityData.m_135353_(TintedBlockDisplayEntity.class, EntityDataSerializers.f_135028_);

    public TintedBlockDisplayEntity(EntityType<? extends Display.BlockDisplay> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Registers defaults after the parent's data: -1 in both box fields means no procedural box,
     * and mask 63 sets bits 0-5, so all six faces start visible.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TINT_COLOR, DEFAULT_TINT);
        this.f_19804_.m_135372_(DATA_BOX_MIN, -1);
        this.f_19804_.m_135372_(DATA_BOX_MAX, -1);
        this.f_19804_.m_135372_(DATA_CUT_FACE, Direction.NORTH.ordinal());
        this.f_19804_.m_135372_(DATA_FACE_MASK, 63);
        this.f_19804_.m_135372_(DATA_DYNAMIC_RADIUS, 0);
    }

    public int tintColor() {
        return this.m_20088_().m_135370_(DATA_TINT_COLOR);
    }

    public void setTintColor(int tintColor) {
        this.m_20088_().m_135381_(DATA_TINT_COLOR, tintColor);
    }

    // Each corner is packed as three 7-bit half-pixel coordinates covering
    // -16..32 pixels, so a box may extend beyond its own block.
    public void setProceduralBox(double[] box, Direction cutFace, int faceMask) {
        // box must hold at least six entries, minX, minY, minZ, maxX, maxY and maxZ, in pixels. A
        // packed value uses only 21 bits and is never negative, so hasProceduralBox is true after
        // any call.
        this.m_20088_().m_135381_(DATA_BOX_MIN, pack(box[0], box[1], box[2]));
        this.m_20088_().m_135381_(DATA_BOX_MAX, pack(box[3], box[4], box[5]));
        this.m_20088_().m_135381_(DATA_CUT_FACE, cutFace.ordinal());
        this.m_20088_().m_135381_(DATA_FACE_MASK, faceMask);
    }

    public boolean hasProceduralBox() {
        return this.m_20088_().m_135370_(DATA_BOX_MIN) >= 0;
    }

    /**
     * Results are in block units: a coordinate of 8 pixels is stored as 48 and unpacks to (48 -
     * 32) / 32 = 0.5. Check hasProceduralBox first, because the -1 default unpacks to (127 - 32) /
     * 32 = 2.96875.
     */
    public float boxMinX() { return unpack(this.m_20088_().m_135370_(DATA_BOX_MIN), 0); }
    public float boxMinY() { return unpack(this.m_20088_().m_135370_(DATA_BOX_MIN), 1); }
    public float boxMinZ() { return unpack(this.m_20088_().m_135370_(DATA_BOX_MIN), 2); }
    public float boxMaxX() { return unpack(this.m_20088_().m_135370_(DATA_BOX_MAX), 0); }
    public float boxMaxY() { return unpack(this.m_20088_().m_135370_(DATA_BOX_MAX), 1); }
    public float boxMaxZ() { return unpack(this.m_20088_().m_135370_(DATA_BOX_MAX), 2); }
    public Direction cutFace() {
        // Out-of-range ordinals fall back to NORTH, the same value registered by default.
        int ordinal = this.m_20088_().m_135370_(DATA_CUT_FACE);
        Direction[] values = Direction.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : Direction.NORTH;
    }
    // Face mask layout: bits 0-5 are per-face visibility flags, bit 6 marks a
    // dynamic sleeve, bits 7-9 hold the sleeve direction as ordinal + 1, and
    // bit 10 marks a whole dynamic branch.
    public boolean isFaceVisible(Direction d) { return (this.m_20088_().m_135370_(DATA_FACE_MASK) & (1 << d.ordinal())) != 0; }
    /**
     * Bits 6, 7-9 and 10 are each read on their own, so no accessor checks one flag before
     * reporting another.
     */
    public boolean isDynamicSleeve() { return (this.m_20088_().m_135370_(DATA_FACE_MASK) & (1 << 6)) != 0; }
    public boolean isWholeDynamicBranch() { return (this.m_20088_().m_135370_(DATA_FACE_MASK) & (1 << 10)) != 0; }
    public Direction dynamicSleeveDirection() {
        // Example: mask 63 | (1 << 6) | (3 << 7) gives code 3 and values()[2], which is NORTH.
        // Codes 0 and 7 fall back to UP.
        int code = (this.m_20088_().m_135370_(DATA_FACE_MASK) >> 7) & 0b111;
        return code >= 1 && code <= 6 ? Direction.values()[code - 1] : Direction.UP;
    }

    // Radius is clamped to 0..24.
    public void setDynamicRadius(int r) { this.m_20088_().m_135381_(DATA_DYNAMIC_RADIUS, Math.max(0, Math.min(24, r))); }
    public int dynamicRadius() { return this.m_20088_().m_135370_(DATA_DYNAMIC_RADIUS); }
    /**
     * Falls back to the default state of Blocks.f_50016_ when m_276881_ returns null, so the
     * result is never null.
     */
    public BlockState displayedBlockState() {
        Display.BlockDisplay.BlockRenderState renderState = this.m_276881_();
        return renderState == null ? Blocks.f_50016_.m_49966_() : renderState.f_276526_();
    }

    /**
     * Components sit at bit offsets 0, 7 and 14, using 21 bits in all.
     */
    private static int pack(double x, double y, double z) {
        return extendedHalfPixels(x)
                | (extendedHalfPixels(y) << 7)
                | (extendedHalfPixels(z) << 14);
    }

    /**
     * Adds 16 pixels, doubles to half-pixels, then clamps to 0..96. So -16 px gives 0, 8 px gives
     * 48 and 32 px gives 96, and values beyond that range go to the nearest end.
     */
    private static int extendedHalfPixels(double value) {
        return Math.max(0, Math.min(96, (int) Math.round((value + 16.0D) * 2.0D)));
    }
    /**
     * Reverses the packing into block units by taking the 7-bit field, subtracting 32 and dividing
     * by 32, so 0 maps to -1.0 and 96 maps to 2.0.
     */
    private static float unpack(int packed, int component) {
        return (((packed >> (component * 7)) & 0x7F) - 32) / 32.0f;
    }

    // Older saves packed each coordinate as 6-bit half-pixels.
    private static double legacyTexels(int packed, int component) {
        // Yields 0..31.5 pixels from a 6-bit half-pixel field. For example, 32 gives 16.0, which
        // setProceduralBox repacks as 64 and which unpacks to 1.0.
        return ((packed >> (component * 6)) & 0x3F) / 2.0D;
    }

    /**
     * Restores the tint for every entity, using DEFAULT_TINT when the key is absent. Box fields
     * are read only when a box minimum was saved, so entities saved without a box keep the -1
     * defaults.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setTintColor(tag.m_128441_(TAG_TINT_COLOR) ? tag.m_128451_(TAG_TINT_COLOR) : DEFAULT_TINT);
        if (tag.m_128441_("timber_tales_box_min")) {
            int cutFaceOrd = tag.m_128451_("timber_tales_cut_face");
            Direction[] values = Direction.values();
            Direction cutFace = (cutFaceOrd >= 0 && cutFaceOrd < values.length) ? values[cutFaceOrd] : Direction.NORTH;
            // A missing mask defaults to 63, leaving all faces visible.
            int mask = tag.m_128441_("timber_tales_face_mask") ? tag.m_128451_("timber_tales_face_mask") : 63;
            // Current-format ints are copied into synched data without repacking. Older saves pass
            // through legacyTexels and setProceduralBox, which convert them to the 7-bit layout.
            if (tag.m_128451_(TAG_BOX_FORMAT) >= BOX_FORMAT_EXTENDED) {
                this.m_20088_().m_135381_(DATA_BOX_MIN, tag.m_128451_("timber_tales_box_min"));
                this.m_20088_().m_135381_(DATA_BOX_MAX, tag.m_128451_("timber_tales_box_max"));
                this.m_20088_().m_135381_(DATA_CUT_FACE, cutFace.ordinal());
                this.m_20088_().m_135381_(DATA_FACE_MASK, mask);
            } else {
                int minPacked = tag.m_128451_("timber_tales_box_min");
                int maxPacked = tag.m_128451_("timber_tales_box_max");
                this.setProceduralBox(new double[]{
                        legacyTexels(minPacked, 0), legacyTexels(minPacked, 1), legacyTexels(minPacked, 2),
                        legacyTexels(maxPacked, 0), legacyTexels(maxPacked, 1), legacyTexels(maxPacked, 2)
                }, cutFace, mask);
            }
            // Goes through setDynamicRadius, so a saved value is clamped to 0..24 again on load.
            this.setDynamicRadius(tag.m_128451_("timber_tales_dynamic_radius"));
        }
    }

    /**
     * The tint is always saved. Box fields are written only when hasProceduralBox is true,
     * together with the current format number so the next load takes the direct-copy branch.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(TAG_TINT_COLOR, this.tintColor());
        if (this.hasProceduralBox()) {
            tag.m_128405_("timber_tales_box_min", this.m_20088_().m_135370_(DATA_BOX_MIN));
            tag.m_128405_("timber_tales_box_max", this.m_20088_().m_135370_(DATA_BOX_MAX));
            tag.m_128405_("timber_tales_cut_face", this.m_20088_().m_135370_(DATA_CUT_FACE));
            tag.m_128405_("timber_tales_face_mask", this.m_20088_().m_135370_(DATA_FACE_MASK));
            tag.m_128405_(TAG_BOX_FORMAT, BOX_FORMAT_EXTENDED);
            tag.m_128405_("timber_tales_dynamic_radius", this.dynamicRadius());
        }
    }
}
