/*
 * Limited mode. A build whose JAD sets property 9 to "true" starts in limited mode (4) until the
 * city's SMS payment (level 2) is made: main-menu item 0 then offers the purchase, its list runs
 * the payment and reports the mode it leaves. Otherwise the mode is full (1) and nothing is offered.
 */
public final class MenuController {
    public boolean visible;
    public boolean locked;
    public MenuBox list;
    private int mode;

    MenuController() {
        checkOption(4);
    }

    public int getMode() {
        return mode;
    }

    /** 2 to 5: whether limited mode has something to offer; 4 first reads the payment again. */
    public boolean checkOption(int option) {
        if (option == 4) {
            mode = "true".equals(Engine.getProperty(9)) && !SmsPayment.isPaid(2) ? 4 : 1;
        }
        return mode == 4;
    }

    public String getCaption() {
        return mode == 4 ? Engine.getText(28) : null;
    }

    public void open() {
        list = new MenuBox();
        list.setup(1, 2, 0);
        list.setTitleImage(Engine.getText(28), null, 1);
        list.setImageItem(0, 0, Engine.getText(29), null, 0);
        list.setImageItem(1, 0, Engine.getText(3), null, 0);
        list.setStyle(4);
        Engine.game.layoutPanel(list);
        visible = true;
    }

    /** 0 while the list waits for a choice, then the mode the choice leaves. */
    public int tick(int dt) {
        if (!visible || list.chosen < 0) {
            return 0;
        }
        if (list.chosen == 0) {
            locked = true;
            SmsPayment.runPaymentDialog(2);
            locked = false;
            checkOption(4);
        }
        list.chosen = -1;
        visible = false;
        return mode;
    }
}
