/*
 * Talks to the Dynamic Trees mod only through reflection, so nothing here needs that mod at
 * compile time. isDynamicType classifies a block state by walking its class hierarchy for a
 * Dynamic Trees class with a given simple name. For a state that is not a branch, every public
 * method returns a neutral fallback. For a branch, methods are looked up by name and parameter
 * count with findMethod and then invoked. Helper classes are loaded from two package roots, trying
 * com.dtteam before com.ferreusveritas. Any reflective or runtime failure is caught, logged at
 * most once per process through reportFailure, and replaced by a default value, so callers always
 * get an answer and never an exception.
 */
package com.velverex.timbertales.tree;

import com.velverex.timbertales.TimberTales;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class DynamicTreesCompat {
    private static final String OLD_TREE_HELPER = "com.ferreusveritas.dynamictrees.api.TreeHelper";

    private static final String NEW_TREE_HELPER = "com.dtteam.dynamictrees.tree.TreeHelper";

    private static final String OLD_MAP_SIGNAL = "com.ferreusveritas.dynamictrees.api.network.MapSignal";

    private static final String NEW_MAP_SIGNAL = "com.dtteam.dynamictrees.systems.nodemapper.MapSignal";

    /**
     * Shared by every thread and every action: once it is set, no later failure of any kind is
     * logged, so only the first problem in the process reaches the log.
     */
    private static final AtomicBoolean FAILURE_REPORTED = new AtomicBoolean();

    private DynamicTreesCompat() {
    }

    /**
     * Null-safe. A subclass also matches, because isDynamicType walks superclasses, but only when
     * the matching ancestor lives under a Dynamic Trees package.
     */
    public static boolean isBranch(BlockState state) {
        return state != null && isDynamicType(state.m_60734_(), "BranchBlock");
    }

    public static boolean isLeaves(BlockState state) {
        return state != null && isDynamicType(state.m_60734_(), "DynamicLeavesBlock");
    }

    public static boolean isTrunkShell(BlockState state) {
        return state != null && isDynamicType(state.m_60734_(), "TrunkShellBlock");
    }

    /**
     * Returns the requested position unchanged for a branch or for anything that is not a trunk
     * shell. Only a trunk shell is redirected, through the static two-argument
     * dereferenceTrunkShell on the tree helper class.
     */
    public static BlockPos resolveBranchPosition(Level level, BlockPos requested) {
        BlockState state = level.m_8055_(requested);
        if (isBranch(state)) {
            return requested;
        }
        if (!isTrunkShell(state)) {
            return requested;
        }
        try {
            Method dereference = findMethod(treeHelperClass(), "dereferenceTrunkShell", 2, true);
            Object result = dereference.invoke(null, level, requested);
            // A result that is not a BlockPos, such as null, falls back to the request. A
            // reflective failure instead searches the 3x3x3 neighbourhood with findNearbyBranch.
            return result instanceof BlockPos pos ? pos.m_7949_() : requested;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("resolve a Dynamic Trees trunk shell", exception);
            return findNearbyBranch(level, requested);
        }
    }

    /**
     * Non-branches and failures both report 8. A successful read is clamped to at least 1, so a
     * reported 0 or -2 becomes 1. Because of the 8 fallback, callers' radius >= 8 checks pass
     * whenever the read fails.
     */
    public static int radius(BlockState state) {
        if (!isBranch(state)) {
            return 8;
        }
        try {
            Method radius = findMethod(state.m_60734_().getClass(), "getRadius", 1, false);
            Object result = radius.invoke(state.m_60734_(), state);
            return result instanceof Number number ? Math.max(1, number.intValue()) : 8;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("read a Dynamic Trees branch radius", exception);
            return 8;
        }
    }

    /**
     * Families are compared by identity, not equals, so two branches match only when getFamily
     * returns the very same object. The method is looked up on each block's own class because the
     * two blocks may have different classes. On failure, the blocks themselves are compared
     * instead.
     */
    public static boolean sameFamily(BlockState first, BlockState second) {
        if (!isBranch(first) || !isBranch(second)) {
            return false;
        }
        try {
            Method family = findMethod(first.m_60734_().getClass(), "getFamily", 0, false);
            Object firstFamily = family.invoke(first.m_60734_());
            Object secondFamily = findMethod(second.m_60734_().getClass(), "getFamily", 0, false).invoke(second.m_60734_());
            return firstFamily == secondFamily;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("compare Dynamic Trees families", exception);
            return first.m_60734_() == second.m_60734_();
        }
    }

    /**
     * Runs the branch's five-argument analyse with a fresh MapSignal and null in the fourth slot,
     * then reads the signal's public localRootDir and root fields back.
     */
    public static boolean isTrunk(Level level, BlockPos branchPos, BlockState state) {
        if (!isBranch(state)) {
            return false;
        }
        try {
            Class<?> mapSignalClass = mapSignalClass();
            Object signal = mapSignalClass.getDeclaredConstructor().newInstance();
            Method analyse = findMethod(state.m_60734_().getClass(), "analyse", 5, false);
            analyse.invoke(state.m_60734_(), state, level, branchPos, null, signal);
            Object localRoot = mapSignalClass.getField("localRootDir").get(signal);
            Object root = mapSignalClass.getField("root").get(signal);
            // A root other than BlockPos.f_121853_ whose m_123341_ and m_123343_ coordinates match
            // the branch's counts as a trunk. Any other branch counts only when its radius is at
            // least 8 and the local root direction is DOWN.
            if (root instanceof BlockPos pos && !pos.equals(BlockPos.f_121853_)) {
                if (pos.m_123341_() == branchPos.m_123341_()
                        && pos.m_123343_() == branchPos.m_123343_()) {
                    return true;
                }
                return radius(state) >= 8 && localRoot == Direction.DOWN;
            }
            // Without a usable root, a null or DOWN local root direction is enough.
            return localRoot == null || localRoot == Direction.DOWN;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            if (radius(state) >= 8) {
                return true;
            }
            BlockState below = level.m_8055_(branchPos.m_7495_());
            return isBranch(below) && sameFamily(state, below) && radius(below) >= radius(state);
        }
    }

    /**
     * The short-circuit order keeps the reflective analyse inside isTrunk from running unless the
     * block is a branch of radius 8 or more.
     */
    public static boolean usesCutProcess(Level level, BlockPos branchPos, BlockState state) {
        return isBranch(state)
                && radius(state) >= 8
                && isTrunk(level, branchPos, state);
    }

    /**
     * Returns null only for non-branches, which TreeCompatibility.strippedVariant takes as the
     * signal to use its registry lookup instead. For a branch, a state is always returned: the
     * input state when the family has no stripped branch, when the result is not a BlockState, or
     * when reflection fails.
     */
    public static BlockState strippedVariant(BlockState state) {
        if (!isBranch(state)) {
            return null;
        }
        try {
            Method family = findMethod(state.m_60734_().getClass(), "getFamily", 0, false);
            Object dynamicFamily = family.invoke(state.m_60734_());
            Method stripped = findMethod(dynamicFamily.getClass(), "getStrippedBranch", 0, false);
            Object optional = stripped.invoke(dynamicFamily);
            if (!(optional instanceof Optional<?> resolved) || resolved.isEmpty()) {
                return state;
            }
            Object strippedBranch = resolved.get();
            Method forRadius = findMethod(strippedBranch.getClass(), "getStateForRadius", 1, false);
            // The stripped state is requested at the source radius, so a radius-5 branch maps to
            // the stripped branch's radius-5 state.
            Object strippedState = forRadius.invoke(strippedBranch, radius(state));
            return strippedState instanceof BlockState blockState ? blockState : state;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("find a Dynamic Trees stripped branch", exception);
            return state;
        }
    }

    /**
     * Non-branches, an empty Optional, a non-Block value and failures all return the input state
     * unchanged.
     */
    public static BlockState primitiveLogState(BlockState state) {
        if (!isBranch(state)) {
            return state;
        }
        try {
            Method method = findMethod(state.m_60734_().getClass(), "getPrimitiveLog", 0, false);
            Object optional = method.invoke(state.m_60734_());
            if (!(optional instanceof Optional<?> result) || result.isEmpty() || !(result.get() instanceof Block block)) {
                return state;
            }
            return block.m_49966_();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("find a Dynamic Trees primitive log texture", exception);
            return state;
        }
    }

    /**
     * Scales the speed by dynamicHardness / primitiveHardness. For example, speed 2.0 with
     * hardness 3.0 against 2.0 gives 3.0. When primitiveLogState falls back to the branch itself,
     * the ratio is 1.
     */
    public static float normalizedBreakSpeed(Level level, BlockPos requested, BlockState immediateTarget, float dynamicSpeed) {
        BlockPos branchPos = resolveBranchPosition(level, requested);
        BlockState branchState = level.m_8055_(branchPos);
        // The resolved position is tried first, and the immediate target is used only when that
        // position does not hold a branch.
        if (!isBranch(branchState)) {
            branchState = immediateTarget;
        }
        if (!isBranch(branchState)) {
            return dynamicSpeed;
        }

        BlockState primitiveLog = primitiveLogState(branchState);
        float dynamicHardness = branchState.m_60800_(level, branchPos);
        float primitiveHardness = primitiveLog.m_60800_(level, branchPos);
        // A zero, negative, infinite or NaN hardness on either side leaves the speed as given,
        // which also rules out dividing by zero.
        if (dynamicHardness <= 0.0F || primitiveHardness <= 0.0F
                || !Float.isFinite(dynamicHardness) || !Float.isFinite(primitiveHardness)) {
            return dynamicSpeed;
        }
        return dynamicSpeed * dynamicHardness / primitiveHardness;
    }

    /**
     * Picks one of four texture keys from whether the block reports itself stripped and whether
     * only the top is wanted, then asks the family's getTexturePath. Null covers non-branches, an
     * absent path and failures.
     */
    public static String textureOverride(BlockState state, boolean topOnly) {
        if (!isBranch(state)) {
            return null;
        }
        try {
            Object block = state.m_60734_();
            Object family = findMethod(block.getClass(), "getFamily", 0, false).invoke(block);
            Object stripped = findMethod(block.getClass(), "isStrippedBranch", 0, false).invoke(block);
            String key;
            if (Boolean.TRUE.equals(stripped)) {
                key = topOnly ? "stripped_branch_top" : "stripped_branch";
            } else {
                key = topOnly ? "branch_top" : "branch";
            }
            Object path = findMethod(family.getClass(), "getTexturePath", 1, false).invoke(family, key);
            if (path instanceof Optional<?> optional && optional.isPresent()) {
                return String.valueOf(optional.get());
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("find a Dynamic Trees texture override", exception);
        }
        return null;
    }

    /**
     * Writes cutState through the branch's own setBlockStateIgnored with flag 2. The boolean
     * result only tells whether the original state was a branch.
     */
    public static boolean setCutVisualWithoutBreakingTree(ServerLevel level, BlockPos pos, BlockState original, BlockState cutState) {
        if (!isBranch(original)) {
            return false;
        }
        try {
            Method method = findMethod(original.m_60734_().getClass(), "setBlockStateIgnored", 4, false);
            method.invoke(original.m_60734_(), level, pos, cutState, 2);
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("show a cut on a Dynamic Trees branch", exception);
            return true;
        }
    }

    /**
     * Writes the default state of Blocks.f_50016_ through setBlockStateIgnored with flag 3.
     * Success is then judged by m_60795_ on the state now stored at pos, not by the call
     * returning.
     */
    public static boolean removeWithoutBreakingTree(ServerLevel level, BlockPos pos, BlockState original) {
        if (!isBranch(original)) {
            return false;
        }
        try {
            Method method = findMethod(original.m_60734_().getClass(), "setBlockStateIgnored", 4, false);
            method.invoke(original.m_60734_(), level, pos, Blocks.f_50016_.m_49966_(), 3);
            return level.m_8055_(pos).m_60795_();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("remove a Dynamic Trees branch for a Timber Tales fall", exception);
            return false;
        }
    }

    /**
     * Turns the felled branches into a Dynamic Trees volume and asks the tree's species for its
     * branch drops. An empty list stands for no branches, no usable result or any failure.
     */
    public static List<ItemStack> treeDrops(
            ServerLevel level,
            BlockPos rootPos,
            Iterable<BlockPos> branchPositions,
            Map<BlockPos, BlockState> originalStates,
            ItemStack tool
    ) {
        try {
            // The species is read at the first listed position still holding a branch in the
            // world, and at rootPos when none does.
            BlockPos speciesPos = rootPos;
            for (BlockPos pos : branchPositions) {
                if (isBranch(level.m_8055_(pos))) {
                    speciesPos = pos;
                    break;
                }
            }
            Object species = findMethod(treeHelperClass(), "getExactSpecies", 2, true).invoke(null, level, speciesPos);

            Class<?> volumeClass = volumeClass();
            Object volume = volumeClass.getDeclaredConstructor().newInstance();
            Method addVolume = findMethod(volumeClass, "addVolume", 2, false);
            int branchCount = 0;
            for (BlockPos pos : branchPositions) {
                // Prefers the recorded original state, since the live block may already be cut or
                // removed. The live state is used when no original was recorded or the original
                // was not a branch.
                BlockState state = originalStates.get(pos);
                if (state == null || !isBranch(state)) {
                    state = level.m_8055_(pos);
                }
                if (!isBranch(state)) {
                    continue;
                }
                Object block = state.m_60734_();
                Object family = findMethod(block.getClass(), "getFamily", 0, false).invoke(block);
                Object index = findMethod(family.getClass(), "getBranchBlockIndex", 1, false).invoke(family, block);
                // A missing or non-numeric index falls into cell 0.
                int cellIndex = index instanceof Number number ? number.intValue() : 0;
                int blockRadius = radius(state);
                // Volume of one branch block: cross-section times 64 voxels of height.
                addVolume.invoke(volume, blockRadius * blockRadius * 64, cellIndex);
                branchCount++;
            }
            // With no branches counted, the species is never asked for drops.
            if (branchCount == 0) {
                return Collections.emptyList();
            }

            // Each Fortune level adds a quarter, so level 3 multiplies the volume by 1.75. Level
            // 0, or a null or m_41619_ tool, leaves it untouched.
            int fortune = fortuneLevel(tool);
            if (fortune > 0) {
                findMethod(volumeClass, "multiplyVolume", 1, false).invoke(volume, 1.0 + 0.25 * fortune);
            }

            Object result = findMethod(species.getClass(), "getBranchesDrops", 3, false)
                    .invoke(species, level, volume, tool);
            if (!(result instanceof List<?> rawList)) {
                return Collections.emptyList();
            }
            List<ItemStack> stacks = new ArrayList<>();
            // Only ItemStack entries for which m_41619_ is false are kept, each passed through
            // m_41777_ before being added.
            for (Object value : rawList) {
                if (value instanceof ItemStack stack && !stack.m_41619_()) {
                    stacks.add(stack.m_41777_());
                }
            }
            return stacks;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("calculate Dynamic Trees drops for a Timber Tales fall", exception);
            return Collections.emptyList();
        }
    }

    /**
     * Hands the whole felling to the root block's four-argument futureBreak with the player.
     */
    public static boolean fell(ServerLevel level, BlockPos rootPos, BlockState rootState, ServerPlayer player) {
        if (!isBranch(rootState)) {
            return false;
        }
        try {
            Method futureBreak = findMethod(rootState.m_60734_().getClass(), "futureBreak", 4, false);
            futureBreak.invoke(rootState.m_60734_(), rootState, level, rootPos, player);
            return true;
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause() == null ? exception : exception.getCause();
            reportFailure("fell a Dynamic Trees tree", cause);
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            reportFailure("fell a Dynamic Trees tree", exception);
            return false;
        }
    }

    /**
     * Walks from the block's class up to the top of the hierarchy. A subclass from another mod
     * therefore matches when any ancestor is a Dynamic Trees class with that simple name, while a
     * same-named class outside both package roots never does.
     */
    private static boolean isDynamicType(Block block, String simpleName) {
        Class<?> current = block.getClass();
        while (current != null) {
            String name = current.getName();
            boolean dynamic = name.startsWith("com.ferreusveritas.dynamictrees.")
                    || name.startsWith("com.dtteam.dynamictrees.");
            if (dynamic && current.getSimpleName().equals(simpleName)) {
                return true;
            }
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * Checks the 27 positions around and including the request, y outermost, then x, then z.
     * Returns the first branch found, or the request itself when none is.
     */
    private static BlockPos findNearbyBranch(Level level, BlockPos requested) {
        for (int y = -1; y <= 1; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos candidate = requested.m_7918_(x, y, z);
                    if (isBranch(level.m_8055_(candidate))) {
                        return candidate.m_7949_();
                    }
                }
            }
        }
        return requested;
    }

    /**
     * Loads without initializing, through this class's loader. If neither name exists, the second
     * ClassNotFoundException reaches the caller's catch.
     */
    private static Class<?> treeHelperClass() throws ClassNotFoundException {
        try {
            return Class.forName(NEW_TREE_HELPER, false, DynamicTreesCompat.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            return Class.forName(OLD_TREE_HELPER, false, DynamicTreesCompat.class.getClassLoader());
        }
    }

    /**
     * Same two-step lookup as treeHelperClass, for the signal object that isTrunk fills.
     */
    private static Class<?> mapSignalClass() throws ClassNotFoundException {
        try {
            return Class.forName(NEW_MAP_SIGNAL, false, DynamicTreesCompat.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            return Class.forName(OLD_MAP_SIGNAL, false, DynamicTreesCompat.class.getClassLoader());
        }
    }

    /**
     * Same two-step lookup, for the nested volume class that treeDrops fills.
     */
    private static Class<?> volumeClass() throws ClassNotFoundException {
        try {
            return Class.forName("com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode$Volume", false, DynamicTreesCompat.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            return Class.forName("com.ferreusveritas.dynamictrees.systems.nodemapper.NetVolumeNode$Volume", false, DynamicTreesCompat.class.getClassLoader());
        }
    }

    /**
     * Tries the two static two-argument helper names in order. Only NoSuchMethodException moves on
     * to the next name. Any other failure, or a missing class, returns 0, and negative levels are
     * clamped to 0. The enchantment is Fortune, f_44987_.
     */
    private static int fortuneLevel(ItemStack tool) {
        if (tool == null || tool.m_41619_()) {
            return 0;
        }
        try {
            Class<?> helperClass = Class.forName("net.minecraft.world.item.enchantment.EnchantmentHelper");
            Object fortune = Enchantments.f_44987_;
            for (String methodName : new String[] {"getTagEnchantmentLevel", "getItemEnchantmentLevel"}) {
                try {
                    Method method = findMethod(helperClass, methodName, 2, true);
                    Object result = method.invoke(null, fortune, tool);
                    return result instanceof Number number ? Math.max(0, number.intValue()) : 0;
                } catch (NoSuchMethodException ignored) {
                    // Try the next known method name.
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return 0;
        }
        return 0;
    }

    /**
     * Searches public methods, inherited ones included, and returns the first whose name and
     * parameter count match. Parameter types are not compared.
     */
    private static Method findMethod(Class<?> owner, String name, int parameterCount, boolean requireStatic)
            throws NoSuchMethodException {
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != parameterCount) {
                continue;
            }
            if (requireStatic && !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            return method;
        }
        throw new NoSuchMethodException(owner.getName() + "#" + name + "/" + parameterCount);
    }

    /**
     * compareAndSet makes sure that even concurrent first failures produce a single log entry.
     */
    private static void reportFailure(String action, Throwable throwable) {
        if (FAILURE_REPORTED.compareAndSet(false, true)) {
            TimberTales.LOGGER.error("Dynamic Trees compatibility could not {}. The tree was left intact.", action, throwable);
        }
    }
}
