/*
 * Mod entry point: the constructor attaches every deferred register to the mod event bus,
 * registers the network payloads and the gameplay event handler on the global Forge bus, and runs
 * client setup only on the client distribution. The creative tab is itself a deferred entry. Its
 * icon and contents are lambdas that run only when the tab builds its display, so they can safely
 * reach items that are registered elsewhere.
 */
package com.velverex.timbertales;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(TimberTales.MOD_ID)
public final class TimberTales {
    public static final String MOD_ID = "timber_tales";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);
    /**
     * Registered under the id timber_tales:main. The item list is filled by
     * TimberTalesItems.addCreativeItems each time the tab asks for its contents.
     */
    public static final RegistryObject<CreativeModeTab> TIMBER_TALES_TAB = CREATIVE_TABS.register("main", () -> CreativeModeTab.m_257815_(CreativeModeTab.Row.TOP, 0)
            .m_257941_(Component.m_237115_("itemGroup.timber_tales"))
            .m_257737_(() -> Blocks.f_49999_.m_5456_().m_7968_())
            .m_257501_((parameters, output) -> TimberTalesItems.addCreativeItems(output))
            .m_257652_());

    public TimberTales() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Every register call must happen here during construction, before the registry events
        // fire; a register left out never has its entries added.
        TimberTalesBlocks.BLOCKS.register(modBus);
        TimberTalesItems.ITEMS.register(modBus);
        TimberTalesEntityTypes.ENTITY_TYPES.register(modBus);
        TimberTalesSounds.SOUND_EVENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
        TimberTalesNetworking.registerPayloads();
        MinecraftForge.EVENT_BUS.register(new TimberTalesEvents());
        // The nested lambda means TimberTalesClient is referenced only when running on the client,
        // so a dedicated server never loads it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TimberTalesClient.init(modBus));
        LOGGER.info("Timber Tales Forge port loaded.");
    }

    /**
     * Builds an id in this mod's namespace, so id("main") yields timber_tales:main.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
