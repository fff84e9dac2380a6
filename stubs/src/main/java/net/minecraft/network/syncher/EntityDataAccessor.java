/* Stand-in for Minecraft 1.20.1's EntityDataAccessor: the key of one synched entity field. */
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
