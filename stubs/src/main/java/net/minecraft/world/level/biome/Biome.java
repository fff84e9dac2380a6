/* Stand-in for Minecraft 1.20.1's Biome: one plains-like biome with fixed grass and foliage colours. */
package net.minecraft.world.level.biome;

public class Biome {
    public static final Biome PLAINS = new Biome(0x91BD59, 0x77AB2F);

    private final int grassColor;
    private final int foliageColor;

    public Biome(int grassColor, int foliageColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
    }

    /** getGrassColor */
    public int m_47464_(double x, double z) { return grassColor; }
    /** getFoliageColor */
    public int m_47542_() { return foliageColor; }
}
