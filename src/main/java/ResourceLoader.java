/* Loads sprites by id ("/<id>.png", cut into the frames SPRITES gives) and preloads them in groups. */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    // id, frames, anchor
    private static final int[][] SPRITES = { { 131360, 2, Graphics.BOTTOM | Graphics.HCENTER }, { 131074, 4, Graphics.VCENTER | Graphics.HCENTER },
            { 131592, 4, Graphics.VCENTER | Graphics.HCENTER }, { 131100, 15, Graphics.BOTTOM | Graphics.LEFT } };
    // group 0: the sprites loaded at start-up (the progress bar, first, is loaded before the group
    // runs); group 1: the menus'
    private static final int[][] GROUPS = { { 131360, 131100, 131231, 131232 }, { 65541, 65542 } };
    private static final Hashtable loaded = new Hashtable();

    public static ImageResource loadImage(int id) {
        ImageResource resource = (ImageResource) loaded.get(new Integer(id));
        if (resource == null) {
            Image image = Engine.getImage(id);
            if (image == null) {
                return null;
            }
            int frames = 1;
            int anchor = Graphics.TOP | Graphics.LEFT;
            for (int i = 0; i < SPRITES.length; i++) {
                if (SPRITES[i][0] == id) {
                    frames = SPRITES[i][1];
                    anchor = SPRITES[i][2];
                }
            }
            resource = new ImageResource(image, frames, anchor);
        }
        return resource;
    }

    public static void load(int group, int index) {
        if (index < GROUPS[group].length) {
            ImageResource resource = loadImage(GROUPS[group][index]);
            if (resource != null) {
                loaded.put(new Integer(GROUPS[group][index]), resource);
            }
        }
    }

    public static int getCount(int group) {
        return GROUPS[group].length;
    }
}
