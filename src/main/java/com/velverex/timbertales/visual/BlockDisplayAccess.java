/*
 * Builds and configures server-side block display entities for the mod's visuals, along with JOML
 * matrices that place geometry inside them. The create variants share one setup sequence and
 * differ only in entity type, tint and whether brightness is overridden. None of them adds the
 * entity to the level. The procedural-piece methods build on createTintedNaturalLighting, mark the
 * result with PROCEDURAL_CUT_TAG and add it to the level. They later find pieces again either by
 * UUID plus that tag or by a per-block search over TintedBlockDisplayEntity instances that carry a
 * box. The matrix helpers return fresh Matrix4f instances meant for setTransformation.
 */
package com.velverex.timbertales.visual;

import com.mojang.math.Transformation;
import com.velverex.timbertales.TimberTalesEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class BlockDisplayAccess {
    /**
     * Entity tag that marks procedural pieces; updateProceduralPiece and removeProceduralPiece act
     * on a UUID only while the entity still carries it, so any other entity reached by that id is
     * left alone.
     */
    public static final String PROCEDURAL_CUT_TAG = "timber_tales.procedural_cut";
    /**
     * Used only by create; the other factories either leave brightness at the entity default or
     * take it from the caller.
     */
    private static final Brightness TIMBER_TALES_BRIGHTNESS = new Brightness(15, 15);

    private BlockDisplayAccess() {
    }

    /**
     * Returns a block display with a fixed full brightness override and no shadow, not yet added
     * to the level, so the caller must still add it. Throws IllegalStateException rather than
     * returning null when the entity type yields null.
     */
    public static Display.BlockDisplay create(ServerLevel level, BlockState state, double x, double y, double z) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            throw new IllegalStateException("Minecraft did not create a block_display entity.");
        }
        setBlockState(display, state);
        // Full block and sky light.
        setBrightness(display, TIMBER_TALES_BRIGHTNESS);
        // Every factory in this class sets shadow strength to 0, so these displays cast no shadow
        // whichever lighting variant is used.
        setShadowStrength(display, 0.0F);
        display.m_6034_(x, y, z);
        display.m_20242_(true);
        display.m_20331_(true);
        return display;
    }

    /**
     * Same sequence as create except brightness is never set, so the display keeps the entity's
     * default lighting instead of the 15/15 override.
     */
    public static Display.BlockDisplay createNaturalLighting(ServerLevel level, BlockState state, double x, double y, double z) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            throw new IllegalStateException("Minecraft did not create a block_display entity.");
        }
        setBlockState(display, state);
        setShadowStrength(display, 0.0F);
        display.m_6034_(x, y, z);
        display.m_20242_(true);
        display.m_20331_(true);
        return display;
    }

    /**
     * Brightness comes from the caller; for example, passing new Brightness(7, 15) gives block
     * light 7 under full sky light.
     */
    public static Display.BlockDisplay createWithBrightness(ServerLevel level, BlockState state, double x, double y, double z, Brightness brightness) {
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        if (display == null) {
            throw new IllegalStateException("Minecraft did not create a block_display entity.");
        }
        setBlockState(display, state);
        setBrightness(display, brightness);
        setShadowStrength(display, 0.0F);
        display.m_6034_(x, y, z);
        display.m_20242_(true);
        display.m_20331_(true);
        return display;
    }

    /**
     * Builds the mod's own TintedBlockDisplayEntity type rather than the vanilla block display, so
     * tint and procedural-box data are available. tintColor is stored as given, and -1 has the
     * same bits as the entity's DEFAULT_TINT 0xFFFFFFFF.
     */
    public static TintedBlockDisplayEntity createTintedWithBrightness(ServerLevel level, BlockState state,
                                                                double x, double y, double z,
                                                                int tintColor, Brightness brightness) {
        TintedBlockDisplayEntity display = TimberTalesEntityTypes.TINTED_BLOCK_DISPLAY.value().m_20615_(level);
        if (display == null) {
            throw new IllegalStateException("Minecraft did not create a tinted Timber Tales block display entity.");
        }
        setBlockState(display, state);
        display.setTintColor(tintColor);
        setBrightness(display, brightness);
        setShadowStrength(display, 0.0F);
        display.m_6034_(x, y, z);
        display.m_20242_(true);
        display.m_20331_(true);
        return display;
    }

    /**
     * Tinted variant with no brightness override; spawnProceduralPiece builds on this one, so
     * procedural pieces keep the entity's default lighting.
     */
    public static TintedBlockDisplayEntity createTintedNaturalLighting(ServerLevel level, BlockState state,
                                                                double x, double y, double z,
                                                                int tintColor) {
        TintedBlockDisplayEntity display = TimberTalesEntityTypes.TINTED_BLOCK_DISPLAY.value().m_20615_(level);
        if (display == null) {
            throw new IllegalStateException("Minecraft did not create a tinted Timber Tales block display entity.");
        }
        setBlockState(display, state);
        display.setTintColor(tintColor);
        setShadowStrength(display, 0.0F);
        display.m_6034_(x, y, z);
        display.m_20242_(true);
        display.m_20331_(true);
        return display;
    }

    public static void setBlockState(Display.BlockDisplay display, BlockState state) {
        display.m_269329_(state);
    }

    /**
     * Wraps the matrix in a Transformation, the type the entity setter takes; matrices usually
     * come from identityTransform or the helpers below.
     */
    public static void setTransformation(Display.BlockDisplay display, Matrix4f matrix) {
        display.m_269214_(new Transformation(matrix));
    }

    public static void setBrightness(Display.BlockDisplay display, Brightness brightness) {
        display.m_269586_(brightness);
    }

    public static void setShadowStrength(Display.BlockDisplay display, float strength) {
        display.m_269228_(strength);
    }

    /**
     * A new Matrix4f is the identity, and each call returns a separate instance, so mutating one
     * never changes another display's matrix.
     */
    public static Matrix4f identityTransform() {
        return new Matrix4f();
    }

    /**
     * Translate then scale, so each vertex is scaled first and then moved, mapping the unit cube
     * to x..x+width, y..y+height, z..z+depth. For example, (0.25F, 0, 0.25F, 0.5F, 1, 0.5F) gives
     * a full-height column spanning 0.25..0.75 on X and Z.
     */
    public static Matrix4f localBoxTransform(float x, float y, float z, float width, float height, float depth) {
        return new Matrix4f().translate(x, y, z).scale(width, height, depth);
    }

    // ─── Procedural display entities ────────────────────────────────────
    // These create a single TintedBlockDisplayEntity carrying bounding-box
    // data that is saved to NBT.

    public static Entity spawnProceduralPiece(ServerLevel level, BlockState state,
                                               double x, double y, double z,
                                               double[] box, Direction cutFace, int faceMask) {
        // Overload that passes a dynamic radius of 0, the same value the entity registers by
        // default.
        return spawnProceduralPiece(level, state, x, y, z, box, cutFace, faceMask, 0);
    }

    /**
     * Creates, configures and adds one piece; setProceduralBox packs the box, cut face and mask
     * into synched data. The tag is attached before the level add, so the piece carries it from
     * the start. Returns null instead of the entity when m_7967_ reports false, so callers must
     * handle a piece that was never added.
     */
    public static Entity spawnProceduralPiece(ServerLevel level, BlockState state,
                                               double x, double y, double z,
                                               double[] box, Direction cutFace, int faceMask,
                                               int dynamicRadius) {
        // -1 leaves the piece untinted.
        TintedBlockDisplayEntity display = createTintedNaturalLighting(level, state, x, y, z, -1);
        display.setProceduralBox(box, cutFace, faceMask);
        display.setDynamicRadius(dynamicRadius);
        display.m_20049_(PROCEDURAL_CUT_TAG);
        return level.m_7967_(display) ? display : null;
    }

    public static boolean updateProceduralPiece(ServerLevel level, UUID id,
                                                 BlockState state,
                                                 double x, double y, double z,
                                                 double[] box, Direction cutFace, int faceMask) {
        // Overload that resets the piece's dynamic radius to 0 on every update.
        return updateProceduralPiece(level, id, state, x, y, z, box, cutFace, faceMask, 0);
    }

    /**
     * Rewrites block state, position, box data and radius of an existing piece in place, leaving
     * tint and lighting untouched. Returns false with no changes when no entity has that UUID,
     * when it is not a TintedBlockDisplayEntity, or when it lacks PROCEDURAL_CUT_TAG.
     */
    public static boolean updateProceduralPiece(ServerLevel level, UUID id,
                                                 BlockState state,
                                                 double x, double y, double z,
                                                 double[] box, Direction cutFace, int faceMask,
                                                 int dynamicRadius) {
        Entity entity = level.m_8791_(id);
        if (!(entity instanceof TintedBlockDisplayEntity display) || !entity.m_19880_().contains(PROCEDURAL_CUT_TAG)) {
            return false;
        }
        setBlockState(display, state);
        display.m_6034_(x, y, z);
        display.setProceduralBox(box, cutFace, faceMask);
        display.setDynamicRadius(dynamicRadius);
        return true;
    }

    /**
     * Has no effect for an unknown id or an entity without PROCEDURAL_CUT_TAG, so repeated calls
     * with the same id do nothing further.
     */
    public static void removeProceduralPiece(ServerLevel level, UUID id) {
        Entity entity = level.m_8791_(id);
        if (entity != null && entity.m_19880_().contains(PROCEDURAL_CUT_TAG)) {
            entity.m_146870_();
        }
    }

    /**
     * Selects through hasProceduralBox in the search box rather than by tag, so any tinted display
     * with box data near pos is caught as well.
     */
    public static void removeProceduralPiecesAt(ServerLevel level, BlockPos pos) {
        for (Entity entity : proceduralPiecesAt(level, pos)) {
            entity.m_146870_();
        }
    }

    /**
     * Walks the pieces at pos in the order the level returns them and yields the first displayed
     * state for which m_60795_ is false. Returns null when no piece qualifies, so callers must
     * handle null.
     */
    public static BlockState proceduralOriginalStateAt(ServerLevel level, BlockPos pos) {
        for (Entity entity : proceduralPiecesAt(level, pos)) {
            if (entity instanceof TintedBlockDisplayEntity display) {
                BlockState state = display.displayedBlockState();
                if (!state.m_60795_()) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Collects ids for later use with updateProceduralPiece or removeProceduralPiece; returns an
     * empty list, not null, when nothing matches.
     */
    public static List<UUID> proceduralPieceIdsAt(ServerLevel level, BlockPos pos) {
        List<UUID> ids = new ArrayList<>();
        for (Entity entity : proceduralPiecesAt(level, pos)) {
            ids.add(entity.m_20148_());
        }
        return ids;
    }

    public static boolean hasProceduralPiecesAt(ServerLevel level, BlockPos pos) {
        return !proceduralPiecesAt(level, pos).isEmpty();
    }

    /**
     * Searches a box 0.01 larger than the block on each side: pos (3, 64, -2) gives X 2.99..4.01,
     * Y 63.99..65.01 and Z -2.01..-0.99, so entities lying exactly on the block boundary are still
     * found. Only TintedBlockDisplayEntity instances whose box has been set pass the filter.
     */
    private static List<Entity> proceduralPiecesAt(ServerLevel level, BlockPos pos) {
        AABB bounds = new AABB(
                pos.m_123341_() - 0.01D, pos.m_123342_() - 0.01D, pos.m_123343_() - 0.01D,
                pos.m_123341_() + 1.01D, pos.m_123342_() + 1.01D, pos.m_123343_() + 1.01D
        );
        return level.m_6249_((Entity) null, bounds, candidate ->
                candidate instanceof TintedBlockDisplayEntity display
                        && display.hasProceduralBox());
    }

    // Rotation about the block centre.
    public static Matrix4f centeredRotation(float angleRadians, float axisX, float axisY, float axisZ) {
        // JOML appends each call on the right, so a vertex is shifted by -0.5, rotated, then
        // shifted back; the centre (0.5, 0.5, 0.5) stays fixed while the corners swing around it.
        return new Matrix4f()
                .translate(0.5F, 0.5F, 0.5F)
                .rotate(angleRadians, axisX, axisY, axisZ)
                .translate(-0.5F, -0.5F, -0.5F);
    }

    // Rotation about the block centre followed by a twist around Y.
    public static Matrix4f centeredRotationTwist(float angleRadians, float axisX, float axisY, float axisZ, float twistRadians) {
        // Applied to a vertex from right to left, the Y twist acts first in the block's own frame,
        // and the axis rotation then tilts the already-twisted block.
        return new Matrix4f()
                .translate(0.5F, 0.5F, 0.5F)
                .rotate(angleRadians, axisX, axisY, axisZ)
                .rotateY(twistRadians)
                .translate(-0.5F, -0.5F, -0.5F);
    }

    /**
     * Scaling happens about the block centre and before the rotation; a scale of 0.5 on every axis
     * shrinks the block to 0.25..0.75 around the centre and then rotates it.
     */
    public static Matrix4f centeredRotationScale(float angleRadians, float axisX, float axisY, float axisZ, float scaleX, float scaleY, float scaleZ) {
        return new Matrix4f()
                .translate(0.5F, 0.5F, 0.5F)
                .rotate(angleRadians, axisX, axisY, axisZ)
                .scale(scaleX, scaleY, scaleZ)
                .translate(-0.5F, -0.5F, -0.5F);
    }

    /**
     * Vertex order is: shift to centre, scale, Y twist, axis rotation, shift back. The scale axes
     * therefore follow the block's own frame, before either rotation.
     */
    public static Matrix4f centeredRotationTwistScale(float angleRadians, float axisX, float axisY, float axisZ, float twistRadians, float scaleX, float scaleY, float scaleZ) {
        return new Matrix4f()
                .translate(0.5F, 0.5F, 0.5F)
                .rotate(angleRadians, axisX, axisY, axisZ)
                .rotateY(twistRadians)
                .scale(scaleX, scaleY, scaleZ)
                .translate(-0.5F, -0.5F, -0.5F);
    }
}
