/* The canvas SmsPayment draws its dialog on; its keys become SmsPayment's key actions. */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class SmsCanvas extends GameCanvas {

    public SmsCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    public Graphics getGraphics() {
        return super.getGraphics();
    }

    protected void keyPressed(int keyCode) {
        int action = Engine.getGameAction(keyCode);
        if (action == 0 || action == 5) {
            SmsPayment.setKeyAction(1);
        } else if (action == 6) {
            SmsPayment.setKeyAction(2);
        }
    }
}
