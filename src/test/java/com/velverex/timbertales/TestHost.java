/*
 * The host's part for the tests: loads the mod once per test JVM as Forge would (config folder in
 * a fresh temporary folder, client dist), and builds server levels and players.
 */
package com.velverex.timbertales;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class TestHost {
    private static FMLJavaModLoadingContext context;

    private TestHost() {
    }

    public static synchronized FMLJavaModLoadingContext load() {
        if (context == null) {
            try {
                FMLPaths.CONFIGDIR.set(Files.createTempDirectory("timber_tales_config"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            FMLEnvironment.dist = Dist.CLIENT;
            context = FMLJavaModLoadingContext.load(TimberTales.class);
        }
        return context;
    }

    public static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(x, y, z);
        level.m_7967_(player);
        return player;
    }
}
