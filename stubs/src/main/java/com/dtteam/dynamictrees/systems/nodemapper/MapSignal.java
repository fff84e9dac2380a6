/* Stand-in for Dynamic Trees' MapSignal: what a walk through a tree's branches found (the first step toward the root, and the root). */
package com.dtteam.dynamictrees.systems.nodemapper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class MapSignal {
    /** The direction of the first step from the start branch toward the root; null until a step is taken. */
    public Direction localRootDir;
    /** The block the tree stands on; the zero position until the walk reaches it. */
    public BlockPos root = BlockPos.f_121853_;
}
