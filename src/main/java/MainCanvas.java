/* The game's canvas and its loop thread: ticks the engine, passes keys to it and paints it. */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
    public static MainCanvas instance;
    public static boolean menuActive;
    public boolean closing;
    private final DCDistrict midlet;
    private Thread thread;

    MainCanvas(DCDistrict midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
    }

    public void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (!closing) {
            long now = System.currentTimeMillis();
            synchronized (this) {
                menuActive = false;
                Engine.tick((int) Math.min(now - last, 100));
            }
            last = now;
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(menuActive ? 50 : 30);
            } catch (InterruptedException e) {
            }
        }
        Engine.stopMusic();
        midlet.notifyDestroyed();
    }

    protected synchronized void paint(Graphics g) {
        Engine.paint(g);
    }

    protected synchronized void keyPressed(int keyCode) {
        Engine.keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        Engine.keyReleased(keyCode);
    }

    protected void hideNotify() {
        if (Engine.screen == 33 || Engine.screen == 44) {
            Engine.game.runCommand(10);
        }
    }
}
