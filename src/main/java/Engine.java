/*
 * The engine: texts, JAD properties, record stores, music, the painter, keys, and the screen
 * machine that drives GameScreen2's callbacks. Each screen has a row in SCREENS; moving to a
 * screen fades out, releases and loads its load groups (with paintProgress), builds its menu,
 * then fades in. A screen may open a child screen (openScreen) that takes over until it leaves.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Engine {
    /**
     * Target value meaning go back: go swaps it for previous, the last of screens 33 or 44 that
     * was left, and does nothing while previous is still -1.
     */
    static final int RETURN = -4;
    private static final int CUSTOM = -1;
    private static final int FADE = 200;
    private static final int[] LOAD_ORDER = { 4, 0, 1, 2, 3, 5 };
    // row: style (CUSTOM, 0 list, 4 dialog, 5 text), title text, load groups (bits), next (-2),
    // other exit (-3), back; then per item: label text, command, target, kind (0 item, 1 option,
    // 2 text)
    private static final int[][] SCREENS = new int[45][];
    static {
        // Engine.start targets 25; its next exit leads to 26 and that one's to 0, so each of these
        // two custom screens leaves for the next one when update returns -2.
        SCREENS[25] = new int[] { CUSTOM, 0, 1 << 4, 26, -1, -1 };
        SCREENS[26] = new int[] { CUSTOM, 0, 1 << 4, 0, -1, -1 };
        // Row 0 holds 46 ints, so enter builds (46 - 6) / 4 = 10 items. Item 0 (label 28, command
        // -1, target 32) only moves to 32; item 1 runs command 2, then moves to 28. Items whose
        // target is -1 move nowhere, since go ignores negative ids.
        SCREENS[0] = new int[] { 0, 0, 1 | 1 << 3, -1, -1, 14, 28, -1, 32, 0, 4, 2, 28, 0, 5, -1, 2, 0, 27, -1, 27, 0, 0, -1, -1, 0,
                6, -1, 3, 0, 4, 2, 29, 0, 0, -1, -1, 0, 7, -1, 6, 0, 8, -1, 14, 0 };
        SCREENS[2] = new int[] { 0, 5, 1, -1, -1, 0, 9, -1, 1, 0, 10, 5, 33, 0, 11, 6, 33, 0 };
        SCREENS[1] = new int[] { 0, 9, 1, -1, -1, 2, 12, 4, 44, 0, 13, 16, 44, 0 };
        SCREENS[3] = new int[] { 0, 6, 1, -1, -1, 0, 0, -1, -1, 0, 14, 21, -1, 1, 0, -1, -1, 0, 0, -1, -1, 0, 0, -1, -1, 0,
                15, 24, -1, 0, 16, 27, -1, 0, 25, 14, -1, 0 };
        SCREENS[6] = new int[] { 5, 7, 1, -1, -1, 0, 17, -1, -1, 2 };
        SCREENS[14] = new int[] { 4, 18, 1, -1, -1, 0, 19, -1, 41, 0, 22, -1, 0, 0 };
        SCREENS[41] = new int[] { CUSTOM, 0, 0, -1, -1, -1 };
        SCREENS[9] = new int[] { 0, 33, 1 | 1 << 2, -1, -1, RETURN, 23, -1, RETURN, 0, 24, 11, 33, 0, 25, 19, 33, 0, 0, -1, -1, 0,
                14, 12, -1, 1, 0, -1, -1, 0, 0, -1, -1, 0, 26, 16, 0, 0 };
        SCREENS[33] = new int[] { CUSTOM, 0, 1 << 2, 2, -1, -1 };
        SCREENS[44] = new int[] { CUSTOM, 0, 1 << 2, -1, -1, -1 };
        SCREENS[27] = new int[] { CUSTOM, 0, 1 | 1 << 3, -1, 0, -1 };
        SCREENS[28] = new int[] { CUSTOM, 0, 1 | 1 << 3, 0, -1, -1 };
        SCREENS[29] = new int[] { CUSTOM, 0, 1 | 1 << 3, 0, -1, -1 };
        SCREENS[34] = new int[] { CUSTOM, 0, 1 | 1 << 3, -1, -1, -1 };
        SCREENS[32] = new int[] { CUSTOM, 0, 1 | 1 << 3, -1, 0, -1 };
    }
    // where a command that update returns leads
    private static final int[] COMMAND_TARGETS = { -1, -1, -1, -1, -1, -1, -1, 9, -1, 44, -1, -1, -1, -1, -1, -1, -1, 33, 9 };

    static MIDlet midlet;
    static GameScreen2 game;
    static Canvas canvas;
    private static String[] texts;
    private static final Painter painter = new Painter();
    private static MenuBuilder featurePanel;
    private static MenuController menuController;
    private static int volume = 3;
    private static Player player;

    static int screen = -1;
    /**
     * Child screen opened by openScreen, or -1; while set, it receives update, input and painting
     * in place of screen.
     */
    static int child = -1;
    static int previous = -1;
    static MenuBox box;
    /**
     * Screen being moved to, or -1 when no move runs; go only starts a new move while this is -1.
     */
    private static int target = -1;
    /**
     * Fade clock: rises from 0 to FADE while fading out, then falls from FADE to 0 while fading
     * in.
     */
    private static int fade;
    private static boolean fadingIn;
    /**
     * Bit g is set while load group g is loaded.
     */
    private static int loadedGroups;
    private static int loadGroup = -1;
    private static int loadStep;
    private static int percent;

    /**
     * Fade starts at FADE, so the first tick skips the fade-out and starts loading screen 25 at
     * once.
     */
    public static void start(MIDlet m, Canvas c) {
        midlet = m;
        canvas = c;
        target = 25;
        fade = FADE;
    }

    public static int getScreenWidth() {
        return canvas == null ? 176 : canvas.getWidth();
    }

    public static int getScreenHeight() {
        return canvas == null ? 220 : canvas.getHeight();
    }

    /**
     * Texts are read once and split at each '\n' into newlines + 1 entries: "a\nb\n" gives 3
     * entries, the last empty. A missing file leaves one empty entry. Ids outside the table give
     * null.
     */
    public static String getText(int id) {
        if (texts == null) {
            byte[] data = loadResource("texts.txt");
            String all = "";
            try {
                all = new String(data, "UTF-8");
            } catch (Exception e) {
            }
            int count = 1;
            for (int i = all.indexOf('\n'); i != -1; i = all.indexOf('\n', i + 1)) {
                count++;
            }
            texts = new String[count];
            int start = 0;
            for (int i = 0; i < count; i++) {
                int end = all.indexOf('\n', start);
                texts[i] = all.substring(start, end == -1 ? all.length() : end);
                start = end + 1;
            }
        }
        return id >= 0 && id < texts.length ? texts[id] : null;
    }

    public static String getProperty(int index) {
        return getNamedProperty("DCHOC-" + index);
    }

    public static String getNamedProperty(String name) {
        return midlet == null ? null : midlet.getAppProperty(name);
    }

    public static Painter getPainter() {
        return painter;
    }

    public static MenuBuilder getFeaturePanel() {
        if (featurePanel == null) {
            featurePanel = new MenuBuilder();
        }
        return featurePanel;
    }

    public static MenuController getMenuController() {
        if (menuController == null) {
            menuController = new MenuController();
        }
        return menuController;
    }

    public static byte[] loadResource(int id) {
        return loadResource(id + ".bin");
    }

    private static byte[] loadResource(String name) {
        InputStream in = Engine.class.getResourceAsStream("/" + name);
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    public static Image getImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only record 1 is used. A store that does not exist makes openRecordStore throw, so the
     * result is null, as it is for a store with no records.
     */
    public static RecordData loadRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data == null ? null : new RecordData(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(String name, RecordData data, int flags) {
        writeRecord(name, data == null ? null : data.toByteArray());
    }

    /**
     * The first write adds the record, later writes replace record 1; any error is dropped.
     */
    public static void writeRecord(String name, byte[] data) {
        try {
            if (data == null) {
                RecordStore.deleteRecordStore(name);
                return;
            }
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void setVolume(int v) {
        volume = v;
        if (player != null) {
            if (v == 0) {
                stopMusic();
            } else {
                setPlayerVolume();
            }
        }
    }

    public static int getVolume() {
        return volume;
    }

    private static void setPlayerVolume() {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            // Level is volume times 20: the default 3 gives 60, and 5 gives 100.
            control.setLevel(volume * 20);
        }
    }

    /**
     * Stops the current music first, so only one player is held; with volume 0 nothing new starts.
     * Any failure leaves player null.
     */
    public static void playMusic(int id, int loops) {
        stopMusic();
        if (volume == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(Engine.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            setPlayerVolume();
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    public static int getKeyChar(int keyCode) {
        return keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#' ? keyCode : 0;
    }

    /** 0 fire, 1 up, 2 down, 3 left, 4 right (or the keys 5, 2, 8, 4, 6), 5 left soft key, 6 right soft key, -1 none. */
    public static int getGameAction(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return keyCode == -6 ? 5 : 6;
        }
        int action = 0;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
        case Canvas.FIRE:
            return 0;
        case Canvas.UP:
            return 1;
        case Canvas.DOWN:
            return 2;
        case Canvas.LEFT:
            return 3;
        case Canvas.RIGHT:
            return 4;
        default:
            // Keys the canvas gives no direction for fall back to their digit: '5' maps to 0, '2'
            // to 1, '8' to 2, '4' to 3, '6' to 4; any other code gives -1.
            return "52846".indexOf(keyCode);
        }
    }

    public static int getCommandBarHeight() {
        return GameScreen2.mainFont.getHeight() + 4;
    }

    /** Opens a child screen over the current one; it runs until it leaves through its next exit. */
    public static void openScreen(int id, int title, MenuBox menu, int flags) {
        child = id;
        game.onScreenEvent(id, 1);
    }

    private static boolean isMenu(int id) {
        return SCREENS[id][0] != CUSTOM;
    }

    static int current() {
        return child != -1 ? child : screen;
    }

    /**
     * A running move is never interrupted: while target is set, later requests are dropped, as are
     * negative ids.
     */
    private static void go(int to) {
        if (to == RETURN) {
            to = previous;
        }
        if (to >= 0 && target == -1) {
            target = to;
            fade = 0;
            fadingIn = false;
        }
    }

    /**
     * A move runs in three stages: fade grows to FADE, then each tick does at most one loading
     * step until loadNext returns true, then enter switches screens and fade counts back to 0.
     * With no move running, the screen is updated only when its load percentage reads 0.
     */
    public static void tick(int dt) {
        if (target != -1) {
            if (!fadingIn && fade < FADE) {
                fade += dt;
                return;
            }
            if (!fadingIn) {
                if (!loadNext()) {
                    return;
                }
                enter(target);
                fadingIn = true;
                fade = FADE;
            }
            fade -= dt;
            if (fade <= 0) {
                target = -1;
                fadingIn = false;
            }
            return;
        }
        if (screen < 0 || (percent = loading()) > 0) {
            return;
        }
        int id = current();
        int[] row = SCREENS[id];
        // While a child is open, the parent screen is updated too, unless GameScreen2.saveDone is
        // set; the parent's result is ignored.
        if (child != -1 && !GameScreen2.saveDone) {
            game.update(screen, dt);
        }
        int result = game.update(id, dt);
        // A child leaving with -2 is released and the move follows the parent's next exit, not the
        // child's.
        if (child != -1 && result == -2) {
            game.onRelease(child);
            child = -1;
            result = -1;
            go(SCREENS[screen][3]);
        } else if (result == -2) {
            go(row[3]);
        } else if (result == -3) {
            go(row[4]);
        } else if (result >= 0) {
            game.runCommand(result);
            go(result < COMMAND_TARGETS.length ? COMMAND_TARGETS[result] : -1);
        }
    }

    /** The load percentage that the current screen reports, 0 when it has nothing to load. */
    private static int loading() {
        int value = game.getLoadPercent(screen);
        // A value at 0 or below, or at 100 or above, counts as nothing to load.
        return value > 0 && value < 100 ? value : 0;
    }

    /** Releases the groups the target does not use and loads one step of the next group it needs. */
    private static boolean loadNext() {
        // Called once per tick after fade-out. Groups loaded but not wanted are released first.
        // Then, in LOAD_ORDER, the first wanted group not yet loaded gets one step and the call
        // returns false; a group whose steps are used up is marked loaded and the walk goes on in
        // the same call. Screen 0 wants 1 | 1 << 3 = 9, so group 0 loads before group 3; if group
        // 0 has two steps, calls one and two run steps 0 and 1, and call three marks it loaded and
        // starts group 3.
        int wanted = SCREENS[target][2];
        for (int g = 0; g < 6; g++) {
            if ((loadedGroups & 1 << g) != 0 && (wanted & 1 << g) == 0) {
                game.releaseResources(g);
                loadedGroups &= ~(1 << g);
            }
        }
        for (int i = 0; i < LOAD_ORDER.length; i++) {
            int order = LOAD_ORDER[i];
            if ((wanted & 1 << order) != 0 && (loadedGroups & 1 << order) == 0) {
                if (loadGroup != order) {
                    loadGroup = order;
                    loadStep = 0;
                }
                if (loadStep < game.getLoadSteps(order)) {
                    game.loadGroupStep(order, loadStep++);
                    return false;
                }
                loadedGroups |= 1 << order;
                loadGroup = -1;
            }
        }
        return true;
    }

    /**
     * The old screen gets event 2 and is released before the new one is built; the new screen gets
     * enterScreen and event 1 only after screen is set.
     */
    private static void enter(int to) {
        int from = screen;
        if (from >= 0) {
            game.onScreenEvent(from, 2);
            game.onRelease(from);
        }
        // Only leaving 33 or 44 updates previous, so RETURN can only lead back to one of them.
        if (from == 33 || from == 44) {
            previous = from;
        }
        box = null;
        int[] row = SCREENS[to];
        if (isMenu(to)) {
            box = new MenuBox();
            int count = (row.length - 6) / 4;
            game.setupMenu(to, box, 1, count, 0);
            if (row[1] != 0) {
                GameScreen2.setLabel(box, game.getLabel(to, row[1], -1), null, 1);
            }
            for (int i = 0; i < count; i++) {
                int k = 6 + i * 4;
                String label = game.getLabel(to, row[k], i);
                if (row[k + 3] == 1) {
                    game.setTextItem(to, box, i, label, null, null, 0, 5, row[k + 1]);
                } else {
                    game.setItem(to, box, i, row[k + 3] == 2 ? 1 : 0, label, null, null, row[k + 1]);
                }
            }
            GameScreen2.setStyle(box, row[0]);
            game.onLoadResult(to, box, 1);
            game.onLoadResult(to, box, 2);
            game.layoutPanel(box);
        }
        screen = to;
        percent = 0;
        game.enterScreen(from, to, box);
        game.onScreenEvent(to, 1);
    }

    public static void keyPressed(int keyCode) {
        if (target != -1 || screen < 0) {
            return;
        }
        int id = current();
        boolean soft = keyCode == -6 || keyCode == -7;
        // Event type 0 marks a digit, '*' or '#', 3 any other key; the last argument flags the
        // soft keys.
        game.onInputEvent(id, keyCode, getKeyChar(keyCode) != 0 ? 0 : 3, soft ? 1 : 0);
        if (box == null || child != -1 || !GameScreen2.allowsInput(id)) {
            return;
        }
        int[] row = SCREENS[id];
        // Right soft key with command 53 enabled takes the back exit at row index 5.
        if (keyCode == -7 && game.isCommandEnabled(53)) {
            go(row[5]);
            return;
        }
        if (keyCode == -6 && !game.isCommandEnabled(47)) {
            return;
        }
        int option = box.keyPressed(keyCode, 0);
        // A non-negative result from box.keyPressed is taken as an option index, and that item's
        // command runs without moving.
        if (option >= 0) {
            game.runCommand(row[6 + option * 4 + 1]);
        } else if (box.chosen >= 0) {
            int k = 6 + box.chosen * 4;
            // chosen is cleared at once so the choice fires a single time; only kind 0 items act,
            // running their command if it is 0 or more and then going to their target.
            box.chosen = -1;
            if (row[k + 3] == 0) {
                if (row[k + 1] >= 0) {
                    game.runCommand(row[k + 1]);
                }
                go(row[k + 2]);
            }
        }
    }

    public static void keyReleased(int keyCode) {
        if (screen >= 0) {
            game.onInputEvent(current(), keyCode, 1, keyCode == -6 || keyCode == -7 ? 1 : 0);
        }
    }

    public static void paint(Graphics g) {
        painter.setGraphics(g);
        int w = getScreenWidth();
        int h = getScreenHeight();
        g.setClip(0, 0, w, h);
        // Once fully faded out, only the load progress is drawn: loadStep * 100 / steps, so step 1
        // of 4 draws 25, and a group with no steps draws 100.
        if (target != -1 && !fadingIn && fade >= FADE) {
            if (loadGroup >= 0) {
                int steps = game.getLoadSteps(loadGroup);
                game.paintProgress(g, steps == 0 ? 100 : loadStep * 100 / steps);
            }
            return;
        }
        if (screen < 0) {
            return;
        }
        if (percent > 0) {
            game.paintProgress(g, percent);
            return;
        }
        int id = current();
        if (box != null && child == -1) {
            game.paintPanel(id, g, box);
            g.setClip(0, 0, w, h);
            int bar = getCommandBarHeight();
            if (game.isCommandEnabled(47)) {
                GameScreen2.mainFont.draw(g, getText(1), 2, h - bar + 2, Graphics.TOP | Graphics.LEFT);
            }
            if (game.isCommandEnabled(53)) {
                GameScreen2.mainFont.draw(g, getText(3), w - 2, h - bar + 2, Graphics.TOP | Graphics.RIGHT);
            }
        } else {
            game.paintScreen(id, g);
        }
        g.setClip(0, 0, w, h);
        if (target != -1) {
            // step maps fade onto 0 to 400, so fade 50 gives 100. Fading out passes step and
            // fading in passes 400 - step, so the value rises from 0 toward 400 in both halves.
            int step = fade * 400 / FADE;
            // A box whose type is 4 gets paintShade with previous; every other case gets
            // paintOverlay with bit 0 for fading in and bit 1 for a menu screen.
            if (box != null && box.type == 4) {
                game.paintShade(fadingIn ? 1 : 0, previous, fadingIn ? 400 - step : step);
            } else {
                game.paintOverlay((fadingIn ? 1 : 0) | (box != null ? 2 : 0), screen, target, fadingIn ? 400 - step : step, g);
            }
        }
    }
}
