/* Stand-in for Minecraft 1.20.1's BlockParticleOption: a particle showing a block state. */
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    @Override
    public ParticleType<?> m_6012_() {
        return type;
    }
}
