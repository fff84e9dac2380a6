/*
 * Defines a block whose state holds a wood type, a cut shape, a cut style, a stage from 1 to 7 and
 * a horizontal facing. Every selection query returns a full cube. The other shape query looks up a
 * VoxelShape built ahead of time for that exact combination of style, shape, stage and facing. All
 * of these shapes are built once, at class initialisation, from boxes supplied by CutGeometry, so
 * looking one up costs a few array reads. The public boxesFor overloads expose the same raw boxes
 * in pixel units from 0 to 16. The private partition helpers split any union of boxes into
 * non-overlapping grid cells.
 */
package com.velverex.timbertales.block;

import com.velverex.timbertales.cut.CutGeometry;
import com.velverex.timbertales.cut.CutShape;
import com.velverex.timbertales.cut.CutStyle;
import com.velverex.timbertales.cut.TimberWood;

import java.util.ArrayList;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CutLogVisualBlock extends Block {
    public static final EnumProperty<TimberWood> WOOD = EnumProperty.m_61587_("wood", TimberWood.class);
    public static final EnumProperty<CutShape> SHAPE = EnumProperty.m_61587_("shape", CutShape.class);
    public static final EnumProperty<CutStyle> STYLE = EnumProperty.m_61587_("style", CutStyle.class);
    /**
     * The range 1–7 matches the seven stage slots in SHAPES.
     */
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 1, 7);
    /**
     * This reuses the shared horizontal facing property, so only the four horizontal directions
     * can appear.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * These are the two indexes of the second dimension of SHAPES. Every non-corner shape is
     * stored under SHAPE_CARDINAL.
     */
    private static final int SHAPE_CARDINAL = 0;
    private static final int SHAPE_CORNER = 1;
    private static final VoxelShape SELECTION_SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    /**
     * Each stage is a list of {x1, y1, z1, x2, y2, z2} boxes in pixels. In stage 1, the slabs
     * cover y 0–5 and y 11–16, and the middle layers begin at z 2, 4 and 2. Later stages deepen
     * the notch, and the seventh entry is a stepped profile.
     */
    private static final double[][][] CARDINAL_BOXES = new double[][][] {
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 5.0D, 16.0D},
            {0.0D, 11.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {0.0D, 5.0D, 2.0D, 16.0D, 7.0D, 16.0D},
            {0.0D, 7.0D, 4.0D, 16.0D, 9.0D, 16.0D},
            {0.0D, 9.0D, 2.0D, 16.0D, 11.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D},
            {0.0D, 12.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {0.0D, 4.0D, 4.0D, 16.0D, 7.0D, 16.0D},
            {0.0D, 7.0D, 8.0D, 16.0D, 9.0D, 16.0D},
            {0.0D, 9.0D, 4.0D, 16.0D, 12.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 3.0D, 16.0D},
            {0.0D, 13.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {0.0D, 3.0D, 8.0D, 16.0D, 7.0D, 16.0D},
            {0.0D, 7.0D, 13.0D, 16.0D, 9.0D, 16.0D},
            {0.0D, 9.0D, 8.0D, 16.0D, 13.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 2.5D, 16.0D},
            {0.0D, 13.5D, 0.0D, 16.0D, 16.0D, 16.0D},
            {0.0D, 2.5D, 10.0D, 16.0D, 7.0D, 16.0D},
            {0.0D, 7.0D, 14.0D, 16.0D, 9.0D, 16.0D},
            {0.0D, 9.0D, 10.0D, 16.0D, 13.5D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D},
            {0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {0.0D, 2.0D, 12.0D, 16.0D, 7.0D, 16.0D},
            {0.0D, 7.0D, 15.0D, 16.0D, 9.0D, 16.0D},
            {0.0D, 9.0D, 12.0D, 16.0D, 14.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 1.5D, 16.0D},
            {0.0D, 14.5D, 0.0D, 16.0D, 16.0D, 16.0D},
            {0.0D, 1.5D, 14.0D, 16.0D, 7.0D, 16.0D},
            {0.0D, 7.0D, 15.5D, 16.0D, 9.0D, 16.0D},
            {0.0D, 9.0D, 14.0D, 16.0D, 14.5D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 4.0D},
            {0.0D, 0.0D, 4.0D, 16.0D, 6.0D, 8.0D},
            {0.0D, 0.0D, 8.0D, 16.0D, 8.0D, 12.0D},
            {0.0D, 0.0D, 12.0D, 16.0D, 10.0D, 16.0D}
        }
    };

    /**
     * This has the same layout as the cardinal table. In stage 1, the middle band y 5–11 is filled
     * by x 4–16 over the full z range and by x 0–4 over z 4–16, which leaves the column with x
     * below 4 and z below 4 empty.
     */
    private static final double[][][] CORNER_BOXES = new double[][][] {
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 5.0D, 16.0D},
            {0.0D, 11.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {4.0D, 5.0D, 0.0D, 16.0D, 11.0D, 16.0D},
            {0.0D, 5.0D, 4.0D, 4.0D, 11.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 4.0D, 16.0D},
            {0.0D, 12.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {8.0D, 4.0D, 0.0D, 16.0D, 12.0D, 16.0D},
            {0.0D, 4.0D, 8.0D, 8.0D, 12.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 3.0D, 16.0D},
            {0.0D, 13.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {12.0D, 3.0D, 0.0D, 16.0D, 13.0D, 16.0D},
            {0.0D, 3.0D, 12.0D, 12.0D, 13.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 2.5D, 16.0D},
            {0.0D, 13.5D, 0.0D, 16.0D, 16.0D, 16.0D},
            {13.0D, 2.5D, 0.0D, 16.0D, 13.5D, 16.0D},
            {0.0D, 2.5D, 13.0D, 13.0D, 13.5D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D},
            {0.0D, 14.0D, 0.0D, 16.0D, 16.0D, 16.0D},
            {14.0D, 2.0D, 0.0D, 16.0D, 14.0D, 16.0D},
            {0.0D, 2.0D, 14.0D, 14.0D, 14.0D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 16.0D, 1.5D, 16.0D},
            {0.0D, 14.5D, 0.0D, 16.0D, 16.0D, 16.0D},
            {15.0D, 1.5D, 0.0D, 16.0D, 14.5D, 16.0D},
            {0.0D, 1.5D, 15.0D, 15.0D, 14.5D, 16.0D}
        },
        {
            {0.0D, 0.0D, 0.0D, 8.0D, 4.0D, 8.0D},
            {8.0D, 0.0D, 0.0D, 16.0D, 7.0D, 8.0D},
            {0.0D, 0.0D, 8.0D, 8.0D, 7.0D, 16.0D},
            {8.0D, 0.0D, 8.0D, 16.0D, 10.0D, 16.0D}
        }
    };

    /**
     * Because every shape is stored up front, shapeFor never builds a shape or allocates.
     */
    private static final VoxelShape[][][][] SHAPES = buildShapes();

    public CutLogVisualBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is an oak, cardinal, voxel-style cut at stage 1 facing north.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(WOOD, TimberWood.OAK)
            .m_61124_(SHAPE, CutShape.CARDINAL)
            .m_61124_(STYLE, CutStyle.VOXEL)
            .m_61124_(STAGE, 1)
            .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All five properties must be listed here, because the default state above sets every one
        // of them.
        builder.m_61104_(WOOD, SHAPE, STYLE, STAGE, FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The cube is the same for every state, so the selection box never reflects how far the
        // cut has gone.
        return SELECTION_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    private static VoxelShape shapeFor(BlockState state) {
        // Both this method and buildShapes index by ordinal, so the table stays aligned with
        // CutStyle.values().
        int style = state.m_61143_(STYLE).ordinal();
        int shapeIndex = state.m_61143_(SHAPE) == CutShape.CORNER ? SHAPE_CORNER : SHAPE_CARDINAL;
        // The clamp turns the 1-based stage into an index from 0 to 6. A stage of 9 would become 7
        // and then index 6, and a stage of 0 would become 1 and then index 0.
        int stage = Math.max(1, Math.min(7, state.m_61143_(STAGE))) - 1;
        int facingIndex = horizontalIndex(state.m_61143_(FACING));
        return SHAPES[style][shapeIndex][stage][facingIndex];
    }

    private static VoxelShape[][][][] buildShapes() {
        // The dimensions are style × {cardinal, corner} × seven stages × four facings.
        VoxelShape[][][][] shapes = new VoxelShape[CutStyle.values().length][2][7][4];
        for (CutStyle style : CutStyle.values()) {
            for (int stage = 0; stage < 7; stage++) {
                for (int facing = 0; facing < 4; facing++) {
                    // CutGeometry takes the stage 1-based and the facing as an index from 0 to 3
                    // in the order of horizontalIndex. The boxes already come per facing, and
                    // buildShape is given 0 steps, so they are used without rotation.
                    shapes[style.ordinal()][SHAPE_CARDINAL][stage][facing] =
                        buildShape(CutGeometry.boxesFor(style, CutShape.CARDINAL, stage + 1, facing), 0);
                    shapes[style.ordinal()][SHAPE_CORNER][stage][facing] =
                        buildShape(CutGeometry.boxesFor(style, CutShape.CORNER, stage + 1, facing), 0);
                }
            }
        }
        return shapes;
    }

    private static VoxelShape buildShape(double[][] source, int horizontalSteps) {
        // The method starts from Shapes.m_83040_(), folds each box in with Shapes.m_83110_, and
        // returns m_83296_ of the result.
        VoxelShape shape = Shapes.m_83040_();
        for (double[] box : source) {
            double[] rotated = rotateBox(box, horizontalSteps);
            shape = Shapes.m_83110_(shape, Block.m_49796_(
                rotated[0], rotated[1], rotated[2], rotated[3], rotated[4], rotated[5]));
        }
        return shape.m_83296_();
    }

    /**
     * Handles quarter turns about the vertical axis through the block centre. For case 1, (x, z)
     * becomes (16 − z, x), so the box x 0–4, z 0–16 turns into x 0–16, z 0–4. Case 2 turns the
     * same box into x 12–16. In every case the minimum and maximum stay in order. Step 0, and any
     * other value, returns the very same array passed in.
     */
    private static double[] rotateBox(double[] box, int horizontalSteps) {
        double x1 = box[0];
        double y1 = box[1];
        double z1 = box[2];
        double x2 = box[3];
        double y2 = box[4];
        double z2 = box[5];
        return switch (horizontalSteps) {
            case 1 -> new double[] {16.0D - z2, y1, x1, 16.0D - z1, y2, x2};
            case 2 -> new double[] {16.0D - x2, y1, 16.0D - z2, 16.0D - x1, y2, 16.0D - z1};
            case 3 -> new double[] {z1, y1, 16.0D - x2, z2, y2, 16.0D - x1};
            default -> box;
        };
    }

    /**
     * NORTH, and also UP or DOWN, map to index 0.
     */
    private static int horizontalIndex(Direction direction) {
        return switch (direction) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * This overload always uses the VOXEL style.
     */
    public static double[][] boxesFor(CutShape shape, int stage, Direction facing) {
        return boxesFor(CutStyle.VOXEL, shape, stage, facing);
    }

    public static double[][] boxesFor(CutStyle style, CutShape shape, int stage, Direction facing) {
        // Only the facing is converted. The stage goes to CutGeometry unclamped.
        return CutGeometry.boxesFor(style, shape, stage, horizontalIndex(facing));
    }

    /**
     * Builds a grid from every distinct box edge on each axis, then keeps the grid cells whose
     * centre lies inside some source box. For the slabs y 0–5 and y 11–16, the y cuts are 0, 5, 11
     * and 16. The cells at 0–5 and 11–16 are kept, and the cell at 5–11 (centre 8) is dropped. An
     * empty source gives an empty result.
     */
    private static double[][] partitionBoxes(double[][] source) {
        Double[] xs = axisCuts(source, 0, 3);
        Double[] ys = axisCuts(source, 1, 4);
        Double[] zs = axisCuts(source, 2, 5);
        ArrayList<double[]> cells = new ArrayList<>();
        for (int xi = 0; xi + 1 < xs.length; xi++) {
            for (int yi = 0; yi + 1 < ys.length; yi++) {
                for (int zi = 0; zi + 1 < zs.length; zi++) {
                    double x1 = xs[xi];
                    double x2 = xs[xi + 1];
                    double y1 = ys[yi];
                    double y2 = ys[yi + 1];
                    double z1 = zs[zi];
                    double z2 = zs[zi + 1];
                    if (insideAny(
                        source,
                        (x1 + x2) * 0.5D,
                        (y1 + y2) * 0.5D,
                        (z1 + z2) * 0.5D
                    )) {
                        cells.add(new double[] {x1, y1, z1, x2, y2, z2});
                    }
                }
            }
        }
        return cells.toArray(double[][]::new);
    }

    private static Double[] axisCuts(double[][] boxes, int minIndex, int maxIndex) {
        // The TreeSet sorts the cut values and removes duplicates, so cells with zero width never
        // appear.
        TreeSet<Double> cuts = new TreeSet<>();
        for (double[] box : boxes) {
            cuts.add(box[minIndex]);
            cuts.add(box[maxIndex]);
        }
        return cuts.toArray(Double[]::new);
    }

    private static boolean insideAny(double[][] boxes, double x, double y, double z) {
        for (double[] box : boxes) {
            // The comparisons are strict. Since no cell crosses any box edge, testing its centre
            // decides whether the whole cell lies inside.
            if (x > box[0] && x < box[3] && y > box[1] && y < box[4] && z > box[2] && z < box[5]) {
                return true;
            }
        }
        return false;
    }
}
