/* Stand-in for Minecraft 1.20.1's EnchantmentHelper: reads a stack's enchantment levels. */
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** getItemEnchantmentLevel */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return stack.m_41619_() ? 0 : stack.enchantmentLevel(enchantment);
    }

    /** Forge's: the level from the stack's own enchantments. */
    public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
        return stack.m_41619_() ? 0 : stack.enchantmentLevel(enchantment);
    }
}
