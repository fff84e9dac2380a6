/* Stand-in for Minecraft 1.20.1's SoundSource: the volume category of a sound. */
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, NEUTRAL, PLAYERS, AMBIENT
}
