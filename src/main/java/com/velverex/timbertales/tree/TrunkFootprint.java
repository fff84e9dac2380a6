/*
 * Finds the cross-section of the trunk at the cut by flooding north, south, east and west from the
 * cut log over logs of the same wood family, capped at maxLogs. TreeScanner uses the set to tell
 * the cut trunk from neighbouring columns. isExactTwoByTwo reuses it to test for a 2×2 trunk.
 */
package com.velverex.timbertales.tree;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class TrunkFootprint {

    private static final Direction[] HORIZONTAL = {
            Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST
    };

    private TrunkFootprint() {}

    public static Set<BlockPos> collect(Level level, BlockPos cutLog, int maxLogs, BlockState startStateOverride) {
        // The override decides the family and stands in for the world state at the cut position
        // alone.
        BlockState familyState = startStateOverride == null ? level.m_8055_(cutLog) : startStateOverride;
        // A cut visual carries no wood family of its own; borrow it from an intact log above or below.
        if (TreeCompatibility.isCutVisual(familyState)) {
            BlockState above = level.m_8055_(cutLog.m_7494_());
            BlockState below = level.m_8055_(cutLog.m_7495_());
            // An intact log above wins over one below. If neither qualifies, familyState stays a
            // cut visual and the family filter below is skipped.
            if (TreeCompatibility.isLog(above) && !TreeCompatibility.isCutVisual(above)) familyState = above;
            else if (TreeCompatibility.isLog(below) && !TreeCompatibility.isCutVisual(below)) familyState = below;
        }

        Set<BlockPos> footprint = new LinkedHashSet<>();
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(cutLog.m_7949_());
        visited.add(cutLog.m_7949_());

        // Math.max(1, maxLogs) lets at least one position in, even when maxLogs is 0 or negative.
        while (!queue.isEmpty() && footprint.size() < Math.max(1, maxLogs)) {
            BlockPos pos = queue.remove();
            BlockState state = pos.equals(cutLog) && startStateOverride != null
                    ? startStateOverride
                    : level.m_8055_(pos);

            if (!TreeCompatibility.isLog(state)) continue;
            // Cut visuals are accepted whatever their family, so partly cut trunk blocks still
            // count.
            if (!TreeCompatibility.isCutVisual(state)
                    && !TreeCompatibility.isCutVisual(familyState)
                    && !TreeCompatibility.sameWoodFamily(familyState, state)) continue;

            footprint.add(pos);
            // Non-log neighbours are queued too and rejected when dequeued, and the visited set
            // keeps each from being read twice.
            for (Direction direction : HORIZONTAL) {
                BlockPos next = pos.m_121945_(direction).m_7949_();
                if (visited.add(next)) queue.add(next);
            }
        }

        return footprint;
    }

    /**
     * With a cap of 5, any footprint larger than four stops at five and fails the size test. Four
     * positions whose minX..maxX and minZ..maxZ spans are both 1 must fill a 2×2 square. Four in a
     * row give a span of 3 and return false.
     */
    public static boolean isExactTwoByTwo(Level level, BlockPos cutLog) {
        Set<BlockPos> footprint = collect(level, cutLog, 5, null);
        if (footprint.size() != 4) return false;

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : footprint) {
            minX = Math.min(minX, pos.m_123341_());
            maxX = Math.max(maxX, pos.m_123341_());
            minZ = Math.min(minZ, pos.m_123343_());
            maxZ = Math.max(maxZ, pos.m_123343_());
        }

        return maxX - minX == 1 && maxZ - minZ == 1;
    }
}
