/* Stand-in for Dynamic Trees' TreeHelper: finds the branch a trunk shell belongs to, and the species of a tree. */
package com.dtteam.dynamictrees.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.tree.species.Species;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeHelper {
    private TreeHelper() {
    }

    /** The position of the branch a trunk shell wraps; any other position comes back as it is. */
    public static BlockPos dereferenceTrunkShell(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof TrunkShellBlock ? TrunkShellBlock.corePos(state, pos) : pos;
    }

    /** The species of the branch at pos (a trunk shell counts as its branch): its family's; null where no branch is. */
    public static Species getExactSpecies(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(dereferenceTrunkShell(level, pos));
        return state.m_60734_() instanceof BranchBlock branch ? branch.getFamily().getCommonSpecies() : null;
    }
}
