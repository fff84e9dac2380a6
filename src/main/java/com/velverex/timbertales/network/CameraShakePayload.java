/*
 * A network payload for a camera shake, made of a world-space centre, intensity, duration in
 * ticks, radius and seed, and keyed by ID. read and write must keep the same order: centre x, y, z
 * as doubles, then intensity, duration, radius and seed. A change to only one side misreads every
 * field that follows.
 */
package com.velverex.timbertales.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record CameraShakePayload(Vec3 center, float intensity, int durationTicks, float radius, int seed) {
    public static final ResourceLocation ID = new ResourceLocation("timber_tales", "camera_shake");

    public static CameraShakePayload read(FriendlyByteBuf buffer) {
        return new CameraShakePayload(
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readFloat(),
                buffer.m_130242_(),
                buffer.readFloat(),
                buffer.m_130242_());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeDouble(center.f_82479_);
        buffer.writeDouble(center.f_82480_);
        buffer.writeDouble(center.f_82481_);
        buffer.writeFloat(intensity);
        buffer.m_130130_(durationTicks);
        buffer.writeFloat(radius);
        buffer.m_130130_(seed);
    }
}
