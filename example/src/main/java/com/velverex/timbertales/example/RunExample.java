/*
 * The host's part, as Forge and Minecraft would do it: points the config folder at run/config,
 * loads the mod on a client, and prints what it registered and the creative tab's items in order.
 * Then it builds a small world with an oak tree, has a player chop its lowest log until it falls,
 * and ticks the level until the fallen tree has turned into drops.
 */
package com.velverex.timbertales.example;

import com.velverex.timbertales.TimberTales;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Runs the whole example from main on one thread; nothing is returned or checked, so every result
 * shows up only as printed lines.
 */
public final class RunExample {
    private RunExample() {
    }

    public static void main(String[] args) {
        // Set before the mod loads, so any config the mod reads or writes while loading resolves
        // under run/config.
        FMLPaths.CONFIGDIR.set(Path.of("run", "config"));
        // Must be assigned before load, because it decides which side the loading takes; here the
        // mod is loaded as it would be on a client.
        FMLEnvironment.dist = Dist.CLIENT;
        FMLJavaModLoadingContext.load(TimberTales.class);

        // Each count goes through countModEntries, which scans one whole registry and keeps only
        // the keys that match TimberTales.MOD_ID.
        System.out.println("Blocks registered by timber_tales: " + countModEntries(BuiltInRegistries.f_256975_));
        System.out.println("Items registered by timber_tales: " + countModEntries(BuiltInRegistries.ITEM));
        System.out.println("Entity types registered by timber_tales: " + countModEntries(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("Sounds registered by timber_tales: " + countModEntries(BuiltInRegistries.SOUND_EVENT));

        // The tab is looked up by TimberTales.id("main"). buildContents has to run before
        // getDisplayItems, which returns only what the last build filled in.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(TimberTales.id("main"));
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        System.out.println("Creative tab " + tab.getDisplayName().getString() + " (icon " + tab.getIconItem().m_41720_() + "):");
        List<ItemStack> items = tab.getDisplayItems();
        // Items are joined in the tab's display order, so the printed line shows the order a
        // player sees.
        System.out.println(items.stream().map(stack -> String.valueOf(stack.m_41720_())).collect(Collectors.joining(", ")));

        fellATree();
    }

    private static void fellATree() {
        // The ground layer runs from (-8, 63, -8) to (8, 63, 8), 17 by 17 blocks, and the tree
        // stands on its centre.
        ServerLevel level = new ServerLevel();
        for (BlockPos ground : BlockPos.m_121940_(new BlockPos(-8, 63, -8), new BlockPos(8, 63, 8))) {
            level.m_7731_(ground, Blocks.f_50440_.m_49966_(), 3);
        }
        BlockPos base = new BlockPos(0, 64, 0);
        // Five logs from y 64 to y 68 form the trunk, stacked at x 0, z 0.
        for (int y = 0; y < 5; y++) level.m_7731_(base.m_6630_(y), Blocks.f_49999_.m_49966_(), 3);
        // The leaf box runs from (-2, 67, -2) to (2, 70, 2), so it overlaps the top two logs at y
        // 67 and 68. Each spot is filled only after its current state has been checked.
        for (BlockPos leaf : BlockPos.m_121940_(base.m_7918_(-2, 3, -2), base.m_7918_(2, 6, 2))) {
            if (level.m_8055_(leaf).m_60795_()) level.m_7731_(leaf, Blocks.OAK_LEAVES.m_49966_(), 3);
        }
        // Two and a half blocks north of the trunk, facing south and looking down at its lowest log.
        ServerPlayer player = new ServerPlayer(level);
        player.m_6034_(0.5, 64, -2.5);
        player.m_146922_(0.0F);
        player.m_146926_(20.0F);
        // The axe in the main hand is the tool the hits are made with. The chopping tests show one
        // point of wear added per counted hit.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        level.m_7967_(player);

        System.out.println();
        System.out.println("An oak tree of 5 logs stands at " + base + "; the player hits its lowest log:");
        // Hits repeat while the state at base.m_7494_() still fails the check used for the leaves.
        // They stop after 20 at most, which bounds the loop even if the tree never comes down.
        for (int hit = 1; !level.m_8055_(base.m_7494_()).m_60795_() && hit <= 20; hit++) {
            // A hit is made by posting the BreakEvent the host would fire. post returns true when
            // a handler cancels the event.
            boolean cancelled = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, base, level.m_8055_(base), player));
            // Reads the newest message, so it relies on the handler having sent one. With no
            // messages at all, get(-1) throws.
            Player.Message message = player.messages.get(player.messages.size() - 1);
            System.out.println("  hit " + hit + ": action bar \"" + message.text().getString() + "\", break cancelled: " + cancelled
                    + ", block now " + level.m_8055_(base));
        }
        System.out.println("The tree falls:");
        // At most 601 ticks run. The display list is taken before each tick, so tick 0 reports the
        // state right after the felling hit.
        for (int tick = 0; tick <= 600; tick++) {
            List<Display> displays = level.entities().stream().filter(Display.class::isInstance).map(Display.class::cast).toList();
            // Printing every tenth tick keeps the output short. The extra print when no displays
            // remain shows the tick the fall finished on; for example, tick 37 would still print.
            if (tick % 10 == 0 || displays.isEmpty()) {
                // Picks the first block display showing the f_49999_ block as the trunk piece to
                // follow. If none is left, the line prints a dash.
                String trunk = displays.stream().filter(display -> display instanceof Display.BlockDisplay block
                                && block.m_276881_().f_276526_().m_60713_(Blocks.f_49999_))
                        .findFirst().map(display -> display.m_20182_() + " up axis " + upAxis(display)).orElse("-");
                System.out.println("  tick " + tick + ": " + displays.size() + " display entities; a trunk piece at " + trunk);
            }
            // The loop ends as soon as every display entity is gone, so the final state is printed
            // only once.
            if (displays.isEmpty()) break;
            level.tick();
        }
        System.out.print("Blocks left in the tree's column:");
        // Prints y 63 to 70 by each block's registry key: the ground block and the seven positions
        // above it, which cover the trunk and the top of the crown.
        for (int y = 63; y < 71; y++) System.out.print(" " + y + "=" + BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(new BlockPos(0, y, 0)).m_60734_()).m_135815_());
        System.out.println();
        // A TreeMap keeps the item names sorted, so the printed map has the same order on every
        // run. merge with Integer::sum adds up stacks of the same item; for example, stacks of 3
        // and 2 show as 5.
        Map<String, Integer> dropped = new TreeMap<>();
        level.entities().stream().filter(ItemEntity.class::isInstance).map(entity -> ((ItemEntity) entity).m_32055_())
                .forEach(stack -> dropped.merge(String.valueOf(stack.m_41720_()), stack.m_41613_(), Integer::sum));
        System.out.println("Items dropped: " + dropped);
    }

    /** Where the display's transformation turns the block's up axis: (0, 1, 0) standing, sideways when fallen. */
    private static String upAxis(Display display) {
        org.joml.Vector3f up = display.transformation().m_252783_().transformDirection(new org.joml.Vector3f(0, 1, 0));
        // Locale.ROOT fixes the decimal point, so the output does not change with the machine's
        // default locale.
        return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", up.x, up.y, up.z);
    }

    private static long countModEntries(Registry<?> registry) {
        // Only keys are looked at. The stream visits every entry in the registry and returns 0
        // when none match.
        return registry.entries().keySet().stream().map(ResourceLocation::m_135827_).filter(TimberTales.MOD_ID::equals).count();
    }
}
