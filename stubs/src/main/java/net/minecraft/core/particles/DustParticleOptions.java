/* Stand-in for Minecraft 1.20.1's DustParticleOptions: a coloured dust particle. */
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
    private static final ParticleType<DustParticleOptions> DUST = new ParticleType<>("dust");

    @Override
    public ParticleType<?> m_6012_() {
        return DUST;
    }
}
