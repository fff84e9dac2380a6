/*
 * The host's part for the tests: loads the mod once per test JVM as Forge would (config folder in
 * a fresh temporary folder, client dist), and builds server levels and players.
 */
package com.velverex.timbertales;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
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

    /** A level with a dimension of its own, so the mod's per-dimension state never mixes between tests. */
    public static ServerLevel level(String name) {
        ServerLevel level = new ServerLevel(ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("test", name)), 42L);
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
            }
        }
        return level;
    }

    /** A column of logs from base up, with a leaf crown around its top two logs when leaves is not null. */
    public static void tree(ServerLevel level, BlockPos base, int height, Block log, Block leaves) {
        for (int y = 0; y < height; y++) level.m_7731_(base.m_6630_(y), log.m_49966_(), 3);
        if (leaves == null) return;
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-2, height - 2, -2), base.m_7918_(2, height + 1, 2))) {
            if (level.m_8055_(pos).m_60795_()) level.m_7731_(pos, leaves.m_49966_(), 3);
        }
    }

    public static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(x, y, z);
        level.m_7967_(player);
        return player;
    }

    /** A player two and a half blocks north of (x, 64, z), facing south at that log, axe in hand. */
    public static ServerPlayer lumberjack(ServerLevel level, double x, double z) {
        ServerPlayer player = player(level, x + 0.5, 64, z - 2.5);
        player.m_146922_(0.0F);
        player.m_146926_(20.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        return player;
    }

    /** Posts one hit on a block as Forge does; true when a handler cancelled the break. */
    public static boolean hit(ServerLevel level, Player player, BlockPos pos) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player));
    }
}
