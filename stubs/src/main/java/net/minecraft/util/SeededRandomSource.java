// Stand-in helper for Minecraft's RandomSource (not the real game): the 48-bit linear congruential generator of the game's legacy random.
package net.minecraft.util;

final class SeededRandomSource implements RandomSource {
    private static final long MULTIPLIER = 25214903917L;
    private static final long INCREMENT = 11L;
    private static final long MASK = 281474976710655L;

    /**
     * A plain field with no check for use from several threads, whereas the game's legacy source
     * throws when two threads clash.
     */
    private long seed;

    SeededRandomSource(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MASK;
    }

    private int next(int bits) {
        seed = seed * MULTIPLIER + INCREMENT & MASK;
        return (int) (seed >> 48 - bits);
    }

    @Override
    public int m_188503_(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        if ((bound & bound - 1) == 0) {
            return (int) ((long) bound * (long) next(31) >> 31);
        }
        int bits;
        int value;
        do {
            bits = next(31);
            value = bits % bound;
        } while (bits - value + (bound - 1) < 0);
        return value;
    }

    @Override
    public float m_188501_() {
        return next(24) * 5.9604645E-8F;
    }

    @Override
    public double m_188500_() {
        int high = next(26);
        int low = next(27);
        long value = ((long) high << 27) + (long) low;
        return (double) value * (double) 1.110223E-16F;
    }
}
