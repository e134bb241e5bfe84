// Stand-in for Minecraft's Climate (not the real game): seeded climate noise and nearest-point biome parameters.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;

    public static float m_186796_(long value) {
        return (float) value / QUANTIZATION_FACTOR;
    }

    private static long quantize(float value) {
        return (long) (value * QUANTIZATION_FACTOR);
    }

    /** Quantized climate at one point: temperature, humidity, continentalness, erosion, depth, weirdness. */
    public record TargetPoint(long f_187003_, long f_187004_, long f_187005_, long f_187006_, long f_187007_, long f_187008_) {
    }

    /** Values with a box (min/max per climate parameter); the nearest box to a point wins, the earlier on ties. */
    public static final class ParameterList<T> {
        private final List<long[]> boxes = new ArrayList<>();
        private final List<T> values = new ArrayList<>();

        /** Bounds in [-1, 1]: temperature, humidity, continentalness, erosion, weirdness (min, max each). */
        public ParameterList<T> add(T value, float tMin, float tMax, float hMin, float hMax, float cMin, float cMax,
                                    float eMin, float eMax, float wMin, float wMax) {
            boxes.add(new long[] {quantize(tMin), quantize(tMax), quantize(hMin), quantize(hMax), quantize(cMin), quantize(cMax),
                    quantize(eMin), quantize(eMax), quantize(wMin), quantize(wMax)});
            values.add(value);
            return this;
        }

        public List<T> values() {
            return Collections.unmodifiableList(values);
        }

        /**
         * Measures only five parameters and skips depth, with no offset term; Minecraft's
         * parameter points also count depth and an offset in the distance, and are searched in a
         * tree.
         */
        public T findValue(TargetPoint point) {
            long[] p = {point.f_187003_(), point.f_187004_(), point.f_187005_(), point.f_187006_(), point.f_187008_()};
            T best = null;
            long bestDistance = Long.MAX_VALUE;
            for (int i = 0; i < boxes.size(); i++) {
                long[] box = boxes.get(i);
                long distance = 0;
                for (int d = 0; d < 5; d++) {
                    long outside = p[d] < box[2 * d] ? box[2 * d] - p[d] : p[d] > box[2 * d + 1] ? p[d] - box[2 * d + 1] : 0;
                    distance += outside * outside;
                }
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = values.get(i);
                }
            }
            return best;
        }
    }

    /** The climate of a world: smooth noise fields in [-1, 1], a function of the seed. */
    public static final class Sampler {
        /**
         * Built from its own seeded noise here; Minecraft's Sampler wraps the noise router's
         * density functions, so biomes here do not match a vanilla world of the same seed.
         */
        private final Octaves temperature;
        private final Octaves humidity;
        private final Octaves continentalness;
        private final Octaves erosion;
        private final Octaves weirdness;
        private final Octaves detail;

        public Sampler(long seed) {
            this.temperature = new Octaves(seed, 1, 2.4, 0.0, 3000.0, 1.0, 0.5);
            this.humidity = new Octaves(seed, 2, 2.2, 0.0, 2000.0, 1.0, 0.5);
            this.continentalness = new Octaves(seed, 3, 2.6, 0.02, 2400.0, 1.0, 0.5, 0.25, 0.12);
            this.erosion = new Octaves(seed, 4, 2.4, 0.0, 1600.0, 1.0, 0.5, 0.25);
            this.weirdness = new Octaves(seed, 5, 6.0, 0.0, 1200.0, 1.0, 0.35, 0.12);
            this.detail = new Octaves(seed, 6, 1.6, 0.0, 64.0, 1.0, 0.5);
        }

        /**
         * Ignores quartY and always gives depth 0, where Minecraft samples every parameter, depth
         * included, at the full 3D position.
         */
        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) {
            float[] c = climate(quartX << 2, quartZ << 2);
            return new TargetPoint(quantize(c[0]), quantize(c[1]), quantize(c[2]), quantize(c[3]), 0L, quantize(c[4]));
        }

        /** Climate at a block column: temperature, humidity, continentalness, erosion, weirdness. */
        public float[] climate(int blockX, int blockZ) {
            return new float[] {
                    (float) temperature.at(blockX, blockZ),
                    (float) humidity.at(blockX, blockZ),
                    (float) continentalness.at(blockX, blockZ),
                    (float) erosion.at(blockX, blockZ),
                    (float) weirdness.at(blockX, blockZ)};
        }

        /** Small-scale terrain roughness in [-1, 1]. */
        public double detail(int blockX, int blockZ) {
            return detail.at(blockX, blockZ);
        }
    }

    /** Octaves of gradient noise summed, biased and squashed smoothly into (-1, 1). */
    private static final class Octaves {
        private final Noise[] noises;
        private final double[] frequencies;
        private final double[] amplitudes;
        private final double gain;
        private final double bias;
        private final double norm;

        Octaves(long seed, int salt, double gain, double bias, double wavelength, double... amplitudes) {
            Random random = new Random(seed * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L);
            this.noises = new Noise[amplitudes.length];
            this.frequencies = new double[amplitudes.length];
            this.amplitudes = amplitudes.clone();
            double sum = 0.0;
            for (int i = 0; i < amplitudes.length; i++) {
                noises[i] = new Noise(random);
                frequencies[i] = (1 << i) / wavelength;
                sum += amplitudes[i];
            }
            this.gain = gain;
            this.bias = bias;
            this.norm = sum;
        }

        double at(double x, double z) {
            double sum = 0.0;
            for (int i = 0; i < noises.length; i++) {
                sum += amplitudes[i] * noises[i].at(x * frequencies[i], z * frequencies[i]);
            }
            return Math.tanh(gain * (sum / norm + bias));
        }
    }

    /** Improved (Perlin) gradient noise in 2D, seeded permutation and offset. */
    private static final class Noise {
        private static final double[][] GRADIENTS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        private final int[] perm = new int[512];
        private final double offsetX;
        private final double offsetZ;

        Noise(Random random) {
            offsetX = random.nextDouble() * 256.0;
            offsetZ = random.nextDouble() * 256.0;
            int[] p = new int[256];
            for (int i = 0; i < 256; i++) p[i] = i;
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int t = p[i];
                p[i] = p[j];
                p[j] = t;
            }
            for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
        }

        double at(double x, double z) {
            x += offsetX;
            z += offsetZ;
            double fx = Math.floor(x);
            double fz = Math.floor(z);
            int xi = (int) fx & 255;
            int zi = (int) fz & 255;
            double dx = x - fx;
            double dz = z - fz;
            double u = fade(dx);
            double v = fade(dz);
            double g00 = grad(perm[perm[xi] + zi], dx, dz);
            double g10 = grad(perm[perm[xi + 1] + zi], dx - 1, dz);
            double g01 = grad(perm[perm[xi] + zi + 1], dx, dz - 1);
            double g11 = grad(perm[perm[xi + 1] + zi + 1], dx - 1, dz - 1);
            double a = g00 + u * (g10 - g00);
            double b = g01 + u * (g11 - g01);
            return a + v * (b - a);
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        private static double grad(int hash, double x, double z) {
            double[] g = GRADIENTS[hash & 7];
            return g[0] * x + g[1] * z;
        }
    }
}
