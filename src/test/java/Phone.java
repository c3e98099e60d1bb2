/*
 * Starts MicroEmulator's Headless on its own thread with the given jad, in-memory record stores
 * and the system class loader, then drives the game by calling MainCanvas key methods. Every step
 * polls through await: before a key it waits for idle(), which is true when Engine's private
 * target field is -1. After a key it waits for the canvas queue to drain, so keys never overlap a
 * pending screen change. field reads private fields by reflection, with a null owner for statics.
 * The SMS dialog is a separate SmsCanvas, which sms drives directly.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

/** Starts the real MIDlet in MicroEmulator (headless, records in memory) and drives it with keys. */
final class Phone {
    /**
     * Negative codes for the arrow, fire and soft keys; digits and '#' are passed as their char
     * values.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start(String jad) throws Exception {
        new Thread(() -> org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--propertiesjad", "src/test/resources/" + jad,
                "--appclassloader", "system", "DCDistrict" })).start();
        // Only waits for the canvas and the game object to exist, not for any particular screen.
        await(() -> MainCanvas.instance != null && Engine.game != null);
    }

    /** Starts and skips the splash and intro to the main menu. */
    static void toMainMenu(String jad) throws Exception {
        start(jad);
        // Waits for the screen 25 splash, then on each poll presses '5' whenever the screen is not
        // 0 and idle, so any number of intro screens is skipped.
        await(() -> Engine.screen == 25 && idle());
        await(() -> {
            if (Engine.screen != 0 && idle()) {
                MainCanvas.instance.keyPressed('5');
                await(() -> MainCanvas.instance.queued == 0);
            }
            return Engine.screen == 0 && idle();
        });
    }

    static void await(Condition condition) throws Exception {
        // 15 seconds from the first check; polls every 40 ms until then.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on screen " + Engine.screen);
            }
            Thread.sleep(40);
        }
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // Needed because the fields read, such as Engine.target and SmsPayment.state, are private.
        f.setAccessible(true);
        return f.get(owner);
    }

    static boolean idle() throws Exception {
        return (Integer) field(Engine.class, null, "target") == -1;
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            await(Phone::idle);
            // Press then release, so the canvas sees a whole keystroke before the queue is
            // awaited.
            MainCanvas.instance.keyPressed(key);
            MainCanvas.instance.keyReleased(key);
            await(() -> MainCanvas.instance.queued == 0);
        }
    }

    static void awaitScreen(int screen) throws Exception {
        await(() -> Engine.current() == screen && idle());
    }

    /** Selects the item of the current menu and chooses it. */
    static void choose(int item) throws Exception {
        await(Phone::idle);
        // Sets the highlighted item directly instead of moving there with arrow keys, then FIRE
        // chooses it.
        Engine.box.select(item);
        press(FIRE);
    }

    static GameScreen game() throws Exception {
        return (GameScreen) field(GameScreen2.class, Engine.game, "game");
    }

    static int smsState() throws Exception {
        return (Integer) field(SmsPayment.class, null, "state");
    }

    static boolean dialogShown() {
        return Display.getDisplay(Engine.midlet).getCurrent() instanceof SmsCanvas;
    }

    /** Presses a key on the SMS dialog until its state becomes the one given (-1: the dialog closed). */
    static void sms(int key, int state) throws Exception {
        await(Phone::dialogShown);
        SmsCanvas canvas = (SmsCanvas) Display.getDisplay(Engine.midlet).getCurrent();
        // The key is pressed again on every poll, about 100 ms apart, until the wanted state
        // holds. With -1 the wait ends once the dialog is no longer the current displayable.
        await(() -> {
            canvas.keyPressed(key);
            Thread.sleep(100);
            return state == -1 ? !dialogShown() : smsState() == state;
        });
    }

    static void assertScreen(int screen) throws Exception {
        awaitScreen(screen);
        assertEquals(screen, Engine.current());
    }
}
