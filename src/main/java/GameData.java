/* The player's progress: the city's plots, its population and towers, and the best heights. */
import java.io.EOFException;

/**
 * One shared instance through getInstance; reset replaces the arrays rather than clearing them.
 */
public final class GameData {
    public static final int PLOTS = 16;
    private static GameData instance;
    public int[] plots = new int[PLOTS];
    public int population;
    public int towers;
    /**
     * Best tower height per game mode, indexed 0 to 2.
     */
    public int[] bestHeights = new int[3];

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    public void reset() {
        plots = new int[PLOTS];
        population = 0;
        towers = 0;
        bestHeights = new int[3];
    }

    /**
     * Writes 21 ints: 16 plots, population, towers, then the 3 best heights; load must read them
     * in the same order.
     */
    public RecordData save(RecordData data) {
        for (int i = 0; i < PLOTS; i++) {
            data.writeInt(plots[i]);
        }
        data.writeInt(population);
        data.writeInt(towers);
        for (int i = 0; i < bestHeights.length; i++) {
            data.writeInt(bestHeights[i]);
        }
        return data;
    }

    /**
     * If reading stops with EOFException part way, the fields read before it keep their new
     * values.
     */
    public RecordData load(RecordData data) throws EOFException {
        for (int i = 0; i < PLOTS; i++) {
            plots[i] = data.readInt();
        }
        population = data.readInt();
        towers = data.readInt();
        for (int i = 0; i < bestHeights.length; i++) {
            bestHeights[i] = data.readInt();
        }
        return data;
    }
}
