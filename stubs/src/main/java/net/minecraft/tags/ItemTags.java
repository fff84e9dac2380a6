/* Stand-in for Minecraft 1.20.1's ItemTags: the axes and planks tags (members added by Items). */
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /** AXES */
    public static final TagKey<Item> f_271207_ = new TagKey<>(new ResourceLocation("minecraft", "axes"));
    /** PLANKS */
    public static final TagKey<Item> f_13168_ = new TagKey<>(new ResourceLocation("minecraft", "planks"));

    private ItemTags() {
    }
}
