/* Stand-in for Minecraft 1.20.1's FoliageColor: the fixed leaf colours. */
package net.minecraft.world.level;

public final class FoliageColor {
    private FoliageColor() {
    }

    /** getEvergreenColor */
    public static int m_46106_() { return 0x619961; }
    /** getBirchColor */
    public static int m_46112_() { return 0x80A755; }
    /** getMangroveColor */
    public static int m_220346_() { return 0x92C648; }
}
