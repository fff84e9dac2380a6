/* Stand-in for Minecraft 1.20.1's BlockState: a block with one value per property, answering the queries the mod makes. */
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** is(block) */
    public boolean m_60713_(Block other) { return block == other; }
    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(block); }
    /** isAir */
    public boolean m_60795_() { return block.isAir(); }
    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }
    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.m_61709_().cast(value);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.allows(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition.state(changed);
    }

    /** getDestroySpeed */
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.hardness(); }
    /** getSoundType */
    public SoundType m_60827_() { return block.soundType(); }
    /** canSurvive */
    public boolean m_60710_(Level level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    /** canBeReplaced */
    public boolean m_247087_() { return block.replaceable(); }
    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    /** getShape */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    /** isSolid: anything with a collision shape. */
    public boolean m_280555_() { return !m_60812_(null, BlockPos.f_121853_).m_83281_(); }

    @Override
    public String toString() {
        // The values print in map braces, not in the square brackets the game uses for state
        // strings.
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
