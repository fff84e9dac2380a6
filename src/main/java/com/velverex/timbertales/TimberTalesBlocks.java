/*
 * Registers the mod's blocks through one deferred register: two cut-log visual blocks with
 * identical properties, and one hollow pillar log per TimberWood value built from that wood's log.
 * Hollow logs are kept in an insertion-ordered map, so lookups and iteration follow enum order.
 * cutLogVisualState assembles the procedural visual's state from a source log, a shape, a stage
 * and a facing, and takes the style from the current config.
 */
package com.velverex.timbertales;

import com.velverex.timbertales.block.CutLogVisualBlock;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.TimberWood;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class TimberTalesBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, TimberTales.MOD_ID);

    /**
     * Filled only by the static block below during class initialization, in TimberWood enum order.
     */
    private static final Map<TimberWood, Registered<RotatedPillarBlock>> HOLLOW_LOGS = new LinkedHashMap<>();

    public static final Registered<CutLogVisualBlock> CUT_LOG_VISUAL =
            register("cut_log_visual", () -> new CutLogVisualBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60955_()
                    .m_60918_(SoundType.f_56736_)
                    .m_60978_(2.0F)
                    .m_222994_()));

    public static final Registered<CutLogVisualBlock> PROCEDURAL_CUT_LOG_VISUAL =
        register("procedural_cut_log_visual", () -> new CutLogVisualBlock(BlockBehaviour.Properties.m_284310_()
                .m_60955_()
                .m_60918_(SoundType.f_56736_)
                .m_60978_(2.0F)
                .m_222994_()));

    static {
        // Runs after both visual fields are initialized, so the two visual blocks are registered
        // first and the hollow logs follow.
        for (TimberWood wood : TimberWood.values()) {
            registerHollowLog(wood);
        }
    }

    private TimberTalesBlocks() {
    }

    /**
     * Has no body. Calling it forces this class to initialize, which runs every registration
     * above.
     */
    public static void bootstrap() {
    }

    public static String hollowLogName(TimberWood wood) {
        return "hollow_" + wood.m_7912_() + "_log";
    }

    public static Block hollowLog(TimberWood wood) {
        Registered<RotatedPillarBlock> block = HOLLOW_LOGS.get(wood);
        // An unknown or null wood falls back to the oak hollow log. OAK is always present because
        // the static loop registers every TimberWood value.
        return block == null ? HOLLOW_LOGS.get(TimberWood.OAK).value() : block.value();
    }

    public static Collection<Registered<RotatedPillarBlock>> hollowLogs() {
        // A read-only view in enum order; callers can iterate it but cannot add or remove entries.
        return Collections.unmodifiableCollection(HOLLOW_LOGS.values());
    }

    private static void registerHollowLog(TimberWood wood) {
        String name = hollowLogName(wood);
        // The supplier reads wood.logBlock() only when the registry runs it, not when this class
        // loads.
        Registered<RotatedPillarBlock> block = register(name, () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(wood.logBlock()).m_60955_()));
        HOLLOW_LOGS.put(wood, block);
    }

    private static <T extends Block> Registered<T> register(String name, Supplier<T> factory) {
        return new Registered<>(BLOCKS.register(name, factory));
    }

    public static BlockState cutLogVisualState(BlockState originalLog, CutShape shape, int stage, Direction facing) {
        // Vertical facings fall back to north; the visual only uses horizontal facings.
        Direction horizontalFacing = facing.m_122434_().m_122478_() ? Direction.NORTH : facing;
        // Starts from the procedural block's default state and overrides every property. Stage is
        // clamped to 1..7, so 0 becomes 1 and 9 becomes 7. The style is read from the config at
        // call time, so changing it affects only states built afterward.
        return PROCEDURAL_CUT_LOG_VISUAL.value().m_49966_()
        .m_61124_(CutLogVisualBlock.WOOD, TimberWood.fromLog(originalLog))
                .m_61124_(CutLogVisualBlock.SHAPE, shape)
                .m_61124_(CutLogVisualBlock.STYLE, TimberTalesConfig.cutStyle())
                .m_61124_(CutLogVisualBlock.STAGE, Math.max(1, Math.min(7, stage)))
        .m_61124_(CutLogVisualBlock.FACING, horizontalFacing);
    }

    public static boolean isProceduralCutState(BlockState state) {
        // Only the procedural block matches; a CUT_LOG_VISUAL state returns false even though both
        // are CutLogVisualBlock instances.
        return state.m_60713_(PROCEDURAL_CUT_LOG_VISUAL.value());
    }
}
