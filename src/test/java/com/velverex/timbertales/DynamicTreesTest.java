/*
 * J14: Dynamic Trees trees (its stand-in) as the host hands them to the mod: hits arrive as
 * BlockEvent.BreakEvent and the break speed as PlayerEvent.BreakSpeed on the Forge bus, and the
 * host ticks the level while a tree falls.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.tree.family.Family;
import com.velverex.timbertales.visual.BlockDisplayAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exercises how the mod handles Dynamic Trees branches by building test trees from a Family and
 * driving them only through Forge bus events and level ticks. tree() stacks branches of chosen
 * radii inside a box of leaves, and TestHost.hit posts one break event per hit. The checks then
 * look at cut-state blocks, Display entities while a tree falls, and ItemEntity drops of the
 * family's log. A thin trunk is removed at once with no Display. A thick one takes three hits and
 * falls as displays before its drops appear. A hit on a trunk shell lands on the branch it
 * surrounds. Each case uses a level of its own name.
 */
class DynamicTreesTest {
    /**
     * Root of every test tree: the branches rise from it and the leaf box spans from 3 to 6 above
     * it.
     */
    private static final BlockPos BASE = new BlockPos(0, 64, 0);
    /** Dynamic Trees oak: branches as hard as 3.0, its primitive log (oak) 2.0. */
    private static Family oak;

    @BeforeAll
    static void load() {
        TestHost.load();
        // Built once for all cases, so every tree shares one family and one branch block.
        oak = new Family("oak", Blocks.f_49999_, 3.0F);
    }

    /** A trunk of the given base radius and four radius-`trunk` branches above it, a radius-4 top and leaves around it. */
    private static ServerLevel tree(String name, int baseRadius, int trunk) {
        ServerLevel level = TestHost.level(name);
        // Leaves go in first so the branches set afterwards overwrite the leaf blocks on the
        // trunk's column.
        for (BlockPos pos : BlockPos.m_121940_(BASE.m_7918_(-2, 3, -2), BASE.m_7918_(2, 6, 2))) {
            level.m_7731_(pos, oak.getLeaves().m_49966_(), 3);
        }
        // Only the radii differ between cases; the shell case uses a base radius of 12, which puts
        // a TrunkShellBlock.SHELL beside the base.
        oak.getBranch().setRadius(level, BASE, baseRadius);
        for (int y = 1; y <= 4; y++) oak.getBranch().setRadius(level, BASE.m_6630_(y), trunk);
        oak.getBranch().setRadius(level, BASE.m_6630_(5), 4);
        return level;
    }

    private static int oakLogsDropped(ServerLevel level) {
        // Sums stack counts rather than entities, so one stack of 4 and four stacks of 1 both
        // count as 4.
        return level.entities().stream().filter(entity -> entity instanceof ItemEntity drop
                        && drop.m_32055_().m_41720_() == Blocks.f_49999_.m_5456_())
                .mapToInt(entity -> ((ItemEntity) entity).m_32055_().m_41613_()).sum();
    }

    private static boolean treeGone(ServerLevel level) {
        // Covers the leaf box and the whole trunk down to the base, so any remaining block fails
        // the check.
        for (BlockPos pos : BlockPos.m_121940_(BASE.m_7918_(-2, 0, -2), BASE.m_7918_(2, 6, 2))) {
            if (!level.m_8055_(pos).m_60795_()) return false;
        }
        return true;
    }

    private static void fallToRest(ServerLevel level) {
        // Ticks while any Display exists, capped at 800 ticks so a fall that never settles cannot
        // hang the test; callers check afterwards that the displays are gone.
        for (int tick = 0; tick < 800 && level.entities().stream().anyMatch(entity -> entity instanceof Display); tick++) {
            level.tick();
        }
    }

    private static String lastActionBar(Player player) {
        // Takes the newest message and cuts off its last space-separated word, keeping the leading
        // progress such as 1/3.
        String text = player.messages.get(player.messages.size() - 1).text().getString();
        return text.substring(0, text.lastIndexOf(' '));
    }

    @Test
    void aThinBranchIsFelledByDynamicTreesItself() {
        ServerLevel level = tree("dt-thin", 7, 7);
        assertTrue(TestHost.hit(level, TestHost.lumberjack(level, 0, 0), BASE));
        assertTrue(treeGone(level), "branches and leaves leave the world at once");
        // 5 branches of radius 7 and one of radius 4: (5 * 49 + 16) * 64 voxels, 4096 to a log.
        assertEquals(4, oakLogsDropped(level));
        assertTrue(level.entities().stream().noneMatch(entity -> entity instanceof Display), "no Timber Tales cut or fall");
    }

    @Test
    void aThickTrunkIsCutAndFallsAsATimberTalesTreeWithDynamicTreesDrops() {
        ServerLevel level = tree("dt-thick", 8, 8);
        ServerPlayer player = TestHost.lumberjack(level, 0, 0);
        assertTrue(TestHost.hit(level, player, BASE));
        // With a radius-8 trunk the first hit counts as the first of three cuts instead of felling
        // the tree.
        assertEquals("1/3", lastActionBar(player));
        assertTrue(TimberTalesBlocks.isProceduralCutState(level.m_8055_(BASE)), "the branch shows a notch");
        // The notch keeps the exact branch state it replaced, radius included.
        assertEquals(oak.getBranch().getStateForRadius(8), BlockDisplayAccess.proceduralOriginalStateAt(level, BASE));

        // The second and third hits complete the three cuts shown as 1/3 after the first.
        assertTrue(TestHost.hit(level, player, BASE));
        assertTrue(TestHost.hit(level, player, BASE));
        assertTrue(treeGone(level), "the tree became falling displays");
        assertTrue(level.entities().stream().anyMatch(entity -> entity instanceof Display));
        fallToRest(level);
        assertTrue(level.entities().stream().noneMatch(entity -> entity instanceof Display), "the fall ends");
        // The species' drops for 5 full blocks and a radius-4 branch: 5 logs, and no log drops of its own.
        assertEquals(5, oakLogsDropped(level));

        // Fortune III: 1.75 times that volume, (5 * 4096 + 1024) * 1.75 / 4096 = 9.19, so 9 logs.
        level = tree("dt-fortune", 8, 8);
        player = TestHost.lumberjack(level, 0, 0);
        player.m_21205_().enchant(Enchantments.f_44987_, 3);
        // Return values are ignored here, since the first part of the case already checked that
        // each hit is cancelled.
        for (int cut = 0; cut < 3; cut++) TestHost.hit(level, player, BASE);
        fallToRest(level);
        assertEquals(9, oakLogsDropped(level));
    }

    @Test
    void aHitOnATrunkShellCutsItsBranch() {
        ServerLevel level = tree("dt-shell", 12, 8);
        // This neighbour of BASE is where a radius-12 branch has placed its shell.
        BlockPos shell = BASE.m_122012_();
        assertTrue(level.m_8055_(shell).m_60713_(TrunkShellBlock.SHELL));
        // The hit targets the shell's position, not BASE; the checks below look at BASE for the
        // notch.
        assertTrue(TestHost.hit(level, TestHost.lumberjack(level, 0, 0), shell));
        assertTrue(TimberTalesBlocks.isProceduralCutState(level.m_8055_(BASE)), "the notch is on the branch");
        assertEquals(oak.getBranch().getStateForRadius(12), BlockDisplayAccess.proceduralOriginalStateAt(level, BASE));
        assertTrue(level.m_8055_(shell).m_60713_(TrunkShellBlock.SHELL), "the shell stays");
    }

    @Test
    void breakSpeedOnABranchIsScaledToItsPrimitiveLog() {
        ServerLevel level = tree("dt-speed", 8, 8);
        // The event starts at speed 2.0 on a radius-8 branch state, for a family whose branches
        // are rated 3.0 against its log's 2.0.
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(TestHost.lumberjack(level, 0, 0), level.m_8055_(BASE), 2.0F, BASE);
        MinecraftForge.EVENT_BUS.post(event);
        // 3.0 is 2.0 times 3.0 over 2.0, so the branch ends up mining at the speed its primitive
        // log would.
        assertEquals(3.0F, event.getNewSpeed(), 1.0E-6F);
    }
}
