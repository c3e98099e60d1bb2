/*
 * Runs full.jad and checks the two MenuBuilder pages reached from the main menu, reading
 * MenuBuilder's private static fields through Phone.field. test1 opens item 1 (screen 34), checks
 * its link list, pages through it and sees a link launched only after a second FIRE. It also
 * checks a flag in the "settings" record. test2 opens item 3 (screen 27) and checks its three
 * entries. The emulator's Message listener stores each message text in launched, which is how a
 * launch is seen. Name order matters, since test2 starts on the main menu test1 returns to.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** More games and the feature panel: MenuBuilder's pages in the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinksTest {
    /**
     * Volatile because the listener writes it on the emulator's thread while the test thread polls
     * it.
     */
    static volatile String launched = "";

    @BeforeClass
    public static void startPhone() throws Exception {
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> launched = text);
        Phone.toMainMenu("full.jad");
    }

    static int page() throws Exception {
        return (Integer) Phone.field(MenuBuilder.class, null, "page");
    }

    @Test
    public void test1MoreGamesReadsTheLinkListShowsItsPagesAndLaunchesAfterThePrompt() throws Exception {
        assertEquals(1, Engine.box.selected);
        Phone.choose(1);
        Phone.awaitScreen(34);
        // The five entries in page order; page n launches entryNames[n], so the page numbers below
        // index this array.
        assertArrayEquals(new String[] { "http://localhost/a?x=1&aid=4&clk=0&car=007&lng=zh", "http://localhost/override", "nolink", "nolink",
                "http://localhost/b?aid=9&clk=1&car=2&lng=en" }, (String[]) Phone.field(MenuBuilder.class, null, "entryNames"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, page());
        // From page 1 two LEFT presses give 4: the first reaches 0 and the second wraps to the
        // last of the five entries.
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(4, page());
        // The first FIRE only sets prompting; the link is launched by the second FIRE, which the
        // await below detects.
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.field(MenuBuilder.class, null, "prompting"));
        Phone.press(Phone.FIRE);
        Phone.await(() -> launched.endsWith("http://localhost/b?aid=9&clk=1&car=2&lng=en"));
        // From page 4, two LEFT presses give page 2, whose entry is "nolink"; after the two FIREs
        // and the pause, launched still ends with the earlier link, so nothing new was launched.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.FIRE);
        assertEquals(2, page());
        Thread.sleep(300);
        assertTrue(launched.endsWith("lng=en"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(0);
        RecordData settings = Engine.loadRecord("settings");
        // Skips the first byte so the boolean after it, expected true once the links page has been
        // visited, is the one checked.
        settings.readByte();
        assertTrue(settings.readBoolean());
        // Item 6 also leads to screen 34, and leaving it keeps 6 selected on the main menu.
        Phone.choose(6);
        Phone.awaitScreen(34);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(0);
        assertEquals(6, Engine.box.selected);
    }

    @Test
    public void test2FeaturePanelShowsItsPagesAndLeavesOnBack() throws Exception {
        assertEquals(Engine.getText(27), MenuBuilder.getTitle());
        Phone.choose(3);
        Phone.awaitScreen(27);
        assertEquals(3, ((String[]) Phone.field(MenuBuilder.class, null, "entryNames")).length);
        assertEquals(0, page());
        Phone.press(Phone.RIGHT);
        assertEquals(1, page());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitScreen(0);
        // After reset the title goes from text 27 back to null.
        Engine.getFeaturePanel().reset();
        assertNull(MenuBuilder.getTitle());
    }
}
