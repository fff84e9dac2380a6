/*
 * Server-side Forge event handlers that turn log breaking into multi-hit chopping that ends in a
 * falling tree. A break on a log of a naturally foliated tree is cancelled and counted as cuts in
 * CutProgressStore; CutVisualManager shows the notch, and when the required count is reached
 * FallingTreeManager takes over the scanned logs. Logs placed by players are tracked in
 * PlayerPlacedLogStore, both at placement and through a queued check one tick after a right-click,
 * so they break normally and keep their cut data. Each server level tick confirms those queued
 * marks, then advances falling trees and wood chips. All state lives in this one instance and is
 * shared by every level.
 */
package com.velverex.timbertales;

import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.core.ChopRules;
import com.velverex.timbertales.cut.CutItemData;
import com.velverex.timbertales.cut.CutProgressStore;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.CutVisualManager;
import com.velverex.timbertales.item.WoodChipManager;
import com.velverex.timbertales.tree.DynamicTreesCompat;
import com.velverex.timbertales.tree.FallingTreeManager;
import com.velverex.timbertales.tree.PlayerPlacedLogStore;
import com.velverex.timbertales.tree.TreeCompatibility;
import com.velverex.timbertales.tree.TreeScan;
import com.velverex.timbertales.tree.TreeScanner;
import com.velverex.timbertales.tree.TrunkFootprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class TimberTalesEvents {
    private static final ResourceLocation ICON_FONT = new ResourceLocation("timber_tales", "icons");
    private static final String AXE_ICON = "\ue100";
    private static final DustParticleOptions CUT_DUST = dust(0x6B4A2E, 0.82F);

    /**
     * Cut counts, cut visuals and wood chips live on this instance, so they last only as long as
     * the handler object; the falling-tree manager is given the same chip manager.
     */
    private final CutProgressStore cutProgress = new CutProgressStore();
    private final CutVisualManager cutVisuals = new CutVisualManager();
    private final WoodChipManager woodChips = new WoodChipManager();
    private final FallingTreeManager fallingTrees = new FallingTreeManager(woodChips);
    /**
     * Right-click placement guesses waiting to be confirmed; entries from every level share this
     * list and each is checked only by its own level's tick.
     */
    private final List<PendingLogMark> pendingLogMarks = new ArrayList<>();

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Player player)
                || !isLogLike(event.getPlacedBlock())) {
            return;
        }
        BlockState placedState = event.getPlacedBlock();
        // The stack that carried the block is taken from m_21205_ when its BlockItem places the
        // same block as the placed state, otherwise from m_21206_, so stored cut data is read from
        // the hand that actually placed it.
        ItemStack placedStack = player.m_21205_().m_41720_() instanceof BlockItem blockItem
                && blockItem.m_40614_() == placedState.m_60734_()
                ? player.m_21205_()
                : player.m_21206_();
        CutItemData.Data cutData = CutItemData.read(placedStack);
        // A stack without cut data places as a plain log, but is still marked as player-placed
        // below.
        if (cutData != null) {
            this.cutVisuals.placeStored(level, event.getPos(), placedState, cutData.facing(), cutData.shape(), cutData.stage(), cutData.style());
        }
        PlayerPlacedLogStore.get(level).mark(event.getPos());
    }

    @SubscribeEvent
    public void onBreakBlock(BlockEvent.BreakEvent event) {
        // A false result from onBeforeBlockBreak means the hit was spent as a cut or handed to
        // another feller, so the vanilla break is cancelled.
        if (event.getLevel() instanceof Level level
                && !this.onBeforeBlockBreak(level, event.getPlayer(), event.getPos(), event.getState(), null)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        BlockState state = event.getState();
        if (!DynamicTreesCompat.isBranch(state) && !DynamicTreesCompat.isTrunkShell(state)) {
            return;
        }

        Level level = event.getEntity().m_9236_();
        // Falls back to the entity's own m_20183_ position when the event carries none.
        BlockPos pos = event.getPosition().orElseGet(event.getEntity()::m_20183_);
        event.setNewSpeed(DynamicTreesCompat.normalizedBreakSpeed(level, pos, state, event.getOriginalSpeed()));
    }

    @SubscribeEvent
    public void onAttackEntityEvent(AttackEntityEvent event) {
        Player player = event.getEntity();
        InteractionResult result = this.onAttackEntity(player, player.m_9236_(), InteractionHand.MAIN_HAND, event.getTarget(), new EntityHitResult(event.getTarget()));
        if (result.m_19077_()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        InteractionResult result = this.onUseBlock(event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
        if (result.m_19077_()) {
            event.setCancellationResult(result);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        InteractionResultHolder<ItemStack> result = this.onUseItem(event.getEntity(), event.getLevel(), event.getHand());
        if (result.m_19089_().m_19077_()) {
            event.setCancellationResult(result.m_19089_());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        InteractionResult result = this.onUseEntity(event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), new EntityHitResult(event.getTarget(), event.getLocalPos()));
        if (result.m_19077_()) {
            event.setCancellationResult(result);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLevelTickEvent(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        this.onLevelTick(level);
    }

    /**
     * Returns true to let the block break normally, false when the hit was consumed as a cut or
     * the tree was felled here. Non-server players or levels, the m_5776_ check and the disabled
     * config all pass through untouched.
     */
    private boolean onBeforeBlockBreak(Level world, Player breakingPlayer, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(breakingPlayer instanceof ServerPlayer player) || !(world instanceof ServerLevel level)) {
            return true;
        }
        if (level.m_5776_() || !TimberTalesConfig.ENABLE_TREE_FALLING.getAsBoolean()) {
            return true;
        }

        // A Dynamic Trees hit may land on a block other than its branch; the work below uses the
        // resolved branch position and its current state.
        BlockPos resolvedBranchPos = DynamicTreesCompat.resolveBranchPosition(level, pos);
        if (!resolvedBranchPos.equals(pos)) {
            pos = resolvedBranchPos;
            state = level.m_8055_(pos);
        }

        boolean isLog = TreeCompatibility.isLog(state);
        boolean isCutVisual = this.cutVisuals.isCutVisual(state);
        if (!isLog && !isCutVisual) {
            return true;
        }

        // When the block already shows a cut, the state it replaced is used, so tree detection and
        // drops see the real log.
        BlockState originalState = this.cutVisuals.originalState(level, pos, state);
        boolean dynamicTree = DynamicTreesCompat.isBranch(originalState);
        PlayerPlacedLogStore playerPlacedLogs = PlayerPlacedLogStore.get(level);
        // Player-placed logs never take the chopping path: the mark and any progress are dropped,
        // and a cut visual is turned back into an item before the block breaks.
        if (playerPlacedLogs.contains(pos)) {
            playerPlacedLogs.unmark(pos);
            this.cutProgress.clear(level, pos);
            if (isCutVisual) {
                dropCutVisualItem(level, pos, state, originalState, player.m_21205_());
                this.cutVisuals.forget(level, pos);
            }
            return true;
        }

        // Dynamic Trees that opt out of cutting are felled at once by DynamicTreesCompat, with
        // progress cleared and the visual restored first.
        if (dynamicTree && !DynamicTreesCompat.usesCutProcess(level, pos, originalState)) {
            this.cutProgress.clear(level, pos);
            if (isCutVisual) {
                this.cutVisuals.restore(level, pos);
            }
            DynamicTreesCompat.fell(level, pos, originalState, player);
            return false;
        }

        TreeScan scan = TreeScanner.scanFromCut(level, pos, TimberTalesConfig.MAX_SCANNED_LOGS.getAsInt(),
                originalState);
        // Builds without enough foliage, or any scanned log marked as player-placed, break like
        // normal blocks.
        if (!looksLikeNaturalTree(scan) || containsPlayerPlacedLog(playerPlacedLogs, scan.logs())) {
            if (isCutVisual) {
                dropCutVisualItem(level, pos, state, originalState, player.m_21205_());
                this.cutVisuals.forget(level, pos);
            }
            return true;
        }

        // Below the configured minimum, a natural tree also breaks block by block.
        if (scan.logCount() < TimberTalesConfig.MIN_LOGS_FOR_TREE_FALL.getAsInt()) {
            if (isCutVisual) {
                dropCutVisualItem(level, pos, state, originalState, player.m_21205_());
                this.cutVisuals.forget(level, pos);
            }
            return true;
        }

        // Wide trunks are only checked for non-Dynamic-Trees trees; a found 2x2 group forces a
        // corner cut whose face depends on which of the four blocks was hit.
        WideCutGroup wideCutGroup = dynamicTree ? null : findWideCutGroup(level, pos, scan);
        CutHit rawCutHit = findCutHit(player, pos);
        CutHit cutHit = wideCutGroup == null
                ? rawCutHit
                : new CutHit(wideCutGroup.cornerFaceFor(pos), CutShape.CORNER);
        CutVisualManager.CutOrientation cutOrientation = wideCutGroup == null
                ? this.cutVisuals.orientationOrDefault(level, pos, cutHit.face(), cutHit.shape())
                : new CutVisualManager.CutOrientation(cutHit.face(), CutShape.CORNER);
        int requiredCuts = requiredCutsFor(scan, wideCutGroup != null);
        int cutAdvance = cutAdvanceFor(level, player.m_21205_());
        // A Dynamic Trees branch keeps progress on its own position only, while a normal tree
        // shares one count across all scanned logs.
        List<BlockPos> progressLogs = dynamicTree ? Collections.singletonList(pos.m_7949_()) : scan.logs();
        CutProgressStore.CutProgress progress = wideCutGroup == null
                ? this.cutProgress.advanceTree(level, progressLogs, pos, requiredCuts, cutAdvance)
                : this.cutProgress.advanceWideRing(level, wideCutGroup.positions(), pos, requiredCuts, cutAdvance);
        boolean treeReadyToFall = progress.complete();
        sendCutOverlay(player, progress, cutAdvance);

        // Unfinished: show the deeper notch and, for a positive advance, particles, chips, axe
        // wear (not for Dynamic Trees) and a sound, then cancel the break.
        if (!treeReadyToFall) {
            if (wideCutGroup == null) {
                this.cutVisuals.show(level, pos, originalState, cutOrientation.face(), cutOrientation.shape(),
                        progress.cuts(), requiredCuts);
            } else {
                this.showWideRing(level, wideCutGroup, progress);
            }
            if (cutAdvance > 0) {
                spawnCutParticles(level, pos, originalState, cutOrientation.face(), scan, false);
                this.woodChips.maybeSpawnFromCut(level, pos, cutOrientation.face(), cutAdvance);
                if (!dynamicTree) {
                    damageAxeIfApplicable(player);
                }
                level.m_5594_(null, pos, SoundEvents.f_11688_, SoundSource.BLOCKS, 0.65F, 0.9F);
            }
            return false;
        }

        // Progress is cleared before the fall starts, so a later hit on any of these logs starts
        // from zero.
        this.cutProgress.clearTree(level, progressLogs);
        if (wideCutGroup == null) {
            this.cutVisuals.show(level, pos, originalState, cutOrientation.face(), cutOrientation.shape(),
                    progress.cuts(), requiredCuts);
        } else {
            this.showWideRing(level, wideCutGroup, progress);
        }
        if (!dynamicTree) {
            level.m_5594_(null, pos, SoundEvents.f_12630_, SoundSource.BLOCKS, 0.8F, 0.75F);
        }
        spawnCutParticles(level, pos, originalState, cutOrientation.face(), scan, true);
        this.woodChips.maybeSpawnFromCut(level, pos, cutOrientation.face(), cutAdvance);

        // With FALL_TOWARD_CUT the face is read again from the raw look hit, not the wide-ring
        // corner face; otherwise m_6350_ of the player is used.
        Direction fallDirection = TimberTalesConfig.FALL_TOWARD_CUT.getAsBoolean() ? findCutHit(player, pos).face() : player.m_6350_();
        if (dynamicTree) {
            // Original states are gathered before forgetTree runs, so the falling tree and its
            // drops get the states recorded by the visual manager instead of the cut visuals.
            Map<BlockPos, BlockState> originals = cutVisuals.originalOverrides(level, scan.logs());
            List<ItemStack> dynamicDrops = DynamicTreesCompat.treeDrops(
                    level, pos, scan.logs(), originals, player.m_21205_());
            damageAxeIfApplicable(player);
            this.fallingTrees.startOrQueue(level, scan, fallDirection, originals, dynamicDrops);
            cutVisuals.forgetTree(level, scan.logs());
            TimberTales.LOGGER.debug(
                    "Timber Tales took ownership of Dynamic Trees felling at {} ({} branches scanned; {} deferred wood stacks).",
                    pos, scan.logCount(), dynamicDrops.size());
            return false;
        }
        damageAxeIfApplicable(player);
        this.fallingTrees.startOrQueue(level, scan, fallDirection, cutVisuals.originalOverrides(level, scan.logs()));
        cutVisuals.forgetTree(level, scan.logs());

        TimberTales.LOGGER.debug(
                "Timber Tales fall started at {} after {}/{} cuts; scanned {} logs and {} nearby leaves{}.",
                pos, progress.cuts(), progress.requiredCuts(), scan.logCount(), scan.leafCount(),
                scan.truncated() ? " (scan truncated)" : "");
        return false;
    }

    /**
     * Hitting a chip entity picks it up and returns SUCCESS, which makes the forwarding handler
     * cancel the attack.
     */
    private InteractionResult onAttackEntity(Player player, Level world, InteractionHand hand, Entity target, EntityHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && this.woodChips.pickupByEntity(serverPlayer, target)) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /**
     * A chip pickup takes priority; otherwise the click may be a log placement, which is queued
     * for checking and the event passes on.
     */
    private InteractionResult onUseBlock(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && this.tryPickupLookedWoodChip(serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        this.rememberPossiblePlacedLog(player, world, hand, hitResult);
        return InteractionResult.PASS;
    }

    private InteractionResultHolder<ItemStack> onUseItem(Player player, Level world, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer && this.tryPickupLookedWoodChip(serverPlayer)) {
            return InteractionResultHolder.m_19090_(player.m_21120_(hand));
        }
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    private InteractionResult onUseEntity(Player player, Level world, InteractionHand hand, Entity target, EntityHitResult hitResult) {
        return player instanceof ServerPlayer serverPlayer && this.woodChips.pickupByEntity(serverPlayer, target)
                ? InteractionResult.SUCCESS
                : InteractionResult.PASS;
    }

    private boolean tryPickupLookedWoodChip(ServerPlayer player) {
        return this.woodChips.pickupLooking(player);
    }

    /**
     * Records where a log block item might land; nothing is marked until confirmPendingLogMarks
     * finds a log there.
     */
    private void rememberPossiblePlacedLog(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (!(player instanceof ServerPlayer) || !(world instanceof ServerLevel level)) {
            return;
        }

        ItemStack stack = player.m_21120_(hand);
        if (!(stack.m_41720_() instanceof BlockItem blockItem)) {
            return;
        }

        BlockState placedState = blockItem.m_40614_().m_49966_();
        if (!isLogLike(placedState)) {
            return;
        }

        BlockPos hitPos = hitResult.m_82425_();
        // When m_247087_ is true for the clicked block the item goes into that same position,
        // otherwise into the neighbour on the clicked face.
        BlockPos placementPos = world.m_8055_(hitPos).m_247087_()
                ? hitPos.m_7949_()
                : hitPos.m_121945_(hitResult.m_82434_()).m_7949_();
        // Checked at the next value of m_46467_, after the placement has had a chance to happen.
        this.pendingLogMarks.add(new PendingLogMark(level, placementPos, level.m_46467_() + 1L));
    }

    private static boolean isAxe(ItemStack stack) {
        // An empty stack is never an axe; otherwise the ItemTags.f_271207_ tag or an m_41691_
        // result above 1.0 against the default state of Blocks.f_49999_ qualifies.
        return !stack.m_41619_() && (stack.m_204117_(ItemTags.f_271207_) || stack.m_41691_(Blocks.f_49999_.m_49966_()) > 1.0F);
    }

    /**
     * With a positive Enchantments.f_44985_ level the original block drops as one item carrying
     * the cut's shape, stage, facing and style, with defaults CARDINAL, 1, NORTH and the
     * configured style for missing properties. Otherwise the normal drops of a log state are
     * spawned.
     */
    private static void dropCutVisualItem(ServerLevel level, BlockPos pos, BlockState cutState, BlockState originalState, ItemStack tool) {
        if (hasSilkTouch(level, tool)) {
            ItemStack stack = new ItemStack(originalState.m_60734_());
            if (!stack.m_41619_()) {
                CutItemData.write(stack,
                        cutState.m_61138_(CutLogVisualBlock.SHAPE)
                                ? cutState.m_61143_(CutLogVisualBlock.SHAPE)
                                : CutShape.CARDINAL,
                        cutState.m_61138_(CutLogVisualBlock.STAGE)
                                ? cutState.m_61143_(CutLogVisualBlock.STAGE)
                                : 1,
                        cutState.m_61138_(CutLogVisualBlock.FACING)
                                ? cutState.m_61143_(CutLogVisualBlock.FACING)
                                : Direction.NORTH,
                        cutState.m_61138_(CutLogVisualBlock.STYLE)
                                ? cutState.m_61143_(CutLogVisualBlock.STYLE)
                                : TimberTalesConfig.cutStyle());
                Block.m_49840_(level, pos, stack);
            }
            return;
        }
        BlockState normalDropState = normalDropStateForCut(cutState, originalState);
        Block.m_49950_(normalDropState, level, pos);
    }

    /**
     * Prefers the original state when it is a log; a cut-log visual without a usable original
     * drops the log block of its WOOD property.
     */
    private static BlockState normalDropStateForCut(BlockState cutState, BlockState originalState) {
        if (TreeCompatibility.isLog(originalState)) {
            return originalState;
        }
        if (cutState.m_60713_(TimberTalesBlocks.CUT_LOG_VISUAL.value())) {
            return cutState.m_61143_(CutLogVisualBlock.WOOD).logBlock().m_49966_();
        }
        return originalState;
    }

    private static boolean hasSilkTouch(ServerLevel level, ItemStack stack) {
        return !stack.m_41619_() && EnchantmentHelper.m_44843_(Enchantments.f_44985_, stack) > 0;
    }

    /**
     * Min and max cut counts come from the wide or single config pair and ChopRules scales between
     * them by log count.
     */
    private static int requiredCutsFor(TreeScan scan, boolean wide) {
        return ChopRules.requiredCuts(scan.logCount(), wide,
                (wide ? TimberTalesConfig.WIDE_TREE_MIN_CUTS : TimberTalesConfig.SINGLE_TREE_MIN_CUTS).getAsInt(),
                (wide ? TimberTalesConfig.WIDE_TREE_MAX_CUTS : TimberTalesConfig.SINGLE_TREE_MAX_CUTS).getAsInt());
    }

    /**
     * Every log in the 2x2 shows the same progress but its own corner face. A block already cut
     * with another face or shape is restored first, so the new corner replaces the old notch.
     */
    private void showWideRing(ServerLevel level, WideCutGroup group, CutProgressStore.CutProgress progress) {
        for (BlockPos part : group.positions()) {
            BlockState state = level.m_8055_(part);
            if (!isLogLike(state)) {
                continue;
            }
            BlockState original = this.cutVisuals.originalState(level, part, state);
            Direction face = group.cornerFaceFor(part);
            if (this.cutVisuals.isCutVisual(state)) {
                CutVisualManager.CutOrientation current = this.cutVisuals.orientationOrDefault(level, part, face,
                        CutShape.CORNER);
                if (current.face() != face || current.shape() != CutShape.CORNER) {
                    this.cutVisuals.restore(level, part);
                }
            }
            this.cutVisuals.show(level, part, original, face, CutShape.CORNER, progress.cuts(),
                    progress.requiredCuts());
        }
    }

    /**
     * Leaves count fully and vines at half. Example: 12 logs need min(6, max(2, 4)) = 4; 3 leaves
     * and 3 vines give 3 + 1 = 4, so the tree counts as natural.
     */
    private static boolean looksLikeNaturalTree(TreeScan scan) {
        int naturalFoliageScore = scan.leafCount() + scan.vineCount() / 2;
        int requiredFoliage = Math.min(6, Math.max(2, scan.logCount() / 3));
        return naturalFoliageScore >= requiredFoliage;
    }

    private static boolean containsPlayerPlacedLog(PlayerPlacedLogStore playerPlacedLogs, List<BlockPos> logs) {
        for (BlockPos log : logs) {
            if (playerPlacedLogs.contains(log)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the four 2x2 windows that contain pos, bases from x-1..x and z-1..z at the same
     * height, in that order; the first whose four blocks are all scanned logs and still log-like
     * wins.
     */
    private static WideCutGroup findWideCutGroup(Level level, BlockPos pos, TreeScan scan) {
        if (!TrunkFootprint.isExactTwoByTwo(level, pos)) {
            return null;
        }

        Set<BlockPos> scannedLogs = new HashSet<>(scan.logs());
        for (int baseX = pos.m_123341_() - 1; baseX <= pos.m_123341_(); baseX++) {
            for (int baseZ = pos.m_123343_() - 1; baseZ <= pos.m_123343_(); baseZ++) {
                List<BlockPos> positions = List.of(
                        new BlockPos(baseX, pos.m_123342_(), baseZ).m_7949_(),
                        new BlockPos(baseX + 1, pos.m_123342_(), baseZ).m_7949_(),
                        new BlockPos(baseX, pos.m_123342_(), baseZ + 1).m_7949_(),
                        new BlockPos(baseX + 1, pos.m_123342_(), baseZ + 1).m_7949_()
                );

                boolean fullGroup = true;
                for (BlockPos candidate : positions) {
                    if (!scannedLogs.contains(candidate) || !isLogLike(level.m_8055_(candidate))) {
                        fullGroup = false;
                        break;
                    }
                }
                if (fullGroup) {
                    return new WideCutGroup(positions, baseX, baseZ);
                }
            }
        }

        return null;
    }

    private static boolean isLogLike(BlockState state) {
        return TreeCompatibility.isLog(state);
    }

    /**
     * Skipped when m_150110_().f_35937_ is true; otherwise an axe loses one durability and the
     * callback runs m_21190_ for the main hand if it breaks.
     */
    private static void damageAxeIfApplicable(ServerPlayer player) {
        if (player.m_150110_().f_35937_) {
            return;
        }

        ItemStack stack = player.m_21205_();
        if (isAxe(stack)) {
            stack.m_41622_(1, player, p -> p.m_21190_(InteractionHand.MAIN_HAND));
        }
    }

    /**
     * Non-axes always give 1. For an axe the Efficiency level is clamped to 0..5 and mapped 0→1,
     * 1–2→2, 3–4→3, 5→4; for example level 3 gives 1 + 2 = 3 cuts per hit.
     */
    private static int cutAdvanceFor(ServerLevel level, ItemStack stack) {
        if (!isAxe(stack)) {
            return 1;
        }

        int efficiencyLevel = EnchantmentHelper.m_44843_(Enchantments.f_44984_, stack);
        return 1 + switch (Math.min(5, Math.max(0, efficiencyLevel))) {
            case 1, 2 -> 1;
            case 3, 4 -> 2;
            case 5 -> 3;
            default -> 0;
        };
    }

    /**
     * The count shown is capped at the required count; for example 7 of 6 cuts with advance 3
     * shows "6/6 +3" followed by the icon in ICON_FONT, sent with the overlay flag true.
     */
    private static void sendCutOverlay(ServerPlayer player, CutProgressStore.CutProgress progress, int cutAdvance) {
        int shownCuts = Math.min(progress.cuts(), progress.requiredCuts());
        Component message = Component.m_237113_(shownCuts + "/" + progress.requiredCuts());
        if (cutAdvance > 1) {
            message = message.m_6881_().m_7220_(Component.m_237113_(" +" + cutAdvance).m_130940_(ChatFormatting.GREEN));
        }
        player.m_5661_(message.m_6881_()
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(Component.m_237113_(AXE_ICON).m_130938_(style -> style.m_131150_(ICON_FONT))), true);
    }

    /**
     * Splits a 0xRRGGBB integer into 0..1 channels; for example 0xFF8000 gives r = 1.0, g ≈ 0.502,
     * b = 0.0.
     */
    private static DustParticleOptions dust(int rgb, float scale) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        return new DustParticleOptions(new Vector3f(r, g, b), scale);
    }

    private static void spawnCutParticles(ServerLevel level, BlockPos pos, BlockState logState, Direction face,
                                          TreeScan scan, boolean finalCut) {
        if (!TimberTalesConfig.ENABLE_CUT_PARTICLES.getAsBoolean()) {
            return;
        }
        // Particles start 0.46 block out from the centre toward the cut face; an EAST face puts x
        // at pos.x + 0.96.
        double x = pos.m_123341_() + 0.5 + face.m_122429_() * 0.46;
        double y = pos.m_123342_() + 0.55;
        double z = pos.m_123343_() + 0.5 + face.m_122431_() * 0.46;

        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, logState),
                x, y, z, finalCut ? 18 : 8, 0.08, 0.18, 0.08, finalCut ? 0.13 : 0.07);
        level.m_8767_(CUT_DUST, x, y + 0.02, z, finalCut ? 10 : 4, 0.055, 0.12, 0.055, finalCut ? 0.03 : 0.016);

        // At most 4 leaf bursts, 9 on the final cut. Each leaf is tried with a 1-in-5 chance,
        // 1-in-3 on the final cut, and skipped if it is no longer leaves.
        int leafBursts = finalCut ? 9 : 4;
        int emitted = 0;
        for (BlockPos leafPos : scan.leaves()) {
            if (emitted >= leafBursts) {
                break;
            }
            if (level.m_213780_().m_188503_(finalCut ? 3 : 5) != 0) {
                continue;
            }
            BlockState leafState = level.m_8055_(leafPos);
            if (!TreeCompatibility.isLeaves(leafState)) {
                continue;
            }
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, leafState),
                    leafPos.m_123341_() + 0.5, leafPos.m_123342_() + 0.35, leafPos.m_123343_() + 0.5,
                    2, 0.30, 0.10, 0.30, 0.018);
            emitted++;
        }
    }

    /**
     * Uses a 6-block look trace; it counts only when it hits targetPos on a face whose axis fails
     * m_122478_. Otherwise the face opposite m_6350_ is used, with NORTH when that also fails the
     * check, and the shape is always CARDINAL.
     */
    private static CutHit findCutHit(ServerPlayer player, BlockPos targetPos) {
        HitResult hit = player.m_19907_(6.0, 0.0F, false);
        if (hit instanceof BlockHitResult blockHit
                && blockHit.m_6662_() == HitResult.Type.BLOCK
                && blockHit.m_82425_().equals(targetPos)
                && !blockHit.m_82434_().m_122434_().m_122478_()) {
            return new CutHit(blockHit.m_82434_(), cutShapeFromHit(blockHit));
        }

        Direction fallback = player.m_6350_().m_122424_();
        if (fallback.m_122434_().m_122478_()) {
            fallback = Direction.NORTH;
        }
        return new CutHit(fallback, CutShape.CARDINAL);
    }

    /**
     * Measures how close the hit is to the nearer side edge of the face. Example: on a NORTH face
     * at localX 0.2 the distance is 0.2 ≤ 0.30, giving CORNER; at localX 0.5 it is CARDINAL.
     */
    private static CutShape cutShapeFromHit(BlockHitResult hit) {
        Vec3 location = hit.m_82450_();
        BlockPos pos = hit.m_82425_();
        double localX = location.m_7096_() - pos.m_123341_();
        double localZ = location.m_7094_() - pos.m_123343_();
        double edgeDistance = switch (hit.m_82434_()) {
            case NORTH, SOUTH -> Math.min(localX, 1.0 - localX);
            case EAST, WEST -> Math.min(localZ, 1.0 - localZ);
            default -> 0.5;
        };
        return edgeDistance <= 0.30 ? CutShape.CORNER : CutShape.CARDINAL;
    }

    private record CutHit(Direction face, CutShape shape) {
    }

    /**
     * minX and minZ are the base corner of the 2x2 group as chosen in findWideCutGroup.
     */
    private record WideCutGroup(List<BlockPos> positions, int minX, int minZ) {
        /**
         * Maps each block of the 2x2 to a face by its offset from the base corner: (0,0)→NORTH,
         * (+1,0)→EAST, (+1,+1)→SOUTH, (0,+1)→WEST.
         */
        private Direction cornerFaceFor(BlockPos pos) {
            boolean east = pos.m_123341_() > this.minX;
            boolean south = pos.m_123343_() > this.minZ;
            if (!east && !south) {
                return Direction.NORTH;
            }
            if (east && !south) {
                return Direction.EAST;
            }
            if (east) {
                return Direction.SOUTH;
            }
            return Direction.WEST;
        }
    }

    private void onLevelTick(ServerLevel serverLevel) {
        // Queued placement marks are confirmed before trees and chips advance on each end-of-tick
        // pass.
        this.confirmPendingLogMarks(serverLevel);
        this.fallingTrees.tick(serverLevel);
        this.woodChips.tick(serverLevel);
    }

    private void confirmPendingLogMarks(ServerLevel level) {
        Iterator<PendingLogMark> iterator = this.pendingLogMarks.iterator();
        long now = level.m_46467_();
        while (iterator.hasNext()) {
            PendingLogMark mark = iterator.next();
            // Marks for other levels, or whose tick has not arrived, stay queued for a later pass.
            if (mark.level() != level || mark.verifyAtTick() > now) {
                continue;
            }

            // The mark is dropped even when no log is found, so a failed placement never lingers
            // in the queue.
            if (isLogLike(level.m_8055_(mark.pos()))) {
                PlayerPlacedLogStore.get(level).mark(mark.pos());
            }
            iterator.remove();
        }
    }

    private record PendingLogMark(ServerLevel level, BlockPos pos, long verifyAtTick) {
    }
}
