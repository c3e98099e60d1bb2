/* Draws on the current Graphics, with an ARGB colour whose alpha is blended into fills (the fades). */
import javax.microedition.lcdui.Graphics;

public final class Painter {
    private Graphics graphics;
    /**
     * Opaque black until a colour is set.
     */
    private int argb = 0xff000000;
    private int[] row = new int[0];

    public void setGraphics(Graphics g) {
        graphics = g;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void setColor(int rgb) {
        setArgbColor(0xff000000 | rgb);
    }

    public void setArgbColor(int color) {
        argb = color;
        // Graphics receives only the RGB part; the alpha is kept for fillRect.
        graphics.setColor(color & 0xffffff);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        // An opaque colour takes the plain fill. Otherwise rows of ARGB pixels are drawn with
        // alpha processing on, so the platform blends them.
        if (argb >>> 24 == 0xff) {
            graphics.fillRect(x, y, w, h);
            return;
        }
        // The row buffer only ever grows, and it is reused by later fills.
        if (row.length < w) {
            row = new int[w];
        }
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < h; j++) {
            // One drawRGB call per row, all drawn from the same one-row buffer.
            graphics.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }
}
