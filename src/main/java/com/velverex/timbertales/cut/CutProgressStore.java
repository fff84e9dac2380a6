/*
 * Counts cuts on single blocks and on groups of blocks, per dimension, and drops entries left
 * untouched for more than 6000 ticks. Every public read or advance first prunes expired entries
 * for the caller's dimension, then updates the per-block counter of the tracked position, and then
 * builds an aggregate. Tree calls merge every overlapping group into one shared TreeProgress. Wide
 * calls add up two faces, and ring calls add up capped per-block counts over a quadrant.
 * progressByBlock and treeByBlock are the shared state, and clearTree empties both for a position
 * and for every member of its session.
 */
package com.velverex.timbertales.cut;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class CutProgressStore {
    /**
     * removeExpired drops an entry when the time since its last touch is strictly greater than
     * this, so an entry exactly 6000 ticks old still survives.
     */
    private static final long EXPIRE_AFTER_TICKS = 6000L;

    /**
     * Keys pair the dimension with the position, so the same coordinates in two dimensions never
     * share a counter.
     */
    private final Map<CutKey, BlockProgress> progressByBlock = new HashMap<>();
    /**
     * Several keys point at one TreeProgress instance, so a session can be reached from any of its
     * member positions.
     */
    private final Map<CutKey, TreeProgress> treeByBlock = new HashMap<>();

    public CutProgress advance(Level level, BlockPos pos, int requiredCuts) {
        // Single-block form: the group is just pos, it is tracked at pos, and each call adds one
        // cut.
        return advanceTree(level, List.of(pos), pos, requiredCuts, 1);
    }

    public CutProgress advanceTree(Level level, Iterable<BlockPos> positions, BlockPos trackedPos, int requiredCuts) {
        return advanceTree(level, positions, trackedPos, requiredCuts, 1);
    }

    /**
     * Merges every session that already owns one of the given positions into one new session. For
     * example, if A is in a session with 3 cuts needing 5 and B is in one with 2 cuts needing 4, a
     * call with {A, B}, requiredCuts 4 and amount 1 gives one session over both member sets with
     * 3+2+1 = 6 cuts and a requirement of max(4, 5, 4) = 5.
     */
    public CutProgress advanceTree(Level level, Iterable<BlockPos> positions, BlockPos trackedPos, int requiredCuts, int amount) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        removeExpired(dimension, now);

        // Amounts of zero or below count as one, so every call moves progress forward.
        int safeAmount = Math.max(1, amount);
        CutKey trackedKey = new CutKey(dimension, trackedPos.m_7949_());
        // Creates the counter or adds to it, and always refreshes its touch time; blockCuts in the
        // result comes from here.
        BlockProgress block = progressByBlock.compute(trackedKey, (key, progress) -> {
            if (progress == null) {
                return new BlockProgress(safeAmount, now);
            }
            return new BlockProgress(progress.cuts() + safeAmount, now);
        });

        Set<CutKey> affected = new HashSet<>();
        // trackedPos always joins the group, even when positions does not contain it.
        affected.add(trackedKey);
        // TreeProgress keeps identity equality, so a session reached from several keys is added
        // only once.
        Set<TreeProgress> sessions = new HashSet<>();
        for (BlockPos pos : positions) {
            affected.add(new CutKey(dimension, pos.m_7949_()));
        }
        for (CutKey key : affected) {
            TreeProgress existing = treeByBlock.get(key);
            if (existing != null) {
                sessions.add(existing);
            }
        }

        // A new session replaces the ones found. Because its members include every old member, the
        // loop below points all of their keys at it, so no key is left on a stale instance.
        TreeProgress progress = new TreeProgress();
        progress.requiredCuts = Math.max(1, requiredCuts);
        for (TreeProgress existing : sessions) {
            progress.members.addAll(existing.members);
            progress.cuts += existing.cuts;
            progress.requiredCuts = Math.max(progress.requiredCuts, existing.requiredCuts);
        }
        progress.members.addAll(affected);
        progress.cuts += safeAmount;
        progress.lastTouchedGameTime = now;
        for (CutKey key : progress.members) {
            treeByBlock.put(key, progress);
        }
        return new CutProgress(progress.cuts, progress.requiredCuts, now, block.cuts());
    }

    /**
     * Wide cuts need both faces: the per-side target is half the requirement rounded up, and each
     * face counts only up to that target. With requiredCuts 5 the per-side target is 3 and the
     * total target is 6; faces holding 4 and 1 cuts give min(4,3) + min(1,3) = 4, so piling cuts
     * onto one face never completes the cut. Tree sessions are not touched.
     */
    public CutProgress advanceWide(
            Level level,
            Iterable<BlockPos> firstFace,
            Iterable<BlockPos> secondFace,
            BlockPos trackedPos,
            int requiredCuts,
            int amount
    ) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        removeExpired(dimension, now);
        int safeAmount = Math.max(1, amount);
        CutKey trackedKey = new CutKey(dimension, trackedPos.m_7949_());
        progressByBlock.compute(trackedKey, (key, progress) -> {
            if (progress == null) return new BlockProgress(safeAmount, now);
            return new BlockProgress(progress.cuts() + safeAmount, now);
        });
        int firstCuts = sideCuts(dimension, firstFace);
        int secondCuts = sideCuts(dimension, secondFace);
        int perSideTarget = Math.max(1, (Math.max(1, requiredCuts) + 1) / 2);
        int targetCuts = perSideTarget * 2;
        int cuts = Math.min(firstCuts, perSideTarget) + Math.min(secondCuts, perSideTarget);
        // A tracked position that is not on the first face is treated as being on the second.
        // blockCuts here is that face's whole uncapped sum, not the single block's counter.
        int blockCuts = contains(firstFace, trackedPos) ? firstCuts : secondCuts;
        return new CutProgress(cuts, targetCuts, now, blockCuts);
    }

    /**
     * Only prunes and reads; no counter changes.
     */
    public int wideSideCuts(Level level, Iterable<BlockPos> face) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        removeExpired(dimension, now);
        return sideCuts(dimension, face);
    }

    /**
     * Spreads the requirement over the quadrant's blocks, rounding up: requiredCuts 10 over 4
     * positions gives (10+3)/4 = 3 per block and a target of 12. An empty quadrant is counted as
     * one position, so the division is never by zero.
     */
    public CutProgress advanceWideRing(
            Level level,
            Iterable<BlockPos> quadrant,
            BlockPos trackedPos,
            int requiredCuts,
            int amount
    ) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        removeExpired(dimension, now);
        int safeAmount = Math.max(1, amount);
        int quadrantCount = 0;
        // The quadrant is walked twice, here and in the summing loop, so it must be an Iterable
        // that can be iterated more than once.
        for (BlockPos ignored : quadrant) {
            quadrantCount++;
        }
        quadrantCount = Math.max(1, quadrantCount);
        int perQuadrantTarget = Math.max(1, (Math.max(1, requiredCuts) + quadrantCount - 1) / quadrantCount);
        CutKey trackedKey = new CutKey(dimension, trackedPos.m_7949_());
        BlockProgress block = progressByBlock.compute(trackedKey, (key, progress) -> {
            int current = progress == null ? 0 : progress.cuts();
            // The tracked block's counter is capped at the per-block target, so extra hits on one
            // block do not add up beyond its share.
            return new BlockProgress(Math.min(perQuadrantTarget, current + safeAmount), now);
        });
        int cuts = 0;
        for (BlockPos pos : quadrant) {
            BlockProgress progress = progressByBlock.get(new CutKey(dimension, pos.m_7949_()));
            // The cap is applied again when summing, because counters raised by the other advance
            // methods are not capped.
            if (progress != null) cuts += Math.min(progress.cuts(), perQuadrantTarget);
        }
        return new CutProgress(cuts, perQuadrantTarget * quadrantCount, now, block.cuts());
    }

    /**
     * Plain per-block counting: the block's counter is reported as both cuts and blockCuts, and
     * requiredCuts is passed through as given.
     */
    public CutProgress advanceBlock(Level level, BlockPos pos, int requiredCuts, int amount) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        removeExpired(dimension, now);
        int safeAmount = Math.max(1, amount);
        CutKey key = new CutKey(dimension, pos.m_7949_());
        BlockProgress progress = progressByBlock.compute(key, (ignored, existing) -> {
            if (existing == null) {
                return new BlockProgress(safeAmount, now);
            }
            return new BlockProgress(existing.cuts() + safeAmount, now);
        });
        return new CutProgress(progress.cuts(), requiredCuts, now, progress.cuts());
    }

    /**
     * Pruning runs first, so a counter past expiry reads as zero, just like a position that was
     * never cut.
     */
    public int cuts(Level level, BlockPos pos) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        removeExpired(dimension, now);
        BlockProgress progress = progressByBlock.get(new CutKey(dimension, pos.m_7949_()));
        return progress == null ? 0 : progress.cuts();
    }

    /**
     * Adds the raw counters of the listed positions without caps; untracked positions add nothing.
     */
    private int sideCuts(ResourceKey<Level> dimension, Iterable<BlockPos> positions) {
        int cuts = 0;
        for (BlockPos pos : positions) {
            BlockProgress progress = progressByBlock.get(new CutKey(dimension, pos.m_7949_()));
            if (progress != null) cuts += progress.cuts();
        }
        return cuts;
    }

    /**
     * Linear scan using BlockPos equality.
     */
    private static boolean contains(Iterable<BlockPos> positions, BlockPos pos) {
        for (BlockPos entry : positions) {
            if (entry.equals(pos)) return true;
        }
        return false;
    }

    /**
     * Clearing one block also clears every member of the tree session it belongs to.
     */
    public void clear(Level level, BlockPos pos) {
        clearTree(level, Collections.singletonList(pos));
    }

    /**
     * Expands the given positions to all members of their sessions, then removes each key from
     * both maps. This ignores expiry and does not prune.
     */
    public void clearTree(Level level, Iterable<BlockPos> positions) {
        ResourceKey<Level> dimension = level.m_46472_();
        Set<CutKey> clear = new HashSet<>();
        for (BlockPos pos : positions) {
            CutKey key = new CutKey(dimension, pos.m_7949_());
            clear.add(key);
            TreeProgress progress = treeByBlock.get(key);
            if (progress != null) {
                clear.addAll(progress.members);
            }
        }
        for (CutKey key : clear) {
            progressByBlock.remove(key);
            treeByBlock.remove(key);
        }
    }

    /**
     * Only the given dimension is pruned, so entries in other dimensions wait for a call from that
     * dimension. Sessions and block counters expire on their own touch times, so a block counter
     * can outlive its session or the other way round.
     */
    private void removeExpired(ResourceKey<Level> dimension, long now) {
        treeByBlock.entrySet().removeIf(entry -> entry.getKey().dimension().equals(dimension)
                && now - entry.getValue().lastTouchedGameTime > EXPIRE_AFTER_TICKS);
        Iterator<Map.Entry<CutKey, BlockProgress>> iterator = progressByBlock.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<CutKey, BlockProgress> entry = iterator.next();
            if (entry.getKey().dimension().equals(dimension)
                    && now - entry.getValue().lastTouchedGameTime() > EXPIRE_AFTER_TICKS) {
                iterator.remove();
            }
        }
    }

    /**
     * complete() compares only cuts with requiredCuts; blockCuts and the touch time are extra
     * information for callers.
     */
    public record CutProgress(int cuts, int requiredCuts, long lastTouchedGameTime, int blockCuts) {
        public boolean complete() {
            return cuts >= requiredCuts;
        }
    }

    private record CutKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record BlockProgress(int cuts, long lastTouchedGameTime) {
    }

    /**
     * Mutable session shared by all member keys; members holds every key that points at it in
     * treeByBlock.
     */
    private static final class TreeProgress {
        private final Set<CutKey> members = new HashSet<>();
        private int cuts;
        private int requiredCuts;
        private long lastTouchedGameTime;
    }
}
