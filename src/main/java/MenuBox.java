/*
 * A menu or dialog: a title, then items (plain, option, link or static text) laid out top to bottom
 * inside its bounds, scrolled to keep the selection in view. type 0 is a list, 4 a dialog and 5 a
 * text dialog; keys move the selection, change option values and choose an item.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBox {
    /**
     * Types 4 and 5 get a white box with a dark border in paint; other types draw no background.
     */
    public int type;
    public int itemCount;
    public int[] optionValues;
    /**
     * Read by paint as alignment bits: HCENTER, or a value of 0, centres the item; RIGHT
     * right-aligns it; anything else aligns left.
     */
    public int[] itemStates;
    /**
     * A minimum height per item, applied before the 4 pixels of padding.
     */
    public int[] itemHeights;
    public Animation[] itemAnimations;
    public Animation[] itemValueAnimations;
    /**
     * Per item, alternating on and off durations in milliseconds; the item uses its itemFonts
     * entry only during an on phase.
     */
    public int[][] frameTimes;
    public FontRenderer[] itemFonts;
    /**
     * Stays -1 until the first item with flags 0 is added, and only such items can be reached by
     * keys.
     */
    public int selected = -1;
    /**
     * Set when an item is chosen; the owner reads it and puts it back to -1, as MenuController
     * does.
     */
    public int chosen = -1;
    private String[] labels;
    private Image[][] images;
    private int[] flags;
    private int[] maxValues;
    private String[][] values;
    private boolean[] present;
    private String title;
    private Image titleImage;
    private Animation titleAnimation;
    private FontRenderer titleFont;
    private FontRenderer font;
    private FontRenderer selectedFont;
    private boolean visible = true;
    private int x, y, width, height, scroll;

    /**
     * Allocates every per-item array, so it must come before any item setter, all of which index
     * into them.
     */
    public void setup(int columns, int count, int align) {
        itemCount = count;
        optionValues = new int[count];
        itemStates = new int[count];
        itemHeights = new int[count];
        itemAnimations = new Animation[count];
        itemValueAnimations = new Animation[count];
        labels = new String[count];
        images = new Image[count][];
        flags = new int[count];
        maxValues = new int[count];
        values = new String[count][];
        present = new boolean[count];
    }

    public void setTitleImage(String text, Image image, int align) {
        title = text;
        titleImage = image;
    }

    public void setTitleAnimation(String text, Animation animation, int align) {
        title = text;
        titleAnimation = animation;
    }

    public void setImageItem(int index, int itemFlags, String text, Image[] itemImages, int command) {
        labels[index] = text;
        images[index] = itemImages;
        flags[index] = itemFlags;
        present[index] = true;
        // The first selectable item added becomes the default selection.
        if (selected == -1 && itemFlags == 0) {
            selected = index;
        }
    }

    public void setAnimItem(int index, int itemFlags, String text, Animation animation, int command) {
        setImageItem(index, itemFlags, text, null, command);
        itemAnimations[index] = animation;
    }

    public void setLinkItem(int index, String text, Image[] itemImages, String[] itemValues, Image[] valueImages, int command) {
        setImageItem(index, 0, text, itemImages, command);
        values[index] = itemValues;
        // The last index of the values, so left and right step through them; with no values it is
        // 0, which means no option.
        maxValues[index] = itemValues == null ? 0 : itemValues.length - 1;
    }

    public void setTextItem(int index, String text, Image[] itemImages, int min, int max, int command) {
        setImageItem(index, 0, text, itemImages, command);
        // The value starts at min; keyPressed then steps it within 0 to max.
        optionValues[index] = min;
        maxValues[index] = max;
    }

    public void setStyle(int style) {
        type = style;
    }

    public void setFonts(FontRenderer titleRenderer, FontRenderer itemRenderer, FontRenderer selectedRenderer) {
        titleFont = titleRenderer;
        font = itemRenderer;
        selectedFont = selectedRenderer;
    }

    public void setBounds(int left, int top, int w, int h) {
        x = left;
        y = top;
        width = w;
        height = h;
    }

    public void layout(int w, int h, boolean centre) {
        setBounds(0, 0, w, h);
    }

    public void select(int index) {
        // Indices out of range or with no item set are ignored, leaving the selection as it was.
        if (index >= 0 && index < itemCount && present[index]) {
            selected = index;
        }
    }

    public void close() {
        visible = false;
    }

    public int getPreferredWidth(int max) {
        int w = 0;
        // Index -1 measures the title in the title font. The result is the widest text plus 16,
        // then at least half of max and at most max - 8: with max 240, a width of 60 gives 120 and
        // a width of 300 gives 232.
        for (int i = -1; i < itemCount; i++) {
            String s = i < 0 ? title : labels[i];
            if (s != null) {
                w = Math.max(w, font(i).stringWidth(s) + 16);
            }
        }
        return Math.min(Math.max(w, max >> 1), max - 8);
    }

    public int getPreferredHeight(int w, int max) {
        return Math.min(contentHeight(w), max);
    }

    private FontRenderer font(int index) {
        if (index < 0) {
            return titleFont != null ? titleFont : GameScreen2.mainFont;
        }
        // Order of precedence: the blinking item font while on, then the selected font for the
        // selection, then the plain item font, then the shared main font.
        if (itemFonts != null && itemFonts[index] != null && blinkOn(index)) {
            return itemFonts[index];
        }
        if (index == selected && selectedFont != null) {
            return selectedFont;
        }
        return font != null ? font : GameScreen2.mainFont;
    }

    /**
     * Sums the phase durations, takes the clock modulo that total and walks the phases: with times
     * {300, 200} and clock % 500 = 350, phase 1 is reached, an even-numbered phase is needed for
     * on, so it returns false.
     */
    private boolean blinkOn(int index) {
        int[] times = frameTimes == null ? null : frameTimes[index];
        if (times == null) {
            return true;
        }
        int total = 0;
        for (int i = 0; i < times.length; i++) {
            total += times[i];
        }
        int t = (int) (System.currentTimeMillis() % total);
        int phase = 0;
        while (t >= times[phase]) {
            t -= times[phase++];
        }
        return (phase & 1) == 0;
    }

    private String[] lines(int index, int w) {
        String s = labels[index];
        if (s == null) {
            return new String[0];
        }
        if (values[index] != null) {
            // An option with named values shows "label: value"; a numeric option shows its number
            // between arrows.
            s = s + ": " + values[index][optionValues[index]];
        } else if (maxValues[index] > 0) {
            s = s + "  < " + optionValues[index] + " >";
        }
        // Narrows the width by 8, leaving 4 pixels on each side.
        return wrap(font(index), s, w - 8);
    }

    /**
     * Greedy wrap: a line breaks before the character that would make it wider than w, or at a
     * newline, which is dropped. If 3 characters fit, "abcdef" gives "abc" and "def". The
     * end-of-string test comes first, so substring never reads past the end.
     */
    static String[] wrap(FontRenderer renderer, String s, int w) {
        Vector out = new Vector();
        int start = 0;
        for (int i = 1; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '\n' || renderer.stringWidth(s.substring(start, i + 1)) > w) {
                out.addElement(s.substring(start, i));
                start = i < s.length() && s.charAt(i) == '\n' ? i + 1 : i;
            }
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    /**
     * The tallest of the text lines, the first image, the animation and the item's minimum height,
     * plus 4.
     */
    private int itemHeight(int index, String[] text) {
        int h = text.length * font(index).getHeight();
        if (images[index] != null && images[index][0] != null) {
            h = Math.max(h, images[index][0].getHeight());
        }
        if (itemAnimations[index] != null) {
            h = Math.max(h, itemAnimations[index].getHeight());
        }
        return Math.max(h, itemHeights[index]) + 4;
    }

    private int contentHeight(int w) {
        // Only title text or a title image reserve title space; a title animation alone adds none.
        int h = title != null || titleImage != null ? titleHeight() : 0;
        for (int i = 0; i < itemCount; i++) {
            if (present[i]) {
                h += itemHeight(i, lines(i, w));
            }
        }
        // Adds 4 pixels above and below, matching paint, which starts drawing at y + 4.
        return h + 8;
    }

    private int titleHeight() {
        return Math.max(font(-1).getHeight(), titleImage != null ? titleImage.getHeight() : 0) + 6;
    }

    /** Moves the selection, changes an option's value or chooses an item; returns the index of an option that changed, else -1. */
    public int keyPressed(int keyCode, int eventType) {
        int action = Engine.getGameAction(keyCode);
        // Action 1 steps the selection back and action 2 steps it forward.
        if (action == 1 || action == 2) {
            int step = action == 1 ? -1 : 1;
            // Skips items that are absent or not selectable. When there is none in that direction,
            // the selection stays put and the view scrolls by one title-font line, never above 0.
            for (int i = selected + step; i >= 0 && i < itemCount; i += step) {
                if (present[i] && flags[i] == 0) {
                    selected = i;
                    return -1;
                }
            }
            scroll = Math.max(0, scroll + step * font(-1).getHeight());
        } else if ((action == 3 || action == 4) && selected >= 0 && maxValues[selected] > 0) {
            int v = optionValues[selected] + (action == 3 ? -1 : 1);
            if (v >= 0 && v <= maxValues[selected]) {
                optionValues[selected] = v;
                return selected;
            }
        } else if ((action == 0 || action == 5) && selected >= 0) {
            // Actions 0 and 5 choose the selected item; the menu itself does nothing more with the
            // choice.
            chosen = selected;
        }
        return -1;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        g.setClip(x, y, width, height);
        if (type == 4 || type == 5) {
            g.setColor(0xffffff);
            g.fillRect(x, y, width, height);
            g.setColor(0x404040);
            g.drawRect(x, y, width - 1, height - 1);
        }
        int top = y + 4;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        if (title != null || titleImage != null) {
            if (titleImage != null) {
                g.drawImage(titleImage, x + 4, top, Graphics.TOP | Graphics.LEFT);
            }
            if (titleAnimation != null) {
                titleAnimation.draw(x + (width >> 1), top);
            }
            if (title != null) {
                font(-1).draw(g, title, x + (width >> 1), top, anchor);
            }
            top += titleHeight();
        }
        int selectedTop = top;
        int selectedBottom = top;
        // The wrapped lines and heights are worked out once here and reused by the drawing loop
        // below.
        String[][] text = new String[itemCount][];
        int[] heights = new int[itemCount];
        // t is each item's top before scrolling; it is used to find the span the selected item
        // covers.
        for (int i = 0, t = top; i < itemCount; i++) {
            if (present[i]) {
                text[i] = lines(i, width);
                int h = heights[i] = itemHeight(i, text[i]);
                if (i == selected) {
                    selectedTop = t;
                    selectedBottom = t + h;
                }
                t += h;
            }
        }
        if (selected < 0) {
            scroll = Math.max(0, Math.min(scroll, selectedBottom - y - height));
        } else if (selectedBottom - scroll > y + height) {
            scroll = selectedBottom - y - height;
        } else if (selectedTop - scroll < top) {
            scroll = selectedTop - top;
        }
        // Items are clipped below the title, so scrolled items never draw over it.
        g.setClip(x, top, width, y + height - top);
        top -= scroll;
        for (int i = 0; i < itemCount; i++) {
            if (!present[i]) {
                continue;
            }
            int h = heights[i];
            // Only a selected item that is also selectable gets the highlight bar.
            if (i == selected && flags[i] == 0) {
                g.setColor(0xffe080);
                g.fillRect(x + 2, top, width - 4, h);
            }
            int state = itemStates[i];
            int align = (state & Graphics.HCENTER) != 0 || state == 0 ? Graphics.HCENTER : (state & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
            // Anchor x for the chosen alignment: the box centre, 4 pixels in from the right edge,
            // or 4 pixels in from the left edge.
            int ix = align == Graphics.HCENTER ? x + (width >> 1) : align == Graphics.RIGHT ? x + width - 4 : x + 4;
            if (images[i] != null && images[i][0] != null) {
                g.drawImage(images[i][0], ix, top + 2, Graphics.TOP | align);
            }
            if (itemAnimations[i] != null) {
                itemAnimations[i].draw(ix, top + 2);
            }
            for (int l = 0; l < text[i].length; l++) {
                font(i).draw(g, text[i][l], ix, top + 2 + l * font(i).getHeight(), Graphics.TOP | align);
            }
            top += h;
        }
    }

    /**
     * Each row blends the two colours channel by channel, weighted by (h - i) / h; with h = 4, red
     * going from 0 to 255 gives rows of 0, 63, 127 and 191. The last row stops one step short of
     * the end colour, and an h of 0 draws nothing.
     */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int from, int to, int direction) {
        for (int i = 0; i < h; i++) {
            int r = ((from >> 16 & 0xff) * (h - i) + (to >> 16 & 0xff) * i) / h;
            int gr = ((from >> 8 & 0xff) * (h - i) + (to >> 8 & 0xff) * i) / h;
            int b = ((from & 0xff) * (h - i) + (to & 0xff) * i) / h;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }
}
