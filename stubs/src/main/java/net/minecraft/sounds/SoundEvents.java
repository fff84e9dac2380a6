/* Stand-in for Minecraft 1.20.1's SoundEvents: the vanilla sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11678_ = vanilla("item.armor.equip_generic");
    public static final SoundEvent f_11688_ = vanilla("item.axe.strip");
    public static final SoundEvent f_11988_ = vanilla("block.grass.break");
    public static final SoundEvent f_12630_ = vanilla("block.wood.break");
    public static final SoundEvent f_12638_ = vanilla("block.wood.hit");
    public static final SoundEvent WOOD_PLACE = vanilla("block.wood.place");

    private SoundEvents() {
    }

    /**
     * Builds each event without registering it, unlike Minecraft, which registers every vanilla
     * sound.
     */
    private static SoundEvent vanilla(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
