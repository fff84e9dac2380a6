/*
 * Client-only setup, reached from the mod constructor: it adds the entity renderer listener to the
 * mod bus, registers the in-game config screen factory and initializes camera shake.
 */
package com.velverex.timbertales;

import com.velverex.timbertales.client.CameraShakeClient;
import com.velverex.timbertales.client.TimberTalesConfigScreen;
import com.velverex.timbertales.client.TintedBlockDisplayRenderer;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class TimberTalesClient {
    private TimberTalesClient() {
    }

    public static void init(IEventBus modBus) {
        // The listener runs later, during renderer registration, when the entity type supplier
        // already holds its value.
        modBus.addListener(TimberTalesClient::registerEntityRenderers);
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) ->
                        new TimberTalesConfigScreen(parent)));
        CameraShakeClient.init();
    }

    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TimberTalesEntityTypes.TINTED_BLOCK_DISPLAY.value(), TintedBlockDisplayRenderer::new);
    }
}
