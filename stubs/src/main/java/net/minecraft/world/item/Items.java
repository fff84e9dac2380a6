/* Stand-in for Minecraft 1.20.1's Items: air, the apple, an iron axe, and a block item for every vanilla block (under the block's id); registers them and fills the axes tag. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /** APPLE */
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().m_41503_(250)));

    static {
        Blocks.bootstrap();
        ItemTags.f_271207_.add(IRON_AXE);
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            if (id.m_135827_().equals("minecraft") && !id.m_135815_().equals("air")) {
                BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties()));
            }
        }
    }

    private Items() {
    }

    /** Touching this class registers every item above. */
    public static void bootstrap() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", name), item);
    }
}
