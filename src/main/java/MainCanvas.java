/* The game's canvas and its loop thread: ticks the engine, passes keys to it and paints it. */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Set by each constructor call, so statically it refers to the most recently created canvas.
     */
    public static MainCanvas instance;
    /**
     * Cleared just before every tick; if anything sets it during the tick, the loop sleeps 50 ms
     * instead of 30 for that pass.
     */
    public static boolean menuActive;
    public boolean closing;
    private final DCDistrict midlet;
    private Thread thread;
    // keys wait here for the loop thread, so that the event thread never waits for a tick
    private final int[] keys = new int[32];
    /**
     * Parallel to keys: true at a slot for a press, false for a release.
     */
    private final boolean[] pressed = new boolean[32];
    /**
     * Count of waiting events; queue drops anything past 32 and the loop thread resets it to 0
     * after replaying them in order.
     */
    int queued;

    MainCanvas(DCDistrict midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
    }

    public void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        // A new loop thread is started only when none is alive, so resuming a running canvas never
        // makes two loops tick the engine.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (!closing) {
            long now = System.currentTimeMillis();
            // The key replay and the tick run under the canvas lock, which paint also takes, so a
            // paint never sees a half-finished tick.
            synchronized (this) {
                synchronized (keys) {
                    for (int i = 0; i < queued; i++) {
                        if (pressed[i]) {
                            Engine.keyPressed(keys[i]);
                        } else {
                            Engine.keyReleased(keys[i]);
                        }
                    }
                    queued = 0;
                }
                menuActive = false;
                // Elapsed time is capped at 100 ms: after a 2-second stall the engine still gets
                // only 100, so one tick never jumps far ahead.
                Engine.tick((int) Math.min(now - last, 100));
            }
            last = now;
            repaint();
            // Waits until the frame is painted before sleeping, so each loop pass paints once.
            serviceRepaints();
            try {
                Thread.sleep(menuActive ? 50 : 30);
            } catch (InterruptedException e) {
            }
        }
        // Reached only after closing is set: music stops and the MIDlet is destroyed on the loop
        // thread.
        Engine.stopMusic();
        midlet.notifyDestroyed();
    }

    protected synchronized void paint(Graphics g) {
        Engine.paint(g);
    }

    protected void keyPressed(int keyCode) {
        queue(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        queue(keyCode, false);
    }

    private void queue(int keyCode, boolean down) {
        synchronized (keys) {
            if (queued < keys.length) {
                keys[queued] = keyCode;
                pressed[queued++] = down;
            }
        }
    }

    protected void hideNotify() {
        // Only screens 33 and 44 run command 10 when the canvas is hidden; elsewhere hiding does
        // nothing.
        if (Engine.screen == 33 || Engine.screen == 44) {
            Engine.game.runCommand(10);
        }
    }
}
