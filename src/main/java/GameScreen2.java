import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{
	private GameScreen game;
	private Animation splashAnimation;
	private Animation introAnimation;
	private Animation progressBar;
	private boolean skipRequested;
	private MenuBox currentMenu;
	private int currentScreen;
	private boolean refreshMusic;
	private int currentMusic = -1;
	private boolean moreGamesSeen;
	private boolean gameStarted;
	private boolean releasePending;
	private static boolean gameLoading;
	private static boolean rankingActive;
	public static boolean saveRequested;
	// key sequence that unlocks the cheat message
	private static final int[] cheatSequence = { 55, 56, 54, 51, 50, 50, 52, 51, 50, 56 };
	public static boolean cheatActive;
	private int[] keyHistory;
	private int keyCount;
	private MenuBox messageBox;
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
	private int pendingSelection = -1;
	public static boolean restartMusic;
	private static boolean forceMusic;
	private static boolean logoShown = false;
	private static int logoFrames = 0;
	public static boolean saveDone = false;
	private static int[] digits = new int[10];

	public final boolean isGameStarted()
	{
		return this.gameStarted;
	}

	public final void stopGame() {
		this.gameStarted = false;
	}

	public GameScreen2(DCDistrict paramDCDistrict, FontRenderer paramFontRenderer1, FontRenderer paramFontRenderer2, FontRenderer paramFontRenderer3, FontRenderer paramFontRenderer4)
	{
		FixedMath.init();
		FixedMath.initRandom();
		saveRequested = false;
		cheatActive = false;
		restartMusic = false;
		this.game = new GameScreen(this, paramFontRenderer3, paramFontRenderer4);
		this.progressBar = new Animation(ResourceLoader.loadImage(131360));

		mainFont = paramFontRenderer1;
		defaultFont = paramFontRenderer2;

		this.hasLinks = (Engine.getProperty(5) != null);
		this.featurePanel = Engine.getFeaturePanel();
		this.panelAvailable = this.featurePanel.activate(2);
		this.menuController = Engine.getMenuController();
		this.limitedMode = (this.menuController.getMode() == 4);
		this.hasExtraMenu = this.menuController.checkOption(2);

		try {
			this.smallFont = new FontRenderer(Font.getFont(32, 0, 8), 0, -1);
		}
		catch (IOException localIOException)
		{
		}

		rankingActive = false;
		gameLoading = false;
		this.releasePending = false;

		loadGameData();

		this.currentMusic = -1;
		RecordData localc = Engine.loadRecord("settings");

		if (localc != null)
			try {
				Engine.setVolume(localc.readByte());
				this.moreGamesSeen = localc.readBoolean();
			} catch (EOFException localEOFException) {
			}
	}

	public final void requestRepaint() {
		this.refreshMusic = true;
		this.currentMusic = -1;
	}

	public final int handleKey(int paramInt1, int paramInt2)
	{
		if (!this.inGame) {
			MainCanvas.menuActive = true;
		}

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

			// The first tick after requestRepaint returns straight away on the game screens,
			// before music is set up again.
			if (paramInt1 == 33)
			return 7;
			if (paramInt1 == 44) {
				return 18;
			}

			setScreenMode(paramInt1);
		}

		if (restartMusic) {
			setScreenMode(this.currentScreen);
			restartMusic = false;
		}

		switch (paramInt1)
		{
		case 25:
		case 42:
		case 43:
			if (!logoShown)
			{
				// The logo screen is held for about 21 ticks before the splash starts.
				if (logoFrames++ > 20) {
					logoFrames = 0;
					logoShown = true;
				}
				break;
			}
			if (!this.skipRequested && !this.splashAnimation.isFinished()) {
				this.splashAnimation.update(paramInt2);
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
			this.introAnimation.update(paramInt2);
			break;

		case 27:
			if (this.featurePanel.update(paramInt2) != 0) {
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
			int m;
			if ((m = this.menuController.tick(paramInt2)) != 0)
			{
				this.limitedMode = (m == 4);

				if (paramInt1 == 32) {
					return -3;
				}
				return -2;
			}
			break;

		case 33:
			int k;
			if ((k = this.game.handleKeyState(paramInt2, this.featurePanel)) == 0) {
				return -1;
			}

			if (k == 1)
				return 7;
			if (k == 3)
				return 9;
			if (k == 2) {
				this.releasePending = true;
				if (GameScreen.getGameMode() == 1) {
					saveRequested = true;
				}
				return -2;
			}
			// other results continue with the panel handling below

		case 34:
		case 37:
			if (this.featurePanel.update(paramInt2) != 0) {
				return -2;
			}
			break;

		case 44:
			int n;
			if ((n = this.game.handleKeyState(paramInt2, this.featurePanel)) == 0) {
				return -1;
			}

			if (n == 1)
				return 18;
			if (n == 4) {
				return 17;
			}
			break;

		default:
			break;
		}

		if (this.messageTimer > 0) {
			this.messageTimer -= paramInt2;

			if (this.messageTimer <= 0) {
				if (this.messageBox != null) {
					this.messageBox.close();
					this.messageBox = null;
				}
			}
		}

		return -1;
	}

	public final void paintScreen(int paramInt, Graphics paramGraphics)
	{
		Painter localb;
		(localb = Engine.getPainter()).setGraphics(paramGraphics);
		switch (paramInt)
		{
		case 25:
			if (!logoShown) {
				paramGraphics.setColor(0);
				paramGraphics.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());
				Image localImage = null;
				try {
					localImage = Image.createImage("/customer_logo.png");
				} catch (IOException localIOException) {
				}

				if (localImage != null) {
					paramGraphics.drawImage(localImage, 0, 0, 0);
					return;
				}
				break;
			}

			localb.setColor(16777215);
			localb.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());

			this.splashAnimation.draw(Engine.getScreenWidth() >> 1, Engine.getScreenHeight() >> 1);
			return;
		case 26:
			Painter localb1;
			(localb1 = Engine.getPainter()).setColor(16777215);
			localb1.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());

			this.introAnimation.draw(Engine.getScreenWidth() >> 1, Engine.getScreenHeight() >> 1);
			return;
		case 27:
		case 34:
		case 37:
			drawBackground(paramGraphics);
			this.featurePanel.paint(paramGraphics);
			return;
		case 28:
		case 29:
			drawBackground(paramGraphics);
			return;
		case 30:
		case 31:
		case 32:
		case 35:
		case 36:
		case 42:
		case 43:
			drawBackground(paramGraphics);
			MenuController localController = this.menuController;
			if (localController.visible && localController.list != null) {
				localController.list.paint(paramGraphics);
			}
			return;
		case 33:
		case 44:
			this.game.drawScreen(paramGraphics);
			return;
		case 38:
		case 39:
		case 40:
		case 41:
			localb.setColor(0);
			localb.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());
			break;
		default:
			break;
		}
	}

	public final void enterScreen(int paramInt1, int paramInt2, MenuBox paramMenuBox)
	{
		switch (paramInt2) {
		case 0:
		case 43:
			this.inGame = false;
			if (paramInt1 == 29) {
				paramMenuBox.select(6);
				break;
			}
			if (this.pendingSelection != -1) {
				paramMenuBox.select(this.pendingSelection);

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

		if (paramInt1 == 3)
			saveSettings();
		setScreenMode(paramInt2);

		this.currentMenu = paramMenuBox;
		this.currentScreen = paramInt2;
	}

	public final void onInputEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
	{
		int keyChar = Engine.getKeyChar(paramInt2);
		boolean confirm = paramInt3 == 0 && keyChar == 53 || paramInt3 == 3 && Engine.getGameAction(paramInt2) == 0;
		switch (paramInt1)
		{
		case 0:
			if ((paramInt3 == 0) && (Engine.getProperty(16) != null)) {
				// The history buffer is created lazily, the first time a key is pressed while
				// property 16 is set.
				if (this.keyHistory == null) {
					this.keyHistory = new int[cheatSequence.length];
				}
				this.keyHistory[(this.keyCount % cheatSequence.length)] = keyChar;

				boolean mismatch = false;
				for (int i3 = 0; (i3 < cheatSequence.length) && !mismatch; i3++)
				{
					// The history is a ring buffer, so slot keyCount+1 holds the oldest of the
					// last ten keys. Comparing from there checks whether the last ten key presses
					// equal the sequence in order.
					if (this.keyHistory[((this.keyCount + i3 + 1) % cheatSequence.length)] != cheatSequence[i3])
						mismatch = true;
				}
				if (!mismatch) {
					cheatActive = true;

					// The message box takes three quarters of the width and three quarters of the
					// height left above the command bar, centred on screen. Worked example: on a
					// 240 wide screen the box is 180 wide with a 30 pixel margin on each side.
					int i4 = Engine.getScreenWidth() - (Engine.getScreenWidth() >> 2);
					int i5 = Engine.getScreenHeight() - (Engine.getScreenHeight() >> 2) - Engine.getCommandBarHeight();
					int i6 = Engine.getScreenWidth() - i4 >> 1;
					int i7 = Engine.getScreenHeight() - i5 >> 1;

					// The box stays up for 2000 time units, counted down by handleKey, which
					// closes it once the timer reaches zero.
					this.messageTimer = 2000;
					this.messageBox = new MenuBox();
					this.messageBox.setup(1, 1, 3);
					this.messageBox.setImageItem(0, 1, Engine.getText(21), (Image[])null, -1);
					this.messageBox.itemStates[0] = 1;
					this.messageBox.setStyle(4);
					this.messageBox.setBounds(i6, i7, i4, i5);
				}

				// The counter only moves forward after the check, so the key just stored is
				// treated as the newest entry.
				this.keyCount += 1;
			}
			break;
		case 7:
		case 30:
		case 31:
		case 32:
		case 35:
		case 36:
			MenuController localController = this.menuController;
			if (localController.visible && !localController.locked) {
				if (localController.list != null) {
					localController.list.keyPressed(paramInt2, paramInt3);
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
			this.featurePanel.keyPressed(paramInt2, paramInt3);
			return;
		case 28:
		case 29:
			return;
		case 33:
		case 38:
		case 39:
		case 40:
		case 44:
			if (paramInt4 == 0) {
				this.game.setBoardMode(paramInt2, paramInt3);
				return;
			}
			break;
		default:
			break;
		}
	}

	public final boolean isCommandEnabled(int paramInt)
	{
		switch (paramInt) {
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
			int j;
			// Enabled only in mode 0 while the game state is between 5 and 41 inclusive.
			return GameScreen.getGameMode() == 0 && (j = this.game.getState()) >= 5 && j <= 41;
		default:
			return false;
		}
	}

	public final void paintPanel(int paramInt, Graphics paramGraphics, MenuBox paramMenuBox) {
		if (isDialog(paramMenuBox)) {
			Painter localb;
			(localb = Engine.getPainter()).setColor(16777215);
			localb.fillRect(0, 0, Engine.getScreenWidth(), Engine.getScreenHeight());
		} else {
			drawBackground(paramGraphics);
		}

		paramMenuBox.paint(paramGraphics);

		if ((paramInt == 0) && (this.messageBox != null))
			this.messageBox.paint(paramGraphics);
	}

	private static void drawBackground(Graphics paramGraphics)
	{
		MenuBox.drawGradient(paramGraphics, 0, 0, Engine.getScreenWidth(), Engine.getScreenHeight(), 11781073, 13689327, 1);
	}

	public final void runCommand(int paramInt)
	{
		switch (paramInt)
		{
		case 2:
			this.moreGamesSeen = true;
			break;
		case 4:
			GameScreen.setGameMode(0);
			this.game.newGame();
			this.game.resumeScreen();
			rankingActive = true;
			gameLoading = true;
			return;
		case 5:
			GameScreen.setGameMode(1);
			GameScreen.setLevel(0);
			this.game.resumeScreen();
			gameLoading = true;
			return;
		case 6:
			GameScreen.setGameMode(2);
			GameScreen.setLevel(0);
			this.game.resumeScreen();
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
			this.game.resumeScreen();
			return;
		case 12:
		case 13:
		case 20:
		case 21:
			Engine.setVolume(this.currentMenu.optionValues[(paramInt == 21 ? 1 : 4)]);
			Engine.playMusic(65538, 1);

			if (paramInt == 13) {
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
			this.game.openRanking();
			rankingActive = true;
			return;
		case 18:
			rankingActive = false;
			return;
		case 19:
			GameScreen.resetProgress();
			this.game.restart();
			this.game.resumeScreen();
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

	public final String getLabel(int paramInt1, int paramInt2, int paramInt3)
	{
		String str;
		if (paramInt1 == 2) {
			if ((paramInt3 == 0) && (this.limitedMode)) {
				paramInt2 = 20;
			}
		}
		else if (paramInt1 == 0) {
			if (paramInt3 == 0) {
				return this.menuController.getCaption();
			}

			if (paramInt3 == 3) {
				return MenuBuilder.getTitle();
			}

		}

		// An empty text entry is returned as null, so the caller shows no label.
		return ((str = Engine.getText(paramInt2)) != null) && (str.length() == 0) ? null : str;
	}

	public final void onLoadResult(int paramInt1, MenuBox paramMenuBox, int paramInt2)
	{
		if (paramInt2 != 0) {
			if (paramInt2 == 1) {
				switch (paramInt1) {
				case 6:
					paramMenuBox.setFonts(null, this.smallFont, this.smallFont);
					break;
				default:
					break;
				}
				return;
			}
			if (paramInt2 == 2) {
				int j = Engine.getVolume();
				switch (paramInt1) {
				case 3:
					paramMenuBox.optionValues[1] = j;
					break;
				case 9:
					paramMenuBox.optionValues[4] = j;
					return;
				default:
					break;
				}
			}
		}
	}

	public static boolean allowsInput(int paramInt) {
		switch (paramInt) {
		case 8:
			return false;
		default:
			return true;
		}
	}

	public static boolean isAxisKey(int paramInt1, int paramInt2) {
		return (paramInt2 == 1) || (paramInt1 == 1);
	}

	public final int getSelection(int paramInt) {
		switch (paramInt) {
		case 0:
			// The count is one higher until the highlight font has been loaded, because option 0
			// in applyOption loads that font and the later options load resources with an offset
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

	public final void applyOption(int paramInt1, int paramInt2)
	{
		switch (paramInt1) {
		case 0:
			if (paramInt2 == 0) {
				if (!this.highlightLoaded)
				{
					this.highlightFont = defaultFont;
					try {
						Font localFont = Font.getFont(32, 1, 8);
						this.highlightFont = new FontRenderer(localFont, 16711680, 0); } catch (IOException localIOException) {
					}
					this.highlightLoaded = true;
				}
				return;
			}
			ResourceLoader.load(1, paramInt2 - 1);
			break;
		case 3:
			if ((paramInt2 == 0) && (this.hasExtraMenu)) {
				this.menuController.open();
			}
			if (paramInt2 == 1)
			{
				if (this.panelAvailable) {
					this.featurePanel.show();
					return;
				}
			}
			break;
		case 4:
			if (paramInt2 == 0) {
				this.splashAnimation = new Animation(131074);
				this.splashAnimation.play(0, 1, true);
				return;
			}
			if (paramInt2 == 1) {
				this.introAnimation = new Animation(131592);
				this.introAnimation.play(0, 1, true);
				return;
			}
			if (paramInt2 != 2) {
				ResourceLoader.load(0, paramInt2 - 2);
				return;
			}
			break;
		default:
			break;
		}
	}

	public final void releaseResources(int paramInt)
	{
		switch (paramInt) {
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
			// The splash animation is expected to exist here, while the intro animation may be
			// absent.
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

	public final int getCommandValue(int paramInt)
	{
		switch (paramInt) {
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
			if (rankingActive) {
				return this.game.getRankingProgress();
			}
			return 0;
		default:
			break;
		}

		return 0;
	}

	public final void setActive(boolean paramBoolean)
	{
		if (paramBoolean) {
			Engine.stopMusic();

			this.currentMusic = -1;
			return;
		}
		MainCanvas.instance.resume();
	}

	public final void onMenuAction(int paramInt1, int paramInt2)
	{
		switch (paramInt1) {
		case 27:
			if (paramInt2 == 1) {
				this.featurePanel.activate(0);
				this.featurePanel.show();
				return;
			}
			break;
		case 28:
		case 29:
			if (paramInt2 == 1) {
				byte[] arrayOfByte = Engine.loadResource(65543);

				ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
				DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
				try
				{
					// The resource begins with a count, followed by count groups of four ints that
					// make up the four position columns. A signed byte means counts above 127 read
					// as negative and the array allocation fails.
					byte i3 = localDataInputStream.readByte();
					MenuBuilder.cells = new int[4][i3];
					for (int i5 = 0; i5 < i3; i5++) {
						for (int i6 = 0; i6 < 4; i6++) {
							MenuBuilder.cells[i6][i5] = localDataInputStream.readInt();
						}
					}
					localDataInputStream.close();
					localByteArrayInputStream.close();
				} catch (IOException localIOException) {
				}
				Engine.openScreen(34, 138, null, 0);

				String links;
				String[] arrayOfString;
				if ((links = Engine.getProperty(5)) != null) {
					// the link list is separated by "!.!"
					int i8 = 0;
					int separator;
					// First pass: counts the entries separated by "!.!". A trailing separator adds
					// no empty entry, because the loop ends once the index passes the end of the
					// string.
					for (int i4 = 0; i4 < links.length(); i4 = separator + "!.!".length())
					{
						i8++;
						if ((separator = links.indexOf("!.!", i4)) == -1) {
							break;
						}
					}
					String[] entries = new String[i8];
					int i4 = 0;

					String str = Engine.getText(139);
					for (int i10 = 0; i10 < i8; i10++) {
						int i9;
						if ((i9 = links.indexOf("!.!", i4)) == -1) {
							i9 = links.length();
						}

						// An empty piece between two separators becomes "nolink".
						if (i4 < i9)
						{
							String localObject = links.substring(i4, i9);

							if ("none".equals(localObject)) {
								entries[i10] = null;
							} else if (!"nolink".equals(localObject)) {
								// Adds any missing query parameters. The "lng" check has no '=' in
								// it, so any occurrence of "lng" in the entry is enough to skip
								// adding the language.
								if (localObject.indexOf("aid=") == -1) {
									localObject = localObject + "&aid=4";
								}

								if (localObject.indexOf("clk=") == -1) {
									localObject = localObject + "&clk=0";
								}

								if (localObject.indexOf("car=") == -1) {
									localObject = localObject + "&car=" + Engine.getProperty(2);
								}

								if (localObject.indexOf("lng") == -1)
									localObject = localObject + "&lng=" + str;
								entries[i10] = localObject;
							} else {
								entries[i10] = "nolink";
							}
						}
						else {
							entries[i10] = "nolink";
						}

						String str2;
						// A non-empty named property for this index overrides the entry taken from
						// the link list. "none", or a value equal to property 25, turns the entry
						// into null.
						if (((str2 = Engine.getNamedProperty("DCHOC-GMG-" + i10)) != null) && (!str2.equals(""))) {
							String trimmed;
							if (((trimmed = str2.trim()).equals("none")) || (trimmed.equals(Engine.getProperty(25)))) {
								trimmed = null;
							}
							entries[i10] = trimmed;
						}
						i4 = i9 + "!.!".length();
					}
					arrayOfString = entries;
				}
				else {
					arrayOfString = new String[] { "none" };
				}

				// The columns are passed in the order 1, 3, 0, 2, not in the order they were read.
				MenuBuilder.build(MenuBuilder.cells[1], MenuBuilder.cells[3], MenuBuilder.cells[0], MenuBuilder.cells[2], arrayOfString, 34, 5);
				return;
			}
			if (paramInt2 == 2) {
				saveSettings();
				return;
			}
			break;
		case 32:
			if (paramInt2 == 1) {
				this.menuController.checkOption(4);
				this.menuController.open();
				return;
			}
			break;
		case 33:
			this.game.handleMenuItem(paramInt2);
			break;
		case 40:
		case 44:
			this.game.handleOptionItem(paramInt2);
			return;
		default:
			break;
		}
	}

	public final void onRelease(int paramInt)
	{
		switch (paramInt) {
		case 33:
			if (gameLoading && (GameScreen.getGameMode() == 0))
				this.game.releaseResources();
			break;
		case 44:
			if (rankingActive) {
				this.game.clearLabels();
				return;
			}
			break;
		default:
			break;
		}
	}

	private static void setSoundOn(boolean paramBoolean)
	{
		int i1 = Engine.getVolume();

		if (paramBoolean) {
			// Turning sound on restores volume 3 only when it was muted, so a previous non-zero
			// level is kept.
			if (i1 == 0)
				i1 = 3;
		}
		else {
			i1 = 0;
		}

		Engine.setVolume(i1);
	}

	private void setScreenMode(int paramInt1)
	{
		int i1 = -1;
		switch (paramInt1) {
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
			i1 = 65537;
			break;
		case 33:
			i1 = 65539;
			break;
		case 44:
			i1 = 65540;
			break;
		default:
			break;
		}

		if (i1 == -1) {
			Engine.stopMusic();
		} else if ((i1 != this.currentMusic) || (forceMusic)) {
			forceMusic = false;
			Engine.playMusic(i1, -1);
		}
		this.currentMusic = i1;
	}

	private void saveSettings()
	{
		RecordData localc1 = RecordData.create();
		int i1 = Engine.getVolume();
		// The volume byte is written straight to the raw stream, while the boolean goes through
		// the record helper. Settings are read back in that same order, byte first and then
		// boolean.
		if (!localc1.reading) {
			try {
				localc1.out.writeByte(i1);
			} catch (IOException localIOException) {
			}
		}
		localc1.writeBoolean(this.moreGamesSeen);
		Engine.saveRecord("settings", localc1, 1);
	}

	private void resetGame()
	{
		this.gameStarted = true;
		GameData.getInstance().reset();
		this.featurePanel.reset();

		GhostData localam = new GhostData();
		// Clears the stored ghost record. The new GhostData object is set empty locally and never
		// stored anywhere.
		Engine.writeRecord("GHST", (byte[]) null);
		localam.data = null;
		localam.length = 0;
		localam.position = 0;

		this.game.resetAllFlags();
		Engine.saveRecord("gamedata", (RecordData) null, 1);
	}

	private void saveGameData() {
		// Nothing is saved in limited mode or after the cheat is triggered, so progress made in
		// those states is never written.
		if (Engine.getMenuController().getMode() == 4)
			return;

		if (cheatActive) {
			return;
		}

		RecordData localc;
		(localc = RecordData.create()).writeBoolean(this.gameStarted);

		RecordData localc1 = GameData.getInstance().save(localc);

		Engine.saveRecord("gamedata", this.game.saveFlags(localc1), 0);
	}

	private void loadGameData()
	{
		RecordData localc;
		if ((localc = Engine.loadRecord("gamedata")) != null) {
			try {
				this.gameStarted = localc.readBoolean();
				RecordData localc1 = GameData.getInstance().load(localc);
				this.game.loadFlags(localc1);
				return;
			} catch (EOFException localEOFException) {
			}
		}
		resetGame();
	}

	public final void skipNextKey() {
		this.skipKey = true;
	}

	private static boolean isDialog(MenuBox paramMenuBox)
	{
		return (paramMenuBox.type == 4) || (paramMenuBox.type == 5);
	}

	private boolean isEnabled(int paramInt1, int paramInt2) {
		switch (paramInt1) {
		case 0:
			if (paramInt2 == 7)
				return false;
			if (paramInt2 == 1)
				return (this.hasLinks) && (!this.moreGamesSeen);
			if (paramInt2 == 6)
				return (this.hasLinks) && (this.moreGamesSeen);
			if (paramInt2 == 3)
				return MenuBuilder.getTitle() != null;

			if (paramInt2 == 0)
				return this.menuController.getCaption() != null;

			if (paramInt2 == 10)
				return false;

			if (paramInt2 == 4) {
				return false;
			}
			break;
		case 1:
			if (paramInt2 == 0)
				return true;
		// Case 1 with any item except 0 falls through to the case 14 check.
		case 14:
			if (paramInt2 == 0)
				return true;
			break;
		case 3:
			if (paramInt2 == 0)
				return false;

			if (paramInt2 == 1)
				return true;

			if (paramInt2 == 2)
				return false;

			if (paramInt2 == 4)
				return false;

			if (paramInt2 == 3)
				return false;
			break;
		case 9:
			if (paramInt2 == 3)
				return false;

			if (paramInt2 == 4)
				return true;

			if (paramInt2 == 5)
				return false;

			if (paramInt2 == 6)
				return false;

			if (paramInt2 == 1) {
				return (GameScreen.getGameMode() == 1) || (GameScreen.getGameMode() == 2);
			}

			if (paramInt2 == 2)
				return GameScreen.getGameMode() == 1;
			break;
		default:
			break;
		}
		return true;
	}

	public final void setOption(int paramInt1, MenuBox paramMenuBox, int paramInt2, int paramInt3, int paramInt4) {
		if ((paramInt1 == 7) || (paramInt1 == 8)) {
			Object[] arrayOfItems = new Object[paramInt3];

			paramMenuBox.setup(paramInt2, arrayOfItems.length, paramInt4);

			int i1 = paramInt1 == 7 ? 28 : 24;

			for (int i2 = 0; i2 < arrayOfItems.length; i2++)
				paramMenuBox.setImageItem(i2, 0, (String) null, (Image[]) null, i1);
		}
		else {
			paramMenuBox.setup(paramInt2, paramInt3, paramInt4);
		}
	}

	public static void setLabel(MenuBox paramMenuBox, String paramString, Animation paramAnimation, int paramInt)
	{
		paramMenuBox.setTitleAnimation(paramAnimation == null ? paramString : null, paramAnimation, paramInt);
	}

	public static void setLabelImage(MenuBox paramMenuBox, String paramString, Image paramImage, int paramInt)
	{
		paramMenuBox.setTitleImage(paramImage == null ? paramString : null, paramImage, paramInt);
	}

	public final void setValue(MenuBox paramMenuBox, int paramInt1, int paramInt2)
	{
		paramMenuBox.itemStates[paramInt2] = paramInt1;
	}

	public final void setItem(int paramInt1, MenuBox paramMenuBox, int paramInt2, int paramInt3, String paramString, Animation paramAnimation, Image[] paramArrayOfImage, int paramInt4)
	{
		if (isEnabled(paramInt1, paramInt2)) {
			if (paramAnimation != null)
				paramMenuBox.setAnimItem(paramInt2, paramInt3, paramString, paramAnimation, paramInt4);
			else {
				paramMenuBox.setImageItem(paramInt2, paramInt3, paramString, paramArrayOfImage, paramInt4);
			}

			if ((paramInt1 == 0) && (paramInt2 == 1)) {
				int[] arrayOfInt = { 300, 300, 300, 300, 1000, 300 };

				// The per-item arrays are created lazily at the item count and then shared by
				// later items.
				if (paramMenuBox.frameTimes == null) {
					paramMenuBox.frameTimes = new int[paramMenuBox.itemCount][];
				}
				paramMenuBox.frameTimes[paramInt2] = arrayOfInt;
				if (paramMenuBox.itemFonts == null) {
					paramMenuBox.itemFonts = new FontRenderer[paramMenuBox.itemCount];
				}
				paramMenuBox.itemFonts[paramInt2] = this.highlightFont;
			}
		}
	}

	public final void setLinkItem(int paramInt1, MenuBox paramMenuBox, int paramInt2, String paramString, Animation paramAnimation1, Image[] paramArrayOfImage, String[] paramArrayOfString, Animation paramAnimation2, Image[] paramArrayOfImage1, int paramInt3) {
		if (isEnabled(paramInt1, paramInt2)) {
			if ((paramAnimation1 != null) || (paramAnimation2 != null)) {
				paramMenuBox.setLinkItem(paramInt2, paramString, null, paramArrayOfString, null, paramInt3);
				paramMenuBox.itemHeights[paramInt2] = Math.max(paramMenuBox.itemHeights[paramInt2], paramAnimation2 != null ? paramAnimation2.getHeight() : 0);
				paramMenuBox.itemAnimations[paramInt2] = paramAnimation1;
				paramMenuBox.itemValueAnimations[paramInt2] = paramAnimation2;
				return;
			}
			paramMenuBox.setLinkItem(paramInt2, paramString, paramArrayOfImage, paramArrayOfString, paramArrayOfImage1, paramInt3);
		}
	}

	public final void setTextItem(int paramInt1, MenuBox paramMenuBox, int paramInt2, String paramString, Animation paramAnimation, Image[] paramArrayOfImage, int paramInt3, int paramInt4, int paramInt5)
	{
		if (isEnabled(paramInt1, paramInt2)) {
			if (paramAnimation != null) {
				paramMenuBox.setTextItem(paramInt2, paramString, null, paramInt3, paramInt4, paramInt5);
				paramMenuBox.itemAnimations[paramInt2] = paramAnimation;
				return;
			}
			paramMenuBox.setTextItem(paramInt2, paramString, paramArrayOfImage, paramInt3, paramInt4, paramInt5);
		}
	}

	public static void setIndex(MenuBox paramMenuBox, int paramInt)
	{
		paramMenuBox.setStyle(paramInt);
	}

	public final void layoutPanel(MenuBox paramMenuBox)
	{
		int j = Engine.getScreenWidth();
		int i = Engine.getScreenHeight();
		int i1 = 0;
		int i2 = 0;

		if (isDialog(paramMenuBox)) {
			int i3 = Engine.getScreenWidth();
			int i4 = Engine.getScreenHeight() - Engine.getCommandBarHeight();

			j = paramMenuBox.getPreferredWidth(i3);
			i = paramMenuBox.getPreferredHeight(j, i4);

			// Centres the dialog in the area above the command bar.
			i1 = i3 - j >> 1;
			i2 = i4 - i >> 1;
		}

		paramMenuBox.setBounds(i1, i2, j, i);
	}

	public static boolean isSoftKeyBlocked(int paramInt) {
		switch (paramInt) {
		case 6:
		case 7:
		case 25:
		case 26:
			return false;
		default:
			return true;
		}
	}

	public final void paintProgress(Graphics paramGraphics, int paramInt)
	{
		int j = Engine.getScreenWidth();
		int i = Engine.getScreenHeight();

		drawBackground(paramGraphics);
		this.progressBar.setFrame(0);
		this.progressBar.draw(j >> 1, i);
		this.progressBar.setFrame(1);
		// The clip reveals the filled frame in proportion to the percentage. Worked example: 50
		// shows half the bar's width, starting from its left edge.
		paramGraphics.setClip((j >> 1) - (this.progressBar.getWidth() >> 1), 0, this.progressBar.getWidth() * paramInt / 100, i);

		this.progressBar.draw(j >> 1, i);
	}

	private static void drawFade(int paramInt1, int paramInt2, int paramInt3)
	{
		int j = Engine.getScreenWidth();
		int i = Engine.getScreenHeight();
		Painter localb;
		(localb = Engine.getPainter()).setClip(0, 0, j, i);

		// Scales the step, from 0 to 400, into an alpha value from 0 to 255 over the colour's RGB.
		// Worked example: a step of 200 gives alpha 127.
		localb.setArgbColor(paramInt2 * 255 / 400 << 24 | paramInt1 & 0xFFFFFF);

		// The tile size is a quarter of the screen plus the remainder, so the tiles cover the full
		// width. Screens smaller than 4 pixels would divide by zero here.
		int k = (j >> 2) + j % (j >> 2);
		int i1 = (i >> 2) + i % (i >> 2);

		for (int i2 = 0; i2 < i; i2 += i1) {
			for (int i3 = 0; i3 < j; i3 += k)
			{
				localb.fillRect(i3, i2, k, i1);
			}
		}

		// Restores full opacity so later drawing is not left translucent.
		localb.setArgbColor(0xFF000000 | paramInt1 & 0xFFFFFF);
	}

	public final void paintOverlay(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Graphics paramGraphics) {
		int i1 = (paramInt1 & 0x1) != 0 ? 1 : 0;
		int i2 = (paramInt1 & 0x2) != 0 ? 1 : 0;

		int i3 = 16777215;

		if (i2 != 0) {
			if (paramInt2 == -1)
				i3 = 16777215;
			else
				i3 = 15199988;
		}
		if (paramInt3 == 41)
			i3 = 0;
		// When bit 0 is set the fade runs in reverse, from 400 down toward 0.
		if (i1 != 0)
			drawFade(i3, 400 - paramInt4, 400);
		else
			drawFade(i3, paramInt4, 400);
	}

	public final void paintShade(int paramInt1, int paramInt2, int paramInt3)
	{
		int i1 = (paramInt1 & 0x1) != 0 ? 1 : 0;

		if (i1 != 0) {
			drawFade(15199988, 400 - paramInt3, 400);
		}
		else
			drawFade(paramInt2 == -1 ? 16777215 : 15199988, paramInt3, 400);
	}

	/**
	 * Splits the value into decimal digits, rounds away up to three low digits with carries, then
	 * rebuilds a number from the digits that sit two places above the rounded ones. Worked
	 * example: 123456 has six digits, so digits 4, 5 and 6 round up into the 3, leaving
	 * 1,2,4,0,0,0, and the rebuilt result is 124. Values of zero or less have no digits and return
	 * 0.
	 */
	public static int roundValue(int paramInt)
	{
		int i2 = paramInt;
		int i3 = 0;
		while (i2 > 0) {
			i2 /= 10;
			i3++;
		}
		int i5 = paramInt;
		// The digit buffer is a shared static array, so it must be cleared before every call. This
		// also makes the method unsafe to run from two threads at once.
		for (int i6 = 0; i6 < digits.length; i6++) {
			digits[i6] = 0;
		}
		int i6 = 1;
		// Writes digits most significant first, so digits[0] holds the leading digit. An input
		// with more than ten digits cannot occur because int values top out at ten digits.
		while (i5 > 0) {
			digits[i3 - i6] = i5 % 10;
			i5 /= 10;
			i6++;
		}
		// carry the three lowest digits upward when they round up
		for (int i7 = i3 - 1; i7 > i3 - 4 && i7 > 0; i7--) {
			if (digits[i7] >= 5) {
				digits[i7] = 0;
				digits[i7 - 1]++;
				// A carry that overflows a 9 is pushed one more place, but only while it stays
				// inside the digit array. The leading digit itself is allowed to reach 10.
				if (digits[i7 - 1] > 9 && i7 - 1 > 0) {
					digits[i7 - 1] = 0;
					if (i7 > 1) {
						digits[i7 - 2]++;
					}
				}
			}
		}
		int i7 = 0;
		// Each term is added only when its index is at least zero, so short numbers simply drop
		// the higher terms.
		if (i3 - 4 > 1) {
			i7 = 0 + 100 * digits[i3 - 4 - 2];
		}
		if (i3 - 3 > 1) {
			i7 += 10 * digits[i3 - 3 - 2];
		}
		if (i3 - 2 > 1) {
			i7 += digits[i3 - 2 - 2];
		}
		return i7;
	}

	static
	{
		Engine.getScreenHeight();
	}
}
