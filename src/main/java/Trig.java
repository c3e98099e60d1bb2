/* Sine lookup for an angle in 256 steps a turn with 8 fraction bits, read from FixedMath's table. */
public final class Trig {

    public static int lookup(int angle) {
        return FixedMath.sin(angle >> 8);
    }
}
