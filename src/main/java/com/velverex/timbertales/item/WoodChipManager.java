/*
 * Spawns wood-chip item entities on the server for cuts and impacts, and later removes chips that
 * have outlived a configured lifetime. Every chip gets an entity tag that holds the game time at
 * which it spawned. tick scans all entities every 20 ticks, reads that time back through
 * birthTime, discards expired chips and calls m_32061_ again on the rest. missedRolls is instance
 * state, so the early-day guaranteed-drop streak carries across separate cuts handled by the same
 * manager.
 */
package com.velverex.timbertales.item;

import com.velverex.timbertales.TimberTalesConfig;
import com.velverex.timbertales.TimberTalesItems;
import com.velverex.timbertales.core.ChopRules;
import com.velverex.timbertales.platform.EntityTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class WoodChipManager {
    /**
     * Prefix of the marker tag. The spawn time follows it as a decimal long, so a chip spawned at
     * time 1200 carries the prefix followed by 1200.
     */
    private static final String BORN_TAG = "timber_tales.chip_born:";
    /**
     * Once m_46468_ reaches this value, every roll succeeds only with LATER_DAY_DROP_CHANCE, which
     * is 4 percent.
     */
    private static final long SECOND_DAY_START = 24000L;
    private static final double LATER_DAY_DROP_CHANCE = 0.04;

    /**
     * Counts consecutive failed early-day rolls. It is reset when an early roll drops a chip and
     * on every later-day roll.
     */
    private int missedRolls;

    public void maybeSpawnFromCut(ServerLevel level, BlockPos cutPos, Direction preferredHorizontal) {
        maybeSpawnFromCut(level, cutPos, preferredHorizontal, 1);
    }

    public void maybeSpawnFromCut(ServerLevel level, BlockPos cutPos, Direction preferredHorizontal, int attempts) {
        Direction horizontal = preferredHorizontal.m_122434_().m_122478_() ? Direction.NORTH : preferredHorizontal;
        // Attempts are clamped to 1..4, so 0 still rolls once and 10 rolls four times.
        int rolls = Math.max(1, Math.min(4, attempts));
        for (int roll = 0; roll < rolls; roll++) {
            boolean afterFirstDay = isAfterFirstDay(level);
            if (afterFirstDay) {
                // Clearing the streak here means that misses from the first day give no guaranteed
                // chip later.
                missedRolls = 0;
                if (level.m_213780_().m_188500_() >= LATER_DAY_DROP_CHANCE) {
                    continue;
                }
            } else {
                // Before the first day ends, four missed rolls in a row guarantee a chip on the next one.
                if (level.m_213780_().m_188500_() > 0.35 && ++missedRolls < 5) {
                    continue;
                }
                missedRolls = 0;
            }

            // The spawn point lies 0.58 blocks from the centre of cutPos along the direction and
            // 0.7 up. A direction with x step 1 at cutPos (10, 64, 5) gives (11.08, 64.7, 5.5).
            Vec3 spawn = new Vec3(
                    cutPos.m_123341_() + 0.5 + horizontal.m_122429_() * 0.58,
                    cutPos.m_123342_() + 0.7,
                    cutPos.m_123343_() + 0.5 + horizontal.m_122431_() * 0.58);
            // With the random draw in [0, 1), horizontal speed falls in [0.105, 0.22) and upward
            // speed in [0.155, 0.26).
            double speed = 0.105 + level.m_213780_().m_188500_() * 0.115;
            Vec3 velocity = new Vec3(
                    horizontal.m_122429_() * speed,
                    0.155 + level.m_213780_().m_188500_() * 0.105,
                    horizontal.m_122431_() * speed);
            spawn(level, spawn, velocity);
        }
    }

    public void spawnImpactChips(ServerLevel level, BlockPos origin, double dx, double dz, int count) {
        double length = Math.sqrt(dx * dx + dz * dz);
        // A near-zero (dx, dz) falls back to unit +z so that nothing divides by zero. Otherwise
        // the vector is normalized, so (3, 4) becomes (0.6, 0.8).
        double inX = length < 0.001 ? 0.0 : dx / length;
        double inZ = length < 0.001 ? 1.0 : dz / length;
        // Count is clamped to 0..8, so zero or a negative count spawns nothing.
        int safeCount = Math.max(0, Math.min(8, count));
        for (int index = 0; index < safeCount; index++) {
            // Impact chips skip the missedRolls streak, and before the threshold every chip
            // spawns.
            if (isAfterFirstDay(level) && level.m_213780_().m_188500_() >= LATER_DAY_DROP_CHANCE) {
                continue;
            }

            // Spreads the chips evenly across the inward line in steps of 0.34, centred on it.
            // Three chips get side values of -0.34, 0 and 0.34.
            double side = (index - (safeCount - 1) * 0.5) * 0.34;
            // The offset runs along (-inZ, inX), which is perpendicular to the inward direction.
            // The velocity adds a matching sideways push of side times 0.035, so the chips fan
            // outward.
            Vec3 spawn = new Vec3(
                    origin.m_123341_() + 0.5 - inZ * side,
                    origin.m_123342_() + 0.30,
                    origin.m_123343_() + 0.5 + inX * side);
            Vec3 velocity = new Vec3(
                    inX * 0.050 - inZ * side * 0.035,
                    0.105 + level.m_213780_().m_188500_() * 0.075,
                    inZ * 0.050 + inX * side * 0.035);
            spawn(level, spawn, velocity);
        }
    }

    private static boolean isAfterFirstDay(ServerLevel level) {
        return level.m_46468_() >= SECOND_DAY_START;
    }

    private static void spawn(ServerLevel level, Vec3 spawn, Vec3 velocity) {
        ItemEntity chip = new ItemEntity(level, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                new ItemStack(TimberTalesItems.WOOD_CHIP.value()));
        chip.m_20256_(velocity);
        chip.m_32061_();
        // Stamps the m_46467_ clock, the same clock that tick and birthTime compare against.
        chip.m_20049_(BORN_TAG + level.m_46467_());
        level.m_7967_(chip);
        level.m_5594_(null, BlockPos.m_274446_(spawn), SoundEvents.f_12638_,
                SoundSource.BLOCKS, 0.10F, 1.65F + level.m_213780_().m_188501_() * 0.25F);
    }

    public boolean pickupByEntity(ServerPlayer player, Entity target) {
        if (!isChip(target)) {
            return false;
        }
        // m_36054_ takes what fits out of the chip's own stack; the chip is discarded once that
        // stack is empty, so a full inventory leaves it on the ground.
        ItemStack stack = ((ItemEntity) target).m_32055_();
        player.m_150109_().m_36054_(stack);
        if (stack.m_41619_()) {
            target.m_146870_();
        }
        return true;
    }

    /**
     * The look line runs from the eye to where the 6-block m_19907_ trace stops, so a block in
     * front of a chip hides it. The nearest chip whose box, grown by 0.25, the line crosses is
     * picked up.
     */
    public boolean pickupLooking(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = player.m_19907_(6.0, 0.0F, false).m_82450_();
        return player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(6.0), WoodChipManager::isChip).stream()
                .filter(chip -> chip.m_20191_().m_82400_(0.25).m_82371_(eye, end).isPresent())
                .min(Comparator.comparingDouble(chip -> chip.m_20238_(eye)))
                .map(chip -> pickupByEntity(player, chip))
                .orElse(false);
    }

    private static boolean isChip(Entity entity) {
        return entity instanceof ItemEntity chip && !chip.m_213877_()
                && chip.m_32055_().m_41720_() == TimberTalesItems.WOOD_CHIP.value();
    }

    public void tick(ServerLevel level) {
        // Does work only when m_46467_ is a multiple of 20, and returns at once on all other
        // ticks.
        if (level.m_46467_() % 20L != 0L) {
            return;
        }
        // Expired chips are collected first and discarded after the loop, so the collection being
        // iterated is not changed mid-scan.
        List<ItemEntity> expired = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof ItemEntity chip) || chip.m_213877_()
                    || chip.m_32055_().m_41720_() != TimberTalesItems.WOOD_CHIP.value()) {
                continue;
            }
            // A chip without a readable marker is stamped with the current time, so its lifetime
            // starts from this scan.
            long born = birthTime(chip, level.m_46467_());
            if (ChopRules.debrisExpired(level.m_46467_(), born, TimberTalesConfig.WOOD_CHIP_LIFETIME_SECONDS.getAsInt())) {
                expired.add(chip);
            } else {
                chip.m_32061_();
            }
        }
        expired.forEach(Entity::m_146870_);
    }

    private static long birthTime(ItemEntity chip, long now) {
        for (String tag : EntityTags.get(chip)) {
            if (tag.startsWith(BORN_TAG)) {
                try {
                    return Long.parseLong(tag.substring(BORN_TAG.length()));
                } catch (NumberFormatException ignored) {
                    // A malformed marker should not crash debris cleanup. Replace it below.
                }
            }
        }
        // Iterates over a copy because the loop removes tags from the very set it reads.
        for (String tag : new ArrayList<>(EntityTags.get(chip))) {
            if (tag.startsWith(BORN_TAG)) {
                chip.m_20137_(tag);
            }
        }
        // After the stale markers are removed, exactly one marker remains, and it holds now.
        chip.m_20049_(BORN_TAG + now);
        return now;
    }
}
