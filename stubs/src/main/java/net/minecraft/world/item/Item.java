/* Stand-in for Minecraft 1.20.1's Item: an item type with its durability and stack size. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** Filled by BlockItem, read by Block.m_5456_. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxDamage;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item m_5456_() { return this; }
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }
    /** useOn */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /** getDestroySpeed */
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }
    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    @Override
    public String toString() {
        // Gives the full id with its namespace; Minecraft's Item.toString gives only the path.
        return String.valueOf(BuiltInRegistries.ITEM.m_7981_(this));
    }

    public static class Properties {
        int maxDamage;
        int maxStackSize = 64;

        /** durability: also makes the stack size 1. */
        public Properties m_41503_(int durability) {
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }

    }
}
