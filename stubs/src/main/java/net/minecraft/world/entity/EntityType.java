/* Stand-in for Minecraft 1.20.1's EntityType: creates entities of a kind; holds their size. */
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** BLOCK_DISPLAY */
    public static final EntityType<Display.BlockDisplay> f_268573_ = register("block_display", Builder.<Display.BlockDisplay>m_20704_(Display.BlockDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    /** ITEM_DISPLAY */
    public static final EntityType<Display.ItemDisplay> f_268643_ = register("item_display", Builder.<Display.ItemDisplay>m_20704_(Display.ItemDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<ServerPlayer> PLAYER = register("player", Builder.<ServerPlayer>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<LivingEntity> PIG = register("pig", Builder.<LivingEntity>m_20704_(LivingEntity::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F));
    public static final EntityType<TamableAnimal> WOLF = register("wolf", Builder.<TamableAnimal>m_20704_(TamableAnimal::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** Touching this class registers the vanilla types above. */
    public static void bootstrap() {
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("minecraft", name), builder.m_20712_(name));
    }

    /** create */
    public T m_20615_(Level level) {
        // Always calls the factory, unlike Minecraft, which returns null when the type's feature
        // flags are not enabled in the level.
        return factory.m_20721_(this, level);
    }

    public float width() { return width; }
    public float height() { return height; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // Drops the category, unlike Minecraft's builder, which keeps it for the built type.
            return new Builder<>(factory);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange: only the network uses it. */
        public Builder<T> m_20702_(int range) { return this; }
        /** updateInterval: only the network uses it. */
        public Builder<T> m_20717_(int interval) { return this; }
        /** noSummon: only the summon command uses it. */
        public Builder<T> m_20698_() { return this; }

        /** build */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height);
        }
    }
}
