/* Stand-in for Dynamic Trees' DynamicLeavesBlock: the leaves of a Dynamic Trees tree. */
package com.dtteam.dynamictrees.block.leaves;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DynamicLeavesBlock extends LeavesBlock {
    public DynamicLeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
