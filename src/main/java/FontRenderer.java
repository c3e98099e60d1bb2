/* Draws text in one font and colour, with an outline colour around it (-1 for none). */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    private final Font font;
    private final int color;
    private final int outline;

    /**
     * A null font throws IOException, which DCDistrict treats as a failed start.
     */
    public FontRenderer(Font font, int color, int outline) throws IOException {
        if (font == null) {
            throw new IOException("no font");
        }
        this.font = font;
        this.color = color;
        this.outline = outline;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Null strings draw nothing. The outline is the text drawn four times, 1 px left, right, up
     * and down, in the outline colour, before the fill on top; only -1 skips it, so 0 still draws
     * a black outline.
     */
    public void draw(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(font);
        if (outline != -1) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
