/*
 * J5 to J8 (natural trees): hits on a log arrive as BlockEvent.BreakEvent on the Forge bus, and
 * the host ticks the level; the mod's handler cuts, fells and drops the tree.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.visual.BlockDisplayAccess;
import com.velverex.timbertales.visual.TintedBlockDisplayEntity;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every test builds its own named level through TestHost, so drops, displays, sounds and particles
 * from one test do not reach another. The mod is loaded once for the whole class.
 */
class ChopAndFellTest {
    /**
     * This is the lowest log of the trees in most tests; trunks grow upward from y 64.
     */
    private static final BlockPos BASE = new BlockPos(0, 64, 0);

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    /**
     * Expects the newest message to be an action bar and cuts the text at its last space. For
     * example, "2/3 +2" followed by a space and the glyph yields "2/3 +2", keeping the spaces
     * inside the count. With no messages, or no space in the text, it throws instead.
     */
    private static String lastActionBar(Player player) {
        Player.Message message = player.messages.get(player.messages.size() - 1);
        assertTrue(message.actionBar());
        String text = message.text().getString();
        // The count comes before a space and the axe icon glyph.
        return text.substring(0, text.lastIndexOf(' '));
    }

    /**
     * Items are compared by identity, so only drops whose stack holds exactly the given item are
     * returned. There is one list entry per entity, whatever the stack size.
     */
    private static List<ItemEntity> drops(ServerLevel level, net.minecraft.world.item.Item item) {
        return level.entities().stream().filter(entity -> entity instanceof ItemEntity drop && drop.m_32055_().m_41720_() == item)
                .map(ItemEntity.class::cast).collect(Collectors.toList());
    }

    /**
     * Counts every Display entity, including the mod's tinted pieces, which the fall test finds as
     * Display.
     */
    private static long displays(ServerLevel level) {
        return level.entities().stream().filter(entity -> entity instanceof Display).count();
    }

    @Test
    void eachHitIsACountedCutWithADeeperNotch() {
        // A five-log tree with leaves needs three cuts here, as the "1/3" below shows.
        ServerLevel level = TestHost.level("cut");
        TestHost.tree(level, BASE, 5, Blocks.f_49999_, Blocks.OAK_LEAVES);
        ServerPlayer player = TestHost.lumberjack(level, 0, 0);

        // hit returns whether the mod took the hit as a cut. The last test shows it returns false
        // for logs that are not treated as a natural tree.
        assertTrue(TestHost.hit(level, player, BASE));
        assertEquals("1/3", lastActionBar(player));
        // After the first cut, the log is replaced by a procedural cut state facing NORTH with a
        // CARDINAL shape. The original log state stays recorded at BASE.
        BlockState notch = level.m_8055_(BASE);
        assertTrue(TimberTalesBlocks.isProceduralCutState(notch));
        assertEquals(Direction.NORTH, notch.m_61143_(CutLogVisualBlock.FACING));
        assertEquals(CutShape.CARDINAL, notch.m_61143_(CutLogVisualBlock.SHAPE));
        // The stage is saved so the test can check below that the second cut makes the notch
        // strictly deeper.
        int firstStage = notch.m_61143_(CutLogVisualBlock.STAGE);
        assertFalse(BlockDisplayAccess.proceduralPieceIdsAt(level, BASE).isEmpty());
        assertEquals(Blocks.f_49999_.m_49966_(), BlockDisplayAccess.proceduralOriginalStateAt(level, BASE));
        // Each counted hit by a survival player adds one point of axe wear: 1 after the first hit,
        // 2 after the second.
        assertEquals(1, player.m_21205_().m_41773_());
        // The level records particles and sounds, so the test can check that the cut produced
        // both, with the sound at the log's exact position.
        assertFalse(level.particles.isEmpty());
        assertTrue(level.sounds.stream().anyMatch(sound -> sound.pos().equals(BASE)), "the chop sound");

        assertTrue(TestHost.hit(level, player, BASE));
        assertEquals("2/3", lastActionBar(player));
        assertTrue(level.m_8055_(BASE).m_61143_(CutLogVisualBlock.STAGE) > firstStage);
        assertEquals(2, player.m_21205_().m_41773_());

        // Creative players chop without wearing the axe; Efficiency I adds a second cut per hit.
        ServerLevel second = TestHost.level("cut-efficiency");
        TestHost.tree(second, BASE, 5, Blocks.f_49999_, Blocks.OAK_LEAVES);
        ServerPlayer creative = TestHost.lumberjack(second, 0, 0);
        creative.m_150110_().f_35937_ = true;
        creative.m_21205_().enchant(Enchantments.f_44984_, 1);
        assertTrue(TestHost.hit(second, creative, BASE));
        assertEquals("2/3 +2", lastActionBar(creative));
        assertEquals(0, creative.m_21205_().m_41773_());
    }

    @Test
    void theLastCutFellsTheTreeWhichFallsLandsAndDrops() {
        ServerLevel level = TestHost.level("fall");
        TestHost.tree(level, BASE, 5, Blocks.f_49999_, Blocks.OAK_LEAVES);
        ServerPlayer player = TestHost.lumberjack(level, 0, 0);
        // The pig and the tamed wolf stand in line with the trunk, at z 3.5 and z 2.5, where the
        // test expects the tree to land. The grass check at (0, 63, 2) is on the same line.
        LivingEntity pig = EntityType.PIG.m_20615_(level);
        pig.m_6034_(0.5, 64, 3.5);
        level.m_7967_(pig);
        TamableAnimal pet = EntityType.WOLF.m_20615_(level);
        pet.m_7105_(true);
        pet.m_6034_(0.5, 64, 2.5);
        level.m_7967_(pet);

        // The third cut fells the tree at once: all five log positions are cleared in the same
        // call. The tree goes on as more display entities than it had logs.
        for (int cut = 0; cut < 3; cut++) assertTrue(TestHost.hit(level, player, BASE));
        for (int y = 0; y < 5; y++) assertTrue(level.m_8055_(BASE.m_6630_(y)).m_60795_());
        assertTrue(displays(level) > 5);
        // Leaves drop when the fall begins, but logs are held back until the pieces come to rest,
        // which is checked after ten ticks.
        assertFalse(drops(level, Blocks.OAK_LEAVES.m_5456_()).isEmpty(), "leaves drop when the fall starts");

        // The first tinted piece found stands for the trunk. Its transformation is kept as a
        // string, so the check does not depend on whether the same matrix object is updated in
        // place.
        Display trunk = level.entities().stream().filter(entity -> entity instanceof TintedBlockDisplayEntity)
                .map(Display.class::cast).findFirst().orElseThrow();
        String before = trunk.transformation().m_252783_().toString();
        for (int tick = 0; tick < 10; tick++) level.tick();
        assertNotEquals(before, trunk.transformation().m_252783_().toString(), "the trunk tips over the ticks");
        assertTrue(drops(level, Blocks.f_49999_.m_5456_()).isEmpty(), "logs drop only at rest");

        // 20.0F is the pig's starting health. Ticks run until it changes or 30 ticks pass, which
        // bounds the wait for the landing.
        for (int tick = 0; tick < 30 && pig.m_21223_() == 20.0F; tick++) level.tick();
        assertTrue(pig.m_21223_() < 20.0F, "the landing trunk hurts what is under it");
        assertTrue(pig.m_20184_().f_82481_ > 0.0, "and pushes it the way the tree falls");
        // The tamed wolf is pushed along the same axis as the pig but keeps full health.
        assertEquals(20.0F, pet.m_21223_(), "a tamed pet is only pushed");
        assertTrue(pet.m_20184_().f_82481_ > 0.0);
        assertTrue(level.m_8055_(new BlockPos(0, 63, 2)).m_60713_(Blocks.f_50493_), "the landing flattens grass to dirt");
        assertTrue(level.sounds.stream().anyMatch(sound -> sound.sound() == TimberTalesSounds.TREE_COLLIDE.value()));

        // 400 more ticks, 440 after the felling in all, give the pieces time to settle, drop their
        // five logs, and let the flattened spot turn back to grass.
        for (int tick = 0; tick < 400; tick++) level.tick();
        assertEquals(0, displays(level));
        assertEquals(5, drops(level, Blocks.f_49999_.m_5456_()).size());
        assertTrue(level.m_8055_(new BlockPos(0, 63, 2)).m_60713_(Blocks.f_50440_), "the grass grows back");
    }

    @Test
    void treesBeyondTheActiveLimitWaitTheirTurn() {
        ServerLevel level = TestHost.level("queue");
        // One more tree than the limit is felled, each 7 blocks apart starting at x -12. For
        // example, a limit of 3 puts trunks at x -12, -5, 2 and 9, and the tree at x 9 must wait.
        int limit = TimberTalesConfig.MAX_ACTIVE_FALLING_TREES.getAsInt();
        for (int tree = 0; tree <= limit; tree++) {
            BlockPos base = new BlockPos(tree * 7 - 12, 64, 0);
            TestHost.tree(level, base, 5, Blocks.f_49999_, Blocks.OAK_LEAVES);
            // Each tree gets its own player at the tree's x, and the hit results are not checked
            // here.
            ServerPlayer player = TestHost.lumberjack(level, base.m_123341_(), 0);
            for (int cut = 0; cut < 3; cut++) TestHost.hit(level, player, base);
        }
        BlockPos lastBase = new BlockPos(limit * 7 - 12, 64, 0);
        assertTrue(level.m_8055_(lastBase.m_7494_()).m_60713_(Blocks.f_49999_), "the extra tree is queued, still standing");
        // Ticks up to 300 times and stops early once the position above the queued tree's base
        // fails the state check no longer.
        for (int tick = 0; tick < 300 && !level.m_8055_(lastBase.m_7494_()).m_60795_(); tick++) level.tick();
        assertTrue(level.m_8055_(lastBase.m_7494_()).m_60795_(), "it falls once a slot frees");
    }

    @Test
    void aTwoByTwoTrunkTakesCornerCutsOnAllFourLogs() {
        ServerLevel level = TestHost.level("wide");
        // The four columns are BASE and its neighbours along two axes, forming an exact 2x2. Each
        // is 8 logs tall with leaves.
        for (BlockPos corner : List.of(BASE, BASE.m_122029_(), BASE.m_122019_(), BASE.m_122029_().m_122019_())) {
            TestHost.tree(level, corner, 8, Blocks.f_50004_, Blocks.OAK_LEAVES);
        }
        ServerPlayer player = TestHost.lumberjack(level, 0, 0);
        // One hit on one log notches all four logs, each facing a different side, and the checked
        // one has a CORNER shape. The total is 4 logs times 3 cuts, 12.
        assertTrue(TestHost.hit(level, player, BASE));
        assertEquals(Direction.NORTH, level.m_8055_(BASE).m_61143_(CutLogVisualBlock.FACING));
        assertEquals(Direction.EAST, level.m_8055_(BASE.m_122029_()).m_61143_(CutLogVisualBlock.FACING));
        assertEquals(Direction.WEST, level.m_8055_(BASE.m_122019_()).m_61143_(CutLogVisualBlock.FACING));
        assertEquals(Direction.SOUTH, level.m_8055_(BASE.m_122029_().m_122019_()).m_61143_(CutLogVisualBlock.FACING));
        assertEquals(CutShape.CORNER, level.m_8055_(BASE.m_122019_()).m_61143_(CutLogVisualBlock.SHAPE));
        assertEquals("1/12", lastActionBar(player));

        // One log's share is a quarter; more hits on it do not bring the tree down.
        for (int cut = 0; cut < 8; cut++) TestHost.hit(level, player, BASE);
        // Nine hits on BASE count only 3 toward the total, its capped share, so the tree stays up.
        assertEquals("3/12", lastActionBar(player));
        List<BlockPos> others = List.of(BASE.m_122029_(), BASE.m_122019_(), BASE.m_122029_().m_122019_());
        // Three hits on each of the other three logs bring the total to 12 and fell the tree.
        for (BlockPos other : others) for (int cut = 0; cut < 3; cut++) TestHost.hit(level, player, other);
        assertEquals("12/12", lastActionBar(player));
        assertTrue(level.m_8055_(BASE.m_6630_(3)).m_60795_(), "the wide tree falls when every log has its share");
    }

    @Test
    void logsThatAreNotANaturalTreeBreakNormally() {
        ServerLevel level = TestHost.level("not-natural");
        // Passing null for leaves builds a bare column, and the single tree is one log tall, below
        // minLogsForTreeFall.
        TestHost.tree(level, BASE, 5, Blocks.f_49999_, null);
        BlockPos single = new BlockPos(6, 64, 0);
        TestHost.tree(level, single, 1, Blocks.f_49999_, Blocks.OAK_LEAVES);
        ServerPlayer player = TestHost.lumberjack(level, 0, 0);

        assertFalse(TestHost.hit(level, player, BASE), "a column without leaves");
        assertFalse(TestHost.hit(level, player, single), "a tree below minLogsForTreeFall");
        // Neither hit is taken as a cut: the log stays as it was and the axe gets no wear.
        assertTrue(level.m_8055_(BASE).m_60713_(Blocks.f_49999_));
        assertEquals(0, player.m_21205_().m_41773_());
    }
}
