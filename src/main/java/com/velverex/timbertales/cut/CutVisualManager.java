/*
 * Replaces a log being cut with a cut-visual block and, for procedural states, a set of display
 * pieces. For each dimension and position it records the original state, face, shape and piece
 * entity ids so the change can be undone or dropped later. show and placeStored build the visual
 * state, reuse or spawn pieces through updateProceduralVisuals and write the block. restore writes
 * the original state back, while forget only drops tracking and pieces. Every lookup goes through
 * trackedCut, which can rebuild a missing entry from a cut-visual block already in the world, so
 * the map can be filled again from world state.
 */
package com.velverex.timbertales.cut;

import com.velverex.timbertales.TimberTalesBlocks;
import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.core.ChopRules;
import com.velverex.timbertales.tree.DynamicTreesCompat;
import com.velverex.timbertales.tree.TreeCompatibility;
import com.velverex.timbertales.visual.BlockDisplayAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class CutVisualManager {
    /**
     * Stage used when one cut is enough, and the top stage passed to ChopRules.visualStage
     * otherwise.
     */
    private static final int MAX_CARDINAL_CUT_VISUAL_STAGE = 6;
    private static final int MAX_CORNER_CUT_VISUAL_STAGE = 6;

    /**
     * Entries are added by show, placeStored and the lazy rebuild in trackedCut.
     */
    private final Map<CutKey, StoredCut> cuts = new HashMap<>();

    /**
     * The first show for a position fixes its original state, face and shape; later calls only
     * change the stage, and their cutState, cutFace and shape are ignored. Vertical faces are
     * stored as NORTH.
     */
    public void show(ServerLevel level, BlockPos pos, BlockState cutState, Direction cutFace, CutShape shape, int blockCuts, int requiredBlockCuts) {
        CutKey key = new CutKey(level.m_46472_(), pos.m_7949_());
        StoredCut existing = trackedCut(level, pos);
        BlockState original = existing == null ? cutState : existing.originalState();
        Direction face = existing == null ? horizontalFace(cutFace) : existing.face();
        CutShape storedShape = existing == null ? shape : existing.shape();
        int stage = stageFor(storedShape, blockCuts, requiredBlockCuts);
        BlockState visualState = TimberTalesBlocks.cutLogVisualState(original, storedShape, stage, face);
        List<UUID> visuals;
        // Procedural states reuse the existing piece ids by index. Other states remove any old
        // pieces, because the block alone shows the cut.
        if (TimberTalesBlocks.isProceduralCutState(visualState)) {
            visuals = updateProceduralVisuals(level, pos, original, storedShape, stage, face, visualState.m_61143_(CutLogVisualBlock.STYLE), existing == null ? Collections.emptyList() : existing.visuals());
        } else {
            removeVisuals(level, existing);
            visuals = Collections.emptyList();
        }
        // The DynamicTreesCompat path is tried first; only when it returns false is the block set
        // directly with flags 3, which updates neighbours and sends the change to clients.
        if (!DynamicTreesCompat.setCutVisualWithoutBreakingTree(level, pos, original, visualState)) {
            level.m_7731_(pos, visualState, 3);
        }
        // The entry is replaced every time so its id list matches the pieces that now exist.
        this.cuts.put(key, new StoredCut(original, face, storedShape, visuals));
    }

    /**
     * Untracked positions get the defaults, with a vertical default face turned into NORTH.
     */
    public CutOrientation orientationOrDefault(Level level, BlockPos pos, Direction defaultFace, CutShape defaultShape) {
        StoredCut cut = trackedCut(level, pos);
        if (cut == null) return new CutOrientation(horizontalFace(defaultFace), defaultShape);
        return new CutOrientation(cut.face(), cut.shape());
    }

    /**
     * Unlike show, this takes the given original state and shape even when the position is already
     * tracked, uses VOXEL when style is null and always builds pieces. Only the pieces get the
     * stage clamped to 1..7; the block state gets the stage as given.
     */
    public void placeStored(ServerLevel level, BlockPos pos, BlockState originalState, Direction logicalFace, CutShape shape, int stage, CutStyle style) {
        CutKey key = new CutKey(level.m_46472_(), pos.m_7949_());
        StoredCut existing = trackedCut(level, pos);
        Direction face = horizontalFace(logicalFace);
        CutStyle cutStyle = style == null ? CutStyle.VOXEL : style;
        BlockState visualState = TimberTalesBlocks.cutLogVisualState(originalState, shape, stage, face).m_61124_(CutLogVisualBlock.STYLE, cutStyle);
        List<UUID> visuals = updateProceduralVisuals(level, pos, originalState, shape, Math.max(1, Math.min(7, stage)), face, cutStyle, existing == null ? Collections.emptyList() : existing.visuals());
        level.m_7731_(pos, visualState, 3);
        this.cuts.put(key, new StoredCut(originalState, face, shape, visuals));
    }

    public void restore(Level level, BlockPos pos) {
        // trackedCut runs before the removal so a cut that exists only in the world is still found
        // and restored.
        StoredCut cut = trackedCut(level, pos);
        this.cuts.remove(new CutKey(level.m_46472_(), pos.m_7949_()));
        if (cut != null) {
            if (level instanceof ServerLevel serverLevel) {
                removeVisuals(serverLevel, cut);
            }
            // The original block is written on any level, but pieces are removed only when the
            // level is a ServerLevel.
            level.m_7731_(pos, cut.originalState, 3);
        }
    }

    /**
     * Leaves the cut-visual block in place; only tracking and pieces go away.
     */
    public void forget(Level level, BlockPos pos) {
        StoredCut cut = trackedCut(level, pos);
        this.cuts.remove(new CutKey(level.m_46472_(), pos.m_7949_()));
        if (cut != null && level instanceof ServerLevel serverLevel) {
            removeVisuals(serverLevel, cut);
        }
    }

    public void forgetTree(Level level, Iterable<BlockPos> positions) {
        ResourceKey<Level> dimension = level.m_46472_();
        for (BlockPos pos : positions) {
            StoredCut cut = trackedCut(level, pos);
            this.cuts.remove(new CutKey(dimension, pos.m_7949_()));
            if (cut != null && level instanceof ServerLevel serverLevel) {
                removeVisuals(serverLevel, cut);
            }
        }
    }

    /**
     * Maps each tracked position to its original state so callers can see the uncut blocks;
     * untracked positions are left out.
     */
    public Map<BlockPos, BlockState> originalOverrides(Level level, Iterable<BlockPos> positions) {
        Map<BlockPos, BlockState> overrides = new HashMap<>();
        for (BlockPos pos : positions) {
            StoredCut cut = trackedCut(level, pos);
            if (cut != null) overrides.put(pos.m_7949_(), cut.originalState);
        }
        return overrides;
    }

    public BlockState originalState(Level level, BlockPos pos, BlockState fallback) {
        StoredCut cut = trackedCut(level, pos);
        return cut == null ? fallback : cut.originalState;
    }

    /**
     * Looks up the cached cut. On a ServerLevel it can also rebuild one when the block there is a
     * cut visual. The original state comes from the first source that gives a log: the display
     * pieces' recorded state, then the first neighbour in up, down, north, south, west, east order
     * that is a log and not a cut visual, then the default state of the visual's WOOD log block.
     * If none gives a log, the visual state itself is used. FACING falls back to NORTH and SHAPE
     * to CARDINAL.
     */
    private StoredCut trackedCut(Level level, BlockPos pos) {
        CutKey key = new CutKey(level.m_46472_(), pos.m_7949_());
        StoredCut tracked = cuts.get(key);
        if (tracked == null && level instanceof ServerLevel serverLevel) {
            BlockState visual = level.m_8055_(pos);
            // Non-visual blocks are not cached, so looking up an ordinary log never creates an
            // entry.
            if (!isCutVisual(visual)) return null;
            BlockState original = BlockDisplayAccess.proceduralOriginalStateAt(serverLevel, pos);
            if (original == null || !TreeCompatibility.isLog(original)) {
                for (Direction direction : new Direction[]{Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                    BlockState neighbour = level.m_8055_(pos.m_121945_(direction));
                    if (TreeCompatibility.isLog(neighbour) && !isCutVisual(neighbour)) {
                        original = neighbour;
                        break;
                    }
                }
            }
            if (original == null || !TreeCompatibility.isLog(original)) {
                original = visual.m_61138_(CutLogVisualBlock.WOOD)
                        ? visual.m_61143_(CutLogVisualBlock.WOOD).logBlock().m_49966_()
                        : visual;
            }
            Direction face = visual.m_61138_(CutLogVisualBlock.FACING)
                    ? visual.m_61143_(CutLogVisualBlock.FACING)
                    : Direction.NORTH;
            CutShape shape = visual.m_61138_(CutLogVisualBlock.SHAPE)
                    ? visual.m_61143_(CutLogVisualBlock.SHAPE)
                    : CutShape.CARDINAL;
            tracked = new StoredCut(original, face, shape, BlockDisplayAccess.proceduralPieceIdsAt(serverLevel, pos));
            cuts.put(key, tracked);
        }
        return tracked;
    }

    public boolean isCutVisual(BlockState state) {
        return state.m_60713_(TimberTalesBlocks.CUT_LOG_VISUAL.value()) || state.m_60713_(TimberTalesBlocks.PROCEDURAL_CUT_LOG_VISUAL.value());
    }

    /**
     * Box i first tries to update existingIds[i] in place; if there is no id or the update fails,
     * a new piece is spawned. Ids past the new box count are removed. A failed spawn adds no id,
     * so the list can be shorter than boxes. Branch states with radius above zero use branch
     * geometry sized by the radii of same-family neighbours.
     */
    private static List<UUID> updateProceduralVisuals(ServerLevel level, BlockPos pos, BlockState originalState, CutShape shape, int stage, Direction face, CutStyle style, List<UUID> existingIds) {
        List<UUID> visuals = new ArrayList<>();
        int dynamicRadius = DynamicTreesCompat.isBranch(originalState) ? DynamicTreesCompat.radius(originalState) : 0;
        int[] neighbourRadii = dynamicRadius > 0 ? dynamicNeighbourRadii(level, pos, originalState) : null;
        double[][] boxes = dynamicRadius > 0
                ? CutGeometry.boxesForBranchRadius(style, shape, stage, horizontalIndex(face), dynamicRadius, neighbourRadii)
                : CutLogVisualBlock.boxesFor(style, shape, stage, face);
        for (int i = 0; i < boxes.length; i++) {
            double[] box = boxes[i];
            int faceMask = visibleFaceMask(level, pos, box, boxes);
            UUID existing = i < existingIds.size() ? existingIds.get(i) : null;
            if (existing != null && BlockDisplayAccess.updateProceduralPiece(level, existing, originalState, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), box, face, faceMask, dynamicRadius)) {
                visuals.add(existing);
                continue;
            }
            Entity entity = BlockDisplayAccess.spawnProceduralPiece(level, originalState, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), box, face, faceMask, dynamicRadius);
            if (entity != null) visuals.add(entity.m_20148_());
        }
        for (int i = boxes.length; i < existingIds.size(); i++) {
            BlockDisplayAccess.removeProceduralPiece(level, existingIds.get(i));
        }
        return visuals;
    }

    /**
     * Boxes hold min x, y, z at indices 0-2 and max x, y, z at 3-5. A face bit, indexed by
     * Direction ordinal, is cleared when another box's opposite face lies in the same plane and
     * covers this face's full extent. For example, a box spanning y 0-0.5 under one spanning y
     * 0.5-1 with the same x and z extent loses its UP bit.
     */
    private static int visibleFaceMask(ServerLevel level, BlockPos pos, double[] box, double[][] boxes) {
        int mask = (1 << Direction.values().length) - 1;
        for (double[] other : boxes) {
            if (other == box) continue;
            if (same(box[1], other[4]) && covers(other[0], other[3], box[0], box[3]) && covers(other[2], other[5], box[2], box[5])) {
                mask &= ~(1 << Direction.DOWN.ordinal());
            }
            if (same(box[4], other[1]) && covers(other[0], other[3], box[0], box[3]) && covers(other[2], other[5], box[2], box[5])) {
                mask &= ~(1 << Direction.UP.ordinal());
            }
            if (same(box[2], other[5]) && covers(other[0], other[3], box[0], box[3]) && covers(other[1], other[4], box[1], box[4])) {
                mask &= ~(1 << Direction.NORTH.ordinal());
            }
            if (same(box[5], other[2]) && covers(other[0], other[3], box[0], box[3]) && covers(other[1], other[4], box[1], box[4])) {
                mask &= ~(1 << Direction.SOUTH.ordinal());
            }
            if (same(box[0], other[3]) && covers(other[2], other[5], box[2], box[5]) && covers(other[1], other[4], box[1], box[4])) {
                mask &= ~(1 << Direction.WEST.ordinal());
            }
            if (same(box[3], other[0]) && covers(other[2], other[5], box[2], box[5]) && covers(other[1], other[4], box[1], box[4])) {
                mask &= ~(1 << Direction.EAST.ordinal());
            }
        }
        // A seventh value marks a sleeve: value minus one, clamped to 0-5, is a Direction ordinal.
        // Both faces on that axis are hidden, bit 6 is set, and ordinal plus one is added from bit
        // 7 up. With box[6] = 3, NORTH and SOUTH are hidden and 64 + (3 << 7) = 64 + 384 is set.
        if (box.length > 6) {
            int sleeveFace = Math.max(0, Math.min(5, (int) box[6] - 1));
            Direction direction = Direction.values()[sleeveFace];
            mask &= ~(1 << direction.ordinal());
            mask &= ~(1 << direction.m_122424_().ordinal());
            mask |= 1 << 6;
            mask |= (sleeveFace + 1) << 7;
        }
        return mask;
    }

    /**
     * One radius per Direction ordinal; zero where the neighbour is not a branch of the same
     * family.
     */
    private static int[] dynamicNeighbourRadii(ServerLevel level, BlockPos pos, BlockState originalState) {
        int[] radii = new int[Direction.values().length];
        for (Direction direction : Direction.values()) {
            BlockState neighbour = level.m_8055_(pos.m_121945_(direction));
            if (DynamicTreesCompat.isBranch(neighbour) && DynamicTreesCompat.sameFamily(originalState, neighbour)) {
                radii[direction.ordinal()] = DynamicTreesCompat.radius(neighbour);
            }
        }
        return radii;
    }

    /**
     * North, east, south, west map to 0-3; any other direction also gives 0.
     */
    private static int horizontalIndex(Direction face) {
        if (face == Direction.EAST) return 1;
        if (face == Direction.SOUTH) return 2;
        if (face == Direction.WEST) return 3;
        return 0;
    }

    /**
     * Tolerance of 1.0E-4 so box edges that differ only by floating-point error count as equal.
     */
    private static boolean same(double a, double b) {
        return Math.abs(a - b) < 1.0E-4;
    }

    /**
     * True when span a contains span b within the same tolerance.
     */
    private static boolean covers(double aMin, double aMax, double bMin, double bMax) {
        return aMin <= bMin + 1.0E-4 && aMax >= bMax - 1.0E-4;
    }

    private static void removeVisuals(ServerLevel level, StoredCut cut) {
        if (cut == null) return;
        for (UUID visual : cut.visuals()) {
            BlockDisplayAccess.removeProceduralPiece(level, visual);
        }
    }

    /**
     * A requirement of one or less jumps straight to the top stage, skipping
     * ChopRules.visualStage.
     */
    private static int stageFor(CutShape shape, int blockCuts, int requiredBlockCuts) {
        int maxStage = shape == CutShape.CORNER ? MAX_CORNER_CUT_VISUAL_STAGE : MAX_CARDINAL_CUT_VISUAL_STAGE;
        if (requiredBlockCuts <= 1) return maxStage;
        return ChopRules.visualStage(blockCuts, requiredBlockCuts, maxStage);
    }

    /**
     * Faces on the vertical axis become NORTH, so stored cut faces are always horizontal.
     */
    private static Direction horizontalFace(Direction face) {
        if (face.m_122434_().m_122478_()) return Direction.NORTH;
        return face;
    }

    public record CutOrientation(Direction face, CutShape shape) {
    }

    private record CutKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * visuals holds piece entity ids in box order, which updateProceduralVisuals relies on for
     * reuse by index.
     */
    private record StoredCut(BlockState originalState, Direction face, CutShape shape, List<UUID> visuals) {
    }
}
