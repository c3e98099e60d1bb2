/*
 * Supplies the integer and fixed-point math and number drawing used elsewhere: arcsine and
 * square-root tables, a 256-step sine table, a 48-bit random generator, spline interpolation and a
 * routine that draws integers as image frames. init builds asinTable and sqrtTable, and initRandom
 * seeds the generator and builds sineTable once, so initRandom must run before sin or negativeCos.
 * drawNumber first measures the whole string, then shifts the start point for the anchor, then
 * draws sign, digits and suffix left to right. It keeps a ten-entry string cache in static fields
 * that persists across calls.
 */
import javax.microedition.lcdui.Graphics;

public final class FixedMath
{
    /**
     * 48-bit generator state; initRandom sets it and every nextInt call advances it.
     */
    private static long seed;
    private static short[] sineTable = null;
    /**
     * Dividing two integers scaled by << 12 yields about 0.7071 in the same scaled form.
     */
    private static final int HALF_SQRT2 = Fixed.divide(70710 << 12, 100000 << 12);
    /**
     * About 6.2831, built the same way.
     */
    private static final int TWO_PI = Fixed.divide(62831 << 12, 10000 << 12);
    private static int angleRange = 256 << 12;
    private static int[] asinTable;
    private static short[] sqrtTable;
    private static int[] cachedValues;
    private static String[] cachedStrings;
    private static String[] smallNumberStrings;
    /**
     * Reset at the start of each drawNumber call and set when the cache search finds the value.
     */
    private static boolean cacheHit;
    private static int cacheSize = 10;
    /**
     * Frame indices for sign and suffix glyphs; digit glyphs use frames 0 to 9, so these all lie
     * above 9, which the suffix check in drawNumber relies on.
     */
    private static int positiveSignGlyph = 11;
    private static int negativeSignGlyph = 14;
    private static int suffixSGlyph = 12;
    private static int suffixPGlyph = 13;
    private static int suffixXGlyph = 10;

    public static final void init() {
        FixedMath.asinTable = new int[128];
        // Entry i is the arcsine of i/128 of HALF_SQRT2, so the 128 entries cover inputs up to
        // just under 0.7071, and dividing by TWO_PI turns each angle into a fraction of a full
        // turn, at most about 1/8.
        for (int i = 0; i < 128; ++i) {
            // Arcsine series x + x^3/6 + 3x^5/40 + 15x^7/336, divided by 2*pi
            final int x = Fixed.divide(Fixed.multiply(FixedMath.HALF_SQRT2, i << 12), 128 << 12);
            final int x2 = Fixed.multiply(x, x);
            final int x3 = Fixed.multiply(x2, x);
            final int x5 = Fixed.multiply(x3, x2);
            final int x7 = Fixed.multiply(x5, x2);
            FixedMath.asinTable[i] = Fixed.divide(x + Fixed.multiply(Fixed.fraction(1, 6), x3) + Fixed.multiply(Fixed.fraction(3, 40), x5) + Fixed.multiply(Fixed.fraction(15, 336), x7), FixedMath.TWO_PI);
        }
        FixedMath.sqrtTable = new short[256];
        for (int j = 0; j < 256; ++j) {
            // Integer square root of (j << 8), found bit by bit
            final int square = j << 8;
            int root = 0;
            // Starting at bit 256 lets the root reach 255, which the largest square, 255 << 8 =
            // 65280, needs; each bit is kept only if the square does not overshoot.
            for (int bit = 256; bit != 0; bit >>= 1) {
                root ^= bit;
                if (root * root > square) {
                    root ^= bit;
                }
            }
            // Entry j is the floor of 16 times sqrt(j); for example j = 4 gives square 1024 and
            // root 32.
            FixedMath.sqrtTable[j] = (short)root;
        }
    }
    
    /**
     * With angleRange at its initial 256 << 12, the multiply by 256 << 12 and divide by angleRange
     * cancel, so angle passes through as a 256-step angle before the shifts and lookup.
     */
    public static final int trigValue(final int angle) {
        return Fixed.shift(Trig.lookup(Fixed.shift(Fixed.divide(Fixed.multiply(angle, 256 << 12), FixedMath.angleRange), -4)), -3);
    }
    
    public static void initRandom() {
        int sine = 0;
        int cosine = 1024;
        // The time is mixed with a constant and masked to 48 bits, the width nextInt works in.
        FixedMath.seed = (System.currentTimeMillis() ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;
        // The table is built on the first call only; later calls just reseed.
        if (FixedMath.sineTable == null) {
            // Sine table over 256 steps, built by incremental rotation
            FixedMath.sineTable = new short[256];
            for (int i = 0; i < 256; ++i) {
                FixedMath.sineTable[i] = (short)sine;
                // Each step rotates the pair (sine, cosine) by about 25/1024 of a radian, so 256
                // steps make roughly one turn; sine starts at 0 and cosine at 1024, giving entries
                // 0, 25 and onward with amplitude near 1024.
                cosine -= sine * 25 >> 10;
                sine += cosine * 25 >> 10;
            }
        }
    }
    
    public static final int sin(final int angle) {
        // Masking with 0xFF wraps any angle, negative ones included, into 0 to 255.
        return FixedMath.sineTable[angle & 0xFF];
    }
    
    public static final int negativeCos(final int angle) {
        // 64 steps is a quarter turn, and sin of an angle less a quarter turn is minus its cosine.
        return sin(angle - 64);
    }
    
    /**
     * Advances the 48-bit state, keeps 24 bits starting at bit 16, so the value is never negative,
     * then takes the remainder; bound must be positive, as zero makes the remainder throw.
     */
    public static final int nextInt(final int bound) {
        // 48-bit linear congruential generator
        return ((int)((FixedMath.seed = FixedMath.seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL) >>> 16) & 0xFFFFFF) % bound;
    }
    
    public static final int randomRange(final int min, final int max) {
        // Both ends are included: (3, 5) returns 3 plus nextInt(3), one of 3, 4 or 5; max must be
        // at least min.
        return min + nextInt(max - min + 1);
    }
    
    // Catmull-Rom spline through p0..p3 with t, t^2 and t^3 in 8-bit fixed point
    public static int catmullRom(final int p0, final int p1, final int p2, final int p3, final int t, final int t2, final int t3) {
        // At t = 0 the result is (p1 << 9) / 2 >> 8 = p1, and at t = t2 = t3 = 256 the terms sum
        // to 512 times p2, giving p2.
        return ((p1 << 1 << 8) + (-p0 + p2) * t + ((p0 << 1) - p1 * 5 + (p2 << 2) - p3) * t2 + (-p0 + p1 * 3 - p2 * 3 + p3) * t3) / 2 >> 8;
    }
    
    public static int divideBy15(final int n) {
        // The result carries 8 fraction bits; n = 30 gives 7680 / 15 = 512, that is 2.0.
        return (n << 8) / 15;
    }
    
    /**
     * Returns the left edge of the drawn number when right-anchored, otherwise the x just past its
     * last glyph.
     */
    public static int drawNumber(final Graphics graphics, final ImageResource imageResource, final int value, final int ignored, final char suffix, final boolean showSign, int x, int y, final int anchor) {
        int totalWidth = 0;
        if (FixedMath.cachedStrings == null) {
            FixedMath.cachedStrings = new String[FixedMath.cacheSize];
        }
        if (FixedMath.cachedValues == null) {
            FixedMath.cachedValues = new int[FixedMath.cacheSize];
        }
        if (FixedMath.smallNumberStrings == null) {
            FixedMath.smallNumberStrings = new String[61];
            for (int i = 0; i < FixedMath.smallNumberStrings.length; ++i) {
                FixedMath.smallNumberStrings[i] = Integer.toString(i);
            }
        }
        FixedMath.cacheHit = false;
        final int abs = Math.abs(value);
        String s = FixedMath.cachedStrings[0];
        // Values 0 to 60 use prebuilt strings and skip the cache, so the zeros a new cachedValues
        // starts with never match a searched value, which is always at least 61.
        if (abs < FixedMath.smallNumberStrings.length) {
            s = FixedMath.smallNumberStrings[abs];
        }
        else {
            for (int j = 0; j < FixedMath.cacheSize && !FixedMath.cacheHit; ++j) {
                if (FixedMath.cachedValues[j] == abs) {
                    s = FixedMath.cachedStrings[j];
                    FixedMath.cacheHit = true;
                }
            }
            if (!FixedMath.cacheHit) {
                s = Integer.toString(abs);
                // On a miss every entry moves down one place, dropping the oldest, and the new
                // string goes to slot 0; a hit leaves the order unchanged.
                for (int k = FixedMath.cacheSize - 1; k > 0; --k) {
                    FixedMath.cachedValues[k] = FixedMath.cachedValues[k - 1];
                    FixedMath.cachedStrings[k] = FixedMath.cachedStrings[k - 1];
                }
                FixedMath.cachedValues[0] = abs;
                FixedMath.cachedStrings[0] = s;
            }
        }
        // The string serves only to measure: each digit's frame is selected and the width from
        // getFrameInfo(0) added.
        for (int l = s.length() - 1; l >= 0; --l, totalWidth += imageResource.getFrameInfo(0).width) {
            imageResource.setFrame(s.charAt(l) - '0');
        }
        if (suffix == 'x') {
            imageResource.setFrame(FixedMath.suffixXGlyph);
            totalWidth += imageResource.getFrameInfo(0).width;
        }
        else if (suffix == 's') {
            imageResource.setFrame(FixedMath.suffixSGlyph);
            totalWidth += imageResource.getFrameInfo(0).width;
        }
        else if (suffix == 'p') {
            imageResource.setFrame(FixedMath.suffixPGlyph);
            totalWidth += imageResource.getFrameInfo(0).width;
        }
        if (showSign) {
            if (value >= 0) {
                imageResource.setFrame(FixedMath.positiveSignGlyph);
            }
            else {
                imageResource.setFrame(FixedMath.negativeSignGlyph);
            }
            totalWidth += imageResource.getFrameInfo(0).width;
        }
        int result = -1;
        // HCENTER moves left by half the width, RIGHT by the full width; for a right anchor of
        // x = 100 and width 30, drawing starts at and returns 70.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= totalWidth >> 1;
        }
        else if ((anchor & Graphics.RIGHT) != 0) {
            x = result = x - totalWidth;
        }
        // TOP moves y down a full glyph height and VCENTER half of one.
        if ((anchor & Graphics.TOP) != 0) {
            y += imageResource.getHeight();
        }
        else if ((anchor & Graphics.VCENTER) != 0) {
            y += imageResource.getHeight() >> 1;
        }
        if (showSign) {
            if (value >= 0) {
                imageResource.setFrame(FixedMath.positiveSignGlyph);
            }
            else {
                imageResource.setFrame(FixedMath.negativeSignGlyph);
            }
            imageResource.draw(graphics, x, y);
            x += imageResource.getFrameInfo(0).width;
        }
        int remaining = Math.abs(value);
        int divisor = 1;
        // divisor becomes the largest power of ten not above the value: 407 gives 100, then digits
        // 4, 0 and 7; zero gives divisor 1 and draws a single 0.
        while (divisor * 10 <= remaining) {
            divisor *= 10;
        }
        while (divisor != 0) {
            final int digit = remaining / divisor;
            // The digit's value is used directly as its frame index.
            imageResource.setFrame(digit);
            final int width = imageResource.getFrameInfo(0).width;
            imageResource.draw(graphics, x, y);
            x += width;
            remaining -= digit * divisor;
            divisor /= 10;
        }
        if (suffix != ' ') {
            if (suffix == 'x') {
                imageResource.setFrame(FixedMath.suffixXGlyph);
            }
            else if (suffix == 's') {
                imageResource.setFrame(FixedMath.suffixSGlyph);
            }
            else if (suffix == 'p') {
                imageResource.setFrame(FixedMath.suffixPGlyph);
            }
            // For a suffix other than x, s or p no frame is chosen above, so the last digit's
            // frame, at most 9, is still set and this check skips drawing it.
            if (imageResource.getFrameIndex() > 9) {
                imageResource.draw(graphics, x, y);
                x += imageResource.getFrameInfo(0).width;
            }
        }
        if (result != -1) {
            return result;
        }
        return x;
    }
}
