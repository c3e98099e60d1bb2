/*
 * Runs the MIDlet with limited.jad through two tests that depend on each other. The first test
 * checks that main-menu item 0 opens the MenuController's list on screen 32, that the controller
 * reports mode 4, and that it leaves the list two ways. The second test starts a city game, makes
 * it grow and checks that no "gamedata" record appears. NAME_ASCENDING keeps the order, because
 * test2 starts from the main menu that test1 leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Limited mode (JAD property 9): main-menu item 0, the MenuController's list, and no saving. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LimitedTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.toMainMenu("limited.jad");
    }

    @Test
    public void test1ItemZeroOffersTheFullVersionAndItsListReportsTheMode() throws Exception {
        MenuController controller = Engine.getMenuController();
        assertEquals(4, controller.getMode());
        assertEquals(0, Engine.box.selected);
        assertEquals(Engine.getText(28), Engine.game.getLabel(0, 28, 0));
        Phone.choose(0);
        Phone.awaitScreen(32);
        assertTrue(controller.visible);
        Phone.press(Phone.FIRE);
        // FIRE on the list brings up the SMS dialog; the right soft key closes it unpaid (-1 waits
        // for the close), which returns to screen 0 with the mode unchanged.
        Phone.sms(Phone.SOFT_RIGHT, -1);
        Phone.awaitScreen(0);
        assertFalse(controller.visible);
        assertEquals(4, controller.getMode());
        Phone.choose(0);
        Phone.awaitScreen(32);
        // The second way out: DOWN then FIRE on the list returns to screen 0 without any dialog.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.awaitScreen(0);
    }

    @Test
    public void test2LimitedModeLabelsTheCityAndSavesNothing() throws Exception {
        assertEquals(Engine.getText(20), Engine.game.getLabel(2, 9, 0));
        Phone.choose(2);
        Phone.choose(0);
        Phone.awaitScreen(1);
        Phone.choose(0);
        Phone.awaitScreen(44);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(33);
        GameScreen game = Phone.game();
        // Writes the game screen's target field directly, so the '5' below acts from that value
        // rather than one reached by keys.
        game.target = 1;
        Phone.press('5');
        Phone.awaitScreen(44);
        assertTrue(GameData.getInstance().population > 0);
        // Gives any save started around screen 44 time to finish, so the null check is not passed
        // merely by arriving early.
        Thread.sleep(300);
        assertNull(Engine.loadRecord("gamedata"));
    }
}
