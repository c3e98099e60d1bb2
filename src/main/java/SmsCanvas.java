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
        if (keyCode == -6 || keyCode == '5' || getGameAction(keyCode) == FIRE) {
            SmsPayment.setKeyAction(1);
        } else if (keyCode == -7) {
            SmsPayment.setKeyAction(2);
        }
    }
}
