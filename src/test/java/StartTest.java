/*
 * Starts full.jad without skipping anything, so test1 sees the splash on screen 25, then screen 26
 * and the main menu. All tests share one MIDlet and run in name order: each ends on the main menu
 * the next one starts from, and test5 exits the MIDlet. test6 then calls only Engine's record
 * helpers on the in-memory stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the main menu, settings, help, the key sequence and exit, in the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("full.jad");
    }

    @Test
    public void test1StartLoadsThenShowsLogoSplashIntroAndMainMenu() throws Exception {
        Phone.await(() -> Engine.screen == 25);
        // Checks that resources are loaded by the time screen 25 shows.
        assertTrue(ResourceLoader.getCount(0) > 0 && ResourceLoader.loadImage(131100) != null);
        Phone.press('5');
        Phone.assertScreen(26);
        Phone.press(Phone.FIRE);
        Phone.assertScreen(0);
    }

    @Test
    public void test2MainMenuItemsLeadWhereTheirCommandsSay() throws Exception {
        // In full mode the main menu opens on item 1; LimitedTest sees 0 with limited.jad.
        assertEquals(1, Engine.box.selected);
        Phone.press(Phone.DOWN);
        assertEquals(2, Engine.box.selected);
        // '5' chooses the highlighted item as FIRE does, opening screen 2 for item 2.
        Phone.press('5');
        Phone.assertScreen(2);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(0);
        // Item 9 opens screen 14, where item 1 returns to the menu; test5 uses item 0 there to
        // exit.
        Phone.choose(9);
        Phone.assertScreen(14);
        Phone.choose(1);
        Phone.assertScreen(0);
        // setupMenu on a new MenuBox with these arguments must fill exactly two items, without any
        // screen change.
        MenuBox list = new MenuBox();
        Engine.game.setupMenu(7, list, 1, 2, 0);
        assertEquals(2, list.itemCount);
    }

    @Test
    public void test3SettingsChangeTheVolumeAndTheNextStartReadsThem() throws Exception {
        Phone.choose(5);
        Phone.assertScreen(3);
        int volume = Engine.getVolume();
        // The settings box shows the volume as option 1, and RIGHT raises it by one.
        assertEquals(volume, Engine.box.optionValues[1]);
        Phone.press(Phone.RIGHT);
        assertEquals(volume + 1, Engine.getVolume());
        // Item 6 mutes to 0; item 5 then restores 3 when muted but leaves a level of 2 unchanged.
        Phone.choose(6);
        assertEquals(0, Engine.getVolume());
        Phone.choose(5);
        assertEquals(3, Engine.getVolume());
        Engine.setVolume(2);
        Phone.choose(5);
        assertEquals("sound on keeps a level that is not muted", 2, Engine.getVolume());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(0);
        // Volume 5 is set only in memory; a new GameScreen2 reads the saved settings and brings
        // back 2, the level left when settings were closed.
        Engine.setVolume(5);
        new GameScreen2(null, GameScreen2.mainFont, GameScreen2.mainFont, GameScreen2.mainFont, GameScreen2.mainFont);
        assertEquals(2, Engine.getVolume());
    }

    @Test
    public void test4KeySequenceShowsTheMessageForTwoSeconds() throws Exception {
        assertFalse(GameScreen2.cheatActive);
        // Nine keys of the sequence leave the flag off; the tenth, '8', sets it and opens the
        // message box, which the test waits to see cleared.
        Phone.press('7', '8', '6', '3', '2', '2', '4', '3', '2');
        assertFalse(GameScreen2.cheatActive);
        Phone.press('8');
        assertTrue(GameScreen2.cheatActive);
        assertTrue(Phone.field(GameScreen2.class, Engine.game, "messageBox") != null);
        Phone.await(() -> Phone.field(GameScreen2.class, Engine.game, "messageBox") == null);
        // The flag is static, so it is reset to keep it from carrying into later tests.
        GameScreen2.cheatActive = false;
    }

    @Test
    public void test5HelpTextThenExitEndsTheMidlet() throws Exception {
        Phone.choose(8);
        Phone.assertScreen(6);
        // Help uses box type 5 with no item selected (-1).
        assertEquals(5, Engine.box.type);
        assertEquals(-1, Engine.box.selected);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.assertScreen(0);
        Phone.choose(9);
        Phone.assertScreen(14);
        // Item 0 on screen 14 exits: the canvas sets closing and Engine ends on screen 41.
        Phone.choose(0);
        Phone.await(() -> MainCanvas.instance.closing);
        assertEquals(41, Engine.screen);
    }

    @Test
    public void test6RecordsRoundTripAndAMissingRecordIsNull() throws Exception {
        RecordData data = RecordData.create();
        data.writeBoolean(true);
        data.writeInt(-70000);
        // Saving null afterwards removes the record, so loadRecord gives null, as it does for a
        // name never written.
        Engine.saveRecord("test", data, 0);
        RecordData read = Engine.loadRecord("test");
        assertTrue(read.reading);
        assertTrue(read.readBoolean());
        assertEquals(-70000, read.readInt());
        try {
            // The record holds 5 bytes (one boolean, one int), so the next byte read must throw
            // EOFException.
            read.readByte();
            throw new AssertionError("read past the end");
        } catch (EOFException expected) {
        }
        Engine.saveRecord("test", null, 0);
        assertNull(Engine.loadRecord("test"));
        assertNull(Engine.loadRecord("never-written"));
    }
}
