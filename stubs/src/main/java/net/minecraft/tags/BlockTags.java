/* Stand-in for Minecraft 1.20.1's BlockTags: the logs and leaves tags (members added by Blocks). */
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** LOGS */
    public static final TagKey<Block> f_13106_ = new TagKey<>(new ResourceLocation("minecraft", "logs"));
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = new TagKey<>(new ResourceLocation("minecraft", "leaves"));

    private BlockTags() {
    }
}
