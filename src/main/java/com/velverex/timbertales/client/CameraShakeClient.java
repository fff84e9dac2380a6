/*
 * Turns shake payloads into short, decaying camera wobbles. receive filters each payload by
 * distance from the local player and queues a Shake. The end-of-tick handler ages and expires
 * queued shakes. The camera-angle handler adds every live shake to yaw, pitch and roll each frame.
 * All three share the SHAKES list, which is emptied whenever there is no player.
 */
package com.velverex.timbertales.client;

import com.velverex.timbertales.network.CameraShakePayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CameraShakeClient {
    /**
     * When the list is full, receive drops the oldest entry (index 0) before adding, so a new
     * shake always gets in.
     */
    private static final int MAX_ACTIVE_SHAKES = 6;
    private static final List<Shake> SHAKES = new ArrayList<>();

    private CameraShakeClient() {
    }

    public static void init() {
        MinecraftForge.EVENT_BUS.register(Events.class);
    }

    public static void receive(CameraShakePayload payload) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || payload.radius() <= 0.0F || payload.intensity() <= 0.0F || payload.durationTicks() <= 0) {
            return;
        }

        double distance = player.m_20182_().m_82554_(payload.center());
        // Falloff is 1 at the center and falls linearly to 0 at the radius edge; beyond the radius
        // it is negative and the payload is ignored.
        double falloff = 1.0 - distance / payload.radius();
        if (falloff <= 0.0) {
            return;
        }

        // Example: radius 10 and distance 5 give falloff 0.5, and 0.5^1.45 is about 0.366, so
        // intensity 1.0 yields strength 0.366. At intensity 1.0 the 0.035 cutoff is hit near
        // falloff 0.099, about the outer tenth of the radius.
        float strength = (float) (payload.intensity() * Math.pow(falloff, 1.45));
        if (strength < 0.035F) {
            return;
        }

        if (SHAKES.size() >= MAX_ACTIVE_SHAKES) {
            SHAKES.remove(0);
        }
        // Strength is capped at 2.4 and lifetime at 18 ticks, whatever the payload asks for.
        SHAKES.add(new Shake(payload.center(), Math.min(2.4F, strength), Math.min(18, payload.durationTicks()), payload.seed()));
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.f_91074_ == null) {
            SHAKES.clear();
            return;
        }

        Iterator<Shake> iterator = SHAKES.iterator();
        while (iterator.hasNext()) {
            Shake shake = iterator.next();
            shake.age++;
            // A shake with duration 18 is removed on the tick its age reaches 18.
            if (shake.age >= shake.durationTicks) {
                iterator.remove();
            }
        }
    }

    public static float yaw(float partialTick) {
        // Each axis has its own frequencies, amplitudes and phase so the axes do not move in step;
        // the last argument caps the summed value.
        return shakeComponent(partialTick, 3.7, 8.9, 0.42, 0.18, 1.7, 1.15F);
    }

    public static float pitch(float partialTick) {
        return shakeComponent(partialTick, 4.25, 10.4, 0.34, 0.12, 0.8, 0.85F);
    }

    public static float roll(float partialTick) {
        return shakeComponent(partialTick, 6.4, 0.0, 0.58, 0.0, 2.1, 1.35F);
    }

    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                CameraShakeClient.tick(Minecraft.m_91087_());
            }
        }

        @SubscribeEvent
        public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
            float partialTick = (float) event.getPartialTick();
            event.setYaw(event.getYaw() + CameraShakeClient.yaw(partialTick));
            event.setPitch(event.getPitch() + CameraShakeClient.pitch(partialTick));
            event.setRoll(event.getRoll() + CameraShakeClient.roll(partialTick));
        }
    }

    private static float shakeComponent(
        float partialTick,
        double mainFrequency,
        double secondaryFrequency,
        double mainAmplitude,
        double secondaryAmplitude,
        double phase,
        float clamp
    ) {
        if (SHAKES.isEmpty()) {
            return 0.0F;
        }

        float value = 0.0F;
        for (Shake shake : SHAKES) {
            // Adding partialTick makes the motion smooth between ticks.
            double localAge = shake.age + partialTick;
            double progress = Math.max(0.0, Math.min(1.0, localAge / shake.durationTicks));
            // Rises and falls over the shake's lifetime, slightly weaker toward the end
            double envelope = Math.sin(progress * Math.PI) * Math.pow(1.0 - progress * 0.18, 1.35);
            // The seed shifts each shake's time, so shakes running at once do not swing
            // identically.
            double time = localAge + shake.seed * 0.017;
            // The sine term makes the envelope zero at progress 0 and 1. At progress 0.5 it is 1 ×
            // 0.91^1.35 ≈ 0.88.
            float strength = (float) (shake.strength * envelope);
            value += (float) (
                (Math.sin(time * mainFrequency + phase) * mainAmplitude
                    + Math.sin(time * secondaryFrequency + phase) * secondaryAmplitude)
                    * strength
            );
        }

        // Clamping the sum stops many overlapping shakes from pushing an axis past its limit, such
        // as 1.15 for yaw.
        return Math.max(-clamp, Math.min(clamp, value));
    }

    private static final class Shake {
        private final Vec3 center;
        private final float strength;
        private final int durationTicks;
        private final int seed;
        private int age;

        private Shake(Vec3 center, float strength, int durationTicks, int seed) {
            this.center = center;
            this.strength = strength;
            // Keeps the divisor used for progress at least 1.
            this.durationTicks = Math.max(1, durationTicks);
            this.seed = seed;
        }
    }
}
