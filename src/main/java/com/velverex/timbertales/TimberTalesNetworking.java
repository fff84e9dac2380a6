/*
 * Sets up a single play-to-client channel that carries CameraShakePayload messages. On the server,
 * sendCameraShake sends one payload to each player in the level who is within the radius. On the
 * receiving side, handleCameraShake defers the work and then calls the client handler class, which
 * it loads by name. registerPayloads has to run once before any send, because that is where the
 * payload class is bound to the channel.
 */
package com.velverex.timbertales;

import com.velverex.timbertales.network.CameraShakePayload;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TimberTalesNetworking {
    private static final String PROTOCOL = "1";
    /**
     * Both acceptance predicates only accept the exact string "1", so a peer that reports any
     * other protocol version is rejected.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        TimberTales.id("main"),
        () -> PROTOCOL,
        version -> PROTOCOL.equals(version),
        version -> PROTOCOL.equals(version)
    );

    /**
     * Guards registerPayloads so that a second call does not add the same message type again at
     * index 0.
     */
    private static boolean registered;

    private TimberTalesNetworking() {
    }

    public static void registerPayloads() {
        if (registered) {
            return;
        }
        registered = true;
        // Index 0 is the discriminator for this message, and the encoder and decoder must mirror
        // each other field for field.
        CHANNEL.messageBuilder(CameraShakePayload.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(CameraShakePayload::write)
            .decoder(CameraShakePayload::read)
            .consumerMainThread(TimberTalesNetworking::handleCameraShake)
            .add();
    }

    public static void sendCameraShake(
        ServerLevel level,
        Vec3 center,
        float intensity,
        int durationTicks,
        float radius,
        int seed
    ) {
        // A shake with non-positive intensity, duration or radius sends nothing at all.
        if (intensity <= 0.0F || durationTicks <= 0 || radius <= 0.0F) {
            return;
        }
        // A single payload instance is built once and shared by every per-player send.
        CameraShakePayload payload = new CameraShakePayload(center, intensity, durationTicks, radius, seed);
        // Comparing squared values avoids a square root. With radius 8 the limit is 64: a player
        // whose m_20238_(center) is 50 receives the shake, and one at 70 does not.
        double radiusSquared = radius * radius;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(center) <= radiusSquared) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
            }
        }
    }

    private static void handleCameraShake(CameraShakePayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The class lookup and the call run inside the deferred task, not directly on the network
        // thread.
        context.enqueueWork(() -> {
            if (FMLEnvironment.dist != Dist.CLIENT) {
                return;
            }
            try {
                // Loading the client class by name means this class never refers to it directly.
                // On a non-client dist, the check above returns before the class is looked up.
                Class<?> handler = Class.forName("com.velverex.timbertales.client.CameraShakeClient");
                handler.getMethod("receive", CameraShakePayload.class).invoke(null, payload);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
                // Failures are only logged, never rethrown. An InvocationTargetException here
                // wraps whatever receive itself threw.
                TimberTales.LOGGER.warn("Unable to apply Timber Tales camera shake packet.", exception);
            }
        });
        // The packet is marked handled straight away, before the queued task has run.
        context.setPacketHandled(true);
    }
}
