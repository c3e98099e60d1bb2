/*
 * A sprite: an image cut into equal frames side by side, drawn at its anchor point (a Graphics
 * anchor). getFrameInfo(0) is the current frame, whose width is the frame width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageResource {
    final Image image;
    final int frames;
    private final int anchor;
    public final int width;
    private int frame;

    ImageResource(Image image, int frames, int anchor) {
        this.image = image;
        this.frames = frames;
        this.anchor = anchor;
        width = image.getWidth() / frames;
    }

    public ImageResource getFrameInfo(int part) {
        return this;
    }

    public void setFrame(int index) {
        frame = index;
    }

    public int getFrameIndex() {
        return frame;
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void draw(Graphics g, int x, int y) {
        if (frame >= 0 && frame < frames) {
            g.drawRegion(image, frame * width, 0, width, image.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
        }
    }
}
