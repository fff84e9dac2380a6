/*
 * J13: a tinted display piece keeps its tint and procedural box through a save and load, older
 * 6-bit boxes are converted, and the client's registered renderer draws the piece's block state.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.velverex.timbertales.client.TintedBlockDisplayRenderer;
import com.velverex.timbertales.visual.TintedBlockDisplayEntity;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test gets a fresh level. Pieces are made from the registered entity type, so the mod must
 * be loaded first.
 */
class ClientDisplayEntityTest {
    /**
     * The log is rotated onto the X axis, so a save and load has to keep the state's property as
     * well as its block.
     */
    private static final BlockState LOG = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
    private final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    private TintedBlockDisplayEntity piece() {
        return TimberTalesEntityTypes.TINTED_BLOCK_DISPLAY.get().m_20615_(level);
    }

    /**
     * Reads the given tag into a newly created piece, so the result shows only what the tag
     * carries.
     */
    private TintedBlockDisplayEntity loaded(CompoundTag tag) {
        TintedBlockDisplayEntity piece = piece();
        piece.m_20258_(tag);
        return piece;
    }

    /**
     * The order is min x, y, z, then max x, y, z, matching the expected lists below.
     */
    private static List<Float> box(TintedBlockDisplayEntity piece) {
        return List.of(piece.boxMinX(), piece.boxMinY(), piece.boxMinZ(), piece.boxMaxX(), piece.boxMaxY(), piece.boxMaxZ());
    }

    @Test
    void pieceKeepsItsDataThroughSaveAndLoad() {
        TintedBlockDisplayEntity piece = piece();
        piece.m_269329_(LOG);
        piece.setTintColor(0xFF336699);
        // The flags argument packs several fields. The assertions below check that the copy
        // reports the dynamic sleeve and NORTH direction these bits produce.
        piece.setProceduralBox(new double[] {-4, 0, 2.5, 8, 16, 20}, Direction.EAST, 63 | (1 << 6) | (3 << 7));
        piece.setDynamicRadius(9);

        TintedBlockDisplayEntity copy = loaded(piece.m_20240_(new CompoundTag()));
        assertEquals(LOG, copy.displayedBlockState());
        assertEquals(0xFF336699, copy.tintColor());
        // The box is given in pixels and read back in blocks, each value divided by 16: -4, 0,
        // 2.5, 8, 16, 20 become -0.25, 0, 0.15625, 0.5, 1, 1.25.
        assertEquals(List.of(-0.25F, 0.0F, 0.15625F, 0.5F, 1.0F, 1.25F), box(copy));
        assertEquals(Direction.EAST, copy.cutFace());
        assertTrue(copy.isDynamicSleeve());
        assertEquals(Direction.NORTH, copy.dynamicSleeveDirection());
        assertEquals(9, copy.dynamicRadius());

        // A piece without a box loads without one, in the default tint.
        TintedBlockDisplayEntity plain = loaded(piece().m_20240_(new CompoundTag()));
        assertFalse(plain.hasProceduralBox());
        assertEquals(0xFFFFFFFF, plain.tintColor());
    }

    @Test
    void olderSixBitBoxIsConverted() {
        // 6-bit half-pixel fields: minimum (0, 2, 8) pixels, maximum (16, 16, 12) pixels.
        CompoundTag tag = new CompoundTag();
        // Each coordinate takes six bits, counted in half pixels: x in bits 0 to 5, y in 6 to 11,
        // and z in 12 to 17.
        tag.m_128405_("timber_tales_box_min", 0 | (4 << 6) | (16 << 12));
        tag.m_128405_("timber_tales_box_max", 32 | (32 << 6) | (24 << 12));
        tag.m_128405_("timber_tales_cut_face", Direction.SOUTH.ordinal());
        tag.m_128405_("timber_tales_dynamic_radius", 40);

        TintedBlockDisplayEntity piece = loaded(tag);
        // Half pixels divided by 32 give blocks. The min values 0, 4, 16 become 0, 0.125, 0.5, and
        // the max values 32, 32, 24 become 1, 1, 0.75.
        assertEquals(List.of(0.0F, 0.125F, 0.5F, 1.0F, 1.0F, 0.75F), box(piece));
        assertEquals(Direction.SOUTH, piece.cutFace());
        // The older tag carries no face flags, and every face of the loaded piece is visible.
        for (Direction face : Direction.values()) assertTrue(piece.isFaceVisible(face));
        // The stored radius of 40 reads back as 24.
        assertEquals(24, piece.dynamicRadius());
    }

    @Test
    void registeredRendererDrawsTheBlockState() {
        // The provider comes from the renderer map recorded when the mod loaded, keyed by the
        // tinted display entity type. The cast narrows the map's value to this entity type.
        @SuppressWarnings("unchecked")
        EntityRendererProvider<TintedBlockDisplayEntity> provider = (EntityRendererProvider<TintedBlockDisplayEntity>)
                TestHost.load().renderers().renderers().get(TimberTalesEntityTypes.TINTED_BLOCK_DISPLAY.get());
        // This dispatcher records each draw in its drawn list, which the final assertion compares.
        BlockRenderDispatcher blocks = new BlockRenderDispatcher();
        EntityRenderer<TintedBlockDisplayEntity> renderer = provider.m_174009_(new EntityRendererProvider.Context(blocks));
        assertTrue(renderer instanceof TintedBlockDisplayRenderer);

        TintedBlockDisplayEntity piece = piece();
        piece.m_269329_(LOG);
        // The packed light 0xF000F0 passed to render must reach the block draw unchanged, along
        // with the overlay value f_118083_, in a single draw of the piece's state.
        renderer.m_7392_(piece, 0.0F, 0.5F, new PoseStack(), new MultiBufferSource() {
        }, 0xF000F0);
        assertEquals(List.of(new BlockRenderDispatcher.Drawn(LOG, 0xF000F0, OverlayTexture.f_118083_)), blocks.drawn);
    }
}
