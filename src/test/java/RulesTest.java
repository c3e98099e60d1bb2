import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The arithmetic that the game rests on, without the emulator. */
public class RulesTest {

    /**
     * Expected values: 123456 gives 124 and 123456 - 1000 + 499 = 122955 gives 123. 99960 gives
     * 100, while 999, 0 and -5 give 0.
     */
    @Test
    public void roundValueKeepsThousandsRoundedUp() {
        assertEquals(124, GameScreen2.roundValue(123456));
        assertEquals(123, GameScreen2.roundValue(123456 - 1000 + 499));
        assertEquals(100, GameScreen2.roundValue(99960));
        assertEquals(0, GameScreen2.roundValue(999));
        assertEquals(0, GameScreen2.roundValue(0));
        assertEquals(0, GameScreen2.roundValue(-5));
    }

    /**
     * JUnit runs this before every test, so the random and sine tables are built before any
     * FixedMath call.
     */
    @Before
    public void initTables() {
        FixedMath.initRandom();
        FixedMath.init();
    }

    @Test
    public void sineTableMakesAboutOneTurnAndRandomStaysInRange() {
        assertEquals(0, FixedMath.sin(0));
        // 256 steps make a turn and 1024 is one: a quarter turn (64) is within 2 of 1024, half and
        // three quarters within 80 and 60.
        assertEquals(1024, FixedMath.sin(64), 2);
        assertEquals(0, FixedMath.sin(128), 80);
        assertEquals(-1024, FixedMath.sin(192), 60);
        assertTrue(FixedMath.sin(32) > 0 && FixedMath.sin(160) < 0);
        // Angles wrap every 256, and negativeCos(0) equals sin(-64).
        assertEquals(FixedMath.sin(256 + 10), FixedMath.sin(10));
        assertEquals(FixedMath.sin(-64), FixedMath.negativeCos(0));
        boolean low = false, high = false;
        for (int i = 0; i < 500; i++) {
            int r = FixedMath.randomRange(3, 5);
            assertTrue(r >= 3 && r <= 5);
            low |= r == 3;
            high |= r == 5;
        }
        assertTrue(low && high);
    }

    @Test
    public void fixedPointAndTheArcsineTable() {
        // Values have 12 fraction bits: 2.0 times 3.0 is 6 << 12, and 1.0 divided by 2.0 is 1 <<
        // 11.
        assertEquals(6 << 12, Fixed.multiply(2 << 12, 3 << 12));
        assertEquals(1 << 11, Fixed.divide(1 << 12, 2 << 12));
        assertEquals(Fixed.fraction(1, 4), 1 << 10);
        assertEquals(4, Fixed.shift(1, 2));
        // A negative count shifts right with the sign kept: -4 by -3 is expected to give -1.
        assertEquals(-1, Fixed.shift(-4, -3));
        // trigValue of 64 << 12 is expected within 8 of sin(64) >> 3, about 128, in absolute
        // value.
        assertEquals(FixedMath.sin(64) >> 3, Math.abs(FixedMath.trigValue(64 << 12)), 8);
    }
}
