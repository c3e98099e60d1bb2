/*
 * Builds static MenuBox panels, one per non-null entry name, from parallel arrays of resource ids
 * for titles, icons, detail text and detail icons. When more than one entry exists, two arrow
 * images are loaded and their combined width plus 10 is taken off the layout width of every panel.
 * Two single-cell prompt boxes sharing one title are built as well. Every result lives in static
 * fields, so each build call replaces the previous set.
 */
import javax.microedition.lcdui.Graphics;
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
    
    // the feature panel's pages: title, icon, detail and detail icon ids, and their names
    private static final int[][] FEATURES = { { 9, 10, 11 }, { 0, 0, 0 }, { 37, 38, 39 }, { 0, 0, 0 } };
    private static int page;
    private static boolean prompting;
    private static int result;

    /**
     * Hands the current page's link to AppStarter.launch, off the event thread.
     */
    public final void run() {
        AppStarter.launch(MenuBuilder.entryNames[MenuBuilder.page]);
    }

    /** Opens the feature panel at the given page; true if the panel has that page. */
    public final boolean activate(final int first) {
        MenuBuilder.page = first;
        return first < FEATURES[0].length;
    }

    /** Builds the feature pages, keeping the page that activate chose. */
    public final void show() {
        final int first = MenuBuilder.page;
        build(FEATURES[0], FEATURES[1], FEATURES[2], FEATURES[3], new String[] { "nolink", "nolink", "nolink" }, 27, 0);
        MenuBuilder.page = Math.min(first, MenuBuilder.entryCount - 1);
    }

    public final void reset() {
        MenuBuilder.menuBoxes = null;
        MenuBuilder.page = 0;
    }

    public static String getTitle() {
        return MenuBuilder.menuBoxes == null ? null : Engine.getText(27);
    }

    /** Non-zero once the player has backed out of the panel. */
    public final int update(final int dt) {
        final int r = MenuBuilder.result;
        MenuBuilder.result = 0;
        return r;
    }

    public final void keyPressed(final int keyCode, final int eventType) {
        if (MenuBuilder.menuBoxes == null || eventType == 1) {
            return;
        }
        final int action = Engine.getGameAction(keyCode);
        final boolean confirm = action == 0 || action == 5;
        if (MenuBuilder.prompting) {
            MenuBuilder.prompting = false;
            if (confirm && !"nolink".equals(MenuBuilder.entryNames[MenuBuilder.page])) {
                new Thread(this).start();
            }
        } else if (confirm) {
            MenuBuilder.prompting = true;
        } else if (action == 6) {
            MenuBuilder.result = 1;
        } else if (action == 3) {
            MenuBuilder.page = (MenuBuilder.page + MenuBuilder.entryCount - 1) % MenuBuilder.entryCount;
        } else if (action == 4) {
            MenuBuilder.page = (MenuBuilder.page + 1) % MenuBuilder.entryCount;
        }
    }

    public final void paint(final Graphics g) {
        if (MenuBuilder.menuBoxes == null || MenuBuilder.entryCount == 0) {
            return;
        }
        final int w = Engine.getScreenWidth();
        final int h = Engine.getScreenHeight();
        if (MenuBuilder.prompting) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, w, h);
            ("nolink".equals(MenuBuilder.entryNames[MenuBuilder.page]) ? MenuBuilder.secondaryPrompt : MenuBuilder.primaryPrompt).paint(g);
            return;
        }
        int left = 0;
        if (MenuBuilder.entryCount > 1) {
            left = MenuBuilder.leftArrow.getWidth() + 5;
            g.drawImage(MenuBuilder.leftArrow, 0, h >> 1, Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(MenuBuilder.rightArrow, w, h >> 1, Graphics.VCENTER | Graphics.RIGHT);
        }
        g.translate(left, 0);
        MenuBuilder.menuBoxes[MenuBuilder.page].paint(g);
        g.translate(-left, 0);
        g.setClip(0, 0, w, h);
    }
    
    /**
     * The id arrays are read at every index below titleIds.length, and titles and the others are
     * indexed by positions in names, so names must not be longer than titleIds.
     */
    public static void build(final int[] titleIds, final int[] iconIds, final int[] detailIds, final int[] detailIconIds, final String[] names, final int screen, final int style) {
        final String[] titles = new String[titleIds.length];
        final Image[] icons = new Image[titleIds.length];
        final String[] details = new String[titleIds.length];
        final Image[] detailIcons = new Image[titleIds.length];
        for (int i = 0; i < titleIds.length; ++i) {
            titles[i] = Engine.getText(titleIds[i]);
            icons[i] = Engine.getImage(iconIds[i]);
            details[i] = Engine.getText(detailIds[i]);
            detailIcons[i] = Engine.getImage(detailIconIds[i]);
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
            MenuBuilder.leftArrow = Engine.getImage(65541);
            MenuBuilder.rightArrow = Engine.getImage(65542);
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
                final Image detailIcon = detailIcons[j];
                if (detailIcon != null) {
                    hasDetailIcon = 1;
                }
                String detail = null;
                if (details[j] != null) {
                    // Engine.getText(2) is appended to each non-null detail string.
                    detail = details[j] + Engine.getText(2);
                }
                menuBox.setup(1, 2, hasDetailIcon);
                menuBox.setTitleImage(titles[j], icons[j], 1);
                // With a detail icon, the icon takes the cell at first index 0 and the text moves
                // to index 1; without one, the text uses index 0.
                if (detailIcon != null) {
                    menuBox.setImageItem(0, 1, null, new Image[] { detailIcon }, 0);
                    menuBox.setImageItem(1, 1, detail, null, 0);
                }
                else {
                    menuBox.setImageItem(0, 1, detail, null, 0);
                }
                menuBox.itemStates[0] = 34;
                menuBox.itemStates[1] = 5;
                // The reserved arrow width is taken off here, so every panel fits between the
                // arrows.
                menuBox.layout(Engine.getScreenWidth() - width, Engine.getScreenHeight(), false);
                MenuBuilder.menuBoxes[index] = menuBox;
                ++index;
            }
        }
        // Both prompts share this title and differ only in their body string; they are laid out at
        // full screen width, with no arrow space reserved.
        final String promptTitle = Engine.getText(49);
        MenuBuilder.primaryPrompt = new MenuBox();
        MenuBuilder.primaryPrompt.setup(1, 1, 0);
        MenuBuilder.primaryPrompt.setTitleImage(promptTitle, null, 1);
        MenuBuilder.primaryPrompt.setImageItem(0, 1, Engine.getText(140), null, 0);
        MenuBuilder.primaryPrompt.itemStates[0] = 1;
        MenuBuilder.primaryPrompt.layout(Engine.getScreenWidth(), Engine.getScreenHeight(), false);
        MenuBuilder.secondaryPrompt = new MenuBox();
        MenuBuilder.secondaryPrompt.setup(1, 1, 0);
        MenuBuilder.secondaryPrompt.setTitleImage(promptTitle, null, 1);
        MenuBuilder.secondaryPrompt.setImageItem(0, 1, Engine.getText(141), null, 0);
        MenuBuilder.secondaryPrompt.itemStates[0] = 1;
        MenuBuilder.secondaryPrompt.layout(Engine.getScreenWidth(), Engine.getScreenHeight(), false);
        MenuBuilder.page = 0;
        MenuBuilder.prompting = false;
    }
}
