/* Stand-in for Minecraft 1.20.1's Display: display entities that show a block or an item through a transformation,
 * with brightness, shadow and interpolation settings; the block display saves its block state. */
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Matrix4f;

public abstract class Display extends Entity {
    private Transformation transformation = new Transformation(new Matrix4f());
    private Brightness brightnessOverride;
    private float shadowStrength = 1.0F;
    private int interpolationDuration;
    private int interpolationDelay;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Defines nothing, unlike Minecraft, where the transformation, brightness, shadow and
     * interpolation settings live in synched entity data rather than in plain fields.
     */
    @Override
    protected void m_8097_() {
    }

    /** setTransformation */
    public void m_269214_(Transformation transformation) { this.transformation = transformation; }
    /** setBrightnessOverride */
    public void m_269586_(Brightness brightness) { this.brightnessOverride = brightness; }
    /** setShadowStrength */
    public void m_269228_(float strength) { this.shadowStrength = strength; }
    /** setInterpolationDuration */
    public void m_269317_(int duration) { this.interpolationDuration = duration; }
    /** setInterpolationDelay */
    public void m_276345_(int delay) { this.interpolationDelay = delay; }

    public Transformation transformation() { return transformation; }
    public Brightness brightnessOverride() { return brightnessOverride; }
    public float shadowStrength() { return shadowStrength; }
    public int interpolationDuration() { return interpolationDuration; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Reads each key with no presence check, unlike Minecraft, which keeps the current value
        // when a key is missing; the transformation is neither read nor saved here, though
        // Minecraft saves it.
        shadowStrength = tag.m_128457_("shadow_strength");
        interpolationDuration = tag.m_128451_("interpolation_duration");
        if (tag.m_128441_("brightness")) {
            CompoundTag brightness = tag.m_128469_("brightness");
            brightnessOverride = new Brightness(brightness.m_128451_("block"), brightness.m_128451_("sky"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("shadow_strength", shadowStrength);
        tag.m_128405_("interpolation_duration", interpolationDuration);
        if (brightnessOverride != null) {
            CompoundTag brightness = new CompoundTag();
            brightness.m_128405_("block", brightnessOverride.block());
            brightness.m_128405_("sky", brightnessOverride.sky());
            tag.m_128365_("brightness", brightness);
        }
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.f_50016_.m_49966_();

        public BlockDisplay(EntityType<? extends BlockDisplay> type, Level level) {
            super(type, level);
        }

        /** setBlockState */
        public void m_269329_(BlockState state) { this.blockState = state; }

        /** blockRenderState */
        public BlockRenderState m_276881_() { return new BlockRenderState(blockState); }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            CompoundTag saved = tag.m_128469_("block_state");
            Block block = BuiltInRegistries.f_256975_.get(new ResourceLocation(saved.m_128461_("Name")));
            BlockState state = block == null ? Blocks.f_50016_.m_49966_() : block.m_49966_();
            CompoundTag properties = saved.m_128469_("Properties");
            for (String name : properties.m_128431_()) {
                state = withValue(state, state.m_60734_().m_49965_().m_61081_(name), properties.m_128461_(name));
            }
            this.blockState = state;
        }

        private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
            return property == null ? state : property.m_6215_(value).map(parsed -> state.m_61124_(property, parsed)).orElse(state);
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            CompoundTag saved = new CompoundTag();
            saved.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(blockState.m_60734_())));
            CompoundTag properties = new CompoundTag();
            blockState.m_61148_().forEach((property, value) -> properties.m_128359_(property.m_61708_(), nameOf(property, value)));
            saved.m_128365_("Properties", properties);
            tag.m_128365_("block_state", saved);
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
            return property.m_6940_((T) value);
        }

        public record BlockRenderState(BlockState f_276526_) {
        }
    }

    /**
     * Saves neither the item stack nor its display context, unlike Minecraft, which stores both in
     * the entity's save data.
     */
    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.f_41583_;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<? extends ItemDisplay> type, Level level) {
            super(type, level);
        }

        /** setItemStack */
        public void m_269362_(ItemStack stack) { this.itemStack = stack; }
        /** setItemTransform */
        public void m_269028_(ItemDisplayContext context) { this.itemTransform = context; }

        public ItemStack itemStack() { return itemStack; }
        public ItemDisplayContext itemTransform() { return itemTransform; }
    }
}
