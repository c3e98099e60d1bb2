/* Plays the frames of a sprite over time, drawn through the engine's painter. */
public final class Animation {
    private static final int FRAME_TIME = 500;
    private ImageResource sprite;
    private int first;
    private int loops;
    private int time;
    private boolean hold;

    public Animation(ImageResource sprite) {
        this.sprite = sprite;
    }

    public Animation(int id) {
        this(ResourceLoader.loadImage(id));
    }

    /** Plays from frame first to the last frame, loops times (0 forever); hold keeps the last frame. */
    public void play(int first, int loops, boolean hold) {
        this.first = first;
        this.loops = loops;
        this.hold = hold;
        time = 0;
        sprite.setFrame(first);
    }

    private int length() {
        return (sprite.frames - first) * FRAME_TIME;
    }

    public boolean isFinished() {
        return loops > 0 && time >= length() * loops;
    }

    public void update(int dt) {
        time += dt;
        if (isFinished()) {
            sprite.setFrame(hold ? sprite.frames - 1 : -1);
        } else {
            sprite.setFrame(first + time % length() / FRAME_TIME);
        }
    }

    public void setFrame(int frame) {
        sprite.setFrame(frame);
    }

    public int getWidth() {
        return sprite.width;
    }

    public int getHeight() {
        return sprite.getHeight();
    }

    public void draw(int x, int y) {
        sprite.draw(Engine.getPainter().getGraphics(), x, y);
    }

    public void release() {
        sprite = null;
    }
}
