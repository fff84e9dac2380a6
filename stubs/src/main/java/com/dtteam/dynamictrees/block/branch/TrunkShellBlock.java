/* Stand-in for Dynamic Trees' TrunkShellBlock: fills a block around a trunk wider than one block, pointing at the branch (its core). */
package com.dtteam.dynamictrees.block.branch;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Points a shell block at its core: each state's CORE_DIR holds a Surround offset, and corePos
 * adds its dx and dz, so a shell at (3, 64, 3) with NE gives (4, 64, 2). SHELL is registered as
 * dynamictrees:trunk_shell when the class loads.
 */
public class TrunkShellBlock extends Block {
    /** Where the core lies, seen from the shell. */
    public static final EnumProperty<Surround> CORE_DIR = EnumProperty.m_61587_("core_dir", Surround.class);

    public static final TrunkShellBlock SHELL = register();

    public TrunkShellBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private static TrunkShellBlock register() {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("dynamictrees", "trunk_shell"),
                new TrunkShellBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(CORE_DIR);
    }

    public static BlockPos corePos(BlockState shell, BlockPos pos) {
        Surround toCore = shell.m_61143_(CORE_DIR);
        return pos.m_7918_(toCore.dx, 0, toCore.dz);
    }

    public enum Surround implements StringRepresentable {
        N(0, -1), NE(1, -1), E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1);

        public final int dx;
        public final int dz;

        Surround(int dx, int dz) {
            this.dx = dx;
            this.dz = dz;
        }

        @Override
        public String m_7912_() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
