/*
 * Classifies block states as logs, leaves or the mod's cut visuals, groups them into wood
 * families, and maps them to stripped variants. Each check runs from the most certain signal
 * (tags, block identity, class) to name heuristics on the registry path, with DynamicTreesCompat
 * consulted for branches. Stripped lookups are cached per block in a concurrent map, so the
 * full-registry scan in findStrippedBlock runs once per source block.
 */
package com.velverex.timbertales.tree;

import com.velverex.timbertales.TimberTalesBlocks;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeCompatibility {
    /**
     * Holds misses too: a block with no stripped form maps to itself, so it is never scanned
     * again.
     */
    private static final Map<Block, Block> STRIPPED_VARIANTS = new ConcurrentHashMap<>();

    private TreeCompatibility() {
    }

    /**
     * A tag BlockTags.f_13106_ match or a cut visual counts straight away. Otherwise the registry
     * path decides, so mod:fir_roots matches through _roots, and Dynamic Trees branches count
     * whatever their name.
     */
    public static boolean isLog(BlockState state) {
        if (state.m_204336_(BlockTags.f_13106_) || isCutVisual(state)) {
            return true;
        }
        return hasWoodStemName(path(id(state)))
                || DynamicTreesCompat.isBranch(state);
    }

    /**
     * Matches by tag BlockTags.f_13035_, by being a LeavesBlock, by a path ending in _leaves or
     * _leaf, or as a Dynamic Trees leaves block.
     */
    public static boolean isLeaves(BlockState state) {
        if (state.m_204336_(BlockTags.f_13035_) || state.m_60734_() instanceof LeavesBlock) {
            return true;
        }
        String path = path(id(state));
        return path.endsWith("_leaves")
                || path.endsWith("_leaf")
                || DynamicTreesCompat.isLeaves(state);
    }

    /**
     * Two branches are judged only by their Dynamic Trees family. Any other pair compares names
     * after family reduces them: minecraft:stripped_oak_log and minecraft:oak_wood both become
     * minecraft:oak.
     */
    public static boolean sameWoodFamily(BlockState first, BlockState second) {
        if (first.m_60734_() == second.m_60734_()) {
            return true;
        }
        if (DynamicTreesCompat.isBranch(first) && DynamicTreesCompat.isBranch(second)) {
            return DynamicTreesCompat.sameFamily(first, second);
        }
        String firstFamily = family(id(first));
        String secondFamily = family(id(second));
        return firstFamily.equals(secondFamily);
    }

    public static boolean isCutVisual(BlockState state) {
        return state.m_60713_(TimberTalesBlocks.CUT_LOG_VISUAL.value())
                || state.m_60713_(TimberTalesBlocks.PROCEDURAL_CUT_LOG_VISUAL.value());
    }

    /**
     * Third-party means a log whose registry id lies outside the minecraft namespace, with the
     * mod's own cut visuals excluded.
     */
    public static boolean isThirdPartyLog(BlockState state) {
        return isLog(state) && !id(state).startsWith("minecraft:") && !isCutVisual(state);
    }

    /**
     * A branch is answered by DynamicTreesCompat. Its null for anything else hands over to the
     * cached registry lookup. The RotatedPillarBlock.f_55923_ value is copied over whenever both
     * states have that property.
     */
    public static BlockState strippedVariant(BlockState state) {
        BlockState dynamicVariant = DynamicTreesCompat.strippedVariant(state);
        if (dynamicVariant != null) {
            return dynamicVariant;
        }

        Block sourceBlock = state.m_60734_();
        Block resultBlock = STRIPPED_VARIANTS.computeIfAbsent(sourceBlock, TreeCompatibility::findStrippedBlock);
        BlockState result = resultBlock.m_49966_();
        if (state.m_61138_(RotatedPillarBlock.f_55923_) && result.m_61138_(RotatedPillarBlock.f_55923_)) {
            result = result.m_61124_(RotatedPillarBlock.f_55923_, state.m_61143_(RotatedPillarBlock.f_55923_));
        }
        return result;
    }

    /**
     * Builds namespace:stripped_path and scans the whole registry comparing lowercased ids, so
     * mod:birch_log looks for mod:stripped_birch_log. An id without a colon is treated as
     * minecraft, and an already stripped or unmatched block maps to itself.
     */
    private static Block findStrippedBlock(Block sourceBlock) {
        String sourceId = String.valueOf(BuiltInRegistries.f_256975_.m_7981_(sourceBlock)).toLowerCase(Locale.ROOT);
        int separator = sourceId.indexOf(':');
        String namespace = separator >= 0 ? sourceId.substring(0, separator) : "minecraft";
        String sourcePath = path(sourceId);
        if (sourcePath.startsWith("stripped_")) {
            return sourceBlock;
        }
        String strippedId = namespace + ":stripped_" + sourcePath;
        for (Block candidate : BuiltInRegistries.f_256975_) {
            if (strippedId.equals(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(candidate)).toLowerCase(Locale.ROOT))) {
                return candidate;
            }
        }
        return sourceBlock;
    }

    private static String id(BlockState state) {
        return String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())).toLowerCase(Locale.ROOT);
    }

    private static String path(String id) {
        int separator = id.indexOf(':');
        return separator >= 0 ? id.substring(separator + 1) : id;
    }

    /**
     * Keeps the namespace with its colon, drops a stripped_ prefix, then removes only the first
     * matching suffix in list order, so mod:stripped_fir_stem becomes mod:fir.
     */
    private static String family(String id) {
        String namespace = id.contains(":") ? id.substring(0, id.indexOf(':') + 1) : "";
        String path = path(id);
        if (path.startsWith("stripped_")) {
            path = path.substring("stripped_".length());
        }
        String[] suffixes = {"_log", "_wood", "_stem", "_hyphae", "_branch", "_branches"};
        for (String suffix : suffixes) {
            if (path.endsWith(suffix)) {
                path = path.substring(0, path.length() - suffix.length());
                break;
            }
        }
        return namespace + path;
    }

    /**
     * Suffix tests on the registry path, plus any path that contains rooted_log anywhere.
     */
    private static boolean hasWoodStemName(String path) {
        return path.endsWith("_log")
                || path.endsWith("_wood")
                || path.endsWith("_stem")
                || path.endsWith("_hyphae")
                || path.endsWith("_branch")
                || path.endsWith("_branches")
                || path.endsWith("_root")
                || path.endsWith("_roots")
                || path.contains("rooted_log");
    }
}
