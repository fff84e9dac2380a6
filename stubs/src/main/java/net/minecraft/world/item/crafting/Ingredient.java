/* Stand-in for Minecraft 1.20.1's Ingredient: a recipe input matched by an item tag. */
package net.minecraft.world.item.crafting;

import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    private final TagKey<Item> tag;

    private Ingredient(TagKey<Item> tag) {
        this.tag = tag;
    }

    /** of(tag) */
    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(tag);
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && stack.m_204117_(tag);
    }
}
