/* Stand-in for Forge 47's ForgeRegistries: the registries the mod registers into. */
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(Registries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = view(Registries.ITEM);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(Registries.ENTITY_TYPE);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = view(Registries.SOUND_EVENT);

    private ForgeRegistries() {
    }

    /**
     * These views give only the registry key, while Forge's registries also look up and list
     * entries.
     */
    private static <T> IForgeRegistry<T> view(ResourceKey<Registry<T>> key) {
        return () -> key;
    }
}
