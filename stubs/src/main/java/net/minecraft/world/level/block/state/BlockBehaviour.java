/* Stand-in for Minecraft 1.20.1's BlockBehaviour: a block's properties (hardness, sound, collision) and its shape queries. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public float hardness() { return properties.destroyTime; }
    public SoundType soundType() { return properties.soundType; }
    public boolean replaceable() { return properties.replaceable; }
    public boolean isAir() { return properties.isAir; }

    /** getShape: the outline. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /** getCollisionShape */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public static class Properties {
        /**
         * Only the destroy time is stored; the game's strength setter also sets a blast
         * resistance, which these properties lack.
         */
        float destroyTime;
        /**
         * Defaults to the wood sound, while the game's properties default to the stone sound.
         */
        SoundType soundType = SoundType.f_56736_;
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;

        private Properties() {
        }

        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** copy */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.destroyTime = block.properties.destroyTime;
            copy.soundType = block.properties.soundType;
            copy.hasCollision = block.properties.hasCollision;
            copy.replaceable = block.properties.replaceable;
            copy.isAir = block.properties.isAir;
            return copy;
        }

        /** noOcclusion: only rendering changes. */
        public Properties m_60955_() { return this; }
        /** sound */
        public Properties m_60918_(SoundType soundType) { this.soundType = soundType; return this; }
        /** strength */
        public Properties m_60978_(float strength) { this.destroyTime = strength; return this; }
        /** ignitedByLava: fire does not burn here. */
        public Properties m_222994_() { return this; }
        /** noCollission */
        public Properties m_60910_() { this.hasCollision = false; return this; }
        /** replaceable */
        public Properties m_280170_() { this.replaceable = true; return this; }
        /** air */
        public Properties m_280627_() { this.isAir = true; this.replaceable = true; this.hasCollision = false; return this; }
    }
}
