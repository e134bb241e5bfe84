// Stand-in for Minecraft's Mth (not the real game): the game's table-based sine and fast atan2.
package net.minecraft.util;

public class Mth {
    private static final float[] SIN = new float[65536];
    private static final double FRAC_BIAS = Double.longBitsToDouble(4805340802404319232L);
    private static final double[] ASIN_TAB = new double[257];
    private static final double[] COS_TAB = new double[257];

    static {
        for (int i = 0; i < SIN.length; i++) {
            SIN[i] = (float) Math.sin((double) i * Math.PI * 2.0 / 65536.0);
        }
        for (int i = 0; i < 257; i++) {
            double asin = Math.asin((double) i / 256.0);
            COS_TAB[i] = Math.cos(asin);
            ASIN_TAB[i] = asin;
        }
    }

    public static float m_14031_(float value) {
        return SIN[(int) (value * 10430.378F) & 65535];
    }

    public static double m_14136_(double y, double x) {
        double lengthSq = x * x + y * y;
        if (Double.isNaN(lengthSq)) {
            return Double.NaN;
        }
        boolean negY = y < 0.0;
        if (negY) {
            y = -y;
        }
        boolean negX = x < 0.0;
        if (negX) {
            x = -x;
        }
        boolean swap = y > x;
        if (swap) {
            double t = x;
            x = y;
            y = t;
        }
        double inv = fastInvSqrt(lengthSq);
        x *= inv;
        y *= inv;
        double biased = FRAC_BIAS + y;
        int index = (int) Double.doubleToRawLongBits(biased);
        double asin = ASIN_TAB[index];
        double cos = COS_TAB[index];
        double frac = biased - FRAC_BIAS;
        double d = y * cos - x * frac;
        double correction = (6.0 + d * d) * d * 0.16666666666666666;
        double angle = asin + correction;
        if (swap) {
            angle = Math.PI / 2 - angle;
        }
        if (negX) {
            angle = Math.PI - angle;
        }
        if (negY) {
            angle = -angle;
        }
        return angle;
    }

    private static double fastInvSqrt(double value) {
        double half = 0.5 * value;
        long bits = Double.doubleToRawLongBits(value);
        bits = 6910469410427058090L - (bits >> 1);
        value = Double.longBitsToDouble(bits);
        return value * (1.5 - half * value * value);
    }
}
