/*
 * Acts as the menu and screen callback layer between the engine's numbered screens and the game
 * itself: the engine asks it to update, paint, load, release and handle input for a screen number,
 * and it dispatches each request to the menu controller, the feature panel, the splash animations
 * or the GameScreen it owns. The constructor builds the GameScreen and feature panel first,
 * because loadGameData and resetGame depend on both. Static flags such as saveRequested,
 * restartMusic, gameLoading and cityLoading carry requests between runCommand, onScreenEvent and
 * the next update or load call. Settings (volume and the more-games flag) and game progress are
 * persisted as separate records, each written in the same field order it is read back.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{
	private GameScreen game;
	/**
	 * Created in loadGroupStep for group 4 and released in releaseResources for group 4.
	 */
	private Animation splashAnimation;
	private Animation introAnimation;
	private Animation progressBar;
	/**
	 * Set by a confirm key on screens 25 and 26, and consumed by update to end the splash early.
	 */
	private boolean skipRequested;
	private MenuBox currentMenu;
	/**
	 * Last screen passed to enterScreen; update uses it when restartMusic asks for the music to be
	 * replayed.
	 */
	private int currentScreen;
	private boolean refreshMusic;
	/**
	 * Resource id of the music now playing, or -1 for none; reset to -1 so that playScreenMusic
	 * starts the track again even if it is unchanged.
	 */
	private int currentMusic = -1;
	private boolean moreGamesSeen;
	private boolean gameStarted;
	/**
	 * Makes the next releaseResources(2) release the game labels once, then it is cleared.
	 */
	private boolean releasePending;
	/**
	 * Read by getLoadPercent and onRelease to decide whether the game or city progress counts and
	 * whether resources are freed.
	 */
	private static boolean gameLoading;
	private static boolean cityLoading;
	/**
	 * Any code may set this; the next update call writes the game data and clears it.
	 */
	public static boolean saveRequested;
	// key sequence that unlocks the cheat message
	private static final int[] cheatSequence = { 55, 56, 54, 51, 50, 50, 52, 51, 50, 56 };
	public static boolean cheatActive;
	/**
	 * Ring buffer of the last cheatSequence.length key chars on screen 0, indexed by keyCount
	 * modulo that length.
	 */
	private int[] keyHistory;
	private int keyCount;
	private MenuBox messageBox;
	/**
	 * Remaining display time of messageBox; update subtracts each dt and closes the box at zero or
	 * below.
	 */
	private int messageTimer;
	private boolean hasLinks;
	private boolean limitedMode = false;
	private MenuBuilder featurePanel;
	private MenuController menuController;
	private boolean inGame;
	private boolean hasExtraMenu;
	private boolean panelAvailable;
	private boolean skipKey;
	private FontRenderer smallFont;
	public static FontRenderer mainFont;
	private FontRenderer highlightFont;
	private static FontRenderer defaultFont;
	private boolean highlightLoaded;
	/**
	 * Menu item to select the next time screen 0 or 43 is entered, or -1 for none.
	 */
	private int pendingSelection = -1;
	public static boolean restartMusic;
	private static boolean forceMusic;
	private static boolean logoShown = false;
	private static int logoFrames = 0;
	public static boolean saveDone = false;
	/**
	 * Shared scratch buffer for roundValue; ten slots are enough for any positive int.
	 */
	private static int[] digits = new int[10];

	public final boolean isGameStarted()
	{
		return this.gameStarted;
	}

	public final void stopGame() {
		this.gameStarted = false;
	}

	public GameScreen2(DCDistrict midlet, FontRenderer menuFont, FontRenderer plainFont, FontRenderer gameSmallFont, FontRenderer gameLargeFont)
	{
		// Math tables and the random generator are set up before GameScreen is built. The static
		// flags are reset here because they outlive a single instance.
		FixedMath.init();
		FixedMath.initRandom();
		saveRequested = false;
		cheatActive = false;
		restartMusic = false;
		// The game and feature panel must exist before loadGameData, which may call resetGame and
		// so touch both.
		this.game = new GameScreen(this, gameSmallFont, gameLargeFont);
		this.progressBar = new Animation(ResourceLoader.loadImage(131360));

		mainFont = menuFont;
		defaultFont = plainFont;

		this.hasLinks = (Engine.getProperty(5) != null);
		this.featurePanel = Engine.getFeaturePanel();
		this.panelAvailable = this.featurePanel.activate(2);
		this.menuController = Engine.getMenuController();
		this.limitedMode = (this.menuController.getMode() == 4);
		this.hasExtraMenu = this.menuController.checkOption(2);

		try {
			// If the small font cannot be built, smallFont stays null and onLoadResult then passes
			// null to setFonts.
			this.smallFont = new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0, -1);
		}
		catch (IOException e)
		{
		}

		cityLoading = false;
		gameLoading = false;
		this.releasePending = false;

		loadGameData();

		this.currentMusic = -1;
		RecordData settings = Engine.loadRecord("settings");

		// Settings hold a volume byte followed by the more-games flag, the order saveSettings
		// writes them; a short record keeps whatever was read before the EOF.
		if (settings != null)
			try {
				Engine.setVolume(settings.readByte());
				this.moreGamesSeen = settings.readBoolean();
			} catch (EOFException e) {
			}
	}

	public final void onResume() {
		this.refreshMusic = true;
		this.currentMusic = -1;
	}

	/**
	 * Advances the given screen by dt time units. It returns -1 to stay on the screen, 0 when a
	 * tick is swallowed, -2 or -3 when the current step ends, and 7, 9, 17 or 18 for the listed
	 * game results. Screen-specific work runs first, then the message box timer.
	 */
	public final int update(int screen, int dt)
	{
		if (!this.inGame) {
			MainCanvas.menuActive = true;
		}

		// skipNextKey makes exactly one following tick do nothing and return 0.
		if (this.skipKey) {
			this.skipKey = false;
			return 0;
		}

		if (saveRequested) {
			saveGameData();
			saveRequested = false;
		}

		if (this.refreshMusic) {
			this.refreshMusic = false;

			// The first tick after onResume returns straight away on the game screens,
			// before music is set up again.
			if (screen == 33)
			return 7;
			if (screen == 44) {
				return 18;
			}

			playScreenMusic(screen);
		}

		if (restartMusic) {
			playScreenMusic(this.currentScreen);
			restartMusic = false;
		}

		switch (screen)
		{
		case 25:
		case 42:
		case 43:
			if (!logoShown)
			{
				// The test uses the value before it is incremented, so logoShown becomes true on
				// the 22nd call and the counter starts again at zero.
				if (logoFrames++ > 20) {
					logoFrames = 0;
					logoShown = true;
				}
				break;
			}
			// Once the logo phase is over, the splash plays until it finishes or a skip is asked
			// for; either way the flag is cleared and -2 is returned.
			if (!this.skipRequested && !this.splashAnimation.isFinished()) {
				this.splashAnimation.update(dt);
				break;
			}
			this.skipRequested = false;
			return -2;

		case 26:
			if (this.skipRequested) {
				return -2;
			}
			if (this.introAnimation.isFinished()) {
				return -2;
			}
			this.introAnimation.update(dt);
			break;

		case 27:
			if (this.featurePanel.update(dt) != 0) {
				return -3;
			}
			break;

		case 28:
		case 29:
			saveGameData();
			saveDone = true;
			break;

		case 30:
		case 31:
		case 32:
		case 35:
		case 36:
			int mode;
			// A non-zero tick result both ends the menu step and updates limitedMode; mode 4 is
			// the same value the constructor and saveGameData check.
			if ((mode = this.menuController.tick(dt)) != 0)
			{
				this.limitedMode = (mode == 4);

				if (screen == 32) {
					return -3;
				}
				return -2;
			}
			break;

		case 33:
			int result;
			// A game result of 0 means still running. Result 2 ends play, marks labels for
			// release, and in mode 1 also queues a save for the next tick.
			if ((result = this.game.update(dt, this.featurePanel)) == 0) {
				return -1;
			}

			if (result == 1)
				return 7;
			if (result == 3)
				return 9;
			if (result == 2) {
				this.releasePending = true;
				if (GameScreen.getGameMode() == 1) {
					saveRequested = true;
				}
				return -2;
			}
			// other results continue with the panel handling below

		case 34:
		case 37:
			if (this.featurePanel.update(dt) != 0) {
				return -2;
			}
			break;

		case 44:
			int cityResult;
			if ((cityResult = this.game.update(dt, this.featurePanel)) == 0) {
				return -1;
			}

			if (cityResult == 1)
				return 18;
			if (cityResult == 4) {
				return 17;
			}
			break;

		default:
			break;
		}

		// The timer only counts down while positive, so a messageTimer of zero leaves any box
		// alone.
		if (this.messageTimer > 0) {
			this.messageTimer -= dt;

			if (this.messageTimer <= 0) {
				if (this.messageBox != null) {
					this.messageBox.close();
					this.messageBox = null;
				}
			}
		}

		return -1;
	}

	/**
	 * Paints the given screen. The logo image is loaded again on every paint until logoShown is
	 * set, and a failed load falls through to paint nothing more than the black fill.
	 */
	public final void paintScreen(int screen, Graphics g)
	{
		Painter painter = Engine.getPainter();
		painter.setGraphics(g);
		switch (screen)
		{
		case 25:
			if (!logoShown) {
				g.setColor(0);
				g.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());
				Image logo = null;
				try {
					logo = Image.createImage("/customer_logo.png");
				} catch (IOException e) {
				}

				if (logo != null) {
					g.drawImage(logo, 0, 0, 0);
					return;
				}
				break;
			}

			painter.setColor(0xFFFFFF);
			painter.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());

			// Both splash animations are drawn at the centre of the screen; halving by shift gives
			// for example 120 for a width of 240.
			this.splashAnimation.draw(Engine.getScreenWidth() >> 1, Engine.getScreenHeight() >> 1);
			return;
		case 26:
			painter.setColor(0xFFFFFF);
			painter.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());

			this.introAnimation.draw(Engine.getScreenWidth() >> 1, Engine.getScreenHeight() >> 1);
			return;
		case 27:
		case 34:
		case 37:
			drawBackground(g);
			this.featurePanel.paint(g);
			return;
		case 28:
		case 29:
			drawBackground(g);
			return;
		case 30:
		case 31:
		case 32:
		case 35:
		case 36:
		case 42:
		case 43:
			drawBackground(g);
			// The menu list is painted only while the controller is visible and has a list, so a
			// closed controller leaves just the gradient.
			if (this.menuController.visible && this.menuController.list != null) {
				this.menuController.list.paint(g);
			}
			return;
		case 33:
		case 44:
			this.game.drawScreen(g);
			return;
		case 38:
		case 39:
		case 40:
		case 41:
			painter.setColor(0);
			painter.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());
			break;
		default:
			break;
		}
	}

	/**
	 * Records the new screen and box, sets inGame for screens that switch between menu and play,
	 * and starts the music for the target. Leaving screen 3 saves the settings first, so volume
	 * changes made there persist.
	 */
	public final void enterScreen(int from, int to, MenuBox box)
	{
		switch (to) {
		case 0:
		case 43:
			this.inGame = false;
			if (from == 29) {
				box.select(6);
				break;
			}
			// pendingSelection is used once and then reset to -1.
			if (this.pendingSelection != -1) {
				box.select(this.pendingSelection);

				this.pendingSelection = -1;
			}
			break;
		case 3:
		case 9:
			this.inGame = false;
			break;
		case 33:
			this.inGame = true;
			break;
		case 41:
			MainCanvas.instance.closing = true;
			break;
		default:
			break;
		}

		if (from == 3)
			saveSettings();
		playScreenMusic(to);

		this.currentMenu = box;
		this.currentScreen = to;
	}

	public final void onInputEvent(int screen, int keyCode, int eventType, int softKey)
	{
		int keyChar = Engine.getKeyChar(keyCode);
		// Confirm means either numeric key 5 on event type 0 or game action 0 on event type 3.
		boolean confirm = eventType == 0 && keyChar == Canvas.KEY_NUM5 || eventType == 3 && Engine.getGameAction(keyCode) == 0;
		switch (screen)
		{
		case 0:
			// The cheat check runs only when engine property 16 is present.
			if ((eventType == 0) && (Engine.getProperty(16) != null)) {
				if (this.keyHistory == null) {
					this.keyHistory = new int[cheatSequence.length];
				}
				// After storing the newest key at keyCount modulo the length, the comparison
				// starts at the slot after it, which holds the oldest key. So the last ten keys
				// must equal cheatSequence in order; while fewer than ten keys have been pressed,
				// the empty slots hold 0 and cannot match.
				this.keyHistory[(this.keyCount % cheatSequence.length)] = keyChar;

				boolean mismatch = false;
				for (int i = 0; (i < cheatSequence.length) && !mismatch; i++)
				{
					if (this.keyHistory[((this.keyCount + i + 1) % cheatSequence.length)] != cheatSequence[i])
						mismatch = true;
				}
				if (!mismatch) {
					cheatActive = true;

					// The box covers three quarters of the screen, centred above the command bar;
					// for 240 by 320 with a 20-pixel bar that is 180 by 220 at x 30, y 50.
					int boxWidth = Engine.getScreenWidth() - (Engine.getScreenWidth() >> 2);
					int boxHeight = Engine.getScreenHeight() - (Engine.getScreenHeight() >> 2) - Engine.getCommandBarHeight();
					int boxX = Engine.getScreenWidth() - boxWidth >> 1;
					int boxY = Engine.getScreenHeight() - boxHeight >> 1;

					// The box stays up for 2000 time units, counted down by update, which
					// closes it once the timer reaches zero.
					this.messageTimer = 2000;
					this.messageBox = new MenuBox();
					this.messageBox.setup(1, 1, 3);
					this.messageBox.setImageItem(0, 1, Engine.getText(21), null, -1);
					this.messageBox.itemStates[0] = 1;
					this.messageBox.setStyle(4);
					this.messageBox.setBounds(boxX, boxY, boxWidth, boxHeight);
				}

				this.keyCount += 1;
			}
			break;
		case 7:
		case 30:
		case 31:
		case 32:
		case 35:
		case 36:
			// Menu keys go to the list only while the controller is visible and not locked;
			// otherwise they are dropped.
			if (this.menuController.visible && !this.menuController.locked) {
				if (this.menuController.list != null) {
					this.menuController.list.keyPressed(keyCode, eventType);
				}
				return;
			}
			return;
		case 25:
		case 26:
			if (confirm) {
				this.skipRequested = true;
				return;
			}
			break;
		case 27:
		case 34:
		case 37:
			this.featurePanel.keyPressed(keyCode, eventType);
			return;
		case 28:
		case 29:
			return;
		case 33:
		case 38:
		case 39:
		case 40:
		case 44:
			// Game screens forward a key only when no soft key is involved; soft key events fall
			// through and are ignored.
			if (softKey == 0) {
				this.game.keyEvent(keyCode, eventType);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports whether a command is enabled. Some answers are fixed, some come from flags captured
	 * in the constructor, and the rest query the menu controller or the game mode at call time.
	 */
	public final boolean isCommandEnabled(int command)
	{
		switch (command) {
		case 45:
			return false;
		case 46:
			return this.hasExtraMenu;
		case 47:
			return true;
		case 48:
			return this.panelAvailable;
		case 49:
			return this.menuController.checkOption(3);
		case 50:
			return this.menuController.checkOption(5);
		case 51:
			return false;
		case 52:
			return false;
		case 53:
			return true;
		case 54:
		case 55:
		case 56:
			return false;
		case 57:
			return GameScreen.getGameMode() == 0;
		case 58:
			int state;
			// Command 58 needs game mode 0 and a game state in the inclusive range 5 to 41.
			return GameScreen.getGameMode() == 0 && (state = this.game.getState()) >= 5 && state <= 41;
		default:
			return false;
		}
	}

	/**
	 * Dialog boxes (types 4 and 5) get a plain white backdrop and other boxes get the gradient.
	 * The cheat message is painted over screen 0's box.
	 */
	public final void paintPanel(int screen, Graphics g, MenuBox box) {
		if (isDialog(box)) {
			Painter painter = Engine.getPainter();
			painter.setColor(0xFFFFFF);
			painter.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());
		} else {
			drawBackground(g);
		}

		box.paint(g);

		if ((screen == 0) && (this.messageBox != null))
			this.messageBox.paint(g);
	}

	private static void drawBackground(Graphics g)
	{
		MenuBox.drawGradient(g, 0, 0, Engine.getScreenWidth(), Engine.getScreenHeight(), 0xB3C3D1, 0xD0E1EF, 1);
	}

	/**
	 * Runs a menu command. Game-start commands choose the mode and level before startMode, and
	 * raise gameLoading or cityLoading so that getLoadPercent reports the game's progress.
	 */
	public final void runCommand(int command)
	{
		switch (command)
		{
		case 2:
			this.moreGamesSeen = true;
			break;
		case 4:
			GameScreen.setGameMode(0);
			this.game.newGame();
			this.game.startMode();
			cityLoading = true;
			gameLoading = true;
			return;
		case 5:
			GameScreen.setGameMode(1);
			GameScreen.setLevel(0);
			this.game.startMode();
			gameLoading = true;
			return;
		case 6:
			GameScreen.setGameMode(2);
			GameScreen.setLevel(0);
			this.game.startMode();
			gameLoading = true;
			return;
		case 7:
			gameLoading = false;
			return;
		case 9:
			gameLoading = true;
			return;
		case 10:
			this.game.pause();
			return;
		case 11:
			this.game.restart();
			this.game.startMode();
			return;
		case 12:
		case 13:
		case 20:
		case 21:
			// Command 21 reads the volume from option 1, which onLoadResult fills on screen 3; the
			// others read option 4, filled on screen 9.
			Engine.setVolume(this.currentMenu.optionValues[(command == 21 ? 1 : 4)]);
			Engine.playMusic(65538, 1);

			if (command == 13) {
				// Command 13 also makes the next update replay the screen music even when the
				// track has not changed.
				restartMusic = true;
				forceMusic = true;
			}

			saveSettings();
			return;
		case 14:
		case 15:
		case 22:
		case 23:
		case 25:
			resetGame();
			return;
		case 16:
			this.releasePending = true;
			// In mode 0 the game is reloaded from storage here; in mode 1 the save is deferred to
			// the next update through saveRequested.
			if (GameScreen.getGameMode() == 0) {
				this.game.loadGame();
				loadGameData();
				return;
			}
			if (GameScreen.getGameMode() == 1) {
				saveRequested = true;
				return;
			}
			break;
		case 17:
			this.game.startCityTower();
			cityLoading = true;
			return;
		case 18:
			cityLoading = false;
			return;
		case 19:
			GameScreen.resetProgress();
			this.game.restart();
			this.game.startMode();
			return;
		case 24:
		case 26:
		case 28:
			setSoundOn(true);
			return;
		case 27:
			setSoundOn(false);
			return;
		default:
			break;
		}
	}

	/**
	 * Returns the text for a menu item. Screen 0 items 0 and 3 use live captions, limited mode
	 * swaps the first item of screen 2 to text 20, and an empty string is turned into null.
	 */
	public final String getLabel(int screen, int textId, int item)
	{
		String text;
		if (screen == 2) {
			if ((item == 0) && (this.limitedMode)) {
				textId = 20;
			}
		}
		else if (screen == 0) {
			if (item == 0) {
				return this.menuController.getCaption();
			}

			if (item == 3) {
				return MenuBuilder.getTitle();
			}

		}

		return ((text = Engine.getText(textId)) != null) && (text.length() == 0) ? null : text;
	}

	/**
	 * Phase 1 sets the small font on screen 6. Phase 2 copies the current volume into the option
	 * slot that runCommand later reads back for screen 3 or 9.
	 */
	public final void onLoadResult(int screen, MenuBox box, int phase)
	{
		if (phase != 0) {
			if (phase == 1) {
				switch (screen) {
				case 6:
					box.setFonts(null, this.smallFont, this.smallFont);
					break;
				default:
					break;
				}
				return;
			}
			if (phase == 2) {
				int volume = Engine.getVolume();
				switch (screen) {
				case 3:
					box.optionValues[1] = volume;
					break;
				case 9:
					box.optionValues[4] = volume;
					return;
				default:
					break;
				}
			}
		}
	}

	public static boolean allowsInput(int screen) {
		switch (screen) {
		case 8:
			return false;
		default:
			return true;
		}
	}

	public static boolean isAxisKey(int paramInt1, int paramInt2) {
		return (paramInt2 == 1) || (paramInt1 == 1);
	}

	/**
	 * Returns how many loadGroupStep calls a group needs. Group 4's 20 steps are two animations,
	 * one empty step and seventeen resources.
	 */
	public final int getLoadSteps(int group) {
		switch (group) {
		case 0:
			// The count is one higher until the highlight font has been loaded, because step 0
			// in loadGroupStep loads that font and the later steps load resources with an offset
			// of one.
			return this.highlightLoaded ? ResourceLoader.getCount(1) : ResourceLoader.getCount(1) + 1;
		case 3:
			return 4;
		case 4:
			return 20;
		case 5:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Loads one step of a group. In group 4, steps 3 to 19 load resources 1 to 17 of set 0. The
	 * highlight font falls back to defaultFont if the bold font cannot be built.
	 */
	public final void loadGroupStep(int group, int step)
	{
		switch (group) {
		case 0:
			if (step == 0) {
				if (!this.highlightLoaded)
				{
					this.highlightFont = defaultFont;
					try {
						this.highlightFont = new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xFF0000, 0);
					} catch (IOException e) {
					}
					this.highlightLoaded = true;
				}
				return;
			}
			ResourceLoader.load(1, step - 1);
			break;
		case 3:
			if ((step == 0) && (this.hasExtraMenu)) {
				this.menuController.open();
			}
			if (step == 1)
			{
				if (this.panelAvailable) {
					this.featurePanel.show();
					return;
				}
			}
			break;
		case 4:
			if (step == 0) {
				this.splashAnimation = new Animation(131074);
				this.splashAnimation.play(0, 1, true);
				return;
			}
			if (step == 1) {
				this.introAnimation = new Animation(131592);
				this.introAnimation.play(0, 1, true);
				return;
			}
			if (step != 2) {
				ResourceLoader.load(0, step - 2);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Frees what loadGroupStep created for a group, clearing highlightLoaded so the font is loaded
	 * again next time.
	 */
	public final void releaseResources(int group)
	{
		switch (group) {
		case 0:
			this.highlightFont = null;
			this.highlightLoaded = false;
			return;
		case 2:
			if (this.releasePending) {
				this.releasePending = false;
				this.game.releaseLabels();
			}
			break;
		case 4:
			this.splashAnimation.release();
			this.splashAnimation = null;

			if (this.introAnimation != null) {
				this.introAnimation.release();
				this.introAnimation = null;
			}

			return;
		default:
			break;
		}
	}

	/**
	 * Returns the load percentage for a screen. The game and city screens report real progress
	 * only while their loading flag is set, and 0 otherwise.
	 */
	public final int getLoadPercent(int screen)
	{
		switch (screen) {
		case 27:
		case 28:
		case 29:
		case 32:
		case 40:
			return 100;
		case 33:
			if (gameLoading) {
				return this.game.getLoadProgress();
			}
			break;
		case 44:
			if (cityLoading) {
				return this.game.getCityProgress();
			}
			return 0;
		default:
			break;
		}

		return 0;
	}

	/**
	 * Pausing stops the music and forgets the current track so that the next playScreenMusic
	 * restarts it.
	 */
	public final void setPaused(boolean paused)
	{
		if (paused) {
			Engine.stopMusic();

			this.currentMusic = -1;
			return;
		}
		MainCanvas.instance.resume();
	}

	public final void onScreenEvent(int screen, int phase)
	{
		switch (screen) {
		case 27:
			if (phase == 1) {
				this.featurePanel.activate(0);
				this.featurePanel.show();
				return;
			}
			break;
		case 28:
		case 29:
			if (phase == 1) {
				// The resource starts with a count byte followed by count rows of four ints,
				// stored column-first as cells[column][row]. A read error leaves whatever rows
				// were filled.
				byte[] data = Engine.loadResource(65543);

				ByteArrayInputStream bytes = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bytes);
				try
				{
					byte count = in.readByte();
					MenuBuilder.cells = new int[4][count];
					for (int i = 0; i < count; i++) {
						for (int column = 0; column < 4; column++) {
							MenuBuilder.cells[column][i] = in.readInt();
						}
					}
					in.close();
					bytes.close();
				} catch (IOException e) {
				}
				Engine.openScreen(34, 138, null, 0);

				String links;
				String[] names;
				if ((links = Engine.getProperty(5)) != null) {
					// the link list is separated by "!.!"
					int linkCount = 0;
					int separator;
					// Counts the segments between "!.!" separators; "a!.!b" gives 2, and a
					// trailing separator adds no extra segment.
					for (int start = 0; start < links.length(); start = separator + "!.!".length())
					{
						linkCount++;
						if ((separator = links.indexOf("!.!", start)) == -1) {
							break;
						}
					}
					names = new String[linkCount];
					int start = 0;

					String language = Engine.getText(139);
					for (int i = 0; i < linkCount; i++) {
						int end;
						if ((end = links.indexOf("!.!", start)) == -1) {
							end = links.length();
						}

						// An empty segment becomes "nolink". Other links get aid, clk, car and lng
						// parameters appended when each is absent.
						if (start < end)
						{
							String link = links.substring(start, end);

							if ("none".equals(link)) {
								names[i] = null;
							} else if (!"nolink".equals(link)) {
								if (link.indexOf("aid=") == -1) {
									link = link + "&aid=4";
								}

								if (link.indexOf("clk=") == -1) {
									link = link + "&clk=0";
								}

								if (link.indexOf("car=") == -1) {
									link = link + "&car=" + Engine.getProperty(2);
								}

								if (link.indexOf("lng") == -1)
									link = link + "&lng=" + language;
								names[i] = link;
							} else {
								names[i] = "nolink";
							}
						}
						else {
							names[i] = "nolink";
						}

						String override;
						// A non-empty property named after the index replaces the entry; after
						// trimming, "none" or a value equal to property 25 becomes null.
						if (((override = Engine.getNamedProperty("DCHOC-GMG-" + i)) != null) && (!override.equals(""))) {
							String trimmed;
							if (((trimmed = override.trim()).equals("none")) || (trimmed.equals(Engine.getProperty(25)))) {
								trimmed = null;
							}
							names[i] = trimmed;
						}
						start = end + "!.!".length();
					}
				}
				else {
					names = new String[] { "none" };
				}

				MenuBuilder.build(MenuBuilder.cells[1], MenuBuilder.cells[3], MenuBuilder.cells[0], MenuBuilder.cells[2], names, 34, 5);
				return;
			}
			if (phase == 2) {
				saveSettings();
				return;
			}
			break;
		case 32:
			if (phase == 1) {
				this.menuController.checkOption(4);
				this.menuController.open();
				return;
			}
			break;
		case 33:
			this.game.onGameScreen(phase);
			break;
		case 40:
		case 44:
			this.game.onCityScreen(phase);
			return;
		default:
			break;
		}
	}

	/**
	 * Frees game resources only while loading is flagged: full resources in game mode 0 on screen
	 * 33, and labels on screen 44.
	 */
	public final void onRelease(int screen)
	{
		switch (screen) {
		case 33:
			if (gameLoading && (GameScreen.getGameMode() == 0))
				this.game.releaseResources();
			break;
		case 44:
			if (cityLoading) {
				this.game.clearLabels();
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turning sound on restores volume 3 only if it was 0, so a non-zero level is kept.
	 */
	private static void setSoundOn(boolean on)
	{
		int volume = Engine.getVolume();

		if (on) {
			if (volume == 0)
				volume = 3;
		}
		else {
			volume = 0;
		}

		Engine.setVolume(volume);
	}

	/**
	 * Maps a screen to its music; screens without music stop playback. A track is restarted only
	 * when it differs from currentMusic or forceMusic is set, and forceMusic is cleared once used.
	 */
	private void playScreenMusic(int screen)
	{
		int music = -1;
		switch (screen) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 13:
		case 14:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 27:
		case 34:
		case 37:
			music = 65537;
			break;
		case 33:
			music = 65539;
			break;
		case 44:
			music = 65540;
			break;
		default:
			break;
		}

		if (music == -1) {
			Engine.stopMusic();
		} else if ((music != this.currentMusic) || (forceMusic)) {
			forceMusic = false;
			Engine.playMusic(music, -1);
		}
		this.currentMusic = music;
	}

	private void saveSettings()
	{
		// Writes the volume byte then the more-games flag, the order the constructor reads them
		// back.
		RecordData settings = RecordData.create();
		if (!settings.reading) {
			try {
				settings.out.writeByte(Engine.getVolume());
			} catch (IOException e) {
			}
		}
		settings.writeBoolean(this.moreGamesSeen);
		Engine.saveRecord("settings", settings, 1);
	}

	/**
	 * Starts fresh progress: marks the game as started, resets game data and the panel, and clears
	 * the "GHST" and "gamedata" records.
	 */
	private void resetGame()
	{
		this.gameStarted = true;
		GameData.getInstance().reset();
		this.featurePanel.reset();

		GhostData ghost = new GhostData();
		Engine.writeRecord("GHST", null);
		ghost.data = null;
		ghost.length = 0;
		ghost.position = 0;

		this.game.resetAllFlags();
		Engine.saveRecord("gamedata", null, 1);
	}

	/**
	 * Skipped in mode 4 and once the cheat is active. The record holds gameStarted, then the
	 * GameData state, then the game flags, the same order loadGameData reads them.
	 */
	private void saveGameData() {
		if (Engine.getMenuController().getMode() == 4)
			return;

		if (cheatActive) {
			return;
		}

		RecordData record = RecordData.create();
		record.writeBoolean(this.gameStarted);

		Engine.saveRecord("gamedata", this.game.saveFlags(GameData.getInstance().save(record)), 0);
	}

	private void loadGameData()
	{
		RecordData record;
		// A missing record or one that ends early falls back to resetGame.
		if ((record = Engine.loadRecord("gamedata")) != null) {
			try {
				this.gameStarted = record.readBoolean();
				this.game.loadFlags(GameData.getInstance().load(record));
				return;
			} catch (EOFException e) {
			}
		}
		resetGame();
	}

	public final void skipNextKey() {
		this.skipKey = true;
	}

	private static boolean isDialog(MenuBox box)
	{
		return (box.type == 4) || (box.type == 5);
	}

	/**
	 * Decides whether a menu item is shown. Items not listed for a screen are enabled. On screen
	 * 0, exactly one of items 1 and 6 shows when links exist, depending on moreGamesSeen.
	 */
	private boolean isEnabled(int screen, int item) {
		switch (screen) {
		case 0:
			if (item == 7)
				return false;
			if (item == 1)
				return (this.hasLinks) && (!this.moreGamesSeen);
			if (item == 6)
				return (this.hasLinks) && (this.moreGamesSeen);
			if (item == 3)
				return MenuBuilder.getTitle() != null;

			if (item == 0)
				return this.menuController.getCaption() != null;

			if (item == 10)
				return false;

			if (item == 4) {
				return false;
			}
			break;
		// Screen 1 falls through to the screen 14 check, which gives the same answer for item 0.
		case 1:
			if (item == 0)
				return true;
		case 14:
			if (item == 0)
				return true;
			break;
		case 3:
			if (item == 0)
				return false;

			if (item == 1)
				return true;

			if (item == 2)
				return false;

			if (item == 4)
				return false;

			if (item == 3)
				return false;
			break;
		case 9:
			if (item == 3)
				return false;

			if (item == 4)
				return true;

			if (item == 5)
				return false;

			if (item == 6)
				return false;

			if (item == 1) {
				return (GameScreen.getGameMode() == 1) || (GameScreen.getGameMode() == 2);
			}

			if (item == 2)
				return GameScreen.getGameMode() == 1;
			break;
		default:
			break;
		}
		return true;
	}

	public final void setupMenu(int screen, MenuBox box, int columns, int count, int align) {
		if ((screen == 7) || (screen == 8)) {
			box.setup(columns, count, align);

			// Screens 7 and 8 pre-fill every item as an empty image item, using style 28 on screen
			// 7 and 24 on screen 8.
			int style = screen == 7 ? 28 : 24;

			for (int i = 0; i < count; i++)
				box.setImageItem(i, 0, null, null, style);
		}
		else {
			box.setup(columns, count, align);
		}
	}

	public static void setLabel(MenuBox box, String text, Animation animation, int align)
	{
		box.setTitleAnimation(animation == null ? text : null, animation, align);
	}

	public static void setLabelImage(MenuBox box, String text, Image image, int align)
	{
		box.setTitleImage(image == null ? text : null, image, align);
	}

	public final void setValue(MenuBox box, int value, int index)
	{
		box.itemStates[index] = value;
	}

	public final void setItem(int screen, MenuBox box, int item, int flags, String text, Animation animation, Image[] images, int command)
	{
		if (isEnabled(screen, item)) {
			if (animation != null)
				box.setAnimItem(item, flags, text, animation, command);
			else {
				box.setImageItem(item, flags, text, images, command);
			}

			if ((screen == 0) && (item == 1)) {
				// Screen 0 item 1 gets its own frame timings and the highlight font. The per-item
				// arrays are created on first use with one slot per item.
				int[] times = { 300, 300, 300, 300, 1000, 300 };

				if (box.frameTimes == null) {
					box.frameTimes = new int[box.itemCount][];
				}
				box.frameTimes[item] = times;
				if (box.itemFonts == null) {
					box.itemFonts = new FontRenderer[box.itemCount];
				}
				box.itemFonts[item] = this.highlightFont;
			}
		}
	}

	public final void setLinkItem(int screen, MenuBox box, int item, String text, Animation animation, Image[] images, String[] values, Animation valueAnimation, Image[] valueImages, int command) {
		if (isEnabled(screen, item)) {
			// When either animation is given, images are passed as null and the item height grows
			// to fit the value animation.
			if ((animation != null) || (valueAnimation != null)) {
				box.setLinkItem(item, text, null, values, null, command);
				box.itemHeights[item] = Math.max(box.itemHeights[item], valueAnimation != null ? valueAnimation.getHeight() : 0);
				box.itemAnimations[item] = animation;
				box.itemValueAnimations[item] = valueAnimation;
				return;
			}
			box.setLinkItem(item, text, images, values, valueImages, command);
		}
	}

	public final void setTextItem(int screen, MenuBox box, int item, String text, Animation animation, Image[] images, int min, int max, int command)
	{
		if (isEnabled(screen, item)) {
			if (animation != null) {
				box.setTextItem(item, text, null, min, max, command);
				box.itemAnimations[item] = animation;
				return;
			}
			box.setTextItem(item, text, images, min, max, command);
		}
	}

	public static void setStyle(MenuBox box, int style)
	{
		box.setStyle(style);
	}

	public final void layoutPanel(MenuBox box)
	{
		int width = Engine.getScreenWidth();
		int height = Engine.getScreenHeight();
		int x = 0;
		int y = 0;

		// Non-dialog boxes fill the screen. Dialogs take their preferred size and are centred
		// above the command bar: an area of 240 by 300 with a 200 by 100 box gives x 20, y 100.
		if (isDialog(box)) {
			int areaWidth = Engine.getScreenWidth();
			int areaHeight = Engine.getScreenHeight() - Engine.getCommandBarHeight();

			width = box.getPreferredWidth(areaWidth);
			height = box.getPreferredHeight(width, areaHeight);

			x = areaWidth - width >> 1;
			y = areaHeight - height >> 1;
		}

		box.setBounds(x, y, width, height);
	}

	public static boolean isSoftKeyBlocked(int screen) {
		switch (screen) {
		case 6:
		case 7:
		case 25:
		case 26:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Draws frame 0 as the empty bar, then frame 1 clipped to the given percent of the bar's width
	 * from its left edge; a 100-pixel bar at 40 percent shows 40 pixels.
	 */
	public final void paintProgress(Graphics g, int percent)
	{
		int width = Engine.getScreenWidth();
		int height = Engine.getScreenHeight();

		drawBackground(g);
		this.progressBar.setFrame(0);
		this.progressBar.draw(width >> 1, height);
		this.progressBar.setFrame(1);
		g.setClip((width >> 1) - (this.progressBar.getWidth() >> 1), 0, this.progressBar.getWidth() * percent / 100, height);

		this.progressBar.draw(width >> 1, height);
	}

	/**
	 * Covers the screen in a translucent colour whose alpha is step*255/400, so step 100 gives 63,
	 * then restores an opaque colour. The tiles are a quarter of each side plus the remainder, so
	 * a 130-pixel width uses 34-pixel tiles at 0, 34, 68 and 102.
	 */
	private static void drawFade(int color, int step, int maxStep)
	{
		int width = Engine.getScreenWidth();
		int height = Engine.getScreenHeight();
		Painter painter = Engine.getPainter();
		painter.setClip(0, 0, width, height);

		painter.setArgbColor(step * 255 / 400 << 24 | color & 0xFFFFFF);

		int tileWidth = (width >> 2) + width % (width >> 2);
		int tileHeight = (height >> 2) + height % (height >> 2);

		for (int y = 0; y < height; y += tileHeight) {
			for (int x = 0; x < width; x += tileWidth)
			{
				painter.fillRect(x, y, tileWidth, tileHeight);
			}
		}

		painter.setArgbColor(0xFF000000 | color & 0xFFFFFF);
	}

	/**
	 * Bit 0 runs the fade backwards with 400 minus step. Bit 1 picks white when coming from no
	 * screen and light blue otherwise, and a target of 41 forces black.
	 */
	public final void paintOverlay(int flags, int from, int to, int step, Graphics g) {
		boolean reverse = (flags & 0x1) != 0;
		boolean overMenu = (flags & 0x2) != 0;

		int color = 0xFFFFFF;

		if (overMenu) {
			if (from == -1)
				color = 0xFFFFFF;
			else
				color = 0xE7EEF4;
		}
		if (to == 41)
			color = 0;
		if (reverse)
			drawFade(color, 400 - step, 400);
		else
			drawFade(color, step, 400);
	}

	/**
	 * The backward fade always uses light blue; the forward fade uses white only when from is -1.
	 */
	public final void paintShade(int flags, int from, int step)
	{
		boolean reverse = (flags & 0x1) != 0;

		if (reverse) {
			drawFade(0xE7EEF4, 400 - step, 400);
		}
		else
			drawFade(from == -1 ? 0xFFFFFF : 0xE7EEF4, step, 400);
	}

	/**
	 * Gives the value in thousands, rounded half up: 123456 becomes 124. Each of the three lowest
	 * digits carries into its neighbour in turn, so 1450 becomes 2. Values below 1000, zero and
	 * negatives give 0.
	 */
	public static int roundValue(int value)
	{
		int rest = value;
		int digitCount = 0;
		while (rest > 0) {
			rest /= 10;
			digitCount++;
		}
		int remaining = value;
		for (int i = 0; i < digits.length; i++) {
			digits[i] = 0;
		}
		int place = 1;
		while (remaining > 0) {
			digits[digitCount - place] = remaining % 10;
			remaining /= 10;
			place++;
		}
		// carry the three lowest digits upward when they round up
		for (int i = digitCount - 1; i > digitCount - 4 && i > 0; i--) {
			if (digits[i] >= 5) {
				digits[i] = 0;
				digits[i - 1]++;
				if (digits[i - 1] > 9 && i - 1 > 0) {
					digits[i - 1] = 0;
					if (i > 1) {
						digits[i - 2]++;
					}
				}
			}
		}
		int result = 0;
		// The result takes the three digits above the dropped ones, and each term is used only
		// when that position exists.
		if (digitCount - 4 > 1) {
			result = 100 * digits[digitCount - 4 - 2];
		}
		if (digitCount - 3 > 1) {
			result += 10 * digits[digitCount - 3 - 2];
		}
		if (digitCount - 2 > 1) {
			result += digits[digitCount - 2 - 2];
		}
		return result;
	}
}
