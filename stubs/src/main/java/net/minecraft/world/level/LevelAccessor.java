/* Stand-in for Minecraft 1.20.1's LevelAccessor: what Forge's block events hand out as their level. */
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
