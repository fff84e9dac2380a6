/* Stand-in for Minecraft 1.20.1's RandomSource: a seeded random over java.util.Random. */
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** create */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    /** nextBoolean */
    public boolean m_188499_() { return random.nextBoolean(); }
    /** nextDouble */
    public double m_188500_() { return random.nextDouble(); }
    /** nextFloat */
    public float m_188501_() { return random.nextFloat(); }
    /** nextInt(bound) */
    public int m_188503_(int bound) { return random.nextInt(bound); }
    /** nextLong */
    public long m_188505_() { return random.nextLong(); }
}
