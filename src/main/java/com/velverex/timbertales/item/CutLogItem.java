/*
 * Places a cut-log visual block when the item is used on a block, and the block carries this
 * item's wood, shape and stage plus a facing taken from the placement context. The use handler
 * wraps the use context as a place context and runs its checks. It builds the state through
 * placementState, then sets the block. After that it plays the block's sound, emits a game event
 * and takes one item from the stack, unless a flag on the player's abilities is set.
 */
package com.velverex.timbertales.item;

import com.velverex.timbertales.TimberTalesBlocks;
import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.TimberWood;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class CutLogItem extends Item {
    private final TimberWood wood;
    private final CutShape shape;
    private final int stage;

    public CutLogItem(TimberWood wood, CutShape shape, int stage, Properties properties) {
        super(properties);
        this.wood = wood;
        this.shape = shape;
        // Stage is clamped to 1..7, so 0 becomes 1 and 9 becomes 7, and the STAGE property always
        // gets a value in that range.
        this.stage = Math.max(1, Math.min(7, stage));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext placeContext = new BlockPlaceContext(context);
        // If the place context rejects the clicked spot, the level is never touched.
        if (!placeContext.m_7059_()) {
            return InteractionResult.FAIL;
        }

        Level level = placeContext.m_43725_();
        BlockPos pos = placeContext.m_8083_();
        Player player = placeContext.m_43723_();
        BlockState placedState = placementState(placeContext);
        // Both the state's own check at pos and the level's check with this collision context must
        // pass. Otherwise nothing is placed and FAIL is returned.
        if (!placedState.m_60710_(level, pos) || !level.m_45752_(placedState, pos, CollisionContext.m_82749_())) {
            return InteractionResult.FAIL;
        }
        // If the level refuses the change, no sound, game event or item use follows.
        if (!level.m_7731_(pos, placedState, 3)) {
            return InteractionResult.FAIL;
        }

        SoundType sound = placedState.m_60827_();
        // Volume is (first sound value + 1) / 2 and pitch is the second value times 0.8, so values
        // of 1.0 and 1.0 give volume 1.0 and pitch 0.8.
        level.m_5594_(player, pos, sound.m_56777_(), SoundSource.BLOCKS,
                (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F);
        level.m_220407_(GameEvent.f_157797_, pos, GameEvent.Context.m_223719_(player, placedState));
        // When there is no player, the stack is still shrunk by one.
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.SUCCESS;
    }

    private BlockState placementState(BlockPlaceContext context) {
        Direction facing = context.m_8125_().m_122424_();
        // A direction whose axis passes m_122478_ is replaced by NORTH, the same guard
        // WoodChipManager applies before it uses a direction's x and z steps.
        if (facing.m_122434_().m_122478_()) {
            facing = Direction.NORTH;
        }
        return TimberTalesBlocks.CUT_LOG_VISUAL.value().m_49966_()
                .m_61124_(CutLogVisualBlock.WOOD, wood)
                .m_61124_(CutLogVisualBlock.SHAPE, shape)
                .m_61124_(CutLogVisualBlock.STAGE, stage)
                .m_61124_(CutLogVisualBlock.FACING, facing);
    }
}
