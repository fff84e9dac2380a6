/* Stand-in for Minecraft 1.20.1's BuiltInRegistries: the registries that hold vanilla's and the mods' entries. */
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.f_279569_);

    /** In the order the game fires the registration events. */
    public static final List<Registry<?>> ALL = List.of(f_256975_, ITEM, ENTITY_TYPE, SOUND_EVENT, CREATIVE_MODE_TAB);

    /** Game start-up: the vanilla entries, blocks first. */
    public static void bootstrap() {
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
