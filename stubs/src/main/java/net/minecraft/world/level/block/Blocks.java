/* Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the mod names, plus oak leaves and stone for the host's worlds; registers them and fills the logs and leaves tags. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_280627_()));
    /**
     * The game's stone also has a blast resistance of 6.0 and the stone sound; here it keeps only
     * its destroy time and falls back to the wood sound.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /** GRASS_BLOCK */
    public static final Block f_50440_ = register("grass_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F).m_60918_(SoundType.GRASS)));
    /** DIRT */
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.GRASS)));
    public static final Block f_49999_ = log("oak_log");
    public static final Block f_50000_ = log("spruce_log");
    public static final Block f_50001_ = log("birch_log");
    public static final Block f_50002_ = log("jungle_log");
    public static final Block f_50003_ = log("acacia_log");
    public static final Block f_271170_ = log("cherry_log");
    public static final Block f_50004_ = log("dark_oak_log");
    public static final Block f_220832_ = log("mangrove_log");
    public static final Block f_50011_ = log("oak_wood");
    public static final Block f_50012_ = log("spruce_wood");
    public static final Block f_50013_ = log("birch_wood");
    public static final Block f_50014_ = log("jungle_wood");
    public static final Block f_50015_ = log("acacia_wood");
    public static final Block f_271348_ = log("cherry_wood");
    public static final Block f_50043_ = log("dark_oak_wood");
    public static final Block f_220836_ = log("mangrove_wood");
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    /** SPRUCE_LEAVES */
    public static final Block f_50051_ = leaves("spruce_leaves");
    /** BIRCH_LEAVES */
    public static final Block f_50052_ = leaves("birch_leaves");
    /** MANGROVE_LEAVES */
    public static final Block f_220838_ = leaves("mangrove_leaves");
    /** VINE */
    public static final Block f_50191_ = register("vine", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60910_().m_280170_().m_60918_(SoundType.GRASS)));

    private Blocks() {
    }

    /** Touching this class registers every block above. */
    public static void bootstrap() {
    }

    private static Block log(String name) {
        Block block = register(name, new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
        // The game fills block tags from data pack tag files; here log and leaves add each block
        // to its tag as it registers.
        BlockTags.f_13106_.add(block);
        return block;
    }

    private static Block leaves(String name) {
        Block block = register(name, new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60918_(SoundType.GRASS)));
        BlockTags.f_13035_.add(block);
        return block;
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
    }
}
