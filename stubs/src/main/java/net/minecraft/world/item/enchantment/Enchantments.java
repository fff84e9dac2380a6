/* Stand-in for Minecraft 1.20.1's Enchantments: the three the mod reads. */
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    /** SILK_TOUCH */
    public static final Enchantment f_44985_ = new Enchantment("silk_touch");
    /** BLOCK_EFFICIENCY */
    public static final Enchantment f_44984_ = new Enchantment("efficiency");
    /** BLOCK_FORTUNE */
    public static final Enchantment f_44987_ = new Enchantment("fortune");

    private Enchantments() {
    }
}
