/* Stand-in for Forge's FMLJavaModLoadingContext, and the host's loading of a mod: construct the @Mod class with a fresh
 * mod bus, fire registration for every registry, then client setup (renderer registration) on the client. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus = new EventBus();
    private Object mod;
    private EntityRenderersEvent.RegisterRenderers renderers;

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public Object mod() {
        return mod;
    }

    /** The renderer registration posted on the client, or null on a server. */
    public EntityRenderersEvent.RegisterRenderers renderers() {
        return renderers;
    }

    /** What Forge does with a mod's entry class; the returned context keeps its mod bus. */
    public static FMLJavaModLoadingContext load(Class<?> modClass) {
        BuiltInRegistries.bootstrap();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        current = context;
        try {
            context.mod = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct " + modClass, exception);
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            context.modEventBus.post(new RegisterEvent(registry));
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            context.renderers = new EntityRenderersEvent.RegisterRenderers();
            context.modEventBus.post(context.renderers);
        }
        return context;
    }
}
