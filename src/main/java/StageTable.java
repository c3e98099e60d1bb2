/* The heights, in floors, at which each mode's stages are passed: city, endless, race. */
public final class StageTable {
    public static final int[][] stages = { { 5, 10, 15, 20 }, { 10, 20, 35, 50, 75, 100 }, { 5, 10, 20, 30, 40 } };
}
