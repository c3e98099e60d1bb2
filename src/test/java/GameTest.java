/*
 * Drives the running MIDlet through the Phone helper, starting on the main menu of the full build
 * with SMS sends accepted. Tests run in name order against one application instance, so records,
 * GameData, GameScreen2 flags and the current screen left by one test carry into the next. Most
 * tests steer by menu items and screen numbers; the last builds a GameScreen, a StageTracker and a
 * GameData directly to check landing, stages and the save round trip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tower game in the running MIDlet: endless, race, city, the in-game menu and reset. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.toMainMenu("full.jad");
        // Set once for the whole class so that any SMS payment dialog a test meets can complete
        // its sends.
        org.microemu.cldc.sms.Connection.accept = true;
    }

    /** From the main menu, opens a mode of the modes menu and pays its gate if it asks. */
    static GameScreen play(int item) throws Exception {
        // Item 2 of the main menu leads to screen 2, the modes menu that play then chooses from.
        Phone.choose(2);
        Phone.awaitScreen(2);
        Phone.choose(item);
        Thread.sleep(500);
        // A gated mode shows the payment dialog; each of its steps is answered with the left soft
        // key before the game screen is awaited.
        if (Phone.dialogShown()) {
            Phone.sms(Phone.SOFT_LEFT, 2);
            Phone.sms(Phone.SOFT_LEFT, 4);
            Phone.sms(Phone.SOFT_LEFT, -1);
        }
        Phone.awaitScreen(33);
        return Phone.game();
    }

    static void drop(GameScreen game) throws Exception {
        Phone.press('5');
        // Returns only once the dropped block has stopped falling, so the height and lives read
        // next are settled.
        Phone.await(() -> !game.falling);
    }

    static GameData saved() throws Exception {
        RecordData record = Engine.loadRecord("gamedata");
        // The record starts with a boolean that comes before the GameData fields, so it is read
        // and dropped first.
        record.readBoolean();
        GameData data = new GameData();
        data.load(record);
        return data;
    }

    @Test
    public void test1EndlessTowerLandsLosesBlocksAndSavesTheBestHeight() throws Exception {
        GameScreen game = play(1);
        assertEquals(GameScreen.BUILDING, game.getState());
        drop(game);
        assertEquals(1, game.height);
        // Shifting the base floor far off to the left makes the next block miss: the height stays
        // at 1 and a life is lost.
        game.floorX[0] = -1000;
        drop(game);
        assertEquals(1, game.height);
        assertEquals(GameScreen.LIVES - 1, game.lives);
        game.lives = 1;
        drop(game);
        assertEquals(GameScreen.OVER, game.getState());
        Phone.awaitScreen(2);
        // Polled because the record is written some time after game over; index 1 holds the
        // endless best height.
        Phone.await(() -> Engine.loadRecord("gamedata") != null && saved().bestHeights[1] == 1);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void test2RaceEndsWhenTheMinuteRunsOut() throws Exception {
        GameScreen game = play(2);
        int time = game.timeLeft;
        drop(game);
        // One drop must use up some of the race time, but less than 5000 of it.
        assertTrue(game.timeLeft < time && game.timeLeft > time - 5000);
        // With only 50 left, the race ends within a few ticks and returns to screen 2.
        game.timeLeft = 50;
        Phone.awaitScreen(2);
        assertEquals(1, GameData.getInstance().bestHeights[2]);
        Phone.press(Phone.SOFT_RIGHT);
    }

    @Test
    public void test3CityTowerGrowsThePopulationIsSavedAndContinued() throws Exception {
        Phone.choose(2);
        Phone.choose(0);
        Phone.awaitScreen(1);
        Phone.choose(0);
        Phone.awaitScreen(44);
        GameScreen game = Phone.game();
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Phone.awaitScreen(33);
        // A target of 1 lets the single landed block complete the tower, which then shows on plot
        // 1 and adds population.
        game.target = 1;
        drop(game);
        Phone.awaitScreen(44);
        GameData data = GameData.getInstance();
        assertEquals(1, data.plots[1]);
        assertTrue(data.population > 0);
        Phone.await(() -> saved().population == data.population);
        int population = data.population;
        Phone.press('#');
        Phone.awaitScreen(9);
        Phone.choose(7);
        Phone.awaitScreen(0);
        // Clearing the in-memory data means the continue choice (item 1) must bring the population
        // and tower count back from the saved record.
        data.reset();
        Phone.choose(2);
        Phone.choose(0);
        Phone.awaitScreen(1);
        Phone.choose(1);
        Phone.awaitScreen(44);
        assertEquals(population, data.population);
        assertEquals(1, data.towers);
        Phone.press('#');
        Phone.choose(7);
        Phone.awaitScreen(0);
    }

    @Test
    public void test4InGameMenuPausesResumesRestartsResetsAndSetsTheVolume() throws Exception {
        GameScreen game = play(1);
        drop(game);
        // Called directly to act as the phone hiding the canvas while on the game screen, which
        // pauses the game.
        MainCanvas.instance.hideNotify();
        assertTrue(game.paused);
        Phone.press('#');
        Phone.awaitScreen(9);
        int volume = Engine.getVolume();
        Phone.choose(4);
        // Item 4 of the in-game menu is the volume option; left lowers it by exactly one.
        Phone.press(Phone.LEFT);
        assertEquals(volume - 1, Engine.getVolume());
        Phone.choose(0);
        Phone.awaitScreen(33);
        assertFalse(game.paused);
        assertEquals(1, game.height);
        Phone.press('#');
        // Item 1 restarts the current game, so the height returns to 0.
        Phone.choose(1);
        Phone.awaitScreen(33);
        assertEquals(0, game.height);
        // Seeded with 7 so that the reset of item 2 can be seen clearing it to 0.
        GameData.getInstance().bestHeights[1] = 7;
        Phone.press('#');
        Phone.choose(2);
        Phone.awaitScreen(33);
        assertEquals(0, GameData.getInstance().bestHeights[1]);
        Phone.press('#');
        Phone.choose(7);
        Phone.awaitScreen(0);
    }

    @Test
    public void test5ResetProgressErasesTheRecordsAndTheCheatSavesNothing() throws Exception {
        // Waits for any pending save, so a late write cannot recreate the records after the reset
        // below.
        Phone.await(() -> !GameScreen2.saveRequested);
        // A ghost record is written only so the test can check that the reset deletes it along
        // with the game data.
        Engine.writeRecord("GHST", new byte[] { 1 });
        Phone.choose(5);
        Phone.awaitScreen(3);
        Phone.choose(7);
        assertNull(Engine.loadRecord("gamedata"));
        assertNull(Engine.loadRecord("GHST"));
        assertNull(MenuBuilder.getTitle());
        assertEquals(0, GameData.getInstance().population);
        Phone.press(Phone.SOFT_RIGHT);
        // With the cheat on, a lost game must leave no game data record behind.
        GameScreen2.cheatActive = true;
        GameScreen game = play(1);
        drop(game);
        game.lives = 1;
        game.floorX[0] = -1000;
        drop(game);
        Phone.awaitScreen(2);
        Thread.sleep(300);
        assertNull(Engine.loadRecord("gamedata"));
    }

    @Test
    public void test6LandingLosingCombosStagesAndTheSaveRoundTrip() throws Exception {
        GameScreen game = new GameScreen(Engine.game, null, null);
        int centre = Engine.getScreenWidth() >> 1;
        // Landing 2 pixels off centre counts toward the combo; BLOCK_WIDTH - 1 off still lands but
        // resets the combo to 0; one block width further misses, leaving the height at 2.
        assertTrue(game.land(centre + 2));
        assertEquals(1, game.combo);
        assertTrue(game.land(centre + GameScreen.BLOCK_WIDTH - 1));
        assertEquals(0, game.combo);
        assertFalse(game.land(centre + GameScreen.BLOCK_WIDTH - 1 + GameScreen.BLOCK_WIDTH));
        assertEquals(2, game.height);

        StageTracker tracker = new StageTracker(1);
        // Endless mode's first stage is passed only when its height is reached; a height past
        // every threshold ends at index -1, and after that nothing more is reported.
        assertFalse(tracker.advanceStages(StageTable.stages[1][0] - 1));
        assertTrue(tracker.advanceStages(StageTable.stages[1][0]));
        assertEquals(1, tracker.stageIndex);
        assertTrue(tracker.advanceStages(1000));
        assertEquals(-1, tracker.stageIndex);
        assertFalse(tracker.advanceStages(2000));

        GameData data = new GameData();
        data.plots[3] = 9;
        data.population = 123456;
        data.bestHeights[2] = 4;
        // Game data and flags share one record and are read back in the same order, game data
        // first.
        RecordData record = game.saveFlags(data.save(RecordData.create()));
        GameData read = new GameData();
        RecordData in = new RecordData(record.toByteArray());
        read.load(in);
        game.loadFlags(in);
        assertEquals(9, read.plots[3]);
        assertEquals(123456, read.population);
        assertEquals(4, read.bestHeights[2]);
    }
}
