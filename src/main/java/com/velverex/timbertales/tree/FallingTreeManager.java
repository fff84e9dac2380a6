/*
 * Animates felled trees as block-display entities that tip over, sink, settle and finally turn
 * back into drops, with all bookkeeping kept per level key. startOrQueue snapshots the scanned
 * blocks from the world, plans which logs, leaves and vines get visuals, and starts the tree or
 * queues it once the configured number of active trees is reached. start spawns the displays and
 * removes the world blocks; each ActiveTree then moves every FallingBlockVisual from one shared
 * angle, offset and VisualProfile. tick must run once per server tick per level: it advances
 * trees, starts queued and pending ones, restores flattened blocks and sweeps leftover tagged
 * displays.
 */
package com.velverex.timbertales.tree;

import com.velverex.timbertales.TimberTales;
import com.velverex.timbertales.TimberTalesBlocks;
import com.velverex.timbertales.TimberTalesConfig;
import com.velverex.timbertales.TimberTalesNetworking;
import com.velverex.timbertales.TimberTalesSounds;
import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.CutGeometry;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.CutStyle;
import com.velverex.timbertales.cut.TimberWood;
import com.velverex.timbertales.item.WoodChipManager;
import com.velverex.timbertales.visual.BlockDisplayAccess;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * One instance holds all in-flight state, and every map is keyed by the level's ResourceKey, so
 * trees in different levels never share lists, queues or regrowth entries.
 */
public final class FallingTreeManager
{
    private static final int FALL_TICKS = 34;

    /**
     * Length of the post-landing rebound: the settle decay in ActiveTree.tick, the detached
     * segment's impact fade and the value set by forceSafetyLanding all count against these 12
     * ticks.
     */
    private static final int SETTLE_TICKS = 12;

    /**
     * Hard limit on an ActiveTree's age; at 600 ticks it is finished through forceSafetyLanding
     * whatever phase it is in, so a tree cannot stay in the active list forever.
     */
    private static final int FALL_SAFETY_TIMEOUT_TICKS = 600;

    /**
     * Cap on ticks spent sinking after the rotation ends; when reached the trunk lands where it is
     * even if nothing below stops it.
     */
    private static final int MAX_DESCENT_TICKS = 600;

    /**
     * Same cap for the detached upper segment; when reached it lands in place with a fixed impact.
     */
    private static final int MAX_SEGMENT_DESCENT_TICKS = 600;

    /**
     * Duration of the split animation: segmentProgress is landedAge / 18 clamped to 0..1, so the
     * upper segment's shove and hop play out over 18 ticks after landing.
     */
    private static final int SEGMENT_BREAK_TICKS = 18;

    /**
     * The detached upper segment stays on the trunk's offset for the first 5 landed ticks before
     * its own free fall starts in tickDetachedSegment.
     */
    private static final int SEGMENT_FREE_FALL_DELAY_TICKS = 5;

    /**
     * How many ticks ahead of the actual contact the collide sound may be played.
     */
    private static final int TREE_COLLIDE_LEAD_TICKS = 20;

    /**
     * Before the last TREE_COLLIDE_LEAD_TICKS of rotation, the lead check runs only on ages
     * divisible by 3 to limit the look-ahead collision scans.
     */
    private static final int COLLISION_LEAD_CHECK_INTERVAL = 3;

    /**
     * Each ground bump lives 16 ticks after its own delay, rising and falling along half a sine
     * wave.
     */
    private static final int TERRAIN_REACTION_TICKS = 16;

    /**
     * Largest ring radius, in blocks, of the ground bumps around the impact point.
     */
    private static final int TERRAIN_REACTION_RADIUS = 4;

    /**
     * Total ground bump displays per tree, counting both the bumps under logs and the rings.
     */
    private static final int MAX_TERRAIN_REACTION_VISUALS = 48;

    /**
     * Upper bound on leaves read from one scan; leaves beyond it are neither animated nor cleaned
     * up.
     */
    private static final int MAX_LEAF_CLEANUP_CANDIDATES = 8192;

    /**
     * Brightness of each moving display is refreshed every 5 ticks, with a per-visual offset so
     * the displays do not all refresh on the same tick.
     */
    private static final int TREE_LIGHT_UPDATE_INTERVAL = 5;

    /**
     * Floor applied to the sky-light component so falling displays are never rendered with less
     * than this sky light.
     */
    private static final int MIN_TREE_SKY_LIGHT = 4;

    /**
     * Cap on blocks swapped out under one landed tree and later restored by GrassRegrowth.
     */
    private static final int MAX_FLATTENED_GRASS_BLOCKS = 72;

    /**
     * The first flattened block waits 8 ticks after the tree finishes; each following one waits 3
     * ticks more, so the entry at index 4 is restored after 8 + 4 * 3 = 20 ticks.
     */
    private static final int GRASS_REGROW_START_DELAY = 8;

    private static final int GRASS_REGROW_STEP_TICKS = 3;

    private static final int ASYNC_TREE_PREP_MIN_POSITIONS = 48;

    private static final int MAX_PENDING_TREE_PREPARATIONS = 64;

    /**
     * The idle orphan sweep runs only on game ticks that are multiples of 200.
     */
    private static final int ORPHAN_CLEANUP_INTERVAL_TICKS = 200;

    /**
     * Amount by which each player's bounding box is grown when searching for leftover tagged
     * displays.
     */
    private static final double ORPHAN_CLEANUP_RADIUS = 96.0;

    private static final double HALF_PI = Math.PI / 2.0;

    /**
     * Tag put on every display this class spawns, ground bumps included; the orphan sweep finds
     * displays by this tag alone.
     */
    private static final String ENTITY_TAG = "timber_tales_falling_tree";

    private static final DustParticleOptions BARK_DUST = dust(0x6B4A2E, 0.92F);

    private static final DustParticleOptions IMPACT_DUST = dust(0x8A6A45, 1.45F);

    private static final DustParticleOptions LIGHT_IMPACT_DUST = dust(0xA4865A, 0.85F);

    private static final ExecutorService TREE_PREP_EXECUTOR = Executors.newFixedThreadPool(
        Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors() / 4)),
        new TimberThreadFactory());

    /**
     * Trees currently animating, per level; the list size is compared with
     * MAX_ACTIVE_FALLING_TREES before a new tree may start.
     */
    private final Map<ResourceKey<Level>, List<ActiveTree>> activeByDimension = new HashMap<>();

    /**
     * Planned trees waiting for a free slot, started in arrival order by tick.
     */
    private final Map<ResourceKey<Level>, Queue<QueuedTree>> queuedByDimension = new HashMap<>();

    /**
     * Futures that resolve to planned trees; tickPendingPreparedTrees harvests finished ones and
     * hands them to the same start-or-queue path as synchronously planned trees.
     */
    private final Map<ResourceKey<Level>, Queue<CompletableFuture<QueuedTree>>> pendingByDimension = new HashMap<>();

    /**
     * Blocks to restore after finished trees; kept outside ActiveTree so regrowth continues after
     * the tree has left the active list.
     */
    private final Map<ResourceKey<Level>, List<GrassRegrowth>> grassRegrowthByDimension = new HashMap<>();

    /**
     * Passed into every ActiveTree, which uses it for impact chips at landing.
     */
    private final WoodChipManager woodChips;

    public FallingTreeManager(WoodChipManager woodChips)
    {
        this.woodChips = woodChips;
    }

    /**
     * Unpacks a 0xRRGGBB int into 0..1 float channels; 0xFF8000 gives (1.0, 128/255 ≈ 0.502, 0.0).
     * The scale is passed through unchanged.
     */
    private static DustParticleOptions dust(int rgb, float scale)
    {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        return new DustParticleOptions(new Vector3f(r, g, b), scale);
    }

    /**
     * Forces the alpha byte to 0xFF and keeps only the low 24 colour bits, so 0x12345678 becomes
     * 0xFF345678.
     */
    private static int opaque(int rgb)
    {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    /**
     * Overload with no deferred drops.
     */
    public void startOrQueue(ServerLevel level, TreeScan scan, Direction fallDirection, Map<BlockPos, BlockState> dropOverrides)
    {
        startOrQueue(level, scan, fallDirection, dropOverrides, List.of());
    }

    /**
     * Reads the world at once, so the blocks that fall are the ones present now; start re-checks
     * each block before removing it. deferredDrops are copied into the snapshot and released when
     * the tree finishes.
     */
    public void startOrQueue(ServerLevel level, TreeScan scan, Direction fallDirection, Map<BlockPos, BlockState> dropOverrides, List<ItemStack> deferredDrops)
    {
        QueuedTreeSnapshot snapshot = QueuedTreeSnapshot.capture(level, scan, fallDirection, dropOverrides, deferredDrops);
        // A snapshot is empty when no scanned log position still holds a block; leaves and vines
        // alone never start a fall.
        if (snapshot.isEmpty())
        {
            return;
        }

        List<ActiveTree> active = activeByDimension.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        // Planning runs synchronously here; the planned tree starts at once if a slot is free,
        // otherwise it waits in this level's queue.
        enqueuePrepared(level, snapshot.plan(), active);
    }

    /**
     * Advances one level by one tick. Finished trees are removed first, so the idle sweep and the
     * queue drain below already see the freed slots in the same tick.
     */
    public void tick(ServerLevel level)
    {
        List<ActiveTree> active = activeByDimension.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        List<GrassRegrowth> grassRegrowth = grassRegrowthByDimension.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        // An explicit iterator allows removal while looping; ActiveTree.tick returns true once its
        // displays are gone and its drops released.
        Iterator<ActiveTree> iterator = active.iterator();
        while (iterator.hasNext())
        {
            ActiveTree tree = iterator.next();
            if (tree.tick(level, grassRegrowth))
            {
                iterator.remove();
            }
        }
        // The orphan sweep acts only when this list is empty, which is why it runs after the
        // removal loop.
        cleanupOrphanDisplaysIfIdle(level, active);
        tickGrassRegrowth(level, grassRegrowth);
        tickPendingPreparedTrees(level, active);

        // Queued trees start in FIFO order until the cap is reached; start adds no ActiveTree when
        // none of a tree's blocks survive, so the loop keeps draining in that case as well.
        Queue<QueuedTree> queue = queuedByDimension.get(level.m_46472_());
        while (queue != null && !queue.isEmpty() && active.size() < TimberTalesConfig.MAX_ACTIVE_FALLING_TREES.getAsInt())
        {
            start(level, queue.remove(), active, this.woodChips);
        }
    }

    /**
     * Moves completed futures into the start-or-queue path, at most four per tick to bound the
     * work done per call.
     */
    private void tickPendingPreparedTrees(ServerLevel level, List<ActiveTree> active)
    {
        Queue<CompletableFuture<QueuedTree>> pending = pendingByDimension.get(level.m_46472_());
        if (pending == null || pending.isEmpty())
        {
            return;
        }

        int processed = 0;
        Iterator<CompletableFuture<QueuedTree>> iterator = pending.iterator();
        // processed counts only completed futures, so unfinished ones stay in place while finished
        // ones behind them are still harvested this tick.
        while (iterator.hasNext() && processed < 4)
        {
            CompletableFuture<QueuedTree> future = iterator.next();
            if (!future.isDone())
            {
                continue;
            }

            // A failed future leaves queuedTree null; the error is logged and the entry dropped
            // rather than retried.
            QueuedTree queuedTree = null;
            try
            {
                queuedTree = future.join();
            }
            catch (RuntimeException exception)
            {
                TimberTales.LOGGER.warn("Timber Tales async tree preparation completed with an error.", exception);
            }
            // Removed whether it succeeded or not, so the same future is never joined twice.
            iterator.remove();
            processed++;

            if (queuedTree != null && !queuedTree.blocks().isEmpty())
            {
                enqueuePrepared(level, queuedTree, active);
            }
        }
    }

    /**
     * Shared by startOrQueue and the pending path: empty plans are dropped, others start or wait
     * depending on the current active count.
     */
    private void enqueuePrepared(ServerLevel level, QueuedTree queuedTree, List<ActiveTree> active)
    {
        if (queuedTree.blocks().isEmpty())
        {
            return;
        }

        if (active.size() < TimberTalesConfig.MAX_ACTIVE_FALLING_TREES.getAsInt())
        {
            start(level, queuedTree, active, this.woodChips);
        }
        else
        {
            queuedByDimension.computeIfAbsent(level.m_46472_(), ignored -> new ArrayDeque<>()).add(queuedTree);
        }
    }

    /**
     * Runs each pending restore; an entry returns true once its delay has run out and its single
     * restore attempt has happened.
     */
    private static void tickGrassRegrowth(ServerLevel level, List<GrassRegrowth> regrowth)
    {
        Iterator<GrassRegrowth> iterator = regrowth.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().tick(level))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Converts a planned tree into displays and removes the matching world blocks. For each block
     * the display is created first and the world block removed second; if removal fails the
     * display and its companions are discarded, so a visual only exists for a block that really
     * left the world. An ActiveTree is created only when at least one block got both.
     */
    private static void start(ServerLevel level, QueuedTree queuedTree, List<ActiveTree> active, WoodChipManager woodChips)
    {
        List<FallingBlockVisual> visuals = new ArrayList<>();
        Set<BlockPos> visualPositions = new HashSet<>();
        for (TreeBlock block : queuedTree.blocks())
        {
            BlockState currentState = level.m_8055_(block.pos());
            // Blocks that changed since the snapshot are skipped and left untouched, unless the
            // current state is a cut visual, which the snapshot also accepted.
            if (!currentState.m_60713_(block.visualState().m_60734_()) && !TreeCompatibility.isCutVisual(currentState))
            {
                continue;
            }

            List<Display.BlockDisplay> companions = new ArrayList<>();
            // Procedural pieces are already spawned into the level by BlockDisplayAccess.
            boolean alreadyAdded = false;
            Display.BlockDisplay display;
            // Plain blocks get one display, tinted through biomeTint for leaves, vines and the two
            // states usesBiomeTint lists. Displays built this way still have to be added to the
            // level below.
            if (block.cutGeometry() == null && block.branchGeometry() == null)
            {
                display = usesBiomeTint(block.kind(), block.visualState())
                    ? BlockDisplayAccess.createTintedWithBrightness(level, block.visualState(), block.pos().m_123341_(), block.pos().m_123342_(), block.pos().m_123343_(),
                        biomeTint(level, block.visualState(), block.pos()), treeBrightnessAt(level, block.pos()))
                    : BlockDisplayAccess.createWithBrightness(level, block.visualState(), block.pos().m_123341_(), block.pos().m_123342_(),
                        block.pos().m_123343_(), treeBrightnessAt(level, block.pos()));
                display.m_20049_(ENTITY_TAG);
            }
            else
            {
                FallingCutGeometry cut = block.cutGeometry();
                FallingBranchGeometry branch = block.branchGeometry();
                // Box source: a cut with a dynamic radius uses CutGeometry.boxesForBranchRadius, a
                // cut without one uses CutLogVisualBlock.boxesFor, and a branch without a cut uses
                // CutGeometry.boxesForWholeBranch; the cut facing is mapped to 0..3 by
                // horizontalIndex.
                double[][] boxes = cut != null
                    ? (cut.dynamicRadius() > 0
                        ? CutGeometry.boxesForBranchRadius(cut.style(), cut.shape(), cut.stage(), horizontalIndex(cut.facing()),
                            cut.dynamicRadius(), cut.neighbourRadii())
                        : CutLogVisualBlock.boxesFor(cut.style(), cut.shape(), cut.stage(), cut.facing()))
                    : CutGeometry.boxesForWholeBranch(branch.radius(), branch.neighbourRadii());
                Direction textureFacing = cut != null ? cut.facing() : Direction.NORTH;
                int dynamicRadius = cut != null ? cut.dynamicRadius() : branch.radius();
                display = null;
                // Each box becomes its own display; the first one spawned is the primary display
                // and the rest are companions that FallingBlockVisual moves and transforms
                // identically.
                for (double[] box : boxes)
                {
                    int faceMask = visibleFaceMask(box, boxes);
                    if (branch != null)
                    {
                        // Branch pieces also hide faces that meet a connected neighbour branch,
                        // and every branch piece carries the extra flag bit 0x400 into
                        // spawnProceduralPiece.
                        faceMask = hideConnectedBranchFaces(faceMask, box, branch);
                        faceMask |= 0x400;
                    }
                    Entity entity = BlockDisplayAccess.spawnProceduralPiece(level, block.visualState(), block.pos().m_123341_(), block.pos().m_123342_(), block.pos().m_123343_(),
                        box, textureFacing, faceMask, dynamicRadius);
                    if (entity instanceof Display.BlockDisplay piece)
                    {
                        piece.m_20049_(ENTITY_TAG);
                        BlockDisplayAccess.setBrightness(piece, treeBrightnessAt(level, block.pos()));
                        if (display == null)
                        {
                            display = piece;
                        }
                        else
                        {
                            companions.add(piece);
                        }
                    }
                }
                // No piece could be spawned, so the world block stays and nothing is tracked for
                // this position.
                if (display == null)
                {
                    continue;
                }
                alreadyAdded = true;
            }

            // Procedural pieces are already in the level; only a plain display still needs adding,
            // and a rejected add skips the block without removing it.
            if (!alreadyAdded && !level.m_7967_(display))
            {
                continue;
            }

            // Dynamic tree branches go through DynamicTreesCompat.removeWithoutBreakingTree;
            // everything else is replaced via level.m_7731_ with flags 3. The result decides
            // whether the block is tracked.
            boolean removed = DynamicTreesCompat.isBranch(block.dropState())
                ? DynamicTreesCompat.removeWithoutBreakingTree(level, block.pos(), block.dropState())
                : level.m_7731_(block.pos(), Blocks.f_50016_.m_49966_(), 3);
            // Removal failed: the spawned displays are discarded so no visual floats beside a
            // block that is still there.
            if (!removed)
            {
                display.m_146870_();
                for (Display.BlockDisplay companion : companions)
                {
                    companion.m_146870_();
                }
                continue;
            }
            // Leaves run Block.m_49950_ with their drop state right away at the original position;
            // logs wait for dropAndDiscard when the tree finishes, and vines do neither.
            if (block.kind() == VisualKind.LEAF)
            {
                Block.m_49950_(block.dropState(), level, block.pos());
            }
            visualPositions.add(block.pos());
            visuals.add(FallingBlockVisual.from(block, display, companions, queuedTree.pivot(), queuedTree.fallDirection()));
        }

        // Leaves over the visual budget are removed only when at least one visual exists, so a
        // tree that spawned nothing keeps its crown.
        if (!visuals.isEmpty())
        {
            for (LeafCandidate leaf : queuedTree.cleanupLeaves())
            {
                // A leaf that already became a visual was removed above; skipping it avoids a
                // second removal.
                if (visualPositions.contains(leaf.pos()))
                {
                    continue;
                }

                // Same re-check as for visual blocks: the leaf must still be the captured block
                // type and still count as leaves before it is removed and Block.m_49950_ is run
                // for it.
                BlockState state = level.m_8055_(leaf.pos());
                if (state.m_60713_(leaf.state().m_60734_()) && TreeCompatibility.isLeaves(state)
                    && level.m_7731_(leaf.pos(), Blocks.f_50016_.m_49966_(), 3))
                {
                    Block.m_49950_(state, level, leaf.pos());
                }
            }
            // The seed taken from level.m_213780_() makes each tree's VisualProfile differ even
            // for equal log counts.
            active.add(new ActiveTree(visuals, level.m_213780_().m_188505_(), woodChips, queuedTree.deferredDrops()));
        }
    }

    /**
     * Returns a six-bit mask, one bit per Direction ordinal, with a face cleared when another box
     * touches it flush and fully covers it. Boxes are laid out as minX, minY, minZ, maxX, maxY,
     * maxZ. Example: A = [0,0,0,16,8,16] and B = [0,8,0,16,16,16]; A's maxY equals B's minY and B
     * spans A's whole x and z range, so A loses its UP bit and B its DOWN bit.
     */
    private static int visibleFaceMask(double[] box, double[][] boxes)
    {
        // (1 << 6) - 1 = 63, all six faces visible.
        int mask = (1 << Direction.values().length) - 1;
        for (double[] other : boxes)
        {
            if (other == box)
            {
                continue;
            }

            if (same(box[1], other[4]) && covers(other[0], other[3], box[0], box[3]) && covers(other[2], other[5], box[2], box[5]))
            {
                mask &= ~(1 << Direction.DOWN.ordinal());
            }
            if (same(box[4], other[1]) && covers(other[0], other[3], box[0], box[3]) && covers(other[2], other[5], box[2], box[5]))
            {
                mask &= ~(1 << Direction.UP.ordinal());
            }
            if (same(box[2], other[5]) && covers(other[0], other[3], box[0], box[3]) && covers(other[1], other[4], box[1], box[4]))
            {
                mask &= ~(1 << Direction.NORTH.ordinal());
            }
            if (same(box[5], other[2]) && covers(other[0], other[3], box[0], box[3]) && covers(other[1], other[4], box[1], box[4]))
            {
                mask &= ~(1 << Direction.SOUTH.ordinal());
            }
            if (same(box[0], other[3]) && covers(other[2], other[5], box[2], box[5]) && covers(other[1], other[4], box[1], box[4]))
            {
                mask &= ~(1 << Direction.WEST.ordinal());
            }
            if (same(box[3], other[0]) && covers(other[2], other[5], box[2], box[5]) && covers(other[1], other[4], box[1], box[4]))
            {
                mask &= ~(1 << Direction.EAST.ordinal());
            }
        }
        if (box.length > 6)
        {
            // A seventh box entry marks a sleeve; its direction is packed into the mask above the face bits.
            int sleeveDirection = Math.max(0, Math.min(5, (int)box[6] - 1));
            // Example: box[6] = 3 gives index 2, NORTH in Direction's declared order, so NORTH and
            // SOUTH are hidden and the mask gains 0x40 and 3 << 7 = 384.
            Direction direction = Direction.values()[sleeveDirection];
            mask &= ~(1 << direction.ordinal());
            mask &= ~(1 << direction.m_122424_().ordinal());
            mask |= 0x40;
            mask |= (sleeveDirection + 1) << 7;
        }
        return mask;
    }

    /**
     * Hides faces of a branch's core boxes where a same-family neighbour branch continues.
     * neighbourRadii is indexed by Direction ordinal; a face is hidden only when that neighbour's
     * radius is above zero and the box face lies exactly on the core boundary. Example with radius
     * 3: the core spans 5..11 on every axis, so a box whose minY is 5 loses its DOWN bit when
     * neighbours[0] is 2.
     */
    private static int hideConnectedBranchFaces(int mask, double[] box, FallingBranchGeometry branch)
    {
        // Sleeve boxes, which have a seventh entry, and branches without neighbour data keep the
        // mask from visibleFaceMask unchanged.
        if (box.length > 6 || branch.neighbourRadii() == null)
        {
            return mask;
        }
        int radius = Math.max(1, Math.min(24, branch.radius()));
        double min = 8.0 - radius;
        double max = 8.0 + radius;
        // From radius 8 up the core fills the whole 0..16 block height, so vertical neighbours are
        // matched against the block's top and bottom rather than 8 ± radius.
        double minY = radius >= 8 ? 0.0 : min;
        double maxY = radius >= 8 ? 16.0 : max;
        int[] neighbours = branch.neighbourRadii();
        if (neighbours.length > 0 && neighbours[0] > 0 && same(box[1], minY))
        {
            mask &= ~(1 << Direction.DOWN.ordinal());
        }
        if (neighbours.length > 1 && neighbours[1] > 0 && same(box[4], maxY))
        {
            mask &= ~(1 << Direction.UP.ordinal());
        }
        if (neighbours.length > 2 && neighbours[2] > 0 && same(box[2], min))
        {
            mask &= ~(1 << Direction.NORTH.ordinal());
        }
        if (neighbours.length > 3 && neighbours[3] > 0 && same(box[5], max))
        {
            mask &= ~(1 << Direction.SOUTH.ordinal());
        }
        if (neighbours.length > 4 && neighbours[4] > 0 && same(box[0], min))
        {
            mask &= ~(1 << Direction.WEST.ordinal());
        }
        if (neighbours.length > 5 && neighbours[5] > 0 && same(box[3], max))
        {
            mask &= ~(1 << Direction.EAST.ordinal());
        }
        return mask;
    }

    /**
     * EAST, SOUTH and WEST map to 1, 2 and 3; NORTH and any other direction fall through to 0.
     */
    private static int horizontalIndex(Direction direction)
    {
        if (direction == Direction.EAST) return 1;
        if (direction == Direction.SOUTH) return 2;
        if (direction == Direction.WEST) return 3;
        return 0;
    }

    /**
     * Equality within 0.0001, so box coordinates that differ only by floating rounding still count
     * as touching.
     */
    private static boolean same(double first, double second)
    {
        return Math.abs(first - second) < 0.0001;
    }

    /**
     * True when [innerMin, innerMax] lies inside [outerMin, outerMax], with 0.0001 slack at both
     * ends.
     */
    private static boolean covers(double outerMin, double outerMax, double innerMin, double innerMax)
    {
        return outerMin <= innerMin + 0.0001 && outerMax >= innerMax - 0.0001;
    }

    /**
     * TerrainReactionVisual calls this with LOG, so for ground bumps only the state checks decide
     * the tint.
     */
    private static boolean usesBiomeTint(VisualKind kind, BlockState state)
    {
        return kind == VisualKind.LEAF
            || kind == VisualKind.VINE
            || TreeCompatibility.isLeaves(state)
            || state.m_60713_(Blocks.f_50191_)
            || state.m_60713_(Blocks.f_50440_);
    }

    /**
     * Picks a colour by state: a biome colour sampled at the x and z of pos for Blocks.f_50440_,
     * fixed FoliageColor values for three specific blocks, another biome colour for other leaves
     * and Blocks.f_50191_, and 0xFFFFFF for anything else. The result is always made opaque.
     */
    private static int biomeTint(ServerLevel level, BlockState state, BlockPos pos)
    {
        int rgb;
        if (state.m_60713_(Blocks.f_50440_))
        {
            rgb = level.m_204166_(pos).m_203334_().m_47464_(pos.m_123341_(), pos.m_123343_());
        }
        else if (state.m_60713_(Blocks.f_50051_))
        {
            rgb = FoliageColor.m_46106_();
        }
        else if (state.m_60713_(Blocks.f_50052_))
        {
            rgb = FoliageColor.m_46112_();
        }
        else if (state.m_60713_(Blocks.f_220838_))
        {
            rgb = FoliageColor.m_220346_();
        }
        else if (TreeCompatibility.isLeaves(state) || state.m_60713_(Blocks.f_50191_))
        {
            rgb = level.m_204166_(pos).m_203334_().m_47542_();
        }
        else
        {
            rgb = 0xFFFFFF;
        }
        return opaque(rgb);
    }

    /**
     * Takes the brightest value among several nearby positions on each light layer, so a display
     * sitting inside a block still picks up the light around it. Sky light is capped at 7 while
     * isNaturallyDark holds and then raised to at least MIN_TREE_SKY_LIGHT: sky 15 in that window
     * becomes 7, sky 2 at any time becomes 4.
     */
    private static Brightness treeBrightnessAt(ServerLevel level, BlockPos pos)
    {
        int block = maxBrightnessNear(level, LightLayer.BLOCK, pos);
        int sky = maxBrightnessNear(level, LightLayer.SKY, pos);
        if (isNaturallyDark(level))
        {
            sky = Math.min(sky, 7);
        }
        sky = Math.max(MIN_TREE_SKY_LIGHT, sky);
        return new Brightness(block, sky);
    }

    private static boolean isNaturallyDark(ServerLevel level)
    {
        // floorMod keeps the value in 0..23999 even for negative time values; the result is true
        // for values from 12542 to 23459 inclusive.
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        return dayTime >= 12542L && dayTime <= 23459L;
    }

    /**
     * Overload for moving displays: the centre is floored to a block position first.
     */
    private static Brightness treeBrightnessAt(ServerLevel level, double x, double y, double z)
    {
        return treeBrightnessAt(level, BlockPos.m_274561_(x, y, z));
    }

    /**
     * Samples pos and six positions next to it on the given layer and returns the maximum.
     */
    private static int maxBrightnessNear(ServerLevel level, LightLayer layer, BlockPos pos)
    {
        int value = level.m_45517_(layer, pos);
        value = Math.max(value, level.m_45517_(layer, pos.m_7494_()));
        value = Math.max(value, level.m_45517_(layer, pos.m_6630_(2)));
        value = Math.max(value, level.m_45517_(layer, pos.m_122012_()));
        value = Math.max(value, level.m_45517_(layer, pos.m_122019_()));
        value = Math.max(value, level.m_45517_(layer, pos.m_122029_()));
        value = Math.max(value, level.m_45517_(layer, pos.m_122024_()));
        return value;
    }

    /**
     * Logs and cut visuals both count; used for neighbour detection around leaves and for the
     * tree's own stump columns.
     */
    private static boolean isLogLike(BlockState state)
    {
        return TreeCompatibility.isLog(state) || TreeCompatibility.isCutVisual(state);
    }

    /**
     * Removes tagged displays around players, but only when this level has no active, queued or
     * pending trees and the game time is a multiple of 200. By then every display this manager
     * spawned for the level has been discarded by its tree, so any tagged display still found is
     * left over.
     */
    private void cleanupOrphanDisplaysIfIdle(ServerLevel level, List<ActiveTree> active)
    {
        if (!active.isEmpty() || level.m_46467_() % ORPHAN_CLEANUP_INTERVAL_TICKS != 0L)
        {
            return;
        }

        Queue<QueuedTree> queue = queuedByDimension.get(level.m_46472_());
        Queue<CompletableFuture<QueuedTree>> pending = pendingByDimension.get(level.m_46472_());
        if ((queue != null && !queue.isEmpty()) || (pending != null && !pending.isEmpty()))
        {
            return;
        }

        // The search box is each player's bounding box grown by 96 blocks; displays farther than
        // that from every player are not found.
        for (ServerPlayer player : level.m_6907_())
        {
            AABB cleanupArea = player.m_20191_().m_82400_(ORPHAN_CLEANUP_RADIUS);
            List<Display.BlockDisplay> orphanDisplays = level.m_142425_(EntityTypeTest.m_156916_(Display.BlockDisplay.class), cleanupArea,
                blockDisplay -> blockDisplay.m_19880_().contains(ENTITY_TAG));
            for (Display.BlockDisplay display : orphanDisplays)
            {
                display.m_146870_();
            }
        }
    }

    /**
     * A direction whose axis passes m_122478_() is replaced by NORTH; others pass through. The
     * result feeds dirX and dirZ of every visual.
     */
    private static Direction sanitizeDirection(Direction direction)
    {
        if (direction.m_122434_().m_122478_())
        {
            return Direction.NORTH;
        }
        return direction;
    }

    /**
     * Immutable capture of what a fall needs from the world, taken at startOrQueue time: log
     * blocks with drop and geometry data, leaf candidates, vines, this tree's log set and log-like
     * blocks near the leaves that are not in that set. plan() turns it into a QueuedTree without
     * reading the world again.
     */
    private record QueuedTreeSnapshot(
        List<TreeBlock> logBlocks,
        List<LeafCandidate> leafCandidates,
        List<TreeBlock> vineBlocks,
        Set<BlockPos> treeLogs,
        Set<BlockPos> nearbyLogLikeBlocks,
        BlockPos pivot,
        Direction fallDirection,
        List<ItemStack> deferredDrops)
    {
        /**
         * Reads logs, then leaves, then vines from the level. Leaf candidates are limited to 8192
         * and vines to a budget derived from MAX_FALLING_LEAF_VISUALS; every list and set is
         * copied into an unmodifiable collection before returning.
         */
        private static QueuedTreeSnapshot capture(ServerLevel level, TreeScan scan, Direction fallDirection, Map<BlockPos, BlockState> dropOverrides, List<ItemStack> deferredDrops)
        {
            List<TreeBlock> logBlocks = new ArrayList<>();
            Set<BlockPos> treeLogs = new HashSet<>(scan.logs());
            for (BlockPos pos : scan.logs())
            {
                BlockState state = level.m_8055_(pos);
                // Positions whose state satisfies m_60795_() are skipped, so logs already gone are
                // not animated.
                if (!state.m_60795_())
                {
                    // Cut visual blocks are swapped for the log state they stand for, so drops and
                    // procedural pieces use a log state.
                    BlockState dropState = normalDropStateForFallingLog(pos, state, dropOverrides);
                    // A non-zero radius marks a DynamicTreesCompat branch; neighbour radii are
                    // gathered only for those, so plain logs carry null.
                    int dynamicRadius = DynamicTreesCompat.isBranch(dropState) ? DynamicTreesCompat.radius(dropState) : 0;
                    int[] neighbourRadii = dynamicRadius > 0 ? dynamicNeighbourRadii(level, pos, dropState, dropOverrides) : null;
                    // Procedural cut states keep their style, shape, stage and facing so the
                    // falling pieces match the cut; for them the displayed state becomes the
                    // normalised drop state.
                    FallingCutGeometry cutGeometry = TimberTalesBlocks.isProceduralCutState(state)
                            ? new FallingCutGeometry(
                            state.m_61143_(CutLogVisualBlock.STYLE),
                            state.m_61143_(CutLogVisualBlock.SHAPE),
                            state.m_61143_(CutLogVisualBlock.STAGE),
                            state.m_61143_(CutLogVisualBlock.FACING),
                            dynamicRadius,
                            neighbourRadii)
                            : null;
                    // Branch geometry applies only to dynamic branches that are not also
                    // procedural cuts, so at most one of the two geometries is set.
                    FallingBranchGeometry branchGeometry = dynamicRadius > 0 && cutGeometry == null
                            ? new FallingBranchGeometry(dynamicRadius, neighbourRadii)
                            : null;
                    BlockState visualState = cutGeometry != null ? dropState : state;
                    // dropsResources is true only when dynamicRadius is 0, so dynamic tree
                    // branches never drop through dropAndDiscard.
                    logBlocks.add(new TreeBlock(pos.m_7949_(), visualState, dropState, VisualKind.LOG, dynamicRadius == 0,
                        ItemStack.f_41583_, cutGeometry, branchGeometry));
                }
            }

            int leafBudget = TimberTalesConfig.MAX_FALLING_LEAF_VISUALS.getAsInt();
            // The limit is the smaller of the scan size and 8192; the loop breaks once that many
            // actual leaves have been collected.
            int leafCandidateLimit = Math.min(scan.leaves().size(), MAX_LEAF_CLEANUP_CANDIDATES);
            List<LeafCandidate> leafCandidates = new ArrayList<>();
            Set<BlockPos> externalSamplePositions = new HashSet<>();
            for (BlockPos pos : scan.leaves())
            {
                if (leafCandidates.size() >= leafCandidateLimit)
                {
                    break;
                }

                BlockState state = level.m_8055_(pos);
                if (!TreeCompatibility.isLeaves(state))
                {
                    continue;
                }

                BlockPos leafPos = pos.m_7949_();
                leafCandidates.add(new LeafCandidate(leafPos, state));
                // Every leaf samples the 5 × 5 × 5 cube around it, skipping this tree's own log
                // positions; the set merges overlapping cubes so each position is read only once
                // below.
                for (BlockPos candidate : BlockPos.m_121940_(leafPos.m_7918_(-2, -2, -2), leafPos.m_7918_(2, 2, 2)))
                {
                    if (!treeLogs.contains(candidate))
                    {
                        externalSamplePositions.add(candidate.m_7949_());
                    }
                }
            }

            // Keeps only the samples that are log-like; these are the foreign blocks that compete
            // with this tree's logs for ownership of leaves in plan().
            Set<BlockPos> nearbyLogLikeBlocks = new HashSet<>();
            for (BlockPos sample : externalSamplePositions)
            {
                if (isLogLike(level.m_8055_(sample)))
                {
                    nearbyLogLikeBlocks.add(sample);
                }
            }

            // Vine budget is half the leaf budget clamped to 8..36: a leaf budget of 40 allows 20
            // vines, 4 allows 8 and 100 allows 36.
            int vineBudget = Math.min(36, Math.max(8, leafBudget / 2));
            int capturedVines = 0;
            List<TreeBlock> vineBlocks = new ArrayList<>();
            for (BlockPos pos : scan.vines())
            {
                if (capturedVines >= vineBudget)
                {
                    break;
                }

                BlockState state = level.m_8055_(pos);
                // Only Blocks.f_50191_ counts as a vine here; other states at vine positions are
                // ignored without using up budget.
                if (!state.m_60713_(Blocks.f_50191_))
                {
                    continue;
                }

                vineBlocks.add(new TreeBlock(pos.m_7949_(), state, state, VisualKind.VINE, false,
                    ItemStack.f_41583_, null, null));
                capturedVines++;
            }

            // The pivot is the scan origin and the fall direction is sanitised; deferred drops
            // pass through copyStacks so the snapshot holds its own list.
            return new QueuedTreeSnapshot(List.copyOf(logBlocks), List.copyOf(leafCandidates), List.copyOf(vineBlocks),
                Set.copyOf(treeLogs), Set.copyOf(nearbyLogLikeBlocks), scan.origin().m_7949_(),
                sanitizeDirection(fallDirection), copyStacks(deferredDrops));
        }

        /**
         * Returns a six-entry array indexed by Direction ordinal with each adjacent branch's
         * radius, or 0 where the neighbour is not a branch of the same family. A branch state
         * recorded in dropOverrides wins over the world state at that position.
         */
        private static int[] dynamicNeighbourRadii(ServerLevel level, BlockPos pos, BlockState original, Map<BlockPos, BlockState> dropOverrides)
        {
            int[] radii = new int[Direction.values().length];
            for (Direction direction : Direction.values())
            {
                BlockPos neighbourPos = pos.m_121945_(direction);
                BlockState neighbour = dropOverrides.get(neighbourPos);
                if (neighbour == null || !DynamicTreesCompat.isBranch(neighbour))
                {
                    neighbour = level.m_8055_(neighbourPos);
                }
                if (DynamicTreesCompat.isBranch(neighbour) && DynamicTreesCompat.sameFamily(original, neighbour))
                {
                    radii[direction.ordinal()] = DynamicTreesCompat.radius(neighbour);
                }
            }
            return radii;
        }

        /**
         * A null list yields an empty one; null entries and stacks for which m_41619_() holds are
         * left out, and each kept stack is stored as its m_41777_() result in an unmodifiable
         * list.
         */
        private static List<ItemStack> copyStacks(List<ItemStack> stacks)
        {
            List<ItemStack> copy = new ArrayList<>();
            if (stacks != null)
            {
                for (ItemStack stack : stacks)
                {
                    if (stack != null && !stack.m_41619_())
                    {
                        copy.add(stack.m_41777_());
                    }
                }
            }
            return List.copyOf(copy);
        }

        /**
         * Non-cut states drop themselves. For a cut visual the recorded original state is used
         * when it is a log; otherwise the state comes from the TimberWood in the cut block's WOOD
         * property.
         */
        private static BlockState normalDropStateForFallingLog(BlockPos pos, BlockState state, Map<BlockPos, BlockState> dropOverrides)
        {
            if (!TreeCompatibility.isCutVisual(state))
            {
                return state;
            }

            BlockState originalState = dropOverrides.get(pos);
            if (originalState != null && TreeCompatibility.isLog(originalState))
            {
                return originalState;
            }
            TimberWood wood = state.m_61143_(CutLogVisualBlock.WOOD);
            return wood.logBlock().m_49966_();
        }

        /**
         * Only log blocks count, so a scan with leaves or vines but no remaining logs is ignored
         * by startOrQueue.
         */
        private boolean isEmpty()
        {
            return logBlocks.isEmpty();
        }

        private int estimatedWork()
        {
            return logBlocks.size() + leafCandidates.size() + vineBlocks.size() + nearbyLogLikeBlocks.size() / 8;
        }

        /**
         * Builds the ordered block list: all logs, then leaves within MAX_FALLING_LEAF_VISUALS,
         * then vines. Because logs come first and start keeps the order, visuals.get(0), whose
         * display position ActiveTree uses for deferred drops, is a log whenever at least one log
         * made it through start.
         */
        private QueuedTree plan()
        {
            List<TreeBlock> blocks = new ArrayList<>(logBlocks.size() + Math.min(leafCandidates.size(), TimberTalesConfig.MAX_FALLING_LEAF_VISUALS.getAsInt()) + vineBlocks.size());
            List<LeafCandidate> cleanupLeaves = new ArrayList<>();
            blocks.addAll(logBlocks);

            int leafBudget = TimberTalesConfig.MAX_FALLING_LEAF_VISUALS.getAsInt();
            int capturedLeaves = 0;
            for (LeafCandidate leaf : leafCandidates)
            {
                // Leaves at least as close to a foreign log-like block as to this tree's logs are
                // skipped entirely: no visual and no cleanup, so they stay in the world.
                if (isMostlyOwnedByExternalLog(leaf.pos(), treeLogs, nearbyLogLikeBlocks))
                {
                    continue;
                }

                // Past the budget a leaf is still removed, but without a display, through the
                // cleanup list in start.
                if (capturedLeaves < leafBudget)
                {
                    blocks.add(new TreeBlock(leaf.pos(), leaf.state(), leaf.state(), VisualKind.LEAF, false,
                        ItemStack.f_41583_, null, null));
                    capturedLeaves++;
                }
                else
                {
                    cleanupLeaves.add(leaf);
                }
            }
            blocks.addAll(vineBlocks);

            return new QueuedTree(List.copyOf(blocks), List.copyOf(cleanupLeaves), pivot, fallDirection, deferredDrops);
        }

        /**
         * Ties go to the foreign block: a leaf 3 blocks (Manhattan) from both an own log and a
         * foreign one is treated as foreign. With no foreign blocks the distance is
         * Integer.MAX_VALUE and the leaf stays with this tree.
         */
        private static boolean isMostlyOwnedByExternalLog(BlockPos leaf, Set<BlockPos> treeLogs, Set<BlockPos> nearbyLogLikeBlocks)
        {
            int ownDistance = nearestLogDistance(leaf, treeLogs);
            int externalDistance = nearestLogDistance(leaf, nearbyLogLikeBlocks);
            return externalDistance != Integer.MAX_VALUE && externalDistance <= ownDistance;
        }

        /**
         * Manhattan distance to the closest position in the set, or Integer.MAX_VALUE for an empty
         * set; the scan stops early at distance 1.
         */
        private static int nearestLogDistance(BlockPos leaf, Set<BlockPos> logs)
        {
            int nearest = Integer.MAX_VALUE;
            for (BlockPos log : logs)
            {
                int distance = Math.abs(log.m_123341_() - leaf.m_123341_()) + Math.abs(log.m_123342_() - leaf.m_123342_()) + Math.abs(log.m_123343_() - leaf.m_123343_());
                if (distance < nearest)
                {
                    nearest = distance;
                    if (nearest == 1)
                    {
                        break;
                    }
                }
            }
            return nearest;
        }
    }

    /**
     * Planned tree: the blocks that get displays, leaves to remove without displays, the pivot,
     * the fall direction and the stacks to release when the fall finishes.
     */
    private record QueuedTree(List<TreeBlock> blocks, List<LeafCandidate> cleanupLeaves, BlockPos pivot,
        Direction fallDirection, List<ItemStack> deferredDrops)
    {
        private static QueuedTree empty(BlockPos pivot, Direction fallDirection)
        {
            return new QueuedTree(List.of(), List.of(), pivot.m_7949_(), sanitizeDirection(fallDirection), List.of());
        }
    }

    private record LeafCandidate(BlockPos pos, BlockState state)
    {
    }

    /**
     * visualState is what the display shows; dropState feeds drops and crumb particles; a
     * non-empty itemDrop is dropped instead of dropState. At most one geometry is non-null, and
     * with neither the block is shown as one plain display.
     */
    private record TreeBlock(BlockPos pos, BlockState visualState, BlockState dropState, VisualKind kind,
        boolean dropsResources, ItemStack itemDrop, FallingCutGeometry cutGeometry, FallingBranchGeometry branchGeometry)
    {
    }

    /**
     * Cut data taken from the procedural cut block; dynamicRadius 0 means an ordinary cut log, and
     * neighbourRadii is null then.
     */
    private record FallingCutGeometry(CutStyle style, CutShape shape, int stage, Direction facing, int dynamicRadius, int[] neighbourRadii)
    {
    }

    /**
     * Radius and per-Direction-ordinal neighbour radii of a dynamic branch shown without a cut.
     */
    private record FallingBranchGeometry(int radius, int[] neighbourRadii)
    {
    }

    /**
     * Only LOG visuals take part in collision and landing; LEAF and VINE follow the trunk with
     * their own decorative motion.
     */
    private enum VisualKind
    {
        LOG,
        LEAF,
        VINE
    }

    /**
     * Creates numbered daemon threads, which do not keep the JVM alive, at NORM_PRIORITY - 2
     * bounded below by MIN_PRIORITY.
     */
    private static final class TimberThreadFactory implements ThreadFactory
    {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "TimberTales-TreePrep-" + counter.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.NORM_PRIORITY - 2));
            return thread;
        }
    }

    /**
     * Per-tree randomised tuning; fallTicks and crackTicks set the timeline and the other fields
     * are multipliers read throughout the animation and effects.
     */
    private record VisualProfile(int fallTicks, int[] crackTicks, boolean heroFall, double drama, double tension,
        double dustScale, double leafLift, double scrape, double segmentBoost, double mass, double trunkFlex,
        double torsion, double rebound)
    {
        /**
         * Deterministic for a given seed and log count because a fresh Random is built from both.
         * size runs from 0 at 3 logs to 1 at 21 logs or more, so 12 logs gives (12 - 3) / 18 =
         * 0.5.
         */
        private static VisualProfile create(int logCount, long seed)
        {
            Random random = new Random(seed ^ (logCount * -7046029254386353131L));
            double size = Math.min(1.0, Math.max(0.0, (logCount - 3) / 18.0));
            // Trees of 8 or more logs have a 7 percent chance of the hero fall, which adds a hold
            // phase, longer timing and six cracks.
            boolean hero = logCount >= 8 && random.nextInt(100) < 7;
            double drama = 0.85 + random.nextDouble() * 0.35 + size * 0.35 + (hero ? 0.35 : 0.0);
            // Example for 12 logs, not hero, with nextInt returning 2: 31 + 5.5 + 2 - 2 = 36.5,
            // rounded to 37 ticks; the result is clamped to 28..54.
            int fallTicks = (int)Math.round(31 + size * 11 + random.nextInt(5) - 2 + (hero ? 9 : 0));
            fallTicks = Math.max(28, Math.min(54, fallTicks));

            // Crack sounds are placed at these fractions of fallTicks; hero falls get six instead
            // of four.
            double[] anchors = hero
                ? new double[]{0.11, 0.23, 0.38, 0.56, 0.73, 0.88}
                : new double[]{0.14, 0.32, 0.54, 0.76};
            int[] cracks = new int[anchors.length];
            int previous = 3;
            for (int i = 0; i < anchors.length; i++)
            {
                int jitter = random.nextInt(5) - 2;
                int tick = (int)Math.round(anchors[i] * fallTicks) + jitter;
                // Each crack lands at least 2 ticks after the previous one, so the first is at
                // tick 5 or later, and at most 2 ticks before the fall ends; when both limits
                // clash the previous + 2 bound wins, keeping ticks strictly increasing. For 37
                // ticks the first anchor gives round(0.14 * 37) = 5 plus jitter.
                tick = Math.max(previous + 2, Math.min(fallTicks - 2, tick));
                cracks[i] = tick;
                previous = tick;
            }

            return new VisualProfile(
                fallTicks,
                cracks,
                hero,
                drama,
                0.72 + random.nextDouble() * 0.55 + size * 0.28,
                0.80 + size * 0.85 + (hero ? 0.70 : 0.0),
                0.95 + size * 0.55 + random.nextDouble() * 0.25,
                0.75 + size * 0.70 + (hero ? 0.35 : 0.0),
                1.00 + size * 0.45 + (hero ? 0.35 : 0.0),
                0.55 + size * 0.70 + (hero ? 0.18 : 0.0),
                0.78 + size * 0.62 + random.nextDouble() * 0.22,
                0.55 + size * 0.42 + random.nextDouble() * 0.20,
                0.72 + size * 0.40 + (hero ? 0.22 : 0.0));
        }
    }

    /**
     * State machine for one falling tree: rotation until fallTicks or an earlier collision, then
     * vertical descent if nothing stopped it, then settling, optionally an upper segment that
     * breaks off and falls on its own, and finally a rest period before drops are released and all
     * displays removed.
     */
    private static final class ActiveTree
    {
        private final List<FallingBlockVisual> visuals;

        private final List<TerrainReactionVisual> terrainReactions = new ArrayList<>();

        private final List<FlattenedGrass> flattenedGrass = new ArrayList<>();

        private final WoodChipManager woodChips;

        private final List<ItemStack> deferredDrops;

        private final VisualProfile profile;

        private final int logCount;

        /**
         * Largest up among the visuals, at least 1; used to normalise heights for bending and whip
         * effects.
         */
        private final double maxUp;

        /**
         * Block Y of the pivot, floored from visuals.get(0); own stump checks apply only below it.
         */
        private final int pivotBlockY;

        /**
         * Columns of this tree's lowest logs; world logs below the pivot in these columns are
         * ignored by collision so the remaining stump does not stop the fall.
         */
        private final Set<ColumnKey> ownSupportColumns;

        private int age;

        /**
         * Ticks spent sinking after the rotation, limited by MAX_DESCENT_TICKS.
         */
        private int descentTicks;

        /**
         * Ticks since landing; also the clock for segment break progress and ground bump delays.
         */
        private int landedAge;

        /**
         * Consecutive ticks with everything landed, compared with FALLEN_TREE_REST_TICKS; reset to
         * 0 whenever something is still falling.
         */
        private int fullySettledAge;

        private int crackSoundCursor;

        private boolean startSoundsPlayed;

        private boolean branchSoundsPlayed;

        private boolean collideLeadPlayed;

        private boolean segmentBreakTriggered;

        /**
         * Multiplier for the upper segment's shove, set once in triggerSegmentBreak.
         */
        private double segmentBreakForce = 1.0;

        /**
         * Extra vertical offset of the upper segment, negative while it falls below the trunk.
         */
        private double segmentFallOffset;

        private double segmentFallVelocity;

        /**
         * Extra pitch of the upper segment, grown while it falls and shrunk by 0.84 per tick after
         * it lands.
         */
        private double segmentPitchOffset;

        private int segmentDescentTicks;

        private int segmentLandedAge;

        private boolean segmentLanded;

        private double segmentImpactStrength;

        /**
         * Trunk's vertical offset, zero during rotation and decreasing while descend finds room
         * below.
         */
        private double verticalOffset;

        private double verticalVelocity;

        private boolean landed;

        /**
         * Angle at which the trunk came to rest; the settle wobble oscillates around it.
         */
        private double landedAngle = HALF_PI;

        private double impactStrength;

        private boolean scrapeTrailSpawned;

        /**
         * Forward distance the trunk slides while settling, chosen once at landing by
         * estimateLandingSlide.
         */
        private double landingSlideDistance;

        private double landingSideJolt;

        /**
         * Guards releaseDeferredDrops so the stacks are spawned at most once.
         */
        private boolean deferredDropsReleased;

        /**
         * visuals must not be empty: several helpers go through visualNearMiddle, which throws on
         * an empty list, and start only builds a tree when at least one visual exists.
         */
        private ActiveTree(List<FallingBlockVisual> visuals, long seed, WoodChipManager woodChips, List<ItemStack> deferredDrops)
        {
            this.visuals = visuals;
            this.woodChips = woodChips;
            this.deferredDrops = deferredDrops == null ? List.of() : deferredDrops;
            int logs = 0;
            double highest = 1.0;
            int pivotY = visuals.isEmpty() ? 0 : (int)Math.floor(visuals.get(0).pivotY);
            Set<ColumnKey> supportColumns = new HashSet<>();
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.kind == VisualKind.LOG)
                {
                    logs++;
                    // up is a log's centre height above the pivot's block Y, 0.5 in the pivot
                    // layer and 1.5 one above, so 1.65 selects those two layers plus anything
                    // below the pivot.
                    if (visual.up <= 1.65)
                    {
                        supportColumns.add(new ColumnKey(visual.originalX, visual.originalZ));
                    }
                }
                highest = Math.max(highest, visual.up);
            }
            this.logCount = logs;
            this.maxUp = Math.max(1.0, highest);
            this.profile = VisualProfile.create(logs, seed);
            this.pivotBlockY = pivotY;
            this.ownSupportColumns = Set.copyOf(supportColumns);
        }

        /**
         * One animation step; returns true when the tree is finished and should be removed. Each
         * landing branch fires its effects once, because landed becomes true inside it and from
         * then on only the settle branch runs.
         */
        private boolean tick(ServerLevel level, List<GrassRegrowth> grassRegrowth)
        {
            age++;
            double angle = fallingAngle();
            double visualVerticalOffset = verticalOffset;
            double visualForwardOffset = 0.0;
            double visualSideOffset = 0.0;
            double impact = 0.0;
            playLayeredFallingSounds(level);

            // During rotation a collision is only looked for once the angle exceeds
            // 0.5497787143782138, so the early part of the tip never ends on nearby blocks.
            if (!landed && age < profile.fallTicks() && angle > 0.5497787143782138 && collidesWithSolid(level, angle, visualVerticalOffset))
            {
                landed = true;
                landedAge = 0;
                landedAngle = angle;
                // Impact grows with how far the tree had turned: at three quarters of HALF_PI it
                // is (0.48 + 0.75 * 0.45) * drama = 0.8175 * drama, capped at 1.35.
                impactStrength = Math.min(1.35, (0.48 + angle / HALF_PI * 0.45) * profile.drama());
                landingSlideDistance = estimateLandingSlide(level, angle, verticalOffset);
                landingSideJolt = (level.m_213780_().m_188500_() - 0.5) * 0.16 * impactStrength;
                playLandingEffects(level, angle, verticalOffset);
                flattenImpactGrass(level, angle, verticalOffset);
                applyImpactToEntities(level, angle, verticalOffset);
                spawnRollingApples(level, angle, verticalOffset);
                triggerSegmentBreak(level, angle, verticalOffset);
            }
            else if (age >= profile.fallTicks() && !landed)
            {
                angle = HALF_PI;
                descentTicks++;
                // Velocity grows by 0.048 + 0.014 * mass per tick up to 0.92 + 0.10 * mass blocks
                // per tick.
                verticalVelocity = Math.min(0.92 + profile.mass() * 0.10, verticalVelocity + 0.048 + profile.mass() * 0.014);
                if (descentTicks >= MAX_DESCENT_TICKS || !descend(level, angle))
                {
                    landed = true;
                    landedAge = 0;
                    landedAngle = angle;
                    // Here impact depends on fall speed: velocity 0.5 gives (0.35 + 0.45) * drama
                    // = 0.8 * drama, capped at 1.35.
                    impactStrength = Math.min(1.35, (0.35 + verticalVelocity * 0.90) * profile.drama());
                    landingSlideDistance = estimateLandingSlide(level, angle, verticalOffset);
                    landingSideJolt = (level.m_213780_().m_188500_() - 0.5) * 0.16 * impactStrength;
                    playLandingEffects(level, angle, verticalOffset);
                    flattenImpactGrass(level, angle, verticalOffset);
                    applyImpactToEntities(level, angle, verticalOffset);
                    spawnRollingApples(level, angle, verticalOffset);
                    triggerSegmentBreak(level, angle, verticalOffset);
                }
            }
            else if (landed)
            {
                // Settling: decay falls from 1 to 0 over SETTLE_TICKS while slideEase rises. At
                // landedAge 6, decay = 0.5, settleProgress = 0.5 and slideEase = 1 - 0.5^2.65 ≈
                // 0.84, so 84 percent of the slide is done while the wobble is at half strength.
                landedAge++;
                double decay = Math.max(0.0, 1.0 - landedAge / (double)SETTLE_TICKS);
                double settleProgress = Math.min(1.0, landedAge / (double)SETTLE_TICKS);
                double slideEase = 1.0 - Math.pow(1.0 - settleProgress, 2.65);
                angle = landedAngle + Math.sin(landedAge * 0.85) * 0.060 * decay * impactStrength * profile.rebound();
                visualVerticalOffset = verticalOffset + Math.sin(landedAge * 1.55) * 0.105 * decay * impactStrength * profile.rebound();
                visualForwardOffset = landingSlideDistance * slideEase;
                visualSideOffset = landingSideJolt * Math.sin(settleProgress * Math.PI) * decay * profile.rebound();
                impact = decay * impactStrength;
                // The scrape trail appears once, three ticks after landing.
                if (!scrapeTrailSpawned && landedAge == 3)
                {
                    scrapeTrailSpawned = true;
                    spawnScrapeTrail(level, angle, visualVerticalOffset);
                }
            }

            // Split progress, 0 until a break is triggered and then landedAge /
            // SEGMENT_BREAK_TICKS clamped to 1.
            double segmentProgress = segmentBreakTriggered ? Math.min(1.0, Math.max(0.0, landedAge / (double)SEGMENT_BREAK_TICKS)) : 0.0;
            // Added in every phase, so the trunk stays pushed off its own stump for as long as
            // that stump is present.
            visualForwardOffset += ownSupportForwardClearance(level, angle);
            // Must run before the visuals update, because it advances the segment offset and pitch
            // that update reads.
            double segmentDropImpact = tickDetachedSegment(level, angle, visualVerticalOffset, segmentProgress);
            for (FallingBlockVisual visual : visuals)
            {
                visual.update(level, angle, visualVerticalOffset, visualForwardOffset, visualSideOffset, maxUp, age, impact, segmentProgress, segmentBreakForce, segmentFallOffset, segmentPitchOffset, segmentDropImpact, profile);
            }
            tickTerrainReactions(level);
            // After 600 ticks the tree finishes in this same call whatever phase it is in.
            if (age >= FALL_SAFETY_TIMEOUT_TICKS)
            {
                forceSafetyLanding(level, grassRegrowth);
                return true;
            }
            // The rest timer only counts once the trunk and any detached segment have both landed.
            if (landed && allFallingPartsSettled())
            {
                fullySettledAge++;
                if (fullySettledAge < TimberTalesConfig.FALLEN_TREE_REST_TICKS.getAsInt())
                {
                    return false;
                }

                // Finish order: visuals drop and disappear, deferred drops spawn, bumps are
                // removed, and flattened blocks are handed to regrowth, which outlives this tree.
                for (FallingBlockVisual visual : visuals)
                {
                    visual.dropAndDiscard(level);
                }
                releaseDeferredDrops(level);
                discardTerrainReactions();
                scheduleGrassRegrowth(grassRegrowth);
                return true;
            }
            fullySettledAge = 0;
            return false;
        }

        /**
         * True unless a break produced an upper segment that is still falling; trees without a
         * break count as settled once landed.
         */
        private boolean allFallingPartsSettled()
        {
            return !segmentBreakTriggered || !hasDetachedUpperSegment() || segmentLanded;
        }

        /**
         * Jumps to the end state: marks trunk and segment as landed, then does the same cleanup as
         * a normal finish.
         */
        private void forceSafetyLanding(ServerLevel level, List<GrassRegrowth> grassRegrowth)
        {
            if (!landed)
            {
                landed = true;
                landedAge = SETTLE_TICKS;
            }
            if (segmentBreakTriggered && hasDetachedUpperSegment())
            {
                segmentLanded = true;
                segmentLandedAge = SETTLE_TICKS;
            }
            for (FallingBlockVisual visual : visuals)
            {
                visual.dropAndDiscard(level);
            }
            releaseDeferredDrops(level);
            discardTerrainReactions();
            scheduleGrassRegrowth(grassRegrowth);
        }

        /**
         * Spawns each deferred stack once, all at the block position of the first visual's
         * display, which is a log whenever any log was animated. Returns early, leaving the flag
         * unset, when there is nothing to spawn.
         */
        private void releaseDeferredDrops(ServerLevel level)
        {
            if (deferredDropsReleased || deferredDrops.isEmpty() || visuals.isEmpty())
            {
                return;
            }

            deferredDropsReleased = true;
            BlockPos dropPos = visuals.get(0).display.m_20183_();
            for (ItemStack stack : deferredDrops)
            {
                if (!stack.m_41619_())
                {
                    Block.m_49840_(level, dropPos, stack.m_41777_());
                }
            }
        }

        private double fallingAngle()
        {
            return fallingAngleAt(age);
        }

        /**
         * Eased rotation from 0 to HALF_PI over profile.fallTicks. Ordinary trees creep for the
         * first 20 percent, speed up through 55 percent, then fall with a power curve; hero falls
         * creep, reach only about 0.18 of the turn by 46 percent, then drop. Example, ordinary
         * tree with mass 1 at progress 0.8: fall ≈ 0.556, exponent 1.12, gravity ≈ 0.34 + 0.518 *
         * 0.66 ≈ 0.682, about 1.07 radians before the crackSnap and preLean terms.
         */
        private double fallingAngleAt(int targetAge)
        {
            double progress = Math.min(1.0, (double)targetAge / profile.fallTicks());
            if (progress >= 1.0)
            {
                return HALF_PI;
            }

            double mass = profile.mass();
            double gravity;
            if (profile.heroFall())
            {
                if (progress < 0.26)
                {
                    gravity = Math.pow(progress / 0.26, 2.95 + mass * 0.18) * 0.060;
                }
                else if (progress < 0.46)
                {
                    double hold = (progress - 0.26) / 0.20;
                    gravity = 0.060 + smoothStep(hold) * (0.105 + mass * 0.018);
                }
                else
                {
                    double resumed = (progress - 0.46) / 0.54;
                    gravity = 0.180 + Math.pow(resumed, Math.max(1.03, 1.28 - mass * 0.13)) * 0.820;
                }
            }
            else if (progress < 0.20)
            {
                gravity = Math.pow(progress / 0.20, 3.02 + mass * 0.16) * 0.048;
            }
            else if (progress < 0.55)
            {
                double mid = (progress - 0.20) / 0.35;
                gravity = 0.048 + smoothStep(mid) * (0.292 + mass * 0.028);
            }
            else
            {
                double fall = (progress - 0.55) / 0.45;
                gravity = 0.340 + Math.pow(fall, Math.max(1.02, 1.24 - mass * 0.12)) * 0.660;
            }

            // crackSnap is a small oscillation, three half waves or five for hero falls, fading to
            // zero as progress reaches 1; preLean subtracts a brief hump that is non-zero only up
            // to progress 1 / 4.4 ≈ 0.23.
            double crackSnap = Math.sin(progress * Math.PI * (profile.heroFall() ? 5.0 : 3.0)) * 0.026 * profile.tension() * (1.0 - progress);
            double preLean = Math.sin(Math.min(1.0, progress * 4.4) * Math.PI) * 0.022 * profile.tension() * (1.0 - progress * 0.55);
            // The sum is clamped to 0..HALF_PI.
            return Math.min(HALF_PI, Math.max(0.0, gravity * HALF_PI + crackSnap - preLean));
        }

        /**
         * 3t² - 2t³ with the input clamped to 0..1; 0.5 maps to 0.5 and 0.25 to 0.15625.
         */
        private static double smoothStep(double value)
        {
            double clamped = Math.max(0.0, Math.min(1.0, value));
            return clamped * clamped * (3.0 - 2.0 * clamped);
        }

        /**
         * Runs every tick before movement: plays the opening pair once, the early collide sound at
         * most once, one branch sound, and each scheduled crack with crumbs and dust.
         */
        private void playLayeredFallingSounds(ServerLevel level)
        {
            FallingBlockVisual middle = visualNearMiddle();
            BlockPos middlePos = middle.display.m_20183_();

            if (!startSoundsPlayed)
            {
                startSoundsPlayed = true;
                float sizePitch = heavyTreePitch(level, 0.86F, 1.02F);
                level.m_5594_(null, middlePos, TimberTalesSounds.CRACKWOOD0.value(), SoundSource.BLOCKS, 1.05F, sizePitch);
                level.m_5594_(null, middlePos, TimberTalesSounds.TREE_FALLING1.value(), SoundSource.BLOCKS, 0.95F, heavyTreePitch(level, 0.92F, 1.06F));
            }

            playCollisionLeadIfNeeded(level, middlePos);

            // The branch sound plays once, 6 ticks after fallTicks, whether the tree is still
            // descending or already landed.
            if (!branchSoundsPlayed && age >= profile.fallTicks() + 6)
            {
                branchSoundsPlayed = true;
                level.m_5594_(null, middlePos, level.m_213780_().m_188499_() ? TimberTalesSounds.BRANCHES_BREAKING1.value() : TimberTalesSounds.BRANCHES_BREAKING2.value(), SoundSource.BLOCKS, 0.75F, heavyTreePitch(level, 0.90F, 1.08F));
            }

            int[] crackTicks = profile.crackTicks();
            // The cursor advances only when age equals the next crack tick exactly; age grows by
            // one per tick, so each scheduled crack is reached once.
            if (crackSoundCursor < crackTicks.length && age == crackTicks[crackSoundCursor])
            {
                FallingBlockVisual visual = visualNearMiddle();
                BlockPos pos = visual.display.m_20183_();
                level.m_5594_(null, pos, level.m_213780_().m_188499_() ? TimberTalesSounds.CRACKWOOD1.value() : TimberTalesSounds.CRACKWOOD2.value(), SoundSource.BLOCKS, 0.86F, heavyTreePitch(level, 0.72F, 1.08F));
                visual.spawnWoodCrumbs(level, 7 + Math.min(8, logCount / 2), 0.08 + profile.tension() * 0.018);
                visual.spawnBarkDust(level, 3 + Math.min(5, logCount / 4), 0.04);
                crackSoundCursor++;
            }
        }

        /**
         * Plays the collide sound ahead of the real contact, at most once per tree and never after
         * landing.
         */
        private void playCollisionLeadIfNeeded(ServerLevel level, BlockPos middlePos)
        {
            if (collideLeadPlayed || landed)
            {
                return;
            }

            // Until the last 20 ticks of rotation only every third age is examined; from then on
            // every tick is.
            if ((age % COLLISION_LEAD_CHECK_INTERVAL != 0)
                && age < profile.fallTicks() - TREE_COLLIDE_LEAD_TICKS)
            {
                return;
            }

            boolean shouldLeadCollision = false;
            // Three triggers checked in order: inside the final lead window, the trunk would be
            // blocked the moment it starts to descend; during rotation, a collision within the
            // next 20 ticks of the angle curve; after rotation, a simulated descent hitting
            // something within 20 ticks. With fallTicks 40 the first check applies from age 20 to
            // 39.
            int defaultLeadAge = Math.max(1, profile.fallTicks() - TREE_COLLIDE_LEAD_TICKS);
            if (age >= defaultLeadAge && age < profile.fallTicks() && landsAsSoonAsRotationFinishes(level))
            {
                shouldLeadCollision = true;
            }
            else if (age < profile.fallTicks() && rotationCollisionWithinLead(level))
            {
                shouldLeadCollision = true;
            }
            else if (age >= profile.fallTicks() && descentCollisionWithinLead(level, TREE_COLLIDE_LEAD_TICKS))
            {
                shouldLeadCollision = true;
            }

            if (!shouldLeadCollision)
            {
                return;
            }

            collideLeadPlayed = true;
            level.m_5594_(null, middlePos, TimberTalesSounds.TREE_COLLIDE.value(), SoundSource.BLOCKS, 0.95F, heavyTreePitch(level, 0.86F, 1.00F));
        }

        /**
         * Tests one small step of 0.055 below the current offset at full rotation; a blocking
         * block there means the tree lands as soon as it finishes turning.
         */
        private boolean landsAsSoonAsRotationFinishes(ServerLevel level)
        {
            double firstDescentOffset = verticalOffset - 0.055;
            return !canMoveDown(level, HALF_PI, firstDescentOffset);
        }

        /**
         * Checks every second future age up to 20 ticks ahead, stopping at the end of the
         * rotation, with the same angle threshold and collision test as tick.
         */
        private boolean rotationCollisionWithinLead(ServerLevel level)
        {
            for (int lead = 2; lead <= TREE_COLLIDE_LEAD_TICKS; lead += 2)
            {
                int futureAge = age + lead;
                if (futureAge >= profile.fallTicks())
                {
                    return false;
                }

                double futureAngle = fallingAngleAt(futureAge);
                if (futureAngle > 0.5497787143782138 && collidesWithSolid(level, futureAngle, verticalOffset))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Simulates descent from the current offset and velocity without changing any field, with
         * its own acceleration of 0.055 per tick capped at 0.85. Substeps of at most 0.22 match
         * descend, so thin gaps are not skipped.
         */
        private boolean descentCollisionWithinLead(ServerLevel level, int ticks)
        {
            double testOffset = verticalOffset;
            double testVelocity = verticalVelocity;
            for (int tick = 0; tick < ticks; tick++)
            {
                testVelocity = Math.min(0.85, testVelocity + 0.055);
                double step;
                for (double remaining = testVelocity; remaining > 0.0001; remaining -= step)
                {
                    step = Math.min(0.22, remaining);
                    double nextOffset = testOffset - step;
                    if (!canMoveDown(level, HALF_PI, nextOffset))
                    {
                        return true;
                    }
                    testOffset = nextOffset;
                }
            }

            return false;
        }

        /**
         * Bigger trees sound lower: size runs from 0 at 4 logs to 1 at 20, lowering the minimum by
         * up to 0.18 and the maximum by up to 0.12, so at 20 logs (0.86, 1.02) becomes (0.68,
         * 0.90). The range stays at least 0.02 wide.
         */
        private float heavyTreePitch(ServerLevel level, float smallTreeMin, float smallTreeMax)
        {
            float size = Math.min(1.0F, Math.max(0.0F, (logCount - 4) / 16.0F));
            float min = smallTreeMin - size * 0.18F;
            float max = smallTreeMax - size * 0.12F;
            return min + level.m_213780_().m_188501_() * Math.max(0.02F, max - min);
        }

        /**
         * Moves down by verticalVelocity in substeps of at most 0.22 so a step never passes
         * through a block; on the first blocked substep the offset stays at the last free position
         * and false signals landing.
         */
        private boolean descend(ServerLevel level, double angle)
        {
            double step;
            for (double remaining = verticalVelocity; remaining > 0.0001; remaining -= step)
            {
                step = Math.min(0.22, remaining);
                double nextOffset = verticalOffset - step;
                if (!canMoveDown(level, angle, nextOffset))
                {
                    return false;
                }
                verticalOffset = nextOffset;
            }
            return true;
        }

        /**
         * Advances the upper segment after a break and returns its impact for this tick, which
         * visuals use for their bounce. Returns 0 before a break exists, during the first
         * SEGMENT_FREE_FALL_DELAY_TICKS landed ticks and while the segment is still falling
         * freely.
         */
        private double tickDetachedSegment(ServerLevel level, double angle, double baseOffset, double segmentProgress)
        {
            if (!segmentBreakTriggered || segmentProgress <= 0.0 || !hasDetachedUpperSegment())
            {
                return 0.0;
            }

            if (landedAge < SEGMENT_FREE_FALL_DELAY_TICKS)
            {
                return 0.0;
            }

            // After landing the impact decays linearly to 0 over SETTLE_TICKS and the extra pitch
            // shrinks by 16 percent per tick.
            if (segmentLanded)
            {
                segmentLandedAge++;
                segmentPitchOffset *= 0.84;
                double decay = Math.max(0.0, 1.0 - segmentLandedAge / (double)SETTLE_TICKS);
                return decay * segmentImpactStrength;
            }

            segmentDescentTicks++;
            // The segment accelerates slightly faster than the trunk did and tilts a little more
            // each tick, up to 0.44 radians extra.
            segmentFallVelocity = Math.min(1.08 + profile.mass() * 0.10, segmentFallVelocity + 0.055 + profile.mass() * 0.016);
            segmentPitchOffset = Math.min(0.44, segmentPitchOffset + 0.010 + profile.mass() * 0.004);

            // Collision uses the trunk angle plus the extra pitch, capped at HALF_PI + 0.36.
            double segmentAngle = Math.min(HALF_PI + 0.36, angle + segmentPitchOffset);
            double step;
            // Substeps of at most 0.20; the first blocked one lands the segment with an impact
            // from its speed, e.g. velocity 0.6 gives (0.42 + 0.51) * drama = 0.93 * drama, capped
            // at 1.25.
            for (double remaining = segmentFallVelocity; remaining > 0.0001; remaining -= step)
            {
                step = Math.min(0.20, remaining);
                double nextOffset = segmentFallOffset - step;
                if (!canDetachedSegmentMoveDown(level, segmentAngle, baseOffset, nextOffset))
                {
                    segmentLanded = true;
                    segmentLandedAge = 0;
                    segmentImpactStrength = Math.min(1.25, (0.42 + segmentFallVelocity * 0.85) * profile.drama());
                    playDetachedSegmentLandingEffects(level, segmentAngle, baseOffset + segmentFallOffset);
                    return segmentImpactStrength;
                }
                segmentFallOffset = nextOffset;
            }

            // Time limit: the segment lands where it is with a fixed impact of 0.55.
            if (segmentDescentTicks >= MAX_SEGMENT_DESCENT_TICKS)
            {
                segmentLanded = true;
                segmentLandedAge = 0;
                segmentImpactStrength = 0.55;
                playDetachedSegmentLandingEffects(level, segmentAngle, baseOffset + segmentFallOffset);
                return segmentImpactStrength;
            }
            return 0.0;
        }

        /**
         * True when any log was assigned to the upper segment; leaves and vines in it do not
         * count.
         */
        private boolean hasDetachedUpperSegment()
        {
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.blocksFall() && visual.breakSegment > 0)
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same test as canMoveDown but limited to upper segment logs and applied at the trunk
         * offset plus the segment's own offset.
         */
        private boolean canDetachedSegmentMoveDown(ServerLevel level, double angle, double baseOffset, double nextSegmentOffset)
        {
            for (FallingBlockVisual visual : visuals)
            {
                if (!visual.blocksFall() || visual.breakSegment <= 0)
                {
                    continue;
                }

                for (BlockPos below : visual.blockBelowSamplesAt(angle, baseOffset + nextSegmentOffset))
                {
                    BlockState state = level.m_8055_(below);
                    if (isOwnSupportColumnBlock(below, state))
                    {
                        continue;
                    }
                    if (isFallBlockingBlock(level, below, state))
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Effects at the block below the lowest upper-segment log, scaled by log count.
         */
        private void playDetachedSegmentLandingEffects(ServerLevel level, double angle, double offset)
        {
            FallingBlockVisual visual = lowestDetachedSegmentLog(angle, offset);
            BlockPos impactPos = visual.blockBelowAt(angle, offset);
            level.m_5594_(null, impactPos, TimberTalesSounds.CRACKWOOD1.value(), SoundSource.BLOCKS, 0.68F, heavyTreePitch(level, 0.78F, 1.02F));
            level.m_8767_(ParticleTypes.f_123759_, impactPos.m_123341_() + 0.5, impactPos.m_123342_() + 0.08, impactPos.m_123343_() + 0.5, Math.min(28, 8 + logCount), 0.62, 0.03, 0.62, 0.035);
            level.m_8767_(LIGHT_IMPACT_DUST, impactPos.m_123341_() + 0.5, impactPos.m_123342_() + 0.16, impactPos.m_123343_() + 0.5, Math.min(20, 5 + logCount / 2), 0.55, 0.04, 0.55, 0.014);
            visual.spawnWoodCrumbs(level, 9 + Math.min(8, logCount / 2), 0.12);
            this.woodChips.spawnImpactChips(level, impactPos, fallDirX(), fallDirZ(), 2);
        }

        /**
         * Chooses the settle slide. Base slide for 10 logs is (0.08 + 0.06) * scrape * max(0.55,
         * impactStrength). Every stride-th log compares the ground under it with the ground one
         * block further along the fall direction; more downhill samples add up to 0.48, more
         * uphill samples scale the base by 0.45. The result is clamped to 0.035..0.72.
         */
        private double estimateLandingSlide(ServerLevel level, double angle, double offset)
        {
            double baseSlide = (0.08 + Math.min(0.18, logCount * 0.006)) * profile.scrape() * Math.max(0.55, impactStrength);
            int downhill = 0;
            int uphill = 0;
            int samples = 0;
            int stride = Math.max(1, logCount / 10);
            int index = 0;
            int stepX = (int)Math.signum(fallDirX());
            int stepZ = (int)Math.signum(fallDirZ());
            for (FallingBlockVisual visual : visuals)
            {
                // index only increments for logs because the check short-circuits on other kinds,
                // so stride counts logs.
                if (visual.kind != VisualKind.LOG || index++ % stride != 0)
                {
                    continue;
                }

                BlockPos base = findReactionSurface(level, visual.blockBelowAt(angle, offset));
                if (base == null)
                {
                    continue;
                }

                BlockPos ahead = findReactionSurface(level, base.m_7918_(stepX, 0, stepZ));
                if (ahead == null)
                {
                    continue;
                }

                int deltaY = ahead.m_123342_() - base.m_123342_();
                if (deltaY < 0)
                {
                    downhill++;
                }
                else if (deltaY > 0)
                {
                    uphill++;
                }
                samples++;
            }

            double slopeBonus = 0.0;
            if (samples > 0 && downhill > uphill)
            {
                slopeBonus = Math.min(0.48, (downhill - uphill) * 0.075 * profile.scrape());
            }
            else if (samples > 0 && uphill > downhill)
            {
                baseSlide *= 0.45;
            }
            return Math.max(0.035, Math.min(0.72, baseSlide + slopeBonus));
        }

        /**
         * Landing burst at the block below the lowest log: sounds, a camera shake through
         * TimberTalesNetworking, dust, chips, ground bumps, a dust line along the trunk and crumbs
         * from up to about 18 evenly spread visuals.
         */
        private void playLandingEffects(ServerLevel level, double angle, double offset)
        {
            FallingBlockVisual visual = lowestLog(angle, offset);
            BlockPos impactPos = visual.blockBelowAt(angle, offset);
            level.m_5594_(null, impactPos, TimberTalesSounds.CRACKWOOD0.value(), SoundSource.BLOCKS, 0.75F, heavyTreePitch(level, 0.62F, 0.80F));
            level.m_5594_(null, impactPos, SoundEvents.f_11988_, SoundSource.BLOCKS, 0.55F, 0.65F + level.m_213780_().m_188501_() * 0.20F);
            // Shake values grow with impact and log count, capped at 1.85 and 28; hero falls pass
            // 13 instead of 9.
            TimberTalesNetworking.sendCameraShake(level, Vec3.m_82512_(impactPos),
                (float)Math.min(1.85, 0.62 + impactStrength * 0.55 + logCount * 0.022 + (profile.heroFall() ? 0.32 : 0.0)),
                profile.heroFall() ? 13 : 9,
                Math.min(28.0F, 13.0F + logCount * 0.55F),
                age * 113 + logCount * 43);
            // For 10 logs with dustScale 1 this is round(18 + 12.5) = 31, capped at 58; the second
            // burst uses half of it, at most 42.
            int coreDust = Math.min(58, (int)Math.round((18.0 + logCount * 1.25) * profile.dustScale()));
            level.m_8767_(ParticleTypes.f_123759_, impactPos.m_123341_() + 0.5, impactPos.m_123342_() + 0.08, impactPos.m_123343_() + 0.5, coreDust, 1.10, 0.04, 1.10, 0.055);
            level.m_8767_(IMPACT_DUST, impactPos.m_123341_() + 0.5, impactPos.m_123342_() + 0.18, impactPos.m_123343_() + 0.5, Math.min(42, coreDust / 2), 1.25, 0.08, 1.25, 0.018);
            this.woodChips.spawnImpactChips(level, impactPos, fallDirX(), fallDirZ(), 2);
            spawnTerrainReaction(level, impactPos, angle, offset);
            spawnImpactDustLine(level, angle, offset);

            // stride spreads crumbs over the whole list; with 40 visuals it is 2, visiting indices
            // 0, 2, 4 and so on, and only logs among them emit.
            int stride = Math.max(1, visuals.size() / 18);
            for (int i = 0; i < visuals.size(); i += stride)
            {
                FallingBlockVisual fallingVisual = visuals.get(i);
                if (fallingVisual.kind == VisualKind.LOG)
                {
                    fallingVisual.spawnWoodCrumbs(level, 7, 0.12);
                }
            }
        }

        /**
         * Puffs along the trunk's ground line: at most 18, from every stride-th log with a surface
         * under it, alternating the two impact dust presets; hero falls add one more particle on
         * every fourth puff.
         */
        private void spawnImpactDustLine(ServerLevel level, double angle, double offset)
        {
            int spawned = 0;
            int stride = Math.max(1, logCount / 12);
            int index = 0;
            for (FallingBlockVisual visual : visuals)
            {
                if (spawned >= 18)
                {
                    return;
                }
                if (visual.kind != VisualKind.LOG || index++ % stride != 0)
                {
                    continue;
                }

                BlockPos surface = findReactionSurface(level, visual.blockBelowAt(angle, offset));
                if (surface == null)
                {
                    continue;
                }

                int dust = Math.min(9, 3 + logCount / 4);
                level.m_8767_(spawned % 2 == 0 ? IMPACT_DUST : LIGHT_IMPACT_DUST,
                    surface.m_123341_() + 0.5, surface.m_123342_() + 1.04, surface.m_123343_() + 0.5,
                    dust, 0.34, 0.04, 0.34, 0.012);
                if (profile.heroFall() && spawned % 4 == 0)
                {
                    level.m_8767_(ParticleTypes.f_123796_, surface.m_123341_() + 0.5,
                        surface.m_123342_() + 1.08, surface.m_123343_() + 0.5,
                        1, 0.18, 0.02, 0.18, 0.012);
                }
                spawned++;
            }
        }

        /**
         * At most 14 small puffs, each placed 0.18 behind the log's ground cell, against the fall
         * direction.
         */
        private void spawnScrapeTrail(ServerLevel level, double angle, double offset)
        {
            int spawned = 0;
            int stride = Math.max(1, logCount / 10);
            int index = 0;
            for (FallingBlockVisual visual : visuals)
            {
                if (spawned >= 14)
                {
                    return;
                }
                if (visual.kind != VisualKind.LOG || index++ % stride != 0)
                {
                    continue;
                }

                BlockPos ground = findReactionSurface(level, visual.blockBelowAt(angle, offset));
                if (ground == null)
                {
                    continue;
                }
                double x = ground.m_123341_() + 0.5 - fallDirX() * 0.18;
                double z = ground.m_123343_() + 0.5 - fallDirZ() * 0.18;
                level.m_8767_(LIGHT_IMPACT_DUST, x, ground.m_123342_() + 1.03, z, 2 + Math.min(3, logCount / 8), 0.20, 0.02, 0.20, 0.006);
                spawned++;
            }
        }

        /**
         * Fills terrainReactions once per tree: first bumps under every stride-th log, delayed by
         * height so they start at the base and run toward the tip, then sparse rings around the
         * impact point. used keeps two bumps off one surface block.
         */
        private void spawnTerrainReaction(ServerLevel level, BlockPos impactPos, double angle, double offset)
        {
            if (!terrainReactions.isEmpty())
            {
                return;
            }

            Set<BlockPos> used = new HashSet<>();
            int spawned = 0;
            int logStride = Math.max(1, logCount / 12);
            int logIndex = 0;
            for (FallingBlockVisual visual : visuals)
            {
                if (spawned >= MAX_TERRAIN_REACTION_VISUALS)
                {
                    return;
                }
                if (visual.kind != VisualKind.LOG || logIndex++ % logStride != 0)
                {
                    continue;
                }

                // Delay is up * 0.24 rounded and clamped to 0..7; a log 20.5 above the pivot waits
                // round(4.92) = 5 ticks.
                int delay = Math.min(7, Math.max(0, (int)Math.round(Math.abs(visual.up) * 0.24)));
                if (tryAddTerrainReaction(level, used, visual.blockBelowAt(angle, offset), delay, 0.16 * profile.drama()))
                {
                    spawned++;
                }
            }

            for (int radius = 1; radius <= TERRAIN_REACTION_RADIUS && spawned < MAX_TERRAIN_REACTION_VISUALS; radius++)
            {
                for (int dx = -radius; dx <= radius && spawned < MAX_TERRAIN_REACTION_VISUALS; dx++)
                {
                    for (int dz = -radius; dz <= radius && spawned < MAX_TERRAIN_REACTION_VISUALS; dz++)
                    {
                        // Only the ring's outer cells are used, and of those only where dx + dz +
                        // radius is even; for radius 1 that keeps (±1, 0) and (0, ±1) and drops
                        // the corners.
                        if (Math.abs(dx) != radius && Math.abs(dz) != radius)
                        {
                            continue;
                        }
                        if (((dx + dz + radius) & 1) != 0)
                        {
                            continue;
                        }

                        BlockPos candidate = impactPos.m_7918_(dx, 0, dz);
                        // Outer rings start later, 2 ticks per ring plus a small random extra, and
                        // rise less, 0.018 lower per ring but never below 0.08.
                        int delay = radius * 2 + level.m_213780_().m_188503_(2);
                        double height = (0.18 - radius * 0.018) * Math.min(1.35, profile.drama());
                        if (tryAddTerrainReaction(level, used, candidate, delay, Math.max(0.08, height)))
                        {
                            spawned++;
                        }
                    }
                }
            }
        }

        /**
         * Replaces blocks under the landed trunk once per tree, up to MAX_FLATTENED_GRASS_BLOCKS,
         * sampling every stride-th log (stride logCount / 24, at least 1) plus four points around
         * each.
         */
        private void flattenImpactGrass(ServerLevel level, double angle, double offset)
        {
            if (!flattenedGrass.isEmpty())
            {
                return;
            }

            Set<BlockPos> used = new HashSet<>();
            int logStride = Math.max(1, logCount / 24);
            int logIndex = 0;
            for (FallingBlockVisual visual : visuals)
            {
                if (flattenedGrass.size() >= MAX_FLATTENED_GRASS_BLOCKS)
                {
                    return;
                }
                if (visual.kind != VisualKind.LOG || logIndex++ % logStride != 0)
                {
                    continue;
                }

                tryFlattenGrass(level, used, visual.blockBelowAt(angle, offset));
                for (BlockPos nearby : visual.nearbyGroundSamples(angle, offset))
                {
                    if (flattenedGrass.size() >= MAX_FLATTENED_GRASS_BLOCKS)
                    {
                        return;
                    }
                    tryFlattenGrass(level, used, nearby);
                }
            }
        }

        /**
         * The original state is recorded before the block is replaced, so regrowth can restore it
         * exactly; used skips positions already handled in this landing.
         */
        private void tryFlattenGrass(ServerLevel level, Set<BlockPos> used, BlockPos origin)
        {
            BlockPos surface = findGrassSurface(level, origin);
            if (surface == null)
            {
                return;
            }

            if (!used.add(surface))
            {
                return;
            }

            BlockState original = level.m_8055_(surface);
            if (!original.m_60713_(Blocks.f_50440_))
            {
                return;
            }

            flattenedGrass.add(new FlattenedGrass(surface, original));
            level.m_7731_(surface, Blocks.f_50493_.m_49966_(), 3);
        }

        /**
         * Scans from two above to four below origin, top first, and returns the highest
         * Blocks.f_50440_ found, or null.
         */
        private static BlockPos findGrassSurface(ServerLevel level, BlockPos origin)
        {
            for (int y = origin.m_123342_() + 2; y >= origin.m_123342_() - 4; y--)
            {
                BlockPos candidate = new BlockPos(origin.m_123341_(), y, origin.m_123343_());
                if (level.m_8055_(candidate).m_60713_(Blocks.f_50440_))
                {
                    return candidate.m_7949_();
                }
            }
            return null;
        }

        /**
         * Hands every flattened block to the level's regrowth list with staggered delays, then
         * clears this tree's list so a second call schedules nothing.
         */
        private void scheduleGrassRegrowth(List<GrassRegrowth> grassRegrowth)
        {
            int index = 0;
            for (FlattenedGrass grass : flattenedGrass)
            {
                int delay = GRASS_REGROW_START_DELAY + index * GRASS_REGROW_STEP_TICKS;
                grassRegrowth.add(new GrassRegrowth(grass.pos(), grass.originalState(), delay));
                index++;
            }
            flattenedGrass.clear();
        }

        /**
         * Adds a bump for the surface found near origin, keeping the state seen now for its
         * display; returns false when no surface exists or it is already used.
         */
        private boolean tryAddTerrainReaction(ServerLevel level, Set<BlockPos> used, BlockPos origin, int delay, double height)
        {
            BlockPos surface = findReactionSurface(level, origin);
            if (surface == null)
            {
                return false;
            }

            if (!used.add(surface))
            {
                return false;
            }
            terrainReactions.add(new TerrainReactionVisual(surface, level.m_8055_(surface), delay, height));
            return true;
        }

        /**
         * Scans y + 2 down to y - 4 and returns the first candidate that passes isReactionSurface
         * while the block above fails the combined check below it, otherwise null.
         */
        private static BlockPos findReactionSurface(ServerLevel level, BlockPos origin)
        {
            for (int y = origin.m_123342_() + 2; y >= origin.m_123342_() - 4; y--)
            {
                BlockPos candidate = new BlockPos(origin.m_123341_(), y, origin.m_123343_());
                BlockState state = level.m_8055_(candidate);
                if (!isReactionSurface(level, candidate, state))
                {
                    continue;
                }

                BlockPos abovePos = candidate.m_7494_();
                BlockState above = level.m_8055_(abovePos);
                if (above.m_280555_() && !above.m_60812_(level, abovePos).m_83281_())
                {
                    continue;
                }
                return candidate.m_7949_();
            }
            return null;
        }

        /**
         * Tree materials, cut visuals included, are never surfaces, so bumps never copy leaves or
         * logs.
         */
        private static boolean isReactionSurface(ServerLevel level, BlockPos pos, BlockState state)
        {
            if (state.m_60795_()
                || TreeCompatibility.isLeaves(state)
                || TreeCompatibility.isLog(state)
                || state.m_60713_(Blocks.f_50191_)
                || TreeCompatibility.isCutVisual(state))
            {
                return false;
            }
            return state.m_280555_() || !state.m_60812_(level, pos).m_83281_();
        }

        /**
         * Bumps use landedAge as their clock; each removes itself once its delay plus
         * TERRAIN_REACTION_TICKS has passed.
         */
        private void tickTerrainReactions(ServerLevel level)
        {
            Iterator<TerrainReactionVisual> iterator = terrainReactions.iterator();
            while (iterator.hasNext())
            {
                if (iterator.next().tick(level, landedAge))
                {
                    iterator.remove();
                }
            }
        }

        private void discardTerrainReactions()
        {
            for (TerrainReactionVisual visual : terrainReactions)
            {
                visual.discard();
            }
            terrainReactions.clear();
        }

        /**
         * Splits the trunk at its median log height on landing, for trees of at least 5 logs with
         * at least 2 logs on each side of the split; otherwise the tree stays whole.
         */
        private void triggerSegmentBreak(ServerLevel level, double angle, double offset)
        {
            if (segmentBreakTriggered || logCount < 5)
            {
                return;
            }

            double splitHeight = medianLogUp();
            int upperLogs = 0;
            int lowerLogs = 0;
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.kind == VisualKind.LOG)
                {
                    if (visual.up >= splitHeight)
                    {
                        upperLogs++;
                    }
                    else
                    {
                        lowerLogs++;
                    }
                }
            }

            if (upperLogs < 2 || lowerLogs < 2)
            {
                return;
            }

            segmentBreakTriggered = true;
            // Shallower landings break harder: at HALF_PI the force equals segmentBoost, at half
            // of HALF_PI it is 1 + 0.5 * 1.35 = 1.675 times segmentBoost.
            segmentBreakForce = (1.0 + Math.max(0.0, 1.0 - angle / HALF_PI) * 1.35) * profile.segmentBoost();
            for (FallingBlockVisual visual : visuals)
            {
                visual.assignBreakSegment(splitHeight);
            }

            FallingBlockVisual impactVisual = lowestLog(angle, offset);
            BlockPos impactPos = impactVisual.blockBelowAt(angle, offset);
            level.m_5594_(null, impactPos, TimberTalesSounds.CRACKWOOD2.value(), SoundSource.BLOCKS, 0.88F, heavyTreePitch(level, 0.68F, 0.92F));
            impactVisual.spawnWoodCrumbs(level, 16, 0.18);
            impactVisual.spawnBarkDust(level, 10, 0.07);
        }

        /**
         * Upper median of the log heights: logs at 0.5, 1.5, 2.5 and 3.5 give index 2, so 2.5,
         * splitting them 2 and 2. The array has at least one slot, so a tree without logs reads 0.
         */
        private double medianLogUp()
        {
            double[] ups = new double[Math.max(1, logCount)];
            int index = 0;
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.kind == VisualKind.LOG)
                {
                    ups[index++] = visual.up;
                }
            }
            Arrays.sort(ups, 0, index);
            return ups[Math.max(0, Math.min(index - 1, index / 2))];
        }

        /**
         * When enabled in config, pushes and hurts living entities overlapping the logs at
         * landing. The union of all log boxes is grown by 0.45 horizontally and 0.35 vertically;
         * each hit entity is pushed along the fall direction, 1.15 sideways and 0.78 up, and
         * non-pets take 10 damage built from the first log's display.
         */
        private void applyImpactToEntities(ServerLevel level, double angle, double offset)
        {
            if (!TimberTalesConfig.DAMAGE_ENTITIES_ON_IMPACT.getAsBoolean())
            {
                return;
            }

            AABB impactArea = null;
            Display.BlockDisplay damageSource = null;
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.kind != VisualKind.LOG)
                {
                    continue;
                }
                // The union of every log box lets one entity query cover the whole trunk.
                impactArea = impactArea == null ? visual.impactBox(angle, offset) : impactArea.m_82367_(visual.impactBox(angle, offset));
                if (damageSource == null)
                {
                    damageSource = visual.display;
                }
            }

            if (impactArea == null || damageSource == null)
            {
                return;
            }

            AABB expanded = impactArea.m_82377_(0.45, 0.35, 0.45);
            List<LivingEntity> entities = level.m_142425_(EntityTypeTest.m_156916_(LivingEntity.class), expanded,
                livingEntity -> livingEntity.m_6084_() && !livingEntity.m_5833_());
            for (LivingEntity entity : entities)
            {
                // Tamed pets are pushed more gently and never damaged.
                boolean protectedPet = entity instanceof TamableAnimal tamableAnimal && tamableAnimal.m_21824_();
                double strength = protectedPet ? 0.72 : 1.0;
                entity.m_5997_(fallDirX() * 1.15 * strength, 0.78 * strength, fallDirZ() * 1.15 * strength);
                entity.m_183634_();
                if (!protectedPet)
                {
                    entity.m_6469_(level.m_269111_().m_269564_(damageSource), 10.0F);
                }
            }
        }

        /**
         * The chance is a config percentage and 0 disables it; a successful roll spawns 1 apple
         * for fewer than 7 logs, 2 for 7 to 9 and 3 for 10 or more, in front of the crown.
         */
        private void spawnRollingApples(ServerLevel level, double angle, double offset)
        {
            int chance = TimberTalesConfig.APPLE_ROLL_CHANCE_PERCENT.getAsInt();
            if (chance <= 0 || logCount < 2 || level.m_213780_().m_188503_(100) >= chance)
            {
                return;
            }

            int appleCount = logCount >= 10 ? 3 : logCount >= 7 ? 2 : 1;
            FallingBlockVisual crown = crownVisual(angle, offset);
            double[] center = crown.centerAt(angle, offset);
            // Apples are spread sideways 0.44 apart around the centre: three apples start at
            // -0.44, 0 and 0.44 before a ±0.09 jitter.
            double baseSide = -(appleCount - 1) * 0.22;
            for (int i = 0; i < appleCount; i++)
            {
                double sideKick = baseSide + i * 0.44 + (level.m_213780_().m_188500_() - 0.5) * 0.18;
                double forwardKick = 0.23 + level.m_213780_().m_188500_() * 0.12;
                double x = center[0] + crown.dirX * 0.85 + crown.sideX * sideKick;
                double y = center[1] + 0.25 + level.m_213780_().m_188500_() * 0.18;
                double z = center[2] + crown.dirZ * 0.85 + crown.sideZ * sideKick;
                ItemEntity apple = new ItemEntity(level, x, y, z, new ItemStack(Items.f_42410_),
                    crown.dirX * forwardKick + crown.sideX * sideKick * 0.20,
                    0.16 + level.m_213780_().m_188500_() * 0.08,
                    crown.dirZ * forwardKick + crown.sideZ * sideKick * 0.20);
                apple.m_32010_(20);
                level.m_7967_(apple);
            }
        }

        /**
         * Picks the visual farthest along the fall direction, slightly favouring height and giving
         * leaves a 2-block bonus, so the crown wins over the bare trunk tip.
         */
        private FallingBlockVisual crownVisual(double angle, double offset)
        {
            FallingBlockVisual best = visualNearMiddle();
            double bestScore = -Double.MAX_VALUE;
            for (FallingBlockVisual visual : visuals)
            {
                double[] center = visual.centerAt(angle, offset);
                double score = center[0] * visual.dirX + center[2] * visual.dirZ + center[1] * 0.08;
                if (visual.kind == VisualKind.LEAF)
                {
                    score += 2.0;
                }
                if (score > bestScore)
                {
                    bestScore = score;
                    best = visual;
                }
            }
            return best;
        }

        /**
         * Middle element of the list; throws when empty, which start prevents by building trees
         * only with visuals.
         */
        private FallingBlockVisual visualNearMiddle()
        {
            if (visuals.isEmpty())
            {
                throw new IllegalStateException("Falling tree without visuals.");
            }
            return visuals.get(Math.min(visuals.size() - 1, Math.max(0, visuals.size() / 2)));
        }

        /**
         * Log with the lowest centre at the given pose; falls back to the middle visual when there
         * are no logs.
         */
        private FallingBlockVisual lowestLog(double angle, double offset)
        {
            FallingBlockVisual lowest = visualNearMiddle();
            double lowestY = Double.MAX_VALUE;
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.kind != VisualKind.LOG)
                {
                    continue;
                }
                double y = visual.centerAt(angle, offset)[1];
                if (y < lowestY)
                {
                    lowestY = y;
                    lowest = visual;
                }
            }
            return lowest;
        }

        private FallingBlockVisual lowestDetachedSegmentLog(double angle, double offset)
        {
            FallingBlockVisual lowest = visualNearMiddle();
            double lowestY = Double.MAX_VALUE;
            for (FallingBlockVisual visual : visuals)
            {
                if (visual.kind != VisualKind.LOG || visual.breakSegment <= 0)
                {
                    continue;
                }

                double[] center = visual.centerAt(angle, offset);
                double y = center[1];
                if (y < lowestY)
                {
                    lowestY = y;
                    lowest = visual;
                }
            }
            return lowest;
        }

        /**
         * All visuals share one fall direction, so the first one's components stand for the tree.
         */
        private double fallDirX()
        {
            return visuals.isEmpty() ? 0.0 : visuals.get(0).dirX;
        }

        private double fallDirZ()
        {
            return visuals.isEmpty() ? 0.0 : visuals.get(0).dirZ;
        }

        /**
         * False as soon as any sample beneath any log hits a blocking block, ignoring this tree's
         * own stump columns; leaves and vines never stop the fall.
         */
        private boolean canMoveDown(ServerLevel level, double angle, double nextOffset)
        {
            for (FallingBlockVisual visual : visuals)
            {
                if (!visual.blocksFall())
                {
                    continue;
                }
                for (BlockPos below : visual.blockBelowSamplesAt(angle, nextOffset))
                {
                    BlockState state = level.m_8055_(below);
                    if (isOwnSupportColumnBlock(below, state))
                    {
                        continue;
                    }
                    if (isFallBlockingBlock(level, below, state))
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Same filter as canMoveDown, but tests the six samples each log occupies at the pose
         * instead of the cells beneath it.
         */
        private boolean collidesWithSolid(ServerLevel level, double angle, double offset)
        {
            for (FallingBlockVisual visual : visuals)
            {
                if (!visual.blocksFall())
                {
                    continue;
                }

                for (BlockPos occupied : visual.collisionSamplesAt(angle, offset))
                {
                    BlockState state = level.m_8055_(occupied);
                    if (isOwnSupportColumnBlock(occupied, state))
                    {
                        continue;
                    }
                    if (isFallBlockingBlock(level, occupied, state))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * True for log-like blocks under the pivot in columns where this tree had its lowest logs,
         * which is the stump left below the cut.
         */
        private boolean isOwnSupportColumnBlock(BlockPos pos, BlockState state)
        {
            return pos.m_123342_() < pivotBlockY
                && FallingTreeManager.isLogLike(state)
                && ownSupportColumns.contains(new ColumnKey(pos.m_123341_(), pos.m_123343_()));
        }

        /**
         * While one of this tree's own logs still stands directly under the cut, shifts the trunk
         * forward so its base does not sink into the stump. The shift eases from 0.045 to 0.26
         * blocks as the angle grows to 1.0995574287564276 and fades in over the first 9 ticks; at
         * age 9 and that angle it is 0.045 + 0.215 = 0.26.
         */
        private double ownSupportForwardClearance(ServerLevel level, double angle)
        {
            if (ownSupportColumns.isEmpty() || !hasOwnLogDirectlyBelowCut(level))
            {
                return 0.0;
            }

            double angleProgress = Math.max(0.0, Math.min(1.0, angle / 1.0995574287564276));
            double easedAngle = angleProgress * angleProgress * (3.0 - 2.0 * angleProgress);
            double fadeIn = Math.max(0.0, Math.min(1.0, age / 9.0));
            return (0.045 + easedAngle * 0.215) * fadeIn;
        }

        /**
         * Looks one block under the pivot in each own column; a Y below level.m_141937_() is
         * treated as having no log.
         */
        private boolean hasOwnLogDirectlyBelowCut(ServerLevel level)
        {
            int belowCutY = pivotBlockY - 1;
            if (belowCutY < level.m_141937_())
            {
                return false;
            }

            for (ColumnKey column : ownSupportColumns)
            {
                if (FallingTreeManager.isLogLike(level.m_8055_(new BlockPos(column.x(), belowCutY, column.z()))))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Tree materials and cut visuals never block; any other state blocks according to the
         * collision shape test on the last line.
         */
        private static boolean isFallBlockingBlock(ServerLevel level, BlockPos pos, BlockState state)
        {
            if (state.m_60795_()
                || TreeCompatibility.isLeaves(state)
                || state.m_60713_(Blocks.f_50191_)
                || TreeCompatibility.isCutVisual(state))
            {
                return false;
            }
            return !state.m_60812_(level, pos).m_83281_();
        }
    }

    /**
     * Position and original state of a replaced block, kept until the tree finishes.
     */
    private record FlattenedGrass(BlockPos pos, BlockState originalState)
    {
    }

    /**
     * x/z pair matching support columns regardless of height.
     */
    private record ColumnKey(int x, int z)
    {
    }

    /**
     * Restores one flattened block after a delay, independent of the tree that flattened it.
     */
    private static final class GrassRegrowth
    {
        private final BlockPos pos;

        private final BlockState originalState;

        private int delay;

        private GrassRegrowth(BlockPos pos, BlockState originalState, int delay)
        {
            this.pos = pos.m_7949_();
            this.originalState = originalState;
            this.delay = delay;
        }

        /**
         * Returns false while the delay counts down and true on the next call, after the single
         * restore attempt; delay 8 waits 8 calls and acts on the 9th.
         */
        private boolean tick(ServerLevel level)
        {
            if (delay-- > 0)
            {
                return false;
            }

            BlockState current = level.m_8055_(pos);
            // Only a block still holding the replacement state is restored, so anything placed
            // there meanwhile is left alone; either way the entry is finished.
            if (current.m_60713_(Blocks.f_50493_))
            {
                level.m_7731_(pos, originalState, 3);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, originalState),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.03, pos.m_123343_() + 0.5,
                    2, 0.22, 0.02, 0.22, 0.008);
            }
            return true;
        }
    }

    /**
     * One animated block: its position is recomputed every tick from fixed local coordinates
     * around the pivot and the tree's pose, and the result is applied to the primary display and
     * all companions.
     */
    private static final class FallingBlockVisual
    {
        private final BlockState visualState;

        private final BlockState dropState;

        private final Display.BlockDisplay display;

        private final List<Display.BlockDisplay> companionDisplays;

        private final VisualKind kind;

        private final boolean dropsResources;

        private final ItemStack itemDrop;

        /**
         * Per-block value in 0..6.282 derived from the original position, used to desynchronise
         * wobble and flutter between blocks.
         */
        private final double phase;

        private final double pivotX;

        private final double pivotY;

        private final double pivotZ;

        /**
         * Local coordinates relative to the pivot: distance along the fall direction, across it,
         * and height of the block centre above the pivot's block Y.
         */
        private final double along;

        private final double side;

        private final double up;

        private final double dirX;

        private final double dirZ;

        /**
         * Horizontal unit vector perpendicular to the fall direction, (-dirZ, dirX).
         */
        private final double sideX;

        private final double sideZ;

        private final int originalX;

        private final int originalZ;

        /**
         * Rotation axis (dirZ, 0, -dirX), horizontal and perpendicular to the fall direction,
         * passed to the display transforms.
         */
        private final float rotationAxisX;

        private final float rotationAxisZ;

        /**
         * 0..4 offset that spreads brightness refreshes of different blocks across the 5-tick
         * interval.
         */
        private final int lightUpdateOffset;

        /**
         * 1 when the block belongs to the upper segment after a break, else 0.
         */
        private int breakSegment;

        /**
         * Side, +1 or -1, the upper segment is kicked toward, from the sign of sin(phase).
         */
        private double breakSideSign;

        private FallingBlockVisual(BlockState visualState, BlockState dropState, Display.BlockDisplay display,
            List<Display.BlockDisplay> companionDisplays, VisualKind kind, boolean dropsResources, ItemStack itemDrop,
            double pivotX, double pivotY, double pivotZ, double along, double side, double up, Direction fallDirection)
        {
            this.visualState = visualState;
            this.dropState = dropState;
            this.display = display;
            this.companionDisplays = companionDisplays;
            this.kind = kind;
            this.dropsResources = dropsResources;
            this.itemDrop = itemDrop;
            this.phase = phaseFrom(display.m_20183_());
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.pivotZ = pivotZ;
            this.along = along;
            this.side = side;
            this.up = up;
            this.dirX = fallDirection.m_122429_();
            this.dirZ = fallDirection.m_122431_();
            // The side vector is the fall direction turned a quarter around the vertical axis; for
            // dirX = 0, dirZ = 1 it is (-1, 0).
            this.sideX = -dirZ;
            this.sideZ = dirX;
            BlockPos originalPos = display.m_20183_();
            this.originalX = originalPos.m_123341_();
            this.originalZ = originalPos.m_123343_();
            this.rotationAxisX = (float)dirZ;
            this.rotationAxisZ = (float)-dirX;
            this.breakSideSign = Math.sin(phase) >= 0.0 ? 1.0 : -1.0;
            // phase * 1000 is an integer up to 6282, reduced modulo 5 into 0..4.
            this.lightUpdateOffset = Math.floorMod((int)(phase * 1000.0), TREE_LIGHT_UPDATE_INTERVAL);
        }

        /**
         * Projects the block centre into the fall frame. Example: pivot (10, 64, 10) gives pivot
         * centre (10.5, 64, 10.5); a block at (10, 67, 11) with dirX = 0, dirZ = 1 gets along = 1,
         * side = 0 and up = 3.5. Companions are copied into an unmodifiable list.
         */
        private static FallingBlockVisual from(TreeBlock block, Display.BlockDisplay display, List<Display.BlockDisplay> companionDisplays,
            BlockPos pivot, Direction fallDirection)
        {
            double pivotX = pivot.m_123341_() + 0.5;
            double pivotY = pivot.m_123342_();
            double pivotZ = pivot.m_123343_() + 0.5;
            double centerX = block.pos().m_123341_() + 0.5;
            double centerY = block.pos().m_123342_() + 0.5;
            double centerZ = block.pos().m_123343_() + 0.5;
            double dx = centerX - pivotX;
            double dz = centerZ - pivotZ;
            double dirX = fallDirection.m_122429_();
            double dirZ = fallDirection.m_122431_();
            double along = dx * dirX + dz * dirZ;
            double side = dx * (-dirZ) + dz * dirX;
            double up = centerY - pivotY;
            return new FallingBlockVisual(block.visualState(), block.dropState(), display, List.copyOf(companionDisplays), block.kind(), block.dropsResources(),
                block.itemDrop(), pivotX, pivotY, pivotZ, along, side, up, fallDirection);
        }

        /**
         * Places the block for this tick. The trunk angle is shaped per kind (lag, late catch-up,
         * leaf whip, vine cap, segment pitch), the centre comes from centerAtForVisual, then
         * offsets for bending, torsion, sliding, flutter, impact and the break are added before
         * position, transform and, every few ticks, brightness are pushed to the displays.
         */
        private void update(ServerLevel level, double angle, double verticalOffset, double forwardOffset, double sideOffset, double maxUp, int age,
            double impact, double segmentProgress, double segmentBreakForce, double segmentFallOffset, double segmentPitchOffset, double segmentDropImpact, VisualProfile profile)
        {
            // 0 at the pivot and 1 at the highest block; higher blocks bend, whip and slide more.
            double normalizedHeight = Math.max(0.0, Math.min(1.0, up / Math.max(1.0, maxUp)));
            double fallProgress = Math.min(1.0, age / (double)profile.fallTicks());
            // The experimental bent mesh applies only to logs of trees taller than 2.5 blocks, and
            // only when enabled in config.
            boolean bentTrunkEnabled = TimberTalesConfig.EXPERIMENTAL_BENT_TRUNK_MESH.getAsBoolean()
                && kind == VisualKind.LOG
                && maxUp >= 2.5;
            double bendStrength = bentTrunkEnabled ? TimberTalesConfig.EXPERIMENTAL_BENT_TRUNK_STRENGTH.getAsDouble() : 1.0;
            double columnBendProfile = bentTrunkEnabled
                ? 0.18 + Math.pow(normalizedHeight, 1.05) * 0.82
                : Math.pow(normalizedHeight, 1.620);
            double bendPulse = Math.sin(fallProgress * Math.PI);
            // Higher blocks trail the base mid-fall, peaking at half progress, and catch up after
            // 60 percent of it, so the straight trunk appears to flex.
            double heightLag = bendPulse * columnBendProfile * (0.052 + profile.trunkFlex() * 0.058 + profile.mass() * 0.018)
                * (bentTrunkEnabled ? bendStrength : 1.0);
            double lateFlex = Math.max(0.0, Math.min(1.0, (fallProgress - 0.60) / 0.40));
            double lateFlexEase = lateFlex * lateFlex * (3.0 - 2.0 * lateFlex);
            double topCatchup = Math.sin(lateFlexEase * Math.PI)
                * (bentTrunkEnabled ? 0.12 + Math.pow(normalizedHeight, 1.000) * 0.88 : Math.pow(normalizedHeight, 1.450))
                * (0.035 + profile.trunkFlex() * 0.048)
                * (bentTrunkEnabled ? Math.min(2.1, 0.75 + bendStrength * 0.42) : 1.0);

            double visualAngle = angle;
            // Vines are capped at 0.5026548245743669 radians, so they stay much closer to upright
            // than the trunk.
            if (kind == VisualKind.VINE)
            {
                visualAngle = Math.min(angle, 0.5026548245743669);
            }
            else
            {
                visualAngle = Math.max(0.0, angle - heightLag);
                if (kind == VisualKind.LOG)
                {
                    visualAngle = Math.min(HALF_PI + 0.16, visualAngle + topCatchup * (0.50 + profile.mass() * 0.20));
                }
                // Leaves whip forward late in the fall and recoil at impact, more strongly near
                // the top.
                if (kind == VisualKind.LEAF)
                {
                    double lateWhip = Math.max(0.0, Math.min(1.0, (fallProgress - 0.58) / 0.42));
                    double crownWhip = Math.sin(lateWhip * Math.PI) * (0.070 + normalizedHeight * 0.075) * profile.leafLift();
                    double landingRecoil = Math.sin(Math.min(1.0, impact) * Math.PI) * 0.060 * normalizedHeight * profile.leafLift();
                    visualAngle = Math.min(HALF_PI + 0.24, visualAngle + crownWhip - landingRecoil);
                }
            }
            // Upper segment blocks add part of the segment's extra pitch, more near the top,
            // capped at HALF_PI + 0.44.
            if (breakSegment > 0 && segmentPitchOffset > 0.0)
            {
                visualAngle = Math.min(HALF_PI + 0.44, visualAngle + segmentPitchOffset * (0.55 + normalizedHeight * 0.35));
            }
            // The position uses the same base angle that tickDetachedSegment tests against, the
            // trunk angle plus the segment's full pitch.
            double centerBaseAngle = breakSegment > 0 && segmentPitchOffset > 0.0 ? Math.min(HALF_PI + 0.36, angle + segmentPitchOffset) : angle;
            double[] center = centerAtForVisual(centerBaseAngle, visualAngle, verticalOffset, maxUp, fallProgress, profile);

            // With the bent mesh the trunk first bows backward, peaking near 39 percent of the
            // fall, then snaps forward late; the net backward shift is held at -0.18 at most in
            // the forward direction.
            if (bentTrunkEnabled)
            {
                double backwardPulse = Math.sin(Math.min(1.0, fallProgress / 0.78) * Math.PI);
                double snapProgress = Math.max(0.0, Math.min(1.0, (fallProgress - 0.58) / 0.42));
                double snapEase = snapProgress * snapProgress * (3.0 - 2.0 * snapProgress);
                double backwardArc = backwardPulse * (0.16 + Math.pow(normalizedHeight, 1.08) * 0.84)
                    * (0.18 + profile.trunkFlex() * 0.17 + profile.mass() * 0.11)
                    * bendStrength;
                double forwardSnap = Math.sin(snapEase * Math.PI) * (0.10 + Math.pow(normalizedHeight, 1.02) * 0.90)
                    * (0.055 + profile.mass() * 0.040)
                    * Math.min(2.1, bendStrength);
                double netBackBend = Math.max(-0.18, backwardArc - forwardSnap);
                center[0] -= dirX * netBackBend;
                center[1] += Math.max(0.0, backwardArc) * 0.10;
                center[2] -= dirZ * netBackBend;
            }

            // Twist pulse that is zero at the start and end of the fall; leaves twist and sway
            // most, logs less, vines least.
            double torsionPulse = Math.sin(fallProgress * Math.PI * 1.35 + phase * 0.43) * Math.sin(fallProgress * Math.PI);
            double fallSideFlex = torsionPulse * normalizedHeight * normalizedHeight * profile.torsion()
                * (kind == VisualKind.LEAF ? 0.115 : kind == VisualKind.LOG ? 0.046 : 0.028);
            double twistAngle = torsionPulse * normalizedHeight * profile.torsion()
                * (kind == VisualKind.LEAF ? 0.105 : kind == VisualKind.LOG ? 0.050 : 0.022);
            center[0] += sideX * fallSideFlex;
            center[2] += sideZ * fallSideFlex;

            // The landing slide and side jolt move the base 54 percent as far as the top.
            double slideFactor = 0.54 + normalizedHeight * 0.46;
            center[0] += dirX * forwardOffset * slideFactor + sideX * sideOffset * slideFactor;
            center[2] += dirZ * forwardOffset * slideFactor + sideZ * sideOffset * slideFactor;

            double leafWobble = 0.0;
            if (kind == VisualKind.LEAF)
            {
                // Flutter weakens with impact but never below 18 percent, and landing lifts leaves
                // by up to 0.145 * leafLift.
                double activeFlutter = Math.max(0.18, 1.0 - impact * 0.64);
                leafWobble = Math.sin(age * 0.48 + phase) * 0.052 * activeFlutter * profile.leafLift();
                double sway = Math.sin(age * 0.38 + phase * 1.7) * 0.074 * activeFlutter * profile.leafLift();
                double lift = Math.sin(age * 0.28 + phase * 0.8) * 0.040 * activeFlutter * profile.leafLift();
                center[0] += sideX * sway;
                center[1] += lift + impact * 0.145 * profile.leafLift();
                center[2] += sideZ * sway;
            }
            else if (kind == VisualKind.VINE)
            {
                // Vines sink 1.95 blocks over the first 26 ticks while swinging sideways.
                double release = Math.min(1.0, age / 26.0);
                double flutter = Math.sin(age * 0.34 + phase) * 0.16 * release;
                double sink = release * 1.95 + Math.sin(age * 0.18 + phase * 1.6) * 0.07 * release;
                center[0] += sideX * flutter;
                center[1] -= sink;
                center[2] += sideZ * flutter;
            }
            else if (impact > 0.0)
            {
                // Logs hop only on the positive half of the kick and drift forward slightly with
                // impact.
                double kick = Math.sin(age * 1.38 + phase) * 0.090 * impact;
                double slide = Math.sin(phase * 2.3) * 0.040 * impact;
                double scrape = impact * 0.020 * profile.scrape();
                center[0] += sideX * slide + dirX * (Math.max(0.0, kick) * 0.22 + scrape);
                center[1] += Math.max(0.0, kick);
                center[2] += sideZ * slide + dirZ * (Math.max(0.0, kick) * 0.22 + scrape);
            }

            // During a break the upper segment is shoved forward on an ease-out curve, kicked
            // sideways and hopped, while lower logs pull back by up to 0.07.
            if (segmentProgress > 0.0)
            {
                double eased = 1.0 - Math.pow(1.0 - segmentProgress, 3.0);
                double separation = Math.sin(segmentProgress * Math.PI) * (1.0 - segmentProgress * 0.18);
                if (breakSegment > 0)
                {
                    double force = Math.max(1.0, segmentBreakForce);
                    double forward = eased * (0.48 + Math.sin(phase * 1.7) * 0.060) * force;
                    double sideKick = breakSideSign * separation * 0.18 * force;
                    double hop = Math.sin(segmentProgress * Math.PI) * 0.39 * (1.0 - segmentProgress * 0.20) * Math.min(1.75, force);
                    center[0] += dirX * forward + sideX * sideKick;
                    center[1] += hop;
                    center[2] += dirZ * forward + sideZ * sideKick;
                }
                else if (kind == VisualKind.LOG)
                {
                    center[0] -= dirX * eased * 0.07;
                    center[2] -= dirZ * eased * 0.07;
                }
            }

            // The segment's own fall offset and landing bounce apply only to upper segment blocks.
            if (breakSegment > 0)
            {
                center[1] += segmentFallOffset;
                if (segmentDropImpact > 0.0)
                {
                    double bounce = Math.sin(Math.min(1.0, segmentDropImpact) * Math.PI) * 0.11 * segmentDropImpact;
                    double scatter = Math.sin(age * 1.12 + phase) * 0.045 * segmentDropImpact;
                    center[0] += sideX * scatter + dirX * 0.030 * segmentDropImpact;
                    center[1] += Math.max(0.0, bounce);
                    center[2] += sideZ * scatter + dirZ * 0.030 * segmentDropImpact;
                }
            }

            // The entity position is the centre minus 0.5 on each axis, and every companion gets
            // the same position and transform, so multi-piece blocks move as one.
            display.m_6021_(center[0] - 0.5, center[1] - 0.5, center[2] - 0.5);
            for (Display.BlockDisplay companion : companionDisplays)
            {
                companion.m_6021_(center[0] - 0.5, center[1] - 0.5, center[2] - 0.5);
            }

            // Leaves also twist and spread-squash on impact; vines only swing about the vertical
            // axis and stretch; logs rotate with wobble and the split jolt.
            Matrix4f transform;
            if (kind == VisualKind.LEAF)
            {
                float spread = (float)(1.0 + impact * 0.18 * profile.leafLift());
                float squash = (float)Math.max(0.46, 1.0 - impact * 0.46 * profile.leafLift());
                transform = BlockDisplayAccess.centeredRotationTwistScale((float)(visualAngle + leafWobble), rotationAxisX, 0.0F, rotationAxisZ, (float)twistAngle, spread, squash, spread);
            }
            else if (kind == VisualKind.VINE)
            {
                double release = Math.min(1.0, age / 26.0);
                transform = BlockDisplayAccess.centeredRotationScale((float)(Math.sin(age * 0.23 + phase) * 0.10 * release), 0.0F, 1.0F, 0.0F, 0.96F, (float)(1.0 + release * 0.12), 0.96F);
            }
            else
            {
                double liveFlexWobble = Math.sin(fallProgress * Math.PI * 1.20 + phase) * 0.024 * normalizedHeight * profile.trunkFlex() * Math.max(0.0, 1.0 - impact * 0.45);
                double logWobble = Math.sin(age * 0.72 + phase) * 0.035 * impact * profile.rebound() + liveFlexWobble;
                double splitWobble = breakSegment > 0 ? Math.sin(segmentProgress * Math.PI) * (0.15 + Math.sin(phase) * 0.045) : 0.0;
                transform = BlockDisplayAccess.centeredRotationTwist((float)(visualAngle + logWobble + splitWobble), rotationAxisX, 0.0F, rotationAxisZ, (float)twistAngle);
            }
            BlockDisplayAccess.setTransformation(display, transform);
            for (Display.BlockDisplay companion : companionDisplays)
            {
                BlockDisplayAccess.setTransformation(companion, transform);
            }

            // Light is resampled at the moving centre only every TREE_LIGHT_UPDATE_INTERVAL ticks,
            // staggered by lightUpdateOffset.
            if ((age + lightUpdateOffset) % TREE_LIGHT_UPDATE_INTERVAL == 0)
            {
                Brightness brightness = treeBrightnessAt(level, center[0], center[1], center[2]);
                BlockDisplayAccess.setBrightness(display, brightness);
                for (Display.BlockDisplay companion : companionDisplays)
                {
                    BlockDisplayAccess.setBrightness(companion, brightness);
                }
            }
        }

        /**
         * Logs join the upper segment at or above the split; leaves within 1.35 below it and vines
         * within 0.75 below it join too, so foliage moves with the top it hangs from.
         */
        private void assignBreakSegment(double splitHeight)
        {
            breakSegment = up >= splitHeight ? 1 : 0;
            if (kind == VisualKind.LEAF && up >= splitHeight - 1.35)
            {
                breakSegment = 1;
            }
            if (kind == VisualKind.VINE && up >= splitHeight - 0.75)
            {
                breakSegment = 1;
            }
        }

        private boolean blocksFall()
        {
            return kind == VisualKind.LOG;
        }

        /**
         * Cell under the centre: for a centre at y 64.5 the sample is 64.5 - 0.08 - 0.58 = 63.84,
         * block 63.
         */
        private BlockPos blockBelowAt(double angle, double verticalOffset)
        {
            double[] center = centerAt(angle, verticalOffset - 0.08);
            return BlockPos.m_274561_(center[0], center[1] - 0.58, center[2]);
        }

        /**
         * Four ground samples around the block, 0.62 along the fall direction each way and 0.52 to
         * each side.
         */
        private List<BlockPos> nearbyGroundSamples(double angle, double verticalOffset)
        {
            double[] center = centerAt(angle, verticalOffset - 0.08);
            double y = center[1] - 0.58;
            return List.of(
                BlockPos.m_274561_(center[0] + dirX * 0.62, y, center[2] + dirZ * 0.62),
                BlockPos.m_274561_(center[0] - dirX * 0.62, y, center[2] - dirZ * 0.62),
                BlockPos.m_274561_(center[0] + sideX * 0.52, y, center[2] + sideZ * 0.52),
                BlockPos.m_274561_(center[0] - sideX * 0.52, y, center[2] - sideZ * 0.52));
        }

        /**
         * Centre plus four offsets below the block, 0.46 along and 0.42 across, so a trunk
         * straddling two cells is supported by either.
         */
        private List<BlockPos> blockBelowSamplesAt(double angle, double verticalOffset)
        {
            double[] center = centerAt(angle, verticalOffset - 0.08);
            double y = center[1] - 0.58;
            return List.of(
                BlockPos.m_274561_(center[0], y, center[2]),
                BlockPos.m_274561_(center[0] + dirX * 0.46, y, center[2] + dirZ * 0.46),
                BlockPos.m_274561_(center[0] - dirX * 0.46, y, center[2] - dirZ * 0.46),
                BlockPos.m_274561_(center[0] + sideX * 0.42, y, center[2] + sideZ * 0.42),
                BlockPos.m_274561_(center[0] - sideX * 0.42, y, center[2] - sideZ * 0.42));
        }

        private BlockPos blockAt(double angle, double verticalOffset)
        {
            double[] center = centerAt(angle, verticalOffset);
            return BlockPos.m_274561_(center[0], center[1], center[2]);
        }

        /**
         * Cells the block occupies: centre, four horizontal offsets and one 0.46 above, used for
         * collisions while rotating.
         */
        private List<BlockPos> collisionSamplesAt(double angle, double verticalOffset)
        {
            double[] center = centerAt(angle, verticalOffset);
            return List.of(
                BlockPos.m_274561_(center[0], center[1], center[2]),
                BlockPos.m_274561_(center[0] + dirX * 0.50, center[1], center[2] + dirZ * 0.50),
                BlockPos.m_274561_(center[0] - dirX * 0.50, center[1], center[2] - dirZ * 0.50),
                BlockPos.m_274561_(center[0] + sideX * 0.48, center[1], center[2] + sideZ * 0.48),
                BlockPos.m_274561_(center[0] - sideX * 0.48, center[1], center[2] - sideZ * 0.48),
                BlockPos.m_274561_(center[0], center[1] + 0.46, center[2]));
        }

        /**
         * Cube of half-size 0.58 around the centre, slightly larger than one block.
         */
        private AABB impactBox(double angle, double verticalOffset)
        {
            double[] center = centerAt(angle, verticalOffset);
            return new AABB(center[0] - 0.58, center[1] - 0.58, center[2] - 0.58,
                center[0] + 0.58, center[1] + 0.58, center[2] + 0.58);
        }

        /**
         * Rotates the local (along, up) pair by angle in the vertical plane of the fall; side is
         * unchanged. Example: along 0, up 3.5 at HALF_PI gives along 3.5 and up ≈ 0, so the block
         * lies 3.5 blocks out at pivot height plus the offset.
         */
        private double[] centerAt(double angle, double verticalOffset)
        {
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            double nextAlong = along * cos + up * sin;
            double nextUp = up * cos - along * sin;
            double nextCenterX = pivotX + dirX * nextAlong + sideX * side;
            double nextCenterY = pivotY + nextUp + verticalOffset;
            double nextCenterZ = pivotZ + dirZ * nextAlong + sideZ * side;
            return new double[]{nextCenterX, nextCenterY, nextCenterZ};
        }

        /**
         * Without the bent mesh this equals centerAt. With it, the trunk up to this block's height
         * is summed as a polyline of short segments each tilted by bentColumnAngleAt, and the
         * block's own along offset is rotated by localAngle on top.
         */
        private double[] centerAtForVisual(double baseAngle, double localAngle, double verticalOffset, double maxUp, double fallProgress, VisualProfile profile)
        {
            if (!TimberTalesConfig.EXPERIMENTAL_BENT_TRUNK_MESH.getAsBoolean() || kind != VisualKind.LOG || maxUp < 2.5)
            {
                return centerAt(localAngle, verticalOffset);
            }

            double trunkHeight = Math.max(0.0, up);
            if (trunkHeight <= 0.02)
            {
                return centerAt(localAngle, verticalOffset);
            }

            // Integrate the bent column in a few samples to place this log along the curved trunk.
            int samples = trunkHeight > 10.0 ? 6 : trunkHeight > 5.0 ? 5 : 4;
            // For up = 7 there are 5 samples of 1.4 each, taken at heights 0.7, 2.1, 3.5, 4.9 and
            // 6.3.
            double step = trunkHeight / samples;
            double curvedAlong = 0.0;
            double curvedUp = 0.0;
            for (int index = 0; index < samples; index++)
            {
                double sampleUp = (index + 0.5) * step;
                double normalizedSample = Math.max(0.0, Math.min(1.0, sampleUp / Math.max(1.0, maxUp)));
                double sampleAngle = bentColumnAngleAt(baseAngle, normalizedSample, fallProgress, profile);
                curvedAlong += Math.sin(sampleAngle) * step;
                curvedUp += Math.cos(sampleAngle) * step;
            }

            double branchAlong = along * Math.cos(localAngle);
            double branchUp = -along * Math.sin(localAngle);
            double nextCenterX = pivotX + dirX * (curvedAlong + branchAlong) + sideX * side;
            double nextCenterY = pivotY + curvedUp + branchUp + verticalOffset;
            double nextCenterZ = pivotZ + dirZ * (curvedAlong + branchAlong) + sideZ * side;
            return new double[]{nextCenterX, nextCenterY, nextCenterZ};
        }

        /**
         * Angle of the bent trunk at a normalised height, using the same lag and catch-up terms
         * update uses for logs, clamped to 0..HALF_PI + 0.26.
         */
        private static double bentColumnAngleAt(double baseAngle, double normalizedHeight, double fallProgress, VisualProfile profile)
        {
            double bendStrength = TimberTalesConfig.EXPERIMENTAL_BENT_TRUNK_STRENGTH.getAsDouble();
            double columnBendProfile = 0.18 + Math.pow(normalizedHeight, 1.05) * 0.82;
            double bendPulse = Math.sin(fallProgress * Math.PI);
            double heightLag = bendPulse * columnBendProfile
                * (0.052 + profile.trunkFlex() * 0.058 + profile.mass() * 0.018)
                * bendStrength;
            double lateFlex = Math.max(0.0, Math.min(1.0, (fallProgress - 0.60) / 0.40));
            double lateFlexEase = lateFlex * lateFlex * (3.0 - 2.0 * lateFlex);
            double topCatchup = Math.sin(lateFlexEase * Math.PI)
                * (0.12 + Math.pow(normalizedHeight, 1.000) * 0.88)
                * (0.035 + profile.trunkFlex() * 0.048)
                * (0.50 + profile.mass() * 0.20)
                * Math.min(2.1, 0.75 + bendStrength * 0.42);
            return Math.min(HALF_PI + 0.26, Math.max(0.0, baseAngle - heightLag + topCatchup));
        }

        /**
         * Block particles of the drop state around the display's current block.
         */
        private void spawnWoodCrumbs(ServerLevel level, int count, double speed)
        {
            BlockPos pos = display.m_20183_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, dropState),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                count, 0.22, 0.18, 0.22, speed);
        }

        private void spawnBarkDust(ServerLevel level, int count, double speed)
        {
            BlockPos pos = display.m_20183_();
            level.m_8767_(BARK_DUST, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                count, 0.20, 0.14, 0.20, speed);
        }

        /**
         * Drops only when dropsResources holds: a non-empty itemDrop is spawned at the display's
         * block, otherwise Block.m_49950_ is run for dropState there; the displays are removed
         * either way.
         */
        private void dropAndDiscard(ServerLevel level)
        {
            if (dropsResources)
            {
                if (!itemDrop.m_41619_())
                {
                    Block.m_49840_(level, display.m_20183_(), itemDrop.m_41777_());
                }
                else
                {
                    Block.m_49950_(dropState, level, display.m_20183_());
                }
            }
            display.m_146870_();
            for (Display.BlockDisplay companion : companionDisplays)
            {
                companion.m_146870_();
            }
        }

        /**
         * Hashes the position into 0..6.282 via floorMod 6283 / 1000; equal positions always give
         * equal phase.
         */
        private static double phaseFrom(BlockPos pos)
        {
            int hash = pos.m_123341_() * 73428767 ^ pos.m_123342_() * 912271 ^ pos.m_123343_() * 42349;
            return Math.floorMod(hash, 6283) / 1000.0;
        }
    }

    /**
     * A ground block copy that bumps up briefly after landing; its display is created when its
     * delay ends and removed after TERRAIN_REACTION_TICKS.
     */
    private static final class TerrainReactionVisual
    {
        private final BlockPos pos;

        private final BlockState state;

        private final int delay;

        private final double height;

        private final double phase;

        private Display.BlockDisplay display;

        private TerrainReactionVisual(BlockPos pos, BlockState state, int delay, double height)
        {
            this.pos = pos.m_7949_();
            this.state = state;
            this.delay = delay;
            this.height = height;
            this.phase = phaseFrom(pos);
        }

        /**
         * localAge counts from the end of the delay; the display appears when localAge reaches 0
         * and is discarded at localAge 16.
         */
        private boolean tick(ServerLevel level, int landedAge)
        {
            int localAge = landedAge - delay;
            if (localAge < 0)
            {
                return false;
            }

            if (display == null)
            {
                BlockPos lightPos = pos.m_7494_();
                // Light comes from the block above, at least 1 on each layer.
                Brightness brightness = new Brightness(Math.max(1, level.m_45517_(LightLayer.BLOCK, lightPos)),
                    Math.max(1, level.m_45517_(LightLayer.SKY, lightPos)));
                display = usesBiomeTint(VisualKind.LOG, state)
                    ? BlockDisplayAccess.createTintedWithBrightness(level, state, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), biomeTint(level, state, pos), brightness)
                    : BlockDisplayAccess.createWithBrightness(level, state, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), brightness);
                display.m_20049_(ENTITY_TAG);
                level.m_7967_(display);
            }

            if (localAge >= TERRAIN_REACTION_TICKS)
            {
                display.m_146870_();
                display = null;
                return true;
            }

            // Half-sine lift scaled by height and reduced by up to 18 percent toward the end, plus
            // a tiny opposite x/z shimmer that fades out; at localAge 8, progress is 0.5 and lift
            // = height * 0.91.
            double progress = localAge / (double)TERRAIN_REACTION_TICKS;
            double wave = Math.sin(progress * Math.PI);
            double lift = wave * height * (1.0 - progress * 0.18);
            double shimmer = Math.sin(localAge * 0.75 + phase) * 0.006 * (1.0 - progress);
            display.m_6021_(pos.m_123341_() + shimmer, pos.m_123342_() + 0.035 + lift, pos.m_123343_() - shimmer);
            // The transform is reset to identityTransform each tick.
            BlockDisplayAccess.setTransformation(display, BlockDisplayAccess.identityTransform());
            return false;
        }

        /**
         * Removes the display if one exists and clears the field, so a second call does nothing.
         */
        private void discard()
        {
            if (display != null)
            {
                display.m_146870_();
                display = null;
            }
        }

        /**
         * Same scheme as FallingBlockVisual.phaseFrom but with the multipliers applied to
         * different axes.
         */
        private static double phaseFrom(BlockPos pos)
        {
            int hash = pos.m_123341_() * 912271 ^ pos.m_123342_() * 42349 ^ pos.m_123343_() * 73428767;
            return Math.floorMod(hash, 6283) / 1000.0;
        }
    }
}
