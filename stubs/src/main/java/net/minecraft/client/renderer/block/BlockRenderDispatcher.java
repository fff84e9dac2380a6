/* Stand-in for Minecraft 1.20.1's BlockRenderDispatcher: records each block it is asked to draw. */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public final List<Drawn> drawn = new ArrayList<>();

    /** renderSingleBlock */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        drawn.add(new Drawn(state, packedLight, packedOverlay));
    }

    public record Drawn(BlockState state, int packedLight, int packedOverlay) {
    }
}
