/**
 * Follows progress through the height thresholds in StageTable.stages[kind]: stageIndex points at
 * the next threshold to reach and becomes -1 once all are passed. setConfig stores position, cell
 * size, step count and frames alongside the two loaded images.
 */
public final class StageTracker {

    int stageIndex;
    int kind;

    ImageResource imageOff;
    ImageResource imageOn;

    int posX;
    int posY;
    int cellWidth;
    int cellHeight;
    int stepCount;
    int[] frames;

    public StageTracker(final int kind) {
        this.kind = kind;
        imageOn = ResourceLoader.loadImage(131231);
        imageOff = ResourceLoader.loadImage(131232);

    }

    /**
     * Passes every threshold the height reaches, stopping at the first one it does not reach, and
     * returns whether any was passed. For example, thresholds {10, 20} at index 0 with height 25
     * pass both, leaving -1 and returning true.
     */
    public final boolean advanceStages(final int height) {
        boolean advanced = false;
        while ((stageIndex != -1) && (height >= StageTable.stages[kind][stageIndex])) {
            advanced = true;
            stageIndex++;
            if (stageIndex == (StageTable.stages[kind]).length) {
                stageIndex = -1;
            }
        }
        return advanced;

    }

    public final void setConfig(final int x, final int y, final int cellWidth, final int cellHeight, final int stepCount, final int[] frames) {
        posX = x;
        posY = y;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.stepCount = stepCount;
        this.frames = frames;

    }

}
