/*
 * J8 (placement half), J9 and J10: logs a player places are marked in the level's saved data,
 * cut logs broken with Silk Touch keep their cut through a drop and a placement, and cut-log items
 * place a notched log. The host's part: items are used through m_6225_ with a UseOnContext, breaks
 * arrive as BlockEvent.BreakEvent and, when not cancelled, drop the block's own loot and clear it.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.CutItemData;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.CutStyle;
import com.velverex.timbertales.cut.TimberWood;
import com.velverex.timbertales.tree.PlayerPlacedLogStore;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod's placement and drop behaviour the way a server would, through item use, Forge
 * events and level ticks. It then reads back block states, dropped stacks and the level's
 * PlayerPlacedLogStore. use() and breakBlock() mirror the host's two entry points: an item used on
 * a block face, and a break event that is either cancelled or lets the block drop its loot and
 * clear. A placed log is marked at once, while a right-click is only resolved on the next tick,
 * and marks survive a saved-data round trip. Cut data rides on item stacks in a TimberTalesCut tag
 * read by CutItemData, which falls back to defaults for values it cannot parse.
 */
class PlacementTest {
    @BeforeAll
    static void load() {
        TestHost.load();
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        // The hit point is the block's centre on the chosen face, and false is BlockHitResult's
        // inside flag.
        return new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
    }

    /** The player uses the item in the main hand on a block face. */
    private static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        // Calls the held item's use-on-block handler directly, so no event is posted on this path
        // and the result is the item's own.
        return player.m_21205_().m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(pos, face)));
    }

    /** True when the break was cancelled; otherwise the block drops its own loot and goes. */
    private static boolean breakBlock(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A cancelled break returns before any drop, leaving the block and its state exactly as
        // they were.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return true;
        // Drops come from the state read before the event; the position is cleared only
        // afterwards.
        Block.m_49950_(state, level, pos);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        return false;
    }

    /** The one item lying in the level, taken out of it. */
    private static ItemStack takeDrop(ServerLevel level) {
        // Fails unless exactly one item entity lies in the level. That entity is removed so a
        // later call sees only new drops, and its stack is returned.
        List<Entity> drops = level.entities().stream().filter(ItemEntity.class::isInstance).toList();
        assertEquals(1, drops.size());
        drops.get(0).m_146870_();
        return ((ItemEntity) drops.get(0)).m_32055_();
    }

    private static PlayerPlacedLogStore marks(ServerLevel level) {
        // Saved data is looked up per level, so each ServerLevel keeps its own set of marks.
        return PlayerPlacedLogStore.get(level);
    }

    @Test
    void placedLogsAreMarkedBreakNormallyAndSurviveSaveAndLoad() {
        ServerLevel level = TestHost.level("placement_marks");
        ServerPlayer player = TestHost.player(level, 0.5, 64, 3.5);
        BlockPos placed = new BlockPos(0, 64, 0);
        // A three-log tree with leaves stands directly on the placement spot, so the placed log
        // ends up under natural logs.
        TestHost.tree(level, placed.m_7494_(), 3, Blocks.f_49999_, Blocks.OAK_LEAVES);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Blocks.f_49999_, 8));
        // Clicking the top face of the block below puts the log at placed.
        use(player, placed.m_7495_(), Direction.UP);
        assertTrue(marks(level).contains(placed));

        // A right-click with a log (into a clicked vine, or onto the grass) is checked on the next
        // tick, and marks only where a log then stands.
        BlockPos setAfterClick = new BlockPos(4, 64, 0);
        BlockPos neverSet = new BlockPos(6, 64, 0);
        // This spot is filled first so the click can land on it; the other click targets the floor
        // block under neverSet.
        level.m_7731_(setAfterClick, Blocks.f_50191_.m_49966_(), 3);
        for (BlockPos clicked : List.of(setAfterClick, neverSet.m_7495_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
                    clicked, hit(clicked, Direction.UP)));
        }
        level.m_7731_(setAfterClick, Blocks.f_49999_.m_49966_(), 3);
        // No mark exists until a tick runs the deferred check, even though a log already stands
        // there.
        assertFalse(marks(level).contains(setAfterClick));
        // This tick resolves both pending clicks: a log stands at setAfterClick but neverSet is
        // still empty, so only the first is marked.
        level.tick();
        // A log that appears after the check has run is not marked by the spent click.
        level.m_7731_(neverSet, Blocks.f_49999_.m_49966_(), 3);
        level.tick();
        assertTrue(marks(level).contains(setAfterClick));
        assertFalse(marks(level).contains(neverSet));

        ServerLevel reloaded = TestHost.level("placement_marks_reloaded");
        // Loading the first level's saved data into a fresh level shows that the marks are
        // persisted, not only held in memory.
        reloaded.loadSavedData(level.m_8895_().save());
        assertTrue(marks(reloaded).contains(placed) && marks(reloaded).contains(setAfterClick));

        // The trunk above is a natural tree and takes a cut; the placed log under it breaks.
        assertTrue(breakBlock(level, player, placed.m_7494_()));
        // Not cancelled, so the placed log drops and clears, and its mark goes with it.
        assertFalse(breakBlock(level, player, placed));
        assertFalse(marks(level).contains(placed));
    }

    @Test
    void silkTouchKeepsTheCutThroughTheDropAndThePlacement() {
        ServerLevel level = TestHost.level("placement_silk_touch");
        ServerPlayer player = TestHost.player(level, 0.5, 64, 3.5);
        // The rotation set here is what the cut is placed against, recorded below as SOUTH.
        player.m_146922_(180.0F);
        BlockPos pos = new BlockPos(0, 64, 0);
        // A spruce corner cut at stage 4, placed on the floor at pos.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TimberTalesItems.itemFor(TimberWood.SPRUCE, CutShape.CORNER, 4)));
        use(player, pos.m_7495_(), Direction.UP);

        ItemStack silkTouchAxe = new ItemStack(Items.IRON_AXE);
        silkTouchAxe.enchant(Enchantments.f_44985_, 1);
        player.m_21008_(InteractionHand.MAIN_HAND, silkTouchAxe);
        // With Silk Touch the cut log's break goes through uncancelled and leaves exactly one
        // drop.
        assertFalse(breakBlock(level, player, pos));
        ItemStack drop = takeDrop(level);
        // The drop is an item from Blocks rather than the mod's cut-log item, with the cut stored
        // in its tag.
        assertEquals(Blocks.f_50000_.m_5456_(), drop.m_41720_());
        CutItemData.Data cut = CutItemData.read(drop);
        // VOXEL is the config default that ConfigFileTest shows, and TestHost loads with a fresh
        // config folder.
        assertEquals(List.of(CutShape.CORNER, 4, Direction.SOUTH, CutStyle.VOXEL),
                List.of(cut.shape(), cut.stage(), cut.facing(), cut.style()));

        // The stack's own style wins over the configured one.
        TimberTalesConfig.setCutStyle(CutStyle.NATURAL);
        player.m_21008_(InteractionHand.MAIN_HAND, drop);
        // Placing the tagged stack restores a procedural cut state with every property taken from
        // the stack.
        use(player, pos.m_7495_(), Direction.UP);
        BlockState back = level.m_8055_(pos);
        assertTrue(TimberTalesBlocks.isProceduralCutState(back));
        assertEquals(List.of(TimberWood.SPRUCE, CutShape.CORNER, 4, Direction.SOUTH, CutStyle.VOXEL),
                List.of(back.m_61143_(CutLogVisualBlock.WOOD), back.m_61143_(CutLogVisualBlock.SHAPE),
                        back.m_61143_(CutLogVisualBlock.STAGE), back.m_61143_(CutLogVisualBlock.FACING),
                        back.m_61143_(CutLogVisualBlock.STYLE)));

        // A plain axe breaks the restored cut without Silk Touch.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        assertFalse(breakBlock(level, player, pos));
        ItemStack plain = takeDrop(level);
        assertEquals(Blocks.f_50000_.m_5456_(), plain.m_41720_());
        // null means the drop carries no TimberTalesCut data, so the cut is lost.
        assertNull(CutItemData.read(plain));
    }

    @Test
    void cutLogItemPlacesItsNotchedLogFacingThePlayer() {
        ServerLevel level = TestHost.level("placement_cut_log_item");
        ServerPlayer player = TestHost.player(level, 4.5, 64, 0.5);
        // With this rotation and the player standing at x 4.5, east of the target column, the
        // placed cut faces EAST, toward the player.
        player.m_146922_(90.0F);
        // Two items in the stack, so one successful placement leaves a count of 1 to check.
        ItemStack stack = new ItemStack(TimberTalesItems.itemFor(TimberWood.BIRCH, CutShape.CARDINAL, 3), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);

        // The top face of (0, 63, 0) places into (0, 64, 0).
        assertEquals(InteractionResult.SUCCESS, use(player, new BlockPos(0, 63, 0), Direction.UP));
        BlockState placed = level.m_8055_(new BlockPos(0, 64, 0));
        assertTrue(placed.m_60713_(TimberTalesBlocks.CUT_LOG_VISUAL.value()));
        assertEquals(List.of(TimberWood.BIRCH, CutShape.CARDINAL, 3, Direction.EAST),
                List.of(placed.m_61143_(CutLogVisualBlock.WOOD), placed.m_61143_(CutLogVisualBlock.SHAPE),
                        placed.m_61143_(CutLogVisualBlock.STAGE), placed.m_61143_(CutLogVisualBlock.FACING)));
        assertEquals(1, stack.m_41613_());

        // Refused: the space is a solid block, or a living entity stands in it.
        assertEquals(InteractionResult.FAIL, use(player, new BlockPos(1, 63, 0), Direction.WEST));
        // A second player at (2.5, 64, 0.5) stands in (2, 64, 0), the target of the next use.
        TestHost.player(level, 2.5, 64, 0.5);
        assertEquals(InteractionResult.FAIL, use(player, new BlockPos(2, 63, 0), Direction.UP));
        assertTrue(level.m_8055_(new BlockPos(2, 64, 0)).m_60795_());
        assertEquals(1, stack.m_41613_());

        // With this ability flag set, a successful placement takes no item from the stack.
        player.m_150110_().f_35937_ = true;
        // (1, 64, 0) is free, so this placement succeeds where the earlier ones were refused.
        assertEquals(InteractionResult.SUCCESS, use(player, new BlockPos(1, 63, 0), Direction.UP));
        assertEquals(1, stack.m_41613_());
    }

    @Test
    void cutItemDataRoundTripsAndDefaultsUnknownNames() {
        ItemStack stack = new ItemStack(Blocks.f_49999_);
        // A stack that has never been written has no cut data, so read gives null.
        assertNull(CutItemData.read(stack));
        CutItemData.write(stack, CutShape.CORNER, 5, Direction.WEST, CutStyle.NATURAL);
        CutItemData.Data data = CutItemData.read(stack);
        assertEquals(List.of(CutShape.CORNER, 5, Direction.WEST, CutStyle.NATURAL),
                List.of(data.shape(), data.stage(), data.facing(), data.style()));

        // Edits the stored TimberTalesCut tag in place so that every field holds a value read
        // cannot use.
        CompoundTag cut = stack.m_41783_().m_128469_("TimberTalesCut");
        cut.m_128359_("shape", "zigzag");
        cut.m_128359_("facing", "sideways");
        cut.m_128359_("style", "painted");
        // 12 is above the highest stage, 7, and comes back as 7.
        cut.m_128405_("stage", 12);
        data = CutItemData.read(stack);
        // Unknown names fall back to CARDINAL, NORTH and CLASSIC.
        assertEquals(List.of(CutShape.CARDINAL, 7, Direction.NORTH, CutStyle.CLASSIC),
                List.of(data.shape(), data.stage(), data.facing(), data.style()));
    }
}
