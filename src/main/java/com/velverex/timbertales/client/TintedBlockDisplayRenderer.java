/*
 * Renders a TintedBlockDisplayEntity through DisplayRenderer's overridable hooks: m_269580_ takes
 * the render state from the entity, and m_276924_ passes that state's f_276526_ value to the block
 * renderer obtained from the context.
 */
package com.velverex.timbertales.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velverex.timbertales.visual.TintedBlockDisplayEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Display;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the entity's stored block state through the block renderer, always with the fixed overlay
 * value OverlayTexture.f_118083_.
 */
public final class TintedBlockDisplayRenderer
	extends DisplayRenderer<TintedBlockDisplayEntity, Display.BlockDisplay.BlockRenderState> {
	/**
	 * Fetched once in the constructor and reused for every draw.
	 */
	private final BlockRenderDispatcher blockRenderer;

	public TintedBlockDisplayRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.blockRenderer = context.m_234597_();
	}

	@Override
	@Nullable
	protected Display.BlockDisplay.BlockRenderState m_269580_(TintedBlockDisplayEntity entity) {
		return entity.m_276881_();
	}

	@Override
	protected void m_276924_(
		TintedBlockDisplayEntity entity,
		Display.BlockDisplay.BlockRenderState blockRenderState,
		PoseStack poseStack,
		MultiBufferSource multiBufferSource,
		int packedLight,
		float partialTick
	) {
		// Only f_276526_ of the render state is drawn; the pose, buffers and packed light come
		// straight from the caller.
		this.blockRenderer.m_110912_(blockRenderState.f_276526_(), poseStack, multiBufferSource, packedLight, OverlayTexture.f_118083_);
	}
}
