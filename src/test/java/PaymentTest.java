/*
 * Exercises SmsPayment in the full.jad MIDlet from screen 2, which startPhone opens through
 * main-menu item 2. States are SmsPayment's private static state, read by Phone.smsState. Name
 * order carries state between tests: test1 leaves a payment at SENDING that test2 sees resumed,
 * and test3 leaves the city unpaid at levels 2 and 3. Only test4 sets the test Connection to
 * accept, so it is the one test that ends paid. halfWay reads the "sms"+level record stores that
 * keep this progress.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** SmsPayment's four gates in the running MIDlet; the emulator serves no sms, so nothing is paid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    /**
     * State values the tests wait for; CLOSED is not a state of SmsPayment but Phone.sms's sign
     * that the dialog has gone.
     */
    static final int HELP = 1, SENDING = 2, FINISH = 4, PAUSE = 5, ON_EXIT = 6, CLOSED = -1;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.toMainMenu("full.jad");
        Phone.choose(2);
        Phone.awaitScreen(2);
    }

    /**
     * The false argument means a store never written throws RecordStoreNotFoundException instead
     * of being created. Returns the first byte of record 6, which the tests expect to be 2 after
     * leaving a payment at SENDING.
     */
    static int halfWay(int level) throws Exception {
        RecordStore store = RecordStore.openRecordStore("sms" + level, false);
        int mark = store.getRecord(6)[0];
        store.closeRecordStore();
        return mark;
    }

    @Test
    public void test1EndlessAndRaceAskFirstAndAnUnpaidPlayerIsBackOnTheMenu() throws Exception {
        Phone.choose(1);
        // Item 1 shows the dialog at HELP first; the right soft key closes it, and with nothing
        // paid the player is back on screen 2.
        Phone.await(Phone::dialogShown);
        assertEquals(HELP, Phone.smsState());
        Phone.sms(Phone.SOFT_RIGHT, CLOSED);
        Phone.awaitScreen(2);
        assertFalse(SmsPayment.isPaid(0));

        Phone.choose(2);
        // Item 2 goes HELP to SENDING on the left soft key, to PAUSE on '5', back to SENDING, then
        // ON_EXIT and closed; unpaid, the game is left in its OVER state.
        Phone.sms(Phone.SOFT_LEFT, SENDING);
        Phone.sms('5', PAUSE);
        Phone.sms(Phone.SOFT_LEFT, SENDING);
        Phone.sms(Phone.SOFT_RIGHT, ON_EXIT);
        Phone.sms(Phone.SOFT_RIGHT, CLOSED);
        Phone.awaitScreen(2);
        assertFalse(SmsPayment.isPaid(1));
        assertEquals(GameScreen.OVER, Phone.game().getState());
    }

    @Test
    public void test2APaymentLeftHalfWayIsResumedByTheNextDialog() throws Exception {
        assertEquals(2, halfWay(1));
        Phone.choose(2);
        Phone.await(Phone::dialogShown);
        assertEquals(SENDING, Phone.smsState());
        Phone.sms(Phone.SOFT_RIGHT, ON_EXIT);
        Phone.sms(Phone.SOFT_RIGHT, CLOSED);
        Phone.awaitScreen(2);
    }

    @Test
    public void test3TheCityAsksAtLevelTwoThenAtLevelThree() throws Exception {
        Phone.choose(0);
        Phone.awaitScreen(1);
        Phone.choose(0);
        Phone.awaitScreen(44);
        GameData data = GameData.getInstance();
        // Level 2 is reached with towers at TOWERS_SHAPED and population 0, level 3 with towers 0
        // and population SYDNEY + 1; setting them directly lets FIRE hit each level's payment
        // check.
        int[] towers = { GameScreen.TOWERS_SHAPED, 0 };
        int[] population = { 0, GameScreen.SYDNEY + 1 };
        for (int level = 2; level <= 3; level++) {
            data.towers = towers[level - 2];
            data.population = population[level - 2];
            Phone.press(Phone.FIRE);
            Phone.sms(Phone.SOFT_LEFT, SENDING);
            Phone.sms(Phone.SOFT_RIGHT, ON_EXIT);
            Phone.sms(Phone.SOFT_RIGHT, CLOSED);
            // Each refusal leaves that level's record at 2 and the player back in the CITY state.
            assertEquals(2, halfWay(level));
            Phone.awaitScreen(44);
            assertEquals(GameScreen.CITY, Phone.game().getState());
        }
        // '#' opens the in-game menu, where item 7 returns to screen 0; item 2 then reopens screen
        // 2 for test4.
        Phone.press('#');
        Phone.choose(7);
        Phone.awaitScreen(0);
        Phone.choose(2);
    }

    @Test
    public void test4ASentPaymentIsKeptAndStartsTheMode() throws Exception {
        // With accept set, Connection.open returns the connection instead of throwing, so the
        // single send counts 1 and the payment is recorded.
        org.microemu.cldc.sms.Connection.accept = true;
        Phone.choose(1);
        Phone.sms(Phone.SOFT_LEFT, SENDING);
        Phone.sms(Phone.SOFT_LEFT, FINISH);
        Phone.sms(Phone.FIRE, CLOSED);
        assertTrue(SmsPayment.isPaid(0));
        assertEquals(1, org.microemu.cldc.sms.Connection.sent);
        Phone.awaitScreen(33);
        assertEquals(GameScreen.BUILDING, Phone.game().getState());
    }
}
