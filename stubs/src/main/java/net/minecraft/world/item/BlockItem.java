/* Stand-in for Minecraft 1.20.1's BlockItem: places its block where it is used, with Forge's place event. */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }

    /** useOn: places the block on the clicked face; a cancelled place event takes it back. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext placeContext = new BlockPlaceContext(context);
        if (!placeContext.m_7059_()) {
            return InteractionResult.FAIL;
        }
        Level level = placeContext.m_43725_();
        BlockPos pos = placeContext.m_8083_();
        BlockState replaced = level.m_8055_(pos);
        BlockState state = block.m_49966_();
        if (state.m_61138_(RotatedPillarBlock.f_55923_)) {
            state = state.m_61124_(RotatedPillarBlock.f_55923_, context.m_43719_().m_122434_());
        }
        // The block is set with no survival, collision or placement-state checks, and no place
        // sound or game event follows, unlike Minecraft's BlockItem.
        level.m_7731_(pos, state, 11);
        Player player = placeContext.m_43723_();
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(level, pos, state, player);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            level.m_7731_(pos, replaced, 11);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        // Always SUCCESS here, where Minecraft returns a side-dependent result.
        return InteractionResult.SUCCESS;
    }
}
