/* Stand-in for Minecraft 1.20.1's Enchantment: a named enchantment. */
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private final String name;

    Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
