/* Stand-in for Minecraft 1.20.1's BlockEntity: none of the stand-in's blocks has one. */
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
