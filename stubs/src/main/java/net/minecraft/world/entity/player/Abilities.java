/* Stand-in for Minecraft 1.20.1's Abilities: a player's game-mode flags. */
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild (creative) */
    public boolean f_35937_;
}
