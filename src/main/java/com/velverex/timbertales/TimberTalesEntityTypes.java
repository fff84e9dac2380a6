/*
 * Registers the tinted block display entity type through a deferred register, wrapping the handle
 * in Registered, the same way the block and item classes do.
 */
package com.velverex.timbertales;

import com.velverex.timbertales.visual.TintedBlockDisplayEntity;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class TimberTalesEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, TimberTales.MOD_ID);

    /**
     * The builder runs only when the registry invokes this supplier. The string given to the final
     * builder call is the full namespaced id, not the bare name passed to register.
     */
    public static final Registered<EntityType<TintedBlockDisplayEntity>> TINTED_BLOCK_DISPLAY = register("tinted_block_display", () ->
            EntityType.Builder.<TintedBlockDisplayEntity>m_20704_(
                            TintedBlockDisplayEntity::new,
                            MobCategory.MISC
                    )
                    .m_20699_(0.0F, 0.0F)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20698_()
                    .m_20712_(TimberTales.MOD_ID + ":tinted_block_display"));

    private TimberTalesEntityTypes() {
    }

    /**
     * Has no body. Calling it forces this class to initialize and so registers the field above.
     */
    public static void bootstrap() {
    }

    private static <T extends EntityType<?>> Registered<T> register(String name, Supplier<T> entityType) {
        return new Registered<>(ENTITY_TYPES.register(name, entityType));
    }
}
