/* Stand-in for Minecraft 1.20.1's SoundType: a block's volume, pitch and place sound. */
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Holds only the place sound; the game's sound type also carries break, step, hit and fall sounds.
 */
public class SoundType {
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, SoundEvents.WOOD_PLACE);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, SoundEvents.f_11988_);

    private final float volume;
    private final float pitch;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    /** getVolume */
    public float m_56773_() { return volume; }
    /** getPitch */
    public float m_56774_() { return pitch; }
    /** getPlaceSound */
    public SoundEvent m_56777_() { return placeSound; }
}
