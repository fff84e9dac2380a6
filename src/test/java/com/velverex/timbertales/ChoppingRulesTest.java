/*
 * The rules chopping rests on: ChopRules' counts, CutProgressStore's sessions and expiry, and how
 * TreeScanner and TrunkFootprint tell one tree from its neighbours.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.timbertales.core.ChopRules;
import com.velverex.timbertales.cut.CutProgressStore;
import com.velverex.timbertales.tree.TreeScan;
import com.velverex.timbertales.tree.TreeScanner;
import com.velverex.timbertales.tree.TrunkFootprint;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChoppingRulesTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(5, 64, 0);

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    @Test
    void chopRulesCounts() {
        // Half the logs rounded up, capped at the configured maximum, raised to the configured
        // minimum (which wins over a lower maximum), never below one.
        assertEquals(3, ChopRules.requiredCuts(5, false, 3, 5));
        assertEquals(5, ChopRules.requiredCuts(12, false, 3, 5));
        assertEquals(7, ChopRules.requiredCuts(12, true, 7, 4));
        assertEquals(1, ChopRules.requiredCuts(0, false, 0, 0));
        // The top stage shows one cut before the tree falls; no cut still shows stage one.
        assertEquals(6, ChopRules.visualStage(4, 5, 6));
        assertEquals(3, ChopRules.visualStage(2, 5, 6));
        assertEquals(1, ChopRules.visualStage(0, 5, 6));
        // Lifetimes under ten seconds count as ten.
        assertFalse(ChopRules.debrisExpired(199, 0, 5));
        assertTrue(ChopRules.debrisExpired(200, 0, 5));
    }

    @Test
    void cutSessionsMergeAndExpire() {
        ServerLevel level = TestHost.level("sessions");
        CutProgressStore store = new CutProgressStore();
        for (int cut = 0; cut < 3; cut++) store.advanceTree(level, List.of(A), A, 5, 1);
        store.advanceTree(level, List.of(B), B, 4, 2);
        CutProgressStore.CutProgress merged = store.advanceTree(level, List.of(A, B), A, 4, 1);
        assertEquals(6, merged.cuts());
        assertEquals(5, merged.requiredCuts());

        // Clearing one member clears the whole merged session.
        store.clear(level, B);
        assertEquals(0, store.cuts(level, A));

        // An entry exactly 6000 ticks old survives; one tick more and it is gone.
        store.advance(level, A, 3);
        for (int tick = 0; tick < 6000; tick++) level.m_8793_(() -> true);
        assertEquals(1, store.cuts(level, A));
        level.m_8793_(() -> true);
        assertEquals(0, store.cuts(level, A));
        assertEquals(1, store.advanceTree(level, List.of(A), A, 3, 1).cuts());
    }

    @Test
    void scansKeepToTheirOwnTree() {
        ServerLevel level = TestHost.level("scan");
        // A branch reaches over to a neighbour trunk that stands on its own down to the cut height.
        TestHost.tree(level, A, 6, Blocks.f_49999_, Blocks.OAK_LEAVES);
        TestHost.tree(level, A.m_7918_(2, 0, 0), 6, Blocks.f_49999_, null);
        level.m_7731_(A.m_7918_(1, 3, 0), Blocks.f_49999_.m_49966_(), 3);
        // A leaf line running east from the crown: leaves more than 12 blocks out from its nearest
        // log (the branch at x 1) are not the tree's.
        for (int x = 3; x <= 20; x++) level.m_7731_(new BlockPos(x, 69, 0), Blocks.OAK_LEAVES.m_49966_(), 3);

        TreeScan scan = TreeScanner.scanFromCut(level, A, 192);
        assertEquals(7, scan.logCount());
        assertTrue(scan.logs().contains(A.m_7918_(1, 3, 0)));
        assertTrue(scan.logs().stream().noneMatch(log -> log.m_123341_() == 2));
        assertTrue(scan.leaves().contains(new BlockPos(13, 69, 0)));
        assertFalse(scan.leaves().contains(new BlockPos(14, 69, 0)));
        assertFalse(scan.truncated());
        // Capped at one log, the scan stops with the log above the cut still to take.
        assertTrue(TreeScanner.scanFromCut(level, A, 1).truncated());
    }

    @Test
    void onlyAnExactTwoByTwoIsAWideTrunk() {
        ServerLevel level = TestHost.level("footprint");
        for (BlockPos log : List.of(A, A.m_122029_(), A.m_122019_(), A.m_122029_().m_122019_())) {
            level.m_7731_(log, Blocks.f_50004_.m_49966_(), 3);
        }
        assertTrue(TrunkFootprint.isExactTwoByTwo(level, A));
        for (int x = 0; x < 4; x++) level.m_7731_(B.m_7918_(x, 0, 0), Blocks.f_50004_.m_49966_(), 3);
        assertFalse(TrunkFootprint.isExactTwoByTwo(level, B), "four in a row");
        level.m_7731_(A.m_122029_().m_122019_(), Blocks.f_50016_.m_49966_(), 3);
        assertFalse(TrunkFootprint.isExactTwoByTwo(level, A), "three of the four");
    }
}
