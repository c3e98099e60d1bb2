/* 12-bit fixed-point arithmetic: a value v stands for v / 4096. */
public final class Fixed {

    public static int multiply(int a, int b) {
        // The 64-bit product keeps precision: 8192 (2.0) times 6144 (1.5) gives 12288 (3.0).
        return (int) ((long) a * b >> 12);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    public static int fraction(int numerator, int denominator) {
        return (numerator << 12) / denominator;
    }

    public static int shift(int value, int bits) {
        // Negative bits shift right with >>, which keeps the sign.
        return bits >= 0 ? value << bits : value >> -bits;
    }
}
