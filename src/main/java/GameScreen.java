/*
 * The tower game. A block swings on the crane; 5/FIRE drops it; it lands when it overlaps the top
 * floor, else it is lost. Mode 0 is the city: towers built on its plots add population; mode 1
 * the endless tower, over when the lives run out; mode 2 the same tower against a one-minute
 * timer. update tells GameScreen2: 0 go on, 1 the menu, 2 over (or a gate refused),
 * 3 a city tower done, 4 a stage passed (tower) or a plot chosen (city).
 */
import java.io.EOFException;

import javax.microedition.lcdui.Graphics;

/**
 * All state is per instance except gameMode and level, which are static, so they are shared by
 * every instance and kept across runs.
 */
public final class GameScreen {
    static final int IDLE = 0;
    static final int CITY = 1;
    static final int BUILDING = 5;
    static final int OVER = 42;
    static final int BLOCK_WIDTH = 44;
    static final int FLOOR_HEIGHT = 16;
    static final int ROPE = 70;
    static final int RACE_TIME = 60000;
    static final int LIVES = 3;
    static final int SYDNEY = 460000;
    static final int TOWERS_SHAPED = 3;
    private static int gameMode;
    /**
     * Raises the swing speed by 8 per level in update; it grows by one per stage passed, and
     * otherwise only setLevel and resetProgress change it.
     */
    private static int level;
    private final FontRenderer smallFont;
    private final FontRenderer largeFont;
    int state;
    /**
     * x of each placed floor's centre, index 0 at the bottom; land treats a full array as a miss.
     */
    int[] floorX = new int[400];
    int height;
    int lives;
    int combo;
    int timeLeft;
    int target;
    /**
     * Swing clock: update adds dt * (40 + level * 8), so level 0 with dt 40 adds 1600; swingAngle
     * reads it shifted right 8.
     */
    int phase;
    boolean falling;
    int fallX;
    int fallY;
    private int fallSpeed;
    boolean paused;
    private boolean menuRequested;
    private boolean buildRequested;
    boolean refused;
    private int overTimer;
    int cursor;
    private int loadStep;
    private int cityStep;
    private String[] labels;
    private boolean[] hintsSeen = new boolean[3];
    StageTracker tracker;

    public GameScreen(GameScreen2 owner, FontRenderer smallFont, FontRenderer largeFont) {
        this.smallFont = smallFont;
        this.largeFont = largeFont;
    }

    public static int getGameMode() {
        return gameMode;
    }

    public static void setGameMode(int mode) {
        gameMode = mode;
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static void resetProgress() {
        level = 0;
        GameData.getInstance().bestHeights[gameMode] = 0;
    }

    public final int getState() {
        return state;
    }

    public final void newGame() {
        GameData data = GameData.getInstance();
        data.plots = new int[GameData.PLOTS];
        data.population = 0;
        data.towers = 0;
        cursor = 0;
    }

    /**
     * Tower modes start with target 0; target is checked only in mode 0, so those towers have no
     * floor goal.
     */
    public final void startMode() {
        loadStep = 0;
        refused = false;
        if (gameMode == 0) {
            state = CITY;
        } else {
            startTower(0);
        }
    }

    public final void restart() {
        state = IDLE;
    }

    public final void pause() {
        paused = true;
    }

    public final void loadGame() {
        state = CITY;
    }

    /** Starts the tower on the city's chosen plot. */
    public final void startCityTower() {
        startTower(Math.min(30, 10 + GameData.getInstance().towers * 2));
    }

    private void startTower(int floors) {
        state = BUILDING;
        height = 0;
        lives = LIVES;
        combo = 0;
        timeLeft = RACE_TIME;
        target = floors;
        phase = 0;
        falling = false;
        paused = false;
        menuRequested = false;
        overTimer = 0;
        tracker = new StageTracker(gameMode);
        tracker.setConfig(Engine.getScreenWidth() - 4, 4, 10, 10, StageTable.stages[gameMode].length, new int[] { 0, 0 });
    }

    /**
     * On the first call in a tower mode, an unpaid gate (mode - 1) opens the payment dialog; if it
     * stays unpaid, refused makes a later update in tower play return 2. Calls return 50, then
     * 100, then stay at 100.
     */
    public final int getLoadProgress() {
        if (loadStep == 0 && gameMode != 0 && !SmsPayment.isPaid(gameMode - 1)) {
            SmsPayment.runPaymentDialog(gameMode - 1);
            refused = !SmsPayment.isPaid(gameMode - 1);
            paused = false;
        }
        if (loadStep < 2) {
            loadStep++;
            labels();
        }
        return loadStep * 50;
    }

    public final int getCityProgress() {
        if (cityStep < 2) {
            cityStep++;
            labels();
        }
        return cityStep * 50;
    }

    /**
     * Texts 30 to 35, loaded once: drawScreen shows 0 when over, 1 and 2 as headings for tower and
     * city, 3 when paused, 4 under the city and 5 until the mode's first drop.
     */
    private String[] labels() {
        if (labels == null) {
            labels = new String[6];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = Engine.getText(30 + i);
            }
        }
        return labels;
    }

    public final void releaseLabels() {
        labels = null;
    }

    public final void clearLabels() {
        labels = null;
        cityStep = 0;
    }

    public final void releaseResources() {
        tracker = null;
        height = 0;
    }

    public final void onGameScreen(int action) {
        if (action == 1) {
            paused = false;
        }
    }

    public final void onCityScreen(int action) {
        if (action == 1) {
            gameMode = 0;
            state = CITY;
        }
    }

    public final void keyEvent(int keyCode, int eventType) {
        // Engine sends 0 for digit, '*' and '#' presses and 3 for other presses, so every press
        // counts and releases (1) are ignored.
        if (eventType != 0 && eventType != 3) {
            return;
        }
        int action = Engine.getGameAction(keyCode);
        // Right soft key or '#' asks for the menu in any state; update returns 1 for it before
        // anything else.
        if (action == 6 || Engine.getKeyChar(keyCode) == '#') {
            menuRequested = true;
        } else if (state == CITY) {
            // Left and right move one plot, up and down four, one row of the 4 by 4 grid. Only the
            // 0 to 15 range is checked, so left from plot 4 lands on 3. Fire on an empty plot asks
            // to build.
            int move = action == 3 ? -1 : action == 4 ? 1 : action == 1 ? -4 : action == 2 ? 4 : 0;
            if (move != 0 && cursor + move >= 0 && cursor + move < GameData.PLOTS) {
                cursor += move;
            } else if (action == 0 && GameData.getInstance().plots[cursor] == 0) {
                buildRequested = true;
            }
        } else if (paused) {
            paused = false;
        } else if (state == BUILDING && !falling && action == 0) {
            // The drop starts from the block's current swing position at speed 0 and marks the
            // mode's hint as seen.
            falling = true;
            fallX = swingX();
            fallY = swingY();
            fallSpeed = 0;
            hintsSeen[gameMode] = true;
        }
    }

    private int swingAngle() {
        return 24 * FixedMath.sin(phase >> 8) >> 10;
    }

    private int swingX() {
        return (Engine.getScreenWidth() >> 1) + (ROPE * FixedMath.sin(swingAngle()) >> 10);
    }

    /** The bottom of the hanging block. */
    private int swingY() {
        // Adds FLOOR_HEIGHT to the rope end below y 10, so drawScreen draws the block's top at
        // this y minus FLOOR_HEIGHT.
        return 10 - (ROPE * FixedMath.negativeCos(swingAngle()) >> 10) + FLOOR_HEIGHT;
    }

    private int camera() {
        // Scrolls the view once the tower passes 4 floors: height 6 gives 32 px.
        return Math.max(0, (height - 4) * FLOOR_HEIGHT);
    }

    /** The screen y of the top of the tower. */
    private int towerTop() {
        // Matches drawScreen's ground: on a 220 px screen, height 0 gives 196 and height 6 gives
        // 220 - 24 - 96 + 32 = 132.
        return Engine.getScreenHeight() - 24 - height * FLOOR_HEIGHT + camera();
    }

    /**
     * Checks run in order: menu request, city, refusal, the over timer, then the tower. The timed
     * clock in mode 2 runs even between drops, but not while paused.
     */
    public final int update(int dt, MenuBuilder panel) {
        if (menuRequested) {
            menuRequested = false;
            return 1;
        }
        if (state == CITY) {
            return buildRequested ? choosePlot() : 0;
        }
        if (refused) {
            refused = false;
            state = OVER;
            return 2;
        }
        if (state == OVER) {
            overTimer -= dt;
            return overTimer <= 0 ? endTower() : 0;
        }
        if (state != BUILDING || paused) {
            return 0;
        }
        phase += dt * (40 + level * 8);
        if (gameMode == 2 && (timeLeft -= dt) <= 0) {
            timeLeft = 0;
            return over();
        }
        if (!falling) {
            return 0;
        }
        fallSpeed += dt;
        // Speed grows by dt each tick and the block moves speed * dt / 200: with dt 40 it falls 8
        // px, then 16, then 24.
        fallY += fallSpeed * dt / 200;
        if (fallY < towerTop()) {
            return 0;
        }
        falling = false;
        if (land(fallX)) {
            if (gameMode == 0 && height >= target) {
                return over();
            }
            if (tracker.advanceStages(height)) {
                level++;
                return 4;
            }
        } else if (gameMode != 2 && --lives == 0) {
            return over();
        }
        return 0;
    }

    /** Lands a block dropped at x on the top floor (or the foundation); false if it misses. */
    final boolean land(int x) {
        // The first floor is measured against the screen centre. With below at 88, a drop at 131
        // lands (offset 43) and one at 132 misses (offset 44).
        int below = height == 0 ? Engine.getScreenWidth() >> 1 : floorX[height - 1];
        int offset = Math.abs(x - below);
        if (offset >= BLOCK_WIDTH || height == floorX.length) {
            combo = 0;
            return false;
        }
        // Offsets of 4 px or less extend the combo; any other landing or a miss resets it.
        combo = offset <= 4 ? combo + 1 : 0;
        floorX[height++] = x;
        return true;
    }

    /**
     * Returns 0 so play goes on showing the over state for 1500 of dt before endTower runs.
     */
    private int over() {
        state = OVER;
        overTimer = 1500;
        int[] best = GameData.getInstance().bestHeights;
        best[gameMode] = Math.max(best[gameMode], height);
        return 0;
    }

    private int endTower() {
        if (gameMode != 0) {
            // Mode 2 always requests a save; mode 1 keeps whatever request was pending.
            GameScreen2.saveRequested = gameMode == 2 || GameScreen2.saveRequested;
            return 2;
        }
        GameData data = GameData.getInstance();
        // A plot gets at least 1 so it counts as built even with no floors. Population gains
        // height * 2000 + level * 500: 12 floors at level 2 add 25000.
        data.plots[cursor] = Math.max(1, height);
        data.population += height * 2000 + level * 500;
        data.towers++;
        state = CITY;
        GameScreen2.saveRequested = true;
        return 3;
    }

    /** The city's gates: 2 once it has taken shape, 3 once its population passes Sydney's. */
    private int choosePlot() {
        buildRequested = false;
        GameData data = GameData.getInstance();
        // && binds tighter than ||: gate 2 is asked only once 3 towers exist, and gate 3 only if
        // gate 2 passed or was not needed and population exceeds SYDNEY. A refusal returns 2,
        // otherwise 4.
        if (data.towers >= TOWERS_SHAPED && !pay(2) || data.population > SYDNEY && !pay(3)) {
            return 2;
        }
        return 4;
    }

    private static boolean pay(int gate) {
        if (!SmsPayment.isPaid(gate)) {
            SmsPayment.runPaymentDialog(gate);
        }
        return SmsPayment.isPaid(gate);
    }

    public final void resetAllFlags() {
        hintsSeen = new boolean[3];
    }

    public final RecordData saveFlags(RecordData data) {
        for (int i = 0; i < hintsSeen.length; i++) {
            data.writeBoolean(hintsSeen[i]);
        }
        return data;
    }

    public final void loadFlags(RecordData data) throws EOFException {
        for (int i = 0; i < hintsSeen.length; i++) {
            hintsSeen[i] = data.readBoolean();
        }
    }

    public final void drawScreen(Graphics g) {
        int w = Engine.getScreenWidth();
        int h = Engine.getScreenHeight();
        String[] text = labels();
        MenuBox.drawGradient(g, 0, 0, w, h, 0x6fa8dc, 0xd9ecff, 1);
        ImageResource digits = ResourceLoader.loadImage(131100);
        if (state == CITY) {
            drawCity(g, w, h);
            smallFont.draw(g, text[2], 4, 4, Graphics.TOP | Graphics.LEFT);
            FixedMath.drawNumber(g, digits, GameScreen2.roundValue(GameData.getInstance().population), 0, 'p', false, w - 4, 4, Graphics.TOP | Graphics.RIGHT);
            smallFont.draw(g, text[4], w >> 1, h - 4, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        int camera = camera();
        int ground = h - 24 + camera;
        g.setColor(0x5a8f3c);
        g.fillRect(0, ground, w, h);
        for (int i = 0; i < height; i++) {
            drawBlock(g, floorX[i], ground - (i + 1) * FLOOR_HEIGHT, i);
        }
        int x = falling ? fallX : swingX();
        int y = falling ? fallY : swingY();
        if (state == BUILDING) {
            g.setColor(0x333333);
            if (!falling) {
                g.drawLine(w >> 1, 0, x, y - FLOOR_HEIGHT);
            }
            drawBlock(g, x, y - FLOOR_HEIGHT, height);
        }
        smallFont.draw(g, text[1], 4, 4, Graphics.TOP | Graphics.LEFT);
        FixedMath.drawNumber(g, digits, height, 0, ' ', false, 4, 20, Graphics.TOP | Graphics.LEFT);
        if (combo > 1) {
            FixedMath.drawNumber(g, digits, combo, 0, 'x', false, w >> 1, 20, Graphics.TOP | Graphics.HCENTER);
        }
        if (gameMode == 2) {
            // Seconds are rounded up: 1500 left shows 2, 1 shows 1.
            FixedMath.drawNumber(g, digits, (timeLeft + 999) / 1000, 0, 's', false, w - 4, 20, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.setColor(0xd03030);
            for (int i = 0; i < lives; i++) {
                g.fillRect(w - 12 - i * 10, 40, 8, 8);
            }
        }
        if (tracker != null) {
            for (int i = 0; i < tracker.stepCount; i++) {
                // stageIndex -1 draws every marker as passed; markers run leftward from posX, one
                // cellWidth each.
                boolean passed = tracker.stageIndex == -1 || i < tracker.stageIndex;
                ImageResource marker = passed ? tracker.imageOn : tracker.imageOff;
                if (marker != null) {
                    marker.setFrame(tracker.frames[passed ? 1 : 0]);
                    marker.draw(g, tracker.posX - (i + 1) * tracker.cellWidth, tracker.posY);
                }
            }
        }
        // One message at most, in priority: over, paused, then the first-drop hint until the
        // mode's first drop.
        String message = state == OVER ? text[0] : paused ? text[3] : hintsSeen[gameMode] ? null : text[5];
        if (message != null) {
            largeFont.draw(g, message, w >> 1, h >> 1, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    private static void drawBlock(Graphics g, int x, int y, int index) {
        g.setColor(index % 2 == 0 ? 0xc8643c : 0xb45a37);
        g.fillRect(x - BLOCK_WIDTH / 2, y, BLOCK_WIDTH, FLOOR_HEIGHT);
        g.setColor(0xfff2a8);
        for (int i = 0; i < 4; i++) {
            g.fillRect(x - BLOCK_WIDTH / 2 + 4 + i * 10, y + 4, 6, 7);
        }
    }

    private void drawCity(Graphics g, int w, int h) {
        int[] plots = GameData.getInstance().plots;
        // Cells fill a 4 by 4 grid: on 176 by 220, min(176, 160) / 4 = 40 px cells, with a left
        // margin of (176 - 160) / 2 = 8.
        int cell = Math.min(w, h - 60) / 4;
        int left = (w - cell * 4) >> 1;
        int top = 30;
        for (int i = 0; i < GameData.PLOTS; i++) {
            int x = left + i % 4 * cell;
            int y = top + i / 4 * cell;
            g.setColor(0x5a8f3c);
            g.fillRect(x + 1, y + 1, cell - 2, cell - 2);
            if (plots[i] > 0) {
                int tall = Math.min(cell - 6, 4 + plots[i]);
                g.setColor(0xc8643c);
                g.fillRect(x + cell / 4, y + cell - 3 - tall, cell / 2, tall);
            }
            if (i == cursor) {
                g.setColor(0xffff00);
                g.drawRect(x, y, cell - 1, cell - 1);
            }
        }
    }
}
