/*
 * Builds the boxes that make up a partly cut log block and branch pieces, as double arrays in
 * sixteenths of a block ordered min x, y, z then max x, y, z. boxesFor takes a base shape for the
 * stage from one of three sources: a voxel grid merged into boxes, a procedural notch, or the
 * fixed classic tables. It then turns that shape by quarter turns. The branch methods scale those
 * boxes around the block centre, split anything that crosses a block edge, and add sleeves or arms
 * toward neighbouring branch pieces; those extra boxes carry a seventh element, the direction
 * index plus one. Nothing is cached, and every call returns new arrays.
 */
package com.velverex.timbertales.cut;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class CutGeometry {
    /**
     * One row per stage 1–7. Rows 1–6 keep a full-width bottom band and top band and fill the
     * middle only from a z depth that grows with the stage, which leaves a notch open toward z =
     * 0. Row 7 is a stump whose steps rise with z.
     */
    private static final double[][][] CLASSIC_CARDINAL = {
            {{0, 0, 0, 16, 5, 16}, {0, 11, 0, 16, 16, 16}, {0, 5, 2, 16, 7, 16}, {0, 7, 4, 16, 9, 16}, {0, 9, 2, 16, 11, 16}},
            {{0, 0, 0, 16, 4, 16}, {0, 12, 0, 16, 16, 16}, {0, 4, 4, 16, 7, 16}, {0, 7, 8, 16, 9, 16}, {0, 9, 4, 16, 12, 16}},
            {{0, 0, 0, 16, 3, 16}, {0, 13, 0, 16, 16, 16}, {0, 3, 8, 16, 7, 16}, {0, 7, 13, 16, 9, 16}, {0, 9, 8, 16, 13, 16}},
            {{0, 0, 0, 16, 2.5, 16}, {0, 13.5, 0, 16, 16, 16}, {0, 2.5, 10, 16, 7, 16}, {0, 7, 14, 16, 9, 16}, {0, 9, 10, 16, 13.5, 16}},
            {{0, 0, 0, 16, 2, 16}, {0, 14, 0, 16, 16, 16}, {0, 2, 12, 16, 7, 16}, {0, 7, 15, 16, 9, 16}, {0, 9, 12, 16, 14, 16}},
            {{0, 0, 0, 16, 1.5, 16}, {0, 14.5, 0, 16, 16, 16}, {0, 1.5, 14, 16, 7, 16}, {0, 7, 15.5, 16, 9, 16}, {0, 9, 14, 16, 14.5, 16}},
            {{0, 0, 0, 16, 4, 4}, {0, 0, 4, 16, 6, 8}, {0, 0, 8, 16, 8, 12}, {0, 0, 12, 16, 10, 16}}
    };

    /**
     * Same layout as the cardinal table, but the middle is filled only by two boxes that leave an
     * L-shaped gap around the x = 0, z = 0 corner. Row 7 is four quadrants of different heights.
     */
    private static final double[][][] CLASSIC_CORNER = {
            {{0, 0, 0, 16, 5, 16}, {0, 11, 0, 16, 16, 16}, {4, 5, 0, 16, 11, 16}, {0, 5, 4, 4, 11, 16}},
            {{0, 0, 0, 16, 4, 16}, {0, 12, 0, 16, 16, 16}, {8, 4, 0, 16, 12, 16}, {0, 4, 8, 8, 12, 16}},
            {{0, 0, 0, 16, 3, 16}, {0, 13, 0, 16, 16, 16}, {12, 3, 0, 16, 13, 16}, {0, 3, 12, 12, 13, 16}},
            {{0, 0, 0, 16, 2.5, 16}, {0, 13.5, 0, 16, 16, 16}, {13, 2.5, 0, 16, 13.5, 16}, {0, 2.5, 13, 13, 13.5, 16}},
            {{0, 0, 0, 16, 2, 16}, {0, 14, 0, 16, 16, 16}, {14, 2, 0, 16, 14, 16}, {0, 2, 14, 14, 14, 16}},
            {{0, 0, 0, 16, 1.5, 16}, {0, 14.5, 0, 16, 16, 16}, {15, 1.5, 0, 16, 14.5, 16}, {0, 1.5, 15, 15, 14.5, 16}},
            {{0, 0, 0, 8, 4, 8}, {8, 0, 0, 16, 7, 8}, {0, 0, 8, 8, 7, 16}, {8, 0, 8, 16, 10, 16}}
    };

    private CutGeometry() {
    }

    /**
     * Stage is clamped to 1–7 and a null style falls back to VOXEL before the base shape is
     * chosen. Only the low two bits of facing are used.
     */
    public static double[][] boxesFor(CutStyle style, CutShape shape, int stage, int facing) {
        int safeStage = Math.max(1, Math.min(7, stage));
        CutStyle safeStyle = style == null ? CutStyle.VOXEL : style;
        double[][] source;
        if (safeStyle == CutStyle.VOXEL) {
            source = voxelBoxes(shape, safeStage);
        } else if (safeStyle == CutStyle.NATURAL) {
            source = naturalBoxes(shape, safeStage);
        } else {
            // Any shape other than CORNER uses the cardinal table.
            source = (shape == CutShape.CORNER ? CLASSIC_CORNER : CLASSIC_CARDINAL)[safeStage - 1];
        }

        double[][] rotated = new double[source.length][];
        for (int index = 0; index < source.length; index++) {
            rotated[index] = rotateBox(source[index], facing);
        }
        // Only classic output is re-cut into grid cells, along every coordinate used by any of its
        // boxes. Voxel and natural boxes are returned as rotated.
        return safeStyle == CutStyle.CLASSIC
                ? partitionBoxes(rotated)
                : rotated;
    }

    public static double[][] boxesForBranchRadius(CutStyle style, CutShape shape, int stage, int facing, int radius) {
        return boxesForBranchRadius(style, shape, stage, facing, radius, null);
    }

    /**
     * attachedRadiiByDirection is indexed down, up, -z, +z, -x, +x, the order used by
     * addConnectionSleeve. A null array adds no sleeves.
     */
    public static double[][] boxesForBranchRadius(CutStyle style, CutShape shape, int stage, int facing,
                                                  int radius, int[] attachedRadiiByDirection) {
        double[][] source = boxesFor(style, shape, stage, facing);
        // Radius is clamped to 1–24 and scales x and z about the centre 8, while y keeps the stage
        // shape. Radius 4 gives scale 0.5, so x 0..16 becomes 4..12. Radius 16 gives scale 2, so
        // 0..16 becomes -8..24.
        int safeRadius = Math.max(1, Math.min(24, radius));
        double scale = safeRadius / 8.0;
        List<double[]> result = new ArrayList<>();
        for (double[] box : source) {
            double[] scaledBox = safeRadius == 8
                    ? box
                    : new double[]{
                    8.0 + (box[0] - 8.0) * scale,
                    box[1],
                    8.0 + (box[2] - 8.0) * scale,
                    8.0 + (box[3] - 8.0) * scale,
                    box[4],
                    8.0 + (box[5] - 8.0) * scale
            };
            // A radius-16 box spanning -8..24 on x and z comes back as nine pieces, cut at 0 and
            // 16 on each axis.
            splitAtBlockBoundaries(scaledBox, result);
        }
        if (attachedRadiiByDirection != null) {
            // An array shorter than six only supplies sleeves for the directions it covers.
            for (int direction = 0; direction < Math.min(6, attachedRadiiByDirection.length); direction++) {
                addConnectionSleeve(result, safeRadius, attachedRadiiByDirection[direction], direction);
            }
        }
        return result.toArray(new double[result.size()][]);
    }

    /**
     * A whole branch has no cut stage. Radii of 8 or more make a full-height square column, and
     * smaller radii make a cube centred in the block. Only the up, +z and +x sides get connecting
     * pieces here.
     */
    public static double[][] boxesForWholeBranch(int radius, int[] attachedRadiiByDirection) {
        int safeRadius = Math.max(1, Math.min(24, radius));
        List<double[]> boxes = new ArrayList<>();
        double min = 8.0 - safeRadius;
        double max = 8.0 + safeRadius;
        // A radius-8 column fills exactly 0..16. Wider columns spill into neighbouring blocks and
        // are split at the block edges.
        if (safeRadius >= 8) {
            splitAtBlockBoundaries(new double[]{min, 0, min, max, 16, max}, boxes);
            if (attachedRadiiByDirection != null) {
                addConnectionSleeve(boxes, safeRadius, attachedRadiiByDirection.length > 1 ? attachedRadiiByDirection[1] : 0, 1);
                addConnectionSleeve(boxes, safeRadius, attachedRadiiByDirection.length > 3 ? attachedRadiiByDirection[3] : 0, 3);
                addConnectionSleeve(boxes, safeRadius, attachedRadiiByDirection.length > 5 ? attachedRadiiByDirection[5] : 0, 5);
            }
            return boxes.toArray(new double[boxes.size()][]);
        }
        boxes.add(new double[]{min, min, min, max, max, max});
        if (attachedRadiiByDirection != null) {
            addWholeBranchArm(boxes, safeRadius, attachedRadiiByDirection, 1);
            addWholeBranchArm(boxes, safeRadius, attachedRadiiByDirection, 3);
            addWholeBranchArm(boxes, safeRadius, attachedRadiiByDirection, 5);
        }
        return boxes.toArray(new double[boxes.size()][]);
    }


    /**
     * An arm runs from this cube's face to where a neighbour's shape of the given radius begins,
     * 24 − r in this block's coordinates. Its square cross-section uses the smaller of the two
     * radii.
     */
    private static void addWholeBranchArm(List<double[]> output, int coreRadius, int[] neighbourRadii, int direction) {
        if (direction < 0 || direction >= neighbourRadii.length) {
            return;
        }
        int neighbourRadius = Math.max(0, Math.min(24, neighbourRadii[direction]));
        if (neighbourRadius <= 0) {
            return;
        }
        double overlap = Math.min(coreRadius, neighbourRadius);
        double sideMin = 8.0 - overlap;
        double sideMax = 8.0 + overlap;
        double coreMax = 8.0 + coreRadius;
        double neighbourMin = 24.0 - neighbourRadius;
        // No arm is needed when the two shapes already meet. Core 6 and neighbour 10 give coreMax
        // 14 and neighbourMin 14, so nothing is added. Core 3 and neighbour 5 give an arm from 11
        // to 19 with sides 5..11.
        if (neighbourMin <= coreMax + 0.0001) {
            return;
        }
        switch (direction) {
            case 1 -> output.add(new double[]{sideMin, coreMax, sideMin, sideMax, neighbourMin, sideMax, 2.0});
            case 3 -> output.add(new double[]{sideMin, sideMin, coreMax, sideMax, sideMax, neighbourMin, 4.0});
            case 5 -> output.add(new double[]{coreMax, sideMin, sideMin, neighbourMin, sideMax, sideMax, 6.0});
            default -> {
            }
        }
    }

    /**
     * Sleeves are only added for neighbour radii 1–7. A neighbour of radius 8 or more already
     * reaches the shared face, and zero means no neighbour.
     */
    private static void addConnectionSleeve(List<double[]> output, int coreRadius, int neighbourRadius, int direction) {
        int safeNeighbourRadius = Math.max(0, Math.min(24, neighbourRadius));
        if (safeNeighbourRadius <= 0 || safeNeighbourRadius >= 8) {
            return;
        }
        // The sleeve ends 8 − r past the face, where a neighbour cube of radius r starts. A
        // neighbour radius of 3 gives a reach of 5, with sides 5..11 when the core radius is at
        // least 3.
        double reach = 8.0 - safeNeighbourRadius;
        double overlap = Math.min(coreRadius, safeNeighbourRadius);
        double min = 8.0 - overlap;
        double max = 8.0 + overlap;
        double[] sleeve = switch (direction) {
            case 0 -> new double[]{min, -reach, min, max, 0.0, max, 1.0};
            case 1 -> new double[]{min, 16.0, min, max, 16.0 + reach, max, 2.0};
            case 2 -> new double[]{min, min, -reach, max, max, 0.0, 3.0};
            case 3 -> new double[]{min, min, 16.0, max, max, 16.0 + reach, 4.0};
            case 4 -> new double[]{-reach, min, min, 0.0, max, max, 5.0};
            case 5 -> new double[]{16.0, min, min, 16.0 + reach, max, max, 6.0};
            default -> null;
        };
        if (sleeve != null) {
            output.add(sleeve);
        }
    }

    /**
     * Only x and z are split, and y is copied unchanged. Boxes inside one block pass through as a
     * single copy.
     */
    private static void splitAtBlockBoundaries(double[] box, List<double[]> output) {
        List<Double> xCuts = blockCuts(box[0], box[3]);
        List<Double> zCuts = blockCuts(box[2], box[5]);
        for (int x = 0; x + 1 < xCuts.size(); x++) {
            for (int z = 0; z + 1 < zCuts.size(); z++) {
                output.add(new double[]{
                        xCuts.get(x), box[1], zCuts.get(z),
                        xCuts.get(x + 1), box[4], zCuts.get(z + 1)
                });
            }
        }
    }

    /**
     * Returns min, every multiple of 16 strictly inside, then max. For -8..24 that is firstCell 0
     * and lastCell 1, giving -8, 0, 16, 24. For 4..12 no inner cut qualifies. The 0.0001 margin
     * keeps an end that sits on a boundary from being repeated.
     */
    private static List<Double> blockCuts(double min, double max) {
        List<Double> cuts = new ArrayList<>();
        cuts.add(min);
        int firstCell = (int) Math.floor(min / 16.0) + 1;
        int lastCell = (int) Math.ceil(max / 16.0) - 1;
        for (int cell = firstCell; cell <= lastCell; cell++) {
            double value = cell * 16.0;
            if (value > min + 0.0001 && value < max - 0.0001) {
                cuts.add(value);
            }
        }
        cuts.add(max);
        return cuts;
    }

    /**
     * Fills a 16³ grid where true means wood that remains, then merges it into boxes.
     */
    private static double[][] voxelBoxes(CutShape shape, int stage) {
        boolean[][][] solid = new boolean[16][16][16];
        // Stump heights are 5 near the front and 7 at the back: z ≥ 11 for cardinal, x + z ≥ 20
        // for corner.
        if (stage == 7) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int height;
                    if (shape == CutShape.CORNER) {
                        height = x + z < 20 ? 5 : 7;
                    } else {
                        height = z < 11 ? 5 : 7;
                    }
                    // The x < 4, z < 4 corner is lowered to 4 regardless of shape.
                    if (x < 4 && z < 4) {
                        height = 4;
                    }
                    for (int y = 0; y < height; y++) {
                        solid[x][y][z] = true;
                    }
                }
            }
            return greedyBoxes(solid);
        }

        // Indexed by stage − 1. Deeper stages cut further in z and open a taller band of rows,
        // from rows 7–8 at stage 1 to rows 4–11 at stage 6.
        int[] standardDepth = {3, 5, 7, 9, 11, 13};
        int[] mouthBottoms = {7, 6, 6, 5, 5, 4};
        int[] mouthTops = {9, 10, 11, 11, 12, 12};
        int stageIndex = stage - 1;
        int depth = standardDepth[stageIndex];
        int mouthBottom = mouthBottoms[stageIndex];
        int mouthTop = mouthTops[stageIndex];
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    boolean stays = true;
                    // Only rows in [mouthBottom, mouthTop) are cut. Rows below 7 lose 3 from the
                    // depth and rows 9 and up lose 5, which tapers the notch. At stage 3 (depth 7,
                    // rows 6–10) row 6 cuts 4 deep, rows 7–8 cut 7, and rows 9–10 cut 2.
                    if (y >= mouthBottom && y < mouthTop) {
                        int levelDepth = depth;
                        if (y < 7) {
                            levelDepth = Math.max(1, depth - 3);
                        } else if (y >= 9) {
                            levelDepth = Math.max(1, depth - 5);
                        }
                        // The reach is taken per stage and reduced by the same taper as the rows.
                        // A cell stays when its column centre plus z reaches it, so the cleared
                        // part is a diagonal wedge around x = 0, z = 0.
                        if (shape == CutShape.CORNER) {
                            int cornerReach = switch (stageIndex) {
                                case 1 -> 7;
                                case 2 -> 10;
                                case 3 -> 13;
                                case 4 -> 17;
                                case 5 -> 21;
                                default -> 5;
                            } - (depth - levelDepth);
                            // Groups x into 4-wide columns with centres 2, 6, 10 and 14, which
                            // makes the diagonal step in blocks. At stage 2, x 0–3 has centre 2
                            // and reach 7, so z 0–4 is cleared in the full-depth rows.
                            int cornerX = x / 4 * 4 + 2;
                            stays = cornerX + z >= cornerReach;
                        } else {
                            // side sets the first cut column, and the last one is 15 − max(0, side
                            // − 1). Stage 1 cuts x 4–12, and stage 3 cuts x 2–14.
                            int side = switch (stageIndex) {
                                case 1 -> 3;
                                case 2, 3 -> 2;
                                case 4 -> 1;
                                case 5 -> 0;
                                default -> 4;
                            };
                            // Columns outside the notch's shoulders stay solid
                            if (x >= side && x < 16 - Math.max(0, side - 1)) {
                                // The first two cut columns are 2 shallower, which bevels the
                                // notch on that side.
                                if (x < side + 2) {
                                    levelDepth = Math.max(1, levelDepth - 2);
                                }
                                stays = z >= levelDepth;
                            }
                        }
                    }
                    solid[x][y][z] = stays;
                }
            }
        }
        return greedyBoxes(solid);
    }

    /**
     * Builds the notch from 4-wide x columns and fixed height layers, without a voxel grid. Each
     * box runs from its cut depth back to z = 16.
     */
    private static double[][] naturalBoxes(CutShape shape, int stage) {
        if (stage == 7) {
            List<double[]> stump = new ArrayList<>();
            for (int x = 0; x < 16; x += 4) {
                for (int z = 0; z < 16; z += 4) {
                    double base = shape == CutShape.CORNER
                            ? 3.25 + (x + z) * 0.20
                            : 3.5 + z * 0.28;
                    // A fixed ripple of 0–0.6 from (3x + 5z) mod 7. For cardinal x = 4, z = 8, the
                    // base 5.74 plus 0.3 gives a height of 6.04, and heights are capped at 10.
                    double texture = (((x * 3) + (z * 5)) % 7) * 0.10;
                    stump.add(new double[]{x, 0, z, x + 4, Math.min(10.0, base + texture), z + 4});
                }
            }
            return stump.toArray(new double[stump.size()][]);
        }

        // Nine layers between the heights entries. progress runs from 1/6 at stage 1 to 1 at stage
        // 6.
        double progress = stage / 6.0;
        double[] heights = {0, 2.25, 4.5, 6.25, 7.5, 8.5, 9.75, 11.5, 13.75, 16};
        List<double[]> cuts = new ArrayList<>();
        for (int x = 0; x < 16; x += 4) {
            double lateralCenter = x + 2.0;
            for (int layer = 0; layer + 1 < heights.length; layer++) {
                double startY = heights[layer];
                double endY = heights[layer + 1];
                double centerY = (startY + endY) * 0.5;
                // 1 at mid-height (y = 8), falling to 0 at the top and bottom, so the cut is
                // deepest in the middle layers.
                double heightFactor = Math.max(0.0, 1.0 - Math.abs(centerY - 8.0) / 8.0);
                double depth = 1.0 + 13.6 * progress;
                depth *= Math.pow(heightFactor, 0.72);
                int noiseSeed = (x / 4 * 7) + layer * 3 + stage;
                // A repeatable offset from −0.28 to +0.28 that depends on column, layer and stage,
                // so the same inputs always give the same shape. Clamping to 15.75 keeps every box
                // at least 0.25 deep.
                depth += ((noiseSeed % 5) - 2) * 0.14;
                depth = clamp(depth, 0.0, 15.75);
                double startZ;
                if (shape == CutShape.CORNER) {
                    double diagonal = lateralCenter;
                    // For the stage-6 middle layer at x = 0, depth is 14.6 + 0.14 = 14.74, which
                    // puts the corner start at 14.74 × 1.45 − 2 ≈ 19.4, clamped to 15.75.
                    startZ = clamp(depth * 1.45 - diagonal, 0.0, 15.75);
                } else {
                    double centerBias = Math.abs(lateralCenter - 8.0) / 8.0;
                    // The outer columns (centres 2 and 14) have a bias of 0.75 and the inner ones
                    // 0.25, so outer columns start shallower. For that same layer, x = 0 gives
                    // 14.74 − 0.75 × 1.2 = 13.84.
                    startZ = clamp(depth - centerBias * (2.2 - progress), 0.0, 15.75);
                }
                cuts.add(new double[]{x, startY, startZ, x + 4, endY, 16});
            }
        }
        return cuts.toArray(new double[cuts.size()][]);
    }

    /**
     * Greedy merge: scanning y, then z, then x, each unused solid cell starts a box that grows
     * along x, then along z while the whole x run is free, then along y while the whole x-z
     * rectangle is free. The boxes never overlap and cover exactly the solid cells.
     */
    private static double[][] greedyBoxes(boolean[][][] solid) {
        boolean[][][] consumed = new boolean[16][16][16];
        List<double[]> boxes = new ArrayList<>();
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (!solid[x][y][z] || consumed[x][y][z]) {
                        continue;
                    }
                    int endX = x + 1;
                    while (endX < 16 && solid[endX][y][z] && !consumed[endX][y][z]) {
                        endX++;
                    }
                    int endZ = z + 1;
                    while (endZ < 16 && layerFree(solid, consumed, x, endX, y, endZ)) {
                        endZ++;
                    }
                    int endY = y + 1;
                    while (endY < 16 && volumeFree(solid, consumed, x, endX, endY, z, endZ)) {
                        endY++;
                    }
                    // Marking cells as consumed stops later scans from starting a box inside this
                    // one.
                    for (int filledY = y; filledY < endY; filledY++) {
                        for (int filledZ = z; filledZ < endZ; filledZ++) {
                            for (int filledX = x; filledX < endX; filledX++) {
                                consumed[filledX][filledY][filledZ] = true;
                            }
                        }
                    }
                    boxes.add(new double[]{x, y, z, endX, endY, endZ});
                }
            }
        }
        return boxes.toArray(new double[boxes.size()][]);
    }

    /**
     * True only if every cell in the x range at this y and z is solid and not yet used.
     */
    private static boolean layerFree(boolean[][][] solid, boolean[][][] consumed, int startX, int endX, int y, int z) {
        for (int x = startX; x < endX; x++) {
            if (!solid[x][y][z] || consumed[x][y][z]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same test over a full x-z rectangle, used to grow a box up by one layer.
     */
    private static boolean volumeFree(boolean[][][] solid, boolean[][][] consumed, int startX, int endX, int y, int startZ, int endZ) {
        for (int z = startZ; z < endZ; z++) {
            for (int x = startX; x < endX; x++) {
                if (!solid[x][y][z] || consumed[x][y][z]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every distinct coordinate of any box becomes a grid line, and a cell is kept when its centre
     * lies inside any box. The result covers the union without overlaps, but can hold many more
     * boxes than the input.
     */
    private static double[][] partitionBoxes(double[][] source) {
        Double[] xCuts = axisCuts(source, 0, 3);
        Double[] yCuts = axisCuts(source, 1, 4);
        Double[] zCuts = axisCuts(source, 2, 5);
        List<double[]> result = new ArrayList<>();
        for (int x = 0; x + 1 < xCuts.length; x++) {
            for (int y = 0; y + 1 < yCuts.length; y++) {
                for (int z = 0; z + 1 < zCuts.length; z++) {
                    double minX = xCuts[x];
                    double maxX = xCuts[x + 1];
                    double minY = yCuts[y];
                    double maxY = yCuts[y + 1];
                    double minZ = zCuts[z];
                    double maxZ = zCuts[z + 1];
                    double centerX = (minX + maxX) * 0.5;
                    double centerY = (minY + maxY) * 0.5;
                    double centerZ = (minZ + maxZ) * 0.5;
                    if (!insideAny(source, centerX, centerY, centerZ)) {
                        continue;
                    }
                    result.add(new double[]{minX, minY, minZ, maxX, maxY, maxZ});
                }
            }
        }
        return result.toArray(new double[result.size()][]);
    }

    /**
     * The TreeSet removes duplicates and sorts, so neighbouring values form the cell edges.
     */
    private static Double[] axisCuts(double[][] source, int minimumIndex, int maximumIndex) {
        TreeSet<Double> values = new TreeSet<>();
        for (double[] box : source) {
            values.add(box[minimumIndex]);
            values.add(box[maximumIndex]);
        }
        return values.toArray(new Double[0]);
    }

    /**
     * Strict comparisons keep a centre that lies on a face from counting as inside. Only the first
     * six elements are read.
     */
    private static boolean insideAny(double[][] boxes, double x, double y, double z) {
        for (double[] box : boxes) {
            if (x > box[0] && x < box[3]
                    && y > box[1] && y < box[4]
                    && z > box[2] && z < box[5]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a box in quarter steps about the block centre on the y axis. Case 1 maps x to 16 − z
     * and z to x, so a notch open toward z = 0 becomes open toward x = 16.
     */
    private static double[] rotateBox(double[] box, int facing) {
        double x1 = box[0];
        double y1 = box[1];
        double z1 = box[2];
        double x2 = box[3];
        double y2 = box[4];
        double z2 = box[5];
        return switch (facing & 3) {
            case 1 -> new double[]{16 - z2, y1, x1, 16 - z1, y2, x2};
            case 2 -> new double[]{16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1};
            case 3 -> new double[]{z1, y1, 16 - x2, z2, y2, 16 - x1};
            // Returns a copy even without a turn, so callers never hold the tables' own arrays.
            default -> box.clone();
        };
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
