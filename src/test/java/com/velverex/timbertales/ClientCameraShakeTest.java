/*
 * J12: a shake sent by the server travels through the channel to the client of each player in its
 * radius, and the camera angles get offsets that fade out as client ticks pass.
 */
package com.velverex.timbertales;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.velverex.timbertales.network.CameraShakePayload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientCameraShakeTest {
    private static final Vec3 CENTER = new Vec3(0.5, 64, 0.5);

    @BeforeAll
    static void load() {
        TestHost.load();
    }

    /** The camera's yaw, pitch and roll offsets in the next frame, half a tick on. */
    private static float[] offsets() {
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(0.5, 0.0F, 0.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return new float[] {event.getYaw(), event.getPitch(), event.getRoll()};
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void shakeFor(double playerX) {
        ServerLevel level = new ServerLevel();
        TestHost.player(level, playerX, 64, 0.5);
        TimberTalesNetworking.sendCameraShake(level, CENTER, 1.5F, 40, 10.0F, 12345);
    }

    @Test
    void shakeReachesAPlayerInRangeAndFadesWithin18Ticks() {
        shakeFor(3.5);
        for (float offset : offsets()) assertNotEquals(0.0F, offset);
        for (int tick = 0; tick < 18; tick++) {
            float[] offsets = offsets();
            assertNotEquals(0.0F, Math.abs(offsets[0]) + Math.abs(offsets[1]) + Math.abs(offsets[2]), "tick " + tick);
            tick(1);
        }
        assertArrayEqualsZero(offsets());
    }

    @Test
    void playersOutsideTheRadiusOrAtItsEdgeGetNoShake() {
        shakeFor(20.5);
        assertArrayEqualsZero(offsets());
        // Within the radius, but so near its edge that the strength falls under the cutoff.
        shakeFor(10.3);
        assertArrayEqualsZero(offsets());
    }

    private static void assertArrayEqualsZero(float[] offsets) {
        assertEquals(0.0F, offsets[0]);
        assertEquals(0.0F, offsets[1]);
        assertEquals(0.0F, offsets[2]);
    }

    @Test
    void payloadReadsBackWhatItWrote() {
        CameraShakePayload payload = new CameraShakePayload(new Vec3(-12.25, 70.5, 3e6), 0.8F, 17, 12.5F, -987654321);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        payload.write(buffer);
        assertEquals(payload, CameraShakePayload.read(buffer));
        assertEquals(0, buffer.readableBytes());
    }
}
