/*
 * Keeps, per server level, the set of positions marked as player-placed logs, each stored as the
 * long that m_121878_ gives. get loads or creates the one instance under DATA_NAME. mark and
 * unmark call m_77762_ only when the set actually changed. m_7176_ writes the set back as a long
 * array under "positions", which the CompoundTag constructor reads on load.
 */
package com.velverex.timbertales.tree;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerPlacedLogStore extends SavedData {
    private static final String DATA_NAME = "timber_tales_player_placed_logs";

    private final Set<Long> positions = new HashSet<>();

    public PlayerPlacedLogStore() {
    }

    /**
     * Duplicate longs in the saved array collapse into one entry in the set.
     */
    public PlayerPlacedLogStore(CompoundTag tag) {
        long[] saved = tag.m_128467_("positions");
        for (long position : saved) {
            this.positions.add(position);
        }
    }

    public static PlayerPlacedLogStore get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                PlayerPlacedLogStore::new,
                PlayerPlacedLogStore::new,
                DATA_NAME
        );
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("positions", this.positions.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public boolean contains(BlockPos pos) {
        return this.positions.contains(pos.m_121878_());
    }

    public void mark(BlockPos pos) {
        if (this.positions.add(pos.m_121878_())) {
            this.m_77762_();
        }
    }

    public void unmark(BlockPos pos) {
        if (this.positions.remove(pos.m_121878_())) {
            this.m_77762_();
        }
    }
}
