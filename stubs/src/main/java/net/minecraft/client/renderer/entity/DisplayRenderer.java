/* Stand-in for Minecraft 1.20.1's DisplayRenderer: renders a display through its sub-state, skipping it when there is none. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Display;

public abstract class DisplayRenderer<T extends Display, S> extends EntityRenderer<T> {
    protected DisplayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** getSubState */
    protected abstract S m_269580_(T entity);

    /** renderInner */
    protected abstract void m_276924_(T entity, S subState, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float partialTick);

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        S subState = m_269580_(entity);
        if (subState == null) {
            return;
        }
        poseStack.m_85836_();
        // Applies the fixed transformation directly, without Minecraft's billboard rotation or
        // interpolation between ticks.
        poseStack.pose().mul(entity.transformation().m_252783_());
        m_276924_(entity, subState, poseStack, buffers, packedLight, partialTick);
        poseStack.m_85849_();
    }
}
