/* Stand-in for Minecraft 1.20.1's ParticleTypes: the particle kinds the mod sends. */
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");
    /** FALLING_DUST */
    public static final ParticleType<BlockParticleOption> f_123814_ = new ParticleType<>("falling_dust");
    /** CLOUD */
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("cloud");
    /** COMPOSTER */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("composter");

    private ParticleTypes() {
    }
}
