/* Stand-in for Minecraft 1.20.1's SoundType: a block's volume, pitch and sounds. */
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, SoundEvents.f_12630_, SoundEvents.WOOD_STEP, SoundEvents.WOOD_PLACE, SoundEvents.f_12638_, SoundEvents.WOOD_FALL);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, SoundEvents.f_11988_, SoundEvents.f_11988_, SoundEvents.f_11988_, SoundEvents.f_11988_, SoundEvents.f_11988_);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /** getVolume */
    public float m_56773_() { return volume; }
    /** getPitch */
    public float m_56774_() { return pitch; }
    /** getBreakSound */
    public SoundEvent m_56775_() { return breakSound; }
    /** getPlaceSound */
    public SoundEvent m_56777_() { return placeSound; }
    /** getHitSound */
    public SoundEvent m_56778_() { return hitSound; }
}
