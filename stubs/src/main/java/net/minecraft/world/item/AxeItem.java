/* Stand-in for Minecraft 1.20.1's AxeItem: mines logs faster. */
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Any axe gives 6.0; Minecraft's tier sets speed.
        return state.m_204336_(BlockTags.f_13106_) ? 6.0F : 1.0F;
    }
}
