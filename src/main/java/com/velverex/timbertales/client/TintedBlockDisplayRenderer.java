package com.velverex.timbertales.client;

import com.velverex.timbertales.visual.TintedBlockDisplayEntity;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_776;
import net.minecraft.class_8113;
import net.minecraft.class_8138;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the entity's stored block state through the block renderer, always with the fixed overlay
 * value class_4608.field_21444.
 */
public final class TintedBlockDisplayRenderer
	extends class_8138<TintedBlockDisplayEntity, class_8113.class_8115.class_8225> {
	private final class_776 blockRenderer;

	public TintedBlockDisplayRenderer(class_5617.class_5618 context) {
		super(context);
		this.blockRenderer = context.method_43337();
	}

	@Override
	@Nullable
	protected class_8113.class_8115.class_8225 method_49921(TintedBlockDisplayEntity entity) {
		// Marked nullable. What happens on null is left to the superclass.
		return entity.method_49778();
	}

	@Override
	protected void method_49052(
		TintedBlockDisplayEntity entity,
		class_8113.class_8115.class_8225 blockRenderState,
		class_4587 poseStack,
		class_4597 multiBufferSource,
		int packedLight,
		float partialTick
	) {
		// Only the block state, pose stack, buffers and light are used here. The entity and
		// partialTick play no part.
		this.blockRenderer.method_3353(blockRenderState.comp_1319(), poseStack, multiBufferSource, packedLight, class_4608.field_21444);
	}
}
