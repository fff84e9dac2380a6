/*
 * Flood-fills log blocks breadth first from a cut position, capped at maxLogs, then gathers the
 * leaves and vines that belong to the logs it found and returns them all as a TreeScan. Before the
 * log walk it asks TrunkFootprint for the cut trunk's cross-section.
 * looksLikeAnotherSupportedColumn uses that set to refuse sideways and diagonal steps into other
 * standing columns. Face neighbours and diagonal branch neighbours share one visited set and one
 * queue, so each position is enqueued at most once. Foliage is gathered twice: first from a small
 * box around every log during the walk, then by a capped flood through connected leaves
 * afterwards.
 */
package com.velverex.timbertales.tree;

import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.TimberWood;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeScanner {

    /**
     * The six face neighbours. Any log touching a found log through a face is followed, subject to
     * the height and other-column checks.
     */
    private static final Direction[] LOG_DIRECTIONS = {
            Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.EAST, Direction.WEST
    };

    /**
     * Holds the 20 edge and corner offsets of the surrounding 3×3×3 cube, which is the 26
     * neighbours minus the 6 faces. They bridge logs that touch only diagonally.
     */
    private static final int[][] IRREGULAR_BRANCH_OFFSETS = buildIrregularBranchOffsets();
    /**
     * All 26 neighbours, so the leaf flood also crosses edges and corners.
     */
    private static final int[][] FOLIAGE_DIRECTIONS = buildFoliageDirections();

    /**
     * Seed box around each log: 3 out on both horizontal axes, 2 down and 5 up, which is 7×8×7 =
     * 392 positions per log.
     */
    private static final int FOLIAGE_SEED_RADIUS = 3;
    private static final int FOLIAGE_SEED_DOWN = 2;
    private static final int FOLIAGE_SEED_UP = 5;
    /**
     * Keeps the foliage flood bounded on huge canopies. Reaching the leaf cap stops the whole
     * flood, while reaching the vine cap only stops vines being added.
     */
    private static final int MAX_CONNECTED_LEAVES = 8192;
    private static final int MAX_CONNECTED_VINES = 160;

    private TreeScanner() {}

    public static TreeScan scanFromCut(Level level, BlockPos start, int maxLogs) {
        return scanFromCut(level, start, maxLogs, null);
    }

    /**
     * The override replaces the world state at the start position only, so a scan still works when
     * the block there no longer matches the log being cut.
     */
    public static TreeScan scanFromCut(Level level, BlockPos start, int maxLogs, BlockState startStateOverride) {
        Queue<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visitedLogQueue = new HashSet<>();
        Set<BlockPos> logs = new LinkedHashSet<>();
        Set<BlockPos> leaves = new LinkedHashSet<>();
        Set<BlockPos> vines = new LinkedHashSet<>();
        BlockPos startPos = start.m_7949_();
        queue.add(startPos);
        visitedLogQueue.add(startPos);
        // Collected before the walk because every sideways step consults it.
        Set<BlockPos> trunkFootprint = TrunkFootprint.collect(level, start, maxLogs, startStateOverride);
        boolean truncated = false;

        while (!queue.isEmpty()) {
            BlockPos pos = queue.remove();
            BlockState state = pos.equals(startPos) && startStateOverride != null
                    ? startStateOverride
                    : level.m_8055_(pos);

            // If the start itself is not log-like, nothing is ever queued, and the result has no
            // logs, leaves or vines.
            if (!isLogLike(state)) continue;

            logs.add(pos.m_7949_());

            collectNearbyFoliage(level, pos, leaves, vines);

            for (Direction direction : LOG_DIRECTIONS) {
                BlockPos next = pos.m_121945_(direction);
                if (next.m_123342_() < start.m_123342_()) continue;
                // The neighbour is marked visited before its state is read, so a non-log neighbour
                // is read once and then skipped by both the face and the diagonal paths.
                if (!visitedLogQueue.add(next.m_7949_())) continue;

                // Sideways steps must not wander into a neighbouring tree's trunk.
                if (direction.m_122434_().m_122479_()
                        && looksLikeAnotherSupportedColumn(level, start, next, trunkFootprint)) {
                    continue;
                }

                BlockState nextState = level.m_8055_(next);
                if (isLogLike(nextState)) queue.add(next.m_7949_());
            }

            // Runs after the face neighbours, so positions they already claimed are skipped here.
            collectIrregularBranchLogs(level, start, pos, state, visitedLogQueue, queue, trunkFootprint);

            // The start log is always added before this check, so even maxLogs 0 yields one log.
            // Checked once this log's neighbours are queued, so truncated is true exactly when logs
            // the walk would still take remain: with maxLogs 1 on a tall trunk, the log above.
            if (logs.size() >= maxLogs) {
                truncated = !queue.isEmpty();
                break;
            }
        }

        // Runs once over the final log set, so a truncated walk also limits how far foliage
        // reaches.
        collectConnectedFoliage(level, logs, leaves, vines);

        // LinkedHashSet order carries into the lists, so logs begin with the start position and
        // follow breadth-first order.
        return new TreeScan(
                startPos,
                List.copyOf(logs),
                List.copyOf(leaves),
                List.copyOf(vines),
                truncated
        );
    }

    /**
     * A diagonal neighbour is admitted only if it passes three tests. It must be a log of the same
     * wood family as the current block. It must not be another supported column. It must have
     * leaves or vines in the same box that collectNearbyFoliage scans. Unlike the face path, a
     * rejected candidate is not marked visited, so it can still be accepted later from another log
     * or reached through a face.
     */
    private static void collectIrregularBranchLogs(
            Level level,
            BlockPos start,
            BlockPos pos,
            BlockState currentState,
            Set<BlockPos> visitedLogQueue,
            Queue<BlockPos> queue,
            Set<BlockPos> trunkFootprint
    ) {
        for (int[] offset : IRREGULAR_BRANCH_OFFSETS) {
            BlockPos next = pos.m_7918_(offset[0], offset[1], offset[2]);
            if (next.m_123342_() < start.m_123342_()) continue;
            if (visitedLogQueue.contains(next)) continue;

            BlockState nextState = level.m_8055_(next);
            if (!isLogLike(nextState)) continue;
            // For the start position, currentState is the override when one was given.
            if (!TreeCompatibility.sameWoodFamily(currentState, nextState)) continue;
            if (looksLikeAnotherSupportedColumn(level, start, next, trunkFootprint)) continue;
            if (!hasNearbyNaturalFoliage(level, next)) continue;

            BlockPos immutableNext = next.m_7949_();
            if (visitedLogQueue.add(immutableNext)) queue.add(immutableNext);
        }
    }

    // A column outside the cut trunk that is held up by logs down to the cut height (or a tall run) is a separate tree.
    private static boolean looksLikeAnotherSupportedColumn(Level level, BlockPos start, BlockPos pos, Set<BlockPos> trunkFootprint) {
        // The position is projected onto the start's m_123342_ value. Anything standing over the
        // cut footprint belongs to the cut tree.
        if (trunkFootprint.contains(new BlockPos(pos.m_123341_(), start.m_123342_(), pos.m_123343_()))) return false;
        // Positions whose m_123342_ value is at or below the start's are never treated as another
        // tree.
        if (pos.m_123342_() <= start.m_123342_()) return false;

        SupportColumn support = scanSupportColumnDown(level, pos.m_7495_(), start.m_123342_());
        // Seven stacked logs count as a separate tree even when their run ends above the cut
        // height.
        return support.reachesCutHeight() || support.logCount() >= 7;
    }

    /**
     * Counts consecutive log-like blocks stepping down from start. It returns as soon as the
     * cursor is within cutY + 1 (reachesCutHeight true) or the count hits 7, and a gap ends the
     * run with false. Example: starting at cutY + 3 over solid logs counts 1, then 2 at cutY + 2,
     * then 3 at cutY + 1, and returns (3, true).
     */
    private static SupportColumn scanSupportColumnDown(Level level, BlockPos start, int cutY) {
        if (!isLogLike(level.m_8055_(start))) return new SupportColumn(0, false);

        int count = 0;
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        while (cursor.m_123342_() >= level.m_141937_() && isLogLike(level.m_8055_(cursor))) {
            count++;
            if (cursor.m_123342_() <= cutY + 1) return new SupportColumn(count, true);
            if (count >= 7) return new SupportColumn(count, false);
            cursor.m_122173_(Direction.DOWN);
        }
        return new SupportColumn(count, false);
    }

    /**
     * Scans offsets (−2, −1, −2) to (2, 2, 2) around the log and classifies each position once,
     * with leaves taking precedence over vines.
     */
    private static void collectNearbyFoliage(Level level, BlockPos pos, Set<BlockPos> leaves, Set<BlockPos> vines) {
        for (BlockPos candidate : BlockPos.m_121940_(pos.m_7918_(-2, -1, -2), pos.m_7918_(2, 2, 2))) {
            BlockState state = level.m_8055_(candidate);
            if (TreeCompatibility.isLeaves(state)) leaves.add(candidate.m_7949_());
            else if (state.m_60713_(Blocks.f_50191_)) vines.add(candidate.m_7949_());
        }
    }

    /**
     * Seeds from the box around every log, then spreads only from leaves, so vines are recorded
     * but never expanded. Seeding and spreading share one visited set, so every position is judged
     * once.
     */
    private static void collectConnectedFoliage(Level level, Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> vines) {
        if (logs.isEmpty()) return;

        Queue<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        for (BlockPos log : logs) {
            BlockPos min = log.m_7918_(-FOLIAGE_SEED_RADIUS, -FOLIAGE_SEED_DOWN, -FOLIAGE_SEED_RADIUS);
            BlockPos max = log.m_7918_(FOLIAGE_SEED_RADIUS, FOLIAGE_SEED_UP, FOLIAGE_SEED_RADIUS);
            for (BlockPos candidate : BlockPos.m_121940_(min, max)) {
                tryQueueFoliage(level, candidate, logs, leaves, vines, queue, visited);
            }
        }

        // The leaf cap is checked per dequeued leaf, and tryQueueFoliage also refuses new leaves
        // once the cap is reached.
        while (!queue.isEmpty() && leaves.size() < MAX_CONNECTED_LEAVES) {
            BlockPos pos = queue.remove();
            for (int[] offset : FOLIAGE_DIRECTIONS) {
                BlockPos next = pos.m_7918_(offset[0], offset[1], offset[2]);
                tryQueueFoliage(level, next, logs, leaves, vines, queue, visited);
            }
        }
    }

    private static void tryQueueFoliage(Level level, BlockPos candidate, Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> vines, Queue<BlockPos> queue, Set<BlockPos> visited) {
        BlockPos pos = candidate.m_7949_();
        // Marked visited before the reach test, so a position found out of reach is never retried.
        if (!visited.add(pos)) return;
        if (!isFoliageWithinTreeReach(pos, logs)) return;

        BlockState state = level.m_8055_(pos);
        if (TreeCompatibility.isLeaves(state)) {
            if (leaves.size() >= MAX_CONNECTED_LEAVES) return;
            leaves.add(pos);
            // A leaf already recorded during the walk is still queued here, so it spreads too.
            queue.add(pos);
        } else if (state.m_60713_(Blocks.f_50191_) && vines.size() < MAX_CONNECTED_VINES) {
            vines.add(pos);
        }
    }

    /**
     * Loops over every log, so each candidate costs up to one pass of the log set. A candidate
     * qualifies if some log lies within 12 on both horizontal axes and the candidate sits at most
     * 5 below or 16 above it. For example, offset (12, 16, −12) passes against that log and (13,
     * 0, 0) fails.
     */
    private static boolean isFoliageWithinTreeReach(BlockPos candidate, Set<BlockPos> logs) {
        for (BlockPos log : logs) {
            int dx = Math.abs(candidate.m_123341_() - log.m_123341_());
            int dy = candidate.m_123342_() - log.m_123342_();
            int dz = Math.abs(candidate.m_123343_() - log.m_123343_());
            if (dx > 12 || dz > 12 || dy < -5 || dy > 16) continue;
            return true;
        }
        return false;
    }

    /**
     * Uses the same box as collectNearbyFoliage but stops at the first leaf or vine.
     */
    private static boolean hasNearbyNaturalFoliage(Level level, BlockPos log) {
        for (BlockPos candidate : BlockPos.m_121940_(log.m_7918_(-2, -1, -2), log.m_7918_(2, 2, 2))) {
            BlockState state = level.m_8055_(candidate);
            if (TreeCompatibility.isLeaves(state) || state.m_60713_(Blocks.f_50191_)) return true;
        }
        return false;
    }

    private static boolean isLogLike(BlockState state) {
        return TreeCompatibility.isLog(state);
    }

    private static TimberWood woodOf(BlockState state) {
        if (TreeCompatibility.isCutVisual(state) && state.m_61138_(CutLogVisualBlock.WOOD)) return state.m_61143_(CutLogVisualBlock.WOOD);
        return TimberWood.fromLog(state);
    }

    private static boolean isIrregularTreeWood(TimberWood wood) {
        return wood == TimberWood.ACACIA
                || wood == TimberWood.JUNGLE
                || wood == TimberWood.SPRUCE
                || wood == TimberWood.DARK_OAK
                || wood == TimberWood.MANGROVE;
    }

    /**
     * Keeps neighbours whose absolute offsets sum to at least 2: for example, (1, 0, 0) is dropped
     * while (1, 1, 0) and (1, 1, 1) are kept.
     */
    private static int[][] buildIrregularBranchOffsets() {
        ArrayList<int[]> offsets = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    if (Math.abs(x) + Math.abs(y) + Math.abs(z) <= 1) continue;
                    if (x != 0 || z != 0) offsets.add(new int[]{x, y, z});
                }
            }
        }
        return offsets.toArray(int[][]::new);
    }

    private static int[][] buildFoliageDirections() {
        ArrayList<int[]> offsets = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    offsets.add(new int[]{x, y, z});
                }
            }
        }
        return offsets.toArray(int[][]::new);
    }

    /**
     * reachesCutHeight is set only when the run got within cutY + 1, and logCount stops at 7.
     */
    private record SupportColumn(int logCount, boolean reachesCutHeight) {}
}
