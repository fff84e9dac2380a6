/* Stand-in for Dynamic Trees' BranchBlock: a branch of a family with a radius (8 fills its block; wider trunks have trunk shells around them). */
package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.systems.nodemapper.MapSignal;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.family.Family;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BranchBlock extends Block {
    public static final IntegerProperty RADIUS = IntegerProperty.m_61631_("radius", 1, 24);
    /** How far leaves reach from a branch that holds them. */
    private static final int LEAVES_REACH = 3;

    private final Family family;
    private final boolean stripped;

    public BranchBlock(BlockBehaviour.Properties properties, Family family, boolean stripped) {
        super(properties);
        this.family = family;
        this.stripped = stripped;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(RADIUS);
    }

    public Family getFamily() {
        return family;
    }

    public boolean isStrippedBranch() {
        return stripped;
    }

    public Optional<Block> getPrimitiveLog() {
        return Optional.of(family.getPrimitiveLog());
    }

    public int getRadius(BlockState state) {
        return state.m_61138_(RADIUS) ? state.m_61143_(RADIUS) : 0;
    }

    public BlockState getStateForRadius(int radius) {
        return m_49966_().m_61124_(RADIUS, Math.max(1, Math.min(24, radius)));
    }

    /** The host's part (a tree growing): this branch at pos with the radius, and trunk shells around it when it is wider than 8. */
    public void setRadius(Level level, BlockPos pos, int radius) {
        level.m_7731_(pos, getStateForRadius(radius), 3);
        if (radius > 8) {
            for (TrunkShellBlock.Surround toCore : TrunkShellBlock.Surround.values()) {
                level.m_7731_(pos.m_7918_(-toCore.dx, 0, -toCore.dz), TrunkShellBlock.SHELL.m_49966_().m_61124_(TrunkShellBlock.CORE_DIR, toCore), 3);
            }
        }
    }

    /**
     * Walks from pos toward the root, never back through fromDir on the first step: down while a
     * branch of the family or the ground is below, otherwise sideways to the widest branch of the
     * family at least as wide as the current one. The first step is the signal's localRootDir;
     * the ground reached (a solid block that is no tree part) is its root.
     */
    public MapSignal analyse(BlockState state, Level level, BlockPos pos, Direction fromDir, MapSignal signal) {
        Set<BlockPos> visited = new HashSet<>();
        BlockPos current = pos.m_7949_();
        int radius = getRadius(state);
        visited.add(current);
        while (true) {
            Direction step = null;
            int widest = radius;
            for (Direction direction : new Direction[] {Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                BlockPos next = current.m_121945_(direction);
                if (direction == fromDir || visited.contains(next)) continue;
                BlockState nextState = level.m_8055_(next);
                boolean familyBranch = nextState.m_60734_() instanceof BranchBlock branch && branch.family == family;
                if (direction == Direction.DOWN && (familyBranch || isGround(nextState))) {
                    step = direction;
                    break;
                }
                if (familyBranch && getRadius(nextState) >= widest) {
                    step = direction;
                    widest = getRadius(nextState);
                }
            }
            if (step == null) return signal;
            if (signal.localRootDir == null) signal.localRootDir = step;
            current = current.m_121945_(step);
            BlockState currentState = level.m_8055_(current);
            if (isGround(currentState)) {
                signal.root = current;
                return signal;
            }
            radius = getRadius(currentState);
            visited.add(current);
            fromDir = null;
        }
    }

    private static boolean isGround(BlockState state) {
        Block block = state.m_60734_();
        return state.m_280555_() && !(block instanceof BranchBlock) && !(block instanceof TrunkShellBlock) && !(block instanceof LeavesBlock);
    }

    /** Sets a block in place of this branch; the tree around it stays as it is. */
    public void setBlockStateIgnored(Level level, BlockPos pos, BlockState state, int flags) {
        level.m_7731_(pos, state, flags);
    }

    /**
     * Fells the tree from pos: the branch there and every branch of the family joined to it at or
     * above pos leave the world, with their trunk shells and the leaves no standing branch holds
     * any more; the species' drops for the felled wood fall at pos.
     */
    public void futureBreak(BlockState state, Level level, BlockPos pos, LivingEntity entity) {
        Set<BlockPos> felled = new LinkedHashSet<>();
        NetVolumeNode.Volume volume = new NetVolumeNode.Volume();
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(pos.m_7949_());
        while (!queue.isEmpty()) {
            BlockPos at = queue.remove();
            BlockState here = at.equals(pos) ? state : level.m_8055_(at);
            if (at.m_123342_() < pos.m_123342_() || !(here.m_60734_() instanceof BranchBlock branch)
                    || branch.family != family || !felled.add(at)) continue;
            int radius = branch.getRadius(here);
            volume.addVolume(radius * radius * 64, family.getBranchBlockIndex(branch));
            for (Direction direction : Direction.values()) queue.add(at.m_121945_(direction));
        }

        Set<BlockPos> nearby = new HashSet<>();
        for (BlockPos at : felled) {
            level.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
            for (BlockPos around : BlockPos.m_121940_(at.m_7918_(-LEAVES_REACH, -LEAVES_REACH, -LEAVES_REACH), at.m_7918_(LEAVES_REACH, LEAVES_REACH, LEAVES_REACH))) {
                BlockState aroundState = level.m_8055_(around);
                if (aroundState.m_60734_() instanceof TrunkShellBlock && TrunkShellBlock.corePos(aroundState, around).equals(at)) {
                    level.m_7731_(around, Blocks.f_50016_.m_49966_(), 3);
                } else if (aroundState.m_60713_(family.getLeaves())) {
                    nearby.add(around.m_7949_());
                }
            }
        }
        for (BlockPos leaves : nearby) {
            if (!holdsLeaves(level, leaves)) level.m_7731_(leaves, Blocks.f_50016_.m_49966_(), 3);
        }

        ItemStack tool = entity == null ? ItemStack.f_41583_ : entity.m_21205_();
        for (ItemStack drop : family.getCommonSpecies().getBranchesDrops(level, volume, tool)) {
            Block.m_49840_(level, pos, drop);
        }
    }

    private boolean holdsLeaves(Level level, BlockPos leaves) {
        for (BlockPos around : BlockPos.m_121940_(leaves.m_7918_(-LEAVES_REACH, -LEAVES_REACH, -LEAVES_REACH), leaves.m_7918_(LEAVES_REACH, LEAVES_REACH, LEAVES_REACH))) {
            if (level.m_8055_(around).m_60734_() instanceof BranchBlock branch && branch.family == family) return true;
        }
        return false;
    }
}
