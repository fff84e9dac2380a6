/*
 * The host's part, as Forge and Minecraft would do it: points the config folder at run/config,
 * loads the mod on a client, and prints what it registered and the creative tab's items in order.
 */
package com.velverex.timbertales.example;

import com.velverex.timbertales.TimberTales;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

public final class RunExample {
    private RunExample() {
    }

    public static void main(String[] args) {
        FMLPaths.CONFIGDIR.set(Path.of("run", "config"));
        FMLEnvironment.dist = Dist.CLIENT;
        FMLJavaModLoadingContext.load(TimberTales.class);

        System.out.println("Blocks registered by timber_tales: " + countModEntries(BuiltInRegistries.f_256975_));
        System.out.println("Items registered by timber_tales: " + countModEntries(BuiltInRegistries.ITEM));
        System.out.println("Entity types registered by timber_tales: " + countModEntries(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("Sounds registered by timber_tales: " + countModEntries(BuiltInRegistries.SOUND_EVENT));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(TimberTales.id("main"));
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        System.out.println("Creative tab " + tab.getDisplayName().getString() + " (icon " + tab.getIconItem().m_41720_() + "):");
        List<ItemStack> items = tab.getDisplayItems();
        System.out.println(items.stream().map(stack -> String.valueOf(stack.m_41720_())).collect(Collectors.joining(", ")));
    }

    private static long countModEntries(Registry<?> registry) {
        return registry.entries().keySet().stream().map(ResourceLocation::m_135827_).filter(TimberTales.MOD_ID::equals).count();
    }
}
