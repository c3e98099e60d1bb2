/*
 * Builds static MenuBox panels, one per non-null entry name, from parallel arrays of resource ids
 * for titles, icons, detail text and detail icons. When more than one entry exists, two arrow
 * images are loaded and their combined width plus 10 is taken off the layout width of every panel.
 * Two single-cell prompt boxes sharing one title are built as well. Every result lives in static
 * fields, so each build call replaces the previous set.
 */
import javax.microedition.lcdui.Image;

public final class MenuBuilder implements Runnable 
{
    private static MenuBox[] menuBoxes;
    private static String[] entryNames;
    private static MenuBox secondaryPrompt;
    private static MenuBox primaryPrompt;
    private static Image leftArrow;
    private static Image rightArrow;
    static int[][] cells;
    private static int entryCount;
    
    /**
     * Just hands off to AppStarter.launch with a null argument.
     */
    public final void run() {
        AppStarter.launch((String) null);
    }
    
    /**
     * The id arrays are read at every index below titleIds.length, and titles and the others are
     * indexed by positions in names, so names must not be longer than titleIds.
     */
    public static void build(final int[] titleIds, final int[] iconIds, final int[] detailIds, final int[] detailIconIds, final String[] names, final int n, final int n2) {
        final String[] titles = new String[titleIds.length];
        final Image[] icons = new Image[titleIds.length];
        final String[] details = new String[titleIds.length];
        final Image[] detailIcons = new Image[titleIds.length];
        for (int i = 0; i < titleIds.length; ++i) {
            titles[i] = Resources.getString(titleIds[i]);
            icons[i] = Resources.getImage(iconIds[i]);
            details[i] = Resources.getString(detailIds[i]);
            detailIcons[i] = Resources.getImage(detailIconIds[i]);
        }
        MenuBuilder.entryNames = names;
        MenuBuilder.entryCount = 0;
        // The count sizes the arrays below; names {"A", null, "B"} gives 2 boxes, with position 2
        // landing at index 1.
        for (int i = 0; i < names.length; ++i) {
            if (names[i] != null) {
                ++MenuBuilder.entryCount;
            }
        }
        int width = 0;
        // With a single entry no arrows are loaded and width stays 0, so the panel gets the full
        // screen width.
        if (MenuBuilder.entryCount > 1) {
            MenuBuilder.leftArrow = Resources.getImage(65541);
            MenuBuilder.rightArrow = Resources.getImage(65542);
            width = MenuBuilder.leftArrow.getWidth() + MenuBuilder.rightArrow.getWidth() + 10;
        }
        MenuBuilder.entryNames = new String[MenuBuilder.entryCount];
        MenuBuilder.menuBoxes = new MenuBox[MenuBuilder.entryCount];
        int index = 0;
        for (int j = 0; j < names.length; ++j) {
            if (names[j] != null) {
                MenuBuilder.entryNames[index] = names[j];
                final MenuBox menuBox = new MenuBox();
                int hasDetailIcon = 0;
                Image icon = null;
                if (icons[j] != null) {
                    icon = icons[j];
                }
                String title = null;
                if (titles[j] != null) {
                    title = titles[j];
                }
                Image detailIcon = null;
                if (detailIcons[j] != null) {
                    detailIcon = detailIcons[j];
                    hasDetailIcon = 1;
                }
                String detail = null;
                if (details[j] != null) {
                    // Resources.getSuffix(2) is appended to each non-null detail string.
                    detail = details[j] + Resources.getSuffix(2);
                }
                menuBox.setGrid(1, 2, hasDetailIcon);
                menuBox.setHeader(title, icon, 1);
                // With a detail icon, the icon takes the cell at first index 0 and the text moves
                // to index 1; without one, the text uses index 0.
                if (detailIcon != null) {
                    menuBox.setCell(0, 1, null, new Image[] { detailIcon }, 0);
                    menuBox.setCell(1, 1, detail, null, 0);
                }
                else {
                    menuBox.setCell(0, 1, detail, null, 0);
                }
                menuBox.columnStyles[0] = 34;
                menuBox.columnStyles[1] = 5;
                // The reserved arrow width is taken off here, so every panel fits between the
                // arrows.
                menuBox.layout(Resources.getScreenWidth() - width, Resources.getScreenHeight(), false);
                MenuBuilder.menuBoxes[index] = menuBox;
                ++index;
            }
        }
        // Both prompts share this title and differ only in their body string; they are laid out at
        // full screen width, with no arrow space reserved.
        final String promptTitle = Resources.getString(49);
        (MenuBuilder.primaryPrompt = new MenuBox()).setGrid(1, 1, 0);
        MenuBuilder.primaryPrompt.setHeader(promptTitle, null, 1);
        MenuBuilder.primaryPrompt.setCell(0, 1, Resources.getString(140), null, 0);
        MenuBuilder.primaryPrompt.columnStyles[0] = 1;
        MenuBuilder.primaryPrompt.layout(Resources.getScreenWidth(), Resources.getScreenHeight(), false);
        (MenuBuilder.secondaryPrompt = new MenuBox()).setGrid(1, 1, 0);
        MenuBuilder.secondaryPrompt.setHeader(promptTitle, null, 1);
        MenuBuilder.secondaryPrompt.setCell(0, 1, Resources.getString(141), null, 0);
        MenuBuilder.secondaryPrompt.columnStyles[0] = 1;
        MenuBuilder.secondaryPrompt.layout(Resources.getScreenWidth(), Resources.getScreenHeight(), false);
    }
}
