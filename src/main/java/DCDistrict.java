/* The MIDlet: makes the fonts, the canvas and the game, and hands pause and resume to the game. */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * A second startApp, after pauseApp, finds the game already built and only resumes and unpauses
 * it; everything past that check runs once, on the first call.
 */
public class DCDistrict extends MIDlet {
    private GameScreen2 game;

    protected void startApp() {
        if (game != null) {
            game.onResume();
            game.setPaused(false);
            return;
        }
        SmsPayment.setMidlet(this);
        MainCanvas canvas = new MainCanvas(this);
        Engine.start(this, canvas);
        try {
            // FontRenderer throws IOException when a font comes back null, and the MIDlet then
            // quits rather than run without that font.
            game = new GameScreen2(this, new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x202060, -1),
                    new FontRenderer(Font.getDefaultFont(), 0, -1), new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xffffff, 0),
                    new FontRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xffe000, 0));
        } catch (IOException e) {
            notifyDestroyed();
            return;
        }
        // Engine's tick and paint call this game, so it is stored before the canvas becomes
        // current and is resumed.
        Engine.game = game;
        Display.getDisplay(this).setCurrent(canvas);
        canvas.resume();
    }

    protected void pauseApp() {
        if (game != null) {
            game.setPaused(true);
        }
    }

    protected void destroyApp(boolean unconditional) {
        Engine.stopMusic();
    }
}
