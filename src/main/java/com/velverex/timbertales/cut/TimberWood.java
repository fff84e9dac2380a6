/*
 * Maps each supported wood to a serialized name and two vanilla blocks, so that a block state can
 * be traced back to its wood. fromLog and isKnownLog run the same scan over values() in
 * declaration order, testing the state against each entry's log block and wood block. fromLog
 * falls back to OAK, so a caller that must tell an unmatched state apart from oak has to call
 * isKnownLog first.
 */
package com.velverex.timbertales.cut;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public enum TimberWood implements StringRepresentable {
    OAK("oak", Blocks.f_49999_, Blocks.f_50011_),
    SPRUCE("spruce", Blocks.f_50000_, Blocks.f_50012_),
    BIRCH("birch", Blocks.f_50001_, Blocks.f_50013_),
    JUNGLE("jungle", Blocks.f_50002_, Blocks.f_50014_),
    ACACIA("acacia", Blocks.f_50003_, Blocks.f_50015_),
    CHERRY("cherry", Blocks.f_271170_, Blocks.f_271348_),
    DARK_OAK("dark_oak", Blocks.f_50004_, Blocks.f_50043_),
    MANGROVE("mangrove", Blocks.f_220832_, Blocks.f_220836_);

    private final String serializedName;
    private final Block logBlock;
    private final Block woodBlock;

    TimberWood(String serializedName, Block logBlock, Block woodBlock) {
        this.serializedName = serializedName;
        this.logBlock = logBlock;
        this.woodBlock = woodBlock;
    }

    /**
     * Hands the constructor's name to StringRepresentable, so each entry serializes under its
     * lowercase name.
     */
    @Override
    public String m_7912_() {
        return serializedName;
    }

    public static TimberWood fromLog(BlockState state) {
        for (TimberWood wood : values()) {
            // The first entry whose log or wood block matches wins, and no two entries share a
            // block.
            if (state.m_60713_(wood.logBlock) || state.m_60713_(wood.woodBlock)) {
                return wood;
            }
        }
        // Any unmatched state, including one that isn't wood at all, resolves to OAK and never to
        // null.
        return OAK;
    }

    public static boolean isKnownLog(BlockState state) {
        for (TimberWood wood : values()) {
            if (state.m_60713_(wood.logBlock) || state.m_60713_(wood.woodBlock)) {
                return true;
            }
        }
        return false;
    }

    public Block logBlock() {
        return logBlock;
    }
}
