/*
 * Carries the result of a tree scan from origin: the log, leaf and vine positions found, and a
 * flag for an early stop. The counts are simply the list sizes.
 */
package com.velverex.timbertales.tree;

import java.util.List;

import net.minecraft.core.BlockPos;

public record TreeScan(
        BlockPos origin,
        List<BlockPos> logs,
        List<BlockPos> leaves,
        List<BlockPos> vines,
        boolean truncated
) {
    public int logCount() {
        return this.logs.size();
    }

    public int leafCount() {
        return this.leaves.size();
    }

    public int vineCount() {
        return this.vines.size();
    }
}
