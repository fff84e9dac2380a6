/* Stand-in for Minecraft 1.20.1's MultiBufferSource: where rendered vertices go (nothing is drawn here). */
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
